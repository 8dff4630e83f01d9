/*
 * Plays three bundled audio assets as a looping playlist through a MediaPlayer. Play and pause
 * buttons hide themselves three seconds after each change, a seek bar sets the music stream
 * volume, and a checkbox pauses playback 15 minutes later. A main-thread Handler ties these
 * together: it receives progress ticks from PlayerTimer, the auto-hide message from showPlay and
 * the sleep-timer message. mPlayerStatus follows each track: startPlay prepares asynchronously,
 * onPrepared starts playback and sets PLAYING, pause and paly switch to and from PAUSE, and
 * onCompletion sets COMPLETE and at once loads the next file. Track changes go through getNextItem
 * or getPrevItem, which move mCurrentPlay and refresh the dots, cover image and title.
 */
package com.bradavan.smartpillow.fragment;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.activity.MainActivity;
import com.bradavan.smartpillow.media.MediaHelper;
import com.bradavan.smartpillow.media.PlayerTimer;
import com.bradavan.smartpillow.view.CBProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.res.DrawableRes;

/**
 * Three bundled sounds played one after another, with a volume bar and an optional sleep timer.
 * SleepingFragment_ (AndroidAnnotations' generated form) wires the clicks and calls
 * initfragment(), so instances must come from SleepingFragment_.builder().
 */
