/*
 * Copies rendered pixels out of a GlRenderer and queues them on a VideoEncoder. readFrame has the
 * renderer finish its read. When a frame is available, it copies the pixels into a new heap array
 * sized to the buffer's capacity and passes them on with the renderer's width and height.
 */
package com.garbeto.media.video;

import com.garbeto.media.gl.FrameProcessor;
import com.garbeto.media.gl.GlRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Reads rendered frames back and passes the pixels to the consumer.
 *
 */

public class FrameReader {

    public final VideoEncoder consumer;
    public GlRenderer renderer;
    
    public FrameReader(int flip, VideoEncoder consumer) {
        this.consumer = consumer;
        this.renderer = new GlRenderer(flip);
        this.renderer.setEnabled(true);
    }
    
    public void release() {
        if (renderer != null) {
            renderer.release();
        }
    }
    
    public void setTextureId(int id) {
        renderer.setTextureId(id);
    }
    
    public void setSize(int width, int height) {
        renderer.setSize(width, height);
    }
    
    public void setFilter(FrameProcessor filter) {
        renderer.setFilter(filter);
    }
    
    public void setFlipped(boolean flipped) {
        renderer.setFlipped(flipped);
    }
    
    public void readFrame() {
        // beginRead is issued only when consumer.start() returns true, while endRead runs on every
        // call.
        if (consumer.start()) {
            renderer.beginRead();
        }
        renderer.endRead();
        
        if (renderer.hasFrame()) {
            ByteBuffer buffer = renderer.getBuffer();
            ByteBuffer sourceBuffer = ByteBuffer.allocate(buffer.capacity());
            
            // order() switches the renderer's own buffer to little-endian, while the new heap
            // buffer stays big-endian. The bytes in each 4-byte pixel are therefore reversed: R,
            // G, B, A becomes A, B, G, R.
            IntBuffer sourceInt = buffer.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
            final IntBuffer targetInt = sourceBuffer.asIntBuffer();
            // copy the pixels as little-endian ints into a heap buffer
            targetInt.put(sourceInt);
            
            consumer.queueFrame(sourceBuffer.array(), renderer.getWidth(), renderer.getHeight());
        }
        
        
    }
    
    public void setViewport(int x, int y) {
        renderer.setViewport(x, y);
    }

}
