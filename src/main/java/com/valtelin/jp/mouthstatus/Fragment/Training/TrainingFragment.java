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
import android.view.animation.Animation;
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

/**
 * Device callbacks arrive through HomeActivity.OnDeviceListener; onResume registers this fragment
 * with addDeviceListener and onPause removes it with removeDeviceListener.
 */
public class TrainingFragment extends AbstractSettingFragment implements HomeActivity.OnDeviceListener{

    /**
     * Static, shared by all instances: set in newInstance and again in onAttach, so it holds the
     * activity the fragment was last attached to. onCreateView and the handlers depend on it.
     */
    private static HomeActivity mParentActivity;

    /**
     * Main-thread queue created in onCreateView. Device callbacks post their view updates through
     * it, and the countdown, the end sequence and the music fade use postDelayed. onPause drops
     * every pending post with removeCallbacksAndMessages(null), and onDetach sets it to null.
     */
    Handler mHander;

    /**
     * layout holds the position marker that the route animations move and rotate; onCreateView
     * zeroes its alpha and countdownEnd fades it in.
     */
    @Bind(R.id.position_layout)RelativeLayout layout;
    @Bind(R.id.position_image)ImageView position;
    @Bind(R.id.advice_text)TextView adviceText;

    @Bind(R.id.level_bad)ImageView levelBad;
    @Bind(R.id.level_mid)ImageView levelMid;
    @Bind(R.id.level_good)ImageView levelGood;

    @Bind(R.id.finish_view)RelativeLayout finishView;
    @Bind(R.id.finish_image)ImageView finishImage;
    @Bind(R.id.total_score_text)TextView totalScore;
    @Bind(R.id.total_score_image)ImageView totalScoreImage;

    @Bind(R.id.mouthlog_button)ImageView mouthlogButton;

    /**
     * Live level and score panels, hidden for good in endAnimetion once the results appear.
     */
    @Bind({R.id.play_level_layout, R.id.play_score_layout})RelativeLayout[] playLayouts;

    @Bind(R.id.score_text)TextView scoreText;

    @Bind(R.id.start_button)ImageView startButton;

    @Bind(R.id.too_hard_layout)RelativeLayout tooHardLayout;

    @Bind(R.id.training_main_stop)ImageView stopButton;

    @Bind(R.id.training_main_restart)ImageView restartButton;

    /**
     * Labels for the stop button, the timer and the restart button, in that order. They are hidden
     * in onCreateView, shown at half alpha by countdownStart and faded out in endAnimetion.
     */
    @Bind({R.id.training_main_stop_label, R.id.text_timer_label, R.id.training_main_restart_label})ImageView[] imageLavels;

    @Bind(R.id.text_timer)TextView timerText;

    /**
     * Tooth images where index i shows tooth number i + 1, since toothInfo and endAnimetion both
     * subtract one from a tooth number. testAnime tints missing teeth, and endAnimetion tints the
     * rest by score.
     */
    @Bind({R.id.dental_chart_1, R.id.dental_chart_2, R.id.dental_chart_3, R.id.dental_chart_4,
            R.id.dental_chart_5, R.id.dental_chart_6, R.id.dental_chart_7, R.id.dental_chart_8,
            R.id.dental_chart_9, R.id.dental_chart_10, R.id.dental_chart_11, R.id.dental_chart_12,
            R.id.dental_chart_13, R.id.dental_chart_14, R.id.dental_chart_15, R.id.dental_chart_16,
            R.id.dental_chart_17, R.id.dental_chart_18, R.id.dental_chart_19, R.id.dental_chart_20,
            R.id.dental_chart_21, R.id.dental_chart_22, R.id.dental_chart_23, R.id.dental_chart_24,
            R.id.dental_chart_25, R.id.dental_chart_26, R.id.dental_chart_27, R.id.dental_chart_28,
            R.id.dental_chart_29, R.id.dental_chart_30, R.id.dental_chart_31, R.id.dental_chart_32})
    ImageView[] toothImageView;

    /**
     * Pulsing plaque overlays, indexed like toothImageView. testAnime keeps one visible with a
     * looping pulse only when the plaque option is on and that tooth's level is 1 to 3.
     */
    @Bind({R.id.dental_chart_anime_1,  R.id.dental_chart_anime_2,  R.id.dental_chart_anime_3,  R.id.dental_chart_anime_4,
           R.id.dental_chart_anime_5,  R.id.dental_chart_anime_6,  R.id.dental_chart_anime_7,  R.id.dental_chart_anime_8,
           R.id.dental_chart_anime_9,  R.id.dental_chart_anime_10, R.id.dental_chart_anime_11, R.id.dental_chart_anime_12,
           R.id.dental_chart_anime_13, R.id.dental_chart_anime_14, R.id.dental_chart_anime_15, R.id.dental_chart_anime_16,
           R.id.dental_chart_anime_17, R.id.dental_chart_anime_18, R.id.dental_chart_anime_19, R.id.dental_chart_anime_20,
           R.id.dental_chart_anime_21, R.id.dental_chart_anime_22, R.id.dental_chart_anime_23, R.id.dental_chart_anime_24,
           R.id.dental_chart_anime_25, R.id.dental_chart_anime_26, R.id.dental_chart_anime_27, R.id.dental_chart_anime_28,
           R.id.dental_chart_anime_29, R.id.dental_chart_anime_30, R.id.dental_chart_anime_31, R.id.dental_chart_anime_32})
    ImageView[] gridImageView;

    /**
     * One guide image per brushing area, visited in index order through guideCount. Each fade-out
     * step hides the current one, and the fade-in step after it shows the next.
     */
    @Bind({R.id.imageview1, R.id.imageview2, R.id.imageview3, R.id.imageview4, R.id.imageview5, R.id.imageview6})
    View[] gridAnimeView;
    /**
     * Frame animations built by initGridAnime, each at the same index as the gridAnimeView it is
     * drawn on.
     */
    List<AnimationDrawable> gridAnim;

    /**
     * Endless sideways wobble of the marker image, set up in animeInit.
     */
    ObjectAnimator swipeAnimator;
    /**
     * The whole brushing route, built once in animeInit3 and started in playStart; its end
     * listener finishes the session.
     */
    AnimatorSet animeSet;
    /**
     * Show, hold and hide cycle of the advice text, rebuilt by animeInit2 on every updateAdvice
     * call.
     */
    AnimatorSet animeSetAdvice;

    /**
     * Looping pulse animators for the visible plaque overlays, filled by testAnime. playStart
     * starts them, and stopViewing, restartViewing and onPause pause or resume them together.
     */
    List<ObjectAnimator> glidAnimtions;
    /**
     * Route steps in play order, built by initAnimePosTime and turned into animeSet by animeInit3.
     */
    List<toothInfo> toothInfoList;

    private SharedPreferenceUtil mSharedPreferenceUtil;
    /**
     * Brushing seconds per tooth number and side, from GPAttachmentBrushingTimeManager. getTime
     * searches it, so it must be filled before any toothInfo is built.
     */
    List<GPAttachmentBrushTargetInfo> allList;

    /**
     * Both loggers stay null until the first onConnect in PRESTART creates them. They are kept
     * across later reconnects because they are built only while null.
     */
    GPAttachmentLogger logger;
    GPAttachmentToothLogger toothLogger;

    RelativeLayout graphArea;
    private TrainingGraphView graphView;

    /**
     * Plaque level per tooth from the saved user, at index toothNo - 1; a value of -1 gets the
     * no-tooth tint in testAnime. toothInfo reads this array, so initAnimePosTime sets it before
     * building the route.
     */
    Integer[] plaquLevels;

