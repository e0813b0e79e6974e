package com.garbeto.media.sticker;

import android.graphics.Bitmap;

import com.garbeto.media.processor2.FrameProcessor;

/**
 * The moving sticker that the app hands to the players and transcoders: it is both a
 * processor2.FrameProcessor and the type the reverse transcoder asks for.
 */
public class MovingStickEffect extends FrameProcessor {
    public MovingStickEffect(Bitmap sticker, float size) {
        super(sticker, size);
    }

    @Override
    public MovingStickEffect copy() {
        return (MovingStickEffect) super.copy();
    }

    @Override
    protected FrameProcessor create(Bitmap sticker, float size) {
        return new MovingStickEffect(sticker, size);
    }
}
