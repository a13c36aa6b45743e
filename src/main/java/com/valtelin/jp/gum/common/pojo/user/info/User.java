/*
 * Holds a user record that is read from and written to JSON, and parcelled by writing that JSON as
 * its single string. parseJson sets only the fields whose keys are present, building nested Device
 * and User objects for the devices and families arrays; asJsonString writes every field back,
 * nesting the three flags under a drs object as 1/0 integers. Static helpers convert a 32-entry
 * plaque level array to and from a JSON object keyed "1" to "32".
 */
package com.valtelin.jp.gum.common.pojo.user.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Parcelable {

	public String name;
	public String icon;
	public String exchangeAt;

	public int idUser;
	/**
	 * Both lists start empty and parseJson appends to them, so parsing twice into one object
	 * duplicates entries.
	 */
	public ArrayList<Device> devices = new ArrayList<Device>();
	public ArrayList<User> families = new ArrayList<User>();
	public String useItem;
	public String toothStatuses;

	public int additionBrushingTime;


	//歯みがき時間調整オプションの有効・無効フラグ
	public boolean isOptionBrushingTime = true;



	//DRS機能
	public boolean isDrsCooperation =  true;
	/**
	 * These flags live in the nested drs object of the JSON; their defaults stay when parsed JSON
	 * lacks the keys.
	 */
	public boolean isDrsPopupToothbrushCnt = false;
	public boolean isDrsPopupToothbrushExchange = false;



	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	public User() {
	}

	/**
	 * Reads back exactly the one string writeToParcel writes, so a parcel round trip is a JSON
	 * round trip through asJsonString and parseJson.
	 */
	protected User(Parcel src) {
		parseJson(src.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(asJsonString());
	}

	/**
	 * Absent keys leave the current field values alone; if the string is not a JSON object, the
	 * exception is printed and no field changes.
	 */
	public void parseJson(String json) {
		try {
			JSONObject j = new JSONObject(json);
			if (j.has(UserEnum.name.name())) {
				name = j.optString(UserEnum.name.name());
			}
			if (j.has(UserEnum.icon.name())) {
				icon = j.optString(UserEnum.icon.name());
			}
			if (j.has(UserEnum.exchange_at.name())) {
				exchangeAt = j.optString(UserEnum.exchange_at.name());
			}

			if (j.has(UserEnum.id__user.name())) {
				idUser = j.optInt(UserEnum.id__user.name());
			}

			if (j.has(UserEnum.devices.name())) {
				JSONArray array = j.optJSONArray(UserEnum.devices.name());
				for (int i = 0; i < array.length(); i++) {
					// Each element is turned back into text and parsed by a fresh Device, reusing
					// its own parseJson.
					JSONObject obj = array.optJSONObject(i);
					Device d = new Device();
					d.parseJson(obj.toString());
					devices.add(d);
				}
			}
			if (j.has(UserEnum.families.name())) {
				JSONArray array = j.optJSONArray(UserEnum.families.name());
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					User u = new User();
					// Recursion means family members can carry their own families and devices.
					u.parseJson(obj.toString());
					families.add(u);
				}
			}

			if (j.has(UserEnum.useItems.name())) {
				useItem = j.optString(UserEnum.useItems.name());
			}

			if (j.has(UserEnum.toothStatuses.name())) {
				toothStatuses = j.optString(UserEnum.toothStatuses.name());
			}

            if (j.has(UserEnum.additionBrushingTime.name())) {
                additionBrushingTime = j.optInt(UserEnum.additionBrushingTime.name());
            }

			if (j.has(UserEnum.is_addOptionBrushingTime.name())){
				// Only the integer 1 counts as true; 0, 2 or a non-numeric value (which optInt
				// reads as 0) give false.
				isOptionBrushingTime = j.optInt(UserEnum.is_addOptionBrushingTime.name()) == 1;
			}

			if (j.has(UserEnum.drs.name())){
				// Reads the flags from the nested object that asJsonString writes under the same
				// key.
				JSONObject obj = j.optJSONObject(UserEnum.drs.name());
				if (obj.has(UserEnum.is_drsCooperation.name())){
					isDrsCooperation = obj.optInt(UserEnum.is_drsCooperation.name()) == 1;
				}
				if (obj.has(UserEnum.is_drsPopup_toothbrushCnt.name())){
					isDrsPopupToothbrushCnt = obj.optInt(UserEnum.is_drsPopup_toothbrushCnt.name()) == 1;
				}
				if (obj.has(UserEnum.is_drsPopup_toothbrushExchange.name())){
					isDrsPopupToothbrushExchange = obj.optInt(UserEnum.is_drsPopup_toothbrushExchange.name()) == 1;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike parseJson, which only prints errors, any failure here is rethrown unchecked.
	 */
	public String asJsonString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(UserEnum.name.name(), name);
			obj.put(UserEnum.icon.name(), icon);
			obj.put(UserEnum.exchange_at.name(), exchangeAt);
			obj.put(UserEnum.id__user.name(), idUser);

			JSONArray array = new JSONArray();
			for(Device d : devices) {
				array.put(new JSONObject(d.asJsonString()));
			}
			obj.put(UserEnum.devices.name(), array);

			array = new JSONArray();
			for(User u : families) {
				array.put(new JSONObject(u.asJsonString()));
			}
			obj.put(UserEnum.families.name(), array);

			obj.put(UserEnum.useItems.name(), useItem);
			obj.put(UserEnum.toothStatuses.name(), toothStatuses);
            obj.put(UserEnum.additionBrushingTime.name(), additionBrushingTime);
			// Booleans are stored as 1 or 0 to match the == 1 test in parseJson.
			obj.put(UserEnum.is_addOptionBrushingTime.name(), (isOptionBrushingTime ? 1 : 0));

			JSONObject drsObj = new JSONObject();
			drsObj.put(UserEnum.is_drsCooperation.name(), (isDrsCooperation ? 1 : 0));
			drsObj.put(UserEnum.is_drsPopup_toothbrushCnt.name(), (isDrsPopupToothbrushCnt ? 1: 0));
			drsObj.put(UserEnum.is_drsPopup_toothbrushExchange.name(), (isDrsPopupToothbrushExchange ? 1: 0));
			obj.put(UserEnum.drs.name(), drsObj);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return obj.toString();
	}

	/**
	 * Each constant's name() is used as the JSON key, so renaming a constant changes the stored
	 * format and breaks reading older data.
	 */
	private enum UserEnum {
		name,
		icon,
		exchange_at,
		devices,
		families,
		id__user,
		useItems,
		toothStatuses,
        additionBrushingTime,
		is_addOptionBrushingTime,

		//DRS
		drs,
		is_drsCooperation,
		is_drsPopup_toothbrushCnt,
		is_drsPopup_toothbrushExchange
	}

	public String getUserId() {
		// An id of 0 means no id and yields null; for example idUser 42 gives "42".
		return idUser == 0 ? null : Integer.toString(idUser);
	}

	/**
	 * An empty string gives the default array, and so does JSON that fails to parse. Otherwise
	 * keys "1" to "32" fill indices 0 to 31, and missing keys stay null rather than 0: "{\"2\":3}"
	 * gives index 1 = 3 and every other entry null.
	 */
	public static Integer[] parsePlaque(String plaque) {
		Integer[] plaqueLevels;
		if (plaque.isEmpty()) {
			plaqueLevels = defaultPlaqe();
		} else {
			plaqueLevels = new Integer[32];
			try {
				JSONObject j = new JSONObject(plaque);
				for (int i = 0; i < 32; i++) {
					String k = Integer.toString(i+1);
					if (j.has(k))
						plaqueLevels[i] = j.optInt(k);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				plaqueLevels = defaultPlaqe();
			}
		}
		return plaqueLevels;
	}

	/**
	 * Needs at least 32 elements; element i is written under key i+1, the inverse of parsePlaque.
	 */
	public static String asJsonPlaque(Integer[] plaqueLevels) {
		JSONObject obj = new JSONObject();
		try {
			for (int i = 0; i < 32; i++) {
				String k = Integer.toString(i+1);
				obj.put(k, plaqueLevels[i]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Every entry is 0 except indices 0, 15, 16 and 31 (keys "1", "16", "17" and "32"), which are
	 * -1.
	 */
	private static Integer[] defaultPlaqe() {
		Integer[] plaqueLevels;
		plaqueLevels = new Integer[32];
		for (int i = 0; i < 32;i++){
			plaqueLevels[i] = 0;
		}
		plaqueLevels[0] = -1;
		plaqueLevels[15] = -1;
		plaqueLevels[16] = -1;
		plaqueLevels[31] = -1;
		return plaqueLevels;
	}

}
