/*
 * Collects a user name and password, sends them as query parameters to the login endpoint and,
 * when the success flag is set, stores the returned id and the trimmed name in shared preferences
 * before closing with a result code for the caller. onClick sends the register button to
 * RegisterActivity and otherwise checks that both fields are filled before calling login(); the
 * response callback does the storing. The back key is intercepted, so leaving without signing in
 * also hands the caller a distinct result code.
 */
package com.galrito.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.galrito.util.SystemSettingSharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 登录：成功返回 200，未登录离开返回 11 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.login_et_name)
	private EditText login_et_name;
	@ViewInject(R.id.login_et_password)
	private EditText login_et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		findViewById(R.id.login_bt_login).setOnClickListener(this);
		findViewById(R.id.login_bt_mod).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Register is checked first so it works with empty fields; the only other view given this
		// listener is the login button.
		if (v.getId() == R.id.login_bt_mod) {
			startActivity(new Intent(this, RegisterActivity.class));
		} else if (TextUtils.isEmpty(login_et_name.getText())) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(login_et_password.getText())) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			login();
		}
	}

	private void login() {
		// The name is trimmed for both the request and the stored userName; the password is sent
		// untrimmed, so spaces in it count.
		final String name = login_et_name.getText().toString().trim();
		String url = "http://api.shop.example/api/login?username=" + Uri.encode(name)
				+ "&password=" + Uri.encode(login_et_password.getText().toString());
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(LoginActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> body) {
				LogUtils.d(body.result);
				try {
					JSONObject jb = new JSONObject(body.result);
					// success is read as a string; a missing key throws JSONException and lands in
					// the parse-error toast.
					if ("true".equals(jb.getString("success"))) {
						SystemSettingSharedPreferencesUtils sp = new SystemSettingSharedPreferencesUtils(LoginActivity.this);
						// The response's data field is what gets saved as userId.
						sp.saveStr("userId", jb.getString("data"));
						sp.saveStr("userName", name);
						Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						// setResult must come before finish for the caller's onActivityResult to
						// receive 200.
						setResult(200);
						finish();
					} else {
						Toast.makeText(LoginActivity.this, jb.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "服务器解析错误", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the ACTION_DOWN of the back key is consumed; every other key falls through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(11);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
