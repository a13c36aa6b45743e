/*
 * Checks the parent account's saved credentials and, if they are present, runs a chain of backend
 * calls that refreshes the cached user data, ending in a sign-in result. Each backend call reports
 * back to this object's success or failed method. success identifies which call answered by
 * looking for its escaped API path in the response text and then issues the next call, so the
 * order is login token, user info, news, unread count, and toothbrush replacement info. Each step
 * caches its parsed response in shared preferences, and the last step reports onSignIn(true).
 * Sign-out uses the same callback, clears the stored parent identity and reports onSignOut.
 */
package com.valtelin.jp.gum.common.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.activity.TopActivity;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.pojo.info.BrushChenge;
import com.valtelin.jp.gum.common.pojo.info.News;
import com.valtelin.jp.gum.common.pojo.info.Unread;
import com.valtelin.jp.gum.common.pojo.user.info.Info;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.gum.common.pojo.user.token.UserToken;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB.GPAttachmentDBManager;

public class GumSigninUtils implements GPAttachmentDBManager.ApiCallback {

	/**
	 * The owner receives the final sign-in or sign-out result, or a server error.
	 */
	public interface OnSignin {
		public void onSignIn(boolean result);
		public void onSignOut(boolean result);
		public void onError(ERROR_TYPE error);
	}
	      
	private Context 					mContext 				= null;
    private Activity 					mActivity 				= null;
    private GPAttachmentDBManager 		mGPAttachmentDBManager 	= null;
	/**
	 * Must be set through onGumApiCallBack before any backend response arrives, because every
	 * result and error path calls it.
	 */
	public  OnSignin 					callback 				= null;
    private SharedPreferenceUtil        mSharedPreferenceUtil   = null;

    /**
     * Filled by hasCookie and reused as the user id and token for every later call in the chain.
     */
    private String                      mParentId               = null;
    private	String	                    mParentGpToken	        = null;
    private	String				        mParentUserToken		= null;
    
    /**
     * The only error kind reported, used both for an empty response and for a network failure.
     */
    public enum ERROR_TYPE {
		server_error, 
	}

    /**
     * Uses the application context for preferences and the activity for alerts and navigation; the
     * activity's Application must be a GumApplication.
     */
    public GumSigninUtils(Activity activity) {
        mContext = activity.getApplicationContext();
        mActivity = activity;
        GumApplication gumApplication = (GumApplication)mActivity.getApplication();
        mGPAttachmentDBManager = gumApplication.getAttachmentDBManager();
    }

    /**
     * Same as the other constructor, but uses the given context for preferences instead of the
     * activity's application context.
     */
    public GumSigninUtils(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
        GumApplication gumApplication = (GumApplication)mActivity.getApplication();
        mGPAttachmentDBManager = gumApplication.getAttachmentDBManager();
    }

	public void onGumApiCallBack(OnSignin _callback) {
		callback = _callback;
	}

	/**
	 * Returns true as soon as stored credentials exist, before the backend has answered; the real
	 * outcome arrives later through the callback.
	 */
	public boolean isSignin(){
	    boolean isSignin = false;
        // Must be created before hasCookie, and success also depends on it, so isSignin or SignOut
        // must run before any response is handled.
        mSharedPreferenceUtil   = new SharedPreferenceUtil(mContext);


	    if (hasCookie()) {

		    isSignin = true;

		    // When offline, this shows an alert whose button returns to TopActivity and finishes
		    // this activity, and no backend call is made.
		    if (!Utils.isConnected(mActivity.getApplicationContext())) {
			    Utils.makeAlert(mActivity, "0", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialogInterface, int i) {
					    Intent newIntent = new Intent(mActivity.getApplicationContext(), TopActivity.class);
					    mActivity.startActivity(newIntent);
					    mActivity.finish();
				    }
			    }, null);

			    return isSignin;
		    }

