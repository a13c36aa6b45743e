/*
 * Runs a guided toothbrushing session with a brush attachment that streams readings. An arrow
 * moves tooth by tooth around the mouth, and the session ends with a colour-coded tooth chart and
 * a total score. The start button connects, and onConnect creates the loggers and starts a chain
 * of delayed animations (countdownPreStart, countdownStart, countdown, countdownEnd) that ends in
 * playStart. During play, each arrow segment sets the current tooth, side and area, and
 * onUpdateValue reads them to log data, update the score, raise the too-hard warning and pause or
 * resume. When the arrow sequence ends, endTraining uploads the log and endAnimetion shows the
 * results. nowState gates which callbacks and clicks take effect.
 */
package com.valtelin.jp.mouthstatus.Fragment.Training;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtelin.jp.gum.common.Utils.FirmwareDialogs;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.LogPostUtil;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.fragment.AbstractSettingFragment;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentBrushTargetInfo;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentBrushingTimeManager;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentLogger;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentToothLogger;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentToothLoggerData;
import com.valtelin.jp.mouthstatus.Activity.HomeActivity;
import com.valtelin.jp.mouthstatus.R;
import com.valtelin.jp.mouthstatus.Utils.DataPostUtils;
import com.valtelin.jp.mouthstatus.View.TrainingGraphView;
import com.valtelin.jp.mouthstatus.dialog.QAitemDialog;
import com.valtelin.jp.mouthstatus.pojo.DeviesLogEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class TrainingMainFragment extends AbstractSettingFragment
        implements HomeActivity.OnDeviceListener {
    /**
     * Static, so one value is shared by every instance; newInstance and onAttach both overwrite
     * it, and all calls to the host activity go through whichever activity was stored last.
     */
    private static HomeActivity mParentActivity;
    /**
     * Read from the container in onCreateView and only handed back through getContainerWidth.
     */
    private int containerWidth;
    /**
     * Moves PRESTART → COUNTDOWN → PLAYING → END → ENDANIME; device callbacks and button handlers
     * check it before acting, so the same event can mean different things at different stages.
     */
    private GameState nowState;
    private TrainingGraphView graphView;
    private SharedPreferenceUtil mSharedPreferenceUtil;
    /**
     * Filled from the server reply in postLog; it stays empty until an upload succeeds, and
     * nextMouthLog passes on whatever it holds at that moment.
     */
    private String mouthLogUrl = "";

    @Bind(R.id.position_layout) RelativeLayout layout;
    @Bind(R.id.advice_text) TextView adviceText;
    @Bind(R.id.surface_view) RelativeLayout graphArea;
    @Bind(R.id.score_text) TextView scoreText;
    @Bind(R.id.position_image) ImageView position;
    /**
     * Index i is tooth number i + 1, the same numbering used by plaquLevels and by the per-tooth
     * averages in endAnimetion.
     */
    @Bind({R.id.dental_chart_1,
            R.id.dental_chart_2,
            R.id.dental_chart_3,
            R.id.dental_chart_4,
            R.id.dental_chart_5,
            R.id.dental_chart_6,
            R.id.dental_chart_7,
            R.id.dental_chart_8,
            R.id.dental_chart_9,
            R.id.dental_chart_10,
            R.id.dental_chart_11,
            R.id.dental_chart_12,
            R.id.dental_chart_13,
            R.id.dental_chart_14,
            R.id.dental_chart_15,
            R.id.dental_chart_16,
            R.id.dental_chart_17,
            R.id.dental_chart_18,
            R.id.dental_chart_19,
            R.id.dental_chart_20,
            R.id.dental_chart_21,
            R.id.dental_chart_22,
            R.id.dental_chart_23,
            R.id.dental_chart_24,
            R.id.dental_chart_25,
            R.id.dental_chart_26,
            R.id.dental_chart_27,
            R.id.dental_chart_28,
            R.id.dental_chart_29,
            R.id.dental_chart_30,
            R.id.dental_chart_31,
            R.id.dental_chart_32}) ImageView[] toothImageView;
    /**
     * Overlays that pulse over teeth with plaque; plaquLevelAnime sets their colour, visibility
     * and animators by the same tooth index.
     */
    @Bind({R.id.dental_chart_anime_1,
            R.id.dental_chart_anime_2,
            R.id.dental_chart_anime_3,
            R.id.dental_chart_anime_4,
            R.id.dental_chart_anime_5,
            R.id.dental_chart_anime_6,
            R.id.dental_chart_anime_7,
            R.id.dental_chart_anime_8,
            R.id.dental_chart_anime_9,
            R.id.dental_chart_anime_10,
            R.id.dental_chart_anime_11,
            R.id.dental_chart_anime_12,
            R.id.dental_chart_anime_13,
            R.id.dental_chart_anime_14,
            R.id.dental_chart_anime_15,
            R.id.dental_chart_anime_16,
            R.id.dental_chart_anime_17,
            R.id.dental_chart_anime_18,
            R.id.dental_chart_anime_19,
            R.id.dental_chart_anime_20,
            R.id.dental_chart_anime_21,
            R.id.dental_chart_anime_22,
            R.id.dental_chart_anime_23,
            R.id.dental_chart_anime_24,
            R.id.dental_chart_anime_25,
            R.id.dental_chart_anime_26,
            R.id.dental_chart_anime_27,
            R.id.dental_chart_anime_28,
            R.id.dental_chart_anime_29,
            R.id.dental_chart_anime_30,
            R.id.dental_chart_anime_31,
            R.id.dental_chart_anime_32}) ImageView[] gridImageView;

    /**
     * The three labels under the stop button, timer and restart button; hidden and set transparent
     * in onCreateView, then faded in by countdownStart.
     */
    @Bind({R.id.training_main_stop_label, R.id.text_timer_label, R.id.training_main_restart_label}) ImageView[] imageLavels;
    @Bind(R.id.level_bad) ImageView levelBad;
    @Bind(R.id.level_mid) ImageView levelMid;
    @Bind(R.id.level_good) ImageView levelGood;

    @Bind(R.id.start_button) ImageView startButton;
    @Bind(R.id.training_main_stop) ImageView stopButton;
    @Bind(R.id.training_main_restart) ImageView restartButton;
    @Bind(R.id.text_timer) TextView timerText;
    /**
     * Six guide views, one per mouth area, shown one at a time in guideCount order; each gets its
     * own frame animation in initGridAnime.
     */
    @Bind({R.id.imageview1, R.id.imageview2, R.id.imageview3, R.id.imageview4, R.id.imageview5, R.id.imageview6}) View[] gridAnimeView;
    @Bind(R.id.finish_view) RelativeLayout finishView;
    @Bind(R.id.total_score_text) TextView totalScore;
    @Bind(R.id.total_score_image) ImageView totalScoreImage;
    @Bind(R.id.finish_image) ImageView finishImage;
    @Bind(R.id.mouthlog_button) ImageView mouthlogButton;
    @Bind(R.id.too_hard_layout) RelativeLayout tooHardLayout;

    /**
     * Brushing seconds per tooth and side from the time manager; getTime searches it when each
     * toothInfo is built.
     */
    List<GPAttachmentBrushTargetInfo> allList;
    /**
     * Per-tooth plaque level indexed by tooth number − 1; -1 is treated as no tooth, 0 as no
     * plaque, and 1–3 pick a colour and a message.
     */
    Integer[] plaquLevels;

    /**
     * Index of the next area prompt. countdownStart uses entry 0, and each of the five fade-in
     * segments uses one more, so 1 + 5 = 6 uses fit the six prompts exactly.
     */
    int adviceCounter = 0;

    List<AnimationDrawable> gridAnim;
    AnimationDrawable nowGridAnim;


    /**
     * Area prompts in the order the arrow visits the six areas; the first is shown before play and
     * the rest are queued through viewText[2].
     */
    String[] advice
            = {"右下の内側からみがきましょう。",
            "次は左上の内側をみがきましょう。",
            "次は右上の外側をみがきましょう。",
            "次は左下の外側をみがきましょう。",
            "次は右下の噛み合わせをみがきましょう。",
            "最後に、左上の噛み合わせをみがきましょう。"};

    /**
     * Indexed by plaque level 0–3; level 0 maps to an empty string, so a clean tooth adds no text
     * to the advice rotation.
     */
    String[] plaqu =
            {"",
                    "＜プラークレベル１＞\n歯の1/3にプラークやその他の汚れがついています。",
                    "＜プラークレベル２＞\n歯の1/3〜2/3にプラークやその他の汚れがついています。",
                    "＜プラークレベル３＞\n歯の1/3〜2/3以上にプラークやその他の汚れがついています。"};

    /**
     * Indexed by the attachment's feedback code; the table has entries for codes 0–7, and codes 0
     * and 7 map to empty text, which updateAdvice skips.
     */
    String[] feedbackComment
            = {"",
            "歯を１本１本、丁寧にみがけています！\nその調子で、つづけてくださいね。",
            "歯を２、３本、まとめてみがいています。\n１本ずつ丁寧にみがけば、もっと高得点が狙えますよ。",
            "ハブラシがやや大きく動いています。\n数本まとめてではなく、1本ずつ、丁寧にみがきましょう",
            "ハブラシが大きく動いています。\n力を入れ過ぎると、ハグキを傷めてしまいます。",
            "ハブラシを横にしてみがくのがオススメです",
            "一方方向にハブラシを動かすことをオススメします",
            ""};
    /**
     * Three message slots: 0 holds device feedback, 1 holds plaque text set at each tooth, and 2
     * holds the next area prompt. updateAdvice shows the last non-empty one, so an area prompt
     * beats plaque text, which beats feedback.
     */
    String[] viewText = {"", "", ""};

    MediaPlayer mediaPlayer;
    /**
     * Shared between initSound and feadoutBGM; the fade lowers it in steps until it is no longer
     * above 0.
     */
    float volume = 1;

    /**
     * Set in playStart; stopViewing offers the quit dialog only after this, so pauses during the
     * countdown never ask to finish.
     */
    boolean isStartFlg = false;
    /**
     * True while the session is running and not paused; it gates the timer and lets the stop and
     * restart buttons ignore presses that would repeat the current state.
     */
    boolean isAnimation = true;
    /**
     * Set when the arrow sequence ends; it freezes the timer and stops updateAdvice from starting
     * another advice cycle.
     */
    boolean isEndFlg = false;
    /**
     * True from the start of an area fade-out to the end of the next fade-in, so the timer does
     * not count seconds spent moving between areas.
     */
    boolean isChengeArea = false;
    boolean isViewTooHard = false;
    /**
     * Starts true, so the first brushing reading in play calls restartViewing. While it is true,
     * readings are not logged or reported to the attachment.
     */
    boolean isStopDevice = true;

    /**
     * timerCounter is the elapsed seconds shown. stopTimerCounter counts timer ticks since the
     * last brushing reading, and onUpdateValue pauses the session once it reaches 3.
     */
    int timerCounter = 0;
    long currentTime = 0;

    Dialog stopDialog = null;
    int stopTimerCounter = 0;

    /**
     * Shown and then lowered by one per one-second fade; once it drops below 0 the text becomes
     * START.
     */
    int countdownTime = 3;
    int guideCount = 0;
    /**
     * Set when a countdown animator is cancelled; Android still calls onAnimationEnd after a
     * cancel, and this flag stops that call from moving the countdown on.
     */
    boolean isAnimeCancel = false;

    /**
     * Infinite pulse animators for plaque overlays; built in plaquLevelAnime, started in playStart
     * and paused or resumed with the session.
     */
    List<ObjectAnimator> glidAnimtions;

    boolean isUsePlaqu = true;
    /**
     * nowToothNo and nowSide stay -1 until the first timed arrow segment starts; onUpdateValue
     * logs data only when nowToothNo is not -1.
     */
    int nowToothNo = -1;
    int nowSide = -1;

    /**
     * Holds the one short area-change sound played by areaChenge; it is released in onPause.
     */
    private SoundPool mSoundPool;
    private int mSoundId;

    /**
     * Both loggers are created on the first connect in PRESTART and then kept, so a reconnect does
     * not reset the recorded data.
     */
    GPAttachmentLogger logger;
    GPAttachmentToothLogger toothLogger;

    /**
     * The mouth area passed to the attachment through the matching startBrushingAt call; NONE
     * marks transition segments and sends nothing.
     */
    private enum BrushingAt {
        UpperRight,
        UpperFront,
        UpperLeft,
        LowerLeft,
        LowerFront,
        LowerRight,
        NONE
    }

    BrushingAt nowBrushingAt = BrushingAt.NONE;


    /**
     * Used for every delayed step (countdown, end animation, volume fade) and to post view updates
     * from onUpdateValue; onPause clears its queue and onDetach drops it.
     */
    Handler mHander = new Handler();
    /**
     * animeSet plays the whole arrow path in sequence; animeSetAdvice is one fade-in, hold,
     * fade-out advice cycle and is rebuilt before each cycle.
     */
    AnimatorSet animeSet;
    AnimatorSet animeSetAdvice;
    ObjectAnimator swipeAnimator;
    ObjectAnimator countdownAnimator;

    public TrainingMainFragment() {
    }

    /**
     * Stores the activity in the shared static field before any lifecycle callback runs; the
     * arguments bundle is empty.
     */
    public static TrainingMainFragment newInstance(Activity parentActivity) {
        TrainingMainFragment fragment = new TrainingMainFragment();
        Bundle args = new Bundle();
        mParentActivity = (HomeActivity) parentActivity;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reassigns the static activity reference so it points at the activity this instance is
     * attached to.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public int getContainerWidth() {
        return this.containerWidth;
    }

    /**
     * Sets up the views and all animators, then leaves the screen in the pre-start look.
     * SharedPreferenceUtil must exist before initData, which reads the stored user, and
     * ButterKnife.bind must come first because initData builds animators on the bound views.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerWidth = container.getWidth();
        View rootView = inflater.inflate(R.layout.fragment_training, container, false);
        mSharedPreferenceUtil = new SharedPreferenceUtil(mParentActivity);
        ButterKnife.bind(this, rootView);
        this.initData();
        graphView = new TrainingGraphView(mParentActivity.getApplicationContext());
        graphArea.addView(graphView);
        // A zero-duration alpha animator makes a view transparent at once, so later fade-ins such
        // as countdownEnd's start from an invisible arrow.
        ObjectAnimator feedout = ObjectAnimator.ofFloat(layout, "alpha", 1, 0);
        feedout.setDuration(0);
        feedout.start();
        feedout = ObjectAnimator.ofFloat(adviceText, "alpha", 1, 0);
        feedout.setDuration(0);
        feedout.start();
        levelBad.setVisibility(View.GONE);
        levelMid.setVisibility(View.GONE);
        levelGood.setVisibility(View.GONE);
        finishView.setVisibility(View.GONE);
        mouthlogButton.setVisibility(View.GONE);
        scoreText.setText("00");
        tooHardLayout.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        restartButton.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);
        for (ImageView imageLavel : imageLavels) {
            imageLavel.setVisibility(View.GONE);
            ObjectAnimator fo = ObjectAnimator.ofFloat(imageLavel, "alpha", 1, 0);
            fo.setDuration(0);
            fo.start();
        }
        // The start button acts only in this state.
        nowState = GameState.PRESTART;
        return rootView;
    }

    /**
     * Resets the smoothed too-hard value so a new visit starts with no warning, and subscribes to
     * device callbacks.
     */
    @Override
    public void onResume() {
        super.onResume();
        tooHardValue = 0.0;
        mParentActivity.addDeviceListener(this);
        mParentActivity.setReconnect(true);
    }

    /**
     * Pauses everything running and then tears down the device link in order: stop streaming,
     * block auto-reconnect, disconnect, unsubscribe.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (swipeAnimator.isRunning()) {
            swipeAnimator.pause();
        }
        if (animeSet.isRunning()) {
            animeSet.pause();
        }
        if (animeSetAdvice.isRunning()) {
            animeSetAdvice.pause();
        }
        this.isAnimation = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        for (ObjectAnimator anime : glidAnimtions) {
            anime.pause();
        }
        if (nowGridAnim != null && nowGridAnim.isRunning()) {
            nowGridAnim.stop();
        }
        if (countdownAnimator != null && countdownAnimator.isRunning()) {
            countdownAnimator.pause();
        }
        L.d("dev onPause");
        mParentActivity.stopStreaming();
        mParentActivity.setReconnect(false);
        mParentActivity.disconnect();
        mParentActivity.removeDeviceListener(this);
        // Clearing the queue also drops pending delayed steps, such as a countdown step, the
        // 4-second end animation or the remaining volume-fade steps.
        mHander.removeCallbacksAndMessages(null);
        mSoundPool.release();
    }

    /**
     * Stops the frame animations and cancels the countdown, then detaches drawables and views so
     * they are not held after the fragment goes.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        L.d("dev onDetach");
        for (AnimationDrawable anime : gridAnim) {
            if (anime.isRunning()) {
                anime.stop();
            }
        }

        // Cancelling fires onAnimationCancel, which sets isAnimeCancel, so the countdown chain
        // cannot restart from its end callback.
        if(countdownAnimator != null) {
            countdownAnimator.cancel();
            countdownAnimator = null;
            L.d("countdownAnimator onDetach");
        }

        gridAnim = null;

        for (View view: gridAnimeView) {
            view.setBackground(null);
        }

        mHander = null;

        graphView.stopDraw();
        graphArea.removeAllViews();
        graphView = null;

        // The player may already be null if feadoutBGM finished its fade and released it.
        if (mediaPlayer != null) {
            L.d("dev onDetach mediaPlayer not null");
            L.d("dev onDetach mediaPlayer isPlaying");
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 時間帯に応じた挨拶をアニメーション表示する
     */
    private void preStart() {
        Calendar calendar = Calendar.getInstance();
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        String advice;
        if (h < 5) {
            advice = "こんばんは。\n歯みがきをはじめましょう";
        } else if (h < 11) {
            advice = "おはようございます。\n歯みがきをはじめましょう";
        } else if (h < 17) {
            advice = "こんにちは。\n歯みがきをはじめましょう";
        } else {
            advice = "こんばんは。\n歯みがきをはじめましょう";
        }
        adviceText.setText(advice);

        // Starts 30 dp below the resting position and rises into place while fading in; getMove
        // turns the dp values into pixels.
        PropertyValuesHolder holderYS = PropertyValuesHolder.ofFloat("translationY", getMove(30), getMove(0));
        PropertyValuesHolder holderAS = PropertyValuesHolder.ofFloat("alpha", 0, 1);

        ObjectAnimator objectAnimatorStart = ObjectAnimator.ofPropertyValuesHolder(adviceText, holderYS, holderAS);
        objectAnimatorStart.setDuration(1000);
        objectAnimatorStart.setStartDelay(500);
        objectAnimatorStart.start();
    }

    /**
     * Setting COUNTDOWN first means a second connect event no longer reaches countdownPreStart.
     * The greeting and start button fade for 1 s, and countdownStart is queued for the moment they
     * finish.
     */
    private void countdownPreStart() {
        this.nowState = GameState.COUNTDOWN;
        PropertyValuesHolder holderYS = PropertyValuesHolder.ofFloat("translationY", getMove(0), getMove(-30));
        PropertyValuesHolder holderAS = PropertyValuesHolder.ofFloat("alpha", 1, 0);

        ObjectAnimator objectAnimatorStart = ObjectAnimator.ofPropertyValuesHolder(adviceText, holderYS, holderAS);
        objectAnimatorStart.setDuration(1000);
        objectAnimatorStart.start();

        ObjectAnimator fo = ObjectAnimator.ofFloat(startButton, "alpha", 1, 0);
        fo.setDuration(1000);
        fo.start();

        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdownStart();
            }
        }, 1000);
    }

    /**
     * Shows the first area prompt and fades in the controls and the first countdown number.
     * countdown is queued 1200 ms later, after the 1 s fade-ins have finished.
     */
    private void countdownStart() {
        adviceText.setText(advice[adviceCounter]);
        adviceCounter++;

        PropertyValuesHolder holderYS = PropertyValuesHolder.ofFloat("translationY", getMove(30), getMove(0));
        // The controls rise a shorter 10 dp, against 30 dp for the advice text.
        PropertyValuesHolder holderY1 = PropertyValuesHolder.ofFloat("translationY", getMove(10), getMove(0));
        PropertyValuesHolder holderAS = PropertyValuesHolder.ofFloat("alpha", 0, 1);

        ObjectAnimator objectAnimatorStart = ObjectAnimator.ofPropertyValuesHolder(adviceText, holderYS, holderAS);
        objectAnimatorStart.setDuration(1000);
        objectAnimatorStart.start();

        ObjectAnimator objectAnimatorStart1 = ObjectAnimator.ofPropertyValuesHolder(stopButton, holderY1, holderAS);
        objectAnimatorStart1.setDuration(1000);
        objectAnimatorStart1.start();

        ObjectAnimator objectAnimatorStart2 = ObjectAnimator.ofPropertyValuesHolder(restartButton, holderY1, holderAS);
        objectAnimatorStart2.setDuration(1000);
        objectAnimatorStart2.start();

        stopButton.setVisibility(View.VISIBLE);
        restartButton.setVisibility(View.VISIBLE);

        for (ImageView imageLavel : imageLavels) {
            imageLavel.setVisibility(View.VISIBLE);
            ObjectAnimator oas = ObjectAnimator.ofPropertyValuesHolder(imageLavel, holderY1, holderAS);
            oas.setDuration(1000);
            oas.start();
        }

        timerText.setVisibility(View.VISIBLE);

        timerText.setText(String.format("%d", countdownTime));
        ObjectAnimator objectAnimatorStart3 = ObjectAnimator.ofPropertyValuesHolder(timerText, holderY1, holderAS);
        objectAnimatorStart3.setDuration(1000);
        objectAnimatorStart3.start();

        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdown();
            }
        }, 1200);
    }

    /**
     * Each call fades the number out over 1 s, then its end callback lowers countdownTime and
     * either shows the next number and calls itself, or shows START. Starting from 3, the numbers
     * 3, 2, 1 and 0 are shown, so four fades and about 4 s pass before countdownEnd.
     */
    private void countdown() {
        L.d("count down " + countdownTime);
        countdownAnimator = ObjectAnimator.ofFloat(timerText, "alpha", 1, 0);
        countdownAnimator.setDuration(1000);
        countdownAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!isAnimeCancel) {
                    countdownTime--;
                    if (countdownTime < 0) {
                        timerText.setText("START");
                        countdownEnd();
                    } else {
                        timerText.setText(String.format("%d", countdownTime));
                        countdown();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                isAnimeCancel = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                L.d("count onAnimationRepeat " + countdownTime);
            }
        });
        countdownAnimator.start();
    }

    /**
     * The countdown has finished, so its reference is dropped. The arrow is placed at once at (34,
     * 10) dp and -85°, the start of the first toothInfo segment, while it fades in over 2 s.
     */
    private void countdownEnd() {
        countdownAnimator = null;
        ObjectAnimator feedin = ObjectAnimator.ofFloat(layout, "alpha", 0, 1);
        feedin.setDuration(2000);
        feedin.start();
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("translationX", getMove(0), getMove(34));
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("translationY", getMove(0), getMove(10));
        PropertyValuesHolder holderRotaion = PropertyValuesHolder.ofFloat("rotation", 0, -85);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(layout, holderX, holderY, holderRotaion);
        objectAnimator.setDuration(0);
        objectAnimator.start();

        // The START text fades over 1 s, and playStart runs when the fade ends unless a cancel
        // came first.
        ObjectAnimator feedout = ObjectAnimator.ofFloat(timerText, "alpha", 1, 0);
        feedout.setDuration(1000);
        feedout.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!isAnimeCancel) {
                    playStart();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                isAnimeCancel = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        feedout.start();
    }

    /**
     * Starts the session: music, logging, the arrow path, the arrow's side-to-side wiggle, the
     * plaque pulses and the first area guide. nowState becomes PLAYING here, so only readings
     * after this point are logged.
     */
    private void playStart() {
        mediaPlayer.start();
        this.nowState = GameState.PLAYING;
        logger.startLogging();
        isStartFlg = true;
        animeSet.start();
        swipeAnimator.start();
        // The timer text was faded out by countdownEnd, so it is restored to full opacity before
        // updateTime writes 0:00 into it.
        ObjectAnimator feedout = ObjectAnimator.ofFloat(timerText, "alpha", 0, 1);
        feedout.setDuration(0);
        feedout.start();
        isAnimation = true;

        // The restart button is dimmed and the stop button shown at full strength to show the
        // session is running; stopViewing and restartViewing swap these.
        ObjectAnimator.ofFloat(restartButton, "alpha", 1, 0.5f).setDuration(0).start();
        ObjectAnimator.ofFloat(stopButton, "alpha", 0.5f, 1).setDuration(0).start();

        // The one-second timer tick in onUpdateValue is measured from this moment.
        currentTime = System.currentTimeMillis();

        updateTime();

        // Fading out the first area prompt hands over to updateAdvice, which starts the repeating
        // advice cycle.
        PropertyValuesHolder holderYE = PropertyValuesHolder.ofFloat("translationY", getMove(0), getMove(-30));
        PropertyValuesHolder holderAE = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        ObjectAnimator objectAnimatorEnd = ObjectAnimator.ofPropertyValuesHolder(adviceText, holderYE, holderAE);
        objectAnimatorEnd.setDuration(1000);
        objectAnimatorEnd.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                updateAdvice();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimatorEnd.start();

        // guideCount is 0 here, so the first area's guide view and frame animation start.
        gridAnimeView[guideCount].setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(gridAnimeView[guideCount], "alpha", 0, 1).setDuration(2000).start();

        nowGridAnim = gridAnim.get(guideCount);
        nowGridAnim.start();

        for (ObjectAnimator anime : glidAnimtions) {
            anime.start();
        }
    }

    /**
     * Shows the last non-empty message slot, or a blank, clears all three slots and runs a new
     * advice cycle. That cycle's end callback calls this method again, so it repeats every 4 s (1
     * s in, 2 s hold, 1 s out) until isEndFlg is set.
     */
    private void updateAdvice() {
        if (!isEndFlg) {
            adviceText.setText("");
            for (String text : viewText) {
                if (!text.isEmpty()) {
                    adviceText.setText(text);
                }
            }
            viewText[0] = "";
            viewText[1] = "";
            viewText[2] = "";
            // A fresh AnimatorSet is built each time and stored in the field, so the pause and
            // resume calls elsewhere act on the cycle that is currently running.
            adviceAnimeInit();
            animeSetAdvice.start();
        }
    }

    /**
     * Called about once a second; for example, timerCounter 75 shows "1:15". Both counters advance
     * only while the session runs outside an area change, so paused time is not counted toward the
     * 3-tick pause rule.
     */
    private void updateTime() {
        if (!isEndFlg && !isChengeArea && isAnimation) {
            int m = timerCounter / 60;
            int s = timerCounter % 60;
            timerText.setText(String.format("%d:%02d", m, s));
            timerCounter++;
            stopTimerCounter++;
        }
    }

    /**
     * Pauses the arrow path, the advice cycle, the music, the plaque pulses and the area guide,
     * then asks whether to finish once play has begun.
     */
    private void stopViewing() {
        if (swipeAnimator.isRunning()) {
            swipeAnimator.pause();
        }
        if (animeSet.isRunning()) {
            animeSet.pause();
        }
        if (animeSetAdvice.isRunning()) {
            animeSetAdvice.pause();
        }
        isAnimation = false;
        ObjectAnimator.ofFloat(restartButton, "alpha", 0.5f, 1).setDuration(0).start();
        ObjectAnimator.ofFloat(stopButton, "alpha", 1, 0.5f).setDuration(0).start();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        for (ObjectAnimator anime : glidAnimtions) {
            anime.pause();
        }
        if (nowGridAnim != null && nowGridAnim.isRunning()) {
            nowGridAnim.stop();
        }
        if (isStartFlg) {
            stopDialog();
        }
    }

    /**
     * Resumes only the animators that are actually paused, so on the first brushing reading after
     * playStart, with nothing paused, it mainly sets isAnimation and the button look. Any open
     * quit dialog is closed.
     */
    private void restartViewing() {
        if (swipeAnimator.isPaused()) {
            swipeAnimator.resume();
        }
        if (animeSet.isPaused()) {
            animeSet.resume();
        }
        if (animeSetAdvice.isPaused()) {
            animeSetAdvice.resume();
        }
        isAnimation = true;
        ObjectAnimator.ofFloat(restartButton, "alpha", 1, 0.5f).setDuration(0).start();
        ObjectAnimator.ofFloat(stopButton, "alpha", 0.5f, 1).setDuration(0).start();
        mediaPlayer.start();
        for (ObjectAnimator anime : glidAnimtions) {
            anime.resume();
        }
        nowGridAnim.start();
        if (stopDialog != null) {
            stopDialog.dismiss();
            stopDialog = null;
        }
    }

    /**
     * Builds the dialog only if none is showing. OK finishes logging and uploads with isNext set
     * to true, which opens the result page on success. Cancel only forgets the dialog, so the
     * session stays paused until the user restarts it or brushes again.
     */
    private void stopDialog() {
        if (stopDialog == null) {
            stopDialog = Utils.makeAlert(this.getActivity(),
                    "", "歯みがきを終了しますか？",
                    "OK",
                    "キャンセル",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            logger.finishLogging();
                            postLog(true);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            stopDialog = null;
                        }
                    });
        }
    }

    /**
     * Blocks auto-reconnect and starts the graph's end animation. After 4000 ms it switches to
     * ENDANIME and shows the results. Meanwhile the music fades and the log is uploaded without
     * leaving the screen, so mouthLogUrl is ready for the button.
     */
    private void endTraining() {
        mParentActivity.setReconnect(false);
        graphView.enfAnime();
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                nowState = GameState.ENDANIME;
                endAnimetion();
            }
        }, 4000);
        feadoutBGM();
        postLog(false);
    }

    /**
     * Opens the questionnaire and posts the chosen items. It then tints each tooth by its average
     * score and shows the total score with a matching image and message. Teeth stored as -1 (no
     * tooth) keep the tint set by plaquLevelAnime.
     */
    private void endAnimetion() {
        QAitemDialog dialog = new QAitemDialog();
        dialog.SetOnSendSelectItemsListener(new QAitemDialog.OnSendSelectItemsListener() {
            @Override
            public void onSendSelectItems(String items) {
                postItems(items);
            }
        });
        dialog.show(getFragmentManager(), QAitemDialog.class.getName());

        //歯の状態を取得
        User user = new User();
        user.parseJson(mSharedPreferenceUtil.get("api_current_user", "-1"));
        Integer[] level = User.parsePlaque(user.toothStatuses);


        // The total score uses the same limits as the per-tooth colours and the live display:
        // below 30 bad, below 60 mid, otherwise good. For example, a total of 45 picks the mid
        // image and message.
        int logQuarty = logger.brushing_total_value;

        toothLogger.calculate();
        float[] average = new float[32];
        // Tooth numbers 1–32 go to indexes 0–31, and the per-side averages of a tooth are summed.
        // The sum is then divided by the sides guided: 2 for teeth 6-11 and 22-27, else 3. For
        // example, sides at 60, 45 and 30 give 135 / 3 = 45, which is the mid colour.
        for (int i = 0; i < 32; i++) {
            average[i] = 0;
        }
        for (GPAttachmentToothLoggerData data : toothLogger.getLogResultArray()) {
            average[data.no - 1] += data.avarage;
        }

        int cidGood = Utils.getColor(getActivity().getApplicationContext(), R.color.training_finish_good);
        int cidMid = Utils.getColor(getActivity().getApplicationContext(), R.color.training_finish_mid);
        int cidBad = Utils.getColor(getActivity().getApplicationContext(), R.color.training_finish_bad);

        for (int i = 0; i < 32; i++) {
            if (level[i] != -1) {
                float ave = average[i] / ((i > 4 && i < 11) || (i > 20 && i < 27) ? 2 : 3);
                if (ave < 30) {
                    toothImageView[i].setColorFilter(cidBad, PorterDuff.Mode.SRC_ATOP);
                } else if (ave < 60) {
                    toothImageView[i].setColorFilter(cidMid, PorterDuff.Mode.SRC_ATOP);
                } else {
                    toothImageView[i].setColorFilter(cidGood, PorterDuff.Mode.SRC_ATOP);
                }
            }
            L.d("log => " + average[i] / 3);
        }
        L.d("log " + logQuarty);

        PropertyValuesHolder holderYS = PropertyValuesHolder.ofFloat("translationY", getMove(30), getMove(0));
        PropertyValuesHolder holderAS = PropertyValuesHolder.ofFloat("alpha", 0, 1);

        PropertyValuesHolder holderYS1 = PropertyValuesHolder.ofFloat("translationY", getMove(0), getMove(-30));
        PropertyValuesHolder holderAS1 = PropertyValuesHolder.ofFloat("alpha", 1, 0);

        ObjectAnimator objectAnimatorStart = ObjectAnimator.ofPropertyValuesHolder(adviceText, holderYS, holderAS);
        objectAnimatorStart.setDuration(1000);
        objectAnimatorStart.start();

        totalScore.setText(""+logQuarty);
        ObjectAnimator.ofPropertyValuesHolder(totalScore, holderYS, holderAS).setDuration(1000).start();
        ObjectAnimator.ofPropertyValuesHolder(totalScoreImage, holderYS, holderAS).setDuration(1000).start();
        ObjectAnimator.ofPropertyValuesHolder(finishImage, holderYS, holderAS).setDuration(1000).start();


        if (logQuarty < 30) {
            finishImage.setImageResource(R.mipmap.finish_bad);
            adviceText.setText("おつかれさまでした。\n次回はみがき残しをなくしましょう。");
        } else if (logQuarty < 60) {
            finishImage.setImageResource(R.mipmap.finish_mid);
            adviceText.setText("おつかれさまでした。\n１本ずつ丁寧にみがけば、もっと高得点が狙えますよ。");
        } else {
            finishImage.setImageResource(R.mipmap.finish_good);
            adviceText.setText("おつかれさまでした。\nこの調子で、毎日つづけてくださいね。");
        }

        // The result panel replaces the live graph, and the stop, restart, label and timer
        // controls fade up and out before finishAnime brings in the result-page button 1 s later.
        finishView.setVisibility(View.VISIBLE);
        graphArea.setVisibility(View.INVISIBLE);

        ObjectAnimator.ofPropertyValuesHolder(stopButton, holderYS1, holderAS1).setDuration(1000).start();
        ObjectAnimator.ofPropertyValuesHolder(restartButton, holderYS1, holderAS1).setDuration(1000).start();
        for (ImageView imageLavel : imageLavels) {
            ObjectAnimator.ofPropertyValuesHolder(imageLavel, holderYS1, holderAS1).setDuration(1000).start();
        }
        ObjectAnimator.ofPropertyValuesHolder(timerText, holderYS1, holderAS1).setDuration(1000).start();
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishAnime();
            }
        }, 1000);
    }

    /**
     * The stop and restart buttons are removed from layout here, after their fade-out, so they
     * cannot be pressed on the result screen.
     */
    private void finishAnime() {
        mouthlogButton.setVisibility(View.VISIBLE);
        restartButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);

        PropertyValuesHolder holderYS = PropertyValuesHolder.ofFloat("translationY", getMove(30), getMove(0));
        PropertyValuesHolder holderAS = PropertyValuesHolder.ofFloat("alpha", 0, 1);

        ObjectAnimator objectAnimatorStart = ObjectAnimator.ofPropertyValuesHolder(mouthlogButton, holderYS, holderAS);
        objectAnimatorStart.setDuration(1000);
        objectAnimatorStart.start();

    }

    /**
     * Uploads the logger's data. On success it keeps the result-page URL from the reply and, when
     * isNext is true, replaces this fragment with the web view at once. On failure it only logs
     * and shows the alert for code "0".
     */
    private void postLog(final boolean isNext) {
        LogPostUtil postUtil = new LogPostUtil(getActivity());
        postUtil.setCallbacks(new LogPostUtil.OnLogPostFinish() {
            @Override
            public void success(String result) {
                L.d("postLog success =>" + result);
                DeviesLogEntity entity = DeviesLogEntity.fromJson(result);
                mouthLogUrl = entity.getDeviceLog();
                if (isNext){
                    TrainingWebviewFragment fragment
                            = TrainingWebviewFragment.newInstance(mouthLogUrl, mParentActivity);
                    mParentActivity
                            .getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container,
                                    fragment,
                                    TrainingWebviewFragment.class.getName())
                            .commit();
                }
            }

            @Override
            public void failed(String result) {
                L.d("postLog failed =>" + result);
                Utils.makeAlert(mParentActivity, "0", null, null);
            }
        });
        // The value 4 is passed to logPost unchanged.
        postUtil.logPost(logger, 4);
    }

    /**
     * Sends the questionnaire answers; the outcome is only written to the log and does not change
     * the screen.
     */
    private void postItems(String items) {
        HomeActivity activity = (HomeActivity) getActivity();
        DataPostUtils dpUtils = new DataPostUtils(activity);
        dpUtils.setCallbacks(new DataPostUtils.OnDataPostFinish() {
            @Override
            public void success(String result) {
                L.d("success => " + result);
            }

            @Override
            public void failed(String result) {
                L.d("failed => " + result);
            }
        });
        dpUtils.postUseItem(items);
    }

    /**
     * initAnimePosTime must run first, because it fills plaquLevels, allList and toothInfoList,
     * which the toothInfo constructors, arrowAnimeInit and the plaque overlays depend on.
     */
    private void initData() {
        this.initAnimePosTime();
        initGridAnime();
        swipeAnimeInit();
        adviceAnimeInit();
        arrowAnimeInit();
        plaquLevelAnime();
        initSound();
    }

    /**
     * Gives each of the six guide views a frame animation, then hides them and makes them
     * transparent until playStart or a fade-in shows one.
     */
    private void initGridAnime() {
        gridAnim = new ArrayList<>();
        initGridAnime("guide_1218_f_%05d", gridAnimeView[0]);
        initGridAnime("guide_1218_c_%05d", gridAnimeView[1]);
        initGridAnime("guide_1218_a_%05d", gridAnimeView[2]);
        initGridAnime("guide_1218_d_%05d", gridAnimeView[3]);
        initGridAnime("guide_1218_e_%05d", gridAnimeView[4]);
        initGridAnime("guide_1218_b_%05d", gridAnimeView[5]);
        for (View view : gridAnimeView) {
            view.setVisibility(View.GONE);
            ObjectAnimator.ofFloat(view, "alpha", 1, 0).setDuration(0).start();
        }
    }

    /**
     * Adds 30 frames using every second numbered resource, so the key formatted with 0, 2, … 58
     * (for example "_00000" and "_00002"). At 60 ms per frame the loop lasts 1.8 s. A missing name
     * gives id 0, and getDrawable then throws Resources.NotFoundException.
     */
    private void initGridAnime(String key, View view) {
        AnimationDrawable anim = new AnimationDrawable();
        for (int i = 0; i < 30; i++) {
            int strId = getResources().getIdentifier(String.format(key, i * 2), "mipmap", getActivity().getPackageName());
            Drawable frame = getResources().getDrawable(strId);
            anim.addFrame(frame, 60);
        }
        anim.setOneShot(false);
        view.setBackground(anim);
        gridAnim.add(anim);
    }

    /**
     * Moves the position image between -10 and +10 pixels (raw pixels, not dp) every 400 ms for as
     * long as the session runs.
     */
    private void swipeAnimeInit() {
        swipeAnimator = ObjectAnimator.ofFloat(position, "translationX", -10, 10, -10);
        swipeAnimator.setDuration(400);
        swipeAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        swipeAnimator.setInterpolator(new LinearInterpolator());
    }

    /**
     * Builds one advice cycle: 1 s rise and fade-in, a 2 s alpha 1→1 step that only holds the text
     * on screen, then 1 s rise and fade-out. Its end callback calls updateAdvice, which drives the
     * rotation.
     */
    private void adviceAnimeInit() {
        PropertyValuesHolder holderYS = PropertyValuesHolder.ofFloat("translationY", getMove(30), getMove(0));
        PropertyValuesHolder holderAS = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        ObjectAnimator objectAnimatorStart = ObjectAnimator.ofPropertyValuesHolder(adviceText, holderYS, holderAS);
        objectAnimatorStart.setDuration(1000);

        ObjectAnimator hodlAlpha = ObjectAnimator.ofFloat(adviceText, "alpha", 1, 1).setDuration(2000);

        PropertyValuesHolder holderYE = PropertyValuesHolder.ofFloat("translationY", getMove(0), getMove(-30));
        PropertyValuesHolder holderAE = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        ObjectAnimator objectAnimatorEnd = ObjectAnimator.ofPropertyValuesHolder(adviceText, holderYE, holderAE);
        objectAnimatorEnd.setDuration(1000);
        animeSetAdvice = new AnimatorSet();
        animeSetAdvice.playSequentially(objectAnimatorStart, hodlAlpha, objectAnimatorEnd);
        animeSetAdvice.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.d("animeSetAdvice", "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.d("animeSetAdvice", "onAnimationEnd");
                updateAdvice();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                Log.d("animeSetAdvice", "onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                Log.d("animeSetAdvice", "onAnimationRepeat");
            }
        });
    }

    /**
     * A start and end value for one animated property of an arrow segment.
     */
    private class startEnd {
        int start, end;

        public startEnd(int s, int e) {
            start = s;
            end = e;
        }
    }

    List<toothInfo> toothInfoList;

    /**
     * One arrow segment. x and y are dp offsets turned into pixels by getMove, r is the rotation
     * in degrees, and the fade flags add a 2 s area fade-out or fade-in after the segment.
     * Segments with tooth -1 and side -1 are transitions between teeth.
     */
    private class toothInfo {
        startEnd x, y, r;
        boolean isFeadOut;
        boolean isFeadIn;
        int sec;
        int toothNo;
        int side;
        BrushingAt brushingAt;
        int plaquLevel;

        public toothInfo(int s, int sx, int sy, int sr, int ex, int ey, int er, boolean fo, boolean fi, int tn, int si, BrushingAt ba) {
            // The duration is looked up by tooth number and side; a pair missing from allList gets
            // 0 seconds.
            sec = getTime(tn, si);
            x = new startEnd(sx, ex);
            y = new startEnd(sy, ey);
            r = new startEnd(sr, er);
            isFeadOut = fo;
            isFeadIn = fi;
            toothNo = tn;
            side = si;
            brushingAt = ba;
            // A transition segment or a tooth with no stored level (-1) gets level 0, which maps
            // to the empty plaque message.
            if (toothNo == -1) {
                plaquLevel = 0;
            } else {
                if (plaquLevels[toothNo - 1] == -1) {
                    plaquLevel = 0;
                } else {
                    plaquLevel = plaquLevels[toothNo - 1];
                }
            }
        }
    }

    /**
     * Turns toothInfoList into one sequential AnimatorSet that moves the arrow layout. A segment
     * with sec seconds runs for sec × 1000 ms at a constant speed (sec 4 gives 4000 ms), and one
     * with 0 seconds takes 500 ms. Each segment is followed by any fade it requests.
     */
    private void arrowAnimeInit() {
        List<Animator> objAnime = new ArrayList<>();
        for (final toothInfo ti : toothInfoList) {
            PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("translationX", getMove(ti.x.start), getMove(ti.x.end));
            PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("translationY", getMove(ti.y.start), getMove(ti.y.end));
            PropertyValuesHolder holderRotaion = PropertyValuesHolder.ofFloat("rotation", ti.r.start, ti.r.end);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(layout, holderX, holderY, holderRotaion);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Only timed segments change the current tooth, side, area and plaque message;
                    // a zero-second segment leaves whatever the previous timed segment set.
                    if (ti.sec != 0) {
                        nowToothNo = ti.toothNo;
                        nowSide = ti.side;
                        nowBrushingAt = ti.brushingAt;
                        if (isUsePlaqu) {
                            viewText[1] = plaqu[ti.plaquLevel];
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            if (ti.sec != 0) {
                objectAnimator.setDuration(ti.sec * 1000);
            } else {
                objectAnimator.setDuration(500);
            }
            objectAnimator.setInterpolator(new LinearInterpolator());
            objAnime.add(objectAnimator);
            if (ti.isFeadOut) {
                objAnime.add(feedOutAnime());
            }
            if (ti.isFeadIn) {
                objAnime.add(feedInAnime());
            }
        }
        // playSequentially starts each animator when the one before it ends, so the total session
        // length is the sum of all segment and fade durations.
        animeSet = new AnimatorSet();
        animeSet.playSequentially(objAnime);
        animeSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.d("animeSet", "onAnimationStart");
            }

            // Reaching the end of the path marks the session finished, closes the logging, moves
            // to END and starts the end sequence.
            @Override
            public void onAnimationEnd(Animator animator) {
                Log.d("animeSet", "onAnimationEnd");
                isEndFlg = true;
                logger.finishLogging();
                nowState = GameState.END;
                endTraining();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                Log.d("animeSet", "onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                Log.d("animeSet", "onAnimationRepeat");
            }
        });
    }

    /**
     * Reads the current user from preferences (falling back to "-1" when none is stored) and has
     * the time manager compute per-tooth brushing times from the plaque option, base time and
     * plaque levels. It then builds the fixed arrow path.
     */
    private void initAnimePosTime() {
        User user = new User();
        user.parseJson(mSharedPreferenceUtil.get("api_current_user", "-1"));

        GPAttachmentBrushingTimeManager brushingTimeManager = new GPAttachmentBrushingTimeManager();
        brushingTimeManager.setUsingPraqueLevel(user.isOptionBrushingTime);
        brushingTimeManager.setBaseBrushingTime(user.additionBrushingTime);

        plaquLevels = User.parsePlaque(user.toothStatuses);
        brushingTimeManager.setAllPlaqueLevels(new ArrayList<>(Arrays.asList(plaquLevels)));
        allList = brushingTimeManager.getAllTeethBrushingTimeSec();

        isUsePlaqu = user.isOptionBrushingTime;

        // The path covers six areas. Side 2 runs over teeth 17–32 and then 1–16, side 0 over 16–1
        // and then 32–17, and side 1 over teeth 17–21, 28–32, 1–5 and 12–16. Teeth 6–11 and 22–27
        // get no side-1 segment, which is why they are averaged over 2 sides.
        toothInfoList = new ArrayList<>();
        //区間ごとの矢印の開始/終了位置と角度、フェード有無、対象の歯番号と面
        toothInfoList.add(new toothInfo(0, 34, 10, -85, 33, 28, -85, false, false, 17, 2, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(4, 33, 28, -85, 30, 44, -79, false, false, 18, 2, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(3, 30, 44, -79, 28, 63, -64, false, false, 19, 2, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(3, 28, 63, -64, 23, 78, -56, false, false, 20, 2, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(2, 23, 78, -56, 18, 93, -50, false, false, 21, 2, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(2, 18, 93, -50, 14, 99, -34, false, false, 22, 2, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(1, 14, 99, -34, 8, 105, -17, false, false, 23, 2, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(1, 8, 105, -17, 0, 108, 0, false, false, 24, 2, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(1, 0, 108, 0, -8, 105, 17, false, false, 25, 2, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(1, -8, 105, 17, -14, 99, 34, false, false, 26, 2, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(2, -14, 99, 34, -18, 93, 50, false, false, 27, 2, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(2, -18, 93, 50, -23, 78, 56, false, false, 28, 2, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(3, -23, 78, 56, -28, 63, 64, false, false, 29, 2, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(3, -28, 63, 64, -30, 44, 79, false, false, 30, 2, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(4, -30, 44, 79, -33, 28, 85, false, false, 31, 2, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(0, -33, 28, 85, -34, 10, 85, true, false, 32, 2, BrushingAt.LowerLeft));
        // A transition after an area fade-out. Its fade-in brings the arrow back at the next area
        // with the next prompt; there are five such fade-ins for six fade-outs, so guideCount
        // reaches 5 and ends at 6.
        toothInfoList.add(new toothInfo(0, -34, 10, 85, -39, -2, 95, false, true, -1, -1, BrushingAt.NONE));
        toothInfoList.add(new toothInfo(0, -39, -2, 95, -37, -18, 95, false, false, 1, 2, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(4, -37, -18, 95, -33, -37, 106, false, false, 2, 2, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(3, -33, -37, 106, -30, -57, 121, false, false, 3, 2, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(3, -30, -57, 121, -27, -73, 127, false, false, 4, 2, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(2, -27, -73, 127, -22, -86, 135, false, false, 5, 2, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(2, -22, -86, 135, -21, -94, 141, false, false, 6, 2, BrushingAt.UpperFront));
        toothInfoList.add(new toothInfo(1, -21, -94, 141, -12, -102, 156, false, false, 7, 2, BrushingAt.UpperFront));
        toothInfoList.add(new toothInfo(1, -12, -102, 156, 0, -106, 180, false, false, 8, 2, BrushingAt.UpperFront));
        // The previous segment ended at 180° and this one starts at -180°, the same heading, so
        // the arrow does not jump visibly between them.
        toothInfoList.add(new toothInfo(1, 0, -106, -180, 12, -102, -156, false, false, 9, 2, BrushingAt.UpperFront));
        toothInfoList.add(new toothInfo(1, 12, -102, -156, 21, -94, -141, false, false, 10, 2, BrushingAt.UpperFront));
        toothInfoList.add(new toothInfo(2, 21, -94, -141, 22, -86, -135, false, false, 11, 2, BrushingAt.UpperFront));
        toothInfoList.add(new toothInfo(2, 22, -86, -135, 27, -73, -127, false, false, 12, 2, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(3, 27, -73, -127, 30, -57, -121, false, false, 13, 2, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(3, 30, -57, -121, 33, -37, -106, false, false, 14, 2, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(4, 33, -37, -106, 37, -18, -95, false, false, 15, 2, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(0, 37, -18, -95, 39, -2, -95, true, false, 16, 2, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(0, 39, -2, -95, 86, -10, 78, false, true, -1, -1, BrushingAt.NONE));
        toothInfoList.add(new toothInfo(0, 86, -10, 78, 79, -25, 74, false, false, 16, 0, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(4, 79, -25, 74, 76, -48, 74, false, false, 15, 0, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(3, 76, -48, 74, 71, -68, 70, false, false, 14, 0, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(3, 71, -68, 70, 65, -88, 66, false, false, 13, 0, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(2, 65, -88, 66, 57, -106, 53, false, false, 12, 0, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(2, 57, -106, 53, 46, -120, 49, false, false, 11, 0, BrushingAt.UpperFront));
        toothInfoList.add(new toothInfo(1, 46, -120, 49, 26, -137, 25, false, false, 10, 0, BrushingAt.UpperFront));
        toothInfoList.add(new toothInfo(1, 26, -137, 25, 0, -144, 0, false, false, 9, 0, BrushingAt.UpperFront));
        toothInfoList.add(new toothInfo(1, 0, -144, 0, -26, -137, -25, false, false, 8, 0, BrushingAt.UpperFront));
        toothInfoList.add(new toothInfo(1, -26, -137, -25, -46, -120, -49, false, false, 7, 0, BrushingAt.UpperFront));
        toothInfoList.add(new toothInfo(2, -46, -120, -49, -57, -106, -53, false, false, 6, 0, BrushingAt.UpperFront));
        toothInfoList.add(new toothInfo(2, -57, -106, -53, -65, -88, -66, false, false, 5, 0, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(3, -65, -88, -66, -71, -68, -70, false, false, 4, 0, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(3, -71, -68, -70, -76, -48, -74, false, false, 3, 0, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(4, -76, -48, -74, -79, -25, -74, false, false, 2, 0, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(0, -79, -25, -74, -86, -10, -78, true, false, 1, 0, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(0, -86, -10, -78, -82, 19, -100, false, true, -1, -1, BrushingAt.NONE));
        toothInfoList.add(new toothInfo(0, -82, 19, -100, -76, 37, -100, false, false, 32, 0, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(4, -76, 37, -100, -70, 57, -107, false, false, 31, 0, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(3, -70, 57, -107, -65, 76, -107, false, false, 30, 0, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(3, -65, 76, -107, -59, 96, -116, false, false, 29, 0, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(2, -59, 96, -116, -49, 115, -126, false, false, 28, 0, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(2, -49, 115, -126, -35, 131, -146, false, false, 27, 0, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(1, -35, 131, -146, -15, 141, -170, false, false, 26, 0, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(1, -15, 141, -170, 0, 144, -180, false, false, 25, 0, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(1, 0, 144, 180, 15, 141, 170, false, false, 24, 0, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(1, 15, 141, 170, 35, 131, 146, false, false, 23, 0, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(2, 35, 131, 146, 49, 115, 126, false, false, 22, 0, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(2, 49, 115, 126, 59, 96, 116, false, false, 21, 0, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(3, 59, 96, 116, 65, 76, 107, false, false, 20, 0, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(3, 65, 76, 107, 70, 57, 107, false, false, 19, 0, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(4, 70, 57, 107, 76, 37, 100, false, false, 18, 0, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(0, 76, 37, 100, 82, 19, 100, true, false, 17, 0, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(0, 82, 19, 100, 67, 14, 100, false, true, -1, -1, BrushingAt.NONE));
        toothInfoList.add(new toothInfo(0, 67, 14, 100, 62, 31, 100, false, false, 17, 1, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(4, 62, 31, 100, 58, 51, 100, false, false, 18, 1, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(3, 58, 51, 100, 53, 73, 100, false, false, 19, 1, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(3, 53, 73, 100, 48, 92, 100, false, false, 20, 1, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(2, 48, 92, 100, 43, 106, 100, false, false, 21, 1, BrushingAt.LowerRight));
        // Carries the arrow across the front from the right molars to the left in one segment,
        // turning from -260° to -100°; tooth -1 means the current tooth is not changed.
        toothInfoList.add(new toothInfo(2, 43, 106, -260, -43, 106, -100, false, false, -1, -1, BrushingAt.NONE));
        toothInfoList.add(new toothInfo(2, -43, 106, -100, -48, 92, -100, false, false, 28, 1, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(3, -48, 92, -100, -53, 73, -100, false, false, 29, 1, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(3, -53, 73, -100, -58, 51, -100, false, false, 30, 1, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(4, -58, 51, -100, -62, 31, -100, false, false, 31, 1, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(0, -62, 31, -100, -67, 14, -100, true, false, 32, 1, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(0, -67, 14, -100, -70, -6, -78, false, true, -1, -1, BrushingAt.NONE));
        toothInfoList.add(new toothInfo(0, -70, -6, -78, -67, -25, -78, false, false, 1, 1, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(4, -67, -25, -78, -63, -44, -78, false, false, 2, 1, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(3, -63, -44, -78, -58, -64, -78, false, false, 3, 1, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(3, -58, -64, -78, -54, -80, -78, false, false, 4, 1, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(2, -54, -80, -78, -49, -97, -78, false, false, 5, 1, BrushingAt.UpperLeft));
        // The same kind of crossing for the upper jaw, from the left premolars to the right,
        // without a fade.
        toothInfoList.add(new toothInfo(2, -49, -97, -78, 49, -97, 78, false, false, -1, -1, BrushingAt.NONE));
        toothInfoList.add(new toothInfo(2, 49, -97, 78, 54, -80, 78, false, false, 12, 1, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(3, 54, -80, 78, 58, -64, 78, false, false, 13, 1, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(3, 58, -64, 78, 63, -44, 78, false, false, 14, 1, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(4, 63, -44, 78, 67, -25, 78, false, false, 15, 1, BrushingAt.UpperRight));
        // The last segment; its fade-out advances guideCount to 6, and then the whole set ends.
        toothInfoList.add(new toothInfo(0, 67, -25, 78, 70, -6, 78, true, false, 16, 1, BrushingAt.UpperRight));
    }


    /**
     * For each tooth, marks a missing tooth on the chart, then sets up its plaque overlay. If the
     * plaque option is off, every overlay is hidden. Otherwise levels 1–3 pick colour level − 1
     * (for example, level 2 uses colorid[1]) and a 2 s endless pulse that grows to 1.2× while
     * fading 0.5→1→0. Levels 0 and -1 are hidden.
     */
    private void plaquLevelAnime() {
        PropertyValuesHolder holderSX = PropertyValuesHolder.ofFloat("scaleX", 0, 1.2f);
        PropertyValuesHolder holderSY = PropertyValuesHolder.ofFloat("scaleY", 0, 1.2f);
        PropertyValuesHolder holderAE = PropertyValuesHolder.ofFloat("alpha", 0.5f, 1, 0);

        int[] colorid = {Utils.getColor(getActivity().getApplicationContext(), R.color.plaque_level_1),
                Utils.getColor(getActivity().getApplicationContext(), R.color.plaque_level_2),
                Utils.getColor(getActivity().getApplicationContext(), R.color.plaque_level_3)};

        int i = 0;

        User user = new User();
        user.parseJson(mSharedPreferenceUtil.get("api_current_user", "-1"));
        Integer[] level = User.parsePlaque(user.toothStatuses);

        glidAnimtions = new ArrayList<>();
        for (ImageView view : gridImageView) {
            if (level[i] == -1) {
                toothImageView[i].setColorFilter(
                        Utils.getColor(getActivity().getApplicationContext(), R.color.plaque_level_notooth),
                        PorterDuff.Mode.SRC_ATOP);
            }
            if (!user.isOptionBrushingTime) {
                view.setVisibility(View.GONE);
                i++;
            } else {
                if (level[i] != -1 && level[i] != 0) {
                    int cid = level[i] - 1;
                    view.setColorFilter(colorid[cid], PorterDuff.Mode.SRC_ATOP);
                    ObjectAnimator objectAnimatorEnd = ObjectAnimator.ofPropertyValuesHolder(view, holderSX, holderSY, holderAE);
                    objectAnimatorEnd.setDuration(2000);
                    objectAnimatorEnd.setRepeatCount(ObjectAnimator.INFINITE);
                    glidAnimtions.add(objectAnimatorEnd);
                    // The overlay starts transparent; its pulse is only created here and started
                    // later in playStart.
                    ObjectAnimator.ofFloat(view, "alpha", 1, 0).setDuration(0).start();
                } else {
                    view.setVisibility(View.GONE);
                }
                i++;
            }
        }
    }

    /**
     * Uses the older SoundPool constructor before Lollipop and the Builder from then on, with one
     * stream either way. It loads the area-change sound and prepares looping background music at
     * full volume, which starts in playStart.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initSound() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        } else {
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            mSoundPool = new SoundPool.Builder().setAudioAttributes(attr).setMaxStreams(1).build();
        }
        mSoundId = mSoundPool.load(getActivity().getApplicationContext(), R.raw.area_chenge, 0);

        //音量調整
        volume = 1.0f;
        //BGMの準備
        mediaPlayer = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.training_bgm);
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(volume, volume);
    }

    /**
     * A failed connection during play pauses the session; in other states it is ignored.
     */
    @Override
    public void onConnectFail() {
        if (nowState == GameState.PLAYING) {
            stopViewing();
        }
    }

    @Override
    public void onConnectTimeout() {
        if (nowState == GameState.PLAYING) {
            stopViewing();
        }
    }

    /**
     * Restarts the one-second tick and starts streaming. In PRESTART it creates the loggers if
     * missing and begins the countdown. During play it resumes only if the attachment already
     * reports brushing.
     */
    @Override
    public void onConnect(GPAttachment attachment) {
        currentTime = System.currentTimeMillis();
        mParentActivity.startStreaming();
        if (nowState == GameState.PRESTART) {
            if(logger == null) {
                logger = new GPAttachmentLogger(attachment);
            }
            if(toothLogger == null) {
                toothLogger = new GPAttachmentToothLogger();
            }
            countdownPreStart();
        } else if (nowState == GameState.PLAYING && attachment.isBrushing) {
            restartViewing();
        }
    }

    /**
     * A running average of the attachment's unsafe-brushing value: each reading moves it 1% of the
     * way toward the new value. With steady readings of 100 starting from 0, it passes the warning
     * limit of 35 after 43 readings, since 1 − 0.99^43 ≈ 0.35.
     */
    double tooHardValue;
    /**
     * Handles each device reading. It ignores readings before play, hides the warning during the
     * end animation, and otherwise updates the graph, feedback and score. During play it also logs
     * data, tracks pressure and pauses or resumes automatically. View changes go through
     * mHander.post so they run on the handler's thread.
     */
    @Override
    public void onUpdateValue(final GPAttachment attachment) {
        if (nowState == GameState.PRESTART || nowState == GameState.COUNTDOWN) {
        } else if (nowState == GameState.ENDANIME){
            mHander.post(new Runnable() {
                @Override
                public void run() {
                    tooHardLayout.setVisibility(View.GONE);
                }
            });
        } else {
            if (nowState == GameState.PLAYING) {
                if (!isStopDevice) {
                    // Tells the attachment which area is being brushed before the reading is
                    // logged; NONE matches no case and sends nothing.
                    switch (nowBrushingAt) {
                        case LowerFront:
                            attachment.startBrushingAtLowerFront();
                            break;
                        case LowerRight:
                            attachment.startBrushingAtLowerRight();
                            break;
                        case LowerLeft:
                            attachment.startBrushingAtLowerLeft();
                            break;
                        case UpperFront:
                            attachment.startBrushingAtUpperFront();
                            break;
                        case UpperLeft:
                            attachment.startBrushingAtUpperLeft();
                            break;
                        case UpperRight:
                            attachment.startBrushingAtUpperRight();
                            break;
                    }
                    if (nowToothNo != -1) {
                        logger.appendLogging();
                        toothLogger.appendData(attachment, nowToothNo, nowSide);
                    }
                }
                // Moves the average 1/100 of the way toward the new reading; for example, 20 with
                // a reading of 70 becomes 20.5.
                tooHardValue -= (tooHardValue - attachment.brushingUnsafely) / 100.0;
                mHander.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tooHardValue > 35) {
                            tooHardLayout.setVisibility(View.VISIBLE);
                        } else {
                            tooHardLayout.setVisibility(View.GONE);
                        }
                    }
                });
                mHander.post(new Runnable() {
                    @Override
                    public void run() {
                        // A brushing reading resets the idle count and resumes a paused session.
                        // Three timer ticks without one pause it once, and isStopDevice stops the
                        // pause from repeating.
                        if (attachment.isBrushing) {
                            stopTimerCounter = 0;
                            if (isStopDevice) {
                                restartViewing();
                            }
                            isStopDevice = false;
                        } else {
                            if (stopTimerCounter >= 3) {
                                if (!isStopDevice) {
                                    if (isAnimation) {
                                        stopViewing();
                                    }
                                }
                                isStopDevice = true;
                            }
                        }
                    }
                });
            }

            // This part also runs in END, so the graph, feedback and score keep updating during
            // the 4 s before the result screen.
            TrainingGraphView.GraphData data
                    = graphView.instanceGraphData(attachment.brushingQuality, attachment.defferenceAccel.y);
            graphView.updateData(data);
            // The feedback text is only queued; the next advice cycle decides whether it appears.
            viewText[0] = feedbackComment[attachment.feedbackComment.getValue()];
            mHander.post(new Runnable() {
                @Override
                public void run() {
                    int quality = attachment.brushingQuality;
                    scoreText.setText(String.format("%02d", quality));

                    // The same 30 and 60 limits as the result screen; a bad score also turns the
                    // position image red.
                    if (quality < 30) {
                        levelBad.setVisibility(View.VISIBLE);
                        levelMid.setVisibility(View.GONE);
                        levelGood.setVisibility(View.GONE);
                        position.setImageResource(R.mipmap.position_red);
                    } else if (quality < 60) {
                        levelBad.setVisibility(View.GONE);
                        levelMid.setVisibility(View.VISIBLE);
                        levelGood.setVisibility(View.GONE);
                        position.setImageResource(R.mipmap.position);
                    } else {
                        levelBad.setVisibility(View.GONE);
                        levelMid.setVisibility(View.GONE);
                        levelGood.setVisibility(View.VISIBLE);
                        position.setImageResource(R.mipmap.position);
                    }
                }
            });
            // Ticks the timer at most once per reading after more than 1000 ms have passed, so the
            // clock keeps time only while readings keep arriving.
            long nowTime = System.currentTimeMillis();
            if (nowTime - currentTime > 1000) {
                currentTime = nowTime;
                mHander.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTime();
                    }
                });
            }
        }
    }

    /**
     * A reconnect during play pauses the session until brushing resumes.
     */
    @Override
    public void onReConnect() {
        if (nowState == GameState.PLAYING) {
            stopViewing();
        }
    }

    /**
     * Cancelling the dialog lets the screen turn off again and goes back to home.
     */
    @Override
    public void onDialogCancel() {
        mParentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mParentActivity.startHomeFragment();
    }

    /**
     * Acts only before the session has started. If the firmware is in a failed state, it closes
     * the progress display and shows alert "11" before connecting; otherwise it connects at once.
     * A successful connection then arrives through onConnect.
     */
    @OnClick(R.id.start_button)
    void playStartButton() {
        if (this.nowState == GameState.PRESTART) {
            GumApplication gap = ((GumApplication) mParentActivity.getApplication());
            if(gap.IsFirmwareFail()) {
                FirmwareDialogs.getInstance().closeProgress();
                Utils.makeAlert(mParentActivity, "11", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mParentActivity.bluetoothConnect();
                    }
                }, null);
            } else {
                mParentActivity.bluetoothConnect();
            }
        }
    }

    /**
     * The isAnimation check keeps a second stop press from pausing again and reopening the dialog.
     */
    @OnClick(R.id.training_main_stop)
    void animeStop() {
        if (this.nowState == GameState.PLAYING) {
            if (isAnimation) {
                stopViewing();
            }
        }
    }

    /**
     * The isAnimation check makes a restart press do nothing unless the session is paused.
     */
    @OnClick(R.id.training_main_restart)
    void animeRestart() {
        if (this.nowState == GameState.PLAYING) {
            if (!isAnimation) {
                restartViewing();
            }
        }
    }

    /**
     * Opens the result page only on the result screen. If the upload has not succeeded yet,
     * mouthLogUrl is still empty.
     */
    @OnClick(R.id.mouthlog_button)
    void nextMouthLog() {
        if (this.nowState == GameState.ENDANIME) {
            TrainingWebviewFragment fragment
                    = TrainingWebviewFragment.newInstance(mouthLogUrl, mParentActivity);
            mParentActivity
                    .getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_container,
                            fragment,
                            TrainingWebviewFragment.class.getName())
                    .commit();
        }
    }

    @OnClick(R.id.back_button)
    void headerBack() {
        mParentActivity.startHomeFragment();
    }

    /**
     * Plays the loaded sound once at full volume, priority 0, no loop and normal speed.
     */
    private void areaChenge() {
        mSoundPool.play(mSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
    }

    /**
     * Every 100 ms it lowers the volume by 0.05 and reschedules itself. Starting from 1.0, this
     * takes about 20 steps (about 2 s), and float rounding can leave a tiny positive value that
     * adds one more step. Once the volume is no longer above 0, it stops and releases the player.
     */
    private void feadoutBGM() {
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (volume > 0) {
                    volume -= 0.05f;
                    mediaPlayer.setVolume(volume, volume);
                    feadoutBGM();
                } else {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }, 100);
    }

    /**
     * Fades the arrow out over 2 s while the current area's guide fades too. isChengeArea stops
     * the timer during the change. At the end it hides and stops that guide and advances
     * guideCount to the next area.
     */
    private ObjectAnimator feedOutAnime() {
        ObjectAnimator feedout = ObjectAnimator.ofFloat(layout, "alpha", 1, 0);
        feedout.setDuration(2000);
        feedout.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.d("feedInAnime", "onAnimationStart");
                ObjectAnimator.ofFloat(gridAnimeView[guideCount], "alpha", 1, 0).setDuration(2000).start();
                isChengeArea = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.d("feedInAnime", "onAnimationEnd");
                gridAnimeView[guideCount].setVisibility(View.GONE);
                nowGridAnim.stop();
                guideCount++;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                Log.d("feedInAnime", "onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                Log.d("feedInAnime", "onAnimationRepeat");
            }
        });
        return feedout;
    }

    /**
     * Fades the arrow in over 2 s at the next area. At the start it queues the next area prompt
     * and shows that area's guide. At the end it plays the area-change sound, starts the guide's
     * frames and lets the timer count again.
     */
    private ObjectAnimator feedInAnime() {
        ObjectAnimator feedin = ObjectAnimator.ofFloat(layout, "alpha", 0, 1);
        feedin.setDuration(2000);
        feedin.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.d("feedInAnime", "onAnimationStart");
                viewText[2] = advice[adviceCounter];
                adviceCounter++;
                gridAnimeView[guideCount].setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(gridAnimeView[guideCount], "alpha", 0, 1).setDuration(2000).start();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                areaChenge();
                nowGridAnim = gridAnim.get(guideCount);
                nowGridAnim.start();
                isChengeArea = false;
                Log.d("feedInAnime", "onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                Log.d("feedInAnime", "onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                Log.d("feedInAnime", "onAnimationRepeat");
            }
        });
        return feedin;
    }

    /**
     * Multiplies dp by scaledDensity, which includes the user's font scale, so arrow positions
     * grow with the font-size setting; for example, 30 dp with density 2 and font scale 1 gives 60
     * px.
     */
    private float getMove(int dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        mParentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return dp * metrics.scaledDensity;
    }

    /**
     * Returns the seconds of the first entry matching both tooth and side, or 0 when none matches.
     */
    private int getTime(int no, int side) {
        for (GPAttachmentBrushTargetInfo info : allList) {
            if (no == info.toothNo && side == info.side) {
                L.d("time:" + info.brushingTimeSec);
                return info.brushingTimeSec;
            }
        }
        return 0;
    }

    /**
     * Session stages in the order they are entered; ENDANIME is set 4 s after END, when the result
     * screen appears.
     */
    private enum GameState {
        PRESTART,
        COUNTDOWN,
        PLAYING,
        END,
        ENDANIME
    }

}
