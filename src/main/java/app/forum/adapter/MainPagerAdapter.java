/*
 * Serves a ViewPager from an ordered, duplicate-free list of fragments filled through addFragment;
 * page count and page order come straight from that list.
 */
package app.forum.adapter;

import android.util.Log;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class MainPagerAdapter extends FragmentStatePagerAdapter {

    public final ArrayList<Fragment> fragments;

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from the list.
        Object item = this.fragments.get(position);
        Intrinsics.checkExpressionValueIsNotNull(item, "listOfFragment[position]");
        return (Fragment)item;
    }

    public final MainPagerAdapter addFragment(Fragment fragment) {
        if (fragment != null) {
            // Duplicates are found with contains, which uses equals, then logged and skipped.
            // Either way this adapter is returned, so calls can be chained.
            if (this.fragments.contains(fragment)) {
                String message = "There exists " + fragment + " in " + this.fragments + ", skip it";
                Log.w("MainPagerAdapter", message);
            } else {
                this.fragments.add(fragment);
            }

            return this;
        } else {
            Intrinsics.checkNotNullParameter(fragment, "fragment");
            throw null;
        }
    }

    public MainPagerAdapter(FragmentManager fm) {
        // With this behavior only the current page's fragment reaches RESUMED; the other pages are
        // held at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        if (fm == null) {
            Intrinsics.checkNotNullParameter(fm, "fm");
            throw null;
        }

        ArrayList<Fragment> fragments = new ArrayList();
        this.fragments = fragments;
    }
}
