package com.valtelin.jp.gum.common.pojo.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of application/ver/get and firmware/get:
 * {"result_code":0,"endpoint":"...","is_newest":1,"url":"..."}. error_id comes only with a
 * result_code other than 0; keys missing from the JSON keep the defaults below.
 */
public class VersionCheck {

	public int resultCode = -1;
	public String endpoint;
	public String errorId;

	// 1 means no update is needed.
	public int is_newest = 1;
	// The firmware file to download when is_newest is not 1.
	public String url;

	public void parseJson(String json) {
		try {
			JSONObject j = new JSONObject(json);
			if (j.has(VersionCheckEnum.result_code.name())) {
				resultCode = j.optInt(VersionCheckEnum.result_code.name());
			}
			if (j.has(VersionCheckEnum.endpoint.name())) {
				endpoint = j.optString(VersionCheckEnum.endpoint.name());
			}
			if (j.has(VersionCheckEnum.error_id.name())) {
				errorId = j.optString(VersionCheckEnum.error_id.name());
			}
			if (j.has(VersionCheckEnum.is_newest.name())) {
				is_newest = j.optInt(VersionCheckEnum.is_newest.name());
			}
			if (j.has(VersionCheckEnum.url.name())) {
				url = j.optString(VersionCheckEnum.url.name());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String asJsonString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(VersionCheckEnum.result_code.name(), resultCode);
			obj.put(VersionCheckEnum.endpoint.name(), endpoint);
			obj.put(VersionCheckEnum.error_id.name(), errorId);
			obj.put(VersionCheckEnum.is_newest.name(), is_newest);
			obj.put(VersionCheckEnum.url.name(), url);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return obj.toString();
	}

	private enum VersionCheckEnum {
		result_code,
		endpoint,
		error_id,
		is_newest,
		url
	}
}
