package com.valtelin.jp.gum.common.pojo.user.token;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of signin/token/get: {"result_code":0,"endpoint":"..."}. error_id comes only with a
 * result_code other than 0; keys missing from the JSON keep the defaults below.
 */
public class UserToken {

	public int resultCode = -1;
	public String endpoint;
	public String errorId;

	public void parseJson(String json) {
		try {
			JSONObject j = new JSONObject(json);
			if (j.has(UserTokenEnum.result_code.name())) {
				resultCode = j.optInt(UserTokenEnum.result_code.name());
			}
			if (j.has(UserTokenEnum.endpoint.name())) {
				endpoint = j.optString(UserTokenEnum.endpoint.name());
			}
			if (j.has(UserTokenEnum.error_id.name())) {
				errorId = j.optString(UserTokenEnum.error_id.name());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String asJsonString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(UserTokenEnum.result_code.name(), resultCode);
			obj.put(UserTokenEnum.endpoint.name(), endpoint);
			obj.put(UserTokenEnum.error_id.name(), errorId);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return obj.toString();
	}

	private enum UserTokenEnum {
		result_code,
		endpoint,
		error_id
	}
}
