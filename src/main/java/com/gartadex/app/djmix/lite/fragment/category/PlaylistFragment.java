/*
 * Paged server list relying wholly on BaseSongListFragment for loading and playback, setting only
 * its category, tab position and the menu_category_dubstep title.
 */
package com.gartadex.app.djmix.lite.fragment.category;

import com.gartadex.app.djmix.lite.R;

/**
 * Server category 7. Position 10 identifies this list in MainActivity.activeTab.
 */
public class PlaylistFragment extends BaseSongListFragment {

    @Override
    public int getCurrentPosition() {
        return 10;
    }

    @Override
    protected int getCategoryId() {
        return 7;
    }

    @Override
    public int getTitleResId() {
        return R.string.menu_category_dubstep;
    }
}
