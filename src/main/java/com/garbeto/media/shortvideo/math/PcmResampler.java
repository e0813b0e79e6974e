/*
 * Reads the input in blocks, turns each sample into a float in [-1, 1), and keeps for each channel
 * a sliding window of input frames, padded with zeros before the first frame and after the last.
 * Each output frame lies at input position outputFrames * srcRate / dstRate. Its value is the
 * kernel-weighted sum of the 2 * halfWidth frames around that position, then scaled by the gain,
 * optionally dithered, clamped and written little-endian. Output goes only as far as the frames
 * already read allow, and input no later frame needs is dropped.
 */
package com.garbeto.media.shortvideo.math;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * Sample-rate conversion of interleaved little-endian PCM with a windowed-sinc filter (Kaiser
 * window, its Bessel I0 from SpecialFunctions). The constructor converts the whole input stream
 * to the output stream. Samples are 8-bit unsigned or 16-bit signed (bytes per sample 1 or 2).
 */
public class PcmResampler {
    /** Zero crossings of the sinc on each side, at the lower of the two rates. */
    private static final int ZERO_CROSSINGS = 16;
    /**
     * Kaiser beta: larger values give more stopband attenuation but a wider transition band.
     */
    private static final double KAISER_BETA = 8.0;
    /** Kernel table steps per input sample. */
    private static final int TABLE_STEPS = 512;
    private static final int BLOCK_FRAMES = 4096;

    private final int channels;
    private final int srcBytesPerSample;
    private final int dstBytesPerSample;
    private final double gain;
    /**
     * Any positive value adds triangular dither of about one output step.
     */
    private final int dither;
    /**
     * The fixed seed makes the same input and settings give the same dithered output.
     */
    private final Random random = new Random(0);
    private long outputFrames;

    public PcmResampler(InputStream in, OutputStream out, int srcRate, int dstRate, int srcBytesPerSample,
                        int dstBytesPerSample, int channels, long maxLen, double gainDb, int dither,
                        boolean quiet) throws IOException {
        if (srcRate <= 0 || dstRate <= 0 || channels <= 0
                || (srcBytesPerSample != 1 && srcBytesPerSample != 2)
                || (dstBytesPerSample != 1 && dstBytesPerSample != 2)) {
            throw new IllegalArgumentException("Unsupported PCM: " + srcRate + "->" + dstRate + ", "
                    + srcBytesPerSample + "/" + dstBytesPerSample + " bytes, " + channels + " channels");
        }
        this.channels = channels;
        this.srcBytesPerSample = srcBytesPerSample;
        this.dstBytesPerSample = dstBytesPerSample;
        // Converts decibels to linear amplitude: -6 dB gives about 0.501, and 0 dB gives 1.
        this.gain = Math.pow(10.0, gainDb / 20.0);
        this.dither = dither;
        convert(in, out, srcRate, dstRate, maxLen);
        out.flush();
    }

    /** Frames written to the output. */
    public long getOutputFrames() {
        return outputFrames;
    }

