/*
 * Sends the SDK's requests to a web API with OkHttp, through one shared instance from getInstance.
 * Each public request method builds either a form map (POST) or a query string (GET) from the
 * names in GPAttachmentDBStatic, appends an endpoint path to baseURL and hands the request to
 * connectServer. connectServer runs one request at a time. Calls that arrive while one is in
 * flight wait in a queue, and each completion posts the callback and the next waiting request to
 * the handler's thread. The constructor calls getBaseURL once to fix baseURL from mode, and
 * getFirmwareData does not use the queue at all.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB;

import android.content.Context;
import android.os.Handler;

import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPATTACHMENT_BRUSH_RESULT_POSITION;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentLogger;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentOfflineLog;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DBとのリクエストを管理するクラス.
 *
 */
public class GPAttachmentDBManager {

    /**
     * DBのAPIに対してクエリする際にどのタイプのデータベースを標的とするかを表すenum値.
     */
    public GPATTACHMENT_DBMANAGER_MODE mode = GPATTACHMENT_DBMANAGER_MODE.RTM;

    /**
     *  DBを管理するシングルトンインスタンス.
     */
    private static GPAttachmentDBManager instance = null;

    /**
     * 現在通信中かを表すフラグ.
     */
    private volatile boolean isConnectingServer = false;

    /**
     * 通信中に呼ばれたリクエスト. Each is sent once the request before it has its answer.
     */
    private final Queue<Runnable> waitingRequests = new ConcurrentLinkedQueue<Runnable>();

    /**
     * メインスレッドでのハンドラー.
     */
    private Handler handler;

    /**
     * 接続先DBのURL
     */
    public String baseURL;

    /**
     * DBManagerのインスタンスを取得するためのメソッド.
     * @param context   アプリ内から参照してる内容でそのコンテキスト.
     * @return  DBManagerのインスタンス.
     */
    public static synchronized GPAttachmentDBManager getInstance(Context context){
        // The method is synchronized, so two threads making the first call still get one instance.
        // Only the first call's context reaches the constructor, and that call's thread owns the
        // handler that every ApiCallback runs on.
        if(instance == null){
            instance = new GPAttachmentDBManager(context);
        }
        return instance;
    }

    //////////////////////////////////////////////////////////////////////////
    ////                            DB接続用URL                            ////
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 現在のmodeに対応した接続先のURLを返し, baseURLにも設定する.
     * 現在の環境が開発環境の場合はデバッグ用のURLを返し, 本番環境の場合は本番環境のURLを返す.
     *
     *
     * @return   アクセスを試みるBaseのURL.
     */
    public String getBaseURL(){

        // Every enum constant has a case, so url always ends as one of the four base URLs. Request
        // methods read the baseURL field instead of calling this method, so a new mode takes
        // effect only after getBaseURL is called again. For example, mode = PRE followed by
        // getBaseURL() sends the next request to BASE_URL_MODE_PRE.
        String url = "";
        switch (this.mode) {
            case RTM:
                baseURL = GPAttachmentDBStatic.BASE_URL_MODE_RTM;
                url = GPAttachmentDBStatic.BASE_URL_MODE_RTM;
                break;
            case DEBUG1:
                baseURL = GPAttachmentDBStatic.BASE_URL_MODE_DEBUG1;
                url = GPAttachmentDBStatic.BASE_URL_MODE_DEBUG1;
                break;
            case DEBUG2:
                baseURL = GPAttachmentDBStatic.BASE_URL_MODE_DEBUG2;
                url = GPAttachmentDBStatic.BASE_URL_MODE_DEBUG2;
                break;
            case PRE:
                baseURL = GPAttachmentDBStatic.BASE_URL_MODE_PRE;
                url = GPAttachmentDBStatic.BASE_URL_MODE_PRE;
                break;
        }

        return url;
    }

