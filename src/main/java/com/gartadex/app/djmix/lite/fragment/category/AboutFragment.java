/*
 * Paged server song list that keeps every BaseSongListFragment default and sets only its category,
 * tab position and the menu_category_china_mix title.
 */
package com.gartadex.app.djmix.lite.fragment.category;

import com.gartadex.app.djmix.lite.R;

/**
 * Server category 4. Position 3 identifies this list in MainActivity.activeTab.
 */
public class AboutFragment extends BaseSongListFragment {

    @Override
    public int getCurrentPosition() {
        return 3;
    }

    @Override
    protected int getCategoryId() {
        return 4;
    }

    @Override
    public int getTitleResId() {
        return R.string.menu_category_china_mix;
    }
}
