/*
 * Binds Vegetables to order rows that show an image, name, quantity and a line total of quantity
 * times unit price. getView builds the total from the item's count and price strings and loads the
 * image asynchronously, falling back to the launcher icon.
 */
package com.galrito.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.galrito.R;
import com.galrito.bean.Vegetables;

import java.math.BigDecimal;
import java.util.List;

public class GoodsAdapter extends BaseAdapter{
	private Context context;
	private List<Vegetables> foods;
	private BitmapUtils bitmapUtils;
	public GoodsAdapter(Context context,List<Vegetables> foods){
		this.context=context;
		this.foods=foods;
		bitmapUtils=new BitmapUtils(context);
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
	public View getView(int position, View contentview, ViewGroup parent) {
		Vegetables vb=foods.get(position);
		if(contentview==null){
			contentview=LayoutInflater.from(context).inflate(R.layout.food_order_list_item, null);
		}
		// The holder is not stored on the row, so the views are looked up again on every bind.
		FoodsHolder holder=new FoodsHolder();
		holder.food_basket_list_item_img=(ImageView) contentview.findViewById(R.id.food_basket_list_item_img);
		holder.food_name=(TextView) contentview.findViewById(R.id.food_name);
		holder.num=(TextView) contentview.findViewById(R.id.num);
		holder.foot_basket_item_price=(TextView) contentview.findViewById(R.id.foot_basket_item_price);
		// Both count and price must parse as numbers; count "3" and price "2.5" give 7.5.
		float sum=Integer.valueOf(vb.getCount())*Float.valueOf(vb.getPrice());
		// Going through the float's string form and rounding half-up to two places trims float
		// noise: count 2 and price "1.333" give 2.666, shown as "￥2.67".
		sum=new BigDecimal(sum+"").setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
		holder.foot_basket_item_price.setText("￥"+sum);
		
		// If loading fails, the launcher icon replaces the image.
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
		holder.num.setText(vb.getCount());
		return contentview;
	}
	class FoodsHolder{
		ImageView food_basket_list_item_img;
		TextView food_name;
		TextView num;
		TextView foot_basket_item_price;
	}


}
