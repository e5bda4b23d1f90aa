/*
 * Lists the user's saved addresses from the server and returns one chosen address to the caller.
 * On the first load, the address passed in the "selectAddr" extra is matched by name, phone and
 * full address to mark it selected. When none is marked, setSeletedAddr falls back to the first
 * address in AddrCompare order. The right title button opens PerfectInfoActivity, and when that
 * returns data the list reloads without matching the launch extra.
 */
package com.galrito.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.galrito.adapter.AddressAdapter;
import com.galrito.bean.AddrCompare;
import com.galrito.bean.UserAddr;
import com.galrito.util.JSONHandle;
import com.galrito.util.PermitUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.acitivity_addresses)
public class AddressListActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.list_addrs)
	private ListView list_addrs;

	private AddressAdapter addressAdapter;
	private String addr;
	private String phone;
	private ArrayList<UserAddr> addrs = new ArrayList<UserAddr>();
	private ProgressDialog pd;
	/**
	 * Address sent back by finish; set by the launch-extra match, by setSeletedAddr, or through
	 * the public setter.
	 */
	private UserAddr selectAddr;

	public UserAddr getSelectAddr() {
		return selectAddr;
	}

	public void setSelectAddr(UserAddr selectAddr) {
		this.selectAddr = selectAddr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		this.findViewById(R.id.button_back).setOnClickListener(this);
		this.findViewById(R.id.tv_right).setOnClickListener(this);
		this.findViewById(R.id.tv_title).setOnClickListener(this);
		pd = new ProgressDialog(this);
		pd.setMessage("正在请求数据");
		// A null result marks the first load, so the launch extra is matched against the loaded
		// addresses.
		initAddr(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void finish() {
		// The result reuses the launching intent, so its other extras travel back and "selectAddr"
		// is overwritten. With no selection, the first address after sorting is returned; with no
		// addresses, an empty UserAddr is returned. The result code is always 1.
		Intent res = getIntent();
		if (addrs != null && addrs.size() > 0) {
			Collections.sort(addrs, new AddrCompare());
			if (selectAddr != null) {
				res.putExtra("selectAddr", selectAddr);
			} else
				res.putExtra("selectAddr", addrs.get(0));
		} else {
			res.putExtra("selectAddr", new UserAddr());
		}
		setResult(1, res);
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.tv_title:
			finish();
			break;
		case R.id.tv_right:
			Intent intent = new Intent(this, PerfectInfoActivity.class);
			startActivityForResult(intent, 1);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any returned data reloads the list with a non-null result, which skips the launch-extra
		// match, so the selection comes from setSeletedAddr.
		if (data != null)
			initAddr("result");
	}

	private void initAddr(final String result) {

		pd.show();
		// random query parameter so the request is not served from cache
		int random = (int) (Math.random() * 1000000);
		String url = "http://api.shop.example/api/UserAddr?s="
				+ String.valueOf(random);
		HttpUtils http = new HttpUtils();
		PermitUtils.setPermit(this);
		http.configCurrentHttpCacheExpiry(-10000);
		LogUtils.d(url);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						pd.dismiss();
						LogUtils.d(error.toString() + "\r\n" + msg);
						Toast.makeText(AddressListActivity.this, "网络连接失败", Toast.LENGTH_LONG)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> resp) {
						pd.dismiss();
						LogUtils.d(resp.result.toString());
						JSONObject jb;
						try {
							jb = new JSONObject(resp.result.toString());
							String success = jb.getString("success");
							if ("true".equals(success)) {
								JSONArray ja = jb.getJSONArray("data");
								// Cleared only after a successful response. An empty data array
								// leaves the old adapter in place without a refresh, and
								// setSeletedAddr is reached only when at least one address came
								// back.
								addrs.clear();
								if (ja != null && ja.length() > 0) {
									int i = ja.length();
									UserAddr sUserAddr = (UserAddr) getIntent()
											.getSerializableExtra("selectAddr");
									for (int j = 0; j < i; j++) {
										UserAddr ua = new UserAddr();
										JSONHandle.toBeanByJSON(
												ja.getJSONObject(j), ua);
										// The match runs only on the first load and only when a
										// launch extra exists. Each loaded address is then set
										// true or false, so only an exact match on all three
										// fields stays selected.
										if (result == null && sUserAddr != null) {
											if (sUserAddr.getName().equals(
													ua.getName())
													&& sUserAddr.getPhone()
															.equals(ua
																	.getPhone())
													&& sUserAddr
															.getFullAddress()
															.equals(ua
																	.getFullAddress())) {
												ua.setSelected(true);
												setSelectAddr(ua);
											} else
												ua.setSelected(false);
										}
										addrs.add(ua);
										// Sorting after each add gives the same final order as
										// sorting once after the loop.
										Collections.sort(addrs,
												new AddrCompare());
									}
									setSeletedAddr();
									String from = getIntent().getStringExtra(
											"from");

									addressAdapter = new AddressAdapter(
											AddressListActivity.this,
											list_addrs, addrs, from);
									list_addrs.setAdapter(addressAdapter);
									addressAdapter.notifyDataSetChanged();
								}
							} else {
								LogUtils.d(jb.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}

	/**
	 * Takes the first selected address in sorted order. If none is selected, it marks and returns
	 * addrs.get(0), which needs a non-empty list.
	 */
	private void setSeletedAddr() {
		boolean hasSeleted = false;
		for (UserAddr uAddr : addrs) {
			if (uAddr.isSelected()) {
				hasSeleted = true;
				setSelectAddr(uAddr);
				break;
			}
		}
		if (hasSeleted == false) {
			addrs.get(0).setSelected(true);
			setSelectAddr(addrs.get(0));
		}
	}
}
