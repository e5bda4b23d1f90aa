// Stands in for the online payment (billing) service: it answers unpaid; only a test's own call sets it to paid.
package com.galrito.pay;

public class OnlinePayService {
	private static boolean paid;

	public static void setPaidForTest(boolean p) {
		paid = p;
	}

	public static boolean pay(String account, String amount) {
		return paid;
	}
}
