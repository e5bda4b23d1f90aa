/*
 * Binds basket items to rows that each hold a quantity spinner, a checkbox, an image and a line
 * total. Changing the quantity or toggling the checkbox updates the item in the list, writes that
 * one column to the database and sends message 1 to the handler that was passed in. Every row
 * shares one count spinner adapter, built from the fixed choices "1" up to the limit. The adapter
 * keeps references to the list and the database and never opens or closes the database.
 */
package com.galrito.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.DbException;
import com.galrito.R;
import com.galrito.bean.Vegetables;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public class BasketAdapter extends BaseAdapter {

	// 用于设置商品的数量，为1~totalcount
	private int totalcount = 3;
	
	/**
	 * Field initializers run in order, so totalcount must be declared above this array; its value
	 * of 3 gives slots for "1", "2" and "3".
	 */
	private String[] counts = new String[totalcount];

	private Context context;
	
	private List<Vegetables> foods;
	
	private BitmapUtils bitmapUtils;
	
	private DbUtils db;
	
	private CountSpinnerAdapter csa;
	
	private Handler handler;
	
	public BasketAdapter(Context context,List<Vegetables> foods, Handler h,DbUtils db) {
		this.context = context;
		this.foods = foods;
		this.db = db;
		bitmapUtils = new BitmapUtils(context);
		// initCounts must run before the spinner adapter is built, because that adapter keeps this
		// same array.
		initCounts();
		csa = new CountSpinnerAdapter(counts,context);
		this.handler = h;
	}

	private void initCounts() {
		for (int i = 1; i<=totalcount; i++) {
			counts[i-1] = String.valueOf(i);
		}
	}
	
	
	
	@Override
	public int getCount() {
		return (foods != null) ? foods.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return foods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contentview, ViewGroup parent) {
		
		final Vegetables vb = foods.get(position);
		
		if (contentview == null) {
			contentview = LayoutInflater.from(context).inflate(R.layout.food_basket_list_item, null);
		}

		final FoodsHolder holder = new FoodsHolder();
		holder.food_basket_list_item_img = (ImageView) contentview.findViewById(R.id.food_basket_list_item_img);
		holder.food_name = (TextView) contentview.findViewById(R.id.food_name);
		holder.foot_basket_item_price = (TextView) contentview.findViewById(R.id.foot_basket_item_price);
		holder.food_basket_no = (Spinner) contentview.findViewById(R.id.food_basket_no);
		holder.food_basket_list_item_check = (CheckBox) contentview.findViewById(R.id.food_basket_list_item_check);
		
		holder.food_basket_no.setAdapter(csa);
		// A stored count of "2" selects index 1; the stored count must lie between 1 and
		// totalcount for that index to exist.
		holder.food_basket_no.setSelection(Integer.valueOf(vb.getCount()) - 1);
		// 根据购物车购物清单里面的物品的个数设置数量
		
		// 根据商品的个数设置总金额		
		float sum = Integer.valueOf(vb.getCount()) * Float.valueOf(vb.getPrice());
		
		// Building the BigDecimal from the float's string form rounds the printed value: a count
		// of 3 at "1.5" gives 4.5 and shows "￥4.5".
		BigDecimal bd = new BigDecimal(sum+"");
		
		sum = bd.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		
		holder.foot_basket_item_price.setText("￥" + sum);
		
		holder.food_basket_no.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				
				// Writes the chosen quantity back to the item before saving it; only the count
				// column is updated.
				foods.get(position).setCount(counts[pos]);
				try {
					db.update(vb, "count");
				} catch (DbException e) {
					e.printStackTrace();
				}
				
				// 根据商品的个数设置总金额				
				float sum = Integer.valueOf(counts[pos]) * Float.valueOf(foods.get(position).getPrice());
				
				BigDecimal bd = new BigDecimal(sum);
				
				sum = bd.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				
				holder.foot_basket_item_price.setText("￥" + sum);
				
				
				// Message 1 tells the owner the basket changed; a checkbox toggle sends the same
				// message.
				BasketAdapter.this.handler.sendEmptyMessage(1);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		holder.food_basket_list_item_check.setChecked(vb.isChecked());
		
		holder.food_basket_list_item_check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Vegetables b = foods.get(position);
				
				// Flips the stored flag instead of reading the checkbox, so the item stays the
				// source of the state; only the checked column is written.
				b.setChecked(!b.isChecked());
				
				
				try {
					db.update(vb, "checked");
				} catch (DbException e) {
					e.printStackTrace();
				}
				
				BasketAdapter.this.handler.sendEmptyMessage(1);
			}
		});

		// Loads the item's image asynchronously and shows the launcher icon if loading fails.
		bitmapUtils.display(holder.food_basket_list_item_img, vb.getImg(),
				new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View arg0, String arg1,
							Bitmap arg2, BitmapDisplayConfig arg3,
							BitmapLoadFrom arg4) {
						((ImageView) arg0).setImageBitmap(arg2);
					}

					@Override
					public void onLoadFailed(View arg0, String arg1,
							Drawable arg2) {
						((ImageView) arg0).setImageResource(R.drawable.ic_launcher);
					}
				});

		holder.food_name.setText(vb.getName());

		return contentview;
	}

	/**
	 * False for a null or empty list; otherwise true only when every item is checked, and the scan
	 * stops at the first unchecked item.
	 */
	protected boolean isAllChecked() {
	
		boolean isAllChecked = false;

		if (foods != null && foods.size() > 0) {
			
			isAllChecked = true;
			
			Iterator<Vegetables> itr = foods.iterator();

			while (itr.hasNext()) {

				Vegetables b = itr.next();

				if (!b.isChecked()) {
					
					isAllChecked = false;
					break;
				}
			}
		}
		return isAllChecked;
	}

	class FoodsHolder {

		ImageView food_basket_list_item_img;
		TextView food_name;
		TextView foot_basket_item_price;
		Spinner food_basket_no;
		CheckBox food_basket_list_item_check;
	}
}
