/*
 * Shows a 32-tooth chart, each tooth image tinted by its plaque level, and lets the user change a
 * level through PlaqueLevelDialog. onCreateView reads the levels from the current user JSON in
 * shared preferences, binds the views and paints them. A tooth tap opens the dialog, and its
 * onChangePlaqueLevel callback repaints that tooth, recomputes the extra brushing time shown in
 * optionTime, posts the levels to the server and stores them back in preferences. dentalLevels,
 * dentalImages and dentalIds share one index, 0 to 31, for dental_chart_1 to dental_chart_32.
 */
package com.valtelin.jp.mouthstatus.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.fragment.OnMenuClickListener;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentBrushingTimeManager;
import com.valtelin.jp.mouthstatus.Activity.HomeActivity;
import com.valtelin.jp.mouthstatus.R;
import com.valtelin.jp.mouthstatus.Utils.DataPostUtils;
import com.valtelin.jp.mouthstatus.dialog.PlaqueLevelDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 *  歯科チャートFragment
 *
 */
public class DentalChartFragment extends Fragment implements  PlaqueLevelDialog.OnChangePlaqueLevelListener {
    int baseSec;

    private static Activity mParentActivity;

    @Bind(R.id.option_time) TextView optionTime;
    /**
     * The order must match dentalIds, because setPlaqueLevel indexes this array with the same
     * tooth index it uses for dentalLevels.
     */
    @Bind({
            R.id.dental_chart_1,R.id.dental_chart_2,R.id.dental_chart_3,R.id.dental_chart_4,R.id.dental_chart_5,R.id.dental_chart_6,R.id.dental_chart_7,R.id.dental_chart_8,
            R.id.dental_chart_9,R.id.dental_chart_10,R.id.dental_chart_11,R.id.dental_chart_12,R.id.dental_chart_13,R.id.dental_chart_14,R.id.dental_chart_15,R.id.dental_chart_16,
            R.id.dental_chart_17,R.id.dental_chart_18,R.id.dental_chart_19,R.id.dental_chart_20,R.id.dental_chart_21,R.id.dental_chart_22,R.id.dental_chart_23,R.id.dental_chart_24,
            R.id.dental_chart_25,R.id.dental_chart_26,R.id.dental_chart_27,R.id.dental_chart_28,R.id.dental_chart_29,R.id.dental_chart_30,R.id.dental_chart_31,R.id.dental_chart_32})
    ImageView[] dentalImages;

    /**
     * dentalLevelChenge scans this to turn a clicked view id into its 0-based tooth index, for
     * example R.id.dental_chart_10 into 9.
     */
    private int[] dentalIds = {
            R.id.dental_chart_1,R.id.dental_chart_2,R.id.dental_chart_3,R.id.dental_chart_4,R.id.dental_chart_5,R.id.dental_chart_6,R.id.dental_chart_7,R.id.dental_chart_8,
            R.id.dental_chart_9,R.id.dental_chart_10,R.id.dental_chart_11,R.id.dental_chart_12,R.id.dental_chart_13,R.id.dental_chart_14,R.id.dental_chart_15,R.id.dental_chart_16,
            R.id.dental_chart_17,R.id.dental_chart_18,R.id.dental_chart_19,R.id.dental_chart_20,R.id.dental_chart_21,R.id.dental_chart_22,R.id.dental_chart_23,R.id.dental_chart_24,
            R.id.dental_chart_25,R.id.dental_chart_26,R.id.dental_chart_27,R.id.dental_chart_28,R.id.dental_chart_29,R.id.dental_chart_30,R.id.dental_chart_31,R.id.dental_chart_32};

    /**
     * Holds the current level per tooth. Entries start as null until the loop in onCreateView
     * fills all 32, and unboxing one before that, as dentalLevelChenge and onChangePlaqueLevel do,
     * would throw NullPointerException.
     */
    private Integer[] dentalLevels = new Integer[32];

    private SharedPreferenceUtil mSharedPreferenceUtil;

    /**
     * The host sets this through setOnMenuClickListener. While it is null, tooth taps always open
     * the dialog, and the menu button and overlay do nothing.
     */
    private OnMenuClickListener mOnMenuClickListener;

    private GPAttachmentBrushingTimeManager brushingTimeManager;

