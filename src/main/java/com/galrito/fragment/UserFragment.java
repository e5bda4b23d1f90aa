/*
 * Account page. On each resume, if a user id is stored, it fetches the user from the API and shows
 * the login name and balance. The parsed User is held in a field, and the personal-info and charge
 * entries do nothing until a fetch has succeeded. Logout writes "0" as the user id and clears the
 * field and labels. It then switches ActivityMain to home, or starts ActivityMain and finishes the
 * current activity. The tab bar is hidden only when ActivityMain hosts the page.
 */
package com.galrito.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.galrito.R;
import com.galrito.activity.ActivityMain;
import com.galrito.activity.AddressListActivity;
import com.galrito.activity.ChargeActivity;
import com.galrito.activity.OrderListActivity;
import com.galrito.activity.PersonalInformationActivity;
import com.galrito.activity.SystemInfoActivity;
import com.galrito.activity.UserInfoActivity;
import com.galrito.bean.User;
import com.galrito.util.JSONHandle;
import com.galrito.util.PermitUtils;
import com.galrito.util.SystemSettingSharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 账户 */
public class UserFragment extends Fragment implements View.OnClickListener {
	/**
	 * Each entry view must exist in activity_user_account, and each is handled by a case in
	 * onClick.
	 */
	private static final int[] ENTRIES = { R.id.user_account_logout,
			R.id.user_account_personal, R.id.user_account_member,
			R.id.user_account_charge, R.id.user_account_myorders,
			R.id.user_account_address, R.id.user_account_system_msg };
	private TextView user_account_name, user_account_remain;
	private User user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_user_account, container, false);
		// When another activity hosts this page, its included tab bar stays visible.
		if (getActivity() instanceof ActivityMain)
			ClassficationFragment.hideTab(view);
		user_account_name = (TextView) view.findViewById(R.id.user_account_name);
		user_account_remain = (TextView) view.findViewById(R.id.user_account_remain);
		for (int id : ENTRIES)
			view.findViewById(id).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		final Context context = getActivity();
		// No request is made when logged out, and the labels keep whatever they last showed.
		if ("0".equals(PermitUtils.getUserId(context)))
			return;
		HttpUtils http = new HttpUtils();
		PermitUtils.setPermit(context);
		// Sets an expiry of 1000 * -10 = -10000 ms, so a cached response is never treated as
		// fresh.
		http.configCurrentHttpCacheExpiry(1000 * -10);
		http.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api/User",
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// Uses the context captured at resume, so the toast still has a context if
						// the fragment has been detached meanwhile.
						Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> body) {
						LogUtils.d(body.result);
						try {
							JSONObject jb = new JSONObject(body.result);
							// Compared as text with "true"; any other value shows the server's
							// msg. A missing key throws JSONException, which is only printed.
							if ("true".equals(jb.getString("success"))) {
								// A new User replaces the held one only on success, so a failed
								// refresh keeps the previous bean.
								user = new User();
								JSONHandle.toBeanByJSON(jb.getJSONObject("data"), user);
								user_account_name.setText(user.getLoginName());
								user_account_remain.setText("￥" + user.getAmount());
							} else {
								Toast.makeText(context, jb.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		Context context = getActivity();
		switch (v.getId()) {
		case R.id.user_account_logout:
			// "0" is the logged-out marker that MyBasketFragment's checkout also reads from this
			// key.
			new SystemSettingSharedPreferencesUtils(context).saveStr("userId", "0");
			user = null;
			user_account_name.setText("");
			user_account_remain.setText("");
			if (context instanceof ActivityMain) {
				((ActivityMain) context).toHome();
			} else {
				startActivity(new Intent(context, ActivityMain.class));
				getActivity().finish();
			}
			break;
		case R.id.user_account_personal:
			if (user != null)
				startActivity(new Intent(context, PersonalInformationActivity.class).putExtra("user", user));
			break;
		case R.id.user_account_member:
			// Uses request code 1. onActivityResult ignores the code and checks only for result
			// 300.
			startActivityForResult(new Intent(context, UserInfoActivity.class), 1);
			break;
		case R.id.user_account_charge:
			if (user != null)
				startActivity(new Intent(context, ChargeActivity.class).putExtra("countMoney", user.getAmount()));
			break;
		case R.id.user_account_myorders:
			startActivity(new Intent(context, OrderListActivity.class));
			break;
		case R.id.user_account_address:
			startActivity(new Intent(context, AddressListActivity.class).putExtra("from", "user"));
			break;
		case R.id.user_account_system_msg:
			startActivity(new Intent(context, SystemInfoActivity.class));
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 300 carries a new name in the extra "username". Only the held bean changes; the
		// labels show loginName and are left as they are.
		if (resultCode == 300 && user != null)
			user.setName(data.getStringExtra("username"));
	}
}
