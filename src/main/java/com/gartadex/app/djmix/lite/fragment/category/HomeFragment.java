/*
 * Server list at tab position 0 with no category filter: id -1 requests "all" and queries every
 * stored row, under the menu_home title.
 */
package com.gartadex.app.djmix.lite.fragment.category;

import com.gartadex.app.djmix.lite.R;

public class HomeFragment extends BaseSongListFragment {

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    protected int getCategoryId() {
        return -1;
    }

    @Override
    public int getTitleResId() {
        return R.string.menu_home;
    }
}