		    // Starts the chain; its response is recognized in success by the signin token path.
		    mGPAttachmentDBManager.getLoginToken(mParentId , mParentGpToken, this);
	    }
        return isSignin;
    }

    /**
     * Returns true only when stored credentials exist and a sign-out request was sent; the outcome
     * comes through onSignOut or an alert.
     */
    public boolean SignOut(){
        mSharedPreferenceUtil   = new SharedPreferenceUtil(mContext);
        boolean isSignOut = false;

        if (hasCookie()) {
            isSignOut = true;
            mGPAttachmentDBManager.signOut(mParentId , mParentGpToken, this);
        }

        return isSignOut;
    }
    
    /**
     * Returns true only if the parent id, the gp token and the user access token are all stored
     * with a value other than "-1", and it reads them in that order, stopping at the first missing
     * one.
     */
    private boolean hasCookie(){
        boolean ret = false;


        mParentId = mSharedPreferenceUtil.get("parent_id", "-1");
        if (!mParentId.equals("-1")) {

	        mParentGpToken = mSharedPreferenceUtil.get("parent_gpToken", "-1");
	        if (!mParentGpToken.equals("-1")) {

		        mParentUserToken = mSharedPreferenceUtil.get("parent_userAccessToken", "-1");
		        if (!mParentUserToken.equals("-1")) {

			        L.d("pid:" + mParentId);
			        L.d("GpToken: set");
			        L.d("UserToken: set");

			        ret = true;
		        }
	        }
        }
        
        return ret;
    }    
    
    /**
     * Handles every backend response for this object and tells responses apart by their API path,
     * in which each '/' appears as '\/' as in escaped JSON text.
     */
    @Override
    public void success(String result) {

        // An empty or null response is reported as a server error without showing an alert.
        if (result == null || "".equals(result)) {
            callback.onError(ERROR_TYPE.server_error);
            return;
        }

        L.w(String.format("success => %s", result));

        // A connection lost mid-chain stops the chain here with the same return-to-top alert used
        // by isSignin.
        if (!Utils.isConnected(mActivity.getApplicationContext())) {

            Utils.makeAlert(mActivity, "0", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent newIntent = new Intent(mActivity.getApplicationContext(), TopActivity.class);
                    mActivity.startActivity(newIntent);
                    mActivity.finish();
                }
            }, null);

            return;
        }

        // If the activity is already finishing, nothing is parsed, cached or called, and no
        // callback is reported.
        if(mActivity.isFinishing())
        	return;
        
        if (result.indexOf("\\/system\\/api\\/sdk\\/signin\\/token\\/get") != -1) {

        	UserToken userToken = new UserToken();
        	userToken.parseJson(result);


            if (userToken.resultCode == 0) {

	            //getLoginTokenまで終了
	            mGPAttachmentDBManager.getUserInfo(mParentId , mParentGpToken, this);

                // The token is cached after the next request has been sent, so it is stored even
                // though the user info response arrives later.
                mSharedPreferenceUtil.set("api_user_token", userToken.asJsonString());

            }else{
                Utils.makeAlert(mActivity, userToken.errorId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callback.onSignIn(false);
                    }
                }, null);
            }
        } else if (result.indexOf("\\/system\\/api\\/sdk\\/user\\/more\\/get") != -1){

            Info info = new Info();
            info.parseJson(result);

            if (info.resultCode == 0) {
            	
            	//getUserInfoまで終了
                mSharedPreferenceUtil.set("api_user_info", info.asJsonString());


                // Updates the cached current user before the next call in the chain is made.
                CurrentUserCheck(info);


                // If no application id is stored, the default "-1" is parsed and -1 is sent.
                mGPAttachmentDBManager.getNewsInfo(mParentId , mParentGpToken,
                          Integer.parseInt(mSharedPreferenceUtil.get("pref_application_id", "-1")) , this);



            }else{
                Utils.makeAlert(mActivity, info.errorId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callback.onSignIn(false);
                    }
                }, null);
            }
        }else if (result.indexOf("\\/system\\/api\\/sdk\\/info\\/get\\/unread") !=-1){

            // This check must stay ahead of the plain info/get check, because that path is a
            // prefix of this one and would otherwise capture unread responses.
            Unread unread = new Unread();
            unread.parseJson(result);

            if (unread.resultCode == 0) {

                mSharedPreferenceUtil.set("api_news_unread_count", unread.cnt);

                //現在のユーザがParentの場合はnull
                String fid = Utils.getCurrentUserId(mContext);
                // A null family id asks for the parent's own toothbrush info; for example, if the
                // current user id equals mParentId, then fid becomes null.
                if(fid.equals(mParentId)) fid = null;

                mGPAttachmentDBManager.getBrushReplaceInfo(mParentId , fid, mParentGpToken, this);

            }else{
                Utils.makeAlert(mActivity, unread.errorId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callback.onSignIn(false);
                    }
                }, null);
            }
        }else if (result.indexOf("\\/system\\/api\\/sdk\\/info\\/get") != -1){

            News news = new News();
            news.parseJson(result);

            if (news.resultCode == 0) {

                // A successful news response leads to the unread count request, which is handled
                // in the branch above.
                mSharedPreferenceUtil.set("api_news_info", news.asJsonString());
                mGPAttachmentDBManager.getUnreadNewsCount(mParentId , mParentGpToken,
                        Integer.parseInt(mSharedPreferenceUtil.get("pref_application_id", "-1")) , this);

            }else{
                Utils.makeAlert(mActivity, news.errorId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callback.onSignIn(false);
                    }
                }, null);
            }
        }else if (result.indexOf("\\/system\\/api\\/sdk\\/toothbrush\\/get") != -1){

            BrushChenge brush = new BrushChenge();
            brush.parseJson(result);

            if (brush.resultCode == 0) {
                mSharedPreferenceUtil.set("api_brush_chenge", brush.asJsonString());
                // This is the last step of the chain and the only place that reports a successful
                // sign-in.
                callback.onSignIn(true);

            }else{
                Utils.makeAlert(mActivity, brush.errorId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callback.onSignIn(false);
                    }
                }, null);
            }
        }else if (result.indexOf("\\/system\\/api\\/sdk\\/signOut") != -1){

            // Handles the "signOut" spelling; the branch below handles "signout", because indexOf
            // is case-sensitive.
            Info info = new Info();
            info.parseJson(result);

            if (info.resultCode == 0) {

                // Setting parent_id to "-1" is enough to make hasCookie return false on the next
                // check.
                mSharedPreferenceUtil.set("parent_id", "-1");
                mSharedPreferenceUtil.set("address", "-1");
                mSharedPreferenceUtil.set("device_name", "-1");
                mSharedPreferenceUtil.set("api_current_user", "");
                mSharedPreferenceUtil.set("parent_userAccessToken", "-1");
                callback.onSignOut(true);


            }else{
                Utils.makeAlert(mActivity, info.errorId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callback.onSignIn(false);
                    }
                }, null);
            }
        }else if (result.indexOf("\\/system\\/api\\/sdk\\/signout") != -1){

            Info info = new Info();
            info.parseJson(result);

            if (info.resultCode == 0) {

                mSharedPreferenceUtil.set("parent_id", "-1");
                mSharedPreferenceUtil.set("address", "-1");
                mSharedPreferenceUtil.set("device_name", "-1");
                mSharedPreferenceUtil.set("api_current_user", "");
                mSharedPreferenceUtil.set("parent_userAccessToken", "-1");
                callback.onSignOut(true);


            }else{
                Utils.makeAlert(mActivity, info.errorId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callback.onSignIn(false);
                    }
                }, null);
            }
        }
    }

    /**
     * Shows a generic API error that includes the failure text, and the OK button reports
     * onError(server_error).
     */
    @Override
    public void failed(String e) {
        L.w(String.format("failed => %s", e));
        Utils.makeAlert(mActivity, mContext.getString(R.string.api_error_title),
            mContext.getString(R.string.api_error_message, e),
            mContext.getString(R.string.dialog_btn_ok),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onError(ERROR_TYPE.server_error);
                }
            }
        );
    }

    //複数Userに登録している場合認証後どのユーザに紐づくか考慮する必要がある(現状初回はparent固定とする)
    private void CurrentUserCheck(Info info){

        // Keeps the cached current user in step with the new user info by matching on name.
        // Example: if the cached user is named "B" and families contain "B", that family entry
        // replaces the cache; if no entry matches, the parent is stored instead.
        User parent = info.result.users;

        String cus = mSharedPreferenceUtil.get("api_current_user", "");

        // With no cached user, the parent becomes the current user.
        if (cus.equals("")) {
            mSharedPreferenceUtil.set("api_current_user", parent.asJsonString());
        }else{
            User currentUser = new User();
            currentUser.parseJson(cus);

            //ParentかFamilyかセットする
            if (!parent.name.equals(currentUser.name)) {

                boolean find = false;
                if (parent.families.size() > 0) {
                    for(User child : parent.families) {
                        //Familyにある場合入れ替え
                        if (child.name.equals(currentUser.name)) {
                            mSharedPreferenceUtil.set("api_current_user", child
                                    .asJsonString());
                            find = true;
                            break;
                        }
                    }
                }

                //Familyもparentにもない場合 or childsがない場合Parentを選択
                if (!find) mSharedPreferenceUtil.set("api_current_user", parent
                        .asJsonString());
            }else {

                //ParentEntryは更新
                mSharedPreferenceUtil.set("api_current_user", parent.asJsonString());
            }
        }
    }
}