    /**
     * Acts only in PRESTART, so taps during or after the countdown do nothing. When the
     * application reports a firmware failure, the progress dialog is closed and alert "11" is
     * shown, whose button connects; otherwise it connects at once. The countdown itself begins
     * later, in onConnect.
     */
    @OnClick(R.id.start_button)void start(){
        if(nowState == GameState.PRESTART) {
            GumApplication gap = (GumApplication) mParentActivity.getApplication();
            if (gap.IsFirmwareFail()){
                FirmwareDialogs.getInstance().closeProgress();
                Utils.makeAlert(mParentActivity, "11", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mParentActivity.bluetoothConnect();
                    }
                }, null);
            }else{
                mParentActivity.bluetoothConnect();
            }
        }
    }

    /**
     * Each toggle checks isAnimation, so stop only pauses a running session and restart only
     * resumes a paused one; both are ignored outside PLAYING.
     */
    @OnClick(R.id.training_main_stop)void animeStop(){
        if (nowState == GameState.PLAYING && isAnimation)stopViewing();
    }

    @OnClick(R.id.training_main_restart)void animeRestart(){
        if (nowState == GameState.PLAYING && !isAnimation)restartViewing();
    }

    /**
     * Opens the log page only once the results animation has begun. mouthLogUrl holds what postLog
     * stored on success, or its initial value if no post has succeeded yet.
     */
    @OnClick(R.id.mouthlog_button)void nextMouthLog(){
        if (nowState == GameState.ENDANIME){
            TrainingWebviewFragment fragment = TrainingWebviewFragment.newInstance(mouthLogUrl, mParentActivity);
            mParentActivity.getFragmentManager().beginTransaction()
                    .replace(R.id.main_container, fragment, TrainingWebviewFragment.class.getName())
                    .commit();
        }
    }

    /**
     * Returns home from any state; the onPause that follows stops streaming and disconnects the
     * device.
     */
    @OnClick(R.id.back_button)void back(){
        mParentActivity.startHomeFragment();
    }

    MediaPlayer mediaPlayer;

    /**
     * Duration in milliseconds of each fade-out and fade-in between brushing areas; the shown
     * clock is frozen during both.
     */
    int feadTime = 2000;

    /**
     * Duration in milliseconds for route steps whose brushing time is 0, such as the moves between
     * areas.
     */
    int noToothMove = 100;

    private String mouthLogUrl = "";

    private TimeManager timeManager;
    /**
     * Seconds shown on the clock. playStart's first updateTime raises it to 1, and onConnect
     * treats any value above 0 as a session already under way.
     */
    int timerCounter = 0;

    /**
     * isStartFlg turns true in playStart. isAnimation is false while the session is paused.
     * isEndFlg turns true when the route ends, and from then on it freezes the clock and the
     * advice loop.
     */
    boolean isStartFlg = false;
    boolean isAnimation = true;
    boolean isEndFlg = false;

    /**
     * Width of the parent container captured in onCreateView and reported through
     * getContainerWidth.
     */
    private int containerWidth;

    @Override
    public int getContainerWidth() {
        return containerWidth;
    }

    /**
     * Sets the static parent activity before the fragment is attached, because the view setup
     * already needs it; the arguments bundle stays empty.
     */
    public static TrainingFragment newInstance(Activity parentActivity) {
        TrainingFragment fragment = new TrainingFragment();
        Bundle args = new Bundle();
        mParentActivity = (HomeActivity)parentActivity;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = (HomeActivity) activity;
    }

    public TrainingFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    /**
     * Setup order matters. ButterKnife.bind must run before any bound view is used.
     * mSharedPreferenceUtil must exist before initAnimePosTime and testAnime read the saved user.
     * initAnimePosTime must fill toothInfoList before animeInit3 iterates it. The container must
     * be non-null because its width is read first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerWidth = container.getWidth();

        View rootView = inflater.inflate(R.layout.fragment_training, container, false);
        mSharedPreferenceUtil = new SharedPreferenceUtil(mParentActivity);

        mHander = new Handler();
        ButterKnife.bind(this, rootView);

        initAnimePosTime();
        animeInit();
        animeInit2();

       animeInit3();

        graphView = new TrainingGraphView(mParentActivity.getApplicationContext());
        graphArea = (RelativeLayout)rootView.findViewById(R.id.surface_view);
        graphArea.addView(graphView);

        // Zero-duration animators set alpha at once, so the marker, the advice text and the labels
        // start invisible while still taking up their layout space.
        ObjectAnimator feedout = ObjectAnimator.ofFloat(layout, "alpha", 1.0f, 0.0f );
        feedout.setDuration(0);
        feedout.start();

        feedout = ObjectAnimator.ofFloat(adviceText, "alpha", 1.0f, 0.0f );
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
            feedout = ObjectAnimator.ofFloat(imageLavel, "alpha", 1.0f, 0.0f );
            feedout.setDuration(0);
            feedout.start();
        }

        // start and onConnect begin a session only from this state.
        nowState = GameState.PRESTART;

        initGridAnime();

        testAnime();

        // TimeManager starts stopped, so getDeltaTime returns 0 until playStart or onConnect
        // restarts it.
        timeManager = new TimeManager();
        timeManager.init();

        return rootView;
    }

    /**
     * The SoundPool is rebuilt on every resume because onPause releases it, and the too-hard
     * average restarts from 0. Before the countdown or play has begun, the greeting is shown and
     * connecting waits for the start button. After that, unless the session has ended, the device
     * is reconnected right away, through the same firmware-failure alert as start.
     */
    @Override
    public void onResume() {
        super.onResume();
        initSound();
        tooHardValue = 0;
        if(!isStartFlg && nowState != GameState.COUNTDOWN) {
            preStart();
        }else if (nowState != GameState.END && nowState != GameState.ENDANIME){
            GumApplication gap = (GumApplication) mParentActivity.getApplication();
            if (gap.IsFirmwareFail()){
                FirmwareDialogs.getInstance().closeProgress();
                Utils.makeAlert(mParentActivity, "11", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mParentActivity.bluetoothConnect();
                    }
                }, null);
            }else{
                mParentActivity.bluetoothConnect();
            }
        }
        // Registration and setReconnect(true) follow the connect request above, and onPause undoes
        // both.
        mParentActivity.addDeviceListener(this);
        mParentActivity.setReconnect(true);
    }

    /**
     * Freezes everything a later resume may continue. Animators are paused rather than cancelled,
     * so restartViewing can resume them, and isAnimation goes false so the clock stops. The device
     * is then disconnected and unregistered. Every pending handler post is dropped, which also
     * stops a waiting countdown step, the end sequence or a music fade in progress, and the
     * SoundPool is released.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (swipeAnimator.isRunning())swipeAnimator.pause();
        if (animeSet.isRunning())animeSet.pause();
        if (animeSetAdvice.isRunning())animeSetAdvice.pause();

        isAnimation = false;

        if (mediaPlayer != null && mediaPlayer.isPlaying())mediaPlayer.pause();

        for (ObjectAnimator anime : glidAnimtions) {
            anime.pause();
        }

        if (nowGridAnim != null && nowGridAnim.isRunning()){
            nowGridAnim.stop();
        }

        if (countdownAnimator!=null && countdownAnimator.isRunning())countdownAnimator.pause();

        L.d("naga onPause");

        mParentActivity.stopStreaming();
        mParentActivity.setReconnect(false);
        mParentActivity.disconnect();

        mParentActivity.removeDeviceListener(this);

        mHander.removeCallbacksAndMessages(null);

        mSoundPool.release();

        timeManager.pouse();
    }

    /**
     * Cancelling a started countdown animator fires its onAnimationCancel, which latches
     * isAnimeCancel, so the end callback that follows neither decrements nor chains further. The
     * drawables are detached from the guide views, the graph stops drawing, and the media player
     * is stopped and released if it still exists.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        L.d("naga onDetach");

        for (AnimationDrawable anime : gridAnim) {
            if (anime.isRunning())anime.stop();
        }
        if (countdownAnimator != null){
            countdownAnimator.cancel();
            countdownAnimator = null;
            L.d("countdownAnimator onDetach");
        }

        gridAnim = null;

        for (View view : gridAnimeView) {
           view.setBackground(null);
        }

        mHander = null;

        graphView.stopDraw();
        graphArea.removeAllViews();
        graphView = null;

        if (mediaPlayer != null) {
            L.d("naga onDetach mediaPlayer not null");
            L.d("naga onDetach mediaPlayer isPlaying");
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Session phases in order: PRESTART until onConnect, COUNTDOWN from countdownPreStart, PLAYING
     * from playStart, END when the route finishes, and ENDANIME four seconds later from
     * endTraining.
     */
    private enum GameState{
        PRESTART,
        COUNTDOWN,
        PLAYING,
        END,
        ENDANIME,}

    private GameState nowState;

    /**
     * Six area instructions in route order. countdownStart shows index 0 and each of the five
     * fade-in steps queues the next one through adviceCounter, so the six entries match the six
     * areas.
     */
    String[] advice = new String[]{
            "右下の内側から\nみがきましょう。",
            "次は左上の内側を\nみがきましょう。",
            "次は右上の外側を\nみがきましょう。",
            "次は左下の外側を\nみがきましょう。",
            "次は右下の噛み合わせ面を\nみがきましょう。",
            "最後に、左上の噛み合わせ面を\nみがきましょう。"};

    /**
     * Indexed by toothInfo.plaquLevel, 0 to 3. Index 0 is empty, so a tooth without plaque adds no
     * text and updateAdvice skips the slot.
     */
    String[] plaqu = new String[]{"",
            "＜レベル１＞\n歯の1/3にプラークやその他の汚れがついていました。",
            "＜レベル２＞\n歯の1/3〜2/3にプラークやその他の汚れがついていました。",
            "＜レベル３＞\n歯の2/3以上にプラークやその他の汚れがついていました。"};


    /**
     * Indexed by the device's feedbackComment value in onUpdateValue, which must lie between 0 and
     * 7. The first and last entries are empty and so leave the slot unused.
     */
    String[] feedbackComment = new String[]{
            "",
            "歯を１本１本、丁寧にみがけています！\nその調子で、つづけてくださいね。",
            "歯を２、３本、まとめてみがいています。\n１本ずつ丁寧にみがけば、もっと高得点が狙えますよ。",
            "ハブラシをやや大きく動かしています。\n数本まとめてではなく、1本ずつ、丁寧にみがきましょう",
            "ハブラシを大きく動かしています。\n力を入れ過ぎると、ハグキを傷めてしまいます。",
            "ハブラシを横にしてみがくのがオススメです",
            "一方方向にハブラシを動かすことをオススメします",
            ""
    };

    /**
     * Pending advice slots filled between cycles: slot 0 holds device feedback, slot 1 the current
     * tooth's plaque text, and slot 2 the next area's instruction. updateAdvice shows the highest
     * non-empty slot and then clears all three.
     */
    String[] viewText = new String[]{"", "", ""};

    /**
     * Index of the current guide area, 0 to 5; feedOutAnime raises it when a fade-out ends.
     */
    int guideCount = 0;

    /**
     * Countdown start value. countdown shows 3, 2, 1 and 0, then START once the value drops below
     * 0.
     */
    int countdownTime = 3;

    /**
     * Chooses a greeting by hour of day. Hours 0–4 and 17–23 get the evening text, 5–10 the
     * morning text and 11–16 the daytime text; at 10:30, h is 10, so the morning text is shown.
     * The text then rises 30 dp and fades in over one second after a half-second delay.
     */
    private void preStart(){

        Calendar calendar = Calendar.getInstance();

        int h = calendar.get(Calendar.HOUR_OF_DAY);

        String advice;

        if (h < 5){
            advice = "こんばんは。\n歯みがきをはじめましょう";
        }else if (h < 11){
            advice = "おはようございます。\n歯みがきをはじめましょう";
        }else if (h < 17){
            advice = "こんにちは。\n歯みがきをはじめましょう";
        }else {
            advice = "こんばんは。\n歯みがきをはじめましょう";
        }

        adviceText.setText(advice);

        PropertyValuesHolder holderYS = PropertyValuesHolder.ofFloat("translationY", getMove(30), getMove(0));
        PropertyValuesHolder holderAS = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator objectAnimatorStart = ObjectAnimator.ofPropertyValuesHolder(adviceText, holderYS, holderAS);
        objectAnimatorStart.setDuration(1000);
        objectAnimatorStart.setStartDelay(500);
        objectAnimatorStart.start();
    }

    /**
     * Latched true when the countdown or its final fade is cancelled, after which their end
     * listeners stop chaining; no code in this class sets it back to false.
     */
    boolean isAnimeCancel = false;

    /**
     * Moves to COUNTDOWN at once, so a later onConnect continues the countdown instead of calling
     * this again. The greeting and the start button fade out for a second. The posted step then
     * runs countdownStart, unless onPause has dropped it.
     */
    private void countdownPreStart() {

        nowState = GameState.COUNTDOWN;

        PropertyValuesHolder holderYS = PropertyValuesHolder.ofFloat("translationY", getMove(0), getMove(-30));
        PropertyValuesHolder holderAS = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator objectAnimatorStart = ObjectAnimator.ofPropertyValuesHolder(adviceText, holderYS, holderAS);
        objectAnimatorStart.setDuration(1000);
        objectAnimatorStart.start();

        ObjectAnimator fo  = ObjectAnimator.ofFloat(startButton, "alpha", 1.0f, 0.0f );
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
     * Shows advice[0] and moves adviceCounter to 1, so the first fade-in between areas takes
     * advice[1]. The controls, labels and timer rise 10 dp at a constant half alpha, because
     * holderAS is replaced by a 0.5-to-0.5 holder after the advice animator is built. The first
     * countdown fade follows 1.2 seconds later.
     */
    private void countdownStart() {

        adviceText.setText(advice[adviceCounter]);
        adviceCounter++;

        PropertyValuesHolder holderYS = PropertyValuesHolder.ofFloat("translationY", getMove(30), getMove(0));
        PropertyValuesHolder holderY1 = PropertyValuesHolder.ofFloat("translationY", getMove(10), getMove(0));
        PropertyValuesHolder holderAS = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator objectAnimatorStart = ObjectAnimator.ofPropertyValuesHolder(adviceText, holderYS, holderAS);
        objectAnimatorStart.setDuration(1000);
        objectAnimatorStart.start();

        holderAS = PropertyValuesHolder.ofFloat("alpha", 0.5f, 0.5f);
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

    ObjectAnimator countdownAnimator;

    /**
     * Each call fades the number out over one second. The end listener decrements countdownTime,
     * then either shows the next number and calls countdown again or, once the value is below 0,
     * shows START and calls countdownEnd. From 3 this gives four fades (3, 2, 1, 0), about four
     * seconds. countdownAnimator always refers to the latest fade, which onPause pauses and
     * onDetach cancels.
     */
    private void countdown(){
        L.d("count odwn " + countdownTime);
        countdownAnimator = ObjectAnimator.ofFloat(timerText, "alpha", 1.0f, 0.0f );
        countdownAnimator.setDuration(1000);
        countdownAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!isAnimeCancel){
                    countdownTime--;
                    if (countdownTime < 0){

                        timerText.setText("START");
                        countdownEnd();

                    }else{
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
     * Clearing countdownAnimator keeps onPause and onDetach from touching a finished countdown.
     * The marker is placed at once at 34, 10 dp and −85°, the start pose of the first route step,
     * so the route begins without a jump. When START has faded out, playStart runs unless a cancel
     * was latched.
     */
    private void countdownEnd(){
        countdownAnimator = null;

        ObjectAnimator feedin = ObjectAnimator.ofFloat(layout, "alpha", 0.0f, 1.0f );
        feedin.setDuration(2000);
        feedin.start();

        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("translationX", getMove(0), getMove(34));
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("translationY", getMove(0), getMove(10));
        PropertyValuesHolder holderRotaion = PropertyValuesHolder.ofFloat("rotation", 0, -85); //0->-85
        ObjectAnimator.ofPropertyValuesHolder(layout, holderX, holderY, holderRotaion).setDuration(0).start();

        ObjectAnimator feedout = ObjectAnimator.ofFloat(timerText, "alpha", 1.0f, 0.0f );
        feedout.setDuration(1000);
        feedout.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!isAnimeCancel)playStart();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                isAnimeCancel = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        feedout.start();

    }

    /**
     * Nothing starts unless initSound created the media player; otherwise the state stays
     * COUNTDOWN. logger must exist, which onConnect ensures before the countdown. The first
     * updateTime shows 0:00 and raises timerCounter to 1, which later lets onConnect tell a
     * resumed session from a new one. The advice fade-out ends in updateAdvice, which begins the
     * repeating advice cycle, and the first guide area and the plaque pulses start together with
     * the route.
     */
    private void playStart(){

        if (mediaPlayer != null){
            mediaPlayer.start();

            nowState = GameState.PLAYING;
            logger.startLogging();

            tmpTestTime = System.currentTimeMillis();

            timeManager.start();
            isStartFlg = true;

            animeSet.start();
            swipeAnimator.start();

            ObjectAnimator feedout = ObjectAnimator.ofFloat(timerText, "alpha", 0.0f, 1.0f );
            feedout.setDuration(0);
            feedout.start();
            isAnimation = true;

            ObjectAnimator.ofFloat(stopButton, "alpha", 0.5f, 1.0f ).setDuration(0).start();

            updateTime();

            PropertyValuesHolder holderYE = PropertyValuesHolder.ofFloat("translationY", getMove(0), getMove(-30));
            PropertyValuesHolder holderAE = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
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


            gridAnimeView[guideCount].setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(gridAnimeView[guideCount], "alpha", 0.0f, 1.0f ).setDuration(2000).start();;

            nowGridAnim = gridAnim.get(guideCount);
            nowGridAnim.start();

            for (ObjectAnimator anime : glidAnimtions) {
                anime.start();
            }

        }
    }

    /**
     * Frame animation of the current guide area; a fade-out stops it, and the fade-in that follows
     * replaces it with the next area's.
     */
    AnimationDrawable nowGridAnim;

    /**
     * Prefixes are listed in area order, so gridAnimeView[i] and gridAnim.get(i) belong to the
     * i-th area. All guide views then start hidden with alpha 0.
     */
    private void initGridAnime(){

        gridAnim = new ArrayList<>();

        initGridAnime("guide_1218_f_%05d", gridAnimeView[0]);
        initGridAnime("guide_1218_c_%05d", gridAnimeView[1]);
        initGridAnime("guide_1218_a_%05d", gridAnimeView[2]);
        initGridAnime("guide_1218_d_%05d", gridAnimeView[3]);
        initGridAnime("guide_1218_e_%05d", gridAnimeView[4]);
        initGridAnime("guide_1218_b_%05d", gridAnimeView[5]);

        for (View view : gridAnimeView) {
            view.setVisibility(View.GONE);
            ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f ).setDuration(0).start();
        }
    }

    /**
     * Builds a looping 30-frame animation from resources named by key with the even numbers 0 to
     * 58, five digits wide, so j = 3 gives a name ending in 00006. At 60 ms a frame, one loop
     * lasts 1.8 seconds. Every named frame must exist, because getIdentifier returns 0 for a
     * missing name and getDrawable(0) throws.
     */
    private void initGridAnime(String key, View view) {

        AnimationDrawable anim = new AnimationDrawable();

        for (int j = 0; j < 30; j++){
            int strId = getResources().getIdentifier(String.format(key, j*2), "mipmap", getActivity().getPackageName());
            Drawable frame = getResources().getDrawable(strId);
            anim.addFrame(frame, 60);
        }

        anim.setOneShot(false);
        view.setBackground(anim);
        gridAnim.add(anim);
    }

    /**
     * Index of the next advice entry; countdownStart uses 0, and each fade-in uses the current
     * value and advances it.
     */
    int adviceCounter = 0;

    /**
     * Sets up the plaque overlays from the saved user's levels. A level of -1 tints the tooth
     * image with the no-tooth colour whatever the option. With the plaque option off, every
     * overlay is hidden. With it on, levels -1 and 0 are hidden, and levels 1 to 3 take colour
     * index level − 1 (level 2 uses plaque_level_2) plus an endless two-second pulse from 0 to 1.2
     * scale that starts invisible. Levels must lie between -1 and 3 to index colorid.
     */
    void testAnime(){
        PropertyValuesHolder holderSX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.2f);
        PropertyValuesHolder holderSY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.2f);
        PropertyValuesHolder holderAE = PropertyValuesHolder.ofFloat("alpha", 0.5f, 1.0f, 0f);

        int[] colorid = new int[]{
                Utils.getColor(getActivity().getApplicationContext(), R.color.plaque_level_1),
                Utils.getColor(getActivity().getApplicationContext(), R.color.plaque_level_2),
                Utils.getColor(getActivity().getApplicationContext(), R.color.plaque_level_3)};

        int i = 0;

        User user = new User();
        user.parseJson(mSharedPreferenceUtil.get("api_current_user", "-1"));
        Integer[] level = User.parsePlaque(user.toothStatuses);

        glidAnimtions = new ArrayList<>();

        for (ImageView view : gridImageView) {


            if (level[i] == -1){
                toothImageView[i].setColorFilter(Utils.getColor(getActivity().getApplicationContext(), R.color.plaque_level_notooth), PorterDuff.Mode.SRC_ATOP);
            }

            if (!user.isOptionBrushingTime){
                view.setVisibility(View.GONE);
                i++;
            }else {
                if (level[i] == -1 || level[i] == 0){
                    view.setVisibility(View.GONE);
                }else{
                    int cid = level[i] - 1;
                    view.setColorFilter(colorid[cid] , PorterDuff.Mode.SRC_ATOP);

                    final ObjectAnimator objectAnimatorEnd = ObjectAnimator.ofPropertyValuesHolder(view, holderSX, holderSY, holderAE);
                    objectAnimatorEnd.setDuration(2000);
                    objectAnimatorEnd.setRepeatCount(ObjectAnimator.INFINITE);
                    glidAnimtions.add(objectAnimatorEnd);
                    ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f ).setDuration(0).start();
                }
                i++;
            }
        }
    }


    /**
     * A 400 ms linear swing from −10 to 10 and back, in pixels rather than dp, repeated until
     * paused.
     */
    private void animeInit() {
        swipeAnimator = ObjectAnimator.ofFloat(position, "translationX", -10f,  10f, -10f);
        swipeAnimator.setDuration(400);
        swipeAnimator.setRepeatCount(Animation.INFINITE);
        swipeAnimator.setInterpolator(new LinearInterpolator());
    }

    /**
     * Builds a four-second cycle: one second rising in, two seconds held at full alpha, one second
     * rising out. Its end listener calls updateAdvice, which rebuilds and restarts the cycle, so
     * the advice keeps rotating until isEndFlg stops it.
     */
    private void animeInit2() {

        PropertyValuesHolder holderYS = PropertyValuesHolder.ofFloat("translationY", getMove(30), getMove(0));
        PropertyValuesHolder holderAS = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator objectAnimatorStart = ObjectAnimator.ofPropertyValuesHolder(adviceText, holderYS, holderAS);
        objectAnimatorStart.setDuration(1000);

        ObjectAnimator tmp = ObjectAnimator.ofFloat(adviceText, "alpha", 1.0f, 1.0f ).setDuration(2000);

        PropertyValuesHolder holderYE = PropertyValuesHolder.ofFloat("translationY", getMove(0), getMove(-30));
        PropertyValuesHolder holderAE = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator objectAnimatorEnd = ObjectAnimator.ofPropertyValuesHolder(adviceText, holderYE, holderAE);
        objectAnimatorEnd.setDuration(1000);

        animeSetAdvice = new AnimatorSet();
        animeSetAdvice.playSequentially(objectAnimatorStart, tmp, objectAnimatorEnd);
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
     * Turns each route step into a linear move of the marker from its start pose to its end pose.
     * A move lasts sec seconds, or noToothMove when sec is 0. A fade-out is inserted after steps
     * flagged isFeadOut and a fade-in after steps flagged isFeadIn. Played in sequence, the
     * session therefore lasts the sum of these durations plus two seconds per fade.
     */
    private void animeInit3() {
        List<Animator> objAnime = new ArrayList<>();

        for (toothInfo ti: toothInfoList){
            PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("translationX", getMove(ti.x.start), getMove(ti.x.end));
            PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("translationY", getMove(ti.y.start), getMove(ti.y.end));
            PropertyValuesHolder holderRotaion = PropertyValuesHolder.ofFloat("rotation", ti.r.start, ti.r.end);
            final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(layout, holderX, holderY, holderRotaion);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Steps with no brushing time leave the current tooth, side and area
                    // unchanged, so a transition keeps the last tooth's values. Plaque text is
                    // queued only when the plaque option is on.
                    if (ti.sec != 0) {
                        nowToothNo = ti.toothNo;
                        nowSide = ti.side;
                        nowBrushingAt = ti.brushingAt;
                        if (isUsePlaqu)viewText[1] = plaqu[ti.plaquLevel];
                    }
            }

                @Override
                public void onAnimationEnd(Animator animator) {}

                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}
            });

            // A step for a tooth with 4 seconds in allList lasts 4000 ms.
            if (ti.sec != 0){
                objectAnimator.setDuration(ti.sec * 1000);
            }else{
                objectAnimator.setDuration(noToothMove);
            }

            objectAnimator.setInterpolator(new LinearInterpolator());
            objAnime.add(objectAnimator);

            if (ti.isFeadOut)objAnime.add(feedOutAnime());
            if (ti.isFeadIn)objAnime.add(feedInAnime());
        }

        animeSet = new AnimatorSet();
        animeSet.playSequentially(objAnime);
        animeSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.d("animeSet", "onAnimationStart");
            }

            // The route's end is the session's end: logging finishes, the state becomes END and
            // endTraining starts the closing sequence.
            @Override
            public void onAnimationEnd(Animator animator) {
                Log.d("animeSet", "onAnimationEnd");
                isEndFlg = true;

                logger.finishLogging();

                L.d("time = " + (System.currentTimeMillis() - tmpTestTime));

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
     * Measures wall-clock milliseconds between onUpdateValue calls while the session runs. pouse
     * stops measuring, and start and restart reset the reference point, so a paused stretch or an
     * area fade is not counted once measuring resumes.
     */
    private class TimeManager{
        private long currentTime;
        private long deltaTime;

        private boolean isPlaying;

        public void init(){
            currentTime = System.currentTimeMillis();
            isPlaying = false;
        }

        /**
         * Each call returns the time since the previous call or reset and moves the reference
         * forward. A restart at t followed by a call at t + 250 gives 250, and a second call at t
         * + 400 gives 150.
         */
        public long getDeltaTime(){
            if (isPlaying){
                long tmp = System.currentTimeMillis();
                deltaTime = tmp - currentTime;
                currentTime = tmp;

                return deltaTime;
            }else {
                return 0l;
            }
        }

        public void start(){
            isPlaying = true;
            currentTime = System.currentTimeMillis();
        }

        public void pouse(){
            isPlaying = false;
        }

        public void restart(){
            isPlaying = true;
            currentTime = System.currentTimeMillis();
        }
    }

    boolean isUsePlaqu = true;

    /**
     * Reads the saved user and asks GPAttachmentBrushingTimeManager for per-tooth brushing times,
     * using the plaque option, the base time and the plaque levels. It then lists the route. Each
     * toothInfo takes a first value it does not read, then start x, y in dp and rotation in
     * degrees, then end x, y and rotation, fade-out and fade-in flags, a tooth number (-1 for
     * moves between areas), a side and an area.
     */
    private void initAnimePosTime(){
        User user = new User();
        user.parseJson(mSharedPreferenceUtil.get("api_current_user", "-1"));

        GPAttachmentBrushingTimeManager brushingTimeManager = new GPAttachmentBrushingTimeManager();

        brushingTimeManager.setUsingPraqueLevel(user.isOptionBrushingTime);
        brushingTimeManager.setBaseBrushingTime(user.additionBrushingTime);
        plaquLevels = User.parsePlaque(user.toothStatuses);
        brushingTimeManager.setAllPlaqueLevels(new ArrayList<Integer>(Arrays.asList(plaquLevels)));

        allList = brushingTimeManager.getAllTeethBrushingTimeSec();

        isUsePlaqu = user.isOptionBrushingTime;

        toothInfoList = new ArrayList<>();

        // First area: teeth 17 to 32 on side 2, starting from the pose countdownEnd set. The last
        // tooth of each area carries the fade-out flag, and the move to the next area carries the
        // fade-in, so the marker travels while invisible.
        toothInfoList.add(new toothInfo(0, 34, 10, -85, 33 , 28, -85, false, false, 17, 2, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(4, 33, 28, -85, 30 , 44, -79, false, false, 18, 2, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(3, 30, 44, -79, 28 , 63, -64, false, false, 19, 2, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(3, 28, 63, -64, 23 , 78, -56, false, false, 20, 2, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(2, 23, 78, -56, 18 , 93, -50, false, false, 21, 2, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(2, 18, 93, -50, 14 , 99, -34, false, false, 22, 2, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(1, 14, 99, -34, 8  ,105, -17, false, false, 23, 2, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(1, 8, 105, -17, 0  ,108,   0, false, false, 24, 2, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(1, 0, 108,   0 , -8 ,105,  17, false, false, 25, 2, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(1, -8, 105,  17, -14, 99,  34, false, false, 26, 2, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(2, -14, 99,  34, -18, 93,  50, false, false, 27, 2, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(2, -18, 93,  50, -23, 78,  56, false, false, 28, 2, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(3, -23, 78,  56, -28, 63,  64, false, false, 29, 2, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(3, -28, 63,  64, -30, 44,  79, false, false, 30, 2, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(4, -30, 44,  79, -33, 28,  85, false, false, 31, 2, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(0, -33, 28,  85, -34, 10,  85, true,  false, 32, 2, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(0, -34, 10,  85, -39, -2,  95, false, true,  -1, -1, BrushingAt.NONE));

        toothInfoList.add(new toothInfo(0,   -39, -2, 95, -37, -18, 95, false, false,  1, 2, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(4, -37, -18, 95, -33, -37, 106, false, false,  2, 2, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(3, -33, -37, 106, -30, -57, 121, false, false,  3, 2, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(3, -30, -57, 121, -27, -73, 127, false, false,  4, 2, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(2, -27, -73, 127, -22, -86, 135, false, false,  5, 2, BrushingAt.UpperLeft));

        toothInfoList.add(new toothInfo(2, -22, -86, 135, -21, -94, 141, false, false,  6, 2, BrushingAt.UpperFront));
        toothInfoList.add(new toothInfo(1, -21, -94, 141, -12,-102, 156, false, false,  7, 2, BrushingAt.UpperFront));
        toothInfoList.add(new toothInfo(1, -12,-102, 156,   0,-106, 180, false, false,  8, 2, BrushingAt.UpperFront));
        // 180° and −180° draw the same angle, so switching sign here continues the turn without
        // the marker spinning back.
        toothInfoList.add(new toothInfo(1,   0,-106,-180,  12,-102,-156, false, false,  9, 2, BrushingAt.UpperFront));
        toothInfoList.add(new toothInfo(1,  12,-102,-156,  21, -94,-141, false, false, 10, 2, BrushingAt.UpperFront));
        toothInfoList.add(new toothInfo(2,  21, -94,-141,  22, -86,-135, false, false, 11, 2, BrushingAt.UpperFront));
        toothInfoList.add(new toothInfo(2,  22, -86,-135,  27, -73,-127, false, false, 12, 2, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(3,  27, -73,-127,  30, -57,-121, false, false, 13, 2, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(3,  30, -57,-121,  33, -37,-106, false, false, 14, 2, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(4,  33, -37,-106,  37, -18, -95, false, false, 15, 2, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(0,  37, -18, -95,  39,  -2, -95, true,  false, 16, 2, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(0,  39,  -2, -95,  86, -10,  78, false,  true,  -1, -1, BrushingAt.NONE));

        toothInfoList.add(new toothInfo(0,  86, -10, 78, 79, -25,  74, false, false, 16, 0, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(4,  79, -25, 74, 76, -48,  74, false, false, 15, 0, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(3,  76, -48, 74, 71, -68,  70, false, false, 14, 0, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(3,  71, -68, 70, 65, -88,  66, false, false, 13, 0, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(2,  65, -88, 66, 57,-106,  53, false, false, 12, 0, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(2,  57,-106, 53, 46,-120,  49, false, false, 11, 0, BrushingAt.UpperFront));
        toothInfoList.add(new toothInfo(1,  46,-120, 49, 26,-137,  25, false, false, 10, 0, BrushingAt.UpperFront));
        toothInfoList.add(new toothInfo(1,  26,-137, 25,  0,-144,   0, false, false,  9, 0, BrushingAt.UpperFront));
        toothInfoList.add(new toothInfo(1,   0,-144,  0,-26,-137, -25, false, false,  8, 0, BrushingAt.UpperFront));
        toothInfoList.add(new toothInfo(1, -26,-137,-25,-46,-120, -49, false, false,  7, 0, BrushingAt.UpperFront));
        toothInfoList.add(new toothInfo(2, -46,-120,-49,-57,-106, -53, false, false,  6, 0, BrushingAt.UpperFront));
        toothInfoList.add(new toothInfo(2, -57,-106,-53,-65, -88, -66, false, false,  5, 0, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(3,  -65, -88, -66,  -71, -68, -70, false, false,  4, 0, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(3,  -71, -68, -70,  -76, -48, -74, false, false,  3, 0, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(4,  -76, -48, -74,  -79, -25, -74, false, false,  2, 0, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(0,  -79, -25, -74,  -86, -10, -78,  true, false,  1, 0, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(0,  -86, -10, -78,  -82, 19, -100, false,  true,  -1, -1, BrushingAt.NONE));

        toothInfoList.add(new toothInfo(0,  -82, 19, -100, -76,  37, -100, false, false, 32, 0, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(4, -76,  37, -100, -70,  57, -107, false, false, 31, 0, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(3, -70,  57, -107, -65,  76, -107, false, false, 30, 0, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(3, -65,  76, -107, -59,  96, -116, false, false, 29, 0, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(2, -59,  96, -116, -49, 115, -126, false, false, 28, 0, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(2, -49, 115, -126, -35, 131, -146, false, false, 27, 0, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(1, -35, 131, -146, -15, 141, -170, false, false, 26, 0, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(1, -15, 141, -170,   0, 144, -180,  false, false, 25, 0, BrushingAt.LowerFront));
        // Same sign switch as in the upper front: −180° and 180° draw alike.
        toothInfoList.add(new toothInfo(1,   0, 144,  180,  15, 141,  170,  false, false,  24, 0, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(1,  15, 141,  170,  35, 131,  146,  false, false,  23, 0, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(2,  35, 131,  146,  49, 115,  126,  false, false,  22, 0, BrushingAt.LowerFront));
        toothInfoList.add(new toothInfo(2,  49, 115,  126,  59,  96,  116,  false, false,  21, 0, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(3,  59,  96,  116,  65,  76,  107,  false, false, 20, 0, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(3,  65,  76,  107,  70,  57,  107,  false, false, 19, 0, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(4,  70,  57,  107,  76,  37,  100,  false, false, 18, 0, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(0,  76,  37,  100,  82,  19,  100,   true, false, 17, 0, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(0,  82,  19,  100,  67,  14,  100,  false,  true, -1,-1, BrushingAt.NONE));

        toothInfoList.add(new toothInfo(0,  67, 14,   100,  62, 31,  100, false, false, 17, 1, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(4,  62, 31,   100,  58, 51,  100, false, false, 18, 1, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(3,  58, 51,   100,  53, 73,  100, false, false, 19, 1, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(3,  53, 73,   100,  48, 92,  100, false, false, 20, 1, BrushingAt.LowerRight));
        toothInfoList.add(new toothInfo(2,  48, 92,   100,  43,106,  100, false, false, 21, 1, BrushingAt.LowerRight));
        // Crosses the front without brushing. Tooth −1 leaves the current tooth unchanged when
        // getTime finds no entry for it. The start rotation −260° draws like the previous step's
        // 100°, so the marker turns 160° while moving from x 43 to −43 dp.
        toothInfoList.add(new toothInfo(2,  43,106,  -260, -43,106, -100,  false, false, -1, -1, BrushingAt.NONE));
        toothInfoList.add(new toothInfo(2, -43,106,  -100, -48, 92, -100,  false, false, 28, 1, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(3, -48, 92,  -100, -53, 73, -100,  false, false, 29, 1, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(3, -53, 73,  -100, -58, 51, -100,  false, false, 30, 1, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(4, -58, 51,  -100, -62, 31, -100,  false, false, 31, 1, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(0, -62, 31,  -100, -67, 14, -100,  true,  false, 32, 1, BrushingAt.LowerLeft));
        toothInfoList.add(new toothInfo(0, -67, 14,  -100, -70, -6, -78, false,  true, -1, -1, BrushingAt.NONE));

        toothInfoList.add(new toothInfo(0, -70,  -6,  -78, -67, -25, -78, false, false, 1, 1, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(4, -67, -25,  -78, -63, -44, -78, false, false, 2, 1, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(3, -63, -44,  -78, -58, -64, -78, false, false, 3, 1, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(3, -58, -64,  -78, -54, -80, -78, false, false, 4, 1, BrushingAt.UpperLeft));
        toothInfoList.add(new toothInfo(2, -54, -80,  -78, -49, -97, -78, false, false, 5, 1, BrushingAt.UpperLeft));
        // Another front crossing, from −78° to 78° while x goes from −49 to 49 dp.
        toothInfoList.add(new toothInfo(2, -49, -97,  -78, 49, -97, 78, false, false, -1, -1, BrushingAt.NONE));

        toothInfoList.add(new toothInfo(2,  49, -97, 78, 54, -80, 78, false, false, 12, 1, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(3,  54, -80, 78, 58, -64, 78, false, false, 13, 1, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(3,  58, -64, 78, 63, -44, 78, false, false, 14, 1, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(4,  63, -44, 78, 67, -25, 78, false, false, 15, 1, BrushingAt.UpperRight));
        toothInfoList.add(new toothInfo(0,  67, -25, 78, 70,  -6, 78, true,  false, 16, 1, BrushingAt.UpperRight));
    }

    /**
     * One route step. Building it reads allList through getTime and reads plaquLevels, so both
     * must be set first; a tooth number must be −1 or 1 to 32.
     */
    private class toothInfo {

        int sec;

        startEnd x;
        startEnd y;
        startEnd r;

        boolean isFeadOut;
        boolean isFeadIn;

        int toothNo;
        int side;

        BrushingAt brushingAt;

        int plaquLevel;

        public toothInfo(int s, int sx, int sy, int sr, int ex, int ey, int er, boolean fo, boolean fi, int tn, int si, BrushingAt ba) {
            // The constructor's s argument is not read; the step's duration comes from allList,
            // and is 0 when no entry matches.
            sec = getTime(tn , si);

            x = new startEnd(sx, ex);
            y = new startEnd(sy, ey);
            r = new startEnd(sr, er);

            isFeadOut = fo;
            isFeadIn = fi;

            toothNo = tn;
            side = si;

            brushingAt = ba;

            // Moves between areas and teeth with level −1 both get plaque level 0, whose plaqu
            // text is empty.
            if (toothNo == -1){
                plaquLevel = 0;
            }else{
                if(plaquLevels[toothNo - 1] == -1){
                    plaquLevel = 0;
                }else{
                    plaquLevel = plaquLevels[toothNo - 1];
                }
            }
        }
    }

    /**
     * Start and end value of one animated property, in dp for x and y and in degrees for rotation.
     */
    private class startEnd {
        int start;
        int end;

        public startEnd(int s, int e){
            start = s;
            end = e;
        }
    }

    /**
     * Area of the current step. onUpdateValue maps each value except NONE to the matching
     * startBrushingAt call on the attachment.
     */
    private enum BrushingAt {
        UpperRight,
        UpperFront,
        UpperLeft,
        LowerLeft,
        LowerFront,
        LowerRight,
        NONE,
    }

    /**
     * Fade-out that ends an area. At its start the guide image fades with it, isChengeArea freezes
     * the clock and TimeManager stops counting. At its end the guide is hidden, its frames stop
     * and guideCount moves to the next area, which the following fade-in then shows.
     */
    private ObjectAnimator feedOutAnime(){
        ObjectAnimator feedout = ObjectAnimator.ofFloat(layout, "alpha", 1.0f, 0.0f );
        feedout.setDuration(feadTime);
        feedout.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.d("feedInAnime", "onAnimationStart");

                ObjectAnimator.ofFloat(gridAnimeView[guideCount], "alpha", 1.0f, 0.0f ).setDuration(feadTime).start();

                isChengeArea = true;
                timeManager.pouse();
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
     * Fade-in that starts an area. At its start it queues the next advice for updateAdvice and
     * shows the guide at guideCount. At its end the area chime plays, the new guide's frames
     * start, and the clock and TimeManager resume, so the two fades add no time to the shown
     * clock.
     */
    private ObjectAnimator feedInAnime(){
        ObjectAnimator feedin = ObjectAnimator.ofFloat(layout, "alpha", 0.0f, 1.0f );
        feedin.setDuration(feadTime);
        feedin.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.d("feedInAnime", "onAnimationStart");

                viewText[2] = advice[adviceCounter];
                adviceCounter++;

                gridAnimeView[guideCount].setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(gridAnimeView[guideCount], "alpha", 0.0f, 1.0f ).setDuration(feadTime).start();;

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                areaChenge();

                nowGridAnim = gridAnim.get(guideCount);
                nowGridAnim.start();
                isChengeArea = false;

                timeManager.restart();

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

    //個別歯別グラフ用
    int nowToothNo = -1;
    /**
     * Current tooth, side and area for the per-tooth log and for the device, set as each tooth
     * step starts. They are −1, −1 and NONE until the first tooth step with a non-zero time.
     */
    int nowSide = -1;
    BrushingAt nowBrushingAt = BrushingAt.NONE;

    /**
     * Linear search that returns the time of the first entry matching both tooth number and side,
     * or 0 when none does.
     */
    private int getTime(int no, int side){

        for (GPAttachmentBrushTargetInfo info : allList) {
            if (no == info.toothNo && side == info.side){
                L.d("time:" + info.brushingTimeSec);
                return info.brushingTimeSec;
            }
        }

        return 0;
    }

    boolean isChengeArea = false;

    /**
     * Converts dp to pixels with scaledDensity, which also includes the font scale, so 30 at 3.0
     * gives 90. It reads the window through mParentActivity, so the activity must be set first.
     */
    private float getMove(int dp){
        DisplayMetrics metrics = new DisplayMetrics();
        mParentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return dp * metrics.scaledDensity;
    }

    boolean isViewTooHard = false;

    /**
     * Clock ticks since the last brushing sample. onUpdateValue resets it when the device reports
     * brushing and pauses the session once it reaches 3.
     */
    int stopTimerCounter = 0;

    /**
     * One clock tick, frozen after the end, during area changes and while paused. timerCounter 75
     * shows 1:15. Also advances stopTimerCounter for the idle check in onUpdateValue.
     */
    private void updateTime(){
        if (!isEndFlg && !isChengeArea && isAnimation){
            int m = timerCounter/60;
            int s = timerCounter%60;
            timerText.setText(String.format("%d:%02d", m,s));
            // Because the counter advances after display, the first call shows 0:00 and leaves 1.
            timerCounter++;

            stopTimerCounter++;
        }
    }

    /**
     * Skipped once the route has ended, which ends the advice loop. Slots are read in order and
     * each non-empty one overwrites the text, so with feedback in slot 0 and advice in slot 2 the
     * advice is shown; with all three empty the text is cleared. Clearing the slots afterwards
     * means each message shows for one cycle unless it is queued again.
     */
    private void updateAdvice() {
        if (!isEndFlg) {

            adviceText.setText("");

            // 後ろの要素ほど優先して表示
            for (String text : viewText) {
                if (!text.isEmpty())adviceText.setText(text);
            }

            viewText[0] = "";
            viewText[1] = "";
            viewText[2] = "";

            animeInit2();
            animeSetAdvice.start();
        }
    }

    /**
     * Pauses the session in place. It is called from the stop button, on connection failure,
     * timeout or reconnect, when the device idles, and from onConnect when the device is not
     * brushing. The restart button brightens and the stop button dims. Once play has started, the
     * stop dialog offers to end the session. TimeManager stops so the pause is not added to the
     * clock.
     */
    private void stopViewing(){

        if (swipeAnimator.isRunning())swipeAnimator.pause();
        if (animeSet.isRunning())animeSet.pause();
        if (animeSetAdvice.isRunning())animeSetAdvice.pause();

        isAnimation = false;

        ObjectAnimator.ofFloat(restartButton, "alpha", 0.5f, 1.0f ).setDuration(0).start();
        ObjectAnimator.ofFloat(stopButton   , "alpha", 1.0f, 0.5f ).setDuration(0).start();

        if (mediaPlayer != null && mediaPlayer.isPlaying())mediaPlayer.pause();

        for (ObjectAnimator anime : glidAnimtions) {
            anime.pause();
        }

        if (nowGridAnim != null && nowGridAnim.isRunning()){
            nowGridAnim.stop();
        }

        if (isStartFlg)stopDialog();

        timeManager.pouse();
    }

    Dialog stopDialog = null;

    /**
     * At most one dialog reference exists at a time. Cancel clears it so the next stop builds a
     * new one, and restartViewing dismisses and clears it. OK finishes logging and posts the log
     * with isNext true, which opens the log page on success.
     */
    private void stopDialog(){

        if (stopDialog == null){
            stopDialog = Utils.makeAlert(getActivity(), "", "歯みがきを終了しますか？", "OK", "キャンセル", new DialogInterface.OnClickListener() {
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
     * Mirror of stopViewing: only paused animators are resumed, the music restarts, and
     * TimeManager restarts from now so the paused gap is not counted. It expects mediaPlayer and
     * nowGridAnim, both of which are set once playStart has run.
     */
    private void restartViewing(){

        if (swipeAnimator.isPaused())swipeAnimator.resume();
        if (animeSet.isPaused())animeSet.resume();
        if (animeSetAdvice.isPaused())animeSetAdvice.resume();

        isAnimation = true;

        ObjectAnimator.ofFloat(restartButton, "alpha", 1.0f, 0.5f ).setDuration(0).start();
        ObjectAnimator.ofFloat(stopButton   , "alpha", 0.5f, 1.0f ).setDuration(0).start();

        mediaPlayer.start();

        for (ObjectAnimator anime : glidAnimtions) {
            anime.resume();
        }

        nowGridAnim.start();

        if (stopDialog != null){
            stopDialog.dismiss();
            stopDialog = null;
        }

        timeManager.restart();
    }

    long tmpTestTime;

    /**
     * Closing sequence: reconnects are disabled, the graph plays its end animation, the music
     * fades out over about two seconds, and the log is posted without opening the log page. Four
     * seconds later the state becomes ENDANIME and the results appear.
     */
    private void endTraining(){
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
     * Shows the questionnaire dialog, whose selection postItems sends, and then the results. The
     * total score is logger.brushing_total_value, and toothLogger.calculate must run before its
     * results are read. The overall grade uses the same bounds as the live score, so a total of 65
     * shows the middle image and text. A second later finishAnime reveals the log button.
     */
    private void endAnimetion(){
        QAitemDialog dialog = new QAitemDialog();
        dialog.SetOnSendSelectItemsListener(new QAitemDialog.OnSendSelectItemsListener() {
            @Override
            public void onSendSelectItems(String items) {
                postItems(items);
            }
        });
        dialog.show(getFragmentManager(), QAitemDialog.class.getName());

        User user = new User();
        user.parseJson(mSharedPreferenceUtil.get("api_current_user", "-1"));
        Integer[] level = User.parsePlaque(user.toothStatuses);

        int logQuarty = logger.brushing_total_value;

        toothLogger.calculate();

        float[] average = new float[32];
        float[] tooths  = new float[32];

        // 歯ごとの計測面数（前歯は2面、それ以外は3面）
        for (int i = 0; i < average.length; i++){
            average[i] = 0;
            if (i > 4 && i < 11){
                tooths[i] = 2;
            }else if (i > 20 && i < 27){
                tooths[i] = 2;
            }else{
                tooths[i] = 3;
            }
        }

        // Entries are summed by tooth number, with no 1 to 32 stored at index no − 1. A tooth with
        // no entries keeps 0 and so is tinted bad, unless its level is −1.
        for (GPAttachmentToothLoggerData data : toothLogger.getLogResultArray()) {
            average[data.no - 1] += data.avarage;
        }

        int cidGood = Utils.getColor(getActivity().getApplicationContext(), R.color.training_finish_good);
        int cidMid  = Utils.getColor(getActivity().getApplicationContext(), R.color.training_finish_mid );
        int cidBad  = Utils.getColor(getActivity().getApplicationContext(), R.color.training_finish_bad );

        // A tooth's score is the sum of its logged averages divided by its surface count. Tooth 6
        // (index 5, two surfaces) with 80 and 60 logged scores 70 and is shown as good; below 30
        // is bad, below 70 mid. Teeth with level -1 keep the no-tooth tint from testAnime.
        for (int i = 0; i < average.length; i++){
            if (level[i] != -1){
                float ave = average[i] / tooths[i];
                if(ave < 30) {
                    toothImageView[i].setColorFilter(cidBad, PorterDuff.Mode.SRC_ATOP);
                }else if (ave < 70){
                    toothImageView[i].setColorFilter(cidMid, PorterDuff.Mode.SRC_ATOP);
                }else{
                    toothImageView[i].setColorFilter(cidGood, PorterDuff.Mode.SRC_ATOP);
                }
            }
            L.d("log => " + average[i]/tooths[i]);

        }

        L.d("log " + logQuarty);


        PropertyValuesHolder holderYS = PropertyValuesHolder.ofFloat("translationY", getMove(30), getMove(0));
        PropertyValuesHolder holderAS = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        PropertyValuesHolder holderYS1 = PropertyValuesHolder.ofFloat("translationY", getMove(0), getMove(-30));
        PropertyValuesHolder holderAS1 = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);

        ObjectAnimator objectAnimatorStart = ObjectAnimator.ofPropertyValuesHolder(adviceText, holderYS, holderAS);
        objectAnimatorStart.setDuration(1000);
        objectAnimatorStart.start();

        totalScore.setText("" + logQuarty);
        ObjectAnimator.ofPropertyValuesHolder(totalScore, holderYS, holderAS).setDuration(1000).start();
        ObjectAnimator.ofPropertyValuesHolder(totalScoreImage, holderYS, holderAS).setDuration(1000).start();
        ObjectAnimator.ofPropertyValuesHolder(finishImage, holderYS, holderAS).setDuration(1000).start();

        if (logQuarty < 30) {
            finishImage.setImageResource(R.mipmap.finish_bad);
            adviceText.setText("おつかれさまでした。\n次回はみがき残しをなくしましょう。");
        }else if (logQuarty < 70) {
            finishImage.setImageResource(R.mipmap.finish_mid);
            adviceText.setText("おつかれさまでした。\n１本ずつ丁寧にみがけば、もっと高得点が狙えますよ。");
        }else{
            finishImage.setImageResource(R.mipmap.finish_good);
            adviceText.setText("おつかれさまでした。\nこの調子で、毎日つづけてくださいね。");
        }

        finishView.setVisibility(View.VISIBLE);
        graphArea.setVisibility(View.INVISIBLE);

        ObjectAnimator.ofPropertyValuesHolder(stopButton, holderYS1, holderAS1).setDuration(1000).start();
        ObjectAnimator.ofPropertyValuesHolder(restartButton, holderYS1, holderAS1).setDuration(1000).start();
        for (ImageView imageLavel : imageLavels) {
            ObjectAnimator.ofPropertyValuesHolder(imageLavel, holderYS1, holderAS1).setDuration(1000).start();
        }
        ObjectAnimator.ofPropertyValuesHolder(timerText, holderYS1, holderAS1).setDuration(1000).start();
        for (RelativeLayout layout : playLayouts) {
            layout.setVisibility(View.GONE);
        }

        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishAnime();
            }
        }, 1000);
    }

    /**
     * Last step of the ending: the stop and restart buttons are removed and the log button slides
     * in, after which nextMouthLog can open the page.
     */
    private void finishAnime(){
        mouthlogButton.setVisibility(View.VISIBLE);

        restartButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);

        PropertyValuesHolder holderYS = PropertyValuesHolder.ofFloat("translationY", getMove(30), getMove(0));
        PropertyValuesHolder holderAS = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator objectAnimatorStart = ObjectAnimator.ofPropertyValuesHolder(mouthlogButton, holderYS, holderAS);
        objectAnimatorStart.setDuration(1000);
        objectAnimatorStart.start();
    }

    /**
     * Posts the session log. On success mouthLogUrl is set. With isNext (the stop dialog path) the
     * log page opens at once; otherwise the user opens it with the mouth log button. Failure shows
     * the connection-error alert ("0") and leaves mouthLogUrl unchanged.
     */
    private void postLog(boolean isNext){

        LogPostUtil postUtil = new LogPostUtil(getActivity());
        postUtil.setCallbacks(new LogPostUtil.OnLogPostFinish() {
            @Override
            public void success(String result) {
                L.d("postLog success =>" + result);

                // mouthLogUrl is set from the parsed response before any navigation, so
                // nextMouthLog finds it as well.
                DeviesLogEntity entity = DeviesLogEntity.fromJson(result);
                mouthLogUrl  = entity.getDeviceLog();

                if (isNext){
                    TrainingWebviewFragment fragment = TrainingWebviewFragment.newInstance(mouthLogUrl, mParentActivity);
                    mParentActivity.getFragmentManager().beginTransaction()
                            .replace(R.id.main_container, fragment, TrainingWebviewFragment.class.getName())
                            .commit();
                }
            }

            @Override
            public void failed(String result) {
                L.d("postLog failed =>" + result);
                Utils.makeAlert(mParentActivity, "0", null, null);
            }
        });
        postUtil.logPost(logger, 4);
    }

    /**
     * Posts the questionnaire selection as given; success and failure are only logged.
     */
    private void postItems(String items){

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
     * A failed connection pauses the session the same way the stop button does.
     */
    @Override
    public void onConnectFail() {
        L.e("onConnectFail");

        stopViewing();
    }

    /**
     * A connection timeout pauses the session the same way.
     */
    @Override
    public void onConnectTimeout() {
        L.e("onConnectTimeout");

        stopViewing();
    }

    /**
     * True while the device is treated as idle. onUpdateValue logs nothing until a brushing sample
     * clears it, so logging starts with the first stroke rather than with playStart.
     */
    boolean isStopDevice = true;

    /**
     * TimeManager restarts and streaming begins on every connection. A clock above 0 marks a
     * session already under way, and the device's brushing flag then decides between resuming and
     * pausing. Otherwise, the first connection in PRESTART starts the countdown and creates the
     * loggers, and a connection during the countdown starts a new countdown fade from the current
     * number.
     */
    @Override
    public void onConnect(GPAttachment attachment) {

        L.e("onConnect " + attachment.isBrushing);

        timeManager.restart();

        mParentActivity.startStreaming();

        if (timerCounter > 0){

            if (attachment.isBrushing){
                restartViewing();
            }else{
                stopViewing();
                isStopDevice = true;
            }

        }else{

            if (nowState == GameState.PRESTART){
                countdownPreStart();

                if (logger == null){
                    logger = new GPAttachmentLogger(attachment);
                }
                if (toothLogger == null){
                    toothLogger = new GPAttachmentToothLogger();
                }

            }else if(nowState == GameState.COUNTDOWN){
                countdown();
            }

        }
    }

    /**
     * Samples before play are ignored. During PLAYING, an active device is told the current area
     * and its data is fed to both loggers, to the per-tooth one only on a tooth step. View changes
     * go through mHander posts. The clock advances one tick per 1000 ms of measured time in every
     * state after the countdown, though updateTime itself freezes once the route ends.
     */
    @Override
    public void onUpdateValue(GPAttachment attachment) {
        L.d("onUpdateValue " + attachment.isBrushing);
            if (nowState == GameState.PRESTART || nowState == GameState.COUNTDOWN){//PRESTART COUNTDOWN 実行しないタイミング
            }else{
                if (nowState == GameState.PLAYING){
                    if (!isStopDevice){
                        switch (nowBrushingAt){
                            case LowerFront: attachment.startBrushingAtLowerFront(); break;
                            case LowerRight: attachment.startBrushingAtLowerRight(); break;
                            case LowerLeft: attachment.startBrushingAtLowerLeft();  break;
                            case UpperFront: attachment.startBrushingAtUpperFront(); break;
                            case UpperLeft: attachment.startBrushingAtUpperLeft(); break;
                            case UpperRight: attachment.startBrushingAtUpperRight();break;
                            default: break;
                        }
                        logger.appendLogging();
                        if (nowToothNo != -1)toothLogger.appendData(attachment, nowToothNo, nowSide);
                    }
                    // brushingUnsafely の移動平均
                    tooHardValue -= (tooHardValue - attachment.brushingUnsafely) / 100;

                    // Each sample moves tooHardValue 1/100 of the way toward brushingUnsafely, so
                    // from 0 a sample of 50 gives 0.5. The warning shows while the average is
                    // above 35 and hides again at or below it.
                    mHander.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tooHardValue > 35){
                                tooHardLayout.setVisibility(View.VISIBLE);
                            }else{
                                tooHardLayout.setVisibility(View.GONE);
                            }
                        }
                    });

                    // Idle check: a brushing sample resets stopTimerCounter and resumes the
                    // session only if it was paused for idling. After 3 clock ticks without
                    // brushing, the session pauses, and isStopDevice blocks logging until brushing
                    // returns.
                    mHander.post(new Runnable() {
                        @Override
                        public void run() {
                            if (attachment.isBrushing){
                                stopTimerCounter = 0;
                                if(isStopDevice)restartViewing();
                                isStopDevice = false;
                            }else{
                                if (stopTimerCounter >= 3){
                                    if (!isStopDevice && isAnimation)stopViewing();
                                    isStopDevice = true;
                                }
                            }
                        }
                    });
                }

                // After the results appear, only the too-hard warning is cleared; in PLAYING and
                // END the graph, the feedback slot and the live score keep updating.
                if (nowState == GameState.ENDANIME){
                    mHander.post(new Runnable() {
                        @Override
                        public void run() {

                            tooHardLayout.setVisibility(View.GONE);
                        }
                    });
                }else {
                    TrainingGraphView.GraphData data = graphView.instanceGraphData(attachment.brushingQuality, attachment.defferenceAccel.y);
                    graphView.updateData(data);
                    // The device's feedbackComment value selects the text queued in slot 0 for the
                    // next advice cycle.
                    viewText[0] = feedbackComment[attachment.feedbackComment.getValue()];

                    mHander.post(new Runnable() {
                        @Override
                        public void run() {
                            int quality = attachment.brushingQuality;
                            scoreText.setText(String.format("%02d", quality));

                            // Same bounds as the final grade: quality 29 is bad and turns the
                            // marker red, 30 to 69 is mid, and 70 or more is good.
                            if (quality < 30) {
                                levelBad.setVisibility(View.VISIBLE);
                                levelMid.setVisibility(View.GONE);
                                levelGood.setVisibility(View.GONE);

                                position.setImageResource(R.mipmap.position_red);
                            }else if (quality < 70){
                                levelBad.setVisibility(View.GONE);
                                levelMid.setVisibility(View.VISIBLE);
                                levelGood.setVisibility(View.GONE);

                                position.setImageResource(R.mipmap.position);
                            }else {
                                levelBad.setVisibility(View.GONE);
                                levelMid.setVisibility(View.GONE);
                                levelGood.setVisibility(View.VISIBLE);

                                position.setImageResource(R.mipmap.position);
                            }
                        }
                    });

                // Measured time accumulates and the remainder carries over, so 1250 ms posts one
                // tick and keeps 250. One sample posts at most one tick, so 2300 ms posts one and
                // leaves 1300 for the next sample.
                deltaTime += timeManager.getDeltaTime();
                if (deltaTime >= 1000){
                    deltaTime -= 1000;
                    mHander.post(new Runnable() {
                        @Override
                        public void run() {
                            updateTime();
                        }
                    });

                }
            }
        }
    }

    /**
     * A reconnection pauses the session; onConnect then resumes it or keeps it paused according to
     * the device's brushing flag.
     */
    @Override
    public void onReConnect() {
        L.e("onReConnect");

        stopViewing();
    }

    /**
     * Cancelling the dialog clears keep-screen-on before returning home.
     */
    @Override
    public void onDialogCancel() {

        mParentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mParentActivity.startHomeFragment();//ダイアログでキャンセル
    }

    /**
     * tooHardValue is the smoothed unsafe-brushing value, reset on each resume. deltaTime carries
     * measured milliseconds not yet turned into a clock tick.
     */
    double tooHardValue = 0;
    long deltaTime = 0l;

    //音声処理
    private int mSoundId;
    /**
     * Single-stream pool for the area-change chime, created in each onResume and released in each
     * onPause; mSoundId is the loaded chime.
     */
    private SoundPool mSoundPool;

    float volume = 1.0f;

    /**
     * Lollipop and later use the builder with media attributes, and older versions use the
     * constructor with the music stream. The music player is made only while null, so a resume
     * after a pause keeps the paused player and its position.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP) private void initSound(){

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        } else {

            AudioAttributes attr = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            mSoundPool = new SoundPool.Builder().setAudioAttributes(attr)
                    .setMaxStreams(1)
                    .build();
        }

        mSoundId = mSoundPool.load(getActivity().getApplicationContext(), R.raw.area_chenge, 0);
        volume = 1.0f;


        if (mediaPlayer == null){
            mediaPlayer = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.training_bgm);
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Plays the chime once at full volume; it is called when a fade-in ends.
     */
    private void areaChenge(){
        mSoundPool.play(mSoundId,
                1.0f,       // 左のボリューム
                1.0f,       // 右のボリューム
                0,          // プライオリティ
                0,          // ループ数(0 はループなし)
                1.0f        // 再生スピード
        );
    }

    /**
     * Lowers the volume by 0.05 every 100 ms and reschedules itself. From 1.0 that takes about 20
     * steps, roughly two seconds, before the player is stopped, reset, released and set to null.
     * Each step is a handler post, so onPause drops a fade in progress.
     */
    private void feadoutBGM(){
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (volume > 0.0f){
                    volume -= 0.05f;
                    mediaPlayer.setVolume(volume, volume);
                    feadoutBGM();
                }else{
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }, 100);
    }
}
