/*
 * Drives the home screen, which shows the signed-in user's name, a menu button and a start button.
 * Each onResume shows any pending important-news dialog once from the cached user info and alerts
 * on a recorded firmware failure. It also runs a sign-in check whose callback refreshes the name
 * and may show a toothbrush-stock popup. Pressing start shows a progress dialog and runs a sign-in
 * check with this fragment as callback; success starts training or the tutorial, and a result or
 * an error dismisses the dialog. The parent activity lives in a static field set by newInstance
 * and onAttach.
 */
package com.valtelin.jp.mouthstatus.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtelin.jp.gum.common.Utils.BluetoothDialogs;
import com.valtelin.jp.gum.common.Utils.FirmwareDialogs;
import com.valtelin.jp.gum.common.Utils.GumSigninUtils;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.fragment.DialogInfo;
import com.valtelin.jp.gum.common.fragment.GumProgressFragment;
import com.valtelin.jp.gum.common.fragment.OnMenuClickListener;
import com.valtelin.jp.gum.common.pojo.user.info.Info;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;
import com.valtelin.jp.mouthstatus.Activity.HomeActivity;
import com.valtelin.jp.mouthstatus.R;
import com.valtelin.jp.mouthstatus.dialog.PopupWebviewDialog;

/**
 * Home画面
 */
public class HomeFragment extends Fragment implements View.OnClickListener, HomeActivity.OnDeviceListener, GumSigninUtils.OnSignin {

    /**
     * 自分自身の親アクティビティです
     */
    private static HomeActivity mParentActivity;

    private RelativeLayout mRelativeLayout;
    /**
     * ログイン中のユーザー名を表示します。
     */
    private TextView mTextView;
    /**
     * メニューボタンへのインスタンスです。
     */
    private ImageView menuButton;

    /**
     * スタートボタンへのインスタンスです
     */
    private ImageView startButton;

    /**
     * メニューが開いたときに画面を覆うためのRelativeLayoutのインスタンスです
     */
    private RelativeLayout mMenuOverlayLayout;

    /**
     * メニュー用インスタンス
     */
    private OnMenuClickListener mOnMenuClickListener;

    /**
     * Created in onCreateView with the parent activity. onStart, onResume and the sign-in callback
     * read cached user JSON from it, so they rely on onCreateView having run.
     */
    private SharedPreferenceUtil mSharedPreferenceUtil;

    /**
     * 通信接続中に画面表示するプログレスです
     */
    private GumProgressFragment mGumProgress;


    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * メニューボタン押下イベント設定
     * @param menuClickListener メニューボタン押下イベント
     */
    public void setOnMenuClickListener(OnMenuClickListener menuClickListener) {
        mOnMenuClickListener = menuClickListener;
    }

    /**
     * 新しいインスタンスを作成します
     * @param parentActivity 親アクティビティです。
     * @return Fragment
     */
    public static HomeFragment newInstance(HomeActivity parentActivity) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        // The arguments bundle is left empty; only the static activity field carries state, and
        // onAttach later overwrites it.
        fragment.setArguments(args);
        mParentActivity = parentActivity;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.d("Home fragment create view");
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // SharedPreferenceUtilのインスタンス作成
        mSharedPreferenceUtil = new SharedPreferenceUtil(mParentActivity);
        
        if (rootView != null) {
            // ログインの背景レイアウト
            mRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.home_alpha);
            // ログインに設定したユーザ名
            mTextView = (TextView) rootView.findViewById(R.id.home_text_login);
            // メニューボタンのインスタンス
            menuButton = (ImageView) rootView.findViewById(R.id.home_menu_button);
            // スタートボタン
            startButton = (ImageView) rootView.findViewById(R.id.home_start_button);

            // クリックの処理を行う処理です。
            menuButton.setOnClickListener(this);
            // Both buttons share onClick, which tells them apart by view id.
            startButton.setOnClickListener(this);

