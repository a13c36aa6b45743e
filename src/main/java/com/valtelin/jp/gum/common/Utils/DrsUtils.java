/*
 * Runs an OAuth authorization-code sign-in with PKCE through the Amazon authorization SDK, then
 * hands the resulting tokens to the app's backend. The order is init once with a context, resume
 * from the activity's onResume, and then authorize, which stores the listener and starts the
 * request with a device-specific scope and an S256 code challenge. When authorization succeeds,
 * postCode exchanges the code together with the same code verifier for tokens over HTTP, and
 * postToken sends those tokens to the backend with the stored parent credentials. Each failure
 * path, and the backend result, is reported through listener.onDrsLogin.
 */
package com.valtelin.jp.gum.common.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.pojo.user.info.Info;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB.GPAttachmentDBManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DrsUtils {

    /**
     * Called with true only when the backend accepts the tokens, and with false on every failure
     * path; some of these calls come from network callback threads.
     */
    public interface OnDrsLoginListener {
        void onDrsLogin(boolean isLogin);
    }

    /**
     * Created lazily on the first newInstance call, which then returns the same object on every
     * later call.
     */
    private static DrsUtils mInstance;

    private SharedPreferenceUtil mSharedPreferenceUtil;
    private RequestContext mRequestContext;
    private GumApplication gumApplication;
    private OnDrsLoginListener listener;

    private DrsUtils() {
    }

    public static DrsUtils newInstance() {
        if (mInstance == null) mInstance = new DrsUtils();
        return mInstance;
    }

    /**
     * Must run before authorize or resume, because both use mRequestContext and getScope uses
     * mSharedPreferenceUtil.
     */
    public void init(Context context) {

        mSharedPreferenceUtil = new SharedPreferenceUtil(context);
        mRequestContext = RequestContext.create(context);

        // These callbacks use the listener set in authorize, so no authorization result can be
        // delivered before authorize has run.
        mRequestContext.registerListener(new AuthorizeListener() {
            @Override
            public void onSuccess(AuthorizeResult authorizeResult) {
                L.d("onSuccess");
                postCode(authorizeResult);
            }
            @Override
            public void onError(AuthError authError) {
                L.d("onError");
                listener.onDrsLogin(false);
            }
            @Override
            public void onCancel(AuthCancellation authCancellation) {
                L.d("onCancel");
                listener.onDrsLogin(false);
            }
        });
    }

    /**
     * Forwards the activity's resume to the request context so the SDK can deliver the result of
     * the browser step to the registered listener.
     */
    public void resume() {
        mRequestContext.onResume();
    }

    public void authorize(GumApplication application, OnDrsLoginListener loginListener) {

        gumApplication = application;
        listener = loginListener;

        // The S256 challenge is derived from mCodeVerifier, and postCode later sends that same
        // verifier, so the two must stay unchanged between these calls.
        AuthorizationManager.authorize(
                new AuthorizeRequest.Builder(mRequestContext)
                    .addScopes(getScope())
                    .forGrantType(AuthorizeRequest.GrantType.AUTHORIZATION_CODE)
                    .withProofKeyParameters(generateCodeChallenge(),"S256")
                    .build());
    }

    /**
     * Created lazily by getCodeVerifier and then kept for this instance, so later authorizations
     * reuse the same value.
     */
    private String mCodeVerifier;

    private Scope getScope() {

        // The serial comes from the saved device name; if none is saved, it falls back to the
        // Bluetooth id of the first device in the cached user info, and otherwise stays "-1".
        String device = mSharedPreferenceUtil.get("device_name", "-1");
        if (device.equals("-1")) {
            String infoString = mSharedPreferenceUtil.get("api_user_info", "");
            if (!infoString.isEmpty()) {
                Info info = new Info();
                info.parseJson(infoString);
                if (!info.result.users.devices.isEmpty()) device = info.result.users.devices.get(0).bluetoothId;
            }
        }

        // Stays null if building the JSON fails, and that null is passed on to addScopes.
        Scope scope = null;
        try {

            JSONObject scopeData = new JSONObject();
            scopeData.put("device_model", "MOUTH_STATUS");
            scopeData.put("serial", device);
            scopeData.put("is_test_device", false);

            L.e("scopeData " + scopeData.toString());

            scope = ScopeFactory.scopeNamed("dash:replenish", scopeData );
        } catch (JSONException e) {
            L.e("Error during scope data JSON object creation " + e.getMessage());
        }
        return scope;

    }

    //同意後Codeを使用してTokenを取得する
    private void postCode(final AuthorizeResult authorizeResult) {
        // The token request uses the client id and redirect URI returned by the authorization,
        // together with the code verifier cached for this instance.
        final String clientId = authorizeResult.getClientId();
        RequestBody formBody = new FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add("code", authorizeResult.getAuthorizationCode())
                .add("redirect_uri", authorizeResult.getRedirectURI())
                .add("client_id", clientId)
                .add("code_verifier", getCodeVerifier())
                .build();

        String url = "https://api.amazon.com/auth/o2/token";

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        // enqueue runs the request asynchronously, so onFailure and onResponse, and therefore
        // postToken and the listener, run on an OkHttp worker thread.
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers network-level failures such as no connection or a timeout; HTTP error
                // statuses go to onResponse.
                listener.onDrsLogin(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read whatever the HTTP status. An error reply without access_token
                // or refresh_token, or a body cut off, lands in the catch and reports false.
                L.d("onResponse");

                try {
                    String jsonData = response.body().string();
                    JSONObject jsn = new JSONObject(jsonData);
                    String access_token = jsn.getString("access_token");
                    String refresh_token = jsn.getString("refresh_token");

                    postToken(access_token, refresh_token,  clientId);

                } catch (JSONException | IOException e) {
                    L.e("Error during scope data JSON object creation " + e.getMessage());
                    listener.onDrsLogin(false);
                }
            }
        });

    }

    //Post AccessToken to User.
    private void postToken(String access_token, String refresh_token, String clientId) {

        // These are the parent credentials saved at sign-in; if either one is missing, the tokens
        // are not sent and the login is reported as failed.
        String userId = mSharedPreferenceUtil.get("parent_id", "-1");
        String gpToken = mSharedPreferenceUtil.get("parent_gpToken", "-1");


        if (userId.equals("-1") || gpToken.equals("-1")) {
            listener.onDrsLogin(false);
            return;
        }

        L.d("postDRSToken " + clientId);
        GPAttachmentDBManager dbManager = gumApplication.getAttachmentDBManager();
        // Sends both tokens and the client id to the backend; only its success callback reports
        // true.
        dbManager.postDRSToken(userId, gpToken, access_token, refresh_token, clientId, new GPAttachmentDBManager.ApiCallback() {
            @Override
            public void success(String data) {
                L.d("postDRSToken success " + data);
                listener.onDrsLogin(true);
            }
            @Override
            public void failed(String e) {
                listener.onDrsLogin(false);
            }
        });
    }

    /**
     * Generates the verifier on first use and returns the cached value on every later call, so the
     * challenge and the token exchange use the same string.
     */
    private String getCodeVerifier() {
        if (mCodeVerifier == null || mCodeVerifier.length() == 0) {
            mCodeVerifier = generateCodeVerifier();
        }
        return mCodeVerifier;
    }

    /**
     * Returns the base64url SHA-256 of the verifier's UTF-8 bytes, for example 32 digest bytes
     * become a 43-character string, or "" if either exception is caught.
     */
    private String generateCodeChallenge() {
        String codeChallenge = "";
        MessageDigest sha256 = null;
        try {
            sha256 = MessageDigest.getInstance("SHA-256");
            byte[] bytes = getCodeVerifier().getBytes("UTF-8");
            codeChallenge = base64UrlEncode(sha256.digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return codeChallenge;
    }

    private String generateCodeVerifier() {
        byte[] randomOctetSequence = generateRandomOctetSequence();
        String codeVerifier = base64UrlEncode(randomOctetSequence);
        return codeVerifier;
    }

    @SuppressLint("TrulyRandom")
    private byte[] generateRandomOctetSequence() {
        // 32 random bytes base64url-encoded without padding give a 43-character verifier, which is
        // within PKCE's 43 to 128 character range.
        SecureRandom secureRandom = new SecureRandom();
        byte[] octetSequence = new byte[32];
        secureRandom.nextBytes(octetSequence);
        return octetSequence;
    }

    /**
     * NO_PADDING drops trailing '=', URL_SAFE uses '-' and '_' instead of '+' and '/', and NO_WRAP
     * keeps the output on one line, which is the encoding PKCE requires.
     */
    private String base64UrlEncode(byte[] arg) {
        return Base64.encodeToString(arg, Base64.NO_PADDING | Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
