package com.valtelin.jp.gum.common.pojo.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of toothbrush/get: {"result_code":0,"endpoint":"..."}. error_id comes only with a
 * result_code other than 0; keys missing from the JSON keep the defaults below.
 */
public class BrushChenge {

	public int resultCode = -1;
	public String endpoint;
	public String errorId;

	public void parseJson(String json) {
		try {
			JSONObject j = new JSONObject(json);
			if (j.has(BrushChengeEnum.result_code.name())) {
				resultCode = j.optInt(BrushChengeEnum.result_code.name());
			}
			if (j.has(BrushChengeEnum.endpoint.name())) {
				endpoint = j.optString(BrushChengeEnum.endpoint.name());
			}
			if (j.has(BrushChengeEnum.error_id.name())) {
				errorId = j.optString(BrushChengeEnum.error_id.name());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String asJsonString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(BrushChengeEnum.result_code.name(), resultCode);
			obj.put(BrushChengeEnum.endpoint.name(), endpoint);
			obj.put(BrushChengeEnum.error_id.name(), errorId);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return obj.toString();
	}

	private enum BrushChengeEnum {
		result_code,
		endpoint,
		error_id
	}
}