            // メニューを開いたときに画面を覆うRelativeLayout
            mMenuOverlayLayout = (RelativeLayout) rootView.findViewById(R.id.menu_open_overlay);
            // オーバーレイの場合もタッチするとメニューを閉じるようにする
            mMenuOverlayLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN is consumed, and only when the menu is open and not
                    // animating; onMenuClick is the same call the menu button makes.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mOnMenuClickListener != null && mOnMenuClickListener.IsOpenMenu() && !mOnMenuClickListener.IsAnimation()) {
                            mOnMenuClickListener.onMenuClick();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        L.w("HomeFragment#onAttach");
        // The cast requires a HomeActivity host; onCreateView, the lifecycle methods and the
        // navigation calls all use this field.
        mParentActivity = (HomeActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        L.w("HomeFragment#onDetach");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 再接続を行わない。
        mParentActivity.setReconnect(false);

        Info info = new Info();
        // "-1" is the default when nothing is cached under "api_user_info"; in that case the whole
        // news check is skipped.
        String infoString = mSharedPreferenceUtil.get("api_user_info", "-1");
        if (!infoString.equals("-1")) {
            info.parseJson(infoString);
            // A null or empty URL means no news. For example, a cached result with
            // infoImportantUrl "" skips the dialog.
            if (info.result.infoImportantUrl != null && !info.result.infoImportantUrl.equals("")) {
                Bundle args = new Bundle();
                args.putString("args_news_url", info.result.infoImportantUrl);
                args.putInt("args_news_type", 0);
                DialogInfo dialogInfo = new DialogInfo();
                dialogInfo.setArguments(args);
                dialogInfo.show(getFragmentManager(), DialogInfo.class.getName());

                // The URL is blanked and the info is written back under the same key, so the next
                // onResume reads "" and the same news is not shown again.
                info.result.infoImportantUrl = "";

                String newInfoString = info.asJsonString();
                mSharedPreferenceUtil.set("api_user_info", newInfoString);
            }
        }
        GumApplication gap = (GumApplication) mParentActivity.getApplication();
        // A firmware failure recorded on the application closes the firmware progress first; "11"
        // is passed as it stands to Utils.makeAlert.
        if (gap.IsFirmwareFail()) {
            FirmwareDialogs.getInstance().closeProgress();
            Utils.makeAlert(mParentActivity, "11", null, null);
        }
        // サインイン状態を確認する処理です。
        GumSigninUtils gsu = new GumSigninUtils(mParentActivity.getApplicationContext(), mParentActivity);
        // An anonymous callback receives this result, not the fragment. A resume-time check
        // therefore never starts training or the tutorial; it only refreshes the label and may
        // show the popup.
        gsu.onGumApiCallBack(new GumSigninUtils.OnSignin() {
            @Override
            public void onSignIn(boolean isSuccess) {
                L.d("歯ブラシ本数未登録　情報取得");
                if (isSuccess) {
                    User user = new User();
                    user.parseJson(mSharedPreferenceUtil.get("api_current_user", "-1"));
                    // Same label format as setCurrentUserName, re-read from preferences after a
                    // successful check.
                    mTextView.setText(String.format("ログイン:%s", user.name));
                    L.d("歯ブラシ本数未登録 成功");
                    if (user.isDrsPopupToothbrushCnt) {
                        L.d("歯ブラシ本数未登録");
                        // 歯ブラシ本数未登録のダイアログを表示します。
                        PopupWebviewDialog dialog = PopupWebviewDialog.newInstance(URLs.DRS_POPUP_STOCK);
                        // A non-cancelable dialog cannot be dismissed with Back or by tapping
                        // outside it; it is shown only when isDrsPopupToothbrushCnt is set on the
                        // stored user.
                        dialog.setCancelable(false);
                        dialog.show(getFragmentManager(), PopupWebviewDialog.class.getName());
                    }
                }
            }

            @Override
            public void onSignOut(boolean isSuccess) {

            }

            @Override
            public void onError(GumSigninUtils.ERROR_TYPE e) {

            }
        });
        // The return value is ignored; the callback is registered just above so it is in place
        // when the result arrives.
        gsu.isSignin();
    }

    @Override
    public void onStart() {
        super.onStart();
        L.w("HomeFragment#onStart");
        // 再接続を行わない。
        mParentActivity.setReconnect(false);
        // Fills the login label from the cached user at start, before the resume-time sign-in
        // check can refresh it.
        setCurrentUserName();
    }

    @Override
    public void onPause() {
        super.onPause();
        L.w("HomeFragment#onPause");
        // Any open Bluetooth failure alert is closed when the home screen is paused.
        BluetoothDialogs.getInstance().closeFailAlert();
    }

