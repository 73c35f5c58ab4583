/*
 * Builds on the playback fragment with the shared player controls: a full control bar, a small
 * player bar, a seek bar and download status texts. A subclass inflates its layout, passes the
 * root view to initViews, and supplies the listener through getClickListener that every control
 * gets. Ad banners held by the AdManager singleton follow this fragment's lifecycle: they resume
 * on resume, pause on pause and are destroyed on destroy. getMainActivity gives subclasses the
 * host activity already cast.
 */
package com.gartadex.app.djmix.lite.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartadex.app.djmix.lite.R;
import com.gartadex.app.djmix.lite.activity.MainActivity;
import com.gartadex.app.djmix.lite.common.AdManager;

public class PlayerControlsFragment extends PlaybackFragment {
    /**
     * Playback flags that subclasses keep; nothing in this class reads or writes them, so they
     * start false.
     */
    protected boolean playing;
    protected boolean paused;

    /**
     * Public so code outside the fragment can reach these layouts; like the other view fields they
     * stay null until initViews has run.
     */
    public RelativeLayout loadMoreLayout;
    public RelativeLayout playerSmallLayout;

    protected ImageView prevImage;
    protected ImageView playImage;
    protected ImageView nextImage;
    protected ImageView repeatOneImage;
    protected ImageView shuffleImage;
    protected ImageView downloadImage;
    protected ImageView favoriteImage;
    protected ImageView adsImage;
    protected ImageView playerSmallPlayImage;
    protected ImageView playerSmallPrevImage;
    protected ImageView playerSmallNextImage;
    protected TextView titleText;
    protected TextView listenText;
    protected TextView tvDuration;
    protected TextView durationLeftText;
    protected TextView downloadText;
    protected TextView downloadCancelText;
    protected TextView downloadPercentText;
    protected TextView downloadInfoText;

    protected SeekBar seekBar;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Returns null here, so controls get no listener unless a subclass overrides this. initViews
     * calls it once for each control, so an override that builds a new listener on each call gives
     * each control its own instance.
     */
    protected View.OnClickListener getClickListener() {
        return null;
    }

    /**
     * Expects a view that holds every id looked up here; a missing id leaves its field null, and
     * for the title text or any clickable control the next call on it throws NullPointerException.
     */
    protected void initViews(View view) {
        nextImage = (ImageView) view.findViewById(R.id.imgNext);
        playImage = (ImageView) view.findViewById(R.id.imgPlay);
        prevImage = (ImageView) view.findViewById(R.id.imgPrev);
        repeatOneImage = (ImageView) view.findViewById(R.id.imgRepeatOne);
        shuffleImage = (ImageView) view.findViewById(R.id.imgShuff);
        downloadImage = (ImageView) view.findViewById(R.id.imgDownload);
        favoriteImage = (ImageView) view.findViewById(R.id.imgFavorite);
        adsImage = (ImageView) view.findViewById(R.id.imgAds);

        playerSmallLayout = (RelativeLayout) view.findViewById(R.id.layoutPlayerSmall);
        loadMoreLayout = (RelativeLayout) view.findViewById(R.id.layoutLoadMore);
        playerSmallPlayImage = (ImageView) view.findViewById(R.id.imgPlayerSmallPlay);
        playerSmallPrevImage = (ImageView) view.findViewById(R.id.imgPlayerSmallPrev);
        playerSmallNextImage = (ImageView) view.findViewById(R.id.imgPlayerSmallNext);

        titleText = (TextView) view.findViewById(R.id.tvTitle);
        // Selecting the title lets a TextView set up for marquee ellipsizing scroll a long title;
        // it has no effect on the text otherwise.
        titleText.setSelected(true);
        listenText = (TextView) view.findViewById(R.id.tvListen);
        downloadText = (TextView) view.findViewById(R.id.tvDownload);
        tvDuration = (TextView) view.findViewById(R.id.tvDuration);
        durationLeftText = (TextView) view.findViewById(R.id.tvDurationLeft);

        seekBar = (SeekBar) view.findViewById(R.id.seekbar);

        downloadCancelText = (TextView) view.findViewById(R.id.tvDownloadCancel);
        downloadInfoText = (TextView) view.findViewById(R.id.tvDownloadInfo);
        downloadPercentText = (TextView) view.findViewById(R.id.tvDownloadPercent);

        // Twelve controls share the click listener, covering both the full and the small player
        // buttons plus the download cancel text; the seek bar, layouts and other texts are only
        // looked up here.
        nextImage.setOnClickListener(getClickListener());
        playImage.setOnClickListener(getClickListener());
        playerSmallPlayImage.setOnClickListener(getClickListener());
        playerSmallPrevImage.setOnClickListener(getClickListener());
        playerSmallNextImage.setOnClickListener(getClickListener());
        prevImage.setOnClickListener(getClickListener());
        repeatOneImage.setOnClickListener(getClickListener());
        shuffleImage.setOnClickListener(getClickListener());
        downloadImage.setOnClickListener(getClickListener());
        favoriteImage.setOnClickListener(getClickListener());
        adsImage.setOnClickListener(getClickListener());
        downloadCancelText.setOnClickListener(getClickListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banners resume only after super.onResume() has returned.
        AdManager.getInstance().resumeBanners();
    }

    @Override
    public void onPause() {
        // Banners are paused before super.onPause() runs, not after.
        AdManager.getInstance().pauseBanners();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Banners are destroyed before super.onDestroy(), so they are gone before the base class's
        // own work in onDestroy().
        AdManager.getInstance().destroyBanners();
        super.onDestroy();
    }

    protected MainActivity getMainActivity() {
        // Whatever getActivity() returns must be a MainActivity, or this cast throws ClassCastException.
        return (MainActivity) getActivity();
    }

}
