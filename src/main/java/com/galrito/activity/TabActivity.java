/*
 * Base class for pages that have the bottom navigation bar. A subclass calls setTab once its
 * layout holding the tab views exists; setTab sends the four tabs to their activities and fills
 * the basket count badge. onResume refreshes the badge whenever the layout contains it, so a count
 * changed on another page shows on return.
 */
package com.galrito.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.galrito.R;
import com.galrito.bean.Vegetables;

import java.util.List;

/** 带底部导航栏（layout tab）的页面 */
public class TabActivity extends FragmentActivity {

	public void setTab() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Class<?> c;
				switch (v.getId()) {
				case R.id.tab_home:
					c = ActivityMain.class;
					break;
				case R.id.tab_type:
					c = ClassficationActivity.class;
					break;
				case R.id.tab_basket:
					c = MyBasketActivity.class;
					break;
				// tab_personal is the only other view given this listener, so the default opens
				// UserAccountActivity.
				default:
					c = UserAccountActivity.class;
					break;
				}
				// Tapping the tab of the current page does nothing, so no duplicate of it is
				// stacked.
				if (c != TabActivity.this.getClass())
					startActivity(new Intent(TabActivity.this, c));
			}
		};
		findViewById(R.id.tab_home).setOnClickListener(listener);
		findViewById(R.id.tab_type).setOnClickListener(listener);
		findViewById(R.id.tab_basket).setOnClickListener(listener);
		findViewById(R.id.tab_personal).setOnClickListener(listener);
		setCount();
	}

	/** 菜篮中的菜品数 */
	public void setCount() {
		TextView tv = (TextView) findViewById(R.id.my_vegetables_count);
		try {
			// The count is the number of Vegetables rows in the local database, 0 when findAll
			// returns null; a database error leaves the old text.
			List<Vegetables> foods = DbUtils.create(this).findAll(Vegetables.class);
			tv.setText(String.valueOf(foods == null ? 0 : foods.size()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips layouts without the badge, where setCount would fail on a null TextView.
		if (findViewById(R.id.my_vegetables_count) != null)
			setCount();
	}
}
