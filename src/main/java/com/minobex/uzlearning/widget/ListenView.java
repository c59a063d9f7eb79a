/*
 * Plays one audio clip given by setUrl, with a play/pause button, a seek bar, and current and
 * total time labels. loadAudio builds the MediaPlayer and plays a cached file when one exists;
 * otherwise it streams the URL and starts a download into the cache, whose callback plays the
 * local file. state moves from loading to ready when preparation completes, then between ready and
 * playing through onClick, pause and completion. While attached, the view is registered on the
 * default EventBus and with UZXApp. A CountHolder event whose count differs from this URL's
 * hashCode pauses it, so other players can stop this one.
 */
package com.minobex.uzlearning.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.event.CountHolder;
import com.minobex.uzlearning.util.ListenDownloader;
import com.minobex.uzlearning.util.ToastUtil;
import com.minobex.uzlearning.util.UiUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListenView extends RelativeLayout implements MediaPlayer
        .OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Values of state; the button shows a spinner while loading, then toggles between play and
     * pause.
     */
    private static final int STATE_LOADING = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_PLAYING = 2;
    private SpinnerDrawable spinnerDrawable;

    /**
     * Bound to the play button; while loading, a toast is shown instead of starting playback.
     */
    @OnClick(R.id.btn_play)
    public void onClick() {
        switch (state) {
            case STATE_LOADING:
                ToastUtil.showToast(UZXApp.getAppContext(), R.string.msg_loading);
                break;
            case STATE_READY:
                play();
                break;
            case STATE_PLAYING:
                pause();
                break;
            default:
                break;
        }
    }


    /**
     * Called directly by loadAudio and playLocal, not only by the player. It replaces the player's
     * completion listener with the inner one, which resets the bar, label and button, rewinds to 0
     * and returns to ready so the clip can be played again.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                sbProgress.setProgress(0);
                btnPlay.setImageResource(R.mipmap.btn_play);
                state = STATE_READY;
                mp.seekTo(0);
                tvCurrentTime.setText("00:00");
            }
        });
    }

    /**
     * Undoes the registrations made in onAttachedToWindow, frees the player and cancels the
     * progress timer.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        UZXApp.removeListenView(this);
        releasePlayer();
        timer.cancel();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        UZXApp.addListenView(this);
    }

    /**
     * The count identifies the sender by URL hash, so an event carrying this view's own URL hash
     * is ignored; nothing happens before setUrl.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseMediaEvent(CountHolder holder) {
        if (url != null && holder.getCount() != url.hashCode()) {
            if (mediaPlayer != null && state == STATE_PLAYING) {
                pause();
            }
        }
    }

    /**
     * Called directly right after prepare or prepareAsync, like onCompletion. It installs the
     * inner listener, which does the work once preparation is done.
     */
    @Override
    public void onPrepared(final MediaPlayer mp) {


        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                spinnerDrawable.stop();
                spinnerDrawable.setVisible(false, false);
                state = STATE_READY;
                // The duration in ms is split into minutes and remaining seconds: 125000 ms gives
                // 2 minutes and 125 - 120 = 5 seconds, shown as "/02:05".
                tvTotalTime.setText("/" + String.format("%02d:%02d", TimeUnit.MILLISECONDS
                                .toMinutes(mp.getDuration()),
                        TimeUnit.MILLISECONDS.toSeconds(mp.getDuration()) -
                                TimeUnit.MINUTES.toSeconds(
                                        TimeUnit.MILLISECONDS.toMinutes(mp.getDuration()))));

                // Bar units are milliseconds, matching seekTo and getCurrentPosition.
                sbProgress.setMax(mp.getDuration());

                progressTask = new TimerTask() {
                    @Override
                    public void run() {
                        //如果user来移动拉动进度条，定时器则不更新进度
                        if (ListenView.this.seeking) {
                            return;
                        }

                        // The timer runs on its own thread, so the view update is handed to
                        // UiUtil.runOnUiThread. The check there skips ticks while not playing or
                        // after the player is released.
                        UiUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (state != STATE_PLAYING || mediaPlayer == null)
                                    return;

                                long currentDuration =
                                        mediaPlayer.getCurrentPosition();
                                sbProgress.setProgress((int) currentDuration);
                                tvCurrentTime.setText(
                                        String.format("%02d:%02d",
                                                TimeUnit.MILLISECONDS.toMinutes(currentDuration),
                                                TimeUnit.MILLISECONDS.toSeconds(currentDuration) -
                                                        TimeUnit.MINUTES.toSeconds(
                                                                TimeUnit.MILLISECONDS.toMinutes
                                                                        (currentDuration))));

                            }
                        });
                    }
                };
                // Runs at once and then every 200 ms until the timer is cancelled on detach.
                timer.schedule(progressTask, 0, 200);
            }
        });
    }

    /**
     * Created once in setupViews and shared by every progress task.
     */
    private Timer timer;
    /**
     * 主动拖动进度条，影响进度更新
     */
    private boolean seeking = false;

    private TimerTask progressTask;
    private String url;
    private MediaPlayer mediaPlayer;

    /**
     * Stays LOADING until the inner prepared listener runs.
     */
    private int state = STATE_LOADING;

    public ListenView(Context context) {
        this(context, null);
    }

    @Bind(R.id.sb_progress)
    SeekBar sbProgress;

    @Bind(R.id.tv_current_time)
    TextView tvCurrentTime;

    @Bind(R.id.tv_total_time)
    TextView tvTotalTime;

    @Bind(R.id.btn_play)
    ImageView btnPlay;

    public ListenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_listen, this);
        ButterKnife.bind(this);


        setupViews();
    }

    private String localPath;

    /**
     * Takes the text after the last "/" as the file name, so ".../unit1/a.mp3" gives "a.mp3", and
     * creates the cache folder if it is absent. It sets localPath as a side effect, which
     * playLocal and the download rely on, so it must run before them; url must already be set.
     */
    private boolean isCachedLocally() {
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String dir = ListenDownloader.getListenDir(UZXApp.getAppContext());

        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }

        localPath = dir + File.separator + fileName;

        File localListen = new File(localPath);
        return localListen.exists();
    }

    /**
     * Nulling the field makes later calls do nothing and lets the timer tick and the event handler
     * see that there is no player.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setupViews() {
        spinnerDrawable = new SpinnerDrawable(new CircularProgressDrawable(UZXApp.getAppContext
                ()));
        btnPlay.setImageDrawable(spinnerDrawable);
        spinnerDrawable.start();
        state = STATE_LOADING;

        timer = new Timer();

        // onStartTrackingTouch sets seeking, so the timer stops moving the thumb while the user
        // drags.
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek applies only once a player is prepared. seeking is cleared in every
                // case, so the timer resumes.
                if (state == STATE_PLAYING || state == STATE_READY) {
                    int progress = seekBar.getProgress();
                    mediaPlayer.seekTo(progress);
                    long currentDuration =
                            mediaPlayer.getCurrentPosition();
                    tvCurrentTime.setText(
                            String.format("%02d:%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(currentDuration),
                                    TimeUnit.MILLISECONDS.toSeconds(currentDuration) -
                                            TimeUnit.MINUTES.toSeconds(
                                                    TimeUnit.MILLISECONDS.toMinutes
                                                            (currentDuration))));


                }
                seeking = false;
            }
        });


    }


    /**
     * Reached only from onClick in STATE_READY, so the player is already prepared.
     */
    private void play() {

        btnPlay.setImageResource(R.mipmap.btn_pause);
        mediaPlayer.start();
        state = STATE_PLAYING;

    }

    /**
     * prepare blocks until the file is ready. Errors are only printed, which leaves state
     * unchanged.
     */
    private void playLocal() {
        try {
            mediaPlayer.setDataSource(localPath);
            mediaPlayer.prepare();
            onPrepared(mediaPlayer);
            onCompletion(mediaPlayer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * url must be set first. Both listeners are set to this view, whose methods then install the
     * inner listeners.
     */
    public void loadAudio() {
        Uri uri = Uri.parse(url);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);

        if (isCachedLocally()) {
            playLocal();
        } else {
            try {
                mediaPlayer.setDataSource(UZXApp.getAppContext(), uri);


                mediaPlayer.prepareAsync();
                onPrepared(mediaPlayer);
                onCompletion(mediaPlayer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The downloader receives the target path and a callback whose execute calls playLocal
            // for the cached copy.
            new ListenDownloader(url, localPath, new DownloadCallback() {
                @Override
                public void execute() {
                    playLocal();
                }
            });
        }


    }

    public interface DownloadCallback {
        public void execute();
    }

    /**
     * Acts only while the player is playing, so calling it when already paused or ready changes
     * nothing; mediaPlayer must not be null.
     */
    public void pause() {
        if (mediaPlayer.isPlaying()) {
            btnPlay.setImageResource(R.mipmap.btn_play);
            mediaPlayer.pause();
            state = STATE_READY;
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
