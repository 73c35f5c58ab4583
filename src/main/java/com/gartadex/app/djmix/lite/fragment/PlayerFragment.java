/*
 * Drives the player screen. User taps and seek-bar drags become broadcast intents. Playback events
 * arrive through the PlaybackCallback methods and update the view state and the playing/paused
 * flags inherited from the superclass. A Handler runnable ticks once per second, advancing
 * progressSeconds, the seek bar and the elapsed label through formatTime. formatTime also derives
 * maxProgress from durationMillis, so onPrepared must deliver the duration before onStartPlay
 * starts the timer. Downloads of the current song run through Ion into a folder on external
 * storage, with percent and cancel views, and the service shutting down triggers a one-time rating
 * dialog chain before the activity is finished or sent to the background.
 */
package com.gartadex.app.djmix.lite.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.gartadex.app.djmix.lite.R;
import com.gartadex.app.djmix.lite.activity.MainActivity;
import com.gartadex.app.djmix.lite.common.AdManager;
import com.gartadex.app.djmix.lite.common.AppUtils;
import com.gartadex.app.djmix.lite.common.IntentConstants;
import com.gartadex.app.djmix.lite.common.Prefs;
import com.gartadex.app.djmix.lite.common.WebServiceHelper;
import com.gartadex.app.djmix.lite.database.DatabaseManager;
import com.gartadex.app.djmix.lite.notify.DialogFactory;
import com.gartadex.app.djmix.lite.obj.Song;
import com.gartadex.app.djmix.lite.receiver.PlaybackReceiver;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.io.File;

/**
 * The superclass wires its control views to getClickListener, which returns this fragment, so
 * onClick handles every button, including the small-player variants of play, next and prev.
 */
public class PlayerFragment extends PlayerControlsFragment implements View.OnClickListener, PlaybackReceiver.PlaybackCallback {

	private static final String TAG = "PlayerFragment";

	// song length in milliseconds, as the service reports it
	private int durationMillis;
	// current playback position in seconds, shown on the seek bar
	private int progressSeconds = -2;
	/**
	 * Created by initTimer during onViewCreated; stopTimer, tickProgress and refreshUi dereference
	 * it, so they cannot run before the view exists.
	 */
	private Handler handler;
	private Runnable timerRunnable;
	/**
	 * Seek bar maximum in whole seconds, the same unit as progressSeconds; it stays 0 until
	 * formatTime sees the full duration, which is why onBuffered bails out on 0.
	 */
	private int maxProgress;

