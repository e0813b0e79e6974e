package com.garbeto.media.shortvideo.audio;

/**
 * Wrapper over the native soundtouch library, addressed by an integer handle. The fields hold the
 * last values sent for that handle.
 */
public class SoundTouch {
    // Load SoundTouch native library
    static {
        System.loadLibrary("soundtouch");
    }

    public int handle;
    public int channels;
    public int sampleRate;
    public int bitsPerSample;
    public float tempo;
    public float rate;
    public float pitch;

    /**
     * rate starts at 1.0. initialize() passes tempo and pitch to setup but not rate, which is only
     * sent by setRateFactor().
     */
    public SoundTouch(int handle, int channels, int sampleRate,
                      int bitsPerSample, float tempo, float pitch) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.tempo = tempo;
        this.pitch = pitch;
        this.handle = handle;
        this.rate = 1.0f;
    }

    public void initialize() {
        setup(handle, channels, sampleRate, bitsPerSample, tempo, pitch);
    }

    public void setSpeed(float speed) {
        tempo = speed;
        setTempo(handle, tempo);
    }

    public void setPitchSemitones(float semitones) {
        pitch = semitones;
        setPitchSemi(handle, pitch);
    }

    public void setRateFactor(float newRate) {
        rate = newRate;
        setRate(handle, rate);
    }

    public void putSamples(byte[] buffer) {
        putBytes(handle, buffer, buffer.length);
    }

    public void putSamples(byte[] buffer, int numBytes) {
        // Clamped so the native side is never asked to read past the array.
        if (numBytes > buffer.length) {
            numBytes = buffer.length;
        }
        putBytes(handle, buffer, numBytes);
    }

    public void flushSamples() {
        finish(handle, 2048);
    }

    public int receiveSamples(byte[] buffer) {
        return getBytes(handle, buffer, buffer.length);
    }

    public void clear() {
        clearBytes(handle);
    }

    /**
     * Static synchronized natives share the class lock, so calls from every instance and handle
     * are serialized.
     */
    public static final synchronized native void setup(int handle, int channels, int sampleRate
            , int bitsPerSample, float tempo, float pitch);

    public static final synchronized native void setTempo(int handle, float tempo);

    public static final synchronized native void setRate(int handle, float rate);

    public static final synchronized native void setPitchSemi(int handle, float pitch);

    public static final synchronized native void putBytes(int handle, byte[] bytes, int numBytes);

    public static final synchronized native int getBytes(int handle, byte[] bytes, int maxBytes);

    public static final synchronized native void clearBytes(int handle);

    public static final synchronized native void finish(int handle, int maxlen);
}
