/*
 * Describes a 300000-unit segment played once as is and then again for each factor in speeds, and
 * maps source timestamps to output timestamps. currentRepeat selects which pass is being mapped.
 * Callers advance it with increaseRepeatTime until isFinishRepeated. setStartPts must run first,
 * because it also sets endPts.
 */
package com.garbeto.media.facade.effect;

public class RepeatEffect {
    public static final float[] DEFAULT_SPEEDS = {1.5f, 2.0f};
    public long startPts;
    public long segmentDuration = 300*1000;
    public long endPts;
    public int progress;
    public int currentRepeat;
    public float[] speeds = DEFAULT_SPEEDS;
    public int repeatTimes = 2;

    @Override
    public RepeatEffect clone() {
        RepeatEffect effect = new RepeatEffect();
        // The speeds array is shared with the copy rather than duplicated, so changing its
        // elements affects both objects.
        effect.speeds = speeds;
        effect.repeatTimes = repeatTimes;
        effect.progress = progress;
        effect.currentRepeat = currentRepeat;
        effect.startPts = startPts;
        effect.endPts = endPts;
        effect.segmentDuration = segmentDuration;
        return effect;
    }

    public int getCurrentRepeatTime() {
        return currentRepeat;
    }

    public long getEndPts() {
        return endPts;
    }

    public int getProgress() {
        return progress;
    }

    public int getRepeatTimes() {
        return repeatTimes;
    }

    // Maps a source pts to its output pts, accounting for the segment played again at each repeat speed.
    public long getShowPts(long pts) {
        // Timestamps before startPts come back unchanged.
        if (pts >= startPts) {
            if (pts < startPts || pts >= endPts) {
                // Past the segment, pts is shifted by the length of all passes. With startPts
                // 1000000, endPts 1300000 and speeds {1.5, 2}, pts 1500000 gives 200000 + 1000000
                // + 300000 + 450000 + 600000 = 2550000.
                pts -= endPts;
                pts += startPts + segmentDuration + (long)(segmentDuration*speeds[0])
                        + (long)(segmentDuration*speeds[1]);
            } else {
                if (currentRepeat == 0) {
                    return pts;
                }

                // For the second pass, the offset into the segment is scaled by speeds[0] and
                // placed after the first pass. For example, pts 1100000 gives 150000 + 1300000 =
                // 1450000.
                if (currentRepeat == 1) {
                    pts = (long)((pts - startPts)*speeds[0]);
                    pts += startPts + segmentDuration;
                    return pts;
                }

                // Every currentRepeat of 2 or more uses speeds[1] and starts after the first two
                // passes. For example, pts 1100000 gives 200000 + 1300000 + 450000 = 1950000.
                pts = (long)((pts - startPts)*speeds[1]);
                pts += startPts + segmentDuration
                        + (long)(segmentDuration*speeds[0]);
            }
        }
        return pts;
    }

    public long getStartPts() {
        return startPts;
    }

    /**
     * With the defaults, this is 300000 × (1 + 1.5 + 2) = 1350000, which matches the end offset
     * used for pts after the segment.
     */
    public long getTotalRepeatTime() {
        float times = 1;
        for (float speed : speeds) {
            times += speed;
        }

        return (long)(segmentDuration*times);
    }

    public void increaseRepeatTime() {
        currentRepeat ++;
    }

    public boolean isFinishRepeated() {
        return currentRepeat >= repeatTimes;
    }

    public void resetRepeat() {
        currentRepeat = 0;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStartPts(long startPts) {
        this.startPts = startPts;
        // endPts is placed 300000 after startPts, whatever segmentDuration holds.
        this.endPts = this.startPts + 300000;
    }
}
