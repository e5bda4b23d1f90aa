/*
 * Drives the logged-in account screen, UserAccountActivity, against the server that ServerTest
 * starts. account() logs in and waits for the name the server sends. click() presses a view and
 * takes the intent it started, which removes that intent from the activity's queue, so each call
 * sees only the newest start. The tests check where each entry goes and what it carries, and log
 * out both from the standalone screen and from ActivityMain's account tab. They also edit member
 * data through an SMS code, and add, change, delete and pick addresses through AddressListActivity
 * and PerfectInfoActivity.
 */
package com.galrito;

import static com.galrito.MainTabsTest.text;
import static com.galrito.MainTabsTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrito.activity.*;
import com.galrito.bean.User;
import com.galrito.bean.UserAddr;
import com.galrito.util.PermitUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account (UserFragment) and the screens it opens. */
public class AccountTest extends ServerTest {

	/**
	 * Logs in before starting, so the screen loads user 1. The fields fill in asynchronously, so
	 * it then waits until "galrito" arrives from the server.
	 */
	private UserAccountActivity account() {
		login();
		UserAccountActivity a = start(UserAccountActivity.class, null);
		await(() -> "galrito".equals(text(a, R.id.user_account_name)));
		return a;
	}

	/**
	 * Returns null when the click started nothing. A second call for the same click would also see
	 * null, because getNextStartedActivity consumes the intent.
	 */
	private Intent click(UserAccountActivity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void accountShowsNameAndBalanceOpensItsScreensAndLogsOut() {
		UserAccountActivity a = account();
		// The seeded user's balance shows with a currency sign and two decimals.
		assertEquals("￥500.00", text(a, R.id.user_account_remain));
		// The bottom bar that holds tab_home stays visible on this screen.
		assertEquals(View.VISIBLE, ((View) a.findViewById(R.id.tab_home).getParent()).getVisibility());
		Intent i = click(a, R.id.user_account_charge);
		assertEquals(ChargeActivity.class.getName(), i.getComponent().getClassName());
		// The charge screen gets the same balance without the sign, as the string "500.00".
		assertEquals("500.00", i.getStringExtra("countMoney"));
		assertEquals(OrderListActivity.class.getName(), click(a, R.id.user_account_myorders).getComponent().getClassName());
		i = click(a, R.id.user_account_address);
		assertEquals("user", i.getStringExtra("from"));
		assertEquals(SystemInfoActivity.class.getName(), click(a, R.id.user_account_system_msg).getComponent().getClassName());
		i = click(a, R.id.user_account_personal);
		assertEquals("张三", ((User) i.getSerializableExtra("user")).getName());
		PersonalInformationActivity p = start(PersonalInformationActivity.class, i);
		assertEquals("13800138000", text(p, R.id.personal_msg_phone));

		// Logging out restarts ActivityMain, finishes this screen and resets the stored user id to
		// "0".
		assertEquals(ActivityMain.class.getName(), click(a, R.id.user_account_logout).getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals("0", PermitUtils.getUserId(a));

		login();
		// The "notification" extra makes ActivityMain open on tab 3, the account tab, and the
		// fragment there loads the same name.
		ActivityMain main = start(ActivityMain.class, new Intent().putExtra("notification", "notification"));
		FragmentTabHost tabs = main.findViewById(R.id.tabhost);
		assertEquals(3, tabs.getCurrentTab());
		await(() -> "galrito".equals(text(main, R.id.user_account_name)));
		main.findViewById(R.id.user_account_logout).performClick();
		settle();
		// Logging out from inside the tab sends the tab host back to tab 0.
		assertEquals(0, tabs.getCurrentTab());
		assertEquals("0", PermitUtils.getUserId(main));
	}

	@Test
	public void userInfoNeedsTheSmsCodeAndAGoodEmailAndGivesTheNewName() {
		UserInfoActivity out = start(UserInfoActivity.class, null); // logged out: the server knows no such user
		type(out, R.id.user_mobile, "13800138000");
		out.findViewById(R.id.user_phone_code_btn).performClick();
		await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The code button is still visible after the refusal.
		assertEquals(View.VISIBLE, out.findViewById(R.id.user_phone_code_btn).getVisibility());

		UserAccountActivity a = account();
		a.findViewById(R.id.user_account_member).performClick();
		// The member entry is opened for a result, so its request intent is kept in order to hand
		// the result back later.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		UserInfoActivity u = start(UserInfoActivity.class, r.intent);
		// The mobile number is prefilled from the logged-in user.
		await(() -> "13800138000".equals(text(u, R.id.user_mobile)));
		u.findViewById(R.id.user_phone_code_btn).performClick();
		// server.smsCode returns null until the app has asked for a code for that user, so this
		// waits for the request to arrive.
		await(() -> server.smsCode("galrito") != null);
		type(u, R.id.user_realname, "李四");
		type(u, R.id.user_phone_code_et, server.smsCode("galrito"));
		type(u, R.id.user_email, "li@example");
		// The address has no dot after the domain, and the app rejects it before any request, so
		// the toast is checked at once without await.
		u.findViewById(R.id.user_confirm).performClick();
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		type(u, R.id.user_email, "li@example.com");
		u.findViewById(R.id.user_confirm).performClick();
		await(u::isFinishing);
		// A successful save finishes with result code 300. The account screen takes the new name
		// only once that result is delivered to it.
		assertEquals(300, shadowOf(u).getResultCode());
		shadowOf(a).receiveResult(r.intent, 300, shadowOf(u).getResultIntent());
		Intent i = click(a, R.id.user_account_personal);
		assertEquals("李四", ((User) i.getSerializableExtra("user")).getName());
	}

	/** Saves the address in the PerfectInfoActivity that the list opened, and waits for the list to reload. */
	private void save(AddressListActivity list, String name) {
		// The list opened the editor for a result, and that intent is reused to return the result
		// to the list.
		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		PerfectInfoActivity p = start(PerfectInfoActivity.class, edit);
		RegistrationTest.fillAddress(this, p, name, "13900139000");
		await(p::isFinishing);
		ListView lv = list.findViewById(R.id.list_addrs);
		// The list counts as reloaded once it sets a different adapter object from this one.
		Object before = lv.getAdapter();
		// Delivers the editor's result to the list with code 1, after which the list fetches the
		// addresses again.
		shadowOf(list).receiveResult(edit, 1, shadowOf(p).getResultIntent());
		await(() -> lv.getAdapter() != before);
	}

	private View row(ListView lv, int i) {
		// Builds a row from scratch, with no view to reuse and no attachment to the list; its
		// buttons still call the listeners the adapter set on them.
		return lv.getAdapter().getView(i, null, lv);
	}

	@Test
	public void addressListAddsChangesDeletesAndSelects() {
		login();
		// The list is opened the way the account screen opens it, with from set to "user". The
		// pick screen below is opened without it.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class).putExtra("from", "user");
		AddressListActivity list = start(AddressListActivity.class, in);
		ListView lv = list.findViewById(R.id.list_addrs);
		for (String name : new String[] { "王五", "赵六" }) {
			list.findViewById(R.id.tv_right).performClick();
			save(list, name);
		}
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("王五", ((UserAddr) lv.getAdapter().getItem(0)).getName());
		assertEquals("北京市东城区东城区1号自提柜", ((TextView) row(lv, 0).findViewById(R.id.address)).getText());
		// Rebinding row 0's view for position 1 shows that the adapter sets a reused row's
		// background to colour 0, fully transparent.
		View recycled = lv.getAdapter().getView(1, row(lv, 0), lv);
		assertEquals(0, ((ColorDrawable) recycled.getBackground()).getColor());

		row(lv, 1).findViewById(R.id.change).performClick();
		save(list, "孙七");
		// Changing keeps the address at position 1 and replaces its name.
		assertEquals("孙七", ((UserAddr) lv.getAdapter().getItem(1)).getName());

		row(lv, 1).findViewById(R.id.delete_address).performClick();
		// Deleting asks for confirmation first, and the list reloads only after the positive
		// button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> lv.getAdapter().getCount() == 1);

		list.findViewById(R.id.tv_right).performClick();
		save(list, "周八");
		assertEquals(2, lv.getAdapter().getCount());

		// Opened with no extras. Choosing row 1 and finishing returns that address under
		// selectAddr.
		AddressListActivity pick = start(AddressListActivity.class, null);
		ListView pl = pick.findViewById(R.id.list_addrs);
		await(() -> pl.getAdapter() != null && pl.getAdapter().getCount() == 2);
		row(pl, 1).findViewById(R.id.preter).performClick();
		pick.finish();
		// 周八 was added after 王五 remained, so it sits at position 1.
		assertEquals("周八", ((UserAddr) shadowOf(pick).getResultIntent().getSerializableExtra("selectAddr")).getName());
	}
}
