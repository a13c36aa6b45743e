/*
 * Adds is_newest and url to the reply envelope. parseResult replaces each default only when its
 * key is present, and putResult writes both back.
 */
package com.valtelin.jp.gum.common.pojo.info;

import com.valtelin.jp.gum.common.pojo.Reply;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of application/ver/get and firmware/get:
 * {"result_code":0,"endpoint":"...","is_newest":1,"url":"..."}.
 */
public class VersionCheck extends Reply {

	// 1 means no update is needed.
	public int is_newest = 1;
	// The firmware file to download when is_newest is not 1.
	public String url;

	@Override
	protected void parseResult(JSONObject j) throws JSONException {
		if (j.has(VersionCheckEnum.is_newest.name())) {
			// A missing key keeps 1, so a reply without is_newest reads as needing no update.
			is_newest = j.optInt(VersionCheckEnum.is_newest.name());
		}
		if (j.has(VersionCheckEnum.url.name())) {
			url = j.optString(VersionCheckEnum.url.name());
		}
	}

	@Override
	protected void putResult(JSONObject obj) throws JSONException {
		obj.put(VersionCheckEnum.is_newest.name(), is_newest);
		// A null url is dropped from the output instead of being written as a null value.
		obj.put(VersionCheckEnum.url.name(), url);
	}

	private enum VersionCheckEnum {
		is_newest,
		url
	}
}
