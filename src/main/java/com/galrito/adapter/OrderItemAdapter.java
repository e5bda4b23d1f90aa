/*
 * Binds each Goods item to an order_details_item row: the name, the quantity after an x (count 3
 * shows "x3"), the price after the yuan sign, and a picture loaded asynchronously. One BitmapUtils
 * serves every row. Recycled rows are reused, and every field is set again on each call so a
 * reused row shows the current item. A null list gives an empty adapter.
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
import com.galrito.bean.Goods;

import java.util.List;

/**
 * The goods lines of an order: picture, name, quantity and line total.
 */
public class OrderItemAdapter extends BaseAdapter {
	private Context context;
	private List<Goods> goods;
	/**
	 * Created once in the constructor and shared by all rows.
	 */
	private BitmapUtils bitmapUtils;

	public OrderItemAdapter(Context context, List<Goods> goods) {
		this.context = context;
		this.goods = goods;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return (goods != null) ? goods.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentview, ViewGroup parent) {
		Goods item = goods.get(position);
		if (contentview == null) {
			// Inflated without a parent, so the root's XML layout attributes are not resolved
			// against the list.
			contentview = LayoutInflater.from(context).inflate(R.layout.order_details_item, null);
		}
		// Views are looked up on every bind; there is no holder caching.
		ImageView img = (ImageView) contentview.findViewById(R.id.food_basket_list_item_img);
		((TextView) contentview.findViewById(R.id.food_name)).setText(item.getName());
		((TextView) contentview.findViewById(R.id.order_details_no)).setText("x" + item.getCount());
		((TextView) contentview.findViewById(R.id.order_form_item_price)).setText("￥" + item.getPrice());
		// A load starts on every bind, recycled rows included; the callback sets the bitmap, or
		// the launcher icon on failure.
		bitmapUtils.display(img, item.getImg(), new BitmapLoadCallBack<View>() {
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
		return contentview;
	}
}
