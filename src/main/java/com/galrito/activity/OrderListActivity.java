/*
 * Lists the user's orders from the remote order endpoint and opens ActivityOrderDetails for a
 * tapped row, passing its order number under "num". The fetch runs in onResume rather than
 * onCreate, so the list reloads each time the page returns to the foreground, for example after
 * coming back from the details page. Each successful response clears and refills the orders list
 * that both AccountListAdapter and the item click handler read.
 */
package com.galrito.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galrito.R;
import com.galrito.adapter.AccountListAdapter;
import com.galrito.bean.Order;
import com.galrito.util.JSONHandle;
import com.galrito.util.PermitUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 我的订单 */
@ContentView(R.layout.order_list)
public class OrderListActivity extends Activity {
	@ViewInject(R.id.accout_list)
	private ListView accout_list;

	/**
	 * Shared by the adapter and the click handler; positions passed to onItemClick index into it.
	 */
	private List<Order> orders = new ArrayList<Order>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		accout_list.setAdapter(new AccountListAdapter(this, orders));
		accout_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(OrderListActivity.this, ActivityOrderDetails.class);
				// The tapped order's number is the only data handed to the details page.
				intent.putExtra("num", orders.get(position).getOrdernumber());
				startActivity(intent);
			}
		});
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		HttpUtils http = new HttpUtils();
		PermitUtils.setPermit(this);
		// Configured on this HttpUtils instance before send, so it applies to this request.
		http.configCurrentHttpCacheExpiry(-10000);
		http.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api/order",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d(responseInfo.result);
						try {
							JSONObject jb = new JSONObject(responseInfo.result);
							if ("true".equals(jb.getString("success"))) {
								JSONArray ja = jb.getJSONArray("data");
								// Clearing before refilling keeps repeated onResume loads from
								// duplicating rows; it happens only on a success response, so a
								// failed reload leaves the previous list on screen.
								orders.clear();
								for (int i = 0; i < ja.length(); i++) {
									Order order = new Order();
									JSONHandle.toBeanByJSON(ja.getJSONObject(i), order);
									orders.add(order);
								}
								((AccountListAdapter) accout_list.getAdapter()).notifyDataSetChanged();
							} else {
								Toast.makeText(OrderListActivity.this, jb.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(OrderListActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
					}
				});
	}
}