    /**
     * デバイスログをDBに送信する.
     *
     * @param log ロギングデータ
     * @param id_user 登録先のユーザーID
     * @param id_userFamily 登録先のユーザーファミリーID
     * @param gp_token ユーザーに対応したgp_token
     * @param id_application アクセス先のアプリケーションID
     * @param uploadRawData   RawDataの送信を行うか
     * @param callback  成功or失敗時に処理を行うコールバック関数.
     */
    public void postDevicelog(GPAttachmentLogger log, String id_user, String id_userFamily, String gp_token, int id_application, boolean uploadRawData, ApiCallback callback){
        // All values go into a form map posted to the device log endpoint. A null id_userFamily
        // leaves that key out entirely instead of sending an empty value.
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put(GPAttachmentDBStatic.FIELD_ID_USER, id_user);
        if(id_userFamily != null) {
            requestParams.put(GPAttachmentDBStatic.FIELD_ID_USER_FAMILY, id_userFamily);
        }
        requestParams.put(GPAttachmentDBStatic.FIELD_ID_APPLICATION, id_application + "");
        requestParams.put(GPAttachmentDBStatic.FIELD_GP_TOKEN, gp_token);

        // With uploadRawData false the raw log text is not sent, but the per-area and summary
        // values below still are.
        if(uploadRawData) {
            requestParams.put(GPAttachmentDBStatic.FIELD_LOG, log.log);
        }

        // For each position index i, the four area lists add keys made of a prefix plus i; for
        // example FIELD_HIGHLIGHT_LOG_AREA + 2 gives highlight_log_area_2. An empty list or a null
        // entry sends an empty string, so every index key is always present. A non-empty list is
        // read at every index below the position count.
        for(int i = 0; i < GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_COUNT.getValue();i++)
        {
            if(log.brushing_time_value_area.isEmpty() || log.brushing_time_value_area.get(i) == null) {
                requestParams.put(GPAttachmentDBStatic.FIELD_BRUSHING_TIME_VALUE_AREA + i, "");
            }else {
                requestParams.put(GPAttachmentDBStatic.FIELD_BRUSHING_TIME_VALUE_AREA + i, String.valueOf(log.brushing_time_value_area.get(i)));
            }

            if(log.brushing_time_second_area.isEmpty() || log.brushing_time_second_area.get(i) == null) {
                requestParams.put(GPAttachmentDBStatic.FIELD_BRUSHING_TIME_SECOND_AREA + i, "");
            }else {
                requestParams.put(GPAttachmentDBStatic.FIELD_BRUSHING_TIME_SECOND_AREA + i, String.valueOf(log.brushing_time_second_area.get(i)));
            }

            if(log.brushing_quality_value_area.isEmpty() || log.brushing_quality_value_area.get(i) == null) {
                requestParams.put(GPAttachmentDBStatic.FIELD_BRUSHING_QUALITY_VALUE_AREA + i, "");
            }else {
                requestParams.put(GPAttachmentDBStatic.FIELD_BRUSHING_QUALITY_VALUE_AREA + i, String.valueOf(log.brushing_quality_value_area.get(i)));
            }

            if(log.highlight_log_area.isEmpty() || log.highlight_log_area.get(i) == null) {
                requestParams.put(GPAttachmentDBStatic.FIELD_HIGHLIGHT_LOG_AREA + i, "");
            }else {
                requestParams.put(GPAttachmentDBStatic.FIELD_HIGHLIGHT_LOG_AREA + i, String.valueOf(log.highlight_log_area.get(i)));
            }
        }
        // The summary numbers are sent as String.valueOf text, and the highlight log and
        // timestamps are sent as the logger holds them.
        requestParams.put(GPAttachmentDBStatic.FIELD_BRUSHING_TIME_VALUE, String.valueOf(log.brushing_time_value));
        requestParams.put(GPAttachmentDBStatic.FIELD_BRUSHING_QUALITY_VALUE, String.valueOf(log.brushing_quality_value));
        requestParams.put(GPAttachmentDBStatic.FIELD_HIGHLIGHT_LOG, log.highlight_log);
        requestParams.put(GPAttachmentDBStatic.FIELD_BRUSHING_VALUE_TOTAL, String.valueOf(log.brushing_total_value));
        requestParams.put(GPAttachmentDBStatic.FIELD_START_AT, log.start_at);
        requestParams.put(GPAttachmentDBStatic.FIELD_END_AT, log.end_at);
        // post_at is the time of this call, not of the brushing; the brushing times come from the
        // log's own start_at and end_at.
        String postAT = GPAttachmentUtility.getDateStringNow();
        requestParams.put(GPAttachmentDBStatic.FIELD_POST_AT, postAT);

        //APIを叩く
        String url = baseURL + GPAttachmentDBStatic.END_POINT_POST_DEVICE_LOG;
        // The wrapper runs on the handler thread and rewrites the reply before it reaches the
        // caller's callback.
        connectServer(ConnectType.POST, url, new ApiCallback() {
            @Override
            public void success(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String devicelog_id = json.getString("id__deviceLog");
                    json.put("id__deviceLog", String.format("%s/system/webview/mouthlog2/?id__deviceLog=%s", baseURL, devicelog_id));
                    callback.success(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON, or that has no id__deviceLog string, still counts
                    // as success and is passed on unchanged.
                    callback.success(result);
                }
            }

            @Override
            public void failed(String result) {
                // Failures are forwarded unchanged, so the caller gets the same message
                // connectServer produced.
                callback.failed(result);
            }
        }, requestParams);
    }

