package com.valtelin.jp.gum.common.pojo.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of info/get/unread: {"result_code":0,"endpoint":"...","cnt":"3"}. error_id comes only
 * with a result_code other than 0; keys missing from the JSON keep the defaults below.
 */
public class Unread {

	public int resultCode = -1;
	public String endpoint;
	public String errorId;

	// A String: MenuService reads the stored count with a String default.
	public String cnt = "0";

	public void parseJson(String json) {
		try {
			JSONObject j = new JSONObject(json);
			if (j.has(UnreadEnum.result_code.name())) {
				resultCode = j.optInt(UnreadEnum.result_code.name());
			}
			if (j.has(UnreadEnum.endpoint.name())) {
				endpoint = j.optString(UnreadEnum.endpoint.name());
			}
			if (j.has(UnreadEnum.error_id.name())) {
				errorId = j.optString(UnreadEnum.error_id.name());
			}
			if (j.has(UnreadEnum.cnt.name())) {
				cnt = j.optString(UnreadEnum.cnt.name());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String asJsonString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(UnreadEnum.result_code.name(), resultCode);
			obj.put(UnreadEnum.endpoint.name(), endpoint);
			obj.put(UnreadEnum.error_id.name(), errorId);
			obj.put(UnreadEnum.cnt.name(), cnt);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return obj.toString();
	}

	private enum UnreadEnum {
		result_code,
		endpoint,
		error_id,
		cnt
	}
}
