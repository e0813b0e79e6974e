/*
 * Stand-in for the native "soundtouch" library (libsoundtouch.so, not available on this host):
 * the same calls, done in Java. A tempo change uses a waveform-similarity overlap-add
 * time-stretch (pitch kept), a rate change uses linear-interpolation resampling (tempo and pitch
 * together), a pitch change is a rate change with the inverse tempo. PCM is interleaved 16-bit
 * little-endian. State is kept per handle, as the native library does.
 */
package soundtouch;

import java.util.HashMap;
import java.util.Map;

public final class SoundTouchStandIn {
    private static final Map<Integer, SoundTouchStandIn> HANDLES = new HashMap<>();

    /** Milliseconds of a processing sequence, of the overlap and of the seek window. */
    private static final int SEQUENCE_MS = 40;
    /**
     * The sequence and seek lengths stay fixed here whatever the tempo, whereas the SoundTouch
     * library by default picks both from the tempo. Its default overlap is 8 ms, the same as here.
     */
    private static final int OVERLAP_MS = 8;
    private static final int SEEK_MS = 15;

    private int channels = 1;
    private int sampleRate = 44100;
    private float tempo = 1f;
    private float rate = 1f;
    private float pitch = 1f;

    private final FloatFifo input = new FloatFifo();
    private final FloatFifo stretched = new FloatFifo();
    private final FloatFifo output = new FloatFifo();
    private float[] mid;
    private double inputPosition;
    private double ratePosition;
    private long framesIn;
    private long stretchedOut;

    public static synchronized SoundTouchStandIn get(int handle) {
        SoundTouchStandIn instance = HANDLES.get(handle);
        if (instance == null) {
            instance = new SoundTouchStandIn();
            HANDLES.put(handle, instance);
        }
        return instance;
    }

    /** pitch is a ratio here: 1 leaves the pitch as it is. */
    public synchronized void setup(int channels, int sampleRate, int bitsPerSample, float tempo, float pitch) {
        this.channels = Math.max(1, channels);
        this.sampleRate = sampleRate > 0 ? sampleRate : 44100;
        this.tempo = tempo > 0 ? tempo : 1f;
        this.pitch = pitch > 0 ? pitch : 1f;
        this.rate = 1f;
        clear();
    }

    public synchronized void setTempo(float tempo) {
        if (tempo > 0) {
            this.tempo = tempo;
        }
    }

    public synchronized void setRate(float rate) {
        if (rate > 0) {
            this.rate = rate;
        }
    }

    public synchronized void setPitchSemiTones(float semitones) {
        this.pitch = (float) Math.pow(2.0, semitones / 12.0);
    }