    /**
     * オフラインで格納されたログのポスト.
     * @param offlineLogArray ポストするオフラインログの配列
     * @param id_user 登録先のユーザーID
     * @param gp_token ユーザーに対応したgp_token
     * @param id_application アクセス先のアプリケーションID
     * @param callback  成功or失敗時に処理を行うコールバック関数.
     */
    public void postOfflinelog(ArrayList<GPAttachmentOfflineLog> offlineLogArray, String id_user, String gp_token, int id_application, ApiCallback callback){
        // All offline logs share one request: user, application, token and the current post_at,
        // plus one start and end pair for each log.
        Map<String, String> requestParams = new HashMap<String, String>();
        String url = baseURL + GPAttachmentDBStatic.END_POINT_POST_OFFLINE_LOG;

        //日時情報
        requestParams.put(GPAttachmentDBStatic.FIELD_ID_USER, id_user);
        requestParams.put(GPAttachmentDBStatic.FIELD_ID_APPLICATION, id_application + "");
        requestParams.put(GPAttachmentDBStatic.FIELD_GP_TOKEN, gp_token);
        String post_at = GPAttachmentUtility.getDateStringNow();
        requestParams.put(GPAttachmentDBStatic.FIELD_POST_AT, post_at);

        for(int i = 0;i < offlineLogArray.size();i++)
        {
            GPAttachmentOfflineLog tempLog = offlineLogArray.get(i);
            // Keys get an underscore and the list index, so the first log sends start_at_0 and
            // end_at_0 and the second sends start_at_1 and end_at_1. An empty list sends no pairs.
            String startat =  GPAttachmentDBStatic.FIELD_START_AT + "_" + i;
            String endat =  GPAttachmentDBStatic.FIELD_END_AT + "_" + i;
            requestParams.put(startat, GPAttachmentUtility.getDateString(tempLog.startBrushingTime));
            requestParams.put(endat, GPAttachmentUtility.getDateString(tempLog.finishBrushingTime));
        }

        connectServer(ConnectType.POST, url, callback, requestParams);
    }

    /**
     *ユーザー情報の引き出し.
     * @param id_user ユーザーID
     * @param gp_token ユーザーに対応したgp_token
     * @param callback  成功or失敗時に処理を行うコールバック関数.
     */
    public void getUserInfo(String id_user, String gp_token, ApiCallback callback){

        // GET requests carry every value in a query string built by plain concatenation.
        // connectServer later turns only spaces into %20, and a null argument becomes the text
        // null.
        String post_at = GPAttachmentUtility.getDateStringNow();
        String url = baseURL + GPAttachmentDBStatic.END_POINT_GET_USER_INFO;

        //日時&ユーザー情報
        url += "?";
        // For id_user 5 and token abc the query reads id__user=5&gp_token=abc&post_at= followed by
        // the current date string.
        url += GPAttachmentDBStatic.FIELD_ID_USER + "=" + id_user + "&";
        url += GPAttachmentDBStatic.FIELD_GP_TOKEN + "=" + gp_token + "&";
        url += GPAttachmentDBStatic.FIELD_POST_AT + "=" + post_at;

        connectServer(ConnectType.GET, url, callback, null);
    }

