/*
 * Holds the constants GPAttachmentDBManager builds its requests from: one base URL per mode, the
 * Basic authentication pair sent with each request, endpoint paths appended to the chosen base
 * URL, and the names used as form keys, query keys and JSON field names. All are protected static
 * finals, so only code in this package or a subclass can reach them, and GPAttachmentDBManager
 * reads them directly.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB;

public class GPAttachmentDBStatic {

    protected static final String BASE_DOMAIN = "devhost1.example";
    /**
     * getBaseURL maps each GPATTACHMENT_DBMANAGER_MODE constant to one of these four. None of them
     * ends with a slash, because every endpoint path starts with one.
     */
    protected static final String BASE_URL_MODE_RTM     = "https://www.prodhost.example";
    protected static final String BASE_URL_MODE_PRE     = "https://pre.prodhost.example";
    protected static final String BASE_URL_MODE_DEBUG1   = "https://" + BASE_DOMAIN;
    protected static final String BASE_URL_MODE_DEBUG2   = "https://devhost2.example";

    //ベーシック認証ID
    protected static final String BASIC_ID = "YOUR_BASIC_AUTH_ID";
    /**
     * Credentials.basic combines BASIC_ID and BASIC_PASS into the Authorization header of each
     * connectServer request and of the firmware download.
     */
    protected static final String BASIC_PASS = "YOUR_BASIC_AUTH_PASSWORD";

    //APIのエンドポイント
    protected static final String END_POINT_GET_LOGIN_TOKEN = "/system/api/sdk/signin/token/get";
    protected static final String END_POINT_GET_TOKEN = "/system/api/sdk/drs/token/get";
    protected static final String END_POINT_GET_USER_INFO = "/system/api/sdk/user/more/get";
    protected static final String END_POINT_GET_NEWS_INFO = "/system/api/sdk/info/get";
    protected static final String END_POINT_GET_UNREAD_NEWS_COUNT = "/system/api/sdk/info/get/unread";
    protected static final String END_POINT_GET_BRUSH_REPLACE_INFO = "/system/api/sdk/toothbrush/get";
    protected static final String END_POINT_POST_DEVICE_LOG = "/system/api/sdk/devicelog/post";
    protected static final String END_POINT_POST_OFFLINE_LOG = "/system/api/sdk/devicelog/post/offline";
    protected static final String END_POINT_POST_UPDATE_POST = "/system/api/sdk/update/post";
    /**
     * Although their names contain POST, this path and END_POINT_POST_GET_APPLICATION are
     * requested with GET, with their values in the query string.
     */
    protected static final String END_POINT_POST_GET_FIRMWARE = "/system/api/sdk/firmware/get";
    protected static final String END_POINT_POST_GET_APPLICATION = "/system/api/sdk/application/ver/get";
    protected static final String END_POINT_POST_TOKEN = "/system/api/sdk/drs/token/post";
    protected static final String END_POINT_POST_SIGN_OUT = "/system/api/sdk/signout";

    //DBManagerの返すJSON文字列のフィールドの指定
    /////////////
    ///　共通　///
    /////////////
    protected static final String FIELD_POST_AT = "post_at";
    /**
     * These names serve as POST form keys and as GET query keys alike, so one constant covers both
     * request styles.
     */
    protected static final String FIELD_ID_USER = "id__user";
    protected static final String FIELD_ID_USER_FAMILY = "id__userFamily";
    protected static final String FIELD_ACCESS_TOKEN = "access_token";
    protected static final String FIELD_ID_APPLICATION = "id__application";
    protected static final String FIELD_GP_TOKEN = "gp_token";
    protected static final String FIELD_VALUE = "value";
    protected static final String FIELD_KEY = "key";
    protected static final String FIELD_IS_NEWEST = "is_newest";
    protected static final String FIELD_URL = "url";
    protected static final String FIELD_OS = "os";

    ////////////////
    ///ログインToken///
    ///////////////
    protected static final String FIELD_REFRESH_TOKEN = "refresh_token";
    protected static final String FIELD_CLIENT_ID = "client_id";
    protected static final String DBMANAGER_FIELD_EXCHANGE_AT = "exchange_at";

    ///////////////
    ///ユーザー情報///
    //////////////
    protected static final String FIELD_USERS = "users";
    protected static final String DBMANAGER_FIELD_NAME = "name";
    protected static final String DBMANAGER_FIELD_DEVICES = "devices";
    protected static final String DBMANAGER_FIELD_FAMILIES = "families";
    protected static final String DBMANAGER_FIELD_USER_ACCESS_TOKEN = "user_access_token";
    protected static final String FIELD_USE_ITEMS = "useItems";
    protected static final String FIELD_TOOTH_STATUSES = "toothStatuses";
    protected static final String FIELD_IS_ADD_OPTION_BRUSHING_TIME = "is_addOptionBrushingTime";
    protected static final String FIELD_ADDITION_BRUSHING_TIME = "additionBrushingTime";
    protected static final String DBMANAGER_FIELD_ICON = "icon";


    ///////////////
    ///ブラシ交換情報///
    //////////////
    protected static final String DBMANAGER_FIELD_COUNT = "cnt";
    protected static final String FIELD_LOGGING_PERCENTAGE = "loging_percentage";

    ///////////
    ///通知///
    //////////
    protected static final String FIELD_RESULTS = "results";
    /**
     * This is spelled id__devicelog in lower case, unlike the id__deviceLog key that postDevicelog
     * reads from its reply.
     */
    protected static final String FIELD_ID_DEVICELOG = "id__devicelog";
    protected static final String FIELD_MESSAGE = "message";

    /////////////////////
    ////　重要なお知らせ　////
    ////////////////////
    protected static final String FIELD_INFOIMPORTANT_URL = "infoImportant_url";


    ///////////////
    ////ログ送信///
    //////////////
    protected static final String FIELD_RESULT_CODE = "result_code";
    protected static final String FIELD_BRUSHING_TIME_VALUE = "brushing_time_value";
    protected static final String FIELD_BRUSHING_QUALITY_VALUE = "brushing_quality_value";
    protected static final String FIELD_HIGHLIGHT_LOG = "highlight_log";
    protected static final String FIELD_BRUSHING_VALUE_TOTAL = "brushing_value_total";
    /**
     * start_at and end_at are sent as they are for a single device log, and with an underscore and
     * index appended, such as start_at_0, for offline logs.
     */
    protected static final String FIELD_START_AT = "start_at";
    protected static final String FIELD_END_AT = "end_at";
    protected static final String FIELD_LOG = "log";


    ////////////////////////
    ////ファームウェア更新////
    ///////////////////////
    protected static final String FIELD_VER_HARD = "ver_hard";
    protected static final String FIELD_VER_FIRM = "ver_firm";

    ///////////////
    ////アップデートPOST///
    //////////////
    protected static final String FIELD_VER_FIRMWARE = "ver_firmware";
    protected static final String FIELD_VER_HARDWARE = "ver_hardware";

    ///////////////
    //アプリバージョン///
    //////////////
    protected static final String FIELD_VER_APPLICATION = "ver";

    /**
     * Each of these prefixes ends in an underscore and gets a position index appended, so
     * FIELD_BRUSHING_TIME_SECOND_AREA with index 3 gives brushing_time_second_area_3.
     */
    protected static final String FIELD_BRUSHING_TIME_VALUE_AREA = "brushing_time_value_area_";
    protected static final String FIELD_BRUSHING_QUALITY_VALUE_AREA = "brushing_quality_value_area_";
    protected static final String FIELD_BRUSHING_TIME_SECOND_AREA = "brushing_time_second_area_";
    protected static final String FIELD_HIGHLIGHT_LOG_AREA = "highlight_log_area_";
}
