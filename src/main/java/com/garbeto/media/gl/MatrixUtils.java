/*
 * Builds and edits 4x4 position matrices in place. setFit resets the matrix and scales x or y so
 * the picture keeps its aspect ratio in the view; computeLayout, fitToSize and getScaleMatrix all
 * call it. getCropMatrix zooms onto a sub-rectangle, and flip and translate change an existing
 * matrix from opposite sides.
 */
package com.garbeto.media.gl;

import android.opengl.Matrix;

/**
 * 4x4 position matrices (column-major, as android.opengl.Matrix) that lay a picture of one size
 * into a view of another. Scale modes: 1 fills the view and crops, 2 fits the whole picture
 * inside, 3 fits the width.
 */
public class MatrixUtils {
    public static float[] createIdentity() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    public static float[] createMatrix() {
        return createIdentity();
    }

    public static void setFit(float[] matrix, int mode, int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        Matrix.setIdentityM(matrix, 0);
        // A non-positive size leaves the identity, which stretches the picture over the whole
        // view.
        if (imageWidth <= 0 || imageHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float imageRatio = (float) imageWidth / imageHeight;
        float viewRatio = (float) viewWidth / viewHeight;
        float sx = 1f, sy = 1f;
        // Example: a 1920x1080 picture (ratio 1.78) in a 1080x1920 view (ratio 0.5625). Mode 1
        // sets sx = 3.16, which overflows the sides. Mode 2 sets sy = 0.316, which leaves bands
        // above and below. Mode 3 also gives sy = 0.316 here, but it would enlarge y for a picture
        // narrower than the view. Any other mode keeps the identity.
        if (mode == 1) {
            if (imageRatio > viewRatio) {
                sx = imageRatio / viewRatio;
            } else {
                sy = viewRatio / imageRatio;
            }
        } else if (mode == 2) {
            if (imageRatio > viewRatio) {
                sy = viewRatio / imageRatio;
            } else {
                sx = imageRatio / viewRatio;
            }
        } else if (mode == 3) {
            sy = viewRatio / imageRatio;
        }
        Matrix.scaleM(matrix, 0, sx, sy, 1f);
    }

    public static void computeLayout(float[] matrix, int mode, int videoWidth, int videoHeight, int viewWidth, int viewHeight) {
        setFit(matrix, mode, videoWidth, videoHeight, viewWidth, viewHeight);
    }

    public static void fitToSize(float[] matrix, int mode, int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        setFit(matrix, mode, imageWidth, imageHeight, viewWidth, viewHeight);
    }

    public static void getScaleMatrix(float[] matrix, int mode, int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        setFit(matrix, mode, imageWidth, imageHeight, viewWidth, viewHeight);
    }

    /** Shows the rectangle (x, y, width, height) of a picture, top-left origin, over the whole view. */
    public static void getCropMatrix(float[] matrix, int imageWidth, int imageHeight, int x, int y, int width, int height) {
        Matrix.setIdentityM(matrix, 0);
        if (imageWidth <= 0 || imageHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        // The crop centre in normalized device coordinates, with y flipped for the top-left
        // origin. For a 50x50 crop at (0, 0) of a 100x100 picture this is (-0.5, 0.5). The
        // translate moves that point to the origin, then a scale of 2 spreads the crop over [-1,
        // 1].
        float cx = (x + width / 2f) / imageWidth * 2f - 1f;
        float cy = 1f - (y + height / 2f) / imageHeight * 2f;
        Matrix.scaleM(matrix, 0, (float) imageWidth / width, (float) imageHeight / height, 1f);
        Matrix.translateM(matrix, 0, -cx, -cy, 0f);
    }

    public static void flip(float[] matrix, boolean x, boolean y) {
        // Post-multiplies, so the flip acts on vertices before the transform already in the
        // matrix.
        Matrix.scaleM(matrix, 0, x ? -1f : 1f, y ? -1f : 1f, 1f);
    }

    public static void translate(float[] matrix, float x, float y) {
        float[] t = createIdentity();
        Matrix.translateM(t, 0, x, y, 0f);
        float[] result = new float[16];
        // Pre-multiplies, so unlike flip the shift comes after the existing transform, in view
        // coordinates.
        Matrix.multiplyMM(result, 0, t, 0, matrix, 0);
        System.arraycopy(result, 0, matrix, 0, 16);
    }
}
