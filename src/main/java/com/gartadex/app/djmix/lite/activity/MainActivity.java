/*
 * Builds the main screen on top of BaseActivity: it locks portrait below Android O, prepares ads,
 * sets the layout, runs initViews, attaches the player fragment to the sliding panel and opens the
 * home tab. It then creates the connectivity and playback receivers that BaseActivity registers in
 * onResume, the playback one forwarding to the player fragment's listener. Song navigation and
 * refreshes are handed to the tab fragment keyed by the static activeTab rather than currentTab.
 */
package com.gartadex.app.djmix.lite.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.gartadex.app.djmix.lite.R;
import com.gartadex.app.djmix.lite.common.AdManager;
import com.gartadex.app.djmix.lite.obj.Song;
import com.gartadex.app.djmix.lite.receiver.ConnectivityReceiver;
import com.gartadex.app.djmix.lite.receiver.PlaybackReceiver;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    public Song currentSong;

    /**
     * Called when the activity is first created.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked only below Android O; newer versions skip the call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        AdManager.getInstance().preloadInterstitial();
        // Must precede initViews, whose findViewById calls need this layout.
        setContentView(R.layout.hack_drawer_menu_decor);
        AdManager.getInstance().showHomeBanner((RelativeLayout) findViewById(R.id.layoutAdMobTop));

        inflater = LayoutInflater.from(this);
        initViews();
        setupSlidingPanel();
        // Home is the first tab and is not put on the back stack.
        showTab(0, false);

        // When connected the banners refresh; when the connection drops the home banner is hidden.
        connectivityListener = new ConnectivityReceiver.ConnectivityListener() {
            @Override
            public void onConnectivityChanged(boolean connected) {
                if (connected) {
                    AdManager.getInstance().refreshBanners();
                } else{
                    AdManager.getInstance().hideHomeBanner();
                }
            }
        };
        connectivityReceiver = new ConnectivityReceiver(connectivityListener);

        // Must follow initViews, which creates playerFragment; playback broadcasts then reach the
        // player fragment's listener.
        playbackCallback = playerFragment.getPlayerListener();
        playbackReceiver = new PlaybackReceiver(playbackCallback);
    }

    /**
     * Keeps the small player bar hidden while the panel is expanded and visible while collapsed.
     */
    private void setupSlidingPanel() {
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Acts only on entering a state, so repeated reports of the same state do nothing.
                if (previousState != SlidingUpPanelLayout.PanelState.EXPANDED && newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    playerFragment.playerSmallLayout.setVisibility(View.GONE);
                } else if (previousState != SlidingUpPanelLayout.PanelState.COLLAPSED && newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    playerFragment.playerSmallLayout.setVisibility(View.VISIBLE);
                    // Each return to collapsed from another state may show an interstitial.
                    AdManager.getInstance().maybeShowInterstitial(true);
                }
            }
        });

        // Show player
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // replace puts the player fragment into dragView, removing any fragment already there.
        trans.replace(R.id.dragView, playerFragment);
        trans.commit();
    }

    /**
     * Returns null when no tab fragment is stored under activeTab, including while it is -1.
     */
    public Song getNextSong(boolean shuffle) {
        if (fragments.get(activeTab) == null) {
            return null;
        }
        return fragments.get(activeTab).getNextSong(shuffle);
    }

    public Song getPreviousSong(boolean shuffle) {
        if (fragments.get(activeTab) == null) {
            return null;
        }
        return fragments.get(activeTab).getPreviousSong(shuffle);
    }

    /**
     * Calls refreshState on all twelve possible tabs except activeTab; with activeTab at -1 every
     * stored fragment is refreshed.
     */
    public void refreshOtherTabs() {
        for(int j = 0; j < 12; j++) {
            if(j != activeTab) {
                if(fragments.get(j) != null) {
                    fragments.get(j).refreshState();
                }
            }
        }
    }
}
