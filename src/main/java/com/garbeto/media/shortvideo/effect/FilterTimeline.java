/*
 * Keeps an ordered list of effect spans and finds the span that covers a playback position.
 */
package com.garbeto.media.shortvideo.effect;

import com.garbeto.media.utils.LFLog;

import java.util.ArrayList;

public class FilterTimeline {

    public ArrayList<FilterSpan> spans = new ArrayList<>();

    public ActiveFilter findActiveFilter(long position) {
        // Scans in list order and returns the first span whose inclusive range holds the position,
        // so with overlapping spans the earlier entry wins. Null entries are skipped, and no match
        // gives null. A span of 1000–3000 at position 1500 yields offset 500.
        for(int i=0;i<spans.size();i++){
            if (spans.get(i) != null) {
                if (spans.get(i).startPts <= position && spans.get(i).endPts >= position) {
                    LFLog.d("DebugEffectEditor", "EffectDebug searchActiveFilter  filterList.get(i).startPts : " + spans.get(i).startPts + " filterList.get(i).endPts: " + spans.get(i).endPts + " pts  :" + position + " type : " + spans.get(i).type);
                    return new ActiveFilter(spans.get(i).type, position - spans.get(i).startPts);
                }
            }
        }
        return null;
    }

    public void logFilters() {
        for(int i=0;i<spans.size();i++){
            if (spans.get(i) != null) {
                LFLog.d("DebugEffectEditor", "EffectDebug searchActiveFilter  filterList.get(i).startPts : " + spans.get(i).startPts + " filterList.get(i).endPts: " + spans.get(i).endPts + " type : " + spans.get(i).type);
            }
        }
    }
}
