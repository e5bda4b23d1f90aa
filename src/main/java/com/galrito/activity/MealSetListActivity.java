/*
 * Shows meal sets fetched once from the remote Class endpoint with classType=1, an empty
 * searchValue and page 1 of 20 rows. The results are appended into foods behind a MealSetAdapter.
 * Request and response handling match the searchable food list, but there is no paging, so only
 * the first page is requested. setTab wires the shared bottom navigation bar and the basket count.
 */
package com.galrito.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galrito.R;
import com.galrito.adapter.MealSetAdapter;
import com.galrito.bean.Vegetables;
import com.galrito.util.JSONHandle;
import com.galrito.util.PermitUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 套餐列表 */
@ContentView(R.layout.activity_meal_set_details_list)
public class MealSetListActivity extends TabActivity {
	@ViewInject(R.id.list_meal_set_details)
	private ListView list_meal_set_details;

	private MealSetAdapter adapter;
	private List<Vegetables> foods = new ArrayList<Vegetables>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Called after injection, because setTab looks up the tab views in the inflated layout.
		setTab();
		adapter = new MealSetAdapter(this, foods);
		list_meal_set_details.setAdapter(adapter);
		// Fixed query: it differs from the food search by classType=1 and searchType=0, and page
		// is always 1.
		String url = "http://api.vendor.example/api/Class?rows=20&orderBy=CID&sord=desc&page=1"
				+ "&searchType=0&classType=1&searchValue=&specialStatus=0";
		PermitUtils.setPermit(this);
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					// Any success value other than the string "true" shows the server's msg
					// instead.
					if ("true".equals(jo.getString("success"))) {
						JSONArray ja = jo.getJSONArray("data");
						for (int i = 0; i < ja.length(); i++) {
							Vegetables vb = new Vegetables();
							JSONHandle.toBeanByJSON(ja.getJSONObject(i), vb);
							foods.add(vb);
						}
						// The list is redrawn once, after every item of the response has been
						// appended.
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(MealSetListActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed response is only logged and leaves the list empty.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MealSetListActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}
		});
	}
}
