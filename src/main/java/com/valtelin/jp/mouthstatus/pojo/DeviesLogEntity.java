/*
 * Holds a device-log response parsed with Gson, where @SerializedName maps the JSON keys
 * result_code, endpoint and id__deviceLog onto the fields.
 */
package com.valtelin.jp.mouthstatus.pojo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class DeviesLogEntity {


	@SerializedName("result_code")
	private int result_code;

	public int getResult_code() {
		return result_code;
	}

	public void setResult_code(int result_code) {
		this.result_code = result_code;
	}

	@SerializedName("endpoint")
	private String endpoint;

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	@SerializedName("id__deviceLog")
	private String deviceLog;

	public String getDeviceLog() {
		return deviceLog;
	}

	public void setDeviceLog(String deviceLog) {
		this.deviceLog = deviceLog;
	}

	/**
	 * Builds a new Gson on each call, and the key id__deviceLog fills deviceLog. JSON keys with no
	 * matching field are ignored.
	 */
	public static DeviesLogEntity fromJson(String jsonString) {
		Gson gson = new Gson();
		return gson.fromJson(jsonString,DeviesLogEntity.class);
	}
}
