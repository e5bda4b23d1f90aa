/*
 * Tests ActivityMain's four tabs against the server, and the account tab's round trip through
 * LoginActivity. open() builds the main screen through an ActivityController kept in ctrl. back()
 * uses that controller to pause and resume the screen around a LoginActivity result, as would
 * happen while the login screen covered it. text() and type() are static so the other tests can
 * import them. A refused login leaves the stored user id at "0"; a good one sets it to "1" and
 * keeps the account tab.
 */
package com.galrito;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrito.activity.*;
import com.galrito.bean.Vegetables;
import com.galrito.util.PermitUtils;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** ActivityMain's four tabs, and the account tab's way through LoginActivity. */
public class MainTabsTest extends ServerTest {
	/**
	 * Kept so back() can drive the main screen's lifecycle; open() sets main and tabs from it.
	 */
	private ActivityController<ActivityMain> ctrl;
	private ActivityMain main;
	private FragmentTabHost tabs;

	private void open() {
		// setup() takes the activity through create, start and resume, then settle() lets the home
		// tab's server requests finish.
		ctrl = Robolectric.buildActivity(ActivityMain.class).setup();
		main = ctrl.get();
		tabs = main.findViewById(R.id.tabhost);
		settle();
	}

	/**
	 * Switches tabs and lets the new fragment load before the test reads it.
	 */
	private void tab(int i) {
		tabs.setCurrentTab(i);
		settle();
	}

	/**
	 * Throws a NullPointerException if the last action started nothing, which fails the test at
	 * that point.
	 */
	private String next() {
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Reads through the activity's findViewById, so it also finds views inside the current tab's
	 * fragment.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The main screen's result from LoginActivity, while it waits paused as it would under it. */
	private void back(Intent login, int result) {
		// The result reaches a paused activity and the resume runs after it, the order that holds
		// when a screen covering it closes.
		ctrl.pause();
		shadowOf(main).receiveResult(login, result, null);
		ctrl.resume();
		settle();
	}

	@Test
	public void tabsShowHomeClassesAndBasketWithoutTheirOwnBar() throws Exception {
		open();
		// The first tab is the home tab, and opening the main screen starts the notification
		// service.
		assertEquals("首页", tabs.getCurrentTabTag());
		assertEquals("com.galrito.service.NotificationService",
				shadowOf(main).getNextStartedService().getComponent().getClassName());
		main.findViewById(R.id.home_vb).performClick();
		assertEquals(PinyinActivity.class.getName(), next());
		main.findViewById(R.id.home_card).performClick();
		assertEquals(MealSetListActivity.class.getName(), next());

		tab(1);
		assertEquals("分类", tabs.getCurrentTabTag());
		// The classification tab hides the shared bottom bar.
		assertEquals(View.GONE, ((View) main.findViewById(R.id.tab_home).getParent()).getVisibility());
		main.findViewById(R.id.rl_red).performClick();
		Intent foods = shadowOf(main).getNextStartedActivity();
		assertEquals(FoodsListAcitivity.class.getName(), foods.getComponent().getClassName());
		// The red entry searches with searchType 1 and a value that starts with the colour's word.
		assertEquals(1, foods.getIntExtra("searchType", 0));
		assertTrue(foods.getStringExtra("searchValue").startsWith("红"));

		Vegetables vb = new Vegetables();
		vb.setId("3");
		vb.setName("番茄");
		vb.setPrice("4.2");
		vb.setCount("2");
		// The basket tab reads its goods from the local database, so one is saved there before
		// switching to it.
		DbUtils.create(main).save(vb);
		tab(2);
		assertEquals(View.GONE, ((View) main.findViewById(R.id.tab_home).getParent()).getVisibility());
		assertEquals(1, ((ListView) main.findViewById(R.id.list_food_basket)).getAdapter().getCount());
		main.findViewById(R.id.check_all).performClick();
		settle();
		// Check all selects the single good with its count of 2 at 4.2 each, and 2 × 4.2 gives
		// 8.4.
		assertEquals("去结算（2）", text(main, R.id.tv_food_basket_order));
		assertEquals("￥ 8.4", text(main, R.id.tv_count_money));
		main.findViewById(R.id.tv_food_basket_order).performClick();
		// Checking out while logged out opens LoginActivity for a result.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		main.findViewById(R.id.tv_right).performClick();
		// The delete button asks first; confirming empties both the list and the database.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(0, ((ListView) main.findViewById(R.id.list_food_basket)).getAdapter().getCount());
		assertTrue(DbUtils.create(main).findAll(Vegetables.class).isEmpty());
	}

	@Test
	public void accountTabAsksToLogInAndLeavingSendsHome() {
		open();
		tab(3);
		// The account tab needs a login, so selecting it opens LoginActivity for a result.
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity la = start(LoginActivity.class, login);
		la.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(la.isFinishing());
		// Leaving LoginActivity with back finishes it with result code 11, and given that result
		// the main screen goes to tab 0.
		assertEquals(11, shadowOf(la).getResultCode());
		back(login, 11);
		assertEquals(0, tabs.getCurrentTab());

		tab(3);
		login = shadowOf(main).getNextStartedActivityForResult().intent;
		la = start(LoginActivity.class, login);
		la.findViewById(R.id.login_bt_login).performClick();
		// The name, then the password, are checked for emptiness before any request.
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(la, R.id.login_et_name, "galrito");
		la.findViewById(R.id.login_bt_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(la, R.id.login_et_password, "654321");
		la.findViewById(R.id.login_bt_login).performClick();
		await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password keeps the login screen open and the user logged out.
		assertFalse(la.isFinishing());
		assertEquals("0", PermitUtils.getUserId(RuntimeEnvironment.getApplication()));

		type(la, R.id.login_et_password, "123456");
		la.findViewById(R.id.login_bt_login).performClick();
		await(la::isFinishing);
		// A good login finishes with 200 and stores user id "1". Given that result, the main
		// screen stays on the account tab and loads the name and balance.
		assertEquals(200, shadowOf(la).getResultCode());
		assertEquals("1", PermitUtils.getUserId(la));
		back(login, 200);
		assertEquals(3, tabs.getCurrentTab());
		await(() -> "galrito".equals(text(main, R.id.user_account_name)));
		assertEquals("￥500.00", text(main, R.id.user_account_remain));

		// Started on its own, the login screen's register button opens RegisterActivity.
		la = start(LoginActivity.class, null);
		la.findViewById(R.id.login_bt_mod).performClick();
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(la).getNextStartedActivity().getComponent().getClassName());
	}
}