    private void convert(InputStream in, OutputStream out, int srcRate, int dstRate, long maxLen) throws IOException {
        double step = (double) srcRate / dstRate;
        // When downsampling, the cutoff falls below 1 and the kernel widens to keep ZERO_CROSSINGS
        // crossings. For 44100 to 22050 Hz this gives step 2, cutoff 0.5 and halfWidth 32; for
        // 22050 to 44100 Hz it gives step 0.5, cutoff 1 and halfWidth 16.
        double cutoff = Math.min(1.0, (double) dstRate / srcRate);
        int halfWidth = (int) Math.ceil(ZERO_CROSSINGS / cutoff);
        float[] kernel = buildKernel(halfWidth, cutoff);

        int frameBytes = srcBytesPerSample * channels;
        byte[] raw = new byte[BLOCK_FRAMES * frameBytes];
        // Input frames held: the first sample of buf has the absolute index base.
        float[][] buf = new float[channels][BLOCK_FRAMES + 2 * halfWidth + 2];
        // With base at -halfWidth and halfWidth zero frames counted, the first output frames see
        // silence before the input starts.
        long base = -halfWidth;
        int count = halfWidth; // zeros before the first sample
        double position = 0; // absolute input position of the next output frame
        long remaining = maxLen;
        boolean ended = false;
        int pending = 0;
        byte[] outBytes = new byte[BLOCK_FRAMES * dstBytesPerSample * channels * 4 + 64];
        while (true) {
            if (!ended) {
                // maxLen caps the input bytes. Once it is used up, want is 0 and the input counts
                // as ended, just as it does when read returns -1.
                int want = (int) Math.min(raw.length - pending, remaining);
                int n = want > 0 ? in.read(raw, pending, want) : -1;
                if (n < 0) {
                    ended = true;
                } else {
                    remaining -= n;
                    pending += n;
                }
                // Only whole frames are converted, and the bytes of a split frame move to the
                // front of raw for the next read. A split frame still pending at the end is never
                // converted.
                int frames = pending / frameBytes;
                buf = ensure(buf, count + frames + halfWidth + 1);
                for (int f = 0; f < frames; f++) {
                    for (int c = 0; c < channels; c++) {
                        buf[c][count] = readSample(raw, (f * channels + c) * srcBytesPerSample);
                    }
                    count++;
                }
                int used = frames * frameBytes;
                System.arraycopy(raw, used, raw, 0, pending - used);
                pending -= used;
                if (ended) {
                    buf = ensure(buf, count + halfWidth + 1);
                    for (int i = 0; i < halfWidth + 1; i++) {
                        for (int c = 0; c < channels; c++) {
                            buf[c][count + i] = 0f;
                        }
                    }
                }
            }
            // At the end, zeros stand after the last frame; before it, the filter must reach
            // only frames already read.
            long available = ended ? base + count : base + count - halfWidth - 1;
            int outLen = 0;
            while (position < available) {
                long center = (long) Math.floor(position);
                double frac = position - center;
                if (outLen + channels * dstBytesPerSample > outBytes.length) {
                    out.write(outBytes, 0, outLen);
                    outLen = 0;
                }
                for (int c = 0; c < channels; c++) {
                    double sum = 0;
                    float[] samples = buf[c];
                    // Covers 2 * halfWidth taps, from center - halfWidth + 1 to center +
                    // halfWidth. The kernel is symmetric, so it is looked up at the distance |k -
                    // frac|.
                    for (int k = -halfWidth + 1; k <= halfWidth; k++) {
                        int index = (int) (center + k - base);
                        double x = Math.abs(k - frac) * TABLE_STEPS;
                        int i = (int) x;
                        if (i + 1 >= kernel.length) {
                            continue;
                        }
                        // Interpolates linearly between neighbouring table entries; for example, x
                        // = 1000.25 mixes kernel[1000] and kernel[1001] in the ratio 3:1.
                        double h = kernel[i] + (kernel[i + 1] - kernel[i]) * (x - i);
                        sum += samples[index] * h;
                    }
                    outLen = writeSample(outBytes, outLen, sum * gain);
                }
                outputFrames++;
                // The position is recomputed from the frame count rather than by adding step each
                // time, so rounding errors don't build up on long inputs.
                position = outputFrames * step;
            }
            if (outLen > 0) {
                out.write(outBytes, 0, outLen);
            }
            if (ended) {
                return;
            }
            // Drop the input that no later output frame reaches.
            long keepFrom = (long) Math.floor(position) - halfWidth;
            // keepFrom is one frame below the lowest tap of the next output frame, floor(position)
            // - halfWidth + 1, so every frame that frame needs is kept.
            int drop = (int) Math.max(0, keepFrom - base);
            if (drop > 0) {
                for (int c = 0; c < channels; c++) {
                    System.arraycopy(buf[c], drop, buf[c], 0, count - drop);
                }
                count -= drop;
                base += drop;
            }
        }
    }

    private static float[][] ensure(float[][] buf, int size) {
        if (buf[0].length >= size) {
            return buf;
        }
        float[][] grown = new float[buf.length][Math.max(size, buf[0].length * 2)];
        for (int c = 0; c < buf.length; c++) {
            System.arraycopy(buf[c], 0, grown[c], 0, buf[c].length);
        }
        return grown;
    }

    /** The low-pass kernel cutoff * sinc(cutoff * x) * kaiser(x / halfWidth), tabulated for x >= 0. */
    private static float[] buildKernel(int halfWidth, double cutoff) {
        float[] table = new float[halfWidth * TABLE_STEPS + 2];
        // Divides the window by I0(beta) so that it equals 1 at the centre.
        double norm = SpecialFunctions.evaluate(KAISER_BETA);
        for (int i = 0; i < table.length; i++) {
            double x = (double) i / TABLE_STEPS;
            double u = x / halfWidth;
            if (u >= 1.0) {
                table[i] = 0f;
                continue;
            }
            double window = SpecialFunctions.evaluate(KAISER_BETA * Math.sqrt(1.0 - u * u)) / norm;
            double arg = Math.PI * cutoff * x;
            double sinc = x == 0 ? 1.0 : Math.sin(arg) / arg;
            table[i] = (float) (cutoff * sinc * window);
        }
        return table;
    }

    /** A sample as a value in [-1, 1). */
    private float readSample(byte[] data, int offset) {
        if (srcBytesPerSample == 1) {
            // 8-bit samples are unsigned with 128 as silence: 0 maps to -1 and 255 to about 0.992.
            return ((data[offset] & 0xFF) - 128) / 128f;
        }
        // The low byte is masked and the high byte keeps its sign, so the bytes 0x00, 0x80 give
        // -32768, which is -1.
        return (short) ((data[offset] & 0xFF) | (data[offset + 1] << 8)) / 32768f;
    }

    private int writeSample(byte[] data, int offset, double value) {
        if (dstBytesPerSample == 1) {
            // The difference of two uniform values gives triangular dither in (-1, 1) output
            // steps, added before rounding and clamping.
            double v = value * 128.0 + (dither > 0 ? random.nextDouble() - random.nextDouble() : 0);
            int s = (int) Math.max(-128, Math.min(127, Math.round(v)));
            data[offset] = (byte) (s + 128);
            return offset + 1;
        }
        double v = value * 32768.0 + (dither > 0 ? random.nextDouble() - random.nextDouble() : 0);
        int s = (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
        data[offset] = (byte) s;
        data[offset + 1] = (byte) (s >> 8);
        return offset + 2;
    }
}
