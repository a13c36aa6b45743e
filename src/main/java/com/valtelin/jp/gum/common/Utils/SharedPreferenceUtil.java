/*
 * Wraps one private SharedPreferences file, named after this class's package, behind a typed set
 * and get, and holds the key names the app stores in it. Every instance opens the same file, so a
 * value written through one instance is read through any other. set picks the editor call from the
 * runtime type of the value and commits at once. get picks the reader from the runtime type of the
 * default, so a key must be read with a default of the same type it was written with.
 */
package com.valtelin.jp.gum.common.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

    public static final String PREF_APPLICATION_ID = "pref_application_id";
    public static final String PREF_IS_FIRST = "pref_is_first";

    public static final String PREF_STOP_TOO_HARD = "pref_stop_too_hard";

    public static final String PREF_STOP_TOO_HARD_LAST_TIME = "pref_stop_too_hard_last_time";

    public static final String TRAINING_BASE_TIME = "training_base_time";

    public static final String NEWS_CUSTOMIZE_SETTINGS_JSON = "news_customize_settings_json";

    public static final String TUTORIAL_OFFLINE_LOG = "tutorial_offline_log_";
    public static final String IS_VIEW_OFFLINE_LOG_DIALOG = "view_ollfine_log_dialog_";
    public static final String IS_UPLOAD_OFFLINE_LOG = "upload_ollfine_log_";

    public static final String TUTORIAL_PLAY_FREE = "tutorial_play_free_";
    public static final String TUTORIAL_PLAY_MUSIC_LIB = "tutorial_play_musiclib_";
    public static final String TUTORIAL_PLAY_HOME = "tutorial_play_home_";
    public static final String TUTORIAL_PLAY_MOUTHCHECK = "tutorial_play_mouthcheck_";
    public static final String TUTORIAL_CHART = "tutorial_chart";

    public static final String spKeyCookieParentId = "parent_id";
    public static final String spKeyCookieParentUserAccessToken = "parent_userAccessToken";
    public static final String spKeyCookieParentGpToken = "parent_gpToken";
    public static final String spKeyDeviseAddress = "address";
    public static final String spKeyDeviseName = "device_name";

    public static final String newsMyWeatherStatesCode = "news_weather_states_code";
    public static final String newsMyWeatherNumberUmbrellaConfig = "news_weather_number_umbrella";
    public static final String newsMyWeatherNumberParasolConfig = "news_weather_number_parasol";
    public static final String newsMyWeatherNumberLaundryConfig = "news_weather_number_laundry";

    public static final String newsMyFortuneSignCode = "news_fortune_sign_code";
    public static final String newsMyTrashJson = "news_trash_json";

    public static final String newsMyGetWeatherStatesCode = "news_weather_get_states";

    //api
    public static final String API_NEWS_INFO = "api_news_info";
    public static final String API_USER_INFO = "api_user_info";
    public static final String API_CURRENT_USER = "api_current_user";
    public static final String API_NEWS_UNREAD_COUNT = "api_news_unread_count";

    public static final String API_BRUSH_CHENGE = "api_brush_chenge";

    private SharedPreferences mPref;

    /**
     * Taken from the package when the class loads; since it is static, every instance and every
     * Context in the app map to this one preferences file.
     */
    private static final String PREF_KEY = SharedPreferenceUtil.class.getPackage().getName();

    public static final String API_USER_TOKEN = "api_user_token";

    public SharedPreferenceUtil(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app's user id.
        mPref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Only String, Integer, Float, Boolean and Long values are written; a null or any other type
     * falls through every branch, and commit then writes nothing new.
     */
    public<T> void set(String key, T val) {
        SharedPreferences.Editor editor = mPref.edit();
        if (val instanceof String) {
            editor.putString(key, (String) val);
        } else if (val instanceof Integer) {
            editor.putInt(key, (Integer) val);
        } else if (val instanceof Float) {
            editor.putFloat(key, (Float) val);
        } else if (val instanceof Boolean) {
            editor.putBoolean(key, (Boolean) val);
        } else if (val instanceof Long) {
            editor.putLong(key, (Long) val);
        }
        // commit writes to disk synchronously on the calling thread; its boolean result is not
        // checked.
        editor.commit();
    }

    /**
     * The default decides both the reader and the result type: get(key, "1") returns the stored
     * String, or "1" when the key is absent. A null default, or one of another type, matches no
     * branch and yields null. Reading a key with a default of a different type than was stored
     * makes SharedPreferences throw ClassCastException.
     */
    public<T> T get(String key, T defaultVal) {
        T t = null;
        if (defaultVal instanceof String) {
            t = (T)mPref.getString(key, (String)defaultVal);
        } else if (defaultVal instanceof Integer) {
            t = (T)Integer.valueOf(mPref.getInt(key, (Integer)defaultVal));
        } else if (defaultVal instanceof Float) {
            t = (T)Float.valueOf(mPref.getFloat(key, (Float)defaultVal));
        } else if (defaultVal instanceof Boolean) {
            t = (T)Boolean.valueOf(mPref.getBoolean(key, (Boolean)defaultVal));
        } else if (defaultVal instanceof Long) {
            t = (T)Long.valueOf(mPref.getLong(key, (Long)defaultVal));
        }


        return t;
    }
}
