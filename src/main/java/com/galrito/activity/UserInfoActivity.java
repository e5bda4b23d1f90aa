/*
 * Shows the signed-in user's profile loaded from a remote API, lets the user edit real name,
 * mobile and email, and saves the edits only after an SMS code is confirmed. initView shows the
 * shared progressDialog, then initData fetches the profile and fills the fields. The code button
 * runs getCode, whose success starts timeCount; a Timer then posts message 101 each second to
 * handler, which updates the countdown on the UI thread. The confirm button runs verifyCode, which
 * validates with check, sends the code and, on success, calls updateUserInfo, which returns result
 * code 300 and finishes. The fields time and timer are shared by the countdown, verifyCode, the
 * back button and onDestroy.
 */
package com.galrito.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.galrito.R;
import com.galrito.bean.User;
import com.galrito.util.JSONHandle;
import com.galrito.util.PermitUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The anonymous Handler subclass in field handler holds an implicit reference to this activity,
 * which is the lint warning silenced here.
 */
@SuppressLint("HandlerLeak")
public class UserInfoActivity extends Activity implements OnClickListener {

	private TextView user_name;
	private EditText user_realname, user_mobile, user_email, user_phone_code_et;
	// 倒计时
	private TextView timeView;
	/**
	 * Seconds left in the code countdown. handler shows the value and then decrements it, so ticks
	 * display 300 down to 1, and the 301st tick, with time at 0, hides the countdown and resets it
	 * to 300.
	 */
	private int time = 300;
	/**
	 * A cancelled Timer cannot be scheduled again, so timeCount always creates a new one.
	 */
	private Timer timer;
	/**
	 * This Handler is built during activity construction on the main thread, so handleMessage runs
	 * there and may touch views, which the Timer's background thread cannot.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				if (time <= 0) {
					if (timer != null) {
						timer.cancel();
					}
					timeView.setVisibility(View.GONE);
					user_phone_code_btn.setVisibility(View.VISIBLE);
					time = 300;
				} else {
					// Postfix decrement: the current value is shown first, then reduced by one.
					timeView.setText("剩余" + time-- + "秒");
				}
			}
		}
	};
	private Button user_confirm, user_phone_code_btn;
	private View tv_back;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initView();
		initData();
	}

	private void initView() {
		tv_back = this.findViewById(R.id.tv_back);
		user_name = (TextView) this.findViewById(R.id.user_name);
		user_realname = (EditText) this.findViewById(R.id.user_realname);
		user_mobile = (EditText) this.findViewById(R.id.user_mobile);
		user_email = (EditText) this.findViewById(R.id.user_email);
		user_confirm = (Button) this.findViewById(R.id.user_confirm);
		user_phone_code_btn = (Button) this.findViewById(R.id.user_phone_code_btn);
		user_phone_code_et = (EditText) this.findViewById(R.id.user_phone_code_et);
		timeView = (TextView) this.findViewById(R.id.user_phone_code_time_v);
		tv_back.setOnClickListener(this);
		user_confirm.setOnClickListener(this);
		user_phone_code_btn.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候..");
		// Stays visible until either callback in initData dismisses it.
		progressDialog.show();
	}

	private void initData() {
		String url = "http://api.shop.example/api/User";
		HttpUtils http = new HttpUtils();
		PermitUtils.setPermit(this);
		// 1000 * -10 passes an expiry of -10000 ms for this instance's cached responses.
		http.configCurrentHttpCacheExpiry(1000 * -10);
		LogUtils.d(HttpUtils.permit);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String error) {
				progressDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> body) {
				LogUtils.d(body.result);
				User user = new User();
				try {
					JSONObject jb = new JSONObject(body.result);
					// The flag is compared as text; a missing "success" or "msg" key throws
					// JSONException, which is caught below and shown as a parse-error toast.
					if ("true".equals(jb.getString("success"))) {
						JSONObject myobj = jb.getJSONObject("data");
						JSONHandle.toBeanByJSON(myobj, user);
						user_name.setText(user.getLoginName());
						user_realname.setText(user.getName());
						user_mobile.setText(user.getPhoneNum());
						user_email.setText(user.getEmail());
					} else {
						Toast.makeText(UserInfoActivity.this, jb.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(UserInfoActivity.this, "服务器解析错误", Toast.LENGTH_LONG).show();
				}
				// Reached after both branches and after a parse error, so the dialog always closes
				// on success.
				progressDialog.dismiss();
			}
		});
	}

	private void verifyCode() {
		if (check()) {
			progressDialog.show();
			// The username comes from the login name that initData displayed; it is empty if that
			// fetch failed.
			String url = "http://api.shop.example/api/login?username=" + encode(user_name.getText()) + "&code="
					+ encode(user_phone_code_et.getText().toString().trim());
			HttpUtils http = new HttpUtils();
			PermitUtils.setPermit(this);
			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> body) {
					// Any HTTP success, even with success false, stops the countdown and brings
					// back the code button.
					if (timer != null) {
						timer.cancel();
					}
					timeView.setVisibility(View.GONE);
					user_phone_code_btn.setVisibility(View.VISIBLE);
					time = 300;
					LogUtils.d(body.result);
					try {
						JSONObject jb = new JSONObject(body.result);
						if ("true".equals(jb.getString("success"))) {
							updateUserInfo();
						} else {
							Toast.makeText(UserInfoActivity.this, jb.getString("msg"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(UserInfoActivity.this, "服务器解析错误", Toast.LENGTH_LONG).show();
					}
					progressDialog.dismiss();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(UserInfoActivity.this, msg, Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
			});
		}
	}

	private void updateUserInfo() {
		// All three edited fields go as UTF-8 encoded query parameters on a GET.
		String url = "http://api.shop.example/api/User?Name=" + encode(user_realname.getText()) + "&PhoneNum="
				+ encode(user_mobile.getText()) + "&Email=" + encode(user_email.getText());
		HttpUtils http = new HttpUtils();
		PermitUtils.setPermit(this);
		http.configCurrentHttpCacheExpiry(1000 * -10);
		LogUtils.d(HttpUtils.permit);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String error) {
				progressDialog.dismiss();
				Toast.makeText(UserInfoActivity.this, error, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> body) {
				LogUtils.d(body.result);
				try {
					JSONObject jb = new JSONObject(body.result);
					if ("true".equals(jb.getString("success"))) {
						Intent intent = new Intent();
						intent.putExtra("username", user_realname.getText().toString());
						// The caller receives result code 300 and the new real name under the
						// extra "username".
						setResult(300, intent);
						Toast.makeText(UserInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(UserInfoActivity.this, jb.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(UserInfoActivity.this, "服务器解析错误", Toast.LENGTH_LONG).show();
				}

				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Rules run in order and the first failure shows its toast and returns false. Example: mobile
	 * "1380013800" has 10 digits, so with name and a numeric code filled it fails the length rule
	 * before email is checked.
	 */
	private boolean check() {
		if (TextUtils.isEmpty(user_realname.getText())) {
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(user_mobile.getText())) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(user_phone_code_et.getText())) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!TextUtils.isDigitsOnly(user_phone_code_et.getText())) {
			Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
			return false;
		} else if (user_mobile.getText().length() != 11) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(user_email.getText())) {
			Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!checkEmail(user_email)) {
			Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * URLEncoder form encoding, e.g. "a b&c" becomes "a+b%26c". UTF-8 is a required charset on
	 * Java platforms, so the catch only wraps a checked exception.
	 */
	private static String encode(CharSequence value) {
		try {
			return URLEncoder.encode(value.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean checkEmail(EditText emailView) {
		Pattern regex = Pattern
				.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher matcher = regex.matcher(emailView.getText());
		return matcher.matches();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			if (timer != null) {
				timer.cancel();
			}
			// Resets the countdown alongside cancelling the timer before the activity closes.
			time = 300;
			finish();
			break;
		case R.id.user_phone_code_btn:
			// Preset so the countdown shows 300 before the first tick, which arrives one second
			// after timeCount starts.
			timeView.setText("剩余300秒");
			getCode();
			break;
		case R.id.user_confirm:
			verifyCode();
			break;
		}
	}

	private void getCode() {
		// Only emptiness is checked here; the 11-digit rule applies only in check.
		if (TextUtils.isEmpty(user_mobile.getText())) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
		} else {
			progressDialog.show();
			String url = "http://api.shop.example/api/login?username=" + encode(user_name.getText()) + "&phoneNum="
					+ encode(user_mobile.getText().toString().trim());
			HttpUtils http = new HttpUtils();
			PermitUtils.setPermit(this);
			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> body) {
					LogUtils.d(body.result);
					try {
						JSONObject jb = new JSONObject(body.result);
						if ("true".equals(jb.getString("success"))) {
							// The countdown starts only when the server reports success.
							timeCount();
							Toast.makeText(UserInfoActivity.this, "验证码已发送请注意查收", Toast.LENGTH_LONG).show();
						} else {
							// This branch reads the "error" key, not "msg"; a parse error is only
							// printed, without a toast, but the dialog is still dismissed.
							Toast.makeText(UserInfoActivity.this, jb.getString("error"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					progressDialog.dismiss();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(UserInfoActivity.this, msg, Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
			});
		}
	}

	private void timeCount() {
		user_phone_code_btn.setVisibility(View.GONE);
		timeView.setVisibility(View.VISIBLE);
		// Cancelling a previous timer keeps two timers from decrementing time twice per second
		// after a repeated request.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer("倒计时");
		// First tick after 1000 ms, then every 1000 ms, each only posting 101 to handler.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(101);
			}
		}, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		// Stops the timer thread so it no longer posts ticks to handler after the activity is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
