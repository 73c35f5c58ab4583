/*
 * Base fragment whose methods return neutral defaults for subclasses to override: no next or
 * previous song (null), title resource 0, position -1, and refreshState and refreshList doing
 * nothing.
 */
package com.gartadex.app.djmix.lite.fragment;

import android.support.v4.app.Fragment;

import com.gartadex.app.djmix.lite.obj.Song;

public class PlaybackFragment extends Fragment {
    public Song getNextSong(boolean shuffle) {
        return null;
    }

    public Song getPreviousSong(boolean shuffle) {
        return null;
    }

    public void refreshState() {
    }

    public int getTitleResId() {
        return 0;
    }

    public int getCurrentPosition() {
        return -1;
    }

    public void refreshList() {

    }
}
