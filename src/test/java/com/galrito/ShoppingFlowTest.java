/*
 * Tests filling the basket by each route into it: the colour lists, the letter search with its
 * paged list and detail screen, and the meal sets. These tests add goods to the local basket
 * without logging in. The bar count shows the number of distinct goods, while the basket's
 * checkout button counts the chosen quantities. The last test follows the basket's totals as
 * quantities and checks change, and checks that a deletion survives recreating the screen.
 */
package com.galrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.galrito.activity.FoodDetailAcitivity;
import com.galrito.activity.FoodsListAcitivity;
import com.galrito.activity.MealSetListActivity;
import com.galrito.activity.MealWebViewActivity;
import com.galrito.activity.MyBasketActivity;
import com.galrito.activity.PinyinActivity;
import com.galrito.bean.Vegetables;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ShoppingFlowTest extends ShopFlow {

	/**
	 * Collects the text of the given view in each row that has it, in display order.
	 */
	private static List<String> names(ListView lv, int id) {
		List<String> n = new ArrayList<>();
		for (View row : rows(lv, id))
			n.add(text(row, id));
		return n;
	}

	@Test
	public void colourGoodsGoIntoTheBasketAndTheBarCounts() {
		FoodsListAcitivity f = addGoods(R.id.rl_green, 2);
		assertEquals("绿色", text(f, R.id.tv_title));
		// The first two green goods, in list order.
		assertEquals(List.of("芹菜", "菠菜"), names(foodList(f), R.id.food_name));
		assertEquals("成功加入菜篮（2）", ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(f, R.id.my_vegetables_count));
		ListView lv = foodList(f);
		View first = rows(lv, R.id.tv_right).get(0);
		((Spinner) first.findViewById(R.id.food_basket_no)).setSelection(2);
		settle();
		// Rebinds the row to itself, as a scroll would. Spinner position 2 stands for a quantity
		// of three, as the basket's later total of 4 (3 + 1) shows.
		lv.getAdapter().getView(lv.getPositionForView(first), first, lv); // bound again, as on a scroll
		settle();
		first.findViewById(R.id.tv_right).performClick();
		// Adding a good that is already in the basket gets this toast, and the distinct count
		// stays 2.
		assertEquals("该货品您已购买，已加入购物车", ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(f, R.id.my_vegetables_count));

		f.findViewById(R.id.tab_basket).performClick();
		MyBasketActivity b = start(MyBasketActivity.class, shadowOf(f).getNextStartedActivity());
		// The basket lists the goods in reverse order of adding, and its checkout counts 3 + 1 =
		// 4.
		assertEquals(List.of("菠菜", "芹菜"), names((ListView) b.findViewById(R.id.list_food_basket), R.id.food_name));
		assertEquals("去结算（4）", text(b, R.id.tv_food_basket_order));
	}

	@Test
	public void letterSearchTurnsPagesAndOpensAGood() {
		PinyinActivity p = start(PinyinActivity.class, null);
		// rows is the page size; set to 2, it splits the four seeded "h" goods into two pages.
		ReflectionHelpers.setField(p, "rows", 2); // the seed has four "h" goods: two pages of two
		GridView grid = (GridView) p.findViewById(R.id.letters_grid);
		// Position 7 of the letter grid is "h".
		grid.performItemClick(null, 7, 7);
		assertEquals("h", text(p, R.id.tv_letter));
		ListView lv = (ListView) p.findViewById(R.id.list_foods);
		await(() -> rows(lv, R.id.food_name).size() == 2);
		View footer = lv.findViewById(R.id.xlistview_footer_content);
		assertTrue(footer.isShown());
		// Clicking the footer loads the next page; after the last page the footer hides.
		footer.performClick();
		await(() -> rows(lv, R.id.food_name).size() == 4);
		assertEquals(List.of("黄豆芽", "胡萝卜", "黑豆", "红椒"), names(lv, R.id.food_name));
		assertFalse(footer.isShown());

		rows(lv, R.id.food_name).get(2).performClick();
		Intent detail = shadowOf(p).getNextStartedActivity();
		assertEquals(FoodDetailAcitivity.class.getName(), detail.getComponent().getClassName());
		FoodDetailAcitivity d = start(FoodDetailAcitivity.class, detail);
		assertEquals("黑豆", text(d, R.id.details_tv_name));
		assertEquals("￥8.5", text(d, R.id.details_tv_price));
		assertEquals("袋/500g", text(d, R.id.details_tv_unit));
		((Spinner) d.findViewById(R.id.food_basket_no)).setSelection(1);
		// Spinner position 1 is a quantity of two.
		settle();
		d.findViewById(R.id.details_tv_join_food_basket).performClick();
		assertEquals("成功加入菜篮（1）", ShadowToast.getTextOfLatestToast());
		MyBasketActivity b = start(MyBasketActivity.class, null);
		assertEquals("去结算（2）", text(b, R.id.tv_food_basket_order));
		// Two of the good at 8.5 give 17.0.
		assertEquals("￥ 17.0", text(b, R.id.tv_count_money));
		d.findViewById(R.id.button_back).performClick();
		assertTrue(d.isFinishing());
	}

	@Test
	public void mealSetGoesIntoTheBasket() {
		MealSetListActivity m = start(MealSetListActivity.class, null);
		ListView lv = (ListView) m.findViewById(R.id.list_meal_set_details);
		await(() -> rows(lv, R.id.tv_right).size() == 2);
		assertEquals(List.of("清爽素食套餐", "家常三菜套餐"), names(lv, R.id.meal_set_name));
		assertEquals("0", text(m, R.id.my_vegetables_count));

		// The centre button of the second set opens its web page, with the set as the "vb" extra.
		rows(lv, R.id.tv_center).get(1).findViewById(R.id.tv_center).performClick();
		Intent web = shadowOf(m).getNextStartedActivity();
		assertEquals(MealWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("家常三菜套餐", ((Vegetables) web.getSerializableExtra("vb")).getName());

		rows(lv, R.id.tv_right).get(1).findViewById(R.id.tv_right).performClick();
		assertEquals("成功加入菜篮（1）", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(m, R.id.my_vegetables_count));
		MyBasketActivity b = start(MyBasketActivity.class, null);
		// One set at 19.9.
		assertEquals("￥ 19.9", text(b, R.id.tv_count_money));
	}

	@Test
	public void basketCountsCheckAllTotalsAndDelete() {
		addGoods(R.id.rl_red, 2);
		MyBasketActivity b = start(MyBasketActivity.class, null);
		ListView lv = (ListView) b.findViewById(R.id.list_food_basket);
		// The two red goods, at 6.0 and 4.2, give 10.2.
		assertEquals(List.of("红椒", "番茄"), names(lv, R.id.food_name));
		assertEquals("去结算（2）", text(b, R.id.tv_food_basket_order));
		assertEquals("￥ 10.2", text(b, R.id.tv_count_money));

		((Spinner) rows(lv, R.id.food_basket_no).get(0).findViewById(R.id.food_basket_no)).setSelection(2);
		settle();
		// The first good's quantity becomes three (position 2): 3 × 6.0 = 18.0 for its row and
		// 18.0 + 4.2 = 22.2 in all.
		assertEquals("去结算（4）", text(b, R.id.tv_food_basket_order));
		assertEquals("￥ 22.2", text(b, R.id.tv_count_money));
		assertEquals("￥18.0", text(rows(lv, R.id.food_name).get(0), R.id.foot_basket_item_price));

		// Unchecking all leaves nothing to pay and shows the check all button in its place.
		b.findViewById(R.id.uncheck_all).performClick();
		settle();
		assertEquals("去结算（0）", text(b, R.id.tv_food_basket_order));
		assertTrue(b.findViewById(R.id.check_all).isShown());
		b.findViewById(R.id.check_all).performClick();
		settle();
		assertEquals("去结算（4）", text(b, R.id.tv_food_basket_order));
		// Unchecking the first row leaves only the second good checked, one at 4.2.
		rows(lv, R.id.food_name).get(0).findViewById(R.id.food_basket_list_item_check).performClick();
		settle();
		assertEquals("去结算（1）", text(b, R.id.tv_food_basket_order));
		assertEquals("￥ 4.2", text(b, R.id.tv_count_money));

		// Delete removes the checked goods, here the second one, and leaves the unchecked first
		// one.
		b.findViewById(R.id.tv_right).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(List.of("红椒"), names(lv, R.id.food_name));
		assertEquals("1", text(b, R.id.my_vegetables_count));
		assertEquals("去结算（0）", text(b, R.id.tv_food_basket_order));
		// Recreating reloads the basket, so the deletion is shown to be stored, not only
		// displayed.
		b.recreate();
		settle();
		assertEquals(List.of("红椒"), names((ListView) b.findViewById(R.id.list_food_basket), R.id.food_name));
	}
}
