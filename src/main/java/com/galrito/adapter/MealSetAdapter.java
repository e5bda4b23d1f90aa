/*
 * Binds meal-set Vegetables to rows with an image, name, prices, a quantity spinner, a button that
 * opens MealWebViewActivity, and an add-to-basket button. The spinner writes its choice into the
 * list element. The add button stores that element through DbUtils, reports the stored count in
 * one reused Toast, and then asks a TabActivity host to setCount. The constructor fills counts and
 * builds the shared spinner adapter and database handle, so it must run before any row is bound.
 */
package com.galrito.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.DbException;
import com.galrito.R;
import com.galrito.activity.MealWebViewActivity;
import com.galrito.activity.TabActivity;
import com.galrito.bean.Vegetables;

import java.util.List;

public class MealSetAdapter extends BaseAdapter{
	private Context context;
	private List<Vegetables> foods;
	private BitmapUtils bitmapUtils;
	private CountSpinnerAdapter csa;
	/**
	 * Must stay declared above counts, whose initializer reads it to size the array to three
	 * entries.
	 */
	private int totalcount=3;
	private DbUtils db;
	/**
	 * Reused across taps so a new message replaces the one already showing.
	 */
	private Toast toast;
	/**
	 * initCounts fills this with "1" to "3", so spinner index i stands for count i+1.
	 */
	private String[] counts=new String[totalcount];
	public MealSetAdapter(Context context,List<Vegetables> foods){
		this.context=context;
		this.foods=foods;
		bitmapUtils=new BitmapUtils(context);
		initCounts();
		csa=new CountSpinnerAdapter(counts,context);
		db=DbUtils.create(context);
	}
	private void initCounts(){
		for(int i=1;i<=totalcount;i++){
			counts[i-1]=String.valueOf(i);
		}
	}
	@Override
	public int getCount() {
		return (foods!=null)?foods.size():0;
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
		final Vegetables vb=foods.get(position);
		if(contentview==null){
			contentview=LayoutInflater.from(context).inflate(R.layout.meal_set_details_list_item, null);
		}
		FoodsHolder holder=new FoodsHolder();
		holder.food_basket_list_item_img=(ImageView) contentview.findViewById(R.id.food_basket_list_item_img);
		holder.meal_set_name=(TextView) contentview.findViewById(R.id.meal_set_name);
		holder.meal_set_original_price=(TextView) contentview.findViewById(R.id.meal_set_original_price);
		holder.meal_set_details_item_price=(TextView) contentview.findViewById(R.id.meal_set_details_item_price);
		holder.meal_set_details_item_unit=(TextView) contentview.findViewById(R.id.meal_set_details_item_unit);
		holder.meal_set_basket_no=(Spinner) contentview.findViewById(R.id.meal_set_basket_no);
		holder.tv_right=(TextView) contentview.findViewById(R.id.tv_right);
		holder.tv_center=(TextView) contentview.findViewById(R.id.tv_center);
		
		holder.meal_set_basket_no.setAdapter(csa);
		// A stored count of "3" selects index 2; the count must parse as an integer.
		holder.meal_set_basket_no.setSelection(Integer.valueOf(vb.getCount())-1);
		holder.meal_set_basket_no.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position2, long id) {
				// Keeps the chosen quantity on the list element so the add button saves it; index
				// 0 stores "1".
				foods.get(position).setCount(counts[position2]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		holder.tv_center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Vegetables vb=foods.get(position);
				Bundle bundle=new Bundle();
				// The Vegetables element is passed as a Serializable under the key "vb".
				bundle.putSerializable("vb", vb);
				Intent in=new Intent(context,MealWebViewActivity.class);
				in.putExtras(bundle);
				context.startActivity(in);
			}
		});
		holder.tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vegetables vb=foods.get(position);
				vb.setChecked(true);
				try {
					// An id already in the database leads to a replace; otherwise the element is
					// inserted and the stored rows are counted.
					if(db.findById(Vegetables.class, vb.getId())!=null){//若数据已存在
						if(toast!=null){
							toast.setText("该货品您已购买，已加入购物车");
							toast.setDuration(Toast.LENGTH_SHORT);
							toast.show();
						}else{
							toast=Toast.makeText(context, "该货品您已购买，已加入购物车", Toast.LENGTH_SHORT);
							toast.show();
						}
						// Deleting before saving swaps in the current checked flag and quantity
						// rather than storing a second row with the same id.
						db.delete(vb);
						db.save(vb);
					}else{
						db.save(vb);
						// The toast shows this list's size, which includes the row just saved.
						List<Vegetables> joinFoods=db.findAll(Vegetables.class);
						if(toast!=null){
							toast.setText("成功加入菜篮（"+joinFoods.size()+"）");
							toast.setDuration(Toast.LENGTH_SHORT);
							toast.show();
						}else{
							toast=Toast.makeText(context, "成功加入菜篮（"+joinFoods.size()+"）", Toast.LENGTH_SHORT);
							toast.show();
						}
					}
					// Only a TabActivity host refreshes through setCount.
					if (context instanceof TabActivity) {
						((TabActivity)context).setCount();
					}
				} catch (DbException e) {
					// Failures are only printed; in the replace path the toast has already been
					// shown.
					e.printStackTrace();
				}
			}
		});
		// The image loads asynchronously; on failure the launcher icon is shown instead.
		bitmapUtils.display(holder.food_basket_list_item_img, vb.getImg(),new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View container, String uri, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				((ImageView) container).setImageBitmap(bitmap);

			}

			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {
				((ImageView) container).setImageResource(R.drawable.ic_launcher);
			}
		});
		holder.meal_set_name.setText(vb.getName());
		// Only the exact string "0.0" hides the original price; any other value shows struck
		// through, so oprice 8.0, size 2 and unit kg give "￥8.0/2kg".
		if("0.0".equals(vb.getOprice())){
			holder.meal_set_original_price.setText("");
		}else{
			holder.meal_set_original_price.setText("￥"+vb.getOprice()+"/"+vb.getSize()+vb.getSize_unit());
			holder.meal_set_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
		holder.meal_set_details_item_price.setText("￥"+vb.getPrice());
		holder.meal_set_details_item_unit.setText(vb.getUnit()+"/"+vb.getSize()+vb.getSize_unit());
		return contentview;
	}
	class FoodsHolder{
		ImageView food_basket_list_item_img;
		TextView tv_right;
		TextView tv_center;
		TextView meal_set_name;
		TextView meal_set_original_price;
		TextView meal_set_details_item_price;
		TextView meal_set_details_item_unit;
		Spinner meal_set_basket_no;
	}


}
