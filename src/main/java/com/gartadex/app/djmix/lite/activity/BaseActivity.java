/*
 * Provides the shared shell for the app's screen: a top bar that opens a full-window popup menu
 * grid, tab fragments shown one at a time, back-key handling, and registration of the
 * connectivity, playback and exit broadcast receivers. initViews must run after the layout is set
 * and before showTab, onClick or onKeyUp, because it creates the popup, menu adapter, player
 * fragment and tab map they use. A subclass must create connectivityReceiver and playbackReceiver
 * before onResume registers them. Menu clicks and the back key both go through showTab, which
 * keeps currentTab and the menu highlight in step with the visible fragment.
 */
package com.gartadex.app.djmix.lite.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartadex.app.djmix.lite.R;
import com.gartadex.app.djmix.lite.adapter.MenuAdapter;
import com.gartadex.app.djmix.lite.common.AdManager;
import com.gartadex.app.djmix.lite.common.IntentConstants;
import com.gartadex.app.djmix.lite.common.Prefs;
import com.gartadex.app.djmix.lite.fragment.PlaybackFragment;
import com.gartadex.app.djmix.lite.fragment.PlayerFragment;
import com.gartadex.app.djmix.lite.fragment.category.DownloadFragment;
import com.gartadex.app.djmix.lite.fragment.category.FavoriteFragment;
import com.gartadex.app.djmix.lite.fragment.category.HelpFragment;
import com.gartadex.app.djmix.lite.fragment.category.HistoryFragment;
import com.gartadex.app.djmix.lite.fragment.category.HomeFragment;
import com.gartadex.app.djmix.lite.fragment.category.NewSongsFragment;
import com.gartadex.app.djmix.lite.fragment.category.PlaylistFragment;
import com.gartadex.app.djmix.lite.fragment.category.SearchFragment;
import com.gartadex.app.djmix.lite.fragment.category.SettingsFragment;
import com.gartadex.app.djmix.lite.fragment.category.AboutFragment;
import com.gartadex.app.djmix.lite.ui.top.TopDownloadFragment;
import com.gartadex.app.djmix.lite.ui.top.TopListenFragment;
import com.gartadex.app.djmix.lite.obj.IntValue;
import com.gartadex.app.djmix.lite.receiver.ConnectivityReceiver;
import com.gartadex.app.djmix.lite.receiver.PlaybackReceiver;
import com.gartadex.app.djmix.lite.service.PlayMusicService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Serves as the click listener for both the top bar and the popup's background, which onClick
 * tells apart.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Starts at -1, a key no fragment is stored under, so MainActivity's next and previous song
     * lookups return null while it holds that value.
     */
    public static int activeTab = -1;
    /**
     * Position last shown by showTab; the back key treats 0 as home.
     */
    protected int currentTab = 0;
    protected TextView titleView;
    protected ImageView arrowImage;
    protected RelativeLayout topMenuLayout;
    protected SlidingUpPanelLayout slidingPanel;
    protected GridView drawerGrid;
    protected MenuAdapter menuAdapter;
    protected PopupWindow popupWindow;
    protected RelativeLayout popupView;
    protected LayoutInflater inflater;
    protected PlayerFragment playerFragment;
    protected SparseArray<PlaybackFragment> fragments;
    protected ConnectivityReceiver.ConnectivityListener connectivityListener;
    protected ConnectivityReceiver connectivityReceiver;
    protected PlaybackReceiver playbackReceiver;
    protected PlaybackReceiver.PlaybackCallback playbackCallback;

    /**
     * Reacts only to ACTION_NOTIFICATION_DESTROY and ignores any other action it receives.
     */
    protected BroadcastReceiver exitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (IntentConstants.Actions.ACTION_NOTIFICATION_DESTROY.equals(intent.getAction())) {
                // Playback is paused by broadcast first, then the service is told to destroy
                // itself, and only after both are sent does this activity finish.
                Intent i = new Intent(IntentConstants.Actions.ACTION_PAUSE);
                sendBroadcast(i);

                Intent destroyIntent = new Intent(IntentConstants.Actions.ACTION_DESTROY_SERVICE);
                sendBroadcast(destroyIntent);
                finish();
            }
        }
    };

    /**
     * Needs the content view already set, since every findViewById here would otherwise return
     * null and the setOnClickListener calls would fail.
     */
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        arrowImage = (ImageView) findViewById(R.id.imgArrow);
        topMenuLayout = (RelativeLayout) findViewById(R.id.layoutTopMenu);
        topMenuLayout.setOnClickListener(this);

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        // Inflated with no parent, so the root's XML layout params are ignored; the PopupWindow
        // below sets its size instead.
        popupView = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.list_view_sliding_menu, null);

        drawerGrid = (GridView) popupView.findViewById(R.id.right_drawer);
        // A tap on the popup's own background, outside any grid item, reaches onClick and
        // dismisses the popup.
        popupView.setOnClickListener(this);

        menuAdapter = new MenuAdapter(this, new MenuAdapter.OnMenuItemClickListener() {

            @Override
            public void onItemClick(int position, IntValue value) {
                // The menu closes first, even when the tap turns out to change nothing.
                popupWindow.dismiss();
                // An item whose value is -1 only closes the menu and opens no tab.
                if (value.value == -1) {
                    return;
                }
                // Reselecting the current tab returns early, so no list refresh or fragment
                // transaction happens.
                if (currentTab == position) {
                    return;
                }
                showTab(position, false);
                // Set here whatever menuAdapter.isEnabled says, while showTab checks isEnabled
                // before doing the same.
                menuAdapter.selectedPosition = position;
                menuAdapter.notifyDataSetChanged();
            }
        });

        drawerGrid.setAdapter(menuAdapter);

        // The popup fills the window, so taps outside the grid land on popupView and close it.
        popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(popupView);
        // Created here but attached to the screen by the subclass; MainActivity places it in the
        // sliding panel.
        playerFragment = new PlayerFragment();

        // Keys are tab positions 0 to 11. showTab and refreshOtherTabs loop only over 0 to 11, so a
        // fragment put under a higher key is never hidden or refreshed by them.
        fragments = new SparseArray<>();
        fragments.put(0, new HomeFragment());
        fragments.put(2, new FavoriteFragment());
        fragments.put(6, new HistoryFragment());
        fragments.put(4, new SearchFragment());
        fragments.put(8, new SettingsFragment());
        fragments.put(3, new AboutFragment());
        fragments.put(1, new HelpFragment());
        fragments.put(10, new PlaylistFragment());
        fragments.put(7, new TopDownloadFragment());
        fragments.put(5, new TopListenFragment());
        fragments.put(9, new DownloadFragment());
        fragments.put(11, new NewSongsFragment());
    }

    @Override
    public void onClick(View v) {
        // The top bar toggles the popup: a second tap while it shows dismisses it.
        if (v.getId() == R.id.layoutTopMenu) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAsDropDown(topMenuLayout);
            }
        } else if (v.equals(popupView)) {
            popupWindow.dismiss();
        }
    }

    public void setTitleText(int resId) {
        // A resource id of 0 or below leaves the current title as it is; the text is uppercased
        // with the default locale.
        if (resId > 0) {
            titleView.setText(getResources().getString(resId).toUpperCase());
        }
    }

    /**
     * Makes the fragment at position the only visible tab in one transaction; for example
     * showTab(4, false) from home adds the search fragment on first use, shows it and hides the
     * home fragment.
     */
    public void showTab(int position, boolean addToBackStack) {
        // A position with no fragment, such as 12, returns before currentTab changes, so nothing
        // at all happens.
        if(fragments.get(position) == null) {
            return;
        }
        // set current position
        currentTab = position;
        PlaybackFragment fragment = fragments.get(position);
        // A tab that lists local data reads it again before it appears.
        fragment.refreshList();
        setTitleText(fragment.getTitleResId());
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // The fragment is added to parentLayout only on its first showing; later calls just show
        // and hide it.
        if(!fragment.isAdded()) {
            trans.add(R.id.parentLayout, fragment);
        }
        trans.show(fragment);

        // Hide others
        for(int j = 0; j < 12; j++) {
            if(j != position && fragments.get(j) != null) {
                // Fragments never shown are not yet added and are skipped, since only added
                // fragments can be hidden.
                if(fragments.get(j).isAdded()) {
                    trans.hide(fragments.get(j));
                }
            }
        }

        // Only when asked is the transaction put on the back stack; menu taps and the back key
        // pass false.
        if (addToBackStack) {
            trans.addToBackStack(null);
        }
        // commit is asynchronous, so the switch appears once the main thread runs the transaction,
        // not when this line returns.
        trans.commit();

        // update slide menu
        if (menuAdapter.isEnabled(position)) {
            // Positions the adapter reports as disabled keep the previous highlight.
            menuAdapter.selectedPosition = position;
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Back is handled in order: collapse an expanded or anchored panel, else close the popup, else
     * return to home, else at home broadcast the service destroy; each of these branches consumes
     * the key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (slidingPanel != null) {
                if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                        || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    return true;
                }
            }
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            }
            // On home the destroy-service broadcast is sent but this method does not finish the
            // activity.
            if (currentTab != 0) {
                // Back to home
                showTab(0, false);
                return true;
            } else {
                Intent destroyIntent = new Intent(IntentConstants.Actions.ACTION_DESTROY_SERVICE);
                sendBroadcast(destroyIntent);
                return true;
            }
        }
        // Keys other than back get the default handling.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Banners resume before the receivers are registered and the service is started.
        AdManager.getInstance().resumeBanners();

        // Reg receiver
        IntentFilter connectFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // connectivityReceiver must already exist; MainActivity creates it in onCreate.
        registerReceiver(connectivityReceiver, connectFilter);

        // For bottom panel
        IntentFilter intentActions = new IntentFilter();
        intentActions.addAction(IntentConstants.Actions.ACTION_SERVICE_BUFFED);
        intentActions.addAction(IntentConstants.Actions.ACTION_SERVICE_PREPARE);
        intentActions.addAction(IntentConstants.Actions.ACTION_SERVICE_PREPARE_ERROR);
        intentActions.addAction(IntentConstants.Actions.ACTION_SERVICE_PREPARED_SUCC);
        intentActions.addAction(IntentConstants.Actions.ACTION_SERVICE_START_PLAY);
        intentActions.addAction(IntentConstants.Actions.ACTION_SERVICE_PAUSE_PLAY);
        intentActions.addAction(IntentConstants.Actions.ACTION_SERVICE_RESUME_PLAY);
        intentActions.addAction(IntentConstants.Actions.ACTION_SERVICE_DESTROY);
        intentActions.addAction(IntentConstants.Actions.ACTION_SERVICE_PLAY_FINISH);
        intentActions.addAction(IntentConstants.Actions.ACTION_SERVICE_SEEK_COMPLETE);
        intentActions.addAction(IntentConstants.Actions.ACTION_SERVICE_REPEAT);
        // Unlike the connectivity receiver, this and the exit receiver are not unregistered in
        // onPause but in onDestroy.
        registerReceiver(playbackReceiver, intentActions);

        // For exit
        registerReceiver(exitReceiver, new IntentFilter(IntentConstants.Actions.ACTION_NOTIFICATION_DESTROY));

        // Force start service and mark prefs
        Prefs.getPrefs().edit().putBoolean(PlayMusicService.ACTIVE_KEY, true).commit();
        // ACTIVE_KEY is written with commit, which writes synchronously, before the service
        // starts; onDestroy sets it back to false.
        startService(new Intent(this, PlayMusicService.class));
    }

    @Override
    protected void onPause() {
        // Balances the connectivity registration made in each onResume.
        unregisterReceiver(connectivityReceiver);
        AdManager.getInstance().pauseBanners();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Remove state on prefs
        unregisterReceiver(exitReceiver);
        // Releasing these here rather than in onPause keeps playback and exit broadcasts arriving
        // while the activity is paused.
        unregisterReceiver(playbackReceiver);
        Prefs.getPrefs().edit().putBoolean(PlayMusicService.ACTIVE_KEY, false).commit();
        AdManager.getInstance().destroyBanners();
        super.onDestroy();
    }

    /**
     * Shows a short toast centred on the screen rather than at the default position.
     */
    public void showToast(int messageRes) {
        Toast toast = Toast.makeText(this, getResources().getString(messageRes), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
