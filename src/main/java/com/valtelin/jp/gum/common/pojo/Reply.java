/*
 * Reads and writes the common reply fields, taking each one only when its key is present. It calls
 * parseResult and putResult as hooks, so subclasses handle their extra keys in the same pass.
 * Malformed JSON is caught and printed, and fields that were already set keep their values.
 */
package com.valtelin.jp.gum.common.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The envelope every API reply has: {"result_code":0,"endpoint":"..."}, with error_id only when
 * result_code is not 0. Keys missing from the JSON keep the defaults below; a reply with more
 * keys reads and writes them in parseResult and putResult.
 */
public class Reply {

	/**
	 * -1 marks a reply whose JSON had no result_code.
	 */
	public int resultCode = -1;
	public String endpoint;
	public String errorId;

	public void parseJson(String json) {
		try {
			JSONObject j = new JSONObject(json);
			if (j.has(ReplyEnum.result_code.name())) {
				// optInt turns a value such as "0" into 0, and a value that is not a number also
				// becomes 0, not -1.
				resultCode = j.optInt(ReplyEnum.result_code.name());
			}
			if (j.has(ReplyEnum.endpoint.name())) {
				endpoint = j.optString(ReplyEnum.endpoint.name());
			}
			if (j.has(ReplyEnum.error_id.name())) {
				errorId = j.optString(ReplyEnum.error_id.name());
			}
			// Runs after the common fields are read, so a subclass's hook can already see them.
			parseResult(j);
		} catch (JSONException e) {
			// A parse error stops the remaining reads but keeps the fields already set, and no
			// exception reaches the caller.
			e.printStackTrace();
		}
	}

	public String asJsonString() {
		JSONObject obj = new JSONObject();
		try {
			// A null field passed to put removes that key, so a reply with no endpoint or error_id
			// produces JSON without those keys.
			obj.put(ReplyEnum.result_code.name(), resultCode);
			obj.put(ReplyEnum.endpoint.name(), endpoint);
			obj.put(ReplyEnum.error_id.name(), errorId);
			putResult(obj);
		} catch (Exception e) {
			// Any failure, including one from a subclass's putResult, is rethrown unchecked.
			throw new RuntimeException(e);
		}
		return obj.toString();
	}

	protected void parseResult(JSONObject j) throws JSONException {
	}

	protected void putResult(JSONObject obj) throws JSONException {
	}

	private enum ReplyEnum {
		result_code,
		endpoint,
		error_id
	}
}
