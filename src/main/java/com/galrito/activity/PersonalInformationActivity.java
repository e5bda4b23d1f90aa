/*
 * Shows the user's name and phone from the "user" intent extra, then fetches the stored addresses
 * from the server and displays the first one as one line of text. The update button opens
 * PerfectInfoActivity with the user and current address under request code 1. onActivityResult
 * reads "user" and "addr" back from the returned intent and redraws whichever part is present. The
 * address field ua stays null until the fetch returns at least one entry.
 */
package com.galrito.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.galrito.bean.User;
import com.galrito.bean.UserAddr;
import com.galrito.util.JSONHandle;
import com.galrito.util.PermitUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_personal_msg)
public class PersonalInformationActivity extends Activity implements
		View.OnClickListener {
	@ViewInject(R.id.personal_msg_update)
	private Button personal_msg_update;
	@ViewInject(R.id.button_back)
	private ImageButton button_back;
	@ViewInject(R.id.personal_msg_et_user)
	private TextView personal_msg_et_user;
	@ViewInject(R.id.personal_msg_phone)
	private TextView personal_msg_phone;
	@ViewInject(R.id.personal_msg_address)
	private TextView personal_msg_address;
	private User user;
	private UserAddr ua;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		user = (User) getIntent().getSerializableExtra("user");
		showUser();
		button_back.setOnClickListener(this);
		personal_msg_update.setOnClickListener(this);
		button_back.setOnClickListener(this);
		initAddr();
	}

	private void showUser() {
		personal_msg_et_user.setText(user.getName());
		personal_msg_phone.setText(user.getPhoneNum());
	}

	/**
	 * Joins the region names into one string and leaves out the city when it has the same name as
	 * the province. For example, a province and city both named X with area Y and point Z display
	 * as XYZ.
	 */
	private void showAddr() {
		personal_msg_address.setText(ua.getProvince().getName()
				+ (ua.getCity().getName().equals(ua.getProvince().getName()) ? "" : ua.getCity().getName())
				+ ua.getArea().getName() + ua.getMpoint().getName());
	}

	/**
	 * Only the first element of the data array is used. An empty array leaves ua unchanged and the
	 * address label as it was.
	 */
	private void initAddr() {
		String url = "http://api.store.example/api/UserAddr";
		HttpUtils http = new HttpUtils();
		PermitUtils.setPermit(this);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d(error.toString() + "\r\n" + msg);
				Toast.makeText(PersonalInformationActivity.this, "网络连接失败",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> resp) {
				LogUtils.d(resp.result.toString());
				try {
					JSONObject jb = new JSONObject(resp.result.toString());
					String success = jb.getString("success");
					if ("true".equals(success)) {
						JSONArray ja = jb.getJSONArray("data");
						if (ja != null && ja.length() > 0) {
							ua = new UserAddr();
							JSONHandle.toBeanByJSON(ja.getJSONObject(0), ua);
							showAddr();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.personal_msg_update:
			Intent intent = new Intent(this, PerfectInfoActivity.class);
			intent.putExtra("user", user);
			intent.putExtra("addr", ua);
			// Request code 1 must match the check in onActivityResult.
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code and a non-null intent are tested, not the result code. Backing out
		// of the editor returns no intent, so nothing is redrawn.
		if (requestCode == 1 && data != null) {
			// PerfectInfoActivity returns its launching intent, so this is the same user that was
			// sent in.
			User temp = (User) data.getSerializableExtra("user");
			if (temp != null) {
				user = temp;
				showUser();
			}
			UserAddr tempA=(UserAddr) data.getSerializableExtra("addr");
			if (tempA!= null) {
				ua=tempA;
				showAddr();
			}
		}
	}
}
