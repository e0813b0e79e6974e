/*
 * Slows a window of slowGap, starting at startPts, by slowFactor, and compresses the time outside
 * it so the output keeps the original duration. setDuration must run before getShowPts, since both
 * slowGap and the ratio k depend on duration.
 */
package com.garbeto.media.facade.effect;

public class SlowEffect {
    public long startPts;
    public long slowGap = 1000000;
    public float slowFactor = 3;
    public int progress;
    public long duration;

    public int getProgress() {
        return progress;
    }

    // Stretches the slowed section and compresses the rest so the total duration stays the same.
    public long getShowPts(long presentationTimeMs) {
        // k compresses the time outside the window. With duration 15000000, gap 1000000 and factor
        // 3, k = 12000000 / 14000000 ≈ 0.857.
        float k = (float)(duration - (long)(slowGap*slowFactor)) / (duration - slowGap);
        long showTimeMs;
        if (presentationTimeMs <= startPts) {
            showTimeMs = (long)(presentationTimeMs*k);
        } else if (presentationTimeMs > startPts
                && presentationTimeMs <= startPts + slowGap) {
            showTimeMs = (long)(startPts*k) + (long)(slowFactor*(presentationTimeMs-startPts));
        } else {
            // The compressed prefix plus the stretched window plus the compressed rest add up so
            // that pts == duration maps back to duration.
            showTimeMs = (long)(startPts*k) + (long)(slowGap*slowFactor);
            showTimeMs += (long)((presentationTimeMs - startPts - slowGap)*k);
        }
        return showTimeMs;
    }

    public long getSlowGap() {
        return slowGap;
    }

    public long getSlowTimes() {
        return (long)(slowGap*slowFactor);
    }

    public long getStartPts() {
        return startPts;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        // The gap is duration/15, capped at 1000000, then shrunk so the stretched window fits.
        // With duration 6000000 and startPts 5000000, the gap of 400000 becomes 1000000/3 =
        // 333333.
        slowGap = duration/15;
        if (slowGap > 1000000) {
            slowGap = 1000000;
        }
        if (startPts + slowGap*slowFactor > duration) {
            slowGap = (long)((duration - startPts)/slowFactor);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStartPts(long startPts) {
        this.startPts = startPts;
    }
}
