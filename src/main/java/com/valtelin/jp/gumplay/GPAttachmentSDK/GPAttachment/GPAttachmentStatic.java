/*
 * Holds shared protocol, timing and label constants for the attachment package; most are
 * protected, and only the free-motion labels and UNKNOWN are public. The BLE UUID strings name
 * services and characteristics, one of which GPAttachmentManager filters scans on. The sensor
 * timing matches a rate of 60 per second. The per-position durations are derived from
 * SEC_CONTROLLER when the class loads. The side and direction strings are labels compared with
 * equals, as GPAttachmentToothLogger does with the side names.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

public class GPAttachmentStatic {
    /**
     * Matches the default BLE ATT MTU of 23 bytes minus the 3-byte ATT header, leaving 20 bytes of
     * payload per packet.
     */
    protected static final int BLE_MAX_PACKET_SIZE = 20;  //BLE通信最大Byte

    /** ble general intervals **/
    protected final static float ANDROID_BLE_INTERVAL_MSEC = 50.f; // [msec]
    protected final static float IOS_BLE_INTERVAL_MSEC = 30.f; // [msec]

    /** Sensor Settings **/
    protected static final long INTERVAL_SEC_60FPS = 0;

    /**
     * 50/3 is about 16.67 ms, the same as 1000 ms / 60, which is one sample per frame at
     * GPATTACHMENT_FRAMERATE.
     */
    protected static final float SENSOR_INTERVAL_MSEC = 50.f / 3.f; // [msec]

    /** Log Save Setting **/
    protected static final float GPATTACHMENT_FRAMERATE = 60.f;
    /**
     * HH is hour 0-23, so midnight prints as 00.
     */
    protected static final String GPATTACHMENT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    protected static final int GPATTACHMENT_QUALITY_BEST = 100;
    protected static final int GPATTACHMENT_QUALITY_GOOD = 50;

    protected static final int GPATTACHMENT_LOG_QUALITY_GOOD_START = 60;
    protected static final int GPATTACHMENT_LOG_QUALITY_MID_START = 40;

    protected static final String GPATTACHMENT_ERROR = "Error";


    /** 6軸センサ処理 **/
    protected static final float ES1_MAX_GRAVITY = 2.f;
    protected static final float ES2_MAX_GRAVITY = 8.f;

    /**
     * Not final, but every *_SEC constant below is computed from it once during class
     * initialization, so changing it at run time does not alter them.
     */
    protected static float SEC_CONTROLLER = 0.9f;

    /** BLE UUIDs **/
    protected static final String UUID_ANDROID = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Standard 16-bit services in base UUID form: 0x180A Device Information here and 0x180F
     * Battery Service on the next line.
     */
    protected static final String UUID_SERVICE_DEVICE_INFROMATION = "0000180A-0000-1000-8000-00805f9b34fb";
    protected static final String UUID_SERVICE_BATTERY_INFORMATION = "0000180F-0000-1000-8000-00805f9b34fb";
    /**
     * Custom 128-bit service UUID that startScan filters on. The three attachment characteristics
     * below match it except for the last digit of the first group (131, 132, 133).
     */
    protected static final String UUID_SERVICE_GUM_PLAY_ATTACHMENT = "A65AD130-0E8F-11E5-B98B-90B6869D90EC";

    // DeviceInformation Characteristics - RO
    protected static final String UUID_CHARACTERSTICS_MANUFACTURER_NAME = "00002A29-0000-1000-8000-00805f9b34fb";
    protected static final String UUID_CHARACTERSTICS_MODEL_NUMBER_STRING = "00002A24-0000-1000-8000-00805f9b34fb";
    protected static final String UUID_CHARACTERSTICS_SOFTWARE_REVISION_STRING = "00002A28-0000-1000-8000-00805f9b34fb";
    protected static final String UUID_CHARACTERSTICS_FIRMWARE_REVISION_STRING = "00002A26-0000-1000-8000-00805f9b34fb";
    protected static final String UUID_CHARACTERSTICS_HARDWARE_REVISION_STRING = "00002A27-0000-1000-8000-00805f9b34fb";

    // Battery Information Characteristics - R
    protected static final String UUID_CHARACTERSTICS_BATTERY_LEVEL = "00002A19-0000-1000-8000-00805f9b34fb";

    // GumPlay Attachment Characteristics
    protected static final String UUID_CHARACTERSTICS_SMARTPHONE_COMMAND = "A65AD131-0E8F-11E5-B98B-90B6869D90EC";
    protected static final String UUID_CHARACTERSTICS_SMARTPHONE_NOTIFY = "A65AD132-0E8F-11E5-B98B-90B6869D90EC";
    protected static final String UUID_CHARACTERSTICS_UPDATE_SOFTWARE = "A65AD133-0E8F-11E5-B98B-90B6869D90EC";

    //***********************//
    // ToothPosition
    //***********************//
    protected static final float GPATTACHMENT_LEFT_TOP_OUTSIDE_SEC = SEC_CONTROLLER * (float)12;
    protected static final float GPATTACHMENT_LEFT_TOP_BITESIDE_SEC = SEC_CONTROLLER * (float)10;
    protected static final float GPATTACHMENT_LEFT_TOP_INSIDE_SEC = SEC_CONTROLLER * (float)14;

    protected static final float GPATTACHMENT_LEFT_BOTTOM_OUTSIDE_SEC = SEC_CONTROLLER * (float)12;
    protected static final float GPATTACHMENT_LEFT_BOTTOM_BITESIDE_SEC = SEC_CONTROLLER * (float)10;
    protected static final float GPATTACHMENT_LEFT_BOTTOM_INSIDE_SEC = SEC_CONTROLLER * (float)14;

    protected static final float GPATTACHMENT_RIGHT_TOP_OUTSIDE_SEC = SEC_CONTROLLER * (float)12;
    protected static final float GPATTACHMENT_RIGHT_TOP_BITESIDE_SEC = SEC_CONTROLLER * (float)10;
    protected static final float GPATTACHMENT_RIGHT_TOP_INSIDE_SEC = SEC_CONTROLLER * (float)14;

    protected static final float GPATTACHMENT_RIGHT_BOTTOM_OUTSIDE_SEC = SEC_CONTROLLER * (float)12;
    protected static final float GPATTACHMENT_RIGHT_BOTTOM_BITESIDE_SEC = SEC_CONTROLLER * (float)10;
    protected static final float GPATTACHMENT_RIGHT_BOTTOM_INSIDE_SEC = SEC_CONTROLLER * (float)14;

    /**
     * Front positions have no biting-side value; their factors 8 and 10 scale to about 7.2 and
     * 9.0.
     */
    protected static final float GPATTACHMENT_FRONT_TOP_OUTSIDE_SEC = SEC_CONTROLLER * (float)8;
    protected static final float GPATTACHMENT_FRONT_TOP_INSIDE_SEC = SEC_CONTROLLER * (float)10;

    protected static final float GPATTACHMENT_FRONT_BOTTOM_OUTSIDE_SEC = SEC_CONTROLLER * (float)8;
    protected static final float GPATTACHMENT_FRONT_BOTTOM_INSIDE_SEC = SEC_CONTROLLER * (float)10;

    /** Algorithm Value **/
    protected static final String GPATTACHMENT_SIDE_FACIAL = "Facial Side";
    protected static final String GPATTACHMENT_SIDE_LINGUAL = "Lingual Side";
    protected static final String GPATTACHMENT_SIDE_OCCULSAL = "Occulusal Surface";

    /**
     * VERTICAL_UP and FREE_UP share the text "Up", and HORIZONAL_FRONT and FREE_FRONT share
     * "Front", so equals cannot tell those pairs apart. VERTICAL_LOW is "LOW" while FREE_LOW is
     * "Low", which differ by case.
     */
    protected static final String GPATTACHMENT_VERTICAL_UP = "Up";
    protected static final String GPATTACHMENT_VERTICAL_LOW = "LOW";

    protected static final String GPATTACHMENT_HORIZONAL_FRONT = "Front";
    protected static final String GPATTACHMENT_HORIZONAL_LEFT_BACK = "LeftBack";
    protected static final String GPATTACHMENT_HORIZONAL_RIGHT_BACK = "RightBack";

    /**Motion Algorithm Value**/
    public static final String GPATTACHMENT_FREE_UP = "Up";
    public static final String GPATTACHMENT_FREE_FRONT = "Front";
    public static final String GPATTACHMENT_FREE_LOW = "Low";
    public static final String GPATTACHMENT_FREE_LEFT = "Left";
    public static final String GPATTACHMENT_FREE_RIGHT = "Right";

    public static final String GPATTACHMENT_UNKNOWN = "Unknown";
    protected static final String GPATTACHMENT_INCORRECT = "Incorrect";
}
