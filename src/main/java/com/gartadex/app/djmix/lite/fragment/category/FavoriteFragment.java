/*
 * Paged, server-backed song list that uses every BaseSongListFragment default; it chooses only the
 * category, tab position and the menu_category_nonstop title.
 */
package com.gartadex.app.djmix.lite.fragment.category;

import com.gartadex.app.djmix.lite.R;

/**
 * Server category 1. Position 2 identifies this list in MainActivity.activeTab.
 */
public class FavoriteFragment extends BaseSongListFragment {

    @Override
    public int getCurrentPosition() {
        return 2;
    }

    @Override
    protected int getCategoryId() {
        return 1;
    }

    @Override
    public int getTitleResId() {
        return R.string.menu_category_nonstop;
    }
}
