/*
 * Server-backed list that keeps all BaseSongListFragment behavior and supplies only its category,
 * tab position and the menu_category_electro_house title.
 */
package com.gartadex.app.djmix.lite.fragment.category;

import com.gartadex.app.djmix.lite.R;

/**
 * Server category 3. Position 6 identifies this list in MainActivity.activeTab.
 */
public class HistoryFragment extends BaseSongListFragment {

    @Override
    public int getCurrentPosition() {
        return 6;
    }

    @Override
    protected int getCategoryId() {
        return 3;
    }

    @Override
    public int getTitleResId() {
        return R.string.menu_category_electro_house;
    }
}
