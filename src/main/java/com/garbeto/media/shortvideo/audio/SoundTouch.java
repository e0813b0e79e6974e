/*
 * Controls one SoundTouch processing instance, named by an integer handle, for changing the tempo,
 * pitch and rate of audio samples. The static block decides once whether the native library
 * loaded. Each method then sends the same request either to the static native functions or to the
 * SoundTouchStandIn object for the handle. Bytes go in with putSamples, come out processed with
 * receiveSamples, and flushSamples pushes out what remains. The fields keep the latest settings
 * that initialize and the setters pass on.
 */
package com.garbeto.media.shortvideo.audio;

import soundtouch.SoundTouchStandIn;

public class SoundTouch {
    // Load SoundTouch native library
    // Without the native library (as on a JVM host) the calls go to soundtouch.SoundTouchStandIn.
    public static final boolean NATIVE;
    static {
        boolean loaded;
        try {
            System.loadLibrary("soundtouch");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
        }
        // Set once when the class loads; every later call branches on it.
        NATIVE = loaded;
    }

    /**
     * Passed unchanged with every call, so separate handles keep separate processing state.
     */
    public int handle;
    public int channels;
    public int sampleRate;
    public int bitsPerSample;
    public float tempo;
    public float rate;
    public float pitch;

    public SoundTouch(int handle, int channels, int sampleRate,
                      int bitsPerSample, float tempo, float pitch) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.tempo = tempo;
        this.pitch = pitch;
        this.handle = handle;
        // Starts at 1.0 and is sent only by setRateFactor; initialize does not pass it.
        this.rate = 1.0f;
    }

    public void initialize() {
        if (NATIVE) setup(handle, channels, sampleRate, bitsPerSample, tempo, pitch);
        else SoundTouchStandIn.get(handle).setup(channels, sampleRate, bitsPerSample, tempo, pitch);
    }

    public void setSpeed(float speed) {
        tempo = speed;
        if (NATIVE) setTempo(handle, tempo); else SoundTouchStandIn.get(handle).setTempo(tempo);
    }

    public void setPitchSemitones(float semitones) {
        pitch = semitones;
        if (NATIVE) setPitchSemi(handle, pitch); else SoundTouchStandIn.get(handle).setPitchSemiTones(pitch);
    }

    public void setRateFactor(float newRate) {
        rate = newRate;
        if (NATIVE) setRate(handle, rate); else SoundTouchStandIn.get(handle).setRate(rate);
    }

    public void putSamples(byte[] buffer) {
        putSamples(buffer, buffer.length);
    }

    public void putSamples(byte[] buffer, int numBytes) {
        // Clamped to the array, so asking for 5000 bytes from a 4096-byte array sends 4096.
        if (numBytes > buffer.length) {
            numBytes = buffer.length;
        }
        if (NATIVE) putBytes(handle, buffer, numBytes); else SoundTouchStandIn.get(handle).putBytes(buffer, numBytes);
    }

    public void flushSamples() {
        if (NATIVE) finish(handle, 2048); else SoundTouchStandIn.get(handle).finish(2048);
    }

    public int receiveSamples(byte[] buffer) {
        // Returns the count the call reports, with the whole array length offered as room.
        return NATIVE ? getBytes(handle, buffer, buffer.length) : SoundTouchStandIn.get(handle).getBytes(buffer, buffer.length);
    }

    public void clear() {
        if (NATIVE) clearBytes(handle); else SoundTouchStandIn.get(handle).clear();
    }

    /**
     * Static synchronized natives all lock the SoundTouch class, so calls from every instance and
     * thread run one at a time.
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
