/*
 * Paged server song list using BaseSongListFragment unchanged apart from its category, tab
 * position and the menu_category_viet_nam_dj_producer title.
 */
package com.gartadex.app.djmix.lite.fragment.category;

import com.gartadex.app.djmix.lite.R;

/**
 * Server category 6. Position 8 identifies this list in MainActivity.activeTab.
 */
public class SettingsFragment extends BaseSongListFragment {

    @Override
    public int getCurrentPosition() {
        return 8;
    }

    @Override
    protected int getCategoryId() {
        return 6;
    }

    @Override
    public int getTitleResId() {
        return R.string.menu_category_viet_nam_dj_producer;
    }
}
