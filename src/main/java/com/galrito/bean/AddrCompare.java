/*
 * Sorts UserAddr values with flag "1" first; two values in the same group compare as 0, so a
 * stable sort keeps their original order.
 */
package com.galrito.bean;

import java.util.Comparator;

/** 默认地址（flag 为 "1"）排在最前 */
public class AddrCompare implements Comparator<UserAddr> {

	@Override
	public int compare(UserAddr a, UserAddr b) {
		boolean da = "1".equals(a.getFlag());
		boolean db = "1".equals(b.getFlag());
		return da == db ? 0 : (da ? -1 : 1);
	}
}
