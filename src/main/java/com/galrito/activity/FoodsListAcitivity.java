/*
 * Lists vegetables that match a search value and type from the launching Intent, loading them page
 * by page from the remote Class endpoint into the PingyinIndexView list. onCreate wires the bottom
 * tab bar, the adapter over foods and the load-more listener, then fetches page 1. onLoadMore
 * increments page and fetches again, and each successful response appends to foods.
 * Pull-to-refresh stays off and onRefresh does nothing, while load-more is switched on only when a
 * response shows that more records remain.
 */
package com.galrito.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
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
import com.galrito.adapter.FoodsAdapter;
import com.galrito.bean.Vegetables;
import com.galrito.util.JSONHandle;
import com.galrito.util.PermitUtils;
import com.galrito.view.PingyinIndexView;
import com.galrito.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 按颜色（或首字母）分页列出蔬菜 */
@ContentView(R.layout.activity_food_details_list)
public class FoodsListAcitivity extends TabActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	@ViewInject(R.id.list_food_details)
	private PingyinIndexView list_food_details;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	private String searchValue;
	private int searchType;
	/**
	 * 1-based page number; it is only incremented, so each page's results accumulate in foods.
	 */
	private int page = 1;
	/**
	 * Page size sent to the server, also used to scroll to the first row of a newly loaded page.
	 */
	private int rows = 20;
	private FoodsAdapter adapter;
	private List<Vegetables> foods = new ArrayList<Vegetables>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		setTab();
		searchValue = getIntent().getStringExtra("searchValue");
		// Defaults to 1 when the extra is absent.
		searchType = getIntent().getIntExtra("searchType", 1);
		tv_title.setText(searchValue);
		findViewById(R.id.button_back).setOnClickListener(this);
		// Both pull gestures start disabled; only a response reporting more records enables
		// load-more.
		list_food_details.setPullRefreshEnable(false);
		list_food_details.setPullLoadEnable(false);
		list_food_details.setXListViewListener(this);
		adapter = new FoodsAdapter(this, foods);
		list_food_details.setAdapter(adapter);
		initData();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_back)
			finish();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		page++;
		initData();
	}

	private void initData() {
		// searchValue is URI-encoded so spaces or non-ASCII text keep the query intact; rows and
		// page go in as plain integers.
		String url = "http://api.vendor.example/api/Class?rows=" + rows
				+ "&orderBy=CID&sord=desc&page=" + page + "&searchType=" + searchType
				+ "&classType=0&searchValue=" + Uri.encode(searchValue) + "&specialStatus=0";
		LogUtils.d(url);
		PermitUtils.setPermit(this);
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					// The success flag is compared as the string "true"; any other value shows the
					// server's msg instead.
					if ("true".equals(jo.getString("success"))) {
						JSONArray ja = jo.getJSONArray("data");
						for (int i = 0; i < ja.length(); i++) {
							Vegetables vb = new Vegetables();
							JSONHandle.toBeanByJSON(ja.getJSONObject(i), vb);
							foods.add(vb);
						}
						adapter.notifyDataSetChanged();
						// Scrolls to the first row of the page just loaded: with rows 20, page 3
						// selects index 40.
						list_food_details.setSelection((page - 1) * rows);
						// Load-more stays on while fewer items are held than totalrecords: 40 held
						// of 45 keeps it on, 45 of 45 turns it off.
						list_food_details.setPullLoadEnable(foods.size() < jo.getInt("totalrecords"));
					} else {
						Toast.makeText(FoodsListAcitivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Parse errors are only logged; foods and the adapter are left as they were.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(FoodsListAcitivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}
		});
	}
}
