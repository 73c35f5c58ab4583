package com.gartadex.app.djmix.lite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartadex.app.djmix.lite.R;
import com.gartadex.app.djmix.lite.obj.IntValue;

/**
 * Adapter of the dropdown menu grid. The position of an item is the key of the tab it opens.
 */
public class MenuAdapter extends BaseAdapter {
    /**
     * Title of each tab, by tab key. Each matches the getTitleResId() of the tab's fragment.
     */
    private static final int[] TITLES = {
            R.string.menu_home,
            R.string.menu_category_dance_trance,
            R.string.menu_category_nonstop,
            R.string.menu_category_china_mix,
            R.string.menu_category_nonstop_viet_mix,
            R.string.menu_top_listen,
            R.string.menu_category_electro_house,
            R.string.menu_top_download,
            R.string.menu_category_viet_nam_dj_producer,
            R.string.title_favorite_fragment,
            R.string.menu_category_dubstep,
            R.string.title_downloaded_fragment,
    };

    /**
     * The highlighted item. It is drawn again only after notifyDataSetChanged.
     */
    public int selectedPosition;

    private LayoutInflater inflater;
    private OnMenuItemClickListener listener;

    public MenuAdapter(Context context, OnMenuItemClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Object getItem(int position) {
        return TITLES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_menu, parent, false);
        }
        ((TextView) view.findViewById(R.id.tvMenuTitle)).setText(TITLES[position]);
        // Activated, not selected: GridView resets each item's selected state to its own selection
        // when it lays the item out.
        view.setActivated(position == selectedPosition);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every item opens a tab, so the value is the tab key and never -1.
                listener.onItemClick(position, new IntValue(position));
            }
        });
        return view;
    }

    public interface OnMenuItemClickListener {
        void onItemClick(int position, IntValue value);
    }
}
