/*
 * Shows one Vegetables item passed in the launching Intent under the key "vb", lets the user pick
 * a count of 1 to 3, and stores the item in the local xUtils database as a basket entry. onCreate
 * must run first: it injects the views, opens the DbUtils handle and reads vb, which the listeners
 * later change. The spinner listener writes the count into vb in place, so the count saved is
 * whichever one is selected when the join button is tapped. The back button only finishes the
 * page.
 */
package com.galrito.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galrito.R;
import com.galrito.adapter.CountSpinnerAdapter;
import com.galrito.bean.Vegetables;

/** 单个蔬菜详情，可选数量加入菜篮 */
@ContentView(R.layout.activity_details)
public class FoodDetailAcitivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.details_img)
	private ImageView details_img;
	@ViewInject(R.id.details_tv_name)
	private TextView details_tv_name;
	@ViewInject(R.id.details_tv_price)
	private TextView details_tv_price;
	@ViewInject(R.id.details_tv_unit)
	private TextView details_tv_unit;
	@ViewInject(R.id.food_basket_no)
	private Spinner food_basket_no;

	/**
	 * Spinner choices, indexed by the selected position; the chosen string is copied into vb, so
	 * the stored count is text such as "2".
	 */
	private String[] counts = new String[] { "1", "2", "3" };
	private Vegetables vb;
	private DbUtils db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection fills the @ViewInject fields and must come before any of them is used below.
		ViewUtils.inject(this);
		db = DbUtils.create(this);
		// Precondition: the caller must put a Vegetables under "vb"; without it vb is null and the
		// next line throws.
		vb = (Vegetables) getIntent().getSerializableExtra("vb");
		details_tv_name.setText(vb.getName());
		details_tv_price.setText("￥" + vb.getPrice());
		// Builds unit, a slash, then size and size_unit with no space, e.g. unit "bag", size 500,
		// size_unit "g" gives "bag/500g".
		details_tv_unit.setText(vb.getUnit() + "/" + vb.getSize() + vb.getSize_unit());
		// The image loads asynchronously; the callback sets the decoded bitmap, or the launcher
		// icon when loading fails.
		new BitmapUtils(this).display(details_img, vb.getImg(), new BitmapLoadCallBack<View>() {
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
		food_basket_no.setAdapter(new CountSpinnerAdapter(counts, this));
		food_basket_no.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight onto counts, so position 0 stores "1" and position 2
				// stores "3".
				vb.setCount(counts[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		findViewById(R.id.details_tv_join_food_basket).setOnClickListener(this);
		findViewById(R.id.button_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.details_tv_join_food_basket:
			// Set before either save path, so the stored row has checked true in both branches.
			vb.setChecked(true);
			try {
				// An existing row with the same id is deleted and saved again, so the row takes
				// the current count and no second row is added.
				if (db.findById(Vegetables.class, vb.getId()) != null) {
					Toast.makeText(this, "该货品您已购买，已加入购物车", Toast.LENGTH_SHORT).show();
					db.delete(vb);
					db.save(vb);
				} else {
					db.save(vb);
					// The number shown is the row count after the save, i.e. how many distinct
					// items the basket holds.
					Toast.makeText(this, "成功加入菜篮（" + db.findAll(Vegetables.class).size() + "）",
							Toast.LENGTH_SHORT).show();
				}
			} catch (DbException e) {
				// A database error is only logged; the user sees no toast.
				e.printStackTrace();
			}
			break;
		}
	}
}
