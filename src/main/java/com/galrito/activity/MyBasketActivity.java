/*
 * Lists the basket items stored in the local database and lets the user check them, see the count
 * and rounded total of checked items, delete them or check out. onResume reloads foods and passes
 * the list, the handler and db to BasketAdapter. Handler message 1 rebuilds checkedFoods and the
 * summary, and message 2 resets it. Delete and checkout both act on checkedFoods, so it must be
 * refreshed with message 1 after checked flags change. Checkout needs a stored userId other than
 * "0"; otherwise the login screen is started.
 */
package com.galrito.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.galrito.R;
import com.galrito.adapter.BasketAdapter;
import com.galrito.bean.Vegetables;
import com.galrito.util.SystemSettingSharedPreferencesUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_food_basket)
public class MyBasketActivity extends TabActivity implements View.OnClickListener {

	private BasketAdapter adapter;
	private List<Vegetables> foods;
	private TextView tv_food_basket_order, tv_count_money, check_all, uncheck_all;
	private ListView list_food_basket;
	private DbUtils db;
	/**
	 * count and total are recomputed from scratch on every message 1.
	 */
	private int count;
	private float total;

	/**
	 * Derived from foods; holds the same object references, so removeAll on foods matches them.
	 */
	private List<Vegetables> checkedFoods = new ArrayList<Vegetables>();