    /**
     * Returns true, which consumes the event, only for a press while a listener exists, the menu
     * is open and no animation runs, and that press triggers onMenuClick. Moves, releases and
     * presses during an animation all return false.
     */
    @OnTouch(R.id.menu_open_overlay)
    boolean dummyMenuClick(View view, MotionEvent event){
        boolean eventResult = false;
        if(event.getAction() == MotionEvent.ACTION_DOWN && mOnMenuClickListener != null && mOnMenuClickListener.IsOpenMenu() && !mOnMenuClickListener.IsAnimation()){
            mOnMenuClickListener.onMenuClick();
            eventResult =  true;
        }
        return eventResult;
    }

    @OnClick({
            R.id.dental_chart_1,R.id.dental_chart_2,R.id.dental_chart_3,R.id.dental_chart_4,R.id.dental_chart_5,R.id.dental_chart_6,R.id.dental_chart_7,R.id.dental_chart_8,
            R.id.dental_chart_9,R.id.dental_chart_10,R.id.dental_chart_11,R.id.dental_chart_12,R.id.dental_chart_13,R.id.dental_chart_14,R.id.dental_chart_15,R.id.dental_chart_16,
            R.id.dental_chart_17,R.id.dental_chart_18,R.id.dental_chart_19,R.id.dental_chart_20,R.id.dental_chart_21,R.id.dental_chart_22,R.id.dental_chart_23,R.id.dental_chart_24,
            R.id.dental_chart_25,R.id.dental_chart_26,R.id.dental_chart_27,R.id.dental_chart_28,R.id.dental_chart_29,R.id.dental_chart_30,R.id.dental_chart_31,R.id.dental_chart_32
    })
    void dentalLevelChenge(View view){
        // メニューが開いている間は反応しない
        if(mOnMenuClickListener != null && mOnMenuClickListener.IsOpenMenu()){
            return;
        }
        L.d("dentalLevelChenge");
        // -1 marks an id not found in dentalIds, in which case no dialog is shown.
        int rid = -1;
        for(int i=0; i<dentalIds.length; i++){
            if(view.getId() == dentalIds[i]){
                rid = i;
                break;
            }
        }

        if(rid !=-1){
            L.d("歯の番号："+(rid+1));

            Bundle bundle = new Bundle();
            // For example, tapping dental_chart_7 gives rid 6, so the dialog gets level
            // dentalLevels[6] and dentalId 6, which it hands back to onChangePlaqueLevel.
            bundle.putInt("level",dentalLevels[rid]);
            bundle.putInt("dentalId",rid);
            PlaqueLevelDialog dialog = new PlaqueLevelDialog();
            dialog.setArguments(bundle);
            dialog.SetOnChangePlaqueLevelListener(this);
            dialog.show(getFragmentManager(),PlaqueLevelDialog.class.getName());
        }
    }

