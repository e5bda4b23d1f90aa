/*
 * Shared steps for the shopping tests, each building on ServerTest. addGoods() fills the basket
 * from a colour list, and addAddress() saves an address with the default regions. checkout() logs
 * in, adds the address and two green goods, and opens the checkout screen; placeOrder() submits
 * it. Its text() reads through the window's decor view, so it also works on list rows.
 */
package com.galrito;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrito.activity.CheckOrdersActivity;
import com.galrito.activity.ClassficationActivity;
import com.galrito.activity.FoodsListAcitivity;
import com.galrito.activity.MyBasketActivity;
import com.galrito.activity.PerfectInfoActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Steps of the shopping flow shared by the flow tests. */
abstract class ShopFlow extends ServerTest {

	/**
	 * Keeps only the laid-out children that contain the view id, which leaves out header and
	 * footer rows and any rows not on screen.
	 */
	static List<View> rows(ListView lv, int id) {
		List<View> r = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++)
			if (lv.getChildAt(i).findViewById(id) != null)
				r.add(lv.getChildAt(i));
		return r;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static ListView foodList(FoodsListAcitivity f) {
		// The food list is the first child of the list_food_details container.
		return (ListView) ((ViewGroup) f.findViewById(R.id.list_food_details)).getChildAt(0);
	}

	/** Opens a colour on the classification screen and adds its first n goods. */
	FoodsListAcitivity addGoods(int colour, int n) {
		ClassficationActivity c = start(ClassficationActivity.class, null);
		c.findViewById(colour).performClick();
		FoodsListAcitivity f = start(FoodsListAcitivity.class, shadowOf(c).getNextStartedActivity());
		ListView lv = foodList(f);
		// Waits until at least n goods rows are laid out before clicking.
		await(() -> rows(lv, R.id.tv_right).size() >= n);
		// Rows are fetched again for each click, because adding a good may rebind the list.
		for (int i = 0; i < n; i++)
			rows(lv, R.id.tv_right).get(i).findViewById(R.id.tv_right).performClick();
		return f;
	}

	void addAddress() {
		PerfectInfoActivity p = start(PerfectInfoActivity.class, null);
		type(p, R.id.et_user, "张三");
		type(p, R.id.et_phonenumber, "13800138000");
		Spinner last = (Spinner) p.findViewById(R.id.spSex_4);
		// Waits for the last region spinner to load, then settles so the default selections land
		// before saving.
		await(() -> last.getAdapter() != null);
		settle();
		p.findViewById(R.id.bt_save).performClick();
		await(p::isFinishing);
	}

	/** The basket's checkout screen, after logging in with an address and two green goods. */
	ActivityController<CheckOrdersActivity> checkout() {
		login();
		addAddress();
		addGoods(R.id.rl_green, 2);
		MyBasketActivity b = start(MyBasketActivity.class, null);
		b.findViewById(R.id.tv_food_basket_order).performClick();
		// Built through a controller and returned, so callers can pause and resume the checkout
		// screen.
		ActivityController<CheckOrdersActivity> c = Robolectric.buildActivity(CheckOrdersActivity.class,
				shadowOf(b).getNextStartedActivity()).setup();
		CheckOrdersActivity co = c.get();
		// Waits until both the address and the default time slot are filled in.
		await(() -> text(co, R.id.tv_address).length() > 0 && text(co, R.id.tv_time).length() > 0);
		return c;
	}

	/** Places an order of two green goods (6.3); returns the pay screen's intent. */
	Intent placeOrder() {
		CheckOrdersActivity co = checkout().get();
		co.findViewById(R.id.tv_food_basket_order).performClick();
		// Submitting needs a server reply before the pay screen starts.
		await(() -> shadowOf(co).peekNextStartedActivity() != null);
		return shadowOf(co).getNextStartedActivity();
	}
}