    @Override
    public void onStop() {
        super.onStop();
        L.w("HomeFragment#onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.w("HomeFragment#onDestroy");
    }

    @Override
    public void onClick(View v) {

        // While the menu is open and not animating, any click, including on start, only closes the
        // menu. A click during the animation falls through to the id checks.
        if (mOnMenuClickListener != null && mOnMenuClickListener.IsOpenMenu() && !mOnMenuClickListener.IsAnimation()) {
            mOnMenuClickListener.onMenuClick();
        } else if (v.getId() == menuButton.getId()) {
            // Without a listener, the menu button click does nothing.
            if (mOnMenuClickListener != null)
                mOnMenuClickListener.onMenuClick();
        } else if (v.getId() == startButton.getId()) {
            // 進行中ダイアログを表示する処理です。
            if (mGumProgress == null)
                mGumProgress = new GumProgressFragment();
            // The progress fragment is reused across taps and shown only if it is not already
            // showing, so repeated taps do not stack dialogs.
            if (!mGumProgress.isShowing()) {
                mGumProgress.setTitle(getString(R.string.progless_dialog_connect_webview));
                mGumProgress.setCancelable(false);
                mGumProgress.show(getFragmentManager(), GumProgressFragment.class.getName());
            }
            GumSigninUtils gsu = new GumSigninUtils(mParentActivity.getApplicationContext(), mParentActivity);
            // Registering this fragment routes the outcome to onSignIn or onError below, which
            // also dismiss the progress dialog.
            gsu.onGumApiCallBack(this);
            // The return value only selects a log line; navigation happens in onSignIn.
            if (gsu.isSignin()) {
                L.d("sign in true");
            } else {
                L.d("login ");
            }
        }
    }

    @Override
    public void onConnectFail() {
    }

    @Override
    public void onConnectTimeout() {
    }

    /**
     * Once a device connects, this fragment removes itself from the activity's device listeners,
     * so later device events no longer reach it.
     */
    @Override
    public void onConnect(GPAttachment attachment) {
        // Bluetooth 通信のコネクトに対するリスナーを削除します。
        mParentActivity.removeDeviceListener(this);
    }

    @Override
    public void onUpdateValue(GPAttachment attachment) {

    }

    @Override
    public void onReConnect() {

    }

    @Override
    public void onDialogCancel() {
    }

    /**
     * ログインに対しての動作です
     * @param isSuccess サインインの成功の場合はtrue それ以外の場合False
     */
    @Override
    public void onSignIn(boolean isSuccess) {
        // Training or the tutorial starts only on success; in both cases the progress dialog is
        // dismissed afterwards.
        if (isSuccess) {
            // ログインに成功した場合はトレーニングかチュートリアルを開始します
            L.d("signin sucsess");
            // チュートリアルか確認
            startTrainingOrTutorial();
        } else {
            // ログインに失敗した場合
            L.d("signin faild");
        }

        // プログレスダイアログを削除する処理です。
        if (mGumProgress != null && mGumProgress.isShowing()) {
            // The dialog is dismissed through onDismiss with its own Dialog and the reference is
            // dropped, so the next start tap creates a new GumProgressFragment.
            mGumProgress.onDismiss(mGumProgress.getDialog());
            mGumProgress = null;
        }
    }

    @Override
    public void onSignOut(boolean isSuccess) {

    }

    @Override
    public void onError(GumSigninUtils.ERROR_TYPE e) {
        // An error takes the same dismissal path as a finished sign-in, so the progress dialog
        // does not stay up after an error.
        if (mGumProgress != null && mGumProgress.isShowing()) {
            mGumProgress.onDismiss(mGumProgress.getDialog());
            mGumProgress = null;
        }
        L.d("signin error");
    }

    /**
     * チュートリアルフラグ確認　true/false
     */
    public void startTrainingOrTutorial() {
        // 練習を開始する場合は
        if (Utils.isTutorialHome(mParentActivity)) {
            // When Utils.isTutorialHome returns true the training fragment starts, otherwise the
            // tutorial fragment.
            mParentActivity.startTrainingFragment();
        } else {
            mParentActivity.startTutorialFragment();
        }
    }

    /**
     * Parses the user cached under "api_current_user" and writes "ログイン:" plus the name into the
     * label. For example, name "abc" gives "ログイン:abc". It needs mSharedPreferenceUtil and
     * mTextView from onCreateView.
     */
    private void setCurrentUserName() {
        // オブジェクトの初期化　取得したJsonをオブジェクトへ変換します。
        User user = new User();
        // jsonで受け取ったデータをオブジェクトへ変換します。
        user.parseJson(mSharedPreferenceUtil.get("api_current_user", "-1"));
        // ユーザ名をセットします。
        mTextView.setText(String.format("ログイン:%s", user.name));
    }
}
