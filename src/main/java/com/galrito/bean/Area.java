/*
 * Holds a region code and name that round-trip through a small JSON text: toString writes both
 * fields and parse reads them back.
 */
package com.galrito.bean;

import org.json.JSONException;
import org.json.JSONObject;

/** 地区：toString() 为 {"code","name"} 形式的JSON文本 */
public class Area extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String code = "";
	private String name = "";

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 由 toString() 的文本还原地区 */
	public static Area parse(String json) {
		Area area = new Area();
		try {
			JSONObject jo = new JSONObject(json);
			// Missing keys and unparsable text both leave the fields at their empty defaults, so
			// parse always returns an Area.
			area.setCode(jo.optString("code"));
			area.setName(jo.optString("name"));
		} catch (JSONException e) {
		}
		return area;
	}

	@Override
	public String toString() {
		JSONObject jo = new JSONObject();
		try {
			// Both keys are written even when empty, so parse of this output finds them.
			jo.put("code", code);
			jo.put("name", name);
		} catch (JSONException e) {
		}
		return jo.toString();
	}
}
