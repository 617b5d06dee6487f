/*
 * Supplies a fixed list of fragments to a pager and gives titles for its first three positions.
 * Pages are looked up by list index, and getItemPosition reports a fragment's current index so the
 * pager can drop pages whose fragment is no longer in the list.
 */
package com.torsano;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;

import com.torsano.android.R;

import java.util.List;

class MainPagerAdapter extends FragmentPagerAdapter {

    protected final Context context;

    private List<? extends Fragment> fragments;

    MainPagerAdapter(Context context, FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Position in the current list, or POSITION_NONE when the fragment is no longer in it.
        int index = fragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles exist only for positions 0 to 2 (message, discover, history); any position from 3
        // up throws IndexOutOfBoundsException, even if the list holds more fragments.
        switch (position) {
            case 0:
                return context.getString(R.string.message);
            case 1:
                return context.getString(R.string.tab_discover);
            case 2:
                return context.getString(R.string.history);
            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
