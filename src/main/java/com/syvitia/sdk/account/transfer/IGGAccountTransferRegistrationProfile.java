/*
 * Holds an account's ID, name, version and a map of extra values, and turns them into a JSON
 * string with a nested "extra" object, logging the result.
 */
package com.syvitia.sdk.account.transfer;

import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGAccountTransferRegistrationProfile {
	private final static String TAG = "RegistrationProfile";
	private String iggId;
	private String name;
	private int version;
	private HashMap extra;

	public String toJson() {
		try {
			JSONObject jExtra = new JSONObject();
			// A null extra map gives an empty "extra" object; each key is cast to String, so a
			// non-String key throws ClassCastException, which the JSONException catch below does
			// not handle.
			if (extra != null) {
				Iterator it = extra.keySet().iterator();
				while (it.hasNext()) {
					Object key = it.next();
					jExtra.put((String) key, extra.get(key));
				}
			}

			JSONObject jObj = new JSONObject();
			jObj.put("name", name);
			jObj.put("iggid", iggId);
			jObj.put("version", version);
			jObj.put("extra", jExtra);

			String json = jObj.toString();
			LogUtils.d(TAG, json);
			return json;
		} catch (JSONException e) {
			LogUtils.e("", "", e);
		}
		// Reached only when building the JSON throws JSONException, so callers get null instead of
		// a string.
		return null;
	}

	public String getIGGId() {
		return iggId;
	}

	public String getName() {
		return name;
	}

	public int getVersion() {
		return version;
	}

	public HashMap getExtra() {
		return extra;
	}

	public void setIGGId(String iggId) {
		this.iggId = iggId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setExtra(HashMap extra) {
		this.extra = extra;
	}
}
