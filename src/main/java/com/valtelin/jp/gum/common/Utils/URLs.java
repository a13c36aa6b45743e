/*
 * Holds the web addresses the app opens, each built by appending a fixed path to one base address.
 * The fields stay null until initURLs runs, so it must be called before any of them is read; a
 * second call rebuilds every field from the new base.
 */
package com.valtelin.jp.gum.common.Utils;

import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB.GPATTACHMENT_DBMANAGER_MODE;

public class URLs {
	public static String BASE_URL;
	public static String IN_URL;
	public static String MOUTH_LOG_URL;
	public static String SETTINGS_ACCOUNT;
	public static String SETTINGS_TERMS_OF_USE;
	public static String NEWS_INFO_URL;
	public static String DRS_URL;
	public static String DRS_ERROR_URL;
	public static String DRS_SIGN_UP_URL;
	public static String DRS_POPUP_STOCK;
	public static String DRS_POPUP_EXCHANGE;
	public static String DRS_COMPLETE;


	/**
	 * Public and mutable, so any caller can switch it; initURLs leaves it unchanged.
	 */
	public static GPATTACHMENT_DBMANAGER_MODE mode = GPATTACHMENT_DBMANAGER_MODE.RTM;

	/**
	 * The base is used exactly as given. Each path starts with a slash, so a base that ends in a
	 * slash yields a double slash in every address.
	 */
	public static void initURLs(String dbbaceUrl){
		BASE_URL = dbbaceUrl;
		IN_URL = BASE_URL + "/system/webview/intro/";
		MOUTH_LOG_URL = BASE_URL + "/system/webview/mouthlog/";

		SETTINGS_ACCOUNT = BASE_URL + "/system/webview/menu/";
		SETTINGS_TERMS_OF_USE = BASE_URL + "/system/webview/menu/agreement.php";

		NEWS_INFO_URL = BASE_URL + "/system/webview/menu/account/info_index.php";
		DRS_URL = BASE_URL + "/system/webview/drs/";
		DRS_ERROR_URL = BASE_URL + "/system/webview/signup_drs/error3.php";
		DRS_SIGN_UP_URL = BASE_URL + "/system/webview/signup_drs/";
		DRS_POPUP_STOCK = BASE_URL + "/system/webview/appPopup/drs/toothbrush_stock.php";
		DRS_POPUP_EXCHANGE = BASE_URL + "/system/webview/appPopup/drs/toothbrush_exchange.php";
		DRS_COMPLETE = BASE_URL + "/system/webview/signup_drs/complete.php";
	}
}
