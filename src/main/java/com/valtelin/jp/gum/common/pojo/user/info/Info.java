/*
 * Fills and rebuilds the result part of the user info reply through the parseResult and putResult
 * overrides of Reply. Parsing sets only the fields present in the reply and keeps the existing
 * defaults for the rest. Writing always emits result with both users and infoImportant_url.
 */
package com.valtelin.jp.gum.common.pojo.user.info;

import com.valtelin.jp.gum.common.pojo.Reply;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of user/more/get (also read for the sign-out reply):
 * {"result_code":0,"endpoint":"...","error_id":"...",
 *  "result":{"users":{User},"infoImportant_url":"..."}}.
 * result and result.users are never null, even when the reply has no "result".
 */
public class Info extends Reply {

	public Result result = new Result();

	public static class Result {
		public User users = new User();
		public String infoImportantUrl = "";
	}

	@Override
	protected void parseResult(JSONObject j) throws JSONException {
		if (j.has(InfoEnum.result.name())) {
			JSONObject obj = j.optJSONObject(InfoEnum.result.name());
			if (obj.has(InfoEnum.users.name())) {
				// users is passed as JSON text because User.parseJson takes a String, and it fills
				// the existing User object rather than replacing it.
				result.users.parseJson(obj.optJSONObject(InfoEnum.users.name()).toString());
			}
			if (obj.has(InfoEnum.infoImportant_url.name())) {
				result.infoImportantUrl = obj.optString(InfoEnum.infoImportant_url.name());
			}
		}
	}

	@Override
	protected void putResult(JSONObject obj) throws JSONException {
		JSONObject resultObj = new JSONObject();
		// User.asJsonString is parsed back into an object so that users nests as JSON and not as a
		// quoted string.
		resultObj.put(InfoEnum.users.name(), new JSONObject(result.users.asJsonString()));
		resultObj.put(InfoEnum.infoImportant_url.name(), result.infoImportantUrl);
		obj.put(InfoEnum.result.name(), resultObj);
	}

	private enum InfoEnum {
		result,
		users,
		infoImportant_url
	}
}