	private float userRating;
	/**
	 * Non-null while a download is in flight; confirmDownload refuses a second download and
	 * refreshUi keeps the download views visible while it is set, and stopDownload clears it.
	 */
	Future<File> downloadCall;
	/**
	 * Written as a side effect of getDownloadPath and read again by the completion callback for
	 * the media scan, so it always holds the most recently built path.
	 */
	String downloadPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		return inflater.inflate(R.layout.fragment_player, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		RelativeLayout layoutAdMobSlideUp = (RelativeLayout) view.findViewById(R.id.layoutAdMobSlideUp);
		AdManager.getInstance().showSlideUpBanner(layoutAdMobSlideUp);
		initViews(view);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
            public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// Releasing the thumb resumes only a paused song.
				if (paused) {
					Intent intent = new Intent();
					intent.setAction(IntentConstants.Actions.ACTION_USER_RESUME);
					getActivity().sendBroadcast(intent);
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// tickProgress and onSeekComplete also move the bar with fromUser false; filtering
				// on fromUser keeps those programmatic updates from being echoed back as seek
				// requests.
				if (playing) {
					if (fromUser) {
						Intent intent = new Intent();
						intent.setAction(IntentConstants.Actions.ACTION_SEEK_TO);
						intent.putExtra("SEEK_IS_FROM_USER", fromUser);
						intent.putExtra("SEEK_PROGRESS", progress);
						// Progress and maximum are both in seconds, so the receiver gets the seek
						// target together with the scale it was measured against.
						intent.putExtra("MAX_DURATION_SECOND", maxProgress);
						getActivity().sendBroadcast(intent);
					}
				}
			}
		});
		// Must follow initViews and precede any playback callback, since every timer method uses
		// the handler and runnable created here.
		initTimer();
	}

	@Override
	public void onClick(View view) {
		// Every case returns except imgRepeatOne, which breaks out to reach the shared broadcast
		// at the end with the action and extra it filled in.
		Intent intent = new Intent();
		switch (view.getId()) {
			
			case R.id.imgDownload:

				// The download dialog needs a current song because startDownload reads its title
				// and link.
				if (getMainActivity().currentSong == null) {
					getMainActivity().showToast(R.string.msg_select_song);
				} else {
					confirmDownload();
				}
				return;
				
			case R.id.imgAds:

				AdManager.getInstance().maybeShowInterstitial(false);
				return;
				
			case R.id.imgFavorite:
				// While activeTab is 11, the favorite button does nothing.
				if (MainActivity.activeTab == 11) {
					return;
				} else if (favoriteImage.isSelected()) {
					getMainActivity().showToast(R.string.msg_already_favorite);
					return;
				} else if (!playing) {
					getMainActivity().showToast(R.string.msg_select_song);
					return;
				} else {
					addToFavorites();
					return;
				}
			
			case R.id.imgPlayerSmallNext:
			case R.id.imgNext:

				// The shuffle toggle's selected state is the only shuffle flag; it is passed to
				// the activity to pick the next song.
				Song nextSong = getMainActivity().getNextSong(shuffleImage.isSelected());
				if (nextSong != null) {
					playSongFromQueue(nextSong);
				}
				return;

			case R.id.imgPlayerSmallPlay:
			case R.id.imgPlay:
				// false means the in-player button, so this toggles between pause and resume
				// instead of only pausing.
				sendPlaybackCommand(false);
				return;

			case R.id.imgPlayerSmallPrev:
			case R.id.imgPrev:
				Song previousSong = getMainActivity().getPreviousSong(shuffleImage.isSelected());
				if (previousSong != null) {
					playSong(previousSong);
				}
				return;
	        case R.id.imgShuff:
				// Only flips the view state; nothing is broadcast, because next, prev and
				// onPlayFinish read the flag directly when choosing a song.
				shuffleImage.setSelected(!shuffleImage.isSelected());
				return;
	        case R.id.imgRepeatOne:
	        	// The same selected flag is both sent to the receiver and checked by onPlayFinish
	        	// to skip auto-advancing.
	        	repeatOneImage.setSelected(!repeatOneImage.isSelected()); 
	        	intent.setAction(IntentConstants.Actions.ACTION_USER_REPEAT_ONE);
	        	intent.putExtra(IntentConstants.Extras.KEY_REPEAT_BOOLEAN, repeatOneImage.isSelected());
	        	break;
			case R.id.tvDownloadCancel:
				
				// The null check makes stopDownload safe to call here, as it dereferences
				// downloadCall unconditionally.
				if (downloadCall != null) {
					stopDownload();
				}
				downloadInfoText.setVisibility(View.GONE);
				downloadCancelText.setVisibility(View.GONE);
				downloadPercentText.setVisibility(View.GONE);
	        	return;
		}
		
		getActivity().sendBroadcast(intent);
	}

	private void confirmDownload() {

		// Only one download at a time; downloadCall stays set until stopDownload runs from the
		// completion callback or the cancel button.
		if (downloadCall != null) {
			getMainActivity().showToast(R.string.msg_wait);
		} else {
			AdManager.getInstance().maybeShowInterstitial(true);
			AlertDialog.Builder builder = new DialogFactory().buildConfirmDialog(getMainActivity(), R.string.msg_ask_download_song, R.string.title_dialog_are_you_sure);
			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The download event is reported when the user confirms, before the transfer
					// starts or succeeds.
					trackEvent("downloadTime"); 
					startDownload();
				}
			});

			builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
				}
			});

			builder.show();
		}

	}
	
	private  void startDownload() {
		// Ion writes directly into this folder, and getDownloadPath builds file names inside the
		// same path.
		File file = new File(Environment.getExternalStorageDirectory() + "/DJ Music");
		if (!file.exists()) {
			file.mkdir();
		}
		downloadPercentText.setVisibility(View.VISIBLE);
		downloadCancelText.setVisibility(View.VISIBLE);
		downloadInfoText.setVisibility(View.VISIBLE);
		downloadInfoText.setSelected(true);
		
		// The callback keeps the activity and the title, as the fragment may be detached and the song
		// changed by the time the download ends.
		final MainActivity activity = getMainActivity();
		final String title = activity.currentSong.title;
		String info = String.format(getResources().getString(R.string.tv_downloading), getMainActivity().currentSong.title);
		downloadInfoText.setText(info);
	    // download the song file, reporting progress in percent
		ProgressCallback progressCallback = new ProgressCallback() {
			@Override
			public void onProgress(long downloaded, long total) {
				// Percent of downloaded over total, e.g. 512 of 2048 gives 25%.
				downloadPercentText.setText(String.valueOf((int) (downloaded / (float) total * 100)) + "%");
			}
		};
		// The future is kept in downloadCall so the cancel button can stop it. getDownloadPath is
		// called inside the chain, which also sets downloadPath before the log line below.
		downloadCall = Ion
				.with(getMainActivity())
				.load(getMainActivity().currentSong.linkDownload)
				.progressHandler(progressCallback)
				.write(new File(getDownloadPath(getMainActivity().currentSong.title)))
				.setCallback(new FutureCallback<File>() {

					@Override
					public void onCompleted(Exception e, File result) {

						// Runs on both outcomes so downloadCall is cleared and another download
						// can be confirmed; it also resets the percent text, which the success
						// branch then overwrites with 100%.
						stopDownload();
						if (e != null) {
							String error = String.format(activity.getResources().getString(R.string.msg_download_error), title);
							Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						} else
						{
						downloadPercentText.setText("100%");	
						// Asks the media scanner to index the new file so it appears in media
						// libraries; it relies on downloadPath still naming this download's file.
						activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(downloadPath))));
						String message = String.format(activity.getResources().getString(R.string.msg_download_success), title);
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
						}
					}
				});
		Log.d(TAG, downloadPath);
	}

	String getDownloadPath(String fileName) {
		// Separators become underscores so a title cannot add subdirectories, e.g. "A/B" gives
		// "A_B.mp3"; a null title becomes the string "null" by concatenation, giving "null.mp3".
		String name = fileName == null ? null : fileName.replace(File.separatorChar, '_').replace('/', '_');
		return downloadPath = Environment.getExternalStorageDirectory() + "/DJ Music/" + name + ".mp3";
	}

	void stopDownload() {
		// Requires downloadCall to be non-null; the callers are the cancel button, which checks
		// first, and the completion callback of a started download.
		downloadCall.cancel();
		downloadCall = null;
		downloadPercentText.setText("0%");
	}

	/**
	 * From the home screen this can only pause, never resume; inside the player it toggles using
	 * the playing and paused flags.
	 */
	public void sendPlaybackCommand(boolean fromHomeScreen) {

		Intent intent = new Intent();
		if (fromHomeScreen) {
			if (playing) {
				intent.setAction(IntentConstants.Actions.ACTION_PAUSE);
			} else {
				return;
			}

		} else {
			if (playing) {
				intent.setAction(IntentConstants.Actions.ACTION_PAUSE);
			} else if (paused) {
				intent.setAction(IntentConstants.Actions.ACTION_USER_RESUME);
			}
		}
		getActivity().sendBroadcast(intent);
	}

	public void addToFavorites() {
		if (getMainActivity() == null || getMainActivity().currentSong == null)
			return;
		ContentValues values = getMainActivity().currentSong.toIdContentValues();
		// The song's id values go into tbl_favorite, and any returned row id of zero or less is
		// treated as a failure.
		long state = DatabaseManager.getInstance().insert("tbl_favorite", values);

		if (state > 0) {
			favoriteImage.setSelected(true);
			getMainActivity().showToast(R.string.msg_save_favorite_success);
			// A plain action broadcast so any receiver of FAVORITE_SONG can refresh its favorites
			// view.
			Intent intent = new Intent("FAVORITE_SONG");			
			getActivity().sendBroadcast(intent);

		} else {
			getMainActivity().showToast(R.string.msg_save_favorite_error);
		}

	}

	@Override
	protected View.OnClickListener getClickListener() {
		return this;
	}

	/**
	 * Handed out so a PlaybackReceiver can deliver playback events to this fragment.
	 */
	public PlaybackReceiver.PlaybackCallback getPlayerListener() {
		return this;
	}

	@Override
	public void onStartPlay() {
		// Reported each time playback starts, using the current song's id; trackEvent skips it
		// when the fragment is detached or no song is set.
		trackEvent("playTime");
		setPlayingState();
		startTimer();
	}

	private void trackEvent(String type) {

		// Guards against a detached fragment, where getContext and getActivity are null.
		if (getContext() == null || getActivity() == null || getMainActivity().currentSong == null)
			return;
		WebServiceHelper.sendUpdateListenDownload(getContext(), type, getMainActivity().currentSong.songId);

	}

	@Override
	public void onPlayPaused() {
		setPausedState();

	}

	private void setPausedState() {
		playing = false;
		paused = true;
		playerSmallPlayImage.setImageResource(R.drawable.img_icon_play_on);
		playImage.setBackgroundResource(R.drawable.bg_btn_play);
		// Stopping the ticks freezes progressSeconds at its value, so a later resume continues
		// counting from there.
		stopTimer();

	}

	@Override
	public void onPlayResumed() {
		setPlayingState();
		// tickProgress increments immediately and reschedules itself, so resuming both advances
		// one second and restarts the one-second loop.
		tickProgress();
	}

	private void setPlayingState() {
		playImage.setBackgroundResource(R.drawable.bg_btn_pause);
		playerSmallPlayImage.setImageResource(R.drawable.ic_pause_notify);
		playing = true;
		paused = false;
	}

	@Override
	public void refreshUi() {
		resetSeekBar();
		tvDuration.setText(R.string.tv_duration_default);
		durationLeftText.setText(R.string.tv_duration_default);
		favoriteImage.setSelected(false);
		showLoadingView();

		if (getMainActivity() == null || getMainActivity().currentSong == null) {
			return;
		}
        
        titleText.setText(getMainActivity().currentSong.title); 
        listenText.setText(String.valueOf(getMainActivity().currentSong.playTime));
        downloadText.setText(String.valueOf(getMainActivity().currentSong.downloadTime));
		// Counters restart at zero so the first tick of the new song shows one second.
		maxProgress = 0;
		progressSeconds = 0;
		durationMillis = 0;

		playerSmallPlayImage.setImageResource(R.drawable.img_icon_play_on);
		playImage.setBackgroundResource(R.drawable.bg_btn_play);
		stopTimer();

		String songId = getMainActivity().currentSong.songId;
		// The favorite icon reflects whether this song id already has a row in tbl_favorite.
		long count = DatabaseManager.getInstance().countRows("tbl_favorite", "_id = ?", new String[] { songId });
		favoriteImage.setSelected(count > 0);
		// While a download is running, its views stay visible even though the current song
		// changed.
		if (downloadCall == null) {
			downloadPercentText.setVisibility(View.INVISIBLE);
			downloadCancelText.setVisibility(View.INVISIBLE);
			downloadInfoText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPrepared(int duration) {
		hideLoadingView();
		// Stored before onStartPlay so startTimer can derive maxProgress and the duration label
		// from it.
		durationMillis = duration;
	}

	@Override
	public void onPlayFinish() {
		playing = false;
		paused = false;
		maxProgress = 0;
		progressSeconds = 0;
		durationMillis = 0;
		stopTimer();
		playerSmallPlayImage.setImageResource(R.drawable.img_icon_play_on);
		playImage.setBackgroundResource(R.drawable.bg_btn_play);
		// With repeat-one on, no next song is requested; the repeat flag was already broadcast
		// when it was toggled.
		if (repeatOneImage.isSelected()) {
			return;
		}
		Song song = getMainActivity().getNextSong(shuffleImage.isSelected());
		if (song != null) {
			playSongFromQueue(song);
		}
	}

	private void showLoadingView() {
		loadMoreLayout.setVisibility(View.VISIBLE);
		playerSmallPlayImage.setVisibility(View.GONE);
	}

	private void hideLoadingView() {
		loadMoreLayout.setVisibility(View.GONE);
		playerSmallPlayImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRepeat() {
		// Restarts the counter for a repeated song, so the next tick shows one second.
		seekBar.setProgress(0);
		progressSeconds = 0;
		durationLeftText.setText(R.string.tv_duration_default);

	}

	private void playSong(Song song) {
		getMainActivity().currentSong = song;
		Intent intent = new Intent(IntentConstants.Actions.ACTION_PLAY);
		intent.putExtra(IntentConstants.Extras.SONG, getMainActivity().currentSong);
		getActivity().sendBroadcast(intent);
	}

	private void playSongFromQueue(Song song) {
		getMainActivity().currentSong = song;
		Intent intent = new Intent(IntentConstants.Actions.ACTION_PLAY);
		intent.putExtra(IntentConstants.Extras.SONG, getMainActivity().currentSong);
		getActivity().sendBroadcast(intent);
	}

	@Override
	public void onPrepareError(int what, int extra) {
		hideLoadingView();
		getMainActivity().showToast(R.string.error_play_song);
	}

	@Override
	public void onServiceDestroy() {
		// Background playback defaults to true when the preference was never set.
		boolean playInBackground = Prefs.getPrefs().getBoolean(Prefs.PLAY_IN_BG_KEY, true);
		// Until the user confirms a rating, the dialog chain runs first; each of its branches ends
		// in exitApp.
		if (!Prefs.isRated()) {
			showRateDialog(playInBackground);
			return;
		}
		exitApp(playInBackground);
	}

	protected void showRateDialog(final boolean playInBackground) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		View view = getMainActivity().getLayoutInflater().inflate(R.layout.dialog_rate, null);
		builder.setView(view);
		((RatingBar) view.findViewById(R.id.rateView)).setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				if (fromUser) {
					// Only user changes are stored, so userRating keeps its previous value,
					// initially 0, if the bar is never touched.
					userRating = rating;
				}
			}
		});
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Marked as rated on OK whatever the score, so the dialog appears once; Cancel
				// leaves it unrated and it reappears next time.
				Prefs.setRated(true);
				dialog.dismiss();
				// Only a rating strictly above 4.0 leads to the store prompt; exactly 4 goes to
				// the thank-you dialog.
				if (userRating > 4.0F) {
					showGoToStoreDialog(playInBackground);
				} else {
					showThankDialog(playInBackground);
				}
			}
		}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exitApp(playInBackground);
			}
		});
		// Not cancelable, so the user must press a button, and every button path ends in exitApp.
		builder.setCancelable(false);
		builder.show();
	}

	private void showGoToStoreDialog(final boolean playInBackground) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(R.string.dialog_go_to_store);
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AppUtils.openStore(getContext());
				exitApp(playInBackground);
			}
		}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exitApp(playInBackground);
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	private void showThankDialog(final boolean playInBackground) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(R.string.dialog_thank);
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exitApp(playInBackground);
			}
		}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exitApp(playInBackground);
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	private void exitApp(boolean playInBackground) {
		// The task goes to the background only when a song is playing and the preference allows
		// it; otherwise the activity finishes.
		if (playing && playInBackground) {
			getActivity().moveTaskToBack(true);
		} else {
			getActivity().finish();
		}
	}

	// formats a position in milliseconds as [hh:]mm:ss; on the full duration it also sets the seek bar maximum
	private String formatTime(int millis) {
		// Whole minutes first, then the leftover seconds; e.g. 3725000 gives 62 minutes, 5 seconds
		// and 1 hour.
		int minutes = millis / 60000;
		int seconds = (millis - 60000 * minutes) / 1000;
		int hours = minutes / 60;
		// The full duration sets the seek bar maximum and shows two seconds less. Example: 185000
		// gives maxProgress 185, and 5 seconds becomes 5-2 = 3, shown as "03:03". Below 2 seconds a
		// minute is borrowed: 180000 is shown as "02:58".
		if (millis == durationMillis) {
			maxProgress = minutes * 60 + seconds;
			seconds -= 2;
			if (seconds < 0 && minutes > 0) {
				seconds += 60;
				minutes--;
				hours = minutes / 60;
			}
			// Covers durations under two seconds, where no minute can be borrowed, e.g. 1000 gives
			// 1-2 = -1, shown as "00:01".
			seconds = Math.abs(seconds);
		}
		// tell the service that the song is about to end
		if (durationMillis - millis > 0 && durationMillis - millis <= 3100) {
			Intent intent = new Intent(IntentConstants.Actions.ACTION_USER_PLAY_ALMOST_END);
			getActivity().sendBroadcast(intent);
		}
		// Minutes within the hour; continuing 3725000, 62 - 60 = 2 gives "01:02:05".
		int minutesOfHour = minutes - hours * 60;
		String hourPart;
		if (hours < 10 && hours > 0) {
			hourPart = "0" + hours + ":";
		} else if (hours >= 10) {
			hourPart = hours + ":";
		} else {
			hourPart = "";
		}
		String minutePart;
		if (minutesOfHour >= 10) {
			minutePart = hourPart + minutesOfHour + ":";
		} else {
			minutePart = hourPart + "0" + minutesOfHour + ":";
		}
		String text = seconds >= 10 ? minutePart + seconds : minutePart + "0" + seconds;
		// The reset fires only at zero, not at a whole hour.
		if (minutes == 0 && seconds == 0) {
			resetSeekBar();
		}
		return text;
	}

	private void tickProgress() {
		// The increment comes before display, so after refreshUi zeroes the counter, startTimer's
		// first tick shows one second.
		progressSeconds++;
		// Removing before posting keeps at most one pending tick when this is called both from
		// onPlayResumed and from the runnable.
		handler.removeCallbacks(timerRunnable);
		seekBar.setProgress(progressSeconds);
		// The elapsed label goes through formatTime on every tick, which is also where the
		// near-end broadcast is checked.
		durationLeftText.setText(formatTime(progressSeconds * 1000));
		handler.postDelayed(timerRunnable, 1000L);
	}

	private void resetSeekBar() {
		// The resets are posted to the view's queue and run after the current call returns, so in
		// startTimer they land after tickProgress's synchronous setProgress and leave the bar at 0
		// until the next tick.
		seekBar.post(new Runnable() {

			@Override
			public void run() {
				seekBar.setProgress(0);
			}
		});
		seekBar.post(new Runnable() {

			@Override
			public void run() {
				seekBar.setSecondaryProgress(0);
			}
		});
	}

	private void initTimer() {
		// A Handler created on the thread running onViewCreated uses that thread's looper, so
		// ticks run on the UI thread and may touch views.
		handler = new Handler();
		timerRunnable = new Runnable() {

			@Override
			public void run() {
				tickProgress();
			}
		};
	}

	private void startTimer() {
		resetSeekBar();
		// formatTime must run before setMax, since it is what sets maxProgress from
		// durationMillis.
		tvDuration.setText(formatTime(durationMillis));
		// The maximum is in seconds to match progressSeconds and the SEEK_PROGRESS extra.
		seekBar.setMax(maxProgress);
		tickProgress();
	}

	@Override
	public void onDestroy() {
		// Removing the pending tick keeps the runnable from touching views after the fragment is
		// destroyed.
		stopTimer();
		super.onDestroy();
	}

	private void stopTimer() {
		handler.removeCallbacks(timerRunnable);
	}

	@Override
	public void onBuffered(int percent) {
		// convert the buffered percentage to seek bar units
		if (percent == 0 || durationMillis == 0 || maxProgress == 0) return;
		
		// Percent of the duration in milliseconds, e.g. 50% of 185000 gives 92500; the next line
		// scales that to seconds, 185 * 92500 / 185000 = 92, with a long product.
		int bufferedMillis = percent * durationMillis / 100;
		int progressBuffered = (int) (maxProgress * (long)bufferedMillis / durationMillis);
		seekBar.setSecondaryProgress(progressBuffered);

	}

	@Override
	public void onSeekComplete(int position) {
		if (position >= 0 && durationMillis > 0) {
			// The position in milliseconds is scaled to seek-bar seconds, e.g. 92500 * 185 /
			// 185000 = 92; the long cast keeps the product from overflowing int.
			progressSeconds = (int)((long) position * maxProgress / durationMillis);
			seekBar.setProgress(progressSeconds);
		}
	}


}
