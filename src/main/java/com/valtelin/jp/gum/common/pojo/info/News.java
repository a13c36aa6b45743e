package com.valtelin.jp.gum.common.pojo.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of info/get: {"result_code":0,"endpoint":"..."}. error_id comes only with a
 * result_code other than 0; keys missing from the JSON keep the defaults below.
 */
public class News {

	public int resultCode = -1;
	public String endpoint;
	public String errorId;

	public void parseJson(String json) {
		try {
			JSONObject j = new JSONObject(json);
			if (j.has(NewsEnum.result_code.name())) {
				resultCode = j.optInt(NewsEnum.result_code.name());
			}
			if (j.has(NewsEnum.endpoint.name())) {
				endpoint = j.optString(NewsEnum.endpoint.name());
			}
			if (j.has(NewsEnum.error_id.name())) {
				errorId = j.optString(NewsEnum.error_id.name());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String asJsonString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(NewsEnum.result_code.name(), resultCode);
			obj.put(NewsEnum.endpoint.name(), endpoint);
			obj.put(NewsEnum.error_id.name(), errorId);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return obj.toString();
	}

	private enum NewsEnum {
		result_code,
		endpoint,
		error_id
	}
}
