/*
 * Adds the cnt field to the shared reply handling. parseResult reads cnt as a string when the key
 * is present, and putResult writes it back. The value stays "0" when the key is absent.
 */
package com.valtelin.jp.gum.common.pojo.info;

import com.valtelin.jp.gum.common.pojo.Reply;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of info/get/unread: {"result_code":0,"endpoint":"...","cnt":"3"}.
 */
public class Unread extends Reply {

	// A String: MenuService reads the stored count with a String default.
	public String cnt = "0";

	@Override
	protected void parseResult(JSONObject j) throws JSONException {
		if (j.has(UnreadEnum.cnt.name())) {
			// optString also accepts a number, so both "cnt":3 and "cnt":"3" give "3".
			cnt = j.optString(UnreadEnum.cnt.name());
		}
	}

	@Override
	protected void putResult(JSONObject obj) throws JSONException {
		obj.put(UnreadEnum.cnt.name(), cnt);
	}

	private enum UnreadEnum {
		cnt
	}
}