    /**
     * アプリ内通知の取得.
     * @param id_user ユーザーID
     * @param gp_token ユーザーに対応したgp_token
     * @param id_application アクセス先のアプリID
     * @param callback  成功or失敗時に処理を行うコールバック関数.
     */
    public void getNewsInfo(String id_user, String gp_token, int id_application, ApiCallback callback){
        // Builds the same query as getUserInfo, with id__application added between the user and
        // the token.
        String post_at = GPAttachmentUtility.getDateStringNow();
        String url = baseURL + GPAttachmentDBStatic.END_POINT_GET_NEWS_INFO;

        //日時&ユーザー情報
        url += "?";
        url += GPAttachmentDBStatic.FIELD_ID_USER + "=" + id_user + "&";
        url += GPAttachmentDBStatic.FIELD_ID_APPLICATION + "=" + id_application + "&";
        url += GPAttachmentDBStatic.FIELD_GP_TOKEN + "=" + gp_token + "&";
        url += GPAttachmentDBStatic.FIELD_POST_AT + "=" + post_at;

        connectServer(ConnectType.GET, url, callback, null);

    }

    /**
     * アプリ内通知未読件数の取得.
     * @param id_user ユーザーID
     * @param gp_token ユーザーに対応したgp_token.
     * @param id_application アクセス先のアプリID
     * @param callback  成功or失敗時に処理を行うコールバック関数.
     */
    public void getUnreadNewsCount(String id_user, String gp_token, int id_application, ApiCallback callback){

        // Builds the same query as getNewsInfo but sends it to the unread-count endpoint.
        String post_at = GPAttachmentUtility.getDateStringNow();
        String url = baseURL + GPAttachmentDBStatic.END_POINT_GET_UNREAD_NEWS_COUNT;

        //日時&ユーザー情報
        url += "?";
        url += GPAttachmentDBStatic.FIELD_ID_USER + "=" + id_user + "&";
        url += GPAttachmentDBStatic.FIELD_ID_APPLICATION + "=" + id_application + "&";
        url += GPAttachmentDBStatic.FIELD_GP_TOKEN + "=" + gp_token + "&";
        url += GPAttachmentDBStatic.FIELD_POST_AT + "=" + post_at;

        connectServer(ConnectType.GET, url, callback, null);
    }
    /**
     * 交換日時の引き出し.
     * @param id_user ユーザーID
     * @param gp_token ユーザーに対応したgp_token.
     * @param callback  成功or失敗時に処理を行うコールバック関数.
     */
    public void getBrushReplaceInfo(String id_user, String id_userFamily, String gp_token, ApiCallback callback){

        String post_at = GPAttachmentUtility.getDateStringNow();
        String url = baseURL + GPAttachmentDBStatic.END_POINT_GET_BRUSH_REPLACE_INFO;

        //日時&ユーザー情報
        url += "?";
        url += GPAttachmentDBStatic.FIELD_ID_USER + "=" + id_user + "&";
        // A null family ID drops the whole id__userFamily pair, so the query still has exactly one
        // & between neighbouring pairs.
        if(id_userFamily != null) {
            url += GPAttachmentDBStatic.FIELD_ID_USER_FAMILY + "=" + id_userFamily + "&";
        }
        url += GPAttachmentDBStatic.FIELD_GP_TOKEN + "=" + gp_token + "&";
        url += GPAttachmentDBStatic.FIELD_POST_AT + "=" + post_at;

        connectServer(ConnectType.GET, url, callback, null);

    }

    /**
     * ログイントークンの取得.
     * @param id_user ユーザーID
     * @param gp_token ユーザーに対応したgp_token.
     * @param callback  成功or失敗時に処理を行うコールバック関数.
     */
    public void getLoginToken(String id_user, String gp_token, ApiCallback callback){

        // Unlike the other user queries, this one sends no post_at, only the user ID and the
        // token.
        String url = baseURL + GPAttachmentDBStatic.END_POINT_GET_LOGIN_TOKEN;


        //ユーザー情報
        url += "?";
        url += GPAttachmentDBStatic.FIELD_ID_USER + "=" + id_user + "&";
        url += GPAttachmentDBStatic.FIELD_GP_TOKEN + "=" + gp_token;

        connectServer(ConnectType.GET, url, callback, null);
    }

