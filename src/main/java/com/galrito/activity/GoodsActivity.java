/*
 * Displays the list of Vegetables passed under the Intent key "orders" through a GoodsAdapter,
 * with a back button that closes the page. The list is read once in onCreate and is not reloaded.
 */
package com.galrito.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galrito.R;
import com.galrito.adapter.GoodsAdapter;
import com.galrito.bean.Vegetables;

import java.util.List;

/** 结算中的商品清单 */
@ContentView(R.layout.acitivity_goods)
public class GoodsActivity extends Activity {
	@ViewInject(R.id.list_goods)
	private ListView list_goods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Unchecked cast: the caller must put a serializable List of Vegetables under "orders".
		List<Vegetables> orders = (List<Vegetables>) getIntent().getSerializableExtra("orders");
		list_goods.setAdapter(new GoodsAdapter(this, orders));
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
