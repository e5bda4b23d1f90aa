/*
 * Base for the beans: given a key name and a String value, it finds a public one-argument String
 * setter whose name matches and calls it by reflection.
 */
package com.galrito.bean;

import java.io.Serializable;
import java.lang.reflect.Method;

/** bean 基类：按JSON键名给属性赋值 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Matching ignores case, so key "ORDERNUMBER" reaches setOrdernumber. The loop stops at the
	 * first match. A key with no String setter is ignored, so boolean setters such as setChecked
	 * are never reached this way.
	 */
	public void setFieldByName(String name, String value) {
		String setter = "set" + name;
		for (Method m : getClass().getMethods()) {
			if (m.getName().equalsIgnoreCase(setter) && m.getParameterTypes().length == 1
					&& m.getParameterTypes()[0] == String.class) {
				try {
					m.invoke(this, value);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		}
	}
}