    /**
     *　サインアウト.
     * @param id_user サインアウトするユーザーのID
     * @param gp_token ユーザーに対応したgp_token.
     * @param callback  成功or失敗時に処理を行うコールバック関数.
     */
    public void signOut(String id_user, String gp_token, ApiCallback callback){
        Map<String, String> requestParams = new HashMap<String, String>();
        String url = baseURL + GPAttachmentDBStatic.END_POINT_POST_SIGN_OUT;

        //ユーザー情報
        requestParams.put(GPAttachmentDBStatic.FIELD_ID_USER, id_user);
        // Concatenating with an empty string turns a null token into the text null, so the form
        // field is always present.
        requestParams.put(GPAttachmentDBStatic.FIELD_GP_TOKEN, "" + gp_token);

        connectServer(ConnectType.POST, url, callback, requestParams);
    }

    /**
     * 最新のファームウェアバージョンの取得.
     * @param ver_hard ハードウェアバージョンの情報
     * @param ver_firm ファームウェアバージョンの情報
     * @param callback  成功or失敗時に処理を行うコールバック関数.
     */
    public void getFirmware(String ver_hard, String ver_firm, ApiCallback callback){

        // No user or token is sent; the server gets only the hardware and firmware version
        // strings.
        String url = baseURL + GPAttachmentDBStatic.END_POINT_POST_GET_FIRMWARE;

        //バージョン情報
        url += "?";
        url += GPAttachmentDBStatic.FIELD_VER_HARD + "=" + ver_hard + "&";
        url += GPAttachmentDBStatic.FIELD_VER_FIRM + "=" + ver_firm;

        connectServer(ConnectType.GET, url, callback, null);
    }

    /**
     * 最新のアプリバージョンの取得.
     * @param ver アプリバージョン
     * @param id_application アプリID
     * @param os_name オペレーションシステム名
     * @param callback  成功or失敗時に処理を行うコールバック関数.
     */
    public void getApplicationVersion(String ver, int id_application, String os_name, ApiCallback callback){
        // The version goes under the key ver and the OS name under os.
        String url = baseURL + GPAttachmentDBStatic.END_POINT_POST_GET_APPLICATION;

        url += "?";
        url += GPAttachmentDBStatic.FIELD_VER_APPLICATION + "=" + ver + "&";
        url += GPAttachmentDBStatic.FIELD_ID_APPLICATION + "=" + id_application + "&";
        url += GPAttachmentDBStatic.FIELD_OS + "=" + os_name;

        connectServer(ConnectType.GET, url, callback, null);
    }

    /**
     * ユーザー情報の更新.
     * @param id_user 更新するユーザーID
     * @param gp_token ユーザーに対応したgp_token.
     * @param key 更新する項目のKEY
     * @param value 更新するKEYに対応した項目の値
     * @param callback  成功or失敗時に処理を行うコールバック関数.
     */
    public void postData(String id_user, String id_userFamily, String gp_token, String key, Object value, ApiCallback callback){

        Map<String, String> requestParams = new HashMap<String, String>();
        String url = baseURL + GPAttachmentDBStatic.END_POINT_POST_UPDATE_POST;

        //ユーザー情報
        requestParams.put(GPAttachmentDBStatic.FIELD_ID_USER, id_user);
        if(id_userFamily != null) {
            requestParams.put(GPAttachmentDBStatic.FIELD_ID_USER_FAMILY, id_userFamily);
        }
        requestParams.put(GPAttachmentDBStatic.FIELD_GP_TOKEN, "" + gp_token);
        requestParams.put(GPAttachmentDBStatic.FIELD_KEY, key);
        // value can be any object and is sent as its toString text, so it must not be null; key
        // tells the server which user field to update.
        requestParams.put(GPAttachmentDBStatic.FIELD_VALUE, value.toString());

        //APIを叩く
        connectServer(ConnectType.POST, url, callback, requestParams);
    }

