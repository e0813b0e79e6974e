package com.garbeto.media.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * A GL surface that tells its listener when it can be drawn on and when it goes.
 */
public class RenderSurfaceView extends GLSurfaceView {
    public interface SurfaceListener {
        void onSurfaceAvailable();

        void onSurfaceDestroyed();
    }

    protected SurfaceListener surfaceListener;

    public RenderSurfaceView(Context context) {
        super(context);
    }

    public RenderSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSurfaceListener(SurfaceListener listener) {
        this.surfaceListener = listener;
    }

    /** Called by the renderer on the GL thread once its surface texture exists. */
    public void notifySurfaceAvailable() {
        post(new Runnable() {
            @Override
            public void run() {
                if (surfaceListener != null) {
                    surfaceListener.onSurfaceAvailable();
                }
            }
        });
    }

    @Override
    public void surfaceDestroyed(android.view.SurfaceHolder holder) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceDestroyed();
        }
        super.surfaceDestroyed(holder);
    }
}