@EFragment
public class SleepingFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * Message codes sent to mHandler and matched in its handleMessage.
     */
    private static final int MSG_WHAT_REFRESH_CUR_POS = 21;
    private static final int GONE_BTN = 22;
    private static final int SLEEP_15_MIN = 23;
    /**
     * 15 * 1000 * 60 = 900000 ms, the delay the checkbox listener passes to
     * sendEmptyMessageDelayed.
     */
    private static final int MIN_15 = 15 * 1000 * 60 ; // 15min
    public static final int VALUE_TYPE_AUDIO = 1;

    /**
     * Values of mPlayerStatus; paly, pause and musicclick branch on them.
     */
    private static final int PLAY_STATE_UNSTART = 0;
    private static final int PLAY_STATE_PLAYING = 1;
    private static final int PLAY_STATE_PAUSE = 2;
    private static final int PLAY_STATE_COMPLETE = 3;


    private MainActivity mActivity;
    private Context mContext;
    private View contentView;
    private AudioManager audioMgr;
    private SeekBar mVoiceSeekBar;
    private TextView mVoiceTv;
    /**
     * Held as a float so curVolume / maxVolume divides in floating point; e.g. 7 / 15f * 100 =
     * 46.67, shown as 46 after the int cast.
     */
    private float maxVolume;// 最大音量
    private int curVolume;// 当前音量
    /**
     * Chooses, in prevPlay and nextPlay, between switching tracks and seeking within the current
     * one.
     */
    private int mPlayerType = VALUE_TYPE_AUDIO;

    /**
     * Cover images drawn in the centre of the progress bar by adjustPointDrawable, which skips any
     * that is null.
     */
    @DrawableRes(R.drawable.pink)
    Drawable pinkDb;
    @DrawableRes(R.drawable.white)
    Drawable whiteDb;
    @DrawableRes(R.drawable.rain)
    Drawable rainDb;

    private List<String> mAudioFiles;

    private CheckBox stopSwitchButton;
    /**
     * mProgressBar and musicProgressBar are both looked up by R.id.music_progressBar, so they
     * refer to the same view.
     */
    private CBProgressBar mProgressBar;
    private MediaPlayer mMediaPlayer;
    /**
     * Index into mAudioFiles, moved only by getNextItem() and getPrevItem().
     */
    private int mCurrentPlay;// 当前播放的位置

    /**
     * Given mHandler and MSG_WHAT_REFRESH_CUR_POS in initMediaPlayer; those messages drive
     * refreshCurPos.
     */
    private PlayerTimer mPlayPosTimer;// 展示播放进度

    private ImageView play;
    private ImageView pause;
    private ImageView leftPoint;
    private ImageView centerPoint;
    private ImageView rightPoint;
    private TextView songName;
    private CBProgressBar musicProgressBar;

    /**
     * Starts at 0, which equals CIRCLE_NEXT, so getNextItem and getPrevItem step through the list;
     * with any other value they leave mCurrentPlay as it is.
     */
    public int CURRENT_CIRCLE_MODE;// 当前循环模式
    public static final int CIRCLE_NEXT = 0;// 顺序播放
    private int mPlayerStatus = PLAY_STATE_UNSTART;// 当前歌曲播放状态


    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Clearing any pending message first means unchecking cancels the sleep timer, and
            // checking again restarts the full 15 minutes instead of queuing a second pause.
            mHandler.removeMessages(SLEEP_15_MIN);

            if (isChecked) {
                mHandler.sendEmptyMessageDelayed(SLEEP_15_MIN, MIN_15);
            }
        }
    };

    /**
     * Bound to the looper of the thread that creates the fragment, so every message is handled
     * there and may touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_REFRESH_CUR_POS:
                    refreshCurPos();
                    break;
                // Hides whichever of the two buttons is showing; showPlay posts this 3000 ms after
                // each change.
                case GONE_BTN:
                    if (play.getVisibility() == View.VISIBLE) {
                        play.setVisibility(View.GONE);
                    } else if (pause.getVisibility() == View.VISIBLE) {
                        pause.setVisibility(View.GONE);
                    }
                    break;
                case SLEEP_15_MIN://  定时器
                    // Goes through pause(), which does nothing unless a track is playing.
                    pause();
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //实例化音频列表
        mAudioFiles = new ArrayList<>();
        // Order matters: mCurrentPlay indexes this list, and adjustPointDrawable maps index 0, 1
        // and 2 to the pink, white and rain title and cover.
        mAudioFiles.add("pink.mp3");
        mAudioFiles.add("white.mp3");
        mAudioFiles.add("rain.mp3");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast requires the host activity to be a MainActivity; initPlayWork uses it to get
        // the audio service.
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept in contentView, so a later onCreateView returns the same views
        // without looking them up again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_sleeping, container, false);
            mProgressBar = (CBProgressBar) contentView.findViewById(R.id.music_progressBar);
            play = (ImageView) contentView.findViewById(R.id.btn_play);
            pause = (ImageView) contentView.findViewById(R.id.btn_pause);

            mVoiceTv = (TextView) contentView.findViewById(R.id.voiceTv);
            mVoiceSeekBar = (SeekBar) contentView.findViewById(R.id.voiceSeekbar);
            leftPoint = (ImageView) contentView.findViewById(R.id.leftPoint);
            centerPoint = (ImageView) contentView.findViewById(R.id.centerPoint);
            rightPoint = (ImageView) contentView.findViewById(R.id.rightPoint);
            stopSwitchButton = (CheckBox) contentView.findViewById(R.id.stopSwitchButton);

            songName = (TextView) contentView.findViewById(R.id.songname);
            musicProgressBar = (CBProgressBar) contentView.findViewById(R.id.music_progressBar);
        }

        return contentView;
    }

    @AfterViews
    void initfragment(){
        mVoiceSeekBar.setOnSeekBarChangeListener(this);
        // Must run before setMax and setProgress because it fills maxVolume and curVolume;
        // initMediaPlayer comes after so the player and timer exist before any click.
        initPlayWork();// 初始化播放工具
        mVoiceSeekBar.setMax((int) maxVolume);
        mVoiceSeekBar.setProgress(curVolume);

        initMediaPlayer();
        stopSwitchButton.setOnCheckedChangeListener(checkChangeListener);
    }

    @Click(R.id.btn_play)
    void paly(){
        // PAUSE resumes in place and restarts the progress timer. COMPLETE (the next track still
        // preparing, so not startable) loads the current track again and UNSTART the first one;
        // playback then starts in onPrepared().
        if (mPlayerStatus == PLAY_STATE_PAUSE) {
            mMediaPlayer.start();
            mPlayerStatus = PLAY_STATE_PLAYING;

            mPlayPosTimer.startTimer();
            showPlay(false);
        } else if (mPlayerStatus == PLAY_STATE_COMPLETE) {
            startPlay(mAudioFiles.get(mCurrentPlay));
        } else if (mPlayerStatus == PLAY_STATE_UNSTART) {
            if (mAudioFiles != null && mAudioFiles.size() > 0) {
                String firstItem = mAudioFiles.get(0);
                startPlay(firstItem);
            }
        }
        // 调节音量
        adjustVolume();
    }

    @Click(R.id.music_progressBar)
    void musicclick(){
        // Unstarted or paused shows the play button, while playing or complete shows pause; either
        // way the 3 s auto-hide is scheduled again.
        if (mPlayerStatus == PLAY_STATE_UNSTART) {
            showPlay(true);
        } else {
            showPlay(mPlayerStatus == PLAY_STATE_PAUSE);
        }
    }

    @Click(R.id.btn_pause)
    void pause(){
        // Also run by the sleep timer, which may fire before playback started or while the next
        // track is preparing; the player can only pause while playing.
        if (mPlayerStatus != PLAY_STATE_PLAYING) {
            return;
        }
        mMediaPlayer.pause();
        mPlayPosTimer.stopTimer();
        showPlay(true);
        mPlayerStatus = PLAY_STATE_PAUSE;
    }

    @Click(R.id.preBtn)
    void presong(){
        prevPlay();
    }

    @Click(R.id.nextBtn)
    void nextsong(){
        nextPlay();
    }

    /**
     * 展示播放按钮
     */
    private void showPlay(boolean isVisible) {
        if (isVisible) {
            play.setVisibility(View.VISIBLE);
            pause.setVisibility(View.GONE);
        } else {
            play.setVisibility(View.GONE);
            pause.setVisibility(View.VISIBLE);
        }
        // Removing the pending GONE_BTN first restarts the 3 s countdown on each call, so an older
        // message cannot hide a button that was just shown.
        mHandler.removeMessages(GONE_BTN);
        mHandler.sendEmptyMessageDelayed(GONE_BTN, 3000);
    }


    private void initMediaPlayer() {
        // The listeners attached below route prepared, completion, seek and error events from this
        // player back to the fragment.
        mMediaPlayer = MediaHelper.getInstance().getMediaPlayer();

        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        mMediaPlayer.setOnErrorListener(this);

        mPlayPosTimer = new PlayerTimer(mContext);
        mPlayPosTimer.setHandler(mHandler, MSG_WHAT_REFRESH_CUR_POS);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Volume is applied only when the finger lifts, since onProgressChanged does nothing; the
        // label is the percentage of maxVolume, e.g. progress 15 of 15 gives 100.
        curVolume = seekBar.getProgress();
        mVoiceTv.setText("" + (int) (curVolume / maxVolume * 100));
        adjustVolume();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Timer and state are settled before nextPlay; if startPlay then fails, the state stays
        // COMPLETE and the play button reloads the file at mCurrentPlay.
        mPlayPosTimer.stopTimer();
        showPlay(true);
        mPlayerStatus = PLAY_STATE_COMPLETE;
        nextPlay();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion after the error, which moves on to
        // the next track.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs once the prepareAsync from startPlay finishes; the bar's maximum is the duration in
        // milliseconds, the same unit refreshCurPos writes as its value.
        mMediaPlayer.start();
        mProgressBar.setMax(mMediaPlayer.getDuration());
        mPlayPosTimer.startTimer();
        showPlay(false);
        mPlayerStatus = PLAY_STATE_PLAYING;
    }

    /**
     * 播放上一首
     */
    private void prevPlay() {
        if (mPlayerType == VALUE_TYPE_AUDIO) {
            String mInfo = getPrevItem();
            // A null from getPrevItem, which happens on an empty list, leaves the current track as
            // it is.
            if (mInfo != null) {
                startPlay(mInfo);
            }
        } else {
            int seekPosition = mMediaPlayer.getCurrentPosition() - 10000;
            if (seekPosition > mMediaPlayer.getDuration()) {
                seekPosition = mMediaPlayer.getDuration();
            }
            mMediaPlayer.seekTo(seekPosition);
        }
    }

    /**
     * 播放下一首
     */
    private void nextPlay() {
        if (mPlayerType == VALUE_TYPE_AUDIO) {
            String mInfo = getNextItem();
            if (mInfo != null) {
                startPlay(mInfo);
            }
        } else {
            int seekPosition = mMediaPlayer.getCurrentPosition() + 5000;
            if (seekPosition < 0) {
                seekPosition = 0;
            }
            mMediaPlayer.seekTo(seekPosition);
        }
    }

    public void startPlay(String fileName) {
        // reset returns the player to the idle state from whatever state it was in, which
        // setDataSource requires.
        mMediaPlayer.reset();
        try {
            // The asset is passed as a descriptor with its start offset and length because openFd
            // gives a slice of the package file, not a file of its own.
            AssetFileDescriptor afd = getResources().getAssets().openFd(fileName);
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The player does not need the descriptor once setDataSource has returned, so closing
            // it here is allowed; playback then starts in onPrepared.
            afd.close();
            mMediaPlayer.prepareAsync();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 初始化音量播放工具
     */
    private void initPlayWork() {
        // Uses mActivity, so onAttach must already have run.
        audioMgr = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取最大音量
        curVolume = getMediaVolume(); // 获取当前值

        mVoiceTv.setText("" + (int) (curVolume / maxVolume * 100));
    }

    /**
     * 调整音量
     */
    private void adjustVolume() {
        // Flags of 0 change the volume without showing the system volume UI or playing a sound.
        audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
    }

    /**
     * 刷新当前播放的位置
     */
    private void refreshCurPos() {
        try {
            // getCurrentPosition throws when the player is in a state that does not allow it; the
            // error is only logged.
            mProgressBar.setValue(mMediaPlayer.getCurrentPosition());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前媒体音量大小
     */
    private int getMediaVolume() {
        return audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
    }

    /**
     * 调整play 状态时的图标变化；
     */
    private void adjustPointDrawable() {
        // Highlights the dot for mCurrentPlay and sets its cover and title; an index outside 0 to
        // 2 changes nothing.
        if (mCurrentPlay == 0) {
            leftPoint.setImageResource(R.drawable.circle_selimageview);
            centerPoint.setImageResource(R.drawable.circle_norimageview);
            rightPoint.setImageResource(R.drawable.circle_norimageview);
            if (pinkDb != null) musicProgressBar.setImageCenter((BitmapDrawable) pinkDb);
            songName.setText(R.string.pink);

        } else if (mCurrentPlay == 1) {
            leftPoint.setImageResource(R.drawable.circle_norimageview);
            centerPoint.setImageResource(R.drawable.circle_selimageview);
            rightPoint.setImageResource(R.drawable.circle_norimageview);
            if (whiteDb != null) musicProgressBar.setImageCenter((BitmapDrawable) whiteDb);
            songName.setText(R.string.white);

        } else if (mCurrentPlay == 2) {
            leftPoint.setImageResource(R.drawable.circle_norimageview);
            centerPoint.setImageResource(R.drawable.circle_norimageview);
            rightPoint.setImageResource(R.drawable.circle_selimageview);
            songName.setText(R.string.rain_night);
            if (rainDb != null) musicProgressBar.setImageCenter((BitmapDrawable) rainDb);

        }
    }

    /**
     * 更新音量数值
     */
    public void updateVoice() {
        // Re-reads the stream volume and syncs label and seek bar; setProgress only triggers
        // onProgressChanged, which is empty, so the value is not written back to the stream.
        curVolume = getMediaVolume();
        mVoiceTv.setText("" + (int) (curVolume / maxVolume * 100));
        mVoiceSeekBar.setProgress(curVolume);
    }

    public String getNextItem() {
        int listSize = mAudioFiles.size();
        String item;

        if (listSize == 0) {
            item = null;
        } else {
            switch (CURRENT_CIRCLE_MODE) {
                case CIRCLE_NEXT:
                    // Example with three files: mCurrentPlay 2 becomes 3, which is not below 3, so
                    // it wraps to 0 and "pink.mp3" is returned; an empty list returns null without
                    // touching the index.
                    mCurrentPlay++;
                    if (mCurrentPlay >= listSize) {
                        mCurrentPlay = 0;
                    }
                    break;
            }
           adjustPointDrawable();
            item = mAudioFiles.get(mCurrentPlay);
        }

        return item;
    }

    public String getPrevItem() {
        switch (CURRENT_CIRCLE_MODE) {
            case CIRCLE_NEXT:
                int listSize = mAudioFiles.size();
                if (listSize == 0) {
                    return null;
                }
                // Example with three files: 0 becomes -1 and wraps to 2, returning "rain.mp3".
                mCurrentPlay--;
                if (mCurrentPlay < 0) {
                    mCurrentPlay = listSize - 1;
                }
                break;
        }
        adjustPointDrawable();
        return mAudioFiles.get(mCurrentPlay);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