    /**
     * Amazon_DRS アクセストークンの更新.
     * @param id_user 更新するユーザーID.
     * @param gp_token ユーザーに対応したgp_token.
     * @param amzn_accss_token amazon_drsから取得できる、新しいアクセストークン
     * @param amzn_rfrsh_token amazon_drsから取得できる、新しいリフレッシュトークン
     * @param client_id クライアントID
     * @param callback  成功or失敗時に処理を行うコールバック関数.
     */
    public void postDRSToken(String id_user, String gp_token, String amzn_accss_token, String amzn_rfrsh_token, String client_id, ApiCallback callback)
    {
        // The new access token, refresh token and client ID are posted together with the user's
        // own ID and gp_token.
        Map<String, String> requestParams = new HashMap<String, String>();
        String url = baseURL +  GPAttachmentDBStatic.END_POINT_POST_TOKEN;

        //ユーザー情報
        requestParams.put(GPAttachmentDBStatic.FIELD_ID_USER, id_user);
        requestParams.put(GPAttachmentDBStatic.FIELD_GP_TOKEN, "" + gp_token);
        requestParams.put(GPAttachmentDBStatic.FIELD_ACCESS_TOKEN, amzn_accss_token);
        requestParams.put(GPAttachmentDBStatic.FIELD_REFRESH_TOKEN, amzn_rfrsh_token);
        requestParams.put(GPAttachmentDBStatic.FIELD_CLIENT_ID, client_id);

        //APIを叩く
        connectServer(ConnectType.POST, url, callback, requestParams);
    }

    /**
     * Amazon_DRS トークンの呼び出し.
     * @param id_user 更新するユーザーID.
     * @param gp_token ユーザーに対応したgp_token.
     * @param callback  成功or失敗時に処理を行うコールバック関数.
     */
    public void getDRSToken(String id_user, String gp_token, ApiCallback callback)
    {
        Map<String, String> requestParams = new HashMap<String, String>();
        String post_at = GPAttachmentUtility.getDateStringNow();
        String url = baseURL + GPAttachmentDBStatic.END_POINT_GET_TOKEN;

        //日時&ユーザー情報
        url += "?";
        url += GPAttachmentDBStatic.FIELD_ID_USER + "=" + id_user + "&";
        url += GPAttachmentDBStatic.FIELD_GP_TOKEN + "=" + gp_token + "&";
        url += GPAttachmentDBStatic.FIELD_POST_AT + "=" + post_at;

        // The request is a GET, so the empty map passed here is never read; all values travel in
        // the query string.
        connectServer(ConnectType.GET, url, callback, requestParams);
    }

