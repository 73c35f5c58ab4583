/*
 * Maps a type string to an item view: "TYPE_SONG" yields a SongItemView for the given context and
 * source, any other string yields null, and a null type throws NullPointerException.
 */
package com.gartadex.app.djmix.lite.factory;

import android.content.Context;

import com.gartadex.app.djmix.lite.adapter.ItemView;
import com.gartadex.app.djmix.lite.adapter.SongItemView;

public class ItemViewFactory {
    public static ItemView create(String type, Context context, int source) {
        if (type.equals("TYPE_SONG")) {
            return new SongItemView(context, source);
        } else {
            return null;
        }
    }
}
