/*
 * Finds each view the editor needs in the inflated layout, stores it in the activity's fields, and
 * wires the view's events to the activity's handler methods; unbind() later reverses all of it.
 * Binding runs once in the constructor, after the base class binds its own views. After unbind()
 * the bound fields are null, so the activity must not use them. Play, save, rewind, fast-forward
 * and the four time nudges all share target.onClick, which has to tell them apart by the view it
 * receives.
 */
package com.galrovan.music.ui.editor;

import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galrovan.music.ui.base.BaseActivity_ViewBinding;

import galrovan.team.music.player.R;

/**
 * Binds the editor's views and its click, text and touch handlers. Each view given a listener is
 * kept in a field so that unbind() can detach it. The time fields report onTextChanged (the
 * default callback of @OnTextChanged); the text they pass is the field's Editable.
 */
public class RingtoneEditActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * The activity whose fields are filled; unbind() sets it to null as its mark that the bindings
     * are gone.
     */
    private RingtoneEditActivity target;

    /**
     * The views below are held so that unbind() can detach their listeners. Rew, ffwd and the four
     * time buttons have no field in the activity, so these are the only references to them.
     */
    private View startTextView;
    /**
     * Kept because removeTextChangedListener needs the same watcher instance that was added.
     */
    private TextWatcher startTextTextWatcher;
    private View endTextView;
    private TextWatcher endTextTextWatcher;
    private View zoomInButtonView;
    private View zoomOutButtonView;
    private View trimView;
    private View middleView;
    private View duplicateView;
    private View seekbarView;
    private View playPreviewView;
    private View playButtonView;
    private View savePreviewView;
    private View rewView;
    private View ffwdView;
    private View startTimeBackView;
    private View startTimeAheadView;
    private View endTimeBackView;
    private View endTimeAheadView;

    /**
     * Every lookup is required: a missing id, or a view of another type, throws during
     * construction, and the description string names the field or method in that error.
     */
    public RingtoneEditActivity_ViewBinding(final RingtoneEditActivity target, View source) {
        super(target, source);

        // Stored so that unbind() can reach the activity; this class binds its own views only
        // after super has bound the base ones.
        this.target = target;

        View view;
        target.llScreenEdit = Utils.findRequiredViewAsType(source, R.id.ll_screen_edit, "field 'llScreenEdit'", LinearLayout.class);
        target.mAudioName = Utils.findRequiredViewAsType(source, R.id.audio_name, "field 'mAudioName'", TextView.class);
        // This id comes from com.utility's R rather than the app's, so the layout must use that
        // library's id for this view.
        target.mInfo = Utils.findRequiredViewAsType(source, com.utility.R.id.info, "field 'mInfo'", TextView.class);
        target.mWaveformView = Utils.findRequiredViewAsType(source, R.id.waveform, "field 'mWaveformView'", WaveformView.class);
        target.mStartMarker = Utils.findRequiredViewAsType(source, R.id.startmarker, "field 'mStartMarker'", MarkerView.class);
        target.mEndMarker = Utils.findRequiredViewAsType(source, R.id.endmarker, "field 'mEndMarker'", MarkerView.class);
        // findRequiredView is used instead of findRequiredViewAsType because the raw view is also
        // needed to attach the listener and to keep for unbind().
        view = Utils.findRequiredView(source, R.id.starttext, "field 'mStartText' and method 'onStartTextChanged'");
        target.mStartText = Utils.castView(view, R.id.starttext, "field 'mStartText'", EditText.class);
        startTextView = view;
        // Only onTextChanged is forwarded. It fires on every change, including text the activity
        // sets itself through setText, so onStartTextChanged also runs on programmatic updates.
        startTextTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                // castParam checks that the CharSequence is an Editable and throws, naming both
                // methods, if it is not; an EditText's text is one.
                target.onStartTextChanged(Utils.castParam(p0, "onTextChanged", 0, "onStartTextChanged", 0, Editable.class));
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override
            public void afterTextChanged(Editable p0) {
            }
        };
        ((TextView) view).addTextChangedListener(startTextTextWatcher);
        view = Utils.findRequiredView(source, R.id.endtext, "field 'mEndText' and method 'onEndTextChanged'");
        target.mEndText = Utils.castView(view, R.id.endtext, "field 'mEndText'", EditText.class);
        endTextView = view;
        // Each field gets its own watcher instance so that unbind() can remove each one from its
        // own view.
        endTextTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onEndTextChanged(Utils.castParam(p0, "onTextChanged", 0, "onEndTextChanged", 0, Editable.class));
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override
            public void afterTextChanged(Editable p0) {
            }
        };
        ((TextView) view).addTextChangedListener(endTextTextWatcher);
        view = Utils.findRequiredView(source, R.id.zoom_in, "field 'mZoomInButton' and method 'startZoomIn'");
        target.mZoomInButton = Utils.castView(view, R.id.zoom_in, "field 'mZoomInButton'", ImageView.class);
        zoomInButtonView = view;
        // ButterKnife's DebouncingOnClickListener drops a click that comes before the main thread
        // has run the re-enable posted by the previous click through any such listener, so a quick
        // double tap runs startZoomIn once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startZoomIn(p0);
            }
        });
        // Both zoom buttons are cast to ImageView, so changing their view type in the layout makes
        // binding throw.
        view = Utils.findRequiredView(source, R.id.zoom_out, "field 'mZoomOutButton' and method 'startZoomOut'");
        target.mZoomOutButton = Utils.castView(view, R.id.zoom_out, "field 'mZoomOutButton'", ImageView.class);
        zoomOutButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startZoomOut(p0);
            }
        });
        // Trim, middle and duplicate are LinearLayouts used as buttons; each click goes to its own
        // handler along with the clicked view.
        view = Utils.findRequiredView(source, R.id.btn_trim, "field 'mTrim' and method 'onTrim'");
        target.mTrim = Utils.castView(view, R.id.btn_trim, "field 'mTrim'", LinearLayout.class);
        trimView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTrim(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_middle, "field 'mMiddle' and method 'onMiddle'");
        target.mMiddle = Utils.castView(view, R.id.btn_middle, "field 'mMiddle'", LinearLayout.class);
        middleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMiddle(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_duplicate, "field 'mDuplicate' and method 'onDuplicate'");
        target.mDuplicate = Utils.castView(view, R.id.btn_duplicate, "field 'mDuplicate'", LinearLayout.class);
        duplicateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDuplicate(p0);
            }
        });
        // The two preview timers are only displayed, so they get no listener and unbind() just
        // clears their fields.
        target.mTimerCurrentPreview = Utils.findRequiredViewAsType(source, R.id.timer_current_preview, "field 'mTimerCurrentPreview'", TextView.class);
        target.mTimerPreview = Utils.findRequiredViewAsType(source, R.id.time_size_preview, "field 'mTimerPreview'", TextView.class);
        // The seek bar gets a touch listener, not a change listener. Whatever onTouch returns
        // decides whether the touch is consumed: when it returns true, the SeekBar's own touch
        // handling never sees the event.
        view = Utils.findRequiredView(source, R.id.seekbar_preview, "field 'mSeekbar' and method 'onTouch'");
        target.mSeekbar = Utils.castView(view, R.id.seekbar_preview, "field 'mSeekbar'", SeekBar.class);
        seekbarView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                return target.onTouch(p0, p1);
            }
        });
        // The preview's play button goes to onPlayPreview, separate from the main play button,
        // which uses the shared onClick.
        view = Utils.findRequiredView(source, R.id.play_preview, "field 'mPlayPreview' and method 'onPlayPreview'");
        target.mPlayPreview = Utils.castView(view, R.id.play_preview, "field 'mPlayPreview'", ImageButton.class);
        playPreviewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPlayPreview(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.play, "field 'mPlayButton' and method 'onClick'");
        target.mPlayButton = Utils.castView(view, R.id.play, "field 'mPlayButton'", ImageButton.class);
        playButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_save_preview, "field 'mSavePreview' and method 'onClick'");
        target.mSavePreview = Utils.castView(view, R.id.btn_save_preview, "field 'mSavePreview'", ImageButton.class);
        savePreviewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // These are looked up only, with no listener, so unbind() just clears the activity's
        // fields.
        target.rlWaveArea = Utils.findRequiredViewAsType(source, R.id.rl_wave_area, "field 'rlWaveArea'", RelativeLayout.class);
        target.svControl = Utils.findRequiredViewAsType(source, R.id.sv_control, "field 'svControl'", ScrollView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        // This view is bound only for its click: nothing in the activity holds it, and the
        // description names only the method.
        view = Utils.findRequiredView(source, R.id.rew, "method 'onClick'");
        rewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ffwd, "method 'onClick'");
        ffwdView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.start_time_back, "method 'onClick'");
        startTimeBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.start_time_ahead, "method 'onClick'");
        startTimeAheadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.end_time_back, "method 'onClick'");
        endTimeBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.end_time_ahead, "method 'onClick'");
        endTimeAheadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Read into a local before the field is cleared, so the rest of unbind() can still reach
        // the activity.
        RingtoneEditActivity target = this.target;
        // Unbinding is one-shot; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields lets these views be released with the layout; code in the
        // activity that runs after unbind() sees null here.
        target.llScreenEdit = null;
        target.mAudioName = null;
        target.mInfo = null;
        target.mWaveformView = null;
        target.mStartMarker = null;
        target.mEndMarker = null;
        target.mStartText = null;
        target.mEndText = null;
        target.mZoomInButton = null;
        target.mZoomOutButton = null;
        target.mTrim = null;
        target.mMiddle = null;
        target.mDuplicate = null;
        target.mTimerCurrentPreview = null;
        target.mTimerPreview = null;
        target.mSeekbar = null;
        target.mPlayPreview = null;
        target.mPlayButton = null;
        target.mSavePreview = null;
        target.rlWaveArea = null;
        target.svControl = null;
        target.mToolbar = null;

        // Clearing the listeners drops their hold on the activity.
        ((TextView) startTextView).removeTextChangedListener(startTextTextWatcher);
        // Each watcher and view reference is dropped only after the watcher has been removed,
        // since removal needs both.
        startTextTextWatcher = null;
        startTextView = null;
        ((TextView) endTextView).removeTextChangedListener(endTextTextWatcher);
        endTextTextWatcher = null;
        endTextView = null;
        zoomInButtonView.setOnClickListener(null);
        zoomInButtonView = null;
        zoomOutButtonView.setOnClickListener(null);
        zoomOutButtonView = null;
        trimView.setOnClickListener(null);
        trimView = null;
        middleView.setOnClickListener(null);
        middleView = null;
        duplicateView.setOnClickListener(null);
        duplicateView = null;
        // The seek bar was given a touch listener rather than a click listener, so it is cleared
        // with setOnTouchListener.
        seekbarView.setOnTouchListener(null);
        seekbarView = null;
        playPreviewView.setOnClickListener(null);
        playPreviewView = null;
        playButtonView.setOnClickListener(null);
        playButtonView = null;
        savePreviewView.setOnClickListener(null);
        savePreviewView = null;
        rewView.setOnClickListener(null);
        rewView = null;
        ffwdView.setOnClickListener(null);
        ffwdView = null;
        startTimeBackView.setOnClickListener(null);
        startTimeBackView = null;
        startTimeAheadView.setOnClickListener(null);
        startTimeAheadView = null;
        endTimeBackView.setOnClickListener(null);
        endTimeBackView = null;
        endTimeAheadView.setOnClickListener(null);
        endTimeAheadView = null;

        // The base bindings are cleared last, after this class's own.
        super.unbind();
    }
}