    public synchronized void putBytes(byte[] bytes, int numBytes) {
        int frameBytes = 2 * channels;
        int frames = Math.min(numBytes, bytes.length) / frameBytes;
        float[] samples = new float[frames * channels];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((bytes[2 * i] & 0xFF) | (bytes[2 * i + 1] << 8));
        }
        input.push(samples, samples.length);
        framesIn += frames;
        process(false);
    }

    public synchronized int getBytes(byte[] bytes, int maxBytes) {
        int frames = Math.min(maxBytes, bytes.length) / (2 * channels);
        int count = Math.min(frames * channels, output.size());
        for (int i = 0; i < count; i++) {
            int s = Math.round(output.get(i));
            s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s));
            bytes[2 * i] = (byte) s;
            bytes[2 * i + 1] = (byte) (s >> 8);
        }
        output.drop(count);
        return count * 2;
    }

    public synchronized void clear() {
        input.clear();
        stretched.clear();
        output.clear();
        mid = null;
        inputPosition = 0;
        ratePosition = 0;
        framesIn = 0;
        stretchedOut = 0;
    }

    /** Pushes what is still held through to the output. */
    public synchronized void finish(int maxlen) {
        process(true);
    }

    private float effectiveTempo() {
        return tempo / pitch;
    }

    private float effectiveRate() {
        return rate * pitch;
    }

    private void process(boolean flush) {
        stretch(flush);
        resample(flush);
    }

    /** Time-stretch of input into stretched by effectiveTempo(). */
    private void stretch(boolean flush) {
        float t = effectiveTempo();
        if (Math.abs(t - 1f) < 1e-4f && mid == null) {
            stretched.push(input.data(), input.size());
            stretchedOut += input.size() / channels;
            input.clear();
            return;
        }
        int sequence = Math.max(16, sampleRate * SEQUENCE_MS / 1000);
        int overlap = Math.max(8, sampleRate * OVERLAP_MS / 1000);
        int seek = Math.max(8, sampleRate * SEEK_MS / 1000);
        long expected = (long) Math.floor(framesIn / t);
        if (flush) {
            // Silence after the end lets the last sequences through; the output is cut to the
            // length the tempo gives.
            input.push(new float[(sequence + seek + overlap) * channels], (sequence + seek + overlap) * channels);
        }
        while (true) {
            int start = (int) inputPosition;
            if ((start + seek + sequence) * channels > input.size()) {
                break;
            }
            int best = 0;
            if (mid != null) {
                double bestScore = -Double.MAX_VALUE;
                for (int d = 0; d < seek; d++) {
                    double corr = 0;
                    double norm = 1e-9;
                    int base = (start + d) * channels;
                    for (int i = 0; i < overlap * channels; i++) {
                        float v = input.get(base + i);
                        corr += mid[i] * v;
                        norm += v * v;
                    }
                    double score = corr / Math.sqrt(norm);
                    if (score > bestScore) {
                        bestScore = score;
                        best = d;
                    }
                }
            }
            int base = (start + best) * channels;
            int length = (sequence - overlap) * channels;
            float[] out = new float[length];
            for (int f = 0; f < sequence - overlap; f++) {
                for (int c = 0; c < channels; c++) {
                    int i = f * channels + c;
                    float v = input.get(base + i);
                    if (mid != null && f < overlap) {
                        float w = (float) f / overlap;
                        v = mid[i] * (1f - w) + v * w;
                    }
                    out[i] = v;
                }
            }
            mid = new float[overlap * channels];
            for (int i = 0; i < mid.length; i++) {
                mid[i] = input.get(base + length + i);
            }
            pushStretched(out, flush ? expected : Long.MAX_VALUE);
            inputPosition += (sequence - overlap) * t;
            int consumed = Math.max(0, (int) inputPosition - seek);
            if (consumed > 0) {
                input.drop(consumed * channels);
                inputPosition -= consumed;
            }
        }
        if (flush) {
            input.clear();
            mid = null;
            inputPosition = 0;
        }
    }

    private void pushStretched(float[] samples, long limitFrames) {
        long frames = samples.length / channels;
        long allowed = Math.max(0, Math.min(frames, limitFrames - stretchedOut));
        stretched.push(samples, (int) allowed * channels);
        stretchedOut += allowed;
    }

    /** Rate change of stretched into output by effectiveRate(), linear interpolation. */
    private void resample(boolean flush) {
        // A rate change here is plain linear interpolation with no low-pass filter first. The
        // SoundTouch library by default runs an anti-alias filter before resampling, so an
        // effective rate above 1 can alias here where the library would not.
        float r = effectiveRate();
        if (Math.abs(r - 1f) < 1e-4f && ratePosition == 0) {
            output.push(stretched.data(), stretched.size());
            stretched.clear();
            return;
        }
        int frames = stretched.size() / channels;
        while (true) {
            int i = (int) ratePosition;
            if (i + 1 >= frames) {
                if (flush && i < frames) {
                    for (int c = 0; c < channels; c++) {
                        output.push1(stretched.get(i * channels + c));
                    }
                    ratePosition += r;
                    continue;
                }
                break;
            }
            double frac = ratePosition - i;
            for (int c = 0; c < channels; c++) {
                float a = stretched.get(i * channels + c);
                float b = stretched.get((i + 1) * channels + c);
                output.push1((float) (a + (b - a) * frac));
            }
            ratePosition += r;
        }
        int consumed = Math.min(frames, (int) ratePosition);
        stretched.drop(consumed * channels);
        ratePosition -= consumed;
        if (flush) {
            stretched.clear();
            ratePosition = 0;
        }
    }

    /** A growable queue of samples. */
    private static final class FloatFifo {
        private float[] data = new float[4096];
        private int start;
        private int end;

        int size() {
            return end - start;
        }

        float get(int i) {
            return data[start + i];
        }

        float[] data() {
            float[] copy = new float[size()];
            System.arraycopy(data, start, copy, 0, copy.length);
            return copy;
        }

        void push(float[] samples, int count) {
            ensure(count);
            System.arraycopy(samples, 0, data, end, count);
            end += count;
        }

        void push1(float sample) {
            ensure(1);
            data[end++] = sample;
        }

        void drop(int count) {
            start += Math.min(count, size());
            if (start == end) {
                start = end = 0;
            }
        }

        void clear() {
            start = end = 0;
        }

        private void ensure(int count) {
            if (end + count <= data.length) {
                return;
            }
            int size = size();
            float[] grown = size + count > data.length / 2 ? new float[Math.max(data.length * 2, size + count)] : data;
            System.arraycopy(data, start, grown, 0, size);
            data = grown;
            start = 0;
            end = size;
        }
    }
}