    @OnClick(R.id.home_menu_button)
    void menuOpen(){
        // Both branches call onMenuClick, so any non-null listener is called whether or not the
        // menu is open or animating.
        if(mOnMenuClickListener != null && mOnMenuClickListener.IsOpenMenu() && !mOnMenuClickListener.IsAnimation()){
            mOnMenuClickListener.onMenuClick();
        }else if(mOnMenuClickListener != null){
            mOnMenuClickListener.onMenuClick();
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment DentalChartFragment.
     */
    public static DentalChartFragment newInstance(Activity parentActivity) {
        DentalChartFragment fragment = new DentalChartFragment();
        Bundle args = new Bundle();
        // Kept in a static field, shared by every instance; onAttach sets it again.
        mParentActivity = parentActivity;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = activity;
    }

    public DentalChartFragment() {
        // Required empty public constructor

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    public void setOnMenuClickListener(OnMenuClickListener listener){
        mOnMenuClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        View rootView  = inflater.inflate(R.layout.fragment_dental_chart, container, false);

        // Built from the activity the fragment is attached to (set in onAttach).
        mSharedPreferenceUtil = new SharedPreferenceUtil(mParentActivity);

        // 磨き時間の計算
        brushingTimeManager = new GPAttachmentBrushingTimeManager();
        brushingTimeManager.setUsingPraqueLevel(true);
        brushingTimeManager.setBaseBrushingTime(0);

        // ユーザーデータから歯の色を設定する
        User user = new User();
        user.parseJson(mSharedPreferenceUtil.get("api_current_user","-1"));
        // level must hold at least 32 non-null entries, because the loop below reads and unboxes
        // level[i] for every tooth image.
        Integer[] level = User.parsePlaque (user.toothStatuses);
        if (rootView != null) {
            // Binding has to come first, since setPlaqueLevel writes to dentalImages and
            // setOptionTime writes to optionTime.
            ButterKnife.bind(this, rootView);
            for(int i = 0; i < dentalImages.length; i++){
                setPlaqueLevel(level[i],i);
            }

            // This runs after all 32 levels are set, so the time reflects the whole chart.
            setOptionTime();
        }

        return rootView;
    }

    @Override
    public void onChangePlaqueLevel(int level, int dentalId) {
        // Sums every level, using the proposed value in place of that tooth's current one. With no
        // level below -1, only 32 teeth at -1 give -32. For example, if tooth 5 is the last tooth
        // not at -1 and is set to -1, the sum is -32 and the change is refused.
        int chech = 0;

        for(int i=0; i<32; i++){
            L.d("chech " + i + " : " + dentalLevels[i]);
            if (i == dentalId) {
                chech += level;
            }else {
                chech += dentalLevels[i];
            }
        }
        L.d("chech "+chech);


        // 全ての歯が「歯なし」の場合
        if (-32 == chech) {
            // On refusal, dentalLevels, the image, the time label, the server and preferences all
            // stay unchanged.
            Utils.makeAlert(this.getActivity(), "みがく歯がありません。歯の状態を確認ください。", null);
        }else {
            // This must run first, because setOptionTime and asJsonPlaque below both read
            // dentalLevels.
            setPlaqueLevel(level,dentalId);
            setOptionTime();

            // サーバーに送信する
            HomeActivity activity = (HomeActivity) getActivity();
            DataPostUtils dpUtils = new DataPostUtils(activity);
            // Both callbacks only log, so a failed post still leaves the new level in place
            // locally and in preferences.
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
            dpUtils.postToothStatus(User.asJsonPlaque(dentalLevels));

            // SharedPreferenceに保存する
            User user = new User();
            // The stored user is read again so that only toothStatuses is replaced before it is
            // written back. This happens without waiting for the post's callbacks.
            user.parseJson(mSharedPreferenceUtil.get("api_current_user","-1"));
            user.toothStatuses = User.asJsonPlaque(dentalLevels);
            mSharedPreferenceUtil.set("api_current_user",user.asJsonString());
        }
    }



    /**
     * Maps levels 1, 2, 3 and -1 to their colors and any other value, such as 0, to white, then
     * stores the level as given. SRC_ATOP paints only over the image's opaque pixels, keeping the
     * tooth outline. getActivity() supplies the context, so the fragment must be attached.
     */
    private void setPlaqueLevel(int level,int dentalId){
        int color;
        if(level == 1){
            color = Utils.getColor(getActivity().getApplicationContext(),R.color.plaque_level_1);
        }else if(level == 2){
            color = Utils.getColor(getActivity().getApplicationContext(),R.color.plaque_level_2);
        }else if(level == 3){
            color = Utils.getColor(getActivity().getApplicationContext(),R.color.plaque_level_3);
        }else if(level == -1){
            color = Utils.getColor(getActivity().getApplicationContext(),R.color.plaque_level_notooth);
        }else{
            color = Utils.getColor(getActivity().getApplicationContext(),R.color.white);
        }
        // 歯のレベルを保存する
        this.dentalLevels[dentalId] = level;

        // 歯の色を変える
        this.dentalImages[dentalId].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Copies dentalLevels into a new list for the manager and resets the base time to 0. It then
     * shows the returned seconds after a leading +, formatted by Utils.getStringFromSecconds.
     */
    private void setOptionTime(){
        brushingTimeManager.setAllPlaqueLevels(new ArrayList<Integer>(Arrays.asList(dentalLevels)));
        brushingTimeManager.setBaseBrushingTime(0);
        int sec = brushingTimeManager.getPraqueLevelBrushingTimeSec();
        L.d("SEC:"+sec);
        this.optionTime.setText("+"+Utils.getStringFromSecconds(sec));
    }

}
