/*
 * Registers a new account. It checks the name, the password and its confirmation, sends name and
 * password to the register endpoint and, when the success flag is set, stores the returned id and
 * the name as the login page does. It then opens PhoneVerificationActivity with the credentials
 * and closes itself. All checks happen in onClick, which returns with a toast at the first failing
 * one; the network callback handles the rest. A failure flag shows the server's msg and keeps the
 * form open for another try.
 */
package com.galrito.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.galrito.util.PermitUtils;
import com.galrito.util.SystemSettingSharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 注册，之后绑定手机 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.register_et_name)
	private EditText register_et_name;
	@ViewInject(R.id.register_et_password)
	private EditText register_et_password;
	@ViewInject(R.id.register_et_confirmation_password)
	private EditText register_et_confirmation_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		findViewById(R.id.register_bt_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The name is trimmed; the password is compared and sent exactly as typed, so leading or
		// trailing spaces must match in the confirmation too.
		final String name = register_et_name.getText().toString().trim();
		final String password = register_et_password.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		} else if (!password.equals(register_et_confirmation_password.getText().toString())) {
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		String url = "http://api.shop.example/api/register?username=" + Uri.encode(name)
				+ "&password=" + Uri.encode(password);
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(RegisterActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> body) {
				LogUtils.d(body.result);
				try {
					JSONObject jb = new JSONObject(body.result);
					// Only the string "true" counts as success; a missing key throws and shows the
					// parse-error toast.
					if ("true".equals(jb.getString("success"))) {
						SystemSettingSharedPreferencesUtils sp = new SystemSettingSharedPreferencesUtils(RegisterActivity.this);
						sp.saveStr("userId", jb.getString("data"));
						sp.saveStr("userName", name);
						// Runs only after userId and userName have been saved.
						PermitUtils.setPermit(RegisterActivity.this);
						Intent intent = new Intent(RegisterActivity.this, PhoneVerificationActivity.class);
						intent.putExtra("username", name);
						// The raw credentials are handed to the verification page as extras.
						intent.putExtra("password", password);
						startActivity(intent);
						// finish takes the form off the back stack, so back from verification does
						// not return here.
						finish();
					} else {
						Toast.makeText(RegisterActivity.this, jb.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RegisterActivity.this, "服务器解析错误", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
