package com.garbeto.media.gl.renderer;

import com.garbeto.media.beauty.GlFilter;

/**
 * The plain copy stage: GlFilter's default pass-through program.
 */
public class DefaultRenderer extends GlFilter implements RendererInterface {
    public DefaultRenderer() {
        super(false, GlFilter.createDefault().vertexShader, GlFilter.createDefault().fragmentShader);
    }
}
