/*
 * Shows the basket stored in a local xUtils database. The user can select rows, select or clear
 * all, delete and check out, and the footer shows the selected count and total. A Handler message
 * with what 1 is the single refresh path: it rebuilds checkedFoods from the checked flags and
 * recomputes the labels. checkAll, the delete dialog and BasketAdapter, which is given the handler
 * and db, send it after changing state. Each resume reloads all rows and resets the footer.
 * Checkout needs a stored user id and a non-empty selection.
 */
package com.galrito.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.galrito.R;
import com.galrito.activity.CheckOrdersActivity;
import com.galrito.activity.LoginActivity;
import com.galrito.adapter.BasketAdapter;
import com.galrito.bean.Vegetables;
import com.galrito.util.SystemSettingSharedPreferencesUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** 我的菜篮（MyBasketActivity 的页面，底部导航栏隐藏） */
public class MyBasketFragment extends Fragment implements View.OnClickListener {

	private BasketAdapter adapter;
	private List<Vegetables> foods;
	/**
	 * Rebuilt from foods on each what-1 message. Delete and checkout read it, so it only reflects
	 * changes once that message has run.
	 */
	private List<Vegetables> checkedFoods = new ArrayList<Vegetables>();
	private TextView tv_food_basket_order, tv_count_money, check_all, uncheck_all;
	private ListView list_food_basket;
	private DbUtils db;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && foods != null) {
				checkedFoods.clear();
				for (Vegetables vb : foods) {
					if (vb.isChecked())
						checkedFoods.add(vb);
				}
				// Shows select-all when the list is empty or not every row is checked; otherwise
				// shows unselect-all.
				showCheckAll(foods.size() == 0 || checkedFoods.size() < foods.size());
				int count = 0;
				float total = 0.00F;
				for (Vegetables vb : checkedFoods) {
					// E.g. count "3" at price "2.5" adds 3 to count and 7.5 to total. Non-numeric
					// text throws NumberFormatException.
					int vbCount = Integer.valueOf(vb.getCount());
					count += vbCount;
					total = total + vbCount * Float.valueOf(vb.getPrice());
				}
				tv_food_basket_order.setText("去结算（" + count + "）");
				// Rounds half up to two places, e.g. 7.499999 becomes 7.5. The label then prints
				// the float's own text, so it reads "￥ 7.5", not 7.50.
				total = new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				tv_count_money.setText("￥ " + total);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_food_basket, container, false);
		ClassficationFragment.hideTab(view);
		db = DbUtils.create(getActivity());
		list_food_basket = (ListView) view.findViewById(R.id.list_food_basket);
		tv_food_basket_order = (TextView) view.findViewById(R.id.tv_food_basket_order);
		tv_count_money = (TextView) view.findViewById(R.id.tv_count_money);
		check_all = (TextView) view.findViewById(R.id.check_all);
		uncheck_all = (TextView) view.findViewById(R.id.uncheck_all);
		// Select-all is shown before any rows are loaded.
		showCheckAll(true);
		check_all.setOnClickListener(this);
		uncheck_all.setOnClickListener(this);
		view.findViewById(R.id.tv_right).setOnClickListener(this);
		tv_food_basket_order.setOnClickListener(this);
		return view;
	}

	private void showCheckAll(boolean show) {
		check_all.setVisibility(show ? View.VISIBLE : View.GONE);
		uncheck_all.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	/** 全选或全不选 */
	private void checkAll(boolean checked) {
		// Checking all shows unselect-all, and clearing all shows select-all.
		showCheckAll(!checked);
		if (foods != null) {
			for (int i = foods.size() - 1; i >= 0; i--) {
				foods.get(i).setChecked(checked);
				try {
					// Only the checked column is written, so the flag survives the reload in
					// onResume.
					db.update(foods.get(i), "checked");
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
		// adapter is created in onResume, so this relies on a resume having run first.
		adapter.notifyDataSetChanged();
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// A fresh list and adapter are built on every resume. The footer labels are reset to
			// zero, but checkedFoods keeps its previous entries until the next what-1 message
			// rebuilds it.
			foods = db.findAll(Vegetables.class);
			adapter = new BasketAdapter(getActivity(), foods, handler, db);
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
		case R.id.check_all:
			checkAll(true);
			break;
		case R.id.uncheck_all:
			checkAll(false);
			break;
		case R.id.tv_right:
			if (checkedFoods.size() > 0) {
				new AlertDialog.Builder(getActivity()).setTitle("删除").setMessage("您确定删除所选菜吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// Rows are deleted from the database before the in-memory
									// list. If deleteAll throws, the list and selection stay
									// unchanged.
									tv_count_money.setText("￥ 0.0");
									db.deleteAll(checkedFoods);
									foods.removeAll(checkedFoods);
									checkedFoods.clear();
									adapter.notifyDataSetChanged();
									handler.sendEmptyMessage(1);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						}).setNegativeButton(" 取消 ", null).create().show();
			}
			break;
		case R.id.tv_food_basket_order:
			// A stored userId of "0", which is also the default, means not logged in. In that case
			// the login screen opens with request code 3 instead of checkout.
			if (new SystemSettingSharedPreferencesUtils(getActivity()).readStr("userId", "0").equals("0")) {
				startActivityForResult(new Intent(getActivity(), LoginActivity.class), 3);
			} else if (checkedFoods.size() > 0) {
				Intent intent = new Intent(getActivity(), CheckOrdersActivity.class);
				// The list itself is passed as Serializable. Vegetables qualifies through
				// BaseBean.
				intent.putExtra("orders", (Serializable) checkedFoods);
				startActivityForResult(intent, 2);
			} else {
				Toast.makeText(getActivity(), "菜篮是空的，去选菜去吧", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 200 from a child screen clears the selection; any other code keeps it.
		if (resultCode == 200)
			checkedFoods.clear();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
