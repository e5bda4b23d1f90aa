/*
 * Binds a list of Vegetables to food detail rows, each with an image, name, prices, a quantity
 * spinner and an add button. getView reads the element at the row position, and the spinner writes
 * its choice back into that same element. The add button stores the element through DbUtils and
 * reports the result in one reused Toast. The constructor fills counts and builds the shared
 * spinner adapter and database handle, so it must finish before any row is bound.
 */
package com.galrito.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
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
import com.galrito.activity.TabActivity;
import com.galrito.bean.Vegetables;

import java.util.List;

public class FoodsAdapter extends BaseAdapter{
	private Context context;
	private List<Vegetables> foods;
	private BitmapUtils bitmapUtils;
	private CountSpinnerAdapter csa;
	private DbUtils db;
	/**
	 * Upper bound of the quantity spinner; it must stay declared above counts because that array's
	 * initializer reads it.
	 */
	private int totalcount=3;
	/**
	 * initCounts fills this with "1" to "3", so spinner index i stands for count i+1.
	 */
	private String[] counts=new String[totalcount];
	/**
	 * Kept across clicks so a new message replaces the visible one instead of queueing another
	 * toast.
	 */
	private Toast toast;
	public FoodsAdapter(Context context,List<Vegetables> foods){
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
			contentview=LayoutInflater.from(context).inflate(R.layout.food_details_list_item, null);
		}
		// A fresh holder is built on each call and not stored on the view, so every bind repeats
		// the view lookups.
		FoodsHolder holder =new FoodsHolder();
		holder.food_basket_list_item_img=(ImageView) contentview.findViewById(R.id.food_basket_list_item_img);
		holder.food_name=(TextView) contentview.findViewById(R.id.food_name);
		holder.food_original_price=(TextView) contentview.findViewById(R.id.food_original_price);
		holder.food_details_item_price=(TextView) contentview.findViewById(R.id.food_details_item_price);
		holder.food_details_item_unit=(TextView) contentview.findViewById(R.id.food_details_item_unit);
		
		holder.food_basket_no=(Spinner) contentview.findViewById(R.id.food_basket_no);
		holder.tv_right=(TextView) contentview.findViewById(R.id.tv_right);
		holder.food_basket_no.setAdapter(csa);
		// Maps the stored count to a spinner index, so a count of "2" selects index 1; the count
		// must parse as an integer.
		holder.food_basket_no.setSelection(Integer.valueOf(vb.getCount())-1);
		holder.food_basket_no.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position2, long id) {
				// Keeps the chosen quantity on the list element so a later add click saves it;
				// position2 2 stores "3".
				foods.get(position).setCount(counts[position2]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		holder.tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vegetables vb=foods.get(position);
				vb.setChecked(true);
				try {
					// The id lookup decides between replacing a stored row and inserting a new
					// one.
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
						// Read after the save, so the count in the toast includes this item.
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
					// Only a TabActivity host is asked to refresh through setCount.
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
		// Loads the image asynchronously; on failure the launcher icon is shown instead.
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
		holder.food_name.setText(vb.getName());
		// A null or "0.0" original price leaves the field blank; otherwise oprice 5.0, size 500
		// and unit g show struck through as "￥5.0/500g".
		if((!"0.0".equals(vb.getOprice()))&&(vb.getOprice()!=null)){
			holder.food_original_price.setText("￥"+vb.getOprice()+"/"+vb.getSize()+vb.getSize_unit());
			holder.food_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}else{
			holder.food_original_price.setText("");
		}
		holder.food_details_item_price.setText("￥"+vb.getPrice());
		holder.food_details_item_unit.setText(vb.getUnit()+"/"+vb.getSize()+vb.getSize_unit());
		return contentview;
	}
	class FoodsHolder{
		ImageView food_basket_list_item_img;
		TextView tv_right;
		TextView food_name;
		TextView food_original_price;
		TextView food_details_item_price;
		TextView food_details_item_unit;
		Spinner food_basket_no;
	}


}
