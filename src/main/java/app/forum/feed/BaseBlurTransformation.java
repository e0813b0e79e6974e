/*
 * Blurs a bitmap for Glide. It first draws the source into a pooled bitmap shrunk by the sampling
 * factor. It then blurs that copy in one of two ways: with RenderScript's intrinsic blur after a
 * further 0.4 downscale, or, on API level N only, with a software stack blur. Radius and sampling
 * come from the BlurTransformation subclass. The result goes back as a pooled Glide resource
 * unless it is the original bitmap.
 */
package app.forum.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;

import app.packages.CommonUtils;

public abstract class BaseBlurTransformation implements Transformation<Bitmap> {
    /**
     * Glide calls this with the requested target size. Valid sizes are positive or
     * Target.SIZE_ORIGINAL (Integer.MIN_VALUE); anything else reaches the throw at the end.
     */
    @Override
    public final Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        if (Util.isValidDimensions(outWidth, outHeight)) {
            BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
            Bitmap bitmap = resource.get();
            // SIZE_ORIGINAL is replaced by the source bitmap's own dimension.
            if (outWidth == Integer.MIN_VALUE) {
                outWidth = bitmap.getWidth();
            }
            if (outHeight == Integer.MIN_VALUE) {
                outHeight = bitmap.getHeight();
            }
            Context applicationContext = context.getApplicationContext();
            // Because of this cast, only BlurTransformation instances can run this method; another
            // subclass would throw ClassCastException here.
            BlurTransformation blurTransformation = (BlurTransformation) this;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int sampling = blurTransformation.sampling;
            // Integer division shrinks the copy: a 400x300 source with sampling 4 gives 100x75,
            // drawn through a 0.25 canvas scale. Sampling 1 keeps the full size, and sampling 0
            // would divide by zero.
            Bitmap sampled = bitmapPool.get(width / sampling, height / sampling, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(sampled);
            float scale = 1.0f / ((float) blurTransformation.sampling);
            canvas.scale(scale, scale);
            Paint paint = new Paint();
            // Paint.FILTER_BITMAP_FLAG filters while downscaling instead of dropping pixels.
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
            Context appContext = CommonUtils.get();
            int radius = blurTransformation.radius;
            Bitmap blurred;
            // Every SDK level other than N takes the RenderScript branch; N alone uses the
            // software blur below.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
                // RenderScript blur on a downscaled copy
                Bitmap input = Bitmap.createScaledBitmap(sampled, Math.round(sampled.getWidth() * 0.4F),
                        Math.round(sampled.getHeight() * 0.4F), false);
                // The 0.4 scale turns 100x75 into 40x30. createBitmap copies that input so the
                // script gets a separate output of matching size and config.
                blurred = Bitmap.createBitmap(input);
                RenderScript script = RenderScript.create(appContext);
                ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(script, Element.U8_4(script));
                Allocation inAllocation = Allocation.createFromBitmap(script, input);
                Allocation outAllocation = Allocation.createFromBitmap(script, blurred);
                // ScriptIntrinsicBlur accepts only radii above 0 and up to 25, which is also the
                // default radius.
                blur.setRadius(radius);
                blur.setInput(inAllocation);
                blur.forEach(outAllocation);
                outAllocation.copyTo(blurred);
                script.destroy();
                inAllocation.destroy();
                outAllocation.destroy();
                blur.destroy();
                // Only the blurred copy is returned, so the sampled bitmap is recycled here.
                sampled.recycle();
            } else if (radius < 1) {
                // A radius below 1 yields no bitmap at all on this path.
                blurred = null;
            } else {
                // Software stack blur, applied in place: a horizontal pass then a vertical pass
                int blurWidth = sampled.getWidth();
                int blurHeight = sampled.getHeight();
                int pixelCount = blurWidth * blurHeight;
                int[] pixels = new int[pixelCount];
                sampled.getPixels(pixels, 0, blurWidth, 0, 0, blurWidth, blurHeight);
                int maxX = blurWidth - 1;
                int maxY = blurHeight - 1;
                // div is the window width 2r+1. halfDiv equals r+1, and divSum (r+1)^2 is the
                // total of the triangular weights r+1-|i|. With r 25 this gives div 51, divSum 676
                // and a table of 173056 entries.
                int div = radius + radius + 1;
                int[] reds = new int[pixelCount];
                int[] greens = new int[pixelCount];
                int[] blues = new int[pixelCount];
                int[] vmin = new int[Math.max(blurWidth, blurHeight)];
                int halfDiv = div + 1 >> 1;
                int divSum = halfDiv * halfDiv;
                int tableSize = divSum * 256;
                int[] dv = new int[tableSize];
                // dv replaces a division per channel: a flat channel of 255 sums to 255*676 =
                // 172380, and dv maps that back to 255.
                for (int i = 0; i < tableSize; i++) {
                    dv[i] = i / divSum;
                }
                // stack is a ring buffer holding the RGB of the 2r+1 pixels in the current window.
                int[][] stack = new int[div][3];
                int radiusPlusOne = radius + 1;
                int index = 0;
                int rowStart = 0;
                for (int y = 0; y < blurHeight; y++) {
                    int redSum = 0;
                    int greenSum = 0;
                    int blueSum = 0;
                    int redOutSum = 0;
                    int greenOutSum = 0;
                    int blueOutSum = 0;
                    int redInSum = 0;
                    int greenInSum = 0;
                    int blueInSum = 0;
                    // Primes the window for a row. Offsets left of 0 clamp to the first pixel. The
                    // centre and left half count toward outSum, the right half toward inSum, and
                    // sum gets the weighted total.
                    for (int i = -radius; i <= radius; i++) {
                        int pixel = pixels[Math.min(maxX, Math.max(i, 0)) + index];
                        int[] entry = stack[i + radius];
                        entry[0] = (pixel & 0xff0000) >> 16;
                        entry[1] = (pixel & 0xff00) >> 8;
                        entry[2] = pixel & 0xff;
                        int weight = radiusPlusOne - Math.abs(i);
                        redSum += entry[0] * weight;
                        greenSum += entry[1] * weight;
                        blueSum += entry[2] * weight;
                        if (i > 0) {
                            redInSum += entry[0];
                            greenInSum += entry[1];
                            blueInSum += entry[2];
                        } else {
                            redOutSum += entry[0];
                            greenOutSum += entry[1];
                            blueOutSum += entry[2];
                        }
                    }
                    // Each step writes the current average and drops the outgoing half's total. It
                    // then replaces the oldest ring entry with the pixel r+1 to the right, clamped
                    // to the last column.
                    int stackPointer = radius;
                    for (int x = 0; x < blurWidth; x++) {
                        reds[index] = dv[redSum];
                        greens[index] = dv[greenSum];
                        blues[index] = dv[blueSum];
                        redSum -= redOutSum;
                        greenSum -= greenOutSum;
                        blueSum -= blueOutSum;
                        int[] entry = stack[(stackPointer - radius + div) % div];
                        redOutSum -= entry[0];
                        greenOutSum -= entry[1];
                        blueOutSum -= entry[2];
                        if (y == 0) {
                            // Column targets are computed once on the first row and reused, since
                            // they do not depend on y.
                            vmin[x] = Math.min(x + radius + 1, maxX);
                        }
                        int pixel = pixels[rowStart + vmin[x]];
                        entry[0] = (pixel & 0xff0000) >> 16;
                        entry[1] = (pixel & 0xff00) >> 8;
                        entry[2] = pixel & 0xff;
                        redInSum += entry[0];
                        greenInSum += entry[1];
                        blueInSum += entry[2];
                        redSum += redInSum;
                        greenSum += greenInSum;
                        blueSum += blueInSum;
                        // After the pointer advances, the entry now at the centre moves from the
                        // incoming half to the outgoing half.
                        stackPointer = (stackPointer + 1) % div;
                        entry = stack[stackPointer % div];
                        redOutSum += entry[0];
                        greenOutSum += entry[1];
                        blueOutSum += entry[2];
                        redInSum -= entry[0];
                        greenInSum -= entry[1];
                        blueInSum -= entry[2];
                        index++;
                    }
                    rowStart += blurWidth;
                }
                // The vertical pass reads the horizontal results from reds, greens and blues and
                // writes the final colours back into pixels.
                for (int x = 0; x < blurWidth; x++) {
                    int i = -radius;
                    int yOffset = i * blurWidth;
                    int redSum = 0;
                    int greenSum = 0;
                    int blueSum = 0;
                    int redOutSum = 0;
                    int greenOutSum = 0;
                    int blueOutSum = 0;
                    int redInSum = 0;
                    int greenInSum = 0;
                    int blueInSum = 0;
                    for (; i <= radius; i++) {
                        // Offsets above the first row clamp to row 0. yOffset stops advancing once
                        // i reaches maxY, which keeps reads inside short bitmaps.
                        int sourceIndex = Math.max(0, yOffset) + x;
                        int[] entry = stack[i + radius];
                        entry[0] = reds[sourceIndex];
                        entry[1] = greens[sourceIndex];
                        entry[2] = blues[sourceIndex];
                        int weight = radiusPlusOne - Math.abs(i);
                        redSum += reds[sourceIndex] * weight;
                        greenSum += greens[sourceIndex] * weight;
                        blueSum += blues[sourceIndex] * weight;
                        if (i > 0) {
                            redInSum += entry[0];
                            greenInSum += entry[1];
                            blueInSum += entry[2];
                        } else {
                            redOutSum += entry[0];
                            greenOutSum += entry[1];
                            blueOutSum += entry[2];
                        }
                        if (i < maxY) {
                            yOffset += blurWidth;
                        }
                    }
                    int target = x;
                    int stackPointer = radius;
                    for (int y = 0; y < blurHeight; y++) {
                        // The mask keeps each pixel's alpha byte and replaces only the RGB bytes.
                        pixels[target] = pixels[target] & ~0xffffff | dv[redSum] << 16 | dv[greenSum] << 8 | dv[blueSum];
                        redSum -= redOutSum;
                        greenSum -= greenOutSum;
                        blueSum -= blueOutSum;
                        int[] entry = stack[(stackPointer - radius + div) % div];
                        redOutSum -= entry[0];
                        greenOutSum -= entry[1];
                        blueOutSum -= entry[2];
                        if (x == 0) {
                            // Here vmin stores the row offset of y+r+1, clamped to the last row
                            // and cached while x is 0.
                            vmin[y] = Math.min(y + radiusPlusOne, maxY) * blurWidth;
                        }
                        int source = vmin[y] + x;
                        entry[0] = reds[source];
                        entry[1] = greens[source];
                        entry[2] = blues[source];
                        redInSum += entry[0];
                        greenInSum += entry[1];
                        blueInSum += entry[2];
                        redSum += redInSum;
                        greenSum += greenInSum;
                        blueSum += blueInSum;
                        stackPointer = (stackPointer + 1) % div;
                        entry = stack[stackPointer];
                        redOutSum += entry[0];
                        greenOutSum += entry[1];
                        blueOutSum += entry[2];
                        redInSum -= entry[0];
                        greenInSum -= entry[1];
                        blueInSum -= entry[2];
                        target += blurWidth;
                    }
                }
                // The blur lands in the sampled bitmap itself, so that bitmap becomes the result.
                sampled.setPixels(pixels, 0, blurWidth, 0, 0, blurWidth, blurHeight);
                blurred = sampled;
            }
            // If the result is the source bitmap itself, Glide gets the original resource back.
            // Otherwise the new bitmap is wrapped in a resource tied to the pool.
            return bitmap.equals(blurred) ? resource : com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(blurred, bitmapPool);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Cannot apply transformation on width: ");
        sb.append(outWidth);
        sb.append(" or height: ");
        sb.append(outHeight);
        sb.append(" less than or equal to zero and not Target.SIZE_ORIGINAL");
        throw new IllegalArgumentException(sb.toString());
    }
}
