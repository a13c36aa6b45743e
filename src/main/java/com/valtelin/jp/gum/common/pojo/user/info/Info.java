package com.valtelin.jp.gum.common.pojo.user.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of user/more/get (also read for the sign-out reply):
 * {"result_code":0,"endpoint":"...","error_id":"...",
 *  "result":{"users":{User},"infoImportant_url":"..."}}.
 * error_id comes only with a result_code other than 0. result and result.users are never null,
 * even when the reply has no "result".
 */
public class Info {

	public int resultCode = -1;
	public String endpoint;
	public String errorId;
	public Result result = new Result();

	public static class Result {
		public User users = new User();
		public String infoImportantUrl = "";
	}

	public void parseJson(String json) {
		try {
			JSONObject j = new JSONObject(json);
			if (j.has(InfoEnum.result_code.name())) {
				resultCode = j.optInt(InfoEnum.result_code.name());
			}
			if (j.has(InfoEnum.endpoint.name())) {
				endpoint = j.optString(InfoEnum.endpoint.name());
			}
			if (j.has(InfoEnum.error_id.name())) {
				errorId = j.optString(InfoEnum.error_id.name());
			}

			if (j.has(InfoEnum.result.name())) {
				JSONObject obj = j.optJSONObject(InfoEnum.result.name());
				if (obj.has(InfoEnum.users.name())) {
					result.users.parseJson(obj.optJSONObject(InfoEnum.users.name()).toString());
				}
				if (obj.has(InfoEnum.infoImportant_url.name())) {
					result.infoImportantUrl = obj.optString(InfoEnum.infoImportant_url.name());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String asJsonString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(InfoEnum.result_code.name(), resultCode);
			obj.put(InfoEnum.endpoint.name(), endpoint);
			obj.put(InfoEnum.error_id.name(), errorId);

			JSONObject resultObj = new JSONObject();
			resultObj.put(InfoEnum.users.name(), new JSONObject(result.users.asJsonString()));
			resultObj.put(InfoEnum.infoImportant_url.name(), result.infoImportantUrl);
			obj.put(InfoEnum.result.name(), resultObj);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return obj.toString();
	}

	private enum InfoEnum {
		result_code,
		endpoint,
		error_id,
		result,
		users,
		infoImportant_url
	}
}
