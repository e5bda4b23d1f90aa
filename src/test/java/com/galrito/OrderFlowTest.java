/*
 * Tests checkout, payment, recharge and cancellation on top of ShopFlow, which logs in, adds an
 * address and puts two green goods worth 6.3 in the basket. Each screen here is built on its own,
 * so results are passed up by hand. A test peeks at an intent before next() consumes it, then
 * hands the child's result code and intent back with receiveResult. balance() reopens the balance
 * screen to read the server's figure, which shows how each payment, refund or recharge changed it.
 */
package com.galrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galrito.activity.ActivityOrderDetails;
import com.galrito.activity.BalancePaymentsActivity;
import com.galrito.activity.CardPaySuccessActivity;
import com.galrito.activity.CardPaymentsActivity;
import com.galrito.activity.ChargeActivity;
import com.galrito.activity.CheckOrdersActivity;
import com.galrito.activity.GoodsActivity;
import com.galrito.activity.MyBasketActivity;
import com.galrito.activity.OnlineChargeActivity;
import com.galrito.activity.OrderListActivity;
import com.galrito.activity.PayFuncActivity;
import com.galrito.pay.OnlinePayService;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderFlowTest extends ShopFlow {

	/**
	 * The click itself runs synchronously; any server work it starts still needs await.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String alert() {
		// Returns null when no alert has been shown yet, so await can poll it before the dialog
		// appears.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** The balance as the pay screen shows it. */
	private BalancePaymentsActivity balance() {
		// Opened as the account screen opens it, with from set to "user" and no order to pay.
		BalancePaymentsActivity bp = start(BalancePaymentsActivity.class, new Intent().putExtra("from", "user"));
		// The balance counts as loaded once its text holds a decimal point, as the server's figure
		// does (for example 500.00).
		await(() -> text(bp, R.id.tv_have_money).contains("."));
		return bp;
	}

	/**
	 * Consumes the started intent, checks its target class and starts that activity with it.
	 */
	private <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return start(c, i);
	}

	@Test
	public void checkoutWithSlotAddressAndPayMethodPlacesAnOrder() {
		ActivityController<CheckOrdersActivity> c = checkout();
		CheckOrdersActivity co = c.get();
		// The name comes from the address that addAddress saved.
		assertEquals("张三", text(co, R.id.tv_name));
		assertEquals("去结算（2）", text(co, R.id.tv_food_basket_order));
		assertEquals("￥ 6.3", text(co, R.id.tv_count_money));
		// Balance payment is the default method.
		assertEquals("余额支付", text(co, R.id.pay_fun));
		click(co, R.id.baseket_ll);
		GoodsActivity g = next(co, GoodsActivity.class);
		assertEquals(2, ((ListView) g.findViewById(R.id.list_goods)).getCount());

		click(co, R.id.ll_time);
		settle();
		ListView slots = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.date_list);
		// Picks the second time slot in the dialog; its text is then copied into tv_time.
		TextView second = (TextView) slots.getChildAt(1);
		slots.performItemClick(second, 1, 1);
		assertEquals(second.getText(), ((TextView) co.findViewById(R.id.tv_time)).getText());

		click(co, R.id.pay_ll);
		PayFuncActivity pf = next(co, PayFuncActivity.class);
		// Choosing online pay finishes PayFuncActivity. The checkout screen shows the new method
		// only after the pause and resume that the chooser's closing would cause.
		click(pf, R.id.iv_pay_online);
		assertTrue(pf.isFinishing());
		c.pause().resume();
		assertEquals("在线支付", text(co, R.id.pay_fun));
		click(co, R.id.pay_ll);
		pf = next(co, PayFuncActivity.class);
		click(pf, R.id.pament_ck_balance);
		c.pause().resume();
		assertEquals("余额支付", text(co, R.id.pay_fun));

		click(co, R.id.tv_food_basket_order);
		// Placing the order needs a server round trip, so the test waits for the pay screen to be
		// started.
		await(() -> shadowOf(co).peekNextStartedActivity() != null);
		Intent pay = shadowOf(co).getNextStartedActivity();
		// The amount is passed as "6.3", the basket total without the currency sign.
		assertEquals("6.3", pay.getStringExtra("countMoney"));
		// Placing the order empties the basket.
		assertEquals("0", text(start(MyBasketActivity.class, null), R.id.my_vegetables_count));
		ActivityOrderDetails od = start(ActivityOrderDetails.class,
				new Intent().putExtra("num", pay.getStringExtra("OrderNumber")));
		// The new order is unpaid until the pay screen charges it.
		assertEquals("已下单未付款", text(od, R.id.order_details_status));
		assertEquals("￥6.3", text(od, R.id.details_tv_allprice));
	}

	@Test
	public void payingFromTheBalanceAndAWrongPasswordRefused() {
		BalancePaymentsActivity bp = start(BalancePaymentsActivity.class, placeOrder());
		// Waits for the exact seeded balance rather than any decimal figure.
		await(() -> text(bp, R.id.tv_have_money).equals("500.00"));
		assertEquals("6.3", text(bp, R.id.tv_pay_money));
		type(bp, R.id.ed_pwd, "654321");
		click(bp, R.id.pament_btn_pay);
		// The server refuses a wrong pay password, and the screen stays open.
		await(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(bp.isFinishing());
		type(bp, R.id.ed_pwd, "123456");
		click(bp, R.id.pament_btn_pay);
		await(bp::isFinishing);
		assertEquals("恭喜您，购买成功", ShadowToast.getTextOfLatestToast());
		assertEquals(OrderListActivity.class.getName(),
				shadowOf(bp).getNextStartedActivity().getComponent().getClassName());
		// The payment took 6.3 off the balance: 500.00 - 6.3 = 493.70.
		assertEquals("493.70", text(balance(), R.id.tv_have_money));
	}

	@Test
	public void cardRechargeRaisesTheBalanceAndAUsedCardIsRefused() {
		login();
		BalancePaymentsActivity bp = balance();
		assertEquals("500.00", text(bp, R.id.tv_have_money));
		click(bp, R.id.button_charge);
		// Peeked rather than taken, so next() can still start ChargeActivity, and the intent is
		// kept for the result.
		Intent toCharge = shadowOf(bp).peekNextStartedActivity();
		ChargeActivity ch = next(bp, ChargeActivity.class);
		click(ch, R.id.card_charge_rl);
		Intent toCard = shadowOf(ch).peekNextStartedActivity();
		CardPaymentsActivity cp = next(ch, CardPaymentsActivity.class);
		// The card number goes into the same ed_pwd field that the balance screen uses for its
		// password.
		type(cp, R.id.ed_pwd, "8888000011112222");
		click(cp, R.id.pament_btn_pay);
		await(() -> "充值成功!".equals(alert()));
		// Confirming the success alert finishes the card screen and opens CardPaySuccessActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(cp::isFinishing);
		assertEquals(CardPaySuccessActivity.class.getName(),
				shadowOf(cp).getNextStartedActivity().getComponent().getClassName());

		shadowOf(ch).receiveResult(toCard, shadowOf(cp).getResultCode(), shadowOf(cp).getResultIntent());
		// Given the card screen's result, ChargeActivity finishes too and hands its own result to
		// the balance screen.
		assertTrue(ch.isFinishing());
		shadowOf(bp).receiveResult(toCharge, shadowOf(ch).getResultCode(), shadowOf(ch).getResultIntent());
		// The balance screen adds the charge to its shown figure itself, 500.00 + 100 = 600.0 with
		// one decimal, while the server's reloaded value reads 600.00.
		assertEquals("600.0", text(bp, R.id.tv_have_money));
		assertEquals("600.00", text(balance(), R.id.tv_have_money));

		CardPaymentsActivity again = start(CardPaymentsActivity.class, null);
		type(again, R.id.ed_pwd, "8888000011112222");
		click(again, R.id.pament_btn_pay);
		// The same card is refused the second time, and the balance does not change.
		await(() -> "该充值卡已使用".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		assertEquals("600.00", text(balance(), R.id.tv_have_money));
	}

	@Test
	public void orderListAndDetailsPaidThenCancelled() {
		Intent pay = placeOrder();
		BalancePaymentsActivity bp = start(BalancePaymentsActivity.class, pay);
		type(bp, R.id.ed_pwd, "123456");
		click(bp, R.id.pament_btn_pay);
		await(bp::isFinishing);
		OrderListActivity ol = next(bp, OrderListActivity.class);
		ListView lv = (ListView) ol.findViewById(R.id.accout_list);
		// Waits for one row that holds an order id, which skips any header or footer rows.
		await(() -> rows(lv, R.id.order_item_id).size() == 1);
		assertEquals(pay.getStringExtra("OrderNumber"), text(lv.getChildAt(0), R.id.order_item_id));
		// Once paid, the order's status changes from unpaid to the one checked here.
		assertEquals("已下单待打包", text(lv.getChildAt(0), R.id.order_item_status));
		assertEquals("￥6.3", text(lv.getChildAt(0), R.id.order_item_price));

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		ActivityOrderDetails od = next(ol, ActivityOrderDetails.class);
		await(() -> text(od, R.id.order_details_status).equals("已下单待打包"));
		assertEquals(2, ((ListView) od.findViewById(R.id.order_details_list)).getCount());
		// The cancel button is shown for a paid order in this status.
		assertTrue(od.findViewById(R.id.tv_food_basket_order_cancel).isShown());
		click(od, R.id.tv_food_basket_order_cancel);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After confirming, the details screen finishes with a toast and opens a new details
		// screen, which loads the cancelled status.
		await(od::isFinishing);
		assertEquals("取消订单成功！", ShadowToast.getTextOfLatestToast());
		ActivityOrderDetails again = next(od, ActivityOrderDetails.class);
		await(() -> text(again, R.id.order_details_status).equals("已取消"));
		MyBasketActivity b = start(MyBasketActivity.class, null);
		// Cancelling puts both goods back in the basket and returns the 6.3, so the balance is
		// back at 500.00.
		assertEquals("2", text(b, R.id.my_vegetables_count));
		assertEquals(2, ((ListView) b.findViewById(R.id.list_food_basket)).getCount());
		assertEquals("500.00", text(balance(), R.id.tv_have_money));
		OrderListActivity ol2 = start(OrderListActivity.class, null);
		ListView lv2 = (ListView) ol2.findViewById(R.id.accout_list);
		await(() -> rows(lv2, R.id.order_item_status).size() == 1);
		// The list still holds the single order, now cancelled.
		assertEquals("已取消", text(lv2.getChildAt(0), R.id.order_item_status));
	}

	@Test
	public void onlineRechargeAnsweredUnpaid() {
		login();
		ChargeActivity ch = start(ChargeActivity.class, new Intent().putExtra("countMoney", "500.00"));
		click(ch, R.id.zfb_charge_rl);
		Intent toOnline = shadowOf(ch).peekNextStartedActivity();
		// The account name comes from the userName that login() saved.
		assertEquals("galrito", toOnline.getStringExtra("account"));
		OnlineChargeActivity oc = next(ch, OnlineChargeActivity.class);
		click(oc, R.id.online_recharge);
		// An empty amount is refused before any payment is tried.
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		type(oc, R.id.charge_amount, "50");
		click(oc, R.id.online_recharge);
		// By default the payment service reports unpaid, so the alert shows and neither screen
		// finishes.
		assertEquals("支付未完成，充值失败", alert());
		assertFalse(oc.isFinishing());
		assertFalse(ch.isFinishing());

		// The paid flag is set through the class, so finally resets it even if the click throws,
		// and no later test sees a paid service.
		OnlinePayService.setPaidForTest(true);
		try {
			click(oc, R.id.online_recharge);
		} finally {
			OnlinePayService.setPaidForTest(false);
		}
		assertTrue(oc.isFinishing());
		shadowOf(ch).receiveResult(toOnline, shadowOf(oc).getResultCode(), shadowOf(oc).getResultIntent());
		assertEquals(200, shadowOf(ch).getResultCode());
		// The charge is added to the balance passed in: 500.00 + 50 gives 550.0.
		assertEquals("550.0", shadowOf(ch).getResultIntent().getStringExtra("chargeCount"));

		// opened with no balance known: the charge alone comes back
		ChargeActivity bare = start(ChargeActivity.class, null);
		click(bare, R.id.zfb_charge_rl);
		shadowOf(bare).receiveResult(shadowOf(bare).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("chargeCount", "50"));
		// With no balance in the intent, the result is the charge alone, 50 shown as 50.0.
		assertEquals("50.0", shadowOf(bare).getResultIntent().getStringExtra("chargeCount"));
	}
}
