/*
 * Server-backed, paged song list with all BaseSongListFragment defaults; only the category, tab
 * position and the menu_category_nonstop_viet_mix title differ.
 */
package com.gartadex.app.djmix.lite.fragment.category;

import com.gartadex.app.djmix.lite.R;

/**
 * Server category 2. Position 4 identifies this list in MainActivity.activeTab.
 */
public class SearchFragment extends BaseSongListFragment {

    @Override
    public int getCurrentPosition() {
        return 4;
    }

    @Override
    protected int getCategoryId() {
        return 2;
    }

    @Override
    public int getTitleResId() {
        return R.string.menu_category_nonstop_viet_mix;
    }
}
