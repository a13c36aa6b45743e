/*
 * Connects an app WebView to the app's own screens and to server cookies. It intercepts link
 * loads: custom-scheme paths become native actions or JavaScript callbacks, app-scheme links are
 * moved onto BASE_URL, and other hosts open in external apps. Page start and finish drive a shared
 * progress counter and a 30-second load timer through the volatile isTimeout flag. Login cookies
 * are copied to SharedPreferences when a page finishes and written back into CookieManager when
 * the next page starts. Hosts register listener interfaces through the setters to receive close,
 * page-finished, icon, detail and DRS events.
 */
package com.valtelin.jp.gum.common.webview;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtelin.jp.gum.common.Handler.MyLifecycleHandler;
import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.DrsUtils;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.activity.DeviceListViewActivity;
import com.valtelin.jp.gum.common.activity.TopActivity;
import com.valtelin.jp.gum.common.activity.WebViewActivity;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.fragment.GumProgressFragment;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB.GPAttachmentDBManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWebViewClient extends WebViewClient {

	private Activity mActivity;
	private Context mContext;
	private WebView mWebView;

    private OnWebViewCloseListener mOnWebViewCloseListener;
    private OnPageFinished mOnPageFinished;
    private OnSetCallbackString mOnSetCallbackString;
    private OnDitailBack mOnDitailBack;
    private OnIconChenge mOnIconChenge;
    private OnDrsListen mOnDrsListen;
    private String mSchemaName;
    private GumProgressFragment mGumProgress;
    /**
     * Set when the 30-second timer starts and cleared by onPageFinished. It also marks a timer as
     * running, so a redirect chain never starts a second timer. It is volatile so the timer thread
     * sees the UI thread's write.
     */
    private volatile boolean isTimeout;

    /**
     * Last URL that finished loading. The "/close" action saves the cookies of this URL, because
     * the custom-scheme URL itself carries no cookies.
     */
    private String cookieUrl = "";

    /**
     * Nesting depth of progress requests. The dialog is shown only on the 0 to 1 step and
     * dismissed when the count drops back to 0 or when a close is forced.
     */
    private int progressCount = 0;

    Thread mThread = null;

	/**
	 * Blocked so that every instance has the activity, context and WebView that the callbacks
	 * dereference.
	 */
	private MyWebViewClient() {}

	public MyWebViewClient(Activity activity, Context context, WebView webview) {
		mActivity = activity;
		mContext = context;
		mWebView = webview;
        isTimeout = false;
    }

    public void setOnWebViewCloseListener(OnWebViewCloseListener listener) {
        mOnWebViewCloseListener = listener;
    }

    public void setOnPageFinished(OnPageFinished listener) {
        mOnPageFinished = listener;
    }

    public void setOnSetCallbackString(OnSetCallbackString listener) {
        mOnSetCallbackString = listener;
    }

    public void setOnDitailBack(OnDitailBack listener) {
        mOnDitailBack = listener;
    }

    public void setOnIconChenge(OnIconChenge listener) {
        mOnIconChenge = listener;
    }

    public void setOnDrsListen(OnDrsListen listener) {
        mOnDrsListen = listener;
    }

    public void setSchemaName(String schema_name) {
        mSchemaName = schema_name;
    }

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        L.d("onPageStarted");
		// Progress goes up on every start but is force-closed on finish, so redirects that start
		// several pages cannot leave the dialog stuck.
		showProgress(mActivity);

		// 保存されていたクッキーをセットする
		setPrefeToCookie(url);

        //30秒でタイムアウトするタイマーを開始（30秒経っても読み込み完了しないとダイアログを出す）
        if(!isTimeout){
            isTimeout = true;
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The thread busy-polls instead of sleeping. The loop ends early as soon as
                    // onPageFinished clears isTimeout.
                    long secound_start = System.currentTimeMillis();
                    while(System.currentTimeMillis() - secound_start <= 30000){
                        //30秒未満の場合はループ回る
                        if(!isTimeout){
                            break;
                        }
                    }
                    //Time outの判断
                    if(isTimeout && !mActivity.isFinishing()){
                        L.d("Time out");
                        if (!MyLifecycleHandler.isBackGround()) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Stopping the load, force-closing every nested progress
                                    // request and then showing alert id "0" must run on the UI
                                    // thread, because this code is on the timer thread.
                                    mWebView.stopLoading();
                                    closeProgress(mActivity, true);
                                    Utils.makeAlert(mActivity, "0", null, null);
                                }
                            });
                        }
                    }
                }
            });

            mThread.start();
        }
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		L.d("onPageFinished");
        // Clearing the flag ends the timer loop, and the next onPageStarted can then arm a new
        // timer.
        isTimeout = false;
		cookieUrl = url;
		
		// クッキーを保存しておく
		setCookieToPrefe(url);
		
		// アカウント画面または歯ブラシ交換ポップアップの読み込み完了を通知する
		if (mOnPageFinished != null
			&& (
				url.startsWith(URLs.BASE_URL + "/system/webview/menu/account/")
				|| url.startsWith(URLs.BASE_URL + "/system/webview/appPopup/toothbrush_exchange.php")
			)
		) { 
			mOnPageFinished.onPageFinished(url);
		}
		// Forced, so the dialog closes even if script-driven "/progress/show" calls are still
		// counted.
		closeProgress(mActivity, true);
	}
	

	@Override
	public void onReceivedHttpAuthRequest(WebView webview, HttpAuthHandler handler, String host, String realm) {

		// Every HTTP auth challenge is answered with the same fixed credentials, whatever the host
		// or realm.
		handler.proceed("<BASIC_AUTH_USER>", "<BASIC_AUTH_PASSWORD>");
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        L.d("onReceivedError");
        // Reached only for error callbacks; the posted runnable performs no action.
        if (!mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!MyLifecycleHandler.isBackGround()) {
                    }
                }
            });
        }
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, String url) {
		
		Intent i;

		L.d("useragent:" + view.getSettings().getUserAgentString());
		
		L.d("url:" + url);

		Uri uri = Uri.parse(url);
		if (url.equals(URLs.IN_URL)) {
			// Inside WebViewActivity the IN_URL is left alone. Elsewhere the stored session values
			// are reset to their "-1"/empty sentinels, so setPrefeToCookie restores nothing, and
			// the app restarts at TopActivity.
			if (!(mActivity instanceof WebViewActivity)) {
				view.stopLoading();
				
				// SharedPreferences初期化
				SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(mContext);
				sharedPreferenceUtil.set("parent_id", "-1");
				sharedPreferenceUtil.set("address", "-1");
				sharedPreferenceUtil.set("device_name", "-1");
				sharedPreferenceUtil.set("api_current_user", "");
				sharedPreferenceUtil.set("parent_userAccessToken", "-1");
				i = new Intent(mActivity, TopActivity.class);
				mActivity.startActivity(i);
				mActivity.finish();
			}
		// メール変更画面の場合は新しいWebViewActivityで開き直す
		} else if ("/system/webview/menu/account/editMail_registration_mail.php".equals(uri.getPath())) {
			i = new Intent(mActivity, WebViewActivity.class);
			i.setData(uri);
			mActivity.startActivity(i);
			mActivity.finish();
		} else if (uri.getScheme().equals("gumplay")) {
			
			if ("/alert".equals(uri.getPath())) {
				makeAlert(view, uri);
			} else if ("/device/select".equals(uri.getPath())) {
		        BluetoothAdapter Bt = BluetoothAdapter.getDefaultAdapter();
		        // On a device with no Bluetooth adapter the request is consumed with no reply to
		        // the page.
		        if(Bt != null){
		            boolean btEnable = Bt.isEnabled();
		            if(btEnable){
		                i = new Intent(mActivity, DeviceListViewActivity.class);
		                Map<String, String> queries = getQueryMap( uri.getEncodedQuery() );
		                // The device list receives the page's callback name, and "selected"
		                // defaults to "" when absent. Its result comes back through the activity's
		                // onActivityResult with request code 1.
		                i.putExtra("callback", queries.get("callback"));
		                if(queries.containsKey("selected")){
			                i.putExtra("selected", queries.get("selected"));
		                } else {
			                i.putExtra("selected", "");
		                }
		                mActivity.startActivityForResult(i, 1);
		            }else{
		                i = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		                mActivity.startActivity(i);
		            }
		        }
			} else if ("/bluetooth/enabled".equals(uri.getPath())) {
		        BluetoothAdapter Bt = BluetoothAdapter.getDefaultAdapter();
		        if(Bt != null){
		            boolean btEnable = Bt.isEnabled();
		            // The page is answered only when Bluetooth is already on, with
		            // {"result":{"errorCode":0,"errorMessage":"","enabled":1}}. When Bluetooth is
		            // off the user is sent to settings and the callback is never called.
		            if(btEnable){

		    			JSONObject jobj = new JSONObject();
		    			JSONObject resolut = new JSONObject();
		    			String res = "";
		    			try {
							jobj.put("errorCode", 0);
							jobj.put("errorMessage", "");
							jobj.put("enabled", 1);
							resolut.put("result", jobj);
							res = resolut.toString();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
		
		                Map<String, String> queries = getQueryMap( uri.getEncodedQuery() );
		    			// Runs callback(json) in the page. If the query lacks "callback", the
		    			// string "null" is used as the function name.
		    			view.loadUrl("javascript:" + queries.get("callback") + "(" + res + ")");

		            } else{
		                i = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		                mActivity.startActivity(i);
		            }
		        }
			} else if ("/close".equals(uri.getPath())) {
                //Cookie保存
                setCookieToPrefe(cookieUrl);

				if (uri.getEncodedQuery() != null) {
					Map<String, String> queries = getQueryMap( uri.getEncodedQuery() );
					// screenName=home goes to the string overload and returns at once, so the
					// no-argument close is not fired as well.
					if ("home".equals(queries.get("screenName")) && mOnWebViewCloseListener != null) {
						mOnWebViewCloseListener.onWebViewClose("home_activity_name");
                        return true;
					}
				}
				
				if (mOnWebViewCloseListener != null) {
                    mOnWebViewCloseListener.onWebViewClose();
                }
				
			} else if ("/progress/show".equals(uri.getPath())) {
				showProgress(mActivity);
			} else if ("/progress/hide".equals(uri.getPath())) {
				
				if (uri.getEncodedQuery() != null) {
					Map<String, String> queries = getQueryMap( uri.getEncodedQuery() );
					// Only force=1 clears all nested progress requests; any other value or no
					// query removes a single level.
					if ("1".equals(queries.get("force"))) {
						closeProgress(mActivity, true);
					} else {
						closeProgress(mActivity, false);
					}
				} else {
					closeProgress(mActivity, false);
				}
				
			} else if ("/detail/show".equals(uri.getPath())) {
				if (mOnDitailBack != null) {
					mOnDitailBack.onDitailBack();
				}
			} else if ("/first".equals(uri.getPath())) {
				firstCheck(view, uri);
			} else if ("/icon/select".equals(uri.getPath())) {
				// The callback name is handed to the host first, so it is already stored when
				// onIconChenge opens the picker.
				Map<String, String> queries = getQueryMap( uri.getEncodedQuery() );
				if (mOnSetCallbackString != null) {
					mOnSetCallbackString.onSetCallbackString(queries.get("callback"));
				}
				if (mOnIconChenge != null) {
					mOnIconChenge.onIconChenge();
				}
			} else if ("/exchange/active".equals(uri.getPath())) {
				if (mOnDrsListen != null) {
					mOnDrsListen.onDialogClose(true);
				}
			} else if ("/exchange/negative".equals(uri.getPath())) {
				if (mOnDrsListen != null) {
					mOnDrsListen.onDialogClose(false);
				}
			} else if ("/drs/tutorial".equals(uri.getPath())) {
				// Inside WebViewActivity the sign-up page is loaded in place; other hosts are
				// asked to start the DRS flow themselves.
				if (mActivity instanceof WebViewActivity) {
					view.loadUrl(URLs.DRS_SIGN_UP_URL);
				} else {
					if (mOnDrsListen != null) {
						mOnDrsListen.onStartDrs();
					}
				}
			} else if ("/drs/login".equals(uri.getPath())) {
				// Asynchronous. On success the page moves to DRS_COMPLETE, and on failure the
				// current page stays.
				DrsUtils.newInstance().authorize((GumApplication)mActivity.getApplication(), new DrsUtils.OnDrsLoginListener() {
					@Override
					public void onDrsLogin(boolean isSuccess) {
						if (isSuccess) view.loadUrl(URLs.DRS_COMPLETE);
					}
				});
			} else if ("/drs/settings".equals(uri.getPath())) {
				toDRSSetting();
			}
			return true;
		} else if (uri.getScheme().equals(mSchemaName)){
            // 先頭以外のパスセグメントとクエリをBASE_URLに付け替えて読み込む
            String path = "";
            String url_tmp;
            for (int idx = 1; idx < uri.getPathSegments().size(); idx++) {
                path += "/";
                path = path + uri.getPathSegments().get(idx);
            }
            url_tmp = URLs.BASE_URL + path + (uri.getEncodedQuery() != null ? "?" + uri.getEncodedQuery() : "");
            view.loadUrl(url_tmp);
            return true;
		} else if (uri.getScheme().equals("https") || uri.getScheme().equals("http")){
            // youtu.be links are given to an external app, such as a video player. Other http(s)
            // URLs fall to the host check below.
            if (uri.getHost().equals("youtu.be")){
                view.stopLoading();
                i = new Intent(Intent.ACTION_VIEW, uri);
                mActivity.startActivity(i);
                return true;
            }
        } else {
			// Schemes such as tel: or mailto: cannot be shown in the WebView, so the system
			// chooses an app for them.
			view.stopLoading();
			i = new Intent(Intent.ACTION_VIEW, uri);
			mActivity.startActivity(i);
			return true;
		}

		boolean result = false;

        // Only scheme and host are compared, so a URL that carries a port or a different subdomain
        // counts as foreign and opens externally. Returning false lets the WebView load BASE_URL
        // pages itself.
        String tmp = uri.getScheme() + "://" + uri.getHost();
        // BASE_URL以外のホストは外部アプリで開く
        if(!tmp.equals(URLs.BASE_URL)){
            view.stopLoading();

            L.d(tmp);

            i = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivity(i);

            result = true;
        }

		return result;
	}
	
	/**
	 * Splits the query on "&" and then on the first "=". Only values are URI-decoded, a repeated
	 * key keeps its last value, and a bare key maps to "". Example: "callback=cb&selected=a%20b&x"
	 * gives {callback=cb, selected=a b, x=""}. A null query gives an empty map, so callers can
	 * call get() and receive null.
	 */
	public static Map<String, String> getQueryMap(String query) {  

	    String[] params = query != null ? query.split("&") : new String[0];
	    Map<String, String> map = new HashMap<String, String>();  
	    for (String param : params) {  
	        String[] splitted = param.split("=", 2);
			String name = splitted[0];
			String value = splitted.length > 1 ? Uri.decode(splitted[1]) : "";
	        map.put(name, value);
	        
	    }  
	    
	    return map;
	}
	
	/**
	 * Copies the three session cookies that the server set into SharedPreferences, where
	 * setPrefeToCookie can later restore them.
	 */
	private void setCookieToPrefe(String url) {
		L.d("setCookieToPrefe");
		
		String cookieString = CookieManager.getInstance().getCookie(url);
		if (cookieString != null && !cookieString.equals("")) {
			L.d("cookie received");
			String[] cookies = cookieString.split(";");
			SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(mContext);
			for (String s: cookies) {
				String[] cookieAnalyse = s.split("=");
				// Pairs whose value contains "=" split into more than two parts and are skipped.
				if (cookieAnalyse.length == 2) {
					String key = cookieAnalyse[0].trim();
					String val = cookieAnalyse[1].trim();
					if ("parent_id".equals(key)) {
            			sharedPreferenceUtil.set("parent_id", val);
            		}
					else if ("parent_gpToken".equals(key)) {
            			sharedPreferenceUtil.set("parent_gpToken", val);
            		}
					else if ("parent_userAccessToken".equals(key)) {
                        sharedPreferenceUtil.set("parent_userAccessToken", val);
                    }
	            }
            }
			
			// Cookies are persisted to disk: flush() on Lollipop and later, the older
			// CookieSyncManager before that.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
		}
	}
	
	/**
	 * Restores saved session values for this URL, but only when CookieManager already holds some
	 * cookie for it. With no cookies at all, nothing is restored.
	 */
	private void setPrefeToCookie(String url) {
		L.d("setPrefeToCookie");
		
		String cookieString = CookieManager.getInstance().getCookie(url);
		if (cookieString != null && !"".equals(cookieString)) {
			
			
			SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(mContext);
			String pid = sharedPreferenceUtil.get("parent_id", "-1");
			String pgt = sharedPreferenceUtil.get("parent_gpToken", "-1");
			String pua = sharedPreferenceUtil.get("parent_userAccessToken", "-1");
			
			// One cookie a call: setCookie takes what follows the first ';' as attributes.
			if (!"-1".equals(pid) && !cookieString.contains("parent_id")) {
				CookieManager.getInstance().setCookie(url, "parent_id=" + pid);
			}
			if (!"-1".equals(pgt) && !cookieString.contains("parent_gpToken")) {
				CookieManager.getInstance().setCookie(url, "parent_gpToken=" + pgt);
			}
            if (!"-1".equals(pua) && !cookieString.contains("parent_userAccessToken")) {
				CookieManager.getInstance().setCookie(url, "parent_userAccessToken=" + pua);
			}
		}
	}

	/**
	 * Asks the attachment DB manager for a DRS token using the stored id and token ("-1" when
	 * absent). A reply with access_token becomes a settings URL for onStartDrsSetting. A reply
	 * without it, a JSON error or a failure call produces no event.
	 */
	private void toDRSSetting() {
		GPAttachmentDBManager dbManager = ((GumApplication)mActivity.getApplication()).getAttachmentDBManager();

		SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(mContext);
		String pid = sharedPreferenceUtil.get("parent_id", "-1");
		String pgt = sharedPreferenceUtil.get("parent_gpToken", "-1");
		
		dbManager.getDRSToken(pid, pgt, new GPAttachmentDBManager.ApiCallback() {

			@Override
			public void success(String result) {
				L.d( "getDRSToken success" );
				try {
					JSONObject j = new JSONObject(result);
					if (j.has("access_token")) {
						String accessToken = j.optString("access_token", "");
						String url = "https://drs-web.amazon.com/settings?access_token=" + accessToken;
						L.d("accessToken");
						if (mOnDrsListen != null) mOnDrsListen.onStartDrsSetting(url);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failed(String result) {
			}
			
		});
	}
	
	/**
	 * Shows the alert named by the "message" query value. Each button reports back through the
	 * page callback, with which=0 for the first button and which=1 for the second. In the
	 * background no dialog is shown and the callback never fires. Without "callback" the buttons
	 * call no JavaScript.
	 */
	public void makeAlert(final WebView view, Uri uri) {

        L.d(uri.toString());

        if (!MyLifecycleHandler.isBackGround()) {
            Map<String, String> querys = getQueryMap( uri.getEncodedQuery() );
            String s;
            if( querys.containsKey("callback")){
                s = querys.get("callback");
            } else {
                s = "";
            }

            String errorId = querys.get("message");
            L.d(errorId);

            final String _s = s;

            Utils.makeAlert(mActivity, errorId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if(!"".equals(_s)){
                        JSONObject jobj = new JSONObject();
                        JSONObject resolut = new JSONObject();
                        try {
                            jobj.put("errorCode", 0);
                            jobj.put("errorMessage", "");
                            jobj.put("which", 0);
                            resolut.put("result", jobj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        mWebView.loadUrl("javascript:" + _s + "(" + resolut.toString() + ")");
                    }

                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if(!"".equals(_s)){
                        JSONObject jobj = new JSONObject();
                        JSONObject resolut = new JSONObject();
                        try {
                            jobj.put("errorCode", 0);
                            jobj.put("errorMessage", "");
                            jobj.put("which", 1);
                            resolut.put("result", jobj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        mWebView.loadUrl("javascript:" + _s + "(" + resolut.toString() + ")");
                    }

                }
            });

        }
	}

	public void showProgress( final Activity activity ){
		// A call made while backgrounded returns before the increment, so it is never counted and
		// needs no matching close.
		if( progressCount == 0 ){
            if (MyLifecycleHandler.isBackGround()) {
                return;
            }
			// Posted to the UI thread because "/progress/show" arrives from the WebView callback
			// path. The fragment is reused and not shown twice.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if( mGumProgress == null ){
						mGumProgress = new GumProgressFragment();
					}
					if(!activity.isFinishing() && !mGumProgress.isShowing() ){
						mGumProgress.setTitle(mContext.getString(R.string.progless_dialog_connect_webview));
						mGumProgress.setCancelable(false);
						mGumProgress.show(activity.getFragmentManager(), GumProgressFragment.class.getName());
					}
				}
			});
		}
		progressCount++;
	}
	/**
	 * Example: two shows and then one unforced close leave the count at 1 and the dialog open; the
	 * second close reaches 0 and dismisses it. Closing at 0 drops to -1, which is then reset to 0.
	 */
	public void closeProgress( Activity activity, boolean isForce ){

		progressCount--;
		if( progressCount <= 0  || isForce ){
			progressCount = 0;
			if( mGumProgress != null && mGumProgress.isShowing() ) {
                // The dialog is dismissed through onDismiss, and the reference is cleared so the
                // next showProgress builds a new fragment.
                mGumProgress.onDismiss(mGumProgress.getDialog());
				mGumProgress = null;
			}
		}
	}

	/**
	 * One-time flag for each callback name and user id. The stored value is read with default 1
	 * and then written as 0, so the first call reports first=1 and every later call reports 0.
	 */
	public void firstCheck(WebView view, Uri uri){

		Map<String, String> queries = getQueryMap( uri.getEncodedQuery() );

		SharedPreferenceUtil spu = new SharedPreferenceUtil(mActivity.getApplicationContext());
		String spu_key = queries.get("callback") + Utils.getCurrentUserId(mActivity.getApplicationContext());
		int isFirst = spu.get(spu_key, 1);

		spu.set(spu_key, 0);
		JSONObject jobj = new JSONObject();
		JSONObject resolut = new JSONObject();
		String res = "";
		try {
			jobj.put("errorCode", 0);
			jobj.put("errorMessage", "");
			jobj.put("first", isFirst);
			resolut.put("result", jobj);
			res = resolut.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		view.loadUrl("javascript:" + queries.get("callback") + "(" + res + ")");
	}

    //WebviewのCloseボタンが押された時のアクション
	public interface OnWebViewCloseListener {
		/**
		 * Plain close of the WebView screen from the "/close" action.
		 */
		public void onWebViewClose();
        /**
         * Called instead of the plain close when "/close" has screenName=home; the string passed
         * is "home_activity_name".
         */
        public void onWebViewClose(String string);
	}

    //WebView読み込み完了後に呼ばれる
    public interface OnPageFinished {
        /**
         * Receives the finished URL, only for the account pages and the toothbrush exchange popup.
         */
        public void onPageFinished(String string);
    }

	public interface OnSetCallbackString {
		/**
		 * Receives the page's JavaScript callback name from "/icon/select".
		 */
		public void onSetCallbackString(String string);
	}

	public interface OnDitailBack {
		public void onDitailBack();
	}

	public interface OnIconChenge {
		public void onIconChenge();
	}
	public interface OnDrsListen {
		/**
		 * True for "/exchange/active", false for "/exchange/negative".
		 */
		public void onDialogClose(boolean isSetup);
		/**
		 * Receives the DRS settings URL, with the access token already appended.
		 */
		public void onStartDrsSetting(String url);
		/**
		 * Fired by "/drs/tutorial" when the host is not a WebViewActivity.
		 */
		public void onStartDrs();
	}

}
