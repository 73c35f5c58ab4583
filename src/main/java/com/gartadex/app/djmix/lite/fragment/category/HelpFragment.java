/*
 * Server-backed list that pages and caches through BaseSongListFragment unchanged, supplying just
 * its category, tab position and the menu_category_dance_trance title.
 */
package com.gartadex.app.djmix.lite.fragment.category;

import com.gartadex.app.djmix.lite.R;

/**
 * Server category 5. Position 1 identifies this list in MainActivity.activeTab.
 */
public class HelpFragment extends BaseSongListFragment {

    @Override
    public int getCurrentPosition() {
        return 1;
    }

    @Override
    protected int getCategoryId() {
        return 5;
    }

    @Override
    public int getTitleResId() {
        return R.string.menu_category_dance_trance;
    }
}
