package app.widget;

import android.database.DataSetObserver;

import com.uc.vidchat.common.widget.SimplePagerIndicator;

/**
 * Redraws the indicator dots whenever the observed data set changes.
 */
public class PagerIndicatorObserver extends DataSetObserver {
    public final SimplePagerIndicator indicator;

    public PagerIndicatorObserver(SimplePagerIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onChanged() {
        indicator.updateDots();
    }
}