	private void getCheckedFoods() {
		// Cleared in place rather than reallocated, keeping the one list instance that the delete
		// and checkout paths use.
		checkedFoods.clear();
		for (Vegetables vb : foods) {
			if (vb.isChecked()) {
				checkedFoods.add(vb);
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages run on the main
	 * looper and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (foods != null) {
					getCheckedFoods();
					if (isAllChecked()) {
						uncheck_all.setVisibility(View.VISIBLE);
						check_all.setVisibility(View.GONE);
					} else {
						uncheck_all.setVisibility(View.GONE);
						check_all.setVisibility(View.VISIBLE);
					}
					count = 0;
					total = 0.00F;
					for (Vegetables vb : checkedFoods) {
						// Count and price are strings; non-numeric values throw
						// NumberFormatException. Example: count "2", price "12.5" adds 2 to count
						// and 25.0 to total.
						int vbCount = Integer.valueOf(vb.getCount());
						count += vbCount;
						total = total + vbCount * Float.valueOf(vb.getPrice());
					}
					tv_food_basket_order.setText("去结算（" + count + "）");
					// Float sums carry binary error, so the total is rounded to two places
					// half-up. For example, 3 × 3.33 gives about 9.9899998, which becomes 9.99.
					total = new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					tv_count_money.setText("￥ " + total);
				}
			} else if (msg.what == 2) {
				tv_food_basket_order.setText("去结算（0）");
				tv_count_money.setText("￥ 0.0");
				checkedFoods.clear();
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the layout from the @ContentView annotation and binds views.
		ViewUtils.inject(this);
		
		setTab();
		// Marks the basket tab as active with its highlighted icon and red label.
		ImageView iv_icon3=(ImageView) findViewById(R.id.iv_icon3);
		iv_icon3.setImageResource(R.drawable.basketon);
		TextView tv_icon3=(TextView) findViewById(R.id.tv_icon3);
		tv_icon3.setTextColor(Color.RED);
		
		db = DbUtils.create(this);
		list_food_basket = (ListView) findViewById(R.id.list_food_basket);
		tv_food_basket_order = (TextView) findViewById(R.id.tv_food_basket_order);
		tv_count_money = (TextView) findViewById(R.id.tv_count_money);
		check_all = (TextView) findViewById(R.id.check_all);
		uncheck_all = (TextView) findViewById(R.id.uncheck_all);
		// foods is first loaded in onResume, so on creation this takes the else branch and shows
		// check_all.
		if (foods != null && foods.size() > 0) {
			check_all.setVisibility(View.GONE);
			uncheck_all.setVisibility(View.VISIBLE);
		} else {
			check_all.setVisibility(View.VISIBLE);
			uncheck_all.setVisibility(View.GONE);
		}
		check_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uncheck_all.setVisibility(View.VISIBLE);
				check_all.setVisibility(View.GONE);
				if (foods != null) {
					// Each item's flag is set in memory and only its "checked" column is
					// persisted. A failure on one item is logged and the loop continues.
					for (int i = foods.size() - 1; i >= 0; i--) {
						foods.get(i).setChecked(true);
						try {
							db.update(foods.get(i), "checked");
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
				adapter.notifyDataSetChanged();
				// 重新统计所选菜品的数量和金额
				handler.sendEmptyMessage(1);
			}
		});
		uncheck_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uncheck_all.setVisibility(View.GONE);
				check_all.setVisibility(View.VISIBLE);
				if (foods != null) {
					for (int i = foods.size() - 1; i >= 0; i--) {
						foods.get(i).setChecked(false);
						try {
							db.update(foods.get(i), "checked");
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
				adapter.notifyDataSetChanged();
				handler.sendEmptyMessage(1);
			}
		});
		findViewById(R.id.tv_right).setOnClickListener(this);
		tv_food_basket_order.setOnClickListener(this);
	}

	/**
	 * 是否全部选中
	 */
	private boolean isAllChecked() {
		// A null or empty basket counts as not all checked, so check_all stays visible.
		boolean isAllChecked = false;
		if (foods != null && foods.size() > 0) {
			isAllChecked = true;
			for (Vegetables vegetables : foods) {
				if (!vegetables.isChecked()) {
					isAllChecked = false;
					break;
				}
			}
		}
		return isAllChecked;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Reloaded on every resume with a new adapter. The summary text is reset to zero until
			// a message 1 recomputes it.
			foods = db.findAll(Vegetables.class);
			adapter = new BasketAdapter(MyBasketActivity.this, foods, handler, db);
			list_food_basket.setAdapter(adapter);
			tv_food_basket_order.setText("去结算（0）");
			tv_count_money.setText("￥ 0");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			if (checkedFoods != null && checkedFoods.size() > 0) {
				AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("删除").setMessage("您确定删除所选菜吗？").setIcon(null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() { // 设置“确定”按钮
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									tv_count_money.setText("￥ 0.0");
									// The database rows go first; if deleteAll throws, the
									// in-memory list is left unchanged. The list is then emptied
									// and message 1 recomputes a zero summary.
									db.deleteAll(checkedFoods);
									foods.removeAll(checkedFoods);
									checkedFoods.clear();
									adapter.notifyDataSetChanged();
									handler.sendEmptyMessage(1);
									setCount();
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						}).setNegativeButton(" 取消 ", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				alertDialog.show();
			}
			break;
		case R.id.tv_food_basket_order:
			SystemSettingSharedPreferencesUtils ssp = new SystemSettingSharedPreferencesUtils(this);
			// "0", the default when no userId is stored, is treated as not logged in.
			String userId =  ssp.readStr("userId", "0");
			
			if(userId.equals("0")){
				Intent intent = new Intent(this,LoginActivity.class);
				// Request codes 3 for login and 2 for checkout. onActivityResult checks only the
				// result code.
				startActivityForResult(intent, 3);
			}else{
				if (checkedFoods != null && checkedFoods.size() > 0) {
					Intent intent = new Intent(this, CheckOrdersActivity.class);
					// The list is passed as a Serializable extra; its Vegetables items are
					// themselves read as Serializable elsewhere.
					intent.putExtra("orders", (Serializable) checkedFoods);
					startActivityForResult(intent, 2);
				} else {
					Toast.makeText(this, "菜篮是空的，去选菜去吧", Toast.LENGTH_LONG).show();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 200 from either screen clears the checked set and refreshes the tab
		// count.
		if (resultCode == 200) {
			if (checkedFoods != null) {
				checkedFoods.clear();
			}
			setCount();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back always opens ActivityMain and finishes this screen, instead of returning to the
		// previous one.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent(this, ActivityMain.class);
			startActivity(intent);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
