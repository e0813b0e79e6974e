/*
 * Wraps a GLSurfaceView that fills the frame and passes its surface lifecycle to a single
 * SurfaceListener. Loss of the surface is reported straight from the holder's surfaceDestroyed
 * callback. Availability is not taken from surfaceCreated, which does nothing; it is reported only
 * when the renderer calls notifySurfaceAvailable once its texture exists.
 */
package com.garbeto.media.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

/**
 * A frame holding a GL surface; it tells its listener when the surface can be drawn on and when
 * it goes.
 */
public class RenderSurfaceView extends FrameLayout {
    public interface SurfaceListener {
        void onSurfaceAvailable();

        void onSurfaceDestroyed();
    }

    protected final GLSurfaceView glView;
    protected SurfaceListener surfaceListener;

    public RenderSurfaceView(Context context) {
        this(context, null);
    }

    public RenderSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        glView = new GLSurfaceView(context);
        addView(glView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        glView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The listener is optional, so a surface lost before setSurfaceListener goes
                // unreported.
                if (surfaceListener != null) {
                    surfaceListener.onSurfaceDestroyed();
                }
            }
        });
    }

    public GLSurfaceView getGlView() {
        return glView;
    }

    public void setSurfaceListener(SurfaceListener listener) {
        this.surfaceListener = listener;
    }

    /** Called by the renderer on the GL thread once its surface texture exists. */
    public void notifySurfaceAvailable() {
        // The caller is on the GL thread, so post moves the callback onto the view's UI thread.
        // The listener is read when the runnable runs, not when it is posted.
        post(new Runnable() {
            @Override
            public void run() {
                if (surfaceListener != null) {
                    surfaceListener.onSurfaceAvailable();
                }
            }
        });
    }
}
