/*
 * Binds a list of orders to rows of the order_item layout, one row per order. For each row,
 * getView sums the item prices into a rounded total, maps the status code to a label and trims the
 * creation timestamp for display. A tap on the row's right-hand area opens the details screen for
 * that order. The adapter keeps a reference to the list, so changes to it appear once the owning
 * list view refreshes.
 */
package com.galrito.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrito.R;
import com.galrito.activity.ActivityOrderDetails;
import com.galrito.bean.Order;

import java.math.BigDecimal;
import java.util.List;

public class AccountListAdapter extends BaseAdapter {

	private List<Order> orders;
	private Context context;

	public AccountListAdapter(Context context,List<Order> orders) {
		this.context = context;
		this.orders= orders;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		
		final Order order = orders.get(position);
		
		if (v == null) {
			v = LayoutInflater.from(context).inflate(
					R.layout.order_item, null);
		}
		// A new holder is filled on each call and is not attached to the view, so every bind
		// repeats the findViewById lookups.
		OrdersHolder holder = new OrdersHolder();
		
		holder.order_id = (TextView) v.findViewById(R.id.order_item_id);
		holder.order_date = (TextView) v.findViewById(R.id.order_item_date);
		holder.order_price = (TextView)v.findViewById(R.id.order_item_price);
		holder.order_status = (TextView)v.findViewById(R.id.order_item_status);
		
		
		int count = order.getGoodslist().size();
		
		float price = 0;
		
		// Item prices are strings parsed as floats and added up; an order with no goods totals 0.
		for (int i = 0; i < count; i++) {
			
			price+=Float.valueOf(order.getGoodslist().get(i).getPrice());
			
		}
		
		holder.order_item_ll_right = (LinearLayout)v.findViewById(R.id.order_item_ll_right);
		
		BigDecimal b   =   new   BigDecimal(price);
		
		// Rounds half-up to two places, and float printing drops trailing zeros: items at "1.5"
		// and "2.25" show "￥3.75", and a whole total of 3 shows "￥3.0".
		price = b.setScale(2,   BigDecimal.ROUND_HALF_UP).floatValue();
		
		holder.order_price.setText("￥"+price);
		
		holder.order_id.setText(order.getOrdernumber());
		
		System.out.println("@@@@@status@@@@@"+order.getStatus());
		
		String status = order.getStatus();
		
		// Codes -1 through 5 each get a fixed label; any other value sets no text here.
		if ("1".equals(status)) {
			holder.order_status.setText("已下单待打包");
		}else if ("2".equals(status)) {
			holder.order_status.setText("已打包待发货");
		}else if ("3".equals(status)) {
			holder.order_status.setText("已发货待入柜");
		}else if ("4".equals(status)) {
			holder.order_status.setText("已入柜待取货");
		}else if ("5".equals(status)) {
			holder.order_status.setText("已取货");
		}else if ("0".equals(status)) {
			holder.order_status.setText("已下单未付款");
		}else if ("-1".equals(status)) {
			holder.order_status.setText("已取消");
		}
		
		String date = order.getCreatetime();
		
		// Replacing "T" with a space keeps the length, so the last "." found in the raw string
		// still marks where the fraction starts: "yyyy-MM-ddTHH:mm:ss.SSS" is shown as "yyyy-MM-dd
		// HH:mm:ss".
		if(date.indexOf(".") > 0)
			holder.order_date.setText(date.replace("T", " ").substring(0, date.lastIndexOf(".")));
		else
			holder.order_date.setText(date.replace("T", " "));
		
		// The order is captured as final, so the listener opens this row's order, passing its
		// number as the "num" extra.
		holder.order_item_ll_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(context, ActivityOrderDetails.class);
				intent.putExtra("num", order.getOrdernumber());
				context.startActivity(intent);
			}
		});
				
		return v;
	}

	class OrdersHolder {
		TextView order_id;
		TextView order_date;
		TextView order_status;
		TextView order_price;
		LinearLayout order_item_ll_right;

	}
}
