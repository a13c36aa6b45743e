/*
 * Reads and writes one device entry as a JSON object with a single bluetooth_id key; both
 * directions take the key from the private enum, so they always agree on its spelling.
 */
package com.valtelin.jp.gum.common.pojo.user.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of User's "devices" array: {"bluetooth_id":"<attachment BLE name>"}.
 */
public class Device {

	// GumApplication compares it with equals(""), so it is never null.
	public String bluetoothId = "";

	public void parseJson(String json) {
		try {
			JSONObject j = new JSONObject(json);
			// An absent key or malformed JSON leaves bluetoothId as it was, which is "" for a new
			// object.
			if (j.has(DeviceEnum.bluetooth_id.name())) {
				bluetoothId = j.optString(DeviceEnum.bluetooth_id.name());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String asJsonString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(DeviceEnum.bluetooth_id.name(), bluetoothId);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return obj.toString();
	}

	private enum DeviceEnum {
		bluetooth_id
	}
}
