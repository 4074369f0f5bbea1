/*
 * Lets the user pick a range of an audio file on a waveform and then preview and save a trimmed,
 * middle-removed or range-duplicated copy. Marker, scroll and length values are kept as waveform
 * pixels at the current zoom (mStartPos, mEndPos, mMaxPos, mOffset) and are converted to
 * milliseconds, seconds or frames through mWaveformView when playing or saving. Loading uses two
 * background threads: one prepares mPlayer and one decodes mSoundFile, and both report back to the
 * UI thread through mHandler. updateDisplay is called again from each waveform redraw while
 * something moves, which animates scrolling, flings and the playhead. Saving runs from
 * FileSaveDialog to saveRingtone, then SaveThread, then onSaveComplete, which records the file in
 * MediaStore and can set it as the default sound.
 */
package com.galrovan.music.ui.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.OnTouch;

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.ui.base.BaseActivity;
import com.galrovan.music.utils.ViewUtils;
import com.utility.UtilsLib;

import galrovan.team.music.player.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

public class RingtoneEditActivity extends BaseActivity implements View.OnClickListener, MarkerView.MarkerListener,
        WaveformView.WaveformListener {

    /**
     * Root container; onConfigurationChanged switches its orientation so the wave area and the
     * controls sit side by side in landscape and stacked in portrait.
     */
    @BindView(R.id.ll_screen_edit)
    LinearLayout llScreenEdit;
    /**
     * Starts as the string form of the intent's data and is used directly as a file path.
     * onActivityResult can replace it with a resolved temp path, and updateDisplay uses it as the
     * key for the song-title lookup.
     */
    private String mFilePath;
    /**
     * Measured waveform width, refreshed on each onWaveformDraw; half of it is subtracted from a
     * pixel position to centre that position on screen.
     */
    private int mWaveformWidth;
    /**
     * Edit mode: 0 keeps only the marked range, 1 removes it, 2 plays or writes it twice. It
     * selects the preview path, the preview-length formula, the seek-bar handling and the frames
     * passed to SaveThread.
     */
    private int mMode;

    private boolean mIsInitialized;
    /**
     * Decoded audio assigned by SoundLoadThread; it is null until decoding finishes, and the play
     * methods use it to turn frames into byte offsets.
     */
    private SoundFile mSoundFile;
    private File mFile;
    @BindView(R.id.audio_name)
    TextView mAudioName;
    @BindView(com.utility.R.id.info)
    TextView mInfo;
    /**
     * Text shown in mInfo; filled by onSoundFileLoaded once the file is decoded, and empty until
     * then.
     */
    private String mFileInfo = "";
    /**
     * All four positions are waveform pixels at the current zoom: mMaxPos is the last pixel of the
     * file, and mStartPos and mEndPos are the two markers.
     */
    private int mMaxPos;
    private int mStartPos;
    private int mEndPos;
    /**
     * mOffset is the waveform pixel drawn at the left edge, and mOffsetGoal is the value
     * updateDisplay eases mOffset toward a little on each call.
     */
    private int mOffset;
    private int mOffsetGoal;
    /**
     * Remaining fling speed; updateDisplay scrolls by a thirtieth of it per call and lowers it by
     * 80 per call until it reaches zero.
     */
    private int mFlingVelocity;
    /**
     * Extension of the input path including the dot, such as ".mp3"; getUniqueFilename appends it
     * to the output name.
     */
    private String mExtension;
    private String mTitle;
    private String mArtist;
    @BindView(R.id.waveform)
    WaveformView mWaveformView;
    @BindView(R.id.startmarker)
    MarkerView mStartMarker;
    @BindView(R.id.endmarker)
    MarkerView mEndMarker;
    @BindView(R.id.starttext)
    EditText mStartText;
    @BindView(R.id.endtext)
    EditText mEndText;
    private boolean mIsTouching;

    /**
     * While the start field has focus, each edit is parsed as seconds and moves the start marker
     * at once. Text that does not parse is ignored, leaving the marker where it was. Text set in
     * code reaches here too, but the focus check keeps it from moving the marker.
     */
    @OnTextChanged(R.id.starttext)
    public void onStartTextChanged(Editable s) {
        mLastEditedText = mStartText;
        mTextHandler.removeCallbacks(mTextCheckRunnable);
        if (mStartText.hasFocus()) {
            try {
                mStartPos = mWaveformView.secondsToPixels(Double.parseDouble(mStartText.getText().toString()));
                updateDisplay();
            } catch (NumberFormatException e) {
            }
        }
        // The order check is pulled and posted again on every change, so it runs only after two
        // seconds without typing.
        mTextHandler.postDelayed(mTextCheckRunnable, 2000);
        updatePreviewTimer();
    }

    /**
     * Same as the start field, but the parsed end is capped at mMaxPos: if the typed seconds map
     * to pixel 1200 in a file that ends at pixel 1000, mEndPos becomes 1000.
     */
    @OnTextChanged(R.id.endtext)
    public void onEndTextChanged(Editable s) {
        mLastEditedText = mEndText;
        mTextHandler.removeCallbacks(mTextCheckRunnable);

        if (mEndText.hasFocus()) {
            try {
                if (mMaxPos < mWaveformView.secondsToPixels(Double.parseDouble(mEndText.getText().toString()))) {
                    mEndPos = mMaxPos;
                } else {
                    mEndPos = mWaveformView.secondsToPixels(Double.parseDouble(mEndText.getText().toString()));
                }
                updateDisplay();
            } catch (NumberFormatException e) {
            }
        }
        mTextHandler.postDelayed(mTextCheckRunnable, 2000);
        updatePreviewTimer();
    }

    @BindView(R.id.zoom_in)
    ImageView mZoomInButton;
    @BindView(R.id.zoom_out)
    ImageView mZoomOutButton;
    @BindView(R.id.btn_trim)
    LinearLayout mTrim;
    @BindView(R.id.btn_middle)
    LinearLayout mMiddle;
    @BindView(R.id.btn_duplicate)
    LinearLayout mDuplicate;
    @BindView(R.id.timer_current_preview)
    TextView mTimerCurrentPreview;
    @BindView(R.id.time_size_preview)
    TextView mTimerPreview;
    @BindView(R.id.seekbar_preview)
    SeekBar mSeekbar;
    @BindView(R.id.play_preview)
    ImageButton mPlayPreview;
    @BindView(R.id.play)
    ImageButton mPlayButton;
    @BindView(R.id.btn_save_preview)
    ImageButton mSavePreview;
    @BindView(R.id.rl_wave_area)
    RelativeLayout rlWaveArea;
    @BindView(R.id.sv_control)
    ScrollView svControl;

    /**
     * Posts mTextCheckRunnable; created with the activity, so the runnable runs on the UI thread.
     */
    private Handler mTextHandler = new Handler();
    /**
     * Screen x where the current waveform or marker touch began; moves and taps are measured from
     * it.
     */
    private float mTouchX;
    /**
     * End of the current playback range in source-file milliseconds; updateDisplay stops playback
     * once the player passes it, unless another preview piece is queued.
     */
    private int mPlayEndMsec;
    /**
     * Created in onCreate; background threads post dialogs and onSoundFileLoaded through it so
     * they run on the UI thread, and it also drives mPeriodicRunnable.
     */
    private Handler mHandler;
    private boolean mIsPlaying;
    private MediaPlayer mPlayer;
    /**
     * The positions mPeriodicRunnable last wrote into the time fields; setting them to -1 forces
     * the next tick to rewrite both fields.
     */
    private int mLastDisplayedStartPos;
    private int mLastDisplayedEndPos;
    /**
     * True while the loading dialog is open; cancelling the dialog clears it, which makes the
     * progress listener return false and makes SoundLoadThread finish the activity instead of
     * showing the file.
     */
    private boolean mIsLoading;

    /**
     * Time of the last loading-progress update; updates closer than 100 ms apart are skipped.
     */
    private long mLoadingStartTime;
    /**
     * Marker sizes and margins in pixels, converted from dp in initViews; updateDisplay uses the
     * margins to place the markers vertically.
     */
    private int mStartMarkerWidth;
    private int mEndMarkerWidth;
    private int mStartMarkerTopMargin;
    private int mEndMarkerBottomMargin;
    private float mDensity;
    private int mScreenWidth;
    /**
     * Set only when onActivityResult receives a picked item; onDestroy deletes this file and its
     * content record.
     */
    private String mTempPath;
    private Uri mTempUri;
    /**
     * Holds preview state shared by the play methods, the seek bar and updateProgress: whether a
     * preview is running, whether a second piece follows, whether the second piece is playing, and
     * the millisecond offset added to player time in that piece.
     */
    private PlaybackController mPlaybackController;
    /**
     * Start of the current playback range in source-file milliseconds.
     */
    private int mPlayStartMsec;
    /**
     * Milliseconds added to the player's position to get the position in the source file. It is
     * nonzero when the player was given only a byte range starting at mPlayStartMsec, and zero
     * when the whole file is loaded.
     */
    private int mPlayStartOffset;
    /**
     * When true, the play methods hand the player only the bytes of the range being played instead
     * of the whole file.
     */
    private boolean mIsPreviewSubset;
    /**
     * Shared by loading and saving; each of loadFile and saveRingtone replaces it with a new
     * dialog.
     */
    private ProgressDialog mProgressDialog;
    private AudioManager mAudioManager;
    /**
     * Stops playback on permanent focus loss; transient losses are ignored, so playback continues
     * through them.
     */
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // Audio focus lost permanently
                if (mPlayer != null && mPlayer.isPlaying()) {
                    stopPlayback();
                }

            }
        }
    };

    /**
     * Fetches the system AudioManager on first use and keeps it.
     */
    private AudioManager getAudioManager() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        return mAudioManager;
    }

    /**
     * True only when focus was granted; the play methods start the player only on true, and
     * onPlayPreview does nothing without it.
     */
    private boolean requestAudioFocus() {
        return getAudioManager().requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    /**
     * The time field typed into last; mTextCheckRunnable uses it to decide which marker to
     * correct.
     */
    private EditText mLastEditedText;
    /**
     * Runs two seconds after the last edit. Empty fields get the time for pixel 0. If start is
     * then past end, the marker of the field edited last is moved onto the other one and a toast
     * explains why; for example, typing 12.00 into start while end is 10.00 puts start back to
     * 10.00.
     */
    private Runnable mTextCheckRunnable = () -> {
        if (TextUtils.isEmpty(mStartText.getText().toString().trim())) {
            mStartText.setText(formatTime(0));
        }
        if (TextUtils.isEmpty(mEndText.getText().toString().trim())) {
            mEndText.setText(formatTime(0));
        }
        if (mLastEditedText != null) {
            if (mLastEditedText == mStartText) {
                if (mStartPos > mEndPos) {
                    mStartPos = mEndPos;
                    mStartText.setText(formatTime(mStartPos));
                    // Recording the written value keeps mPeriodicRunnable from writing the same
                    // text again.
                    mLastDisplayedStartPos = mStartPos;
                    ViewUtils.showToast(RingtoneEditActivity.this, R.string.msg_start_time_cannot_greater_than_end_time);
                }
            } else if (mLastEditedText == mEndText) {
                if (mStartPos > mEndPos) {
                    mEndPos = mStartPos;
                    mEndText.setText(formatTime(mEndPos));
                    mLastDisplayedEndPos = mEndPos;
                    ViewUtils.showToast(RingtoneEditActivity.this, R.string.msg_start_time_cannot_greater_than_end_time);
                }
            }
        }
    };

    /**
     * True while playback was started by the preview button; it decides which button shows pause
     * and bounds the skip buttons to the played range.
     */
    private boolean mIsPreview = false;
    /**
     * Track whether each marker is currently shown, so updateDisplay changes alpha only when
     * visibility actually flips.
     */
    private boolean mEndMarkerVisible;
    private boolean mStartMarkerVisible;
    /**
     * updateProgress posts mUpdateRunnable again every 100 ms; onDestroy removes it.
     */
    private Handler mUpdateHandler = new Handler();
    private Runnable mUpdateRunnable = () -> updateProgress();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        // The space key plays from the start marker as a normal playback; if audio is already
        // playing, startPlayback stops it instead.
        if (keyCode == KeyEvent.KEYCODE_SPACE) {// when press phone's spacebar
            mPlaybackController.setPreviewing(false);
            startPlayback(mStartPos);
            return true;
        }
        return super.onKeyDown(keyCode, keyevent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Playback and load state is reset before initViews binds the views, and initViews runs
        // before loadFile because loading and its threads use the bound views and mHandler.
        mTempPath = null;
        mTempUri = null;
        mPlayer = null;
        mIsPlaying = false;
        mIsInitialized = false;
        // The intent's data string is taken as the path of the file to edit.
        mFilePath = getIntent().getData().toString();
        mSoundFile = null;
        mIsDragging = false;
        mMode = 0;
        mHandler = new Handler();
        mPlaybackController = new PlaybackController();
        initViews();
        // Starts the 200 ms loop that copies marker positions into the time fields.
        mHandler.postDelayed(mPeriodicRunnable, 200);
        loadFile();
        updatePreviewTimer();
        // show user guide
        if (!GuideUsage.isDisabled(this) && GuideUsage.getShowCount(this) < 3) {
            new GuideDialog(this, false).show();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ringtone, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The guide menu item opens the guide with its flag set to true; the up button leaves with
        // a cancelled result.
        if (item.getItemId() == R.id.act_guide) {
            new GuideDialog(this, true).show();
        }
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The player is stopped and released, and both repeating runnables are removed so neither
        // fires after the activity is gone.
        Log.i("RingtoneMaker","EditActivity OnDestroy");
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
        }
        mPlayer = null;
        mHandler.removeCallbacks(mPeriodicRunnable);
        mUpdateHandler.removeCallbacks(mUpdateRunnable);

        // Dismisses a loading or saving dialog that is still up.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Delete the temp file and its media record
        if(mTempPath != null) {
            try {
                if (!new File(mTempPath).delete()) {
                    ViewUtils.showToast(this, R.string.delete_tmp_error);
                }
                getContentResolver().delete(mTempUri, null, null);
            }catch (Exception e) {
                ViewUtils.showToast(this, R.string.delete_tmp_error);
            }
        }
        super.onDestroy();
    }
    private boolean mIsDragging;

    /**
     * Request codes for results: the final-result screen, and the two write-settings screens
     * opened to set a default ringtone or notification.
     */
    private static final int REQUEST_EXIT_TO_FINAL_RESULT = 2;
    private static final int REQUEST_CODE_SET_DEFAULT_RINGTONE = 9991;
    private static final int REQUEST_CODE_SET_DEFAULT_NOTIFICATION = 9992;

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent dataSent) {
        // Returning from the final-result screen closes the editor with RESULT_OK whatever it
        // returned.
        if(requestCode == REQUEST_EXIT_TO_FINAL_RESULT){
            finishWithOk();
            return;
        }
        // Return from the write-settings screen: permission is checked again, and if granted the
        // saved file (mResultUri from onSaveComplete) becomes the default ringtone; otherwise a
        // toast says the permission was denied and the editor stays open.
        if(requestCode == REQUEST_CODE_SET_DEFAULT_RINGTONE){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    RingtoneManager.setActualDefaultRingtoneUri(this,RingtoneManager.TYPE_RINGTONE,mResultUri);
                    ViewUtils.showToast(this,R.string.default_ringtone_success_message);
                    finishWithOk();
                }else{
                    ViewUtils.showToast(this,R.string.lbl_alert_write_settings_has_been_denied);
                }
            }
        }
        else if(requestCode == REQUEST_CODE_SET_DEFAULT_NOTIFICATION){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    RingtoneManager.setActualDefaultRingtoneUri(this,RingtoneManager.TYPE_NOTIFICATION,mResultUri);
                    ViewUtils.showToast(this,R.string.default_ringtone_success_message);
                    finishWithOk();
                }else{
                    ViewUtils.showToast(this,R.string.lbl_alert_write_settings_has_been_denied);
                }
            }
        }
        else if(resultCode == Activity.RESULT_OK && dataSent != null){
            mTempUri = dataSent.getData();
            mTempPath = getPathFromUri(mTempUri);
            mFilePath = mTempPath;
            loadFile();
        }else{
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // In landscape the wave area width is set to 0 and the control column to 300 dp side by
        // side; in portrait both fill the width in a vertical stack.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            llScreenEdit.setOrientation(LinearLayout.HORIZONTAL);
            svControl.getLayoutParams().width = UtilsLib.convertDPtoPixel(RingtoneEditActivity.this,300);
            rlWaveArea.getLayoutParams().width = 0;
        }else {
            llScreenEdit.setOrientation(LinearLayout.VERTICAL);
            rlWaveArea.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            svControl.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public void onWaveformDraw() {
        // Each redraw refreshes the width and asks for another updateDisplay only while something
        // still moves: the scroll has not reached its goal, audio plays, or a fling runs.
        // updateDisplay invalidates the view, which calls this again, so the loop ends once none
        // of these holds.
        mWaveformWidth = mWaveformView.getMeasuredWidth();

        // Easing is paused while a marker is moved by keys, so the marker keeps its place while it
        // moves.
        if (mOffsetGoal != mOffset && !mIsDragging) {
            updateDisplay();
        } else if (this.mIsPlaying) {
            updateDisplay();
        } else if (this.mFlingVelocity != 0) {
            updateDisplay();
        }
    }

    /**
     * Records where the drag started and the scroll at that moment, and stops any fling in
     * progress.
     */
    @Override
    public void onWaveformTouchStart(float x) {
        mIsTouching = true;
        mTouchX = x;
        mOffsetAtTouch = mOffset;
        mFlingVelocity = 0;
        mTouchTime = System.currentTimeMillis();
    }

    @Override
    public void onWaveformTouchMove(float x) {
        // Scrolls by the finger's distance from the touch start, in the opposite direction: offset
        // 100, touch at x 300, finger now at 250 gives offset 150, which is then clamped to the
        // file.
        mOffset = clampPos((int) (mOffsetAtTouch + (mTouchX - x)));
        updateDisplay();
    }

    @Override
    public void onWaveformTouchEnd() {
        // The goal is set to the current offset so easing does not pull the view back after a
        // drag.
        mIsTouching = false;
        mOffsetGoal = mOffset;
        long elapsedTime = System.currentTimeMillis() - mTouchTime;
        // Touches of 300 ms or longer count as drags and end here; shorter ones are handled as
        // taps below.
        if (elapsedTime >= 300) {
            return;
        }
        if (mIsPlaying) {
            // The screen x plus the scroll gives the tapped waveform pixel. A tap inside the range
            // being played seeks there, and a tap outside it stops playback.
            int tapMsec = mWaveformView.pixelsToMillisecs((int) (mTouchX + mOffset));
            if (tapMsec >= mPlayStartMsec && tapMsec < mPlayEndMsec) {
                // Player time starts at zero at mPlayStartOffset when only a byte range is loaded,
                // so that offset is subtracted.
                mPlayer.seekTo(tapMsec - mPlayStartOffset);
            } else {
                stopPlayback();
            }
        } else {
            // While stopped, a tap plays from the tapped pixel as a normal playback.
            mPlaybackController.setPreviewing(false);
            startPlayback((int) (mTouchX + mOffset));
        }
    }

    @Override
    public void onWaveformFling(float velocityX) {
        mIsTouching = false;
        mOffsetGoal = mOffset;
        // The velocity is negated because swiping left has to scroll toward later audio;
        // updateDisplay then decays it.
        mFlingVelocity = (int) (-velocityX);
        updateDisplay();
    }

    @Override
    public void onMarkerTouchStart(MarkerView marker, float x) {
        mIsTouching = true;
        mTouchX = x;
        // Both marker positions are saved so moves are measured from where the drag began and not
        // added up step by step.
        mStartPosAtDrag = mStartPos;
        mEndPosAtDrag = mEndPos;
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(marker.getWindowToken(), 0);
    }

    @Override
    public void onMarkerTouchMove(MarkerView marker, float x) {
        float delta = x - mTouchX;
        // Dragging the start marker shifts the whole range: start 100 and end 300 dragged by +50
        // become 150 and 350. Each end is clamped on its own, so near the file end the range
        // shrinks. Dragging the end marker moves only the end, never to before the start.
        if (marker == mStartMarker) {
            mStartPos = clampPos((int) (mStartPosAtDrag + delta));
            mEndPos = clampPos((int) (mEndPosAtDrag + delta));
        } else {
            mEndPos = clampPos((int) (mEndPosAtDrag + delta));
            if (mEndPos < mStartPos) mEndPos = mStartPos;
        }
        updateDisplay();
    }

    @OnTouch(R.id.seekbar_preview)
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes the touch, so the seek bar can only be dragged while a preview
        // plays.
        return !mPlaybackController.isPreviewing();
    }

    @Override
    public void onMarkerTouchEnd(MarkerView marker) {
        mIsTouching = false;
        // After a drag, the view scrolls to centre the released marker.
        if (marker == mStartMarker) {
            scrollToStartMarker();
        } else {
            scrollToEndMarker();
        }
    }

    @OnClick(R.id.btn_trim)
    public void onTrim(View view) {
        // Each mode button stores its mode, highlights itself, recomputes the preview length and
        // stops playback, since a running preview follows the layout of the old mode.
        mMode = 0;
        updateModeButtons();
        // An empty range still switches to trim; the user is only warned.
        if (mStartPos == mEndPos) {
            ViewUtils.showToast(RingtoneEditActivity.this,R.string.lbl_start_time_equal_end_time);
        }
        updatePreviewTimer();
        stopPlayback();
    }

    @OnClick(R.id.btn_middle)
    public void onMiddle(View view) {
        mMode = 1;
        updateModeButtons();
        updatePreviewTimer();
        stopPlayback();
    }

    @OnClick(R.id.btn_duplicate)
    public void onDuplicate(View view) {
        mMode = 2;
        updateModeButtons();
        updatePreviewTimer();
        stopPlayback();
    }

    @OnClick(R.id.play_preview)
    public void onPlayPreview(View view) {
        // Nothing happens without audio focus. A normal playback is stopped first; pressing again
        // during a preview reaches a play method with mIsPlaying set, which stops and returns, so
        // the button toggles.
        if (requestAudioFocus()) {
            if (mIsPlaying && !mIsPreview) {
                stopPlayback();
            }
            // Previews load only the bytes of each piece into the player.
            mIsPreviewSubset = true;
            mIsPreview = true;
            switch (mMode) {
                // Trim plays just the marked range, with offset and seek-bar time starting at the
                // start marker.
                case 0:
                    mPlaybackController.setOffsetMsec(mWaveformView.pixelsToMillisecs(mStartPos));
                    mPlaybackController.setHasNext(false);
                    startPlayback(mStartPos);
                    break;
                case 1: {
                    // Remove-middle length is the file length minus the cut range. The first piece
                    // runs from 0 to the start marker and its completion queues the end marker to
                    // file end; the controller offset is the first piece's length.
                    int previewDuration = mWaveformView.pixelsToMillisecs(mMaxPos)
                            - (mWaveformView.pixelsToMillisecs(mEndPos) - mWaveformView.pixelsToMillisecs(mStartPos));
                    mPlaybackController.setOffsetMsec(mWaveformView.pixelsToMillisecs(mStartPos));
                    mPlaybackController.setHasNext(true);
                    playSegment(mPlaybackController.hasNext(), previewDuration, 0, mStartPos);
                    break;
                }
                case 2: {
                    // Duplicate length is the file length plus the range. The first piece runs
                    // from 0 to the end marker and its completion queues start marker to file end,
                    // so the range is heard twice; the controller offset is the end marker's time.
                    int previewDuration = mWaveformView.pixelsToMillisecs(mMaxPos)
                            + (mWaveformView.pixelsToMillisecs(mEndPos) - mWaveformView.pixelsToMillisecs(mStartPos));
                    mPlaybackController.setOffsetMsec(mWaveformView.pixelsToMillisecs(mEndPos));
                    mPlaybackController.setHasNext(true);
                    playSegmentLooping(mPlaybackController.hasNext(), previewDuration, 0, mEndPos);
                    break;
                }
                default:
                    startPlayback(mStartPos);
                    break;
            }
        }
    }

    private void updatePreviewTimer() {
        // Skipped while the preview button's description reads stop, so a running preview keeps
        // its total; updatePlayButtons resets the description before calling here, which lets the
        // total refresh once playback ends.
        if (mPlayPreview.getContentDescription() != null && !mPlayPreview.getContentDescription().equals(getString(R.string.stop))) {
            String seconds = "00:00";
            switch (mMode) {
                case 0:
                    // Each mode's result length is formatted as seconds with two decimals; for
                    // example, a file of 30.00 s with a 5.00 s range gives 5.00 in mode 0, 25.00
                    // in mode 1 and 35.00 in mode 2.
                    seconds = formatTime((mEndPos - mStartPos));
                    break;
                case 1:
                    seconds = formatTime(mMaxPos - (mEndPos - mStartPos));
                    break;
                case 2:
                    seconds = formatTime(mMaxPos + mEndPos - mStartPos);
                    break;
                default:
                    break;
            }
            mTimerPreview.setText(seconds);
            try {
                // The seek-bar max is the total truncated to whole seconds, such as 25 for
                // "25.40"; before the waveform is ready formatTime returns an empty string,
                // parsing throws, and the max stays as it was.
                mSeekbar.setMax((int) Double.parseDouble(seconds));
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @OnClick(R.id.zoom_in)
    public void startZoomIn(View view) {
        // Zooming rescales every pixel position, so start, end, max and offset are read back from
        // the view rather than kept, and the goal is matched to stop any easing.
        mWaveformView.zoomIn();
        mStartPos = mWaveformView.getStart();
        mEndPos = mWaveformView.getEnd();
        mMaxPos = mWaveformView.maxPos();
        mOffset = mWaveformView.getOffset();
        mOffsetGoal = mOffset;
        updateZoomButtons();
        updateDisplay();
    }

    @OnClick(R.id.zoom_out)
    public void startZoomOut(View view) {
        mWaveformView.zoomOut();
        mStartPos = mWaveformView.getStart();
        mEndPos = mWaveformView.getEnd();
        mMaxPos = mWaveformView.maxPos();
        mOffset = mWaveformView.getOffset();
        mOffsetGoal = mOffset;
        updateZoomButtons();
        updateDisplay();
    }

    @Override
    public void onMarkerMoveLeft(MarkerView marker, int pixels) {
        // Key moves set mIsDragging so onWaveformDraw does not ease the scroll until
        // onMarkerKeyUp.
        mIsDragging = true;

        if (marker == mStartMarker) {
            // The start marker carries the end by the distance the start actually moved, so if the
            // start stops at pixel 0 the end stops too.
            int saveStart = mStartPos;
            mStartPos = clampPos(mStartPos - pixels);
            mEndPos = clampPos(mEndPos - (saveStart - mStartPos));
            scrollToStartMarker();
        }

        if (marker == mEndMarker) {
            // An end marker sitting on the start pushes both markers left together; otherwise only
            // the end moves, clamped at 0.
            if (mEndPos == mStartPos) {
                mStartPos = clampPos(mStartPos - pixels);
                mEndPos = mStartPos;
            } else {
                mEndPos = clampPos(mEndPos - pixels);
            }
            scrollToEndMarker();
        }
        updateDisplay();
    }

    @Override
    public void onMarkerMoveRight(MarkerView marker, int pixels) {
        mIsDragging = true;

        if (marker == mStartMarker) {
            // Moving the start right pushes the end by the distance the start really moved, both
            // capped at mMaxPos: start 990 and end 995 moved 20 in a file ending at 1000 both
            // become 1000.
            int saveStart = mStartPos;
            mStartPos += pixels;
            if (mStartPos > mMaxPos) {
                mStartPos = mMaxPos;
            }
            mEndPos += (mStartPos - saveStart);
            if (mEndPos > mMaxPos) {
                mEndPos = mMaxPos;
            }
            scrollToStartMarker();
        }

        if (marker == mEndMarker) {
            mEndPos += pixels;
            if (mEndPos > mMaxPos) {
                mEndPos = mMaxPos;
            }
            scrollToEndMarker();
        }

        updateDisplay();
    }

    @Override
    public void onMarkerKeyUp() {
        // Ends a key move so easing and redraws resume.
        mIsDragging = false;
        updateDisplay();
    }

    @Override
    public void onMarkerEnter(MarkerView marker) {
    }

    @Override
    public void onMarkerFocus(MarkerView marker) {
        // Focusing a marker sets only the scroll goal to centre it; the redraw 100 ms later starts
        // updateDisplay easing toward that goal.
        mIsDragging = false;
        if (marker == mStartMarker) {
            setOffsetToStartMarker();
        } else {
            setOffsetToEndMarker();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDisplay();
            }
        }, 100);
    }

    @Override
    public void onMarkerDraw() {

    }

    private void initViews() {
        // Views must be bound before any bound field is used, and the toolbar is set up after
        // binding.
        setContentView(R.layout.editor);
        ButterKnife.bind(this);
        updatePlayButtons();
        setSupportActionBar(mToolbar);
        applyThemeBackground(findViewById(com.utility.R.id.container));
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Marker sizes are dp scaled by density; at density 2.0 the 46 dp start marker is 92
        // pixels wide.
        mDensity = metrics.density;
        mScreenWidth = metrics.widthPixels;
        mStartMarkerWidth = (int) (46 * mDensity);
        mEndMarkerWidth = (int) (48 * mDensity);
        mStartMarkerTopMargin = (int) (10 * mDensity);
        mEndMarkerBottomMargin = (int) (10 * mDensity);
        // Brought to the front so the zoom buttons draw above their sibling views.
        mZoomInButton.bringToFront();
        mZoomOutButton.bringToFront();
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The segment index from the controller chooses what happens: 0 restarts the
                    // first piece, 1 seeks within the current piece, 2 starts the second piece.
                    // Progress is in whole seconds, so the player seeks to progressMsec; during the
                    // second piece, the first piece's length is subtracted.
                    int segment = mPlaybackController.getSegment(progress);
                    // In mode 0 the player holds the whole preview range, so seek-bar seconds map
                    // straight to player time.
                    int progressMsec = progress * 1000;
                    switch (mMode) {
                        case 0:
                            mPlayer.seekTo(progressMsec);
                            break;
                        case 1:
                            if (segment == 0) {
                                mPlaybackController.setSecondPart(false);
                                // mIsPlaying is cleared first so playSegment starts the piece
                                // instead of taking its stop-and-return path.
                                mIsPlaying = false;
                                mPlaybackController.setHasNext(true);
                                playSegment(mPlaybackController.hasNext(), 0, 0, mStartPos);
                                if (mPlaybackController.isSecondPart())
                                    mPlayer.seekTo(progressMsec - mPlaybackController.getOffsetMsec());
                                else
                                    mPlayer.seekTo(progressMsec);
                            } else if (segment == 1) {
                                if (mPlaybackController.isSecondPart())
                                    mPlayer.seekTo(progressMsec - mPlaybackController.getOffsetMsec());
                                else
                                    mPlayer.seekTo(progressMsec);
                            } else if (segment == 2) {
                                mPlaybackController.setSecondPart(true);
                                // Jumping into the second piece marks it as such, so player time
                                // plus the controller offset gives the seek-bar position, and no
                                // further piece is queued.
                                mIsPlaying = false;
                                mPlaybackController.setHasNext(false);
                                playSegment(mPlaybackController.hasNext(), 0, mEndPos, mMaxPos);
                                if (mPlaybackController.isSecondPart())
                                    mPlayer.seekTo(progressMsec - mPlaybackController.getOffsetMsec());
                                else
                                    mPlayer.seekTo(progressMsec);
                            }
                            break;
                        case 2:
                            if (segment == 0) {
                                mPlaybackController.setSecondPart(false);
                                // Mode 2 restarts its first piece, from file start to the end
                                // marker, through the looping variant.
                                mIsPlaying = false;
                                mPlaybackController.setHasNext(true);
                                playSegmentLooping(mPlaybackController.hasNext(), 0, 0, mEndPos);
                                if (mPlaybackController.isSecondPart())
                                    mPlayer.seekTo(progressMsec - mPlaybackController.getOffsetMsec());
                                else
                                    mPlayer.seekTo(progressMsec);
                            } else if (segment == 1) {
                                if (mPlaybackController.isSecondPart())
                                    mPlayer.seekTo(progressMsec - mPlaybackController.getOffsetMsec());
                                else
                                    mPlayer.seekTo(progressMsec);
                            } else if (segment == 2) {
                                mPlaybackController.setSecondPart(true);
                                mIsPlaying = false;
                                mPlaybackController.setHasNext(false);
                                // Mode 2's second piece replays from the start marker to the file
                                // end.
                                playSegmentLooping(mPlaybackController.hasNext(), 0, mStartPos, mMaxPos);
                                if (mPlaybackController.isSecondPart())
                                    mPlayer.seekTo(progressMsec - mPlaybackController.getOffsetMsec());
                                else
                                    mPlayer.seekTo(progressMsec);
                            }
                            break;
                    }
                }
            }
        });
        updatePlayButtons();
        mWaveformView.setListener(this);
        // Max starts at 0 until a file is decoded, and the -1 values force mPeriodicRunnable to
        // fill both time fields.
        mMaxPos = 0;
        mLastDisplayedStartPos = -1;
        mLastDisplayedEndPos = -1;
        // A decoded file that the waveform has not received yet is attached here and mMaxPos is
        // taken from it.
        if (mSoundFile != null && !mWaveformView.hasSoundFile()) {
            mWaveformView.setSoundFile(mSoundFile);
            mWaveformView.recomputeHeights(mDensity);
            mMaxPos = mWaveformView.maxPos();
        }
        // Both markers get this activity as listener and are made focusable, so key presses reach
        // onMarkerMoveLeft and onMarkerMoveRight.
        mStartMarker.setListener(this);
        mStartMarker.setAlpha(255);
        mStartMarker.setFocusable(true);
        mStartMarker.setFocusableInTouchMode(true);
        mStartMarkerVisible = true;
        mEndMarker.setListener(this);
        mEndMarker.setAlpha(255);
        mEndMarker.setFocusable(true);
        mEndMarker.setFocusableInTouchMode(true);
        mEndMarkerVisible = true;
        updateDisplay();
    }

    private void loadFile() {
        //Load Input
        mFile = new File(mFilePath);

        mExtension = getFileExtension(mFilePath);

        MediaInfo mediaInfo = new MediaInfo(this, mFilePath);
        mTitle = mediaInfo.title;
        mArtist = mediaInfo.artist;
        setTitle(mArtist != null && mArtist.length() > 0 ? mTitle + " - " + mArtist : mTitle);
        //Open Progress Dialog
        mLoadingStartTime = System.currentTimeMillis();
        mIsLoading = true;
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(dialog -> mIsLoading = false);
        mProgressDialog.show();

        // Load the sound file in a background thread
        mIsPreviewSubset = false;
        // The player is prepared on its own thread; until mPlayer is assigned, the play methods
        // return early.
        new Thread(() -> {
            System.out.println("Seek test done, creating media player.");
            try {
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(mFile.getAbsolutePath());
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.prepare();
                mPlayer.setOnPreparedListener(mp -> {
                    // When the prepared callback runs, both time fields get a TimeInputFilter
                    // bounded by 0 and the player's duration.
                    mStartText.setFilters(new InputFilter[]{new TimeInputFilter(0.0, mp.getDuration())});
                    mEndText.setFilters(new InputFilter[]{new TimeInputFilter(0.0, mp.getDuration())});
                });
            } catch (IOException e) {
                // Failures are posted to the UI thread, where the dialog can be shown.
                mHandler.post(() -> showFailureDialog(getString(R.string.read_error)));
            }
        }).start();

        // Progress updates are at least 100 ms apart; with a dialog max of 100, a fraction of 0.42
        // shows 42. Returning mIsLoading lets a cancelled dialog stop the decode.
        new SoundLoadThread(fractionComplete -> {
            long now = System.currentTimeMillis();
            if (now - mLoadingStartTime > 100) {
                mProgressDialog.setProgress((int) (mProgressDialog.getMax() * fractionComplete));
                mLoadingStartTime = now;
            }
            return mIsLoading;
        }).start();
    }

    private void onSoundFileLoaded() {
        // Runs on the UI thread once decoding succeeds: the waveform gets the file, scroll and
        // fling state are reset, and the default range is placed.
        mWaveformView.setSoundFile(mSoundFile);
        mWaveformView.recomputeHeights(mDensity);
        mMaxPos = mWaveformView.maxPos();
        mLastDisplayedStartPos = -1;
        mLastDisplayedEndPos = -1;
        mIsTouching = false;
        mOffset = 0;
        mOffsetGoal = 0;
        mFlingVelocity = 0;
        setDefaultRange();
        // The default 15-second range is cut to the file length for shorter files.
        if (mEndPos > mMaxPos)
            mEndPos = mMaxPos;
        // The info line lists type, sample rate in Hz, average kbps and length.
        mFileInfo = mSoundFile.getFiletype() + ", " + mSoundFile.getSampleRate() + " Hz, " + mSoundFile.getAvgBitrateKbps() + " kbps, " + formatTime(mMaxPos) + " " + getString(R.string.time_seconds);
        updateDisplay();
    }

    /**
     * Synchronized with the play methods and stopPlayback because player callbacks and redraws
     * both reach it. Each call advances the playhead, fling and easing by one step, then lays out
     * the markers.
     */
    private synchronized void updateDisplay() {
        if (mIsPlaying) {
            // Player time plus the subset offset gives the source position; the view scrolls to
            // keep the playhead centred.
            int now = mPlayer.getCurrentPosition() + mPlayStartOffset;
            int playbackPos = mWaveformView.millisecsToPixels(now);
            mWaveformView.setPlayback(playbackPos);
            setOffset(playbackPos - mWaveformWidth / 2);
            // Playback stops once the end is reached, except when a second preview piece still
            // follows.
            if (now >= mPlayEndMsec && !mPlaybackController.hasNext()) {
                stopPlayback();
            }
        }
        if (!mIsTouching) {
            if (mFlingVelocity != 0) {
                // A fling moves a thirtieth of its speed per call and loses 80 each time: starting
                // at 400 it moves 13, 10, 8, 5 and 2 pixels, then stops.
                int deltaV = mFlingVelocity / 30;
                if (mFlingVelocity > 80) {
                    mFlingVelocity -= 80;
                } else if (mFlingVelocity < -80) {
                    mFlingVelocity += 80;
                } else {
                    mFlingVelocity = 0;
                }

                mOffset += deltaV;
                // The fling stops when the centre passes the file end or the left edge passes 0.
                if (mOffset + mWaveformWidth / 2 > mMaxPos) {
                    mOffset = mMaxPos - mWaveformWidth / 2;
                    mFlingVelocity = 0;
                }
                if (mOffset < 0) {
                    mOffset = 0;
                    mFlingVelocity = 0;
                }
                mOffsetGoal = mOffset;
            } else {
                // Easing covers a tenth of the remaining distance while that is over 10 pixels,
                // then one pixel at a time: goal 500 from 300 moves to 320 next.
                int delta = mOffsetGoal - mOffset;
                if (delta > 10)
                    delta = delta / 10;
                else if (delta > 0)
                    delta = 1;
                else if (delta < -10)
                    delta = delta / 10;
                else if (delta < 0)
                    delta = -1;
                else
                    delta = 0;
                mOffset += delta;
            }
        }

        mWaveformView.setParameters(mStartPos, mEndPos, mOffset);
        mWaveformView.invalidate();

        mStartMarker.setContentDescription(
                getResources().getString(R.string.start_marker) + " " + formatTime(mStartPos));
        mEndMarker.setContentDescription(
                getResources().getString(R.string.end_marker) + " " + formatTime(mEndPos));

        // Each marker is centred on its pixel; one wholly off the left edge is hidden and pinned
        // at x 0, and shown again on the next UI-thread pass once back in view.
        int startX = mStartPos - mOffset - mStartMarker.getWidth() / 2;
        if (startX + mStartMarker.getWidth() >= 0) {
            if (!mStartMarkerVisible) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mStartMarkerVisible = true;
                        mStartMarker.setAlpha(1.0f);
                    }
                }, 0);
            }
        } else {
            if (mStartMarkerVisible) {
                mStartMarker.setAlpha(0.0f);
                mStartMarkerVisible = false;
            }
            startX = 0;
        }

        int endX = mEndPos - mOffset - mEndMarker.getWidth() / 2;
        if (endX + mEndMarker.getWidth() >= 0) {
            if (!mEndMarkerVisible) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mEndMarkerVisible = true;
                        mEndMarker.setAlpha(1.0f);
                    }
                }, 0);
            }
        } else {
            if (mEndMarkerVisible) {
                mEndMarker.setAlpha(0.0f);
                mEndMarkerVisible = false;
            }
            endX = 0;
        }
        // The start marker hangs below the top margin of the wave area.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(startX, mStartMarkerTopMargin, -mStartMarker.getWidth(), -mStartMarker.getHeight());
        mStartMarker.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The end marker sits against the bottom of the waveform, lifted by mEndMarkerBottomMargin
        // (10 dp).
        params.setMargins(endX, mWaveformView.getMeasuredHeight() - mEndMarker.getHeight() - mEndMarkerBottomMargin, -mStartMarker.getWidth(), -mStartMarker.getHeight());
        mEndMarker.setLayoutParams(params);
        // The title is looked up by path on each call; any exception from the lookup is printed
        // and both labels keep their previous text.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            try {
                mAudioName.setText(AppRepository.getInstance().getDatabaseHelper().getSongByPath(mFilePath).title);
                mInfo.setText(mFileInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updatePlayButtons() {
        // Only the button that started playback shows pause; stopping resets both and refreshes
        // the preview length.
        if (mIsPlaying) {
            if (mIsPreview) {
                mPlayPreview.setImageResource(R.drawable.ic_pause_result);
                mPlayPreview.setContentDescription(getString(R.string.stop));
            } else {
                mPlayButton.setBackgroundResource(R.drawable.btn_pause_selector);
                mPlayButton.setContentDescription(getString(R.string.stop));
            }
        } else {
            mPlayPreview.setImageResource(R.drawable.ic_play_result);
            mPlayButton.setBackgroundResource(R.drawable.btn_play_selector);
            mPlayPreview.setContentDescription(getString(R.string.play));
            mPlayButton.setContentDescription(getString(R.string.play));
            updatePreviewTimer();
        }
    }

    private void setDefaultRange() {
        // The default selection is the first 15 seconds.
        mStartPos = mWaveformView.secondsToPixels(0.0);
        mEndPos = mWaveformView.secondsToPixels(15.0);
    }

    /**
     * Keeps a pixel position between 0 and the file end.
     */
    private int clampPos(int pos) {
        if (pos < 0)
            return 0;
        if (pos > mMaxPos)
            return mMaxPos;
        return pos;
    }

    private void scrollToStartMarker() {
        // The scrollTo variants ease toward a centred marker and redraw at once, while the
        // setOffsetTo variants only set the goal.
        scrollTo(mStartPos - mWaveformWidth / 2);
    }

    private void setOffsetToStartMarker() {
        setOffset(mStartPos - mWaveformWidth / 2);
    }

    private void scrollToEndMarker() {
        scrollTo(mEndPos - mWaveformWidth / 2);
    }

    private void setOffsetToEndMarker() {
        setOffset(mEndPos - mWaveformWidth / 2);
    }

    private void scrollTo(int offsetCenter) {
        setOffset(offsetCenter);
        updateDisplay();
    }

    private void setOffset(int offsetCenter) {
        // Ignored while a finger is down so the touch owns scrolling. The goal is clamped so the
        // centre stays within the file: end 1000, width 400 and target 900 give 800.
        if (!mIsTouching) {
            mOffsetGoal = offsetCenter;
            if (mOffsetGoal + mWaveformWidth / 2 > mMaxPos)
                mOffsetGoal = mMaxPos - mWaveformWidth / 2;
            if (mOffsetGoal < 0)
                mOffsetGoal = 0;
        }
    }


    /**
     * Returns an empty string until the waveform has a file.
     */
    private String formatTime(int pixels) {
        if (mWaveformView != null && mWaveformView.isInitialized()) {
            return formatSeconds(mWaveformView.pixelsToSeconds(pixels));
        } else {
            return "";
        }
    }

    private String formatSeconds(double time) {
        // Rounds to hundredths: 3.456 gives "3.46", and 2.999 rounds to 100 hundredths, carries to
        // 3 and gives "3.00"; hundredths under 10 get a leading zero, as in "3.05".
        int whole = (int) time;
        int frac = (int) (100.0 * (time - whole) + 0.5);
        if (frac >= 100) {
            whole++;
            frac -= 100;
            if (frac < 10) {
                frac *= 10;
            }
        }
        if (frac < 10)
            return whole + ".0" + frac;
        else
            return whole + "." + frac;
    }


    private synchronized void stopPlayback() {
        // The player is paused, not stopped, and the seek bar, timer, controller preview state and
        // playhead are reset; -1 hides the playhead.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        mSeekbar.setProgress(0);
        mTimerCurrentPreview.setText("0.00");
        mPlaybackController.setOffsetMsec(0);
        mPlaybackController.setSecondPart(false);
        mPlaybackController.setPreviewing(false);
        mWaveformView.setPlayback(-1);
        mIsPlaying = false;
        updatePlayButtons();
    }

    private synchronized void startPlayback(int playbackStart) {
        // Calling this while playing stops instead, which makes the play controls toggle.
        if (mIsPlaying) {
            stopPlayback();
            return;
        }

        if (mPlayer == null) {
            // Not initialized yet
            return;
        }

        try {
            mPlayStartMsec = mWaveformView.pixelsToMillisecs(playbackStart);
            // The end depends on where playback begins. With markers at 100 and 300, starting at
            // 50 plays to 100, starting at 350 plays to the file end, and starting at 200 plays to
            // 300.
            if (playbackStart < mStartPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mStartPos);
            } else if (playbackStart > mEndPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mMaxPos);
            } else {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mEndPos);
            }

            mPlayStartOffset = 0;

            int startFrame = mWaveformView.secondsToFrames(mPlayStartMsec * 0.001);
            int endFrame = mWaveformView.secondsToFrames(mPlayEndMsec * 0.001);
            // Frames map to byte offsets in the file; a negative offset or an empty range skips
            // subset loading.
            int startByte = mSoundFile.getSeekableFrameOffset(startFrame);
            int endByte = mSoundFile.getSeekableFrameOffset(endFrame);

            if (!mIsPreviewSubset) {
                // Normal playback reloads the whole file; here the seek-bar max is the duration in
                // milliseconds.
                mPlayer.reset();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                mPlayer.setDataSource(mFile.getAbsolutePath());
                mPlayer.prepare();
                mPlayStartOffset = 0;
                mSeekbar.setMax(mPlayer.getDuration());
                updateProgress();

            } else if (mIsPreviewSubset && startByte >= 0 && endByte >= 0 && endByte > startByte) {
                try {
                    mPlayer.reset();
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    try (FileInputStream subset = new FileInputStream(mFile.getAbsolutePath())) {
                        // Only the range's bytes are handed to the player, so its zero is
                        // mPlayStartMsec and no seek is needed; if this fails, the whole file is
                        // loaded and a seek is used.
                        mPlayer.setDataSource(subset.getFD(), startByte, endByte - startByte);
                    }
                    mPlayer.prepare();
                    mPlayStartOffset = mPlayStartMsec;
                } catch (Exception e) {
                    System.out.println("Exception trying to play file subset");

                    mPlayer.reset();
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    mPlayer.setDataSource(mFile.getAbsolutePath());
                    mPlayer.prepare();
                    mPlayStartOffset = 0;
                }
            }
            // When a subset is requested but the byte range is unusable, neither branch runs and
            // the player keeps its current source before seeking.
            if (mIsPreview) {
                mPlaybackController.setPreviewing(true);
            }
            mIsPlaying = true;
            // Seeking is needed only when the whole file is loaded.
            if (mPlayStartOffset == 0) {
                mPlayer.seekTo(mPlayStartMsec);
            }
            if (requestAudioFocus()) {
                mPlayer.start();
            }
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // When the range ends, the completion listener resets playback and the buttons.
                @Override
                public synchronized void onCompletion(MediaPlayer mp) {
                    stopPlayback();
                }
            });
            updateDisplay();
            updatePlayButtons();
            updateProgress();
        } catch (Exception e) {
            showResultDialog(e, R.string.play_error);
        }
    }

    /**
     * Plays one remove-middle piece from startPos to endPos. With hasNext set, the completion
     * listener then plays end marker to file end as the second piece. An empty first piece, when
     * the start marker is at 0, skips straight to the second.
     */
    private synchronized void playSegment(final boolean hasNext, final int previewDuration, final int startPos, final int endPos) {
        if (mIsPlaying) {
            stopPlayback();
            return;
        }

        if (mPlayer == null) {
            // Not initialized yet
            return;
        }

        try {
            if (hasNext && startPos == mStartPos) {
                mIsPlaying = false;
                playSegment(false, previewDuration, mEndPos, mMaxPos);
                return;
            }
            mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPos);

            mPlayEndMsec = mWaveformView.pixelsToMillisecs(endPos);

            mPlayStartOffset = 0;

            int startFrame = mWaveformView.secondsToFrames(mPlayStartMsec * 0.001);
            int endFrame = mWaveformView.secondsToFrames(mPlayEndMsec * 0.001);
            int startByte = mSoundFile.getSeekableFrameOffset(startFrame);
            int endByte = mSoundFile.getSeekableFrameOffset(endFrame);

            if (mIsPreviewSubset && startByte >= 0 && endByte >= 0) {
                try {
                    // A new player is built for each piece; the released one takes its completion
                    // listener with it.
                    mPlayer.release();
                    mPlayer = null;
                    mPlayer = new MediaPlayer();
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try (FileInputStream subset = new FileInputStream(mFile.getAbsolutePath())) {
                        mPlayer.setDataSource(subset.getFD(), startByte, endByte - startByte);
                    }
                    mPlayer.prepare();
                    mPlayStartOffset = mPlayStartMsec;
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("Exception trying to play file subset");

                    mPlayer.reset();
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mPlayer.setDataSource(mFile.getAbsolutePath());
                    mPlayer.prepare();
                    mPlayStartOffset = 0;
                }
            }

            if (mIsPreview) {
                mPlaybackController.setPreviewing(true);
            }
            mIsPlaying = true;
            if (mPlayStartOffset == 0) {
                mPlayer.seekTo(mPlayStartMsec);
            }
            if (requestAudioFocus()) {
                mPlayer.start();
            }
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public synchronized void onCompletion(MediaPlayer mp) {
                    // The second piece sets the controller flags so updateProgress adds the first
                    // piece's length: with the start marker at 10 s, 3 s into the second piece
                    // shows 13.
                    if (hasNext) {
                        mPlaybackController.setSecondPart(true);
                        mIsPlaying = false;
                        mPlaybackController.setHasNext(false);
                        playSegment(mPlaybackController.hasNext(), 0, mEndPos, mMaxPos);
                    } else {
                        stopPlayback();
                    }
                }
            });
            updateDisplay();
            updatePlayButtons();
            updateProgress();
        } catch (Exception e) {
            showResultDialog(e, R.string.play_error);
        }
    }

    /**
     * Same as playSegment for duplicate mode: the first piece runs from 0 to the end marker, and
     * the second from the start marker to the file end.
     */
    private synchronized void playSegmentLooping(final boolean hasNext, final int previewDuration, final int startPos, final int endPos) {
        if (mIsPlaying) {
            stopPlayback();
            return;
        }

        if (mPlayer == null) {
            return;
        }

        try {
            // With both markers equal nothing is duplicated, so the whole file plays once as the
            // only piece.
            if (hasNext && mEndPos == mStartPos) {
                mIsPlaying = false;
                playSegmentLooping(false, previewDuration, 0, mMaxPos);
                return;
            }
            mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPos);

            mPlayEndMsec = mWaveformView.pixelsToMillisecs(endPos);

            mPlayStartOffset = 0;

            int startFrame = mWaveformView.secondsToFrames(mPlayStartMsec * 0.001);
            int endFrame = mWaveformView.secondsToFrames(mPlayEndMsec * 0.001);
            int startByte = mSoundFile.getSeekableFrameOffset(startFrame);
            int endByte = mSoundFile.getSeekableFrameOffset(endFrame);

            if (mIsPreviewSubset && startByte >= 0 && endByte >= 0) {
                try {
                    mPlayer.release();
                    mPlayer = null;
                    mPlayer = new MediaPlayer();
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // Looping is turned off so the completion listener fires and can chain the
                    // second piece.
                    mPlayer.setLooping(false);
                    try (FileInputStream subset = new FileInputStream(mFile.getAbsolutePath())) {
                        mPlayer.setDataSource(subset.getFD(), startByte, endByte - startByte);
                    }
                    mPlayer.prepare();
                    mPlayStartOffset = mPlayStartMsec;
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("Exception trying to play file subset");

                    mPlayer.reset();
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mPlayer.setDataSource(mFile.getAbsolutePath());
                    mPlayer.prepare();
                    mPlayStartOffset = 0;
                }
            }

            if (mIsPreview) {
                mPlaybackController.setPreviewing(true);
            }

            mIsPlaying = true;
            if (mPlayStartOffset == 0) {
                mPlayer.seekTo(mPlayStartMsec);
            }
            if (requestAudioFocus()) {
                mPlayer.start();
            }

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public synchronized void onCompletion(MediaPlayer mp) {
                    if (hasNext) {
                        mPlaybackController.setSecondPart(true);
                        mIsPlaying = false;
                        mPlaybackController.setHasNext(false);
                        playSegmentLooping(mPlaybackController.hasNext(), 0, mStartPos, mMaxPos);
                    } else {
                        stopPlayback();
                    }
                }
            });
            updateDisplay();
            updatePlayButtons();

            updateProgress();

        } catch (Exception e) {
            showResultDialog(e, R.string.play_error);
        }
    }

    private void showResultDialog(Exception err, CharSequence errorMessage) {
        String titleText;
        // A failure also marks the result cancelled; either way OK finishes the activity, and the
        // dialog cannot be dismissed otherwise.
        if (err != null) {
            titleText = getString(R.string.alert_title_failure);
            setResult(Activity.RESULT_CANCELED, new Intent());
        } else {
            titleText = getString(R.string.alert_title_success);
        }
        new AlertDialog.Builder(this)
                .setTitle(titleText)
                .setMessage(errorMessage)
                .setPositiveButton(
                        R.string.alert_ok_button,
                        (dialog, whichButton) -> finish())
                .setCancelable(false)
                .show();
    }

    private void showResultDialog(Exception err, int messageResourceId) {
        showResultDialog(err, getString(messageResourceId));
    }

    private String getUniqueFilename(CharSequence title, String extension) {
        String ret = "";
        // Output goes to a RingtoneMaker folder under external storage, split by mOutputType: 1
        // alarms, 2 notifications, 3 ringtones, anything else music.
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        switch (mOutputType) {
            case 1:
                baseDir = baseDir + "/RingtoneMaker/alarms";
                break;
            case 2:
                baseDir = baseDir + "/RingtoneMaker/notifications";
                break;
            case 3:
                baseDir = baseDir + "/RingtoneMaker/ringtones";
                break;
            default:
                baseDir = baseDir + "/RingtoneMaker/music";
                break;
        }
        new File(baseDir).mkdirs();
        String baseName = title.toString();

        // Tries the bare title, then title1, title2 and so on until a name cannot be opened for
        // reading: with "Song.mp3" present the result is "Song1.mp3".
        int i = 0;
        while (true) {
            if (i > 0)
                ret = baseDir + "/" + baseName + i + extension;
            else
                ret = baseDir + "/" + baseName + extension;
            try {
                new RandomAccessFile(new File(ret), "r").close();
            } catch (Exception e) {
                break;
            }
            i++;
        }

        return ret;
    }

    private void saveRingtone(final CharSequence title) {
        String outPath = getUniqueFilename(title, mExtension);
        if (outPath == null) {
            showResultDialog(new Exception(), R.string.no_unique_filename);
            return;
        }
        // Start is held to at most the end before frames are derived.
        double startTime = mWaveformView.pixelsToSeconds(mStartPos);
        double endTime = mWaveformView.pixelsToSeconds(mEndPos);
        if (startTime > endTime)
            startTime = endTime;

        int startFrame;
        int endFrame;
        int startFrame2;
        int endFrame2;
        int duration;
        switch (mMode) {
            // Trim writes one piece from start to end, its duration rounded to whole seconds: 5.6
            // s gives 6.
            case 0:
                startFrame = mWaveformView.secondsToFrames(startTime);
                endFrame = mWaveformView.secondsToFrames(endTime);
                duration = (int) (endTime - startTime + 0.5);
                startFrame2 = 0;
                endFrame2 = 0;
                break;
            case 1: {
                // For a 30 s file with markers at 5 and 10 s, mode 1 writes 0–5 then 10–30 (25 s),
                // and mode 2 writes 0–10 then 5–30 (35 s); these durations are truncated.
                double endTime2 = mWaveformView.pixelsToSeconds(mMaxPos);
                startFrame = mWaveformView.secondsToFrames(0.0);
                endFrame = mWaveformView.secondsToFrames(startTime);
                startFrame2 = mWaveformView.secondsToFrames(endTime);
                endFrame2 = mWaveformView.secondsToFrames(endTime2);
                duration = (int) (endTime2 - (endTime - startTime));
                break;
            }
            case 2: {
                double endTime2 = mWaveformView.pixelsToSeconds(mMaxPos);
                startFrame = mWaveformView.secondsToFrames(0.0);
                endFrame = mWaveformView.secondsToFrames(endTime);
                startFrame2 = mWaveformView.secondsToFrames(startTime);
                endFrame2 = mWaveformView.secondsToFrames(endTime2);
                duration = (int) (endTime2 + (endTime - startTime));
                break;
            }
            default:
                startFrame = 0;
                endFrame = 0;
                startFrame2 = 0;
                duration = 0;
                endFrame2 = 0;
                break;
        }

        // A non-cancelable spinner covers the write; SaveThread receives copies of all values, so
        // later edits don't change the output.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(R.string.progress_dialog_saving);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        new SaveThread(mMode, outPath, startFrame, endFrame, startFrame2, endFrame2, title, duration).start();
    }
    /**
     * Content URI of the saved file; the default-sound paths, including the return from the
     * write-settings screen, read it.
     */
    private Uri mResultUri;

    private void onSaveComplete(CharSequence title, String outPath, File outFile, int duration) {
        // Output of 512 bytes or less is deleted and reported as too small, and the editor stays
        // open.
        if (outFile.length() <= 512) {
            outFile.delete();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_title_failure)
                    .setMessage(R.string.too_small_error)
                    .setPositiveButton(R.string.alert_ok_button, null)
                    .setCancelable(false)
                    .show();
            return;
        }
        long fileSize = outFile.length();
        // The MediaStore record gets the path, title, size, a fixed audio/mpeg type, the app's
        // artist name, duration in ms and the kind flag matching mOutputType.
        String mimeType = "audio/mpeg";
        String artist = getString(R.string.artist_name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, outPath);
        values.put(MediaStore.MediaColumns.TITLE, title.toString());
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, mOutputType == 3);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, mOutputType == 2);
        values.put(MediaStore.Audio.Media.IS_ALARM, mOutputType == 1);
        values.put(MediaStore.Audio.Media.IS_MUSIC, mOutputType == 0);
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(outPath);
        mResultUri = getContentResolver().insert(uri, values);
        setResult(RESULT_OK, new Intent().setData(mResultUri));
        // Counts successful saves in the activity's private preferences.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        int successCount = prefs.getInt("success_count", 0);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("success_count", successCount + 1);
        ed.commit();
        // Music and alarm saves finish at once with a toast.
        if (mOutputType == 0) {
            ViewUtils.showToast(RingtoneEditActivity.this,R.string.save_success_message);
            finishWithOk();
        } else if (mOutputType == 1) {
            ViewUtils.showToast(RingtoneEditActivity.this,R.string.save_success_message);
            finishWithOk();
        } else if (mOutputType == 2) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_title_success)
                    .setMessage(R.string.set_default_notification)
                    .setPositiveButton(
                            R.string.alert_ok_button,
                            (dialog, which) -> {
                                // Setting the default notification needs the write-settings
                                // permission from API 23; without it the settings screen opens and
                                // onActivityResult finishes the job. Below API 23 the OK button
                                // only closes the dialog.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (Settings.System.canWrite(RingtoneEditActivity.this)) {
                                        RingtoneManager.setActualDefaultRingtoneUri(RingtoneEditActivity.this, RingtoneManager.TYPE_NOTIFICATION, mResultUri);
                                        ViewUtils.showToast(RingtoneEditActivity.this,R.string.default_ringtone_success_message);
                                        finishWithOk();
                                    } else {
                                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                        startActivityForResult(intent, REQUEST_CODE_SET_DEFAULT_NOTIFICATION);
                                    }
                                }})
                    .setNegativeButton(
                            R.string.file_save_button_cancel,
                            (dialog, which) -> finishWithOk())
                    .setCancelable(false)
                    .show();
        } else {
            // Ringtone saves open AfterSaveActionDialog, whose choice arrives in
            // DefaultRingtoneHandler.
            Message message = Message.obtain(new DefaultRingtoneHandler(mResultUri));
            new AfterSaveActionDialog(this, message).show();
        }
    }

    /**
     * Writes the output off the UI thread and posts the result back through mHandler.
     */
    class SaveThread extends Thread {
        final CharSequence title;
        final int endFrame;
        final int startFrame;
        final int startFrame2;
        final int endFrame2;
        final String path;
        final int duration;
        final int mode;

        SaveThread(int mode, String path, int startFrame, int endFrame, int startFrame2, int endFrame2, CharSequence title, int duration) {
            super();
            this.path = path;
            this.startFrame = startFrame;
            this.endFrame = endFrame;
            this.title = title;
            this.duration = duration;
            this.startFrame2 = startFrame2;
            this.endFrame2 = endFrame2;
            this.mode = mode;
        }

        @Override
        public void run() {
            //Save as file
            File outFile = new File(path);
            try {
                // Lengths are frame counts: each end frame minus its start frame.
                switch (mode) {
                    case 0:
                        mSoundFile.writeFile(outFile, startFrame, endFrame - startFrame);
                        break;
                    case 1:
                        mSoundFile.writeFileWithoutMiddle(outFile, startFrame, endFrame - startFrame, startFrame2, endFrame2 - startFrame2);
                        break;
                    case 2:
                        mSoundFile.writeFileWithDuplicate(outFile, startFrame, endFrame - startFrame, startFrame2, endFrame2 - startFrame2);
                        break;
                }

                // The written file is opened once more with a listener that never cancels; any
                // exception from it counts as a write failure.
                SoundFile.create(path, fraction -> true);
                mProgressDialog.dismiss();

                // Duration is passed to onSaveComplete in milliseconds.
                mHandler.post(() -> onSaveComplete(title, path, outFile, duration * 1000));
            } catch (Exception e) {
                mProgressDialog.dismiss();
                final CharSequence errorMessage;
                // A full disk is recognised only by this exact exception message.
                if ("No space left on device".equals(e.getMessage())) {
                    errorMessage = getString(R.string.no_space_error);
                } else {
                    errorMessage = getString(R.string.write_error);
                }
                mHandler.post(() -> showFailureDialog(errorMessage));
            }
        }
    }

    /**
     * OK cancels the result and closes the editor.
     */
    private void showFailureDialog(CharSequence errorMessage) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_title_failure)
                .setMessage(errorMessage)
                .setPositiveButton(
                        R.string.alert_ok_button,
                        (dialog, whichButton) -> {
                            setResult(Activity.RESULT_CANCELED, new Intent());
                            finish();
                        })
                .setCancelable(false)
                .show();
    }

    private void showSaveDialog() {
        // Playback stops before the save dialog opens.
        if (mIsPlaying) {
            stopPlayback();
        }

        Message message = Message.obtain(new Handler() {
            @Override
            public void handleMessage(Message response) {
                // The dialog answers with the output type in arg1 and the title in obj; the type
                // must be stored before saveRingtone, since getUniqueFilename and onSaveComplete
                // read it.
                mOutputType = response.arg1;
                CharSequence title = (CharSequence) response.obj;
                saveRingtone(title);
            }
        });

        new FileSaveDialog(this, mTitle, message).show();
    }

    private void updateZoomButtons() {
        // Each zoom button is enabled only while the waveform can zoom further that way.
        mZoomInButton.setEnabled(mWaveformView.canZoomIn());
        mZoomOutButton.setEnabled(mWaveformView.canZoomOut());
    }

    private String getFileExtension(String fileName) {
        String ext;
        if (fileName.contains(".")) {
            // Takes everything from the last dot in the whole path, dot included, so "/x.y/song"
            // gives ".y/song"; with no dot at all the result is ".null".
            ext = fileName.substring(fileName.lastIndexOf('.'), fileName.length());
        } else {
            ext = ".null";
        }
        return ext;
    }

    private String getPathFromUri(Uri contentUri) {
        // Reads the DATA column of the first row; no rows gives null.
        Cursor cursor = getContentResolver().query(contentUri, null, "", null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        String fullPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        cursor.close();
        return fullPath;
    }

    private void finishWithOk() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    @OnClick({R.id.rew, R.id.ffwd, R.id.play, R.id.btn_save_preview,R.id.start_time_back, R.id.start_time_ahead, R.id.end_time_back, R.id.end_time_ahead})
    public void onClick(View v) {
        // A running preview is stopped first, and then the whole file plays from 0 as a normal
        // playback; a running normal playback is stopped by startPlayback instead.
        if (v.getId() == R.id.play) {
            if (mIsPlaying) {
                if (mIsPreview) {
                    stopPlayback();
                }
            }
            mIsPreviewSubset = false;
            mIsPreview = false;
            mPlaybackController.setHasNext(true);
            startPlayback(0);
        } else if (v.getId() == R.id.ffwd) {
            // While playing, the skip buttons jump 5 s in player time, held to the range during a
            // preview; while stopped they focus and centre the end or start marker.
            if (mIsPlaying) {
                int newPos = mPlayer.getCurrentPosition() + 5000;
                if (mIsPreview) {
                    if (newPos > mPlayEndMsec) {
                        newPos = mPlayEndMsec;
                    }
                }
                mPlayer.seekTo(newPos);
            } else {
                mEndMarker.requestFocus();
                onMarkerFocus(mEndMarker);
            }
        } else if (v.getId() == R.id.rew) {
            if (mIsPlaying) {
                int newPos = mPlayer.getCurrentPosition() - 5000;
                if (mIsPreview) {
                    if (newPos < mPlayStartMsec) newPos = mPlayStartMsec;
                }
                mPlayer.seekTo(newPos);
            } else {
                mStartMarker.requestFocus();
                onMarkerFocus(mStartMarker);
            }
        } else if (v.getId() == R.id.btn_save_preview) {
            showSaveDialog();
        } else if (v.getId() == R.id.start_time_back) {
            try {
                // The leading "0" lets an empty field parse as 0; the value steps by 0.01 s and
                // never drops below 0.
                double value = Double.parseDouble("0" + mStartText.getText().toString()) - 0.01;
                if (value < 0.00) {
                    value = 0.00;
                }
                mStartPos = mWaveformView.secondsToPixels(value);
                // The text is formatted in the default locale, and a comma decimal separator is
                // turned into a point. setText also fires the text-changed handler, which
                // schedules the order check.
                mStartText.setText(String.format("%.2f", value).replace(",", "."));
                updatePreviewTimer();
                updateDisplay();
            } catch (Exception ignored) {}
        } else if (v.getId() == R.id.end_time_back) {
            try {
                double value = Double.parseDouble("0" + mEndText.getText().toString()) - 0.01;
                if (value < 0.00) {
                    value = 0.00;
                }
                mEndPos = mWaveformView.secondsToPixels(value);
                mEndText.setText(String.format("%.2f", value).replace(",", "."));
                updatePreviewTimer();
                updateDisplay();
            } catch (Exception ignored) {}
        } else if (v.getId() == R.id.start_time_ahead) {
            try {
                double value = Double.parseDouble("0" + mStartText.getText().toString()) + 0.01;
                if (value < 0.00) {
                    value = 0.00;
                }
                mStartPos = mWaveformView.secondsToPixels(value);
                mStartText.setText(String.format("%.2f", value).replace(",", "."));
                updatePreviewTimer();
                updateDisplay();
            } catch (Exception ignored) {}
        } else if (v.getId() == R.id.end_time_ahead) {
            try {
                double value = Double.parseDouble("0" + mEndText.getText().toString()) + 0.01;
                if (value < 0.00) {
                    value = 0.00;
                }
                // Stepping the end past the file end is refused and the field is left as is.
                if (mMaxPos < mWaveformView.secondsToPixels(value)) {
                    return;
                }
                mEndPos = mWaveformView.secondsToPixels(value);
                mEndText.setText(String.format("%.2f", value).replace(",", "."));
                updatePreviewTimer();
                updateDisplay();
            } catch (Exception ignored) {}
        }
    }

    private void updateProgress() {
        // During a preview, the seek bar and timer show whole seconds of preview time, adding the
        // first piece's length in the second: 3400 ms in with offset 10000 shows 13 and "13.00".
        // The method posts itself again every 100 ms.
        if (mPlayer != null && mPlayer.isPlaying() && mPlaybackController.isPreviewing()) {
            int now;
            if (mPlaybackController.isSecondPart())
                now = mPlayer.getCurrentPosition() + mPlaybackController.getOffsetMsec();
            else
                now = mPlayer.getCurrentPosition();
            now = now / 1000;
            mSeekbar.setProgress(now);
            mTimerCurrentPreview.setText(formatSeconds(now));
        }
        mUpdateHandler.postDelayed(mUpdateRunnable, 100);
    }

    private void updateModeButtons() {
        // All three mode buttons are reset to the light background, then the current mode's button
        // is highlighted.
        mTrim.setBackgroundResource(R.drawable.bg_kind_light_editor);
        mMiddle.setBackgroundResource(R.drawable.bg_kind_light_editor);
        mDuplicate.setBackgroundResource(R.drawable.bg_kind_light_editor);
        switch (mMode) {
            case 0:
                mTrim.setBackgroundResource(R.drawable.bg_kind_editor);
                break;
            case 1:
                mMiddle.setBackgroundResource(R.drawable.bg_kind_editor);
                break;
            case 2:
                mDuplicate.setBackgroundResource(R.drawable.bg_kind_editor);
                break;
            default:
                mTrim.setBackgroundResource(R.drawable.bg_kind_editor);
                break;
        }
    }

    /**
     * Receives the after-save choice in arg1: make-default sets the saved file as ringtone when
     * write-settings access is granted, and otherwise opens that settings screen. Any other choice
     * finishes with RESULT_OK, and below API 23 make-default does nothing.
     */
    class DefaultRingtoneHandler extends Handler {
        final Uri uri;

        DefaultRingtoneHandler(Uri u) {
            uri = u;
        }

        @Override
        public void handleMessage(Message response) {
            if (response.arg1 == R.id.button_make_default) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(RingtoneEditActivity.this)) {
                        RingtoneManager.setActualDefaultRingtoneUri(RingtoneEditActivity.this, RingtoneManager.TYPE_RINGTONE, uri);
                        ViewUtils.showToast(RingtoneEditActivity.this,R.string.default_ringtone_success_message);
                        finishWithOk();
                    } else {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, REQUEST_CODE_SET_DEFAULT_RINGTONE);
                    }
                }
            }else{
                finishWithOk();
            }
        }
    }

    /**
     * Kind of output chosen in the save dialog: 0 music, 1 alarm, 2 notification, 3 ringtone.
     */
    private int mOutputType;
    /**
     * Values saved when a touch starts, for marker drags, taps and scroll drags.
     */
    private int mEndPosAtDrag;
    private int mStartPosAtDrag;
    private long mTouchTime;
    private int mOffsetAtTouch;

    /**
     * Every 200 ms, copies changed marker positions into the time fields, skipping a field that
     * has focus so typing is not overwritten.
     */
    private Runnable mPeriodicRunnable = () -> {
        if (mStartPos != mLastDisplayedStartPos && !mStartText.hasFocus()) {
            mStartText.setText(formatTime(mStartPos));
            mLastDisplayedStartPos = mStartPos;
        }
        if (mEndPos != mLastDisplayedEndPos && !mEndText.hasFocus()) {
            mEndText.setText(formatTime(mEndPos));
            mLastDisplayedEndPos = mEndPos;
        }
        mHandler.postDelayed(this.mPeriodicRunnable, 200);
    };

    /**
     * Decodes the file off the UI thread. A null result means an unsupported file and names the
     * extension: "song.xyz" reports xyz, and a name without a dot gets the no-extension message. A
     * cancelled load finishes the activity.
     */
    class SoundLoadThread extends Thread {
        final SoundFile.ProgressListener progressListener;

        SoundLoadThread(SoundFile.ProgressListener progressListener) {
            this.progressListener = progressListener;
        }

        @Override
        public void run() {
            try {
                mSoundFile = SoundFile.create(mFile.getAbsolutePath(), progressListener);
                if (mSoundFile == null) {
                    mProgressDialog.dismiss();
                    String[] components = mFile.getName().toLowerCase(Locale.getDefault()).split("\\.");
                    String errorMessage;
                    if (components.length < 2) {
                        errorMessage = getString(R.string.no_extension_error);
                    } else {
                        errorMessage = getString(R.string.bad_extension_error) + " " + components[components.length - 1];
                    }
                    mHandler.post(() -> showFailureDialog(errorMessage));
                    return;
                }
                mProgressDialog.dismiss();
                if (mIsLoading) {
                    mHandler.post(() -> onSoundFileLoaded());
                } else {
                    finish();
                }
            } catch (final Exception e) {
                mProgressDialog.dismiss();
                e.printStackTrace();
                mHandler.post(() -> showFailureDialog(getString(R.string.read_error)));
            }
        }
    }
}