    /**
     * Attachment用のアップデートデータを取得する.
     * @param filePath 対象のデータを取得するためのパス
     * @param callback  成功or失敗時に処理を行うコールバック関数.
     */
    public static void getFirmwareData(String filePath, final FirmwareCallback callback){
        // This static call does not go through connectServer. It neither waits for other requests
        // nor blocks them, and it does not use the handler, so both callback methods run on
        // OkHttp's background thread. It sends the same Basic credentials, and filePath must be a
        // full URL, not a path below baseURL.
        OkHttpClient client = new OkHttpClient();
        String credential = Credentials.basic(
                GPAttachmentDBStatic.BASIC_ID, GPAttachmentDBStatic.BASIC_PASS);
        Request request = new Request.Builder()
                .header("Authorization", credential)
                .url(filePath)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.failed(e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A success status hands the receiver the open body stream, which it must read and
                // close to release the connection; an error status is a failure.
                if (response.isSuccessful()) {
                    callback.success(response.body().byteStream());
                } else {
                    response.close();
                    // An error status gives failed the status code and reason text joined by a
                    // space, for example 404 Not Found.
                    callback.failed(response.code() + " " + response.message());
                }
            }
        });

    }

    ////////////////////////////////////////////////////////////////////////////////////////
    ////                                    内部処理                                    ////
    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * ハンドラーを生成し, 接続先URLを設定する.
     * @param context コンテキスト(未使用)
     */
    public GPAttachmentDBManager(Context context){
        // The no-argument Handler binds to the Looper of the constructing thread, so that thread
        // must have one, and every ApiCallback later runs there. baseURL is then taken from the
        // default RTM mode.
        handler = new Handler();
        this.baseURL = getBaseURL();
    }

    /**
     * Web APIと接続処理を行う.
     * @param connectType   接続タイプ
     * @param apiURL    接続するAPİURL
     * @param callback  成功or失敗時に処理を行うコールバック
     * @param params    文字列の引数パラメータ
     */
    private void connectServer(ConnectType connectType, String apiURL, final ApiCallback callback, Map<String, String> params) {
        // Only one request runs at a time. While the flag is set, a call waits in
        // waitingRequests and is sent after the answer to the one in flight.
        if (!isConnectingServer) {
            // Setting the flag before the request is built makes any call that arrives meanwhile
            // wait in the queue instead of opening a second connection.
            isConnectingServer = true;

            // Spaces anywhere in the URL, including query values, become %20; no other character
            // is encoded here. For example id__user=a b becomes id__user=a%20b.
            apiURL = apiURL.replace(" ", "%20");
            // クエリにはトークンが含まれるためログには出さない
            int queryIndex = apiURL.indexOf('?');
            GPAttachmentUtility.log("DBManager", queryIndex >= 0 ? apiURL.substring(0, queryIndex) : apiURL);
            OkHttpClient client = new OkHttpClient();
            String credential = Credentials.basic(
                    GPAttachmentDBStatic.BASIC_ID, GPAttachmentDBStatic.BASIC_PASS);
            Request request;
            // POST sends params as a form body and so needs a non-null map; GET sends only the URL
            // and never reads params.
            if (connectType == ConnectType.POST) {
                FormBody.Builder formBuilder = new FormBody.Builder();
                for (String key : params.keySet()) {
                    formBuilder.add(key, params.get(key));
                }
                RequestBody requestBody = formBuilder.build();

                request = new Request.Builder()
                        .header("Authorization", credential)
                        .url(apiURL)
                        .post(requestBody)
                        .build();
            } else {
                request = new Request.Builder()
                        .header("Authorization", credential)
                        .url(apiURL)
                        .build();
            }

            // enqueue returns at once and reports on OkHttp's background thread. Both handlers
            // below clear the flag on that thread and then move the rest of the work to the
            // handler's thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The flag is cleared before the callback is posted, so the waiting request
                    // started by sendWaitingRequest finds the connection free.
                    isConnectingServer = false;
                    final String msg = e.getMessage();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.failed(msg);
                            // The next waiting request starts only after this callback has run, so
                            // callers get their results in the order their requests were queued.
                            sendWaitingRequest();
                        }
                    });
                }
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    isConnectingServer = false;
                    // string() reads the whole body and closes it on the background thread. An
                    // error status is passed to failed, with its code and message.
                    final String msg = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response.isSuccessful()) {
                                callback.success(msg);
                            } else {
                                callback.failed(response.code() + " " + response.message());
                            }
                            sendWaitingRequest();
                        }
                    });
                }
            });
        } else {
            // The arguments are copied into final locals so the anonymous Runnable can capture
            // them. The URL is stored before space encoding, which happens when the Runnable calls
            // connectServer again.
            final ConnectType waitingType = connectType;
            final String waitingURL = apiURL;
            final Map<String, String> waitingParams = params;
            waitingRequests.add(new Runnable() {
                @Override
                public void run() {
                    connectServer(waitingType, waitingURL, callback, waitingParams);
                }
            });
        }
    }

    /**
     * Sends the first request that waited for the one in flight, on the handler's thread.
     */
    private void sendWaitingRequest() {
        // poll takes the oldest waiting request, so queued requests run first in, first out. Only
        // one is started here because its own completion starts the next.
        Runnable next = waitingRequests.poll();
        if (next != null) {
            next.run();
        }
    }

    /**
     * Web APIに対する接続タイプを表すenum値.
     */
    private enum ConnectType {
        GET,    /*!< GETメソッド.*/
        POST;   /*!< POSTメソッド.*/
    }

    /**
     * APIに対して呼び出しが完了した時、その結果を渡すためのコールバックのI/F.
     */
    public interface ApiCallback {
        /**
         * Both methods run on the handler thread. failed receives the IOException message, which
         * can be null, or an error reply's status code and message.
         */
        public void success(String result);
        public void failed(String result);
    }

    /**
     * ファームウェアに対してのコールバック.
     */
    public interface FirmwareCallback {
        /**
         * These are the only way getFirmwareData reports a result: success for a success status,
         * failed for a network error or any other status.
         */
        public void success(InputStream binary);
        public void failed(String msg);
    }
}
