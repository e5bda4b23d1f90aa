/*
 * Shows an order's amount to pay next to the user's account balance and pays the order from that
 * balance once a password is entered. onCreate wires the views and starts an asynchronous GET of
 * the user profile whose reply fills the balance label. It then reads the amount and order number
 * from the launching intent. The recharge button opens ChargeActivity for a result, and a reply
 * with result code 200 replaces the shown balance. Paying sends the password and order number in a
 * GET query, and on success opens the order list and finishes.
 */
package com.galrito.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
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
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galrito.R;
import com.galrito.bean.User;
import com.galrito.util.JSONHandle;
import com.galrito.util.PermitUtils;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_balance_payments)
public class BalancePaymentsActivity extends Activity implements View.OnClickListener {
	private TextView tv_pay_money;
	private EditText ed_pwd;
	private TextView tv_have_money;
	/**
	 * Order number from the "OrderNumber" extra; it is appended to the payment query and forwarded
	 * to the recharge screen.
	 */
	private String payId;
	/**
	 * Also assigned by findViewById in onCreate; its clicks are routed to payMoney.
	 */
	@ViewInject(R.id.pament_btn_pay)
	private Button pament_btn_pay;
	private ProgressDialog progressDialog;
	/**
	 * Replaced by a fresh User in each response callback; only the profile reply fills it.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_payments);
		findViewById(R.id.button_charge).setOnClickListener(
				BalancePaymentsActivity.this);
		findViewById(R.id.button_back).setOnClickListener(
				BalancePaymentsActivity.this);
		tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
		tv_have_money = (TextView) findViewById(R.id.tv_have_money);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		pament_btn_pay = (Button) findViewById(R.id.pament_btn_pay);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候..");
		// The request is asynchronous and its callback touches only user and the balance label, so
		// reading payId afterwards is not a problem.
		initData();
		tv_pay_money.setText(getIntent().getStringExtra("countMoney"));
		payId = getIntent().getStringExtra("OrderNumber");
		pament_btn_pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			back();
			break;

		case R.id.button_charge:
			Intent intent = new Intent(this, ChargeActivity.class);
			// Passes the displayed balance, not the order amount, as countMoney; ChargeActivity
			// adds the recharged sum to it and returns the total.
			intent.putExtra("countMoney", tv_have_money.getText());
			intent.putExtra("OrderNumber", payId);
			// onActivityResult checks only the result code, not this request code.
			startActivityForResult(intent, 200);
			break;
		case R.id.pament_btn_pay:
			payMoney();
			break;
		default:
			break;
		}
	}

	/**
	 * A "from" of "user" just finishes, and "check" reopens MyBasketActivity first; a missing or
	 * other value leaves the screen open, since onKeyDown consumes the back key.
	 */
	private void back() {
		String from = getIntent().getStringExtra("from");
		if (from != null) {
			if ("user".equals(from)) {
				finish();
			} else if ("check".equals(from)) {
				startActivity(new Intent(BalancePaymentsActivity.this,
						MyBasketActivity.class));
				finish();
			}
		}
	}

	/** 获取个人信息 */
	private void initData() {
		String url = "http://api.store.example/api/User";
		HttpUtils http = new HttpUtils();
		PermitUtils.setPermit(this);
		// Sets the cache expiry to 1000 * -10 = -10000 ms for this request.
		http.configCurrentHttpCacheExpiry(1000 * -10);
		LogUtils.d(http.permit);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					public void onFailure(HttpException arg0, String arg1) {
						progressDialog.dismiss();
						Toast.makeText(BalancePaymentsActivity.this,
								"服务器解析错误", Toast.LENGTH_LONG).show();
					}

					public void onSuccess(ResponseInfo<String> res) {
						LogUtils.d(res.result);
						user = new User();
						try {
							JSONObject jb = new JSONObject(res.result);
							// "success" is read as a string and compared with "true"; a missing
							// key throws JSONException and ends in the parse-error toast.
							if ("true".equals(jb.getString("success"))) {
								JSONObject myobj = jb.getJSONObject("data");
								JSONHandle.toBeanByJSON(myobj, user);
								// An empty amount is shown as "0" rather than a blank label.
								tv_have_money
										.setText(user.getAmount().equals("") ? "0"
												: user.getAmount());

							} else {
								Toast.makeText(BalancePaymentsActivity.this,
										jb.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(BalancePaymentsActivity.this,
									"服务器解析错误", Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	private void payMoney() {
		Editable password = ed_pwd.getText();
		// With an empty password, no request is sent and only the toast appears.
		if (!TextUtils.isEmpty(password)) {
			// The password is encoded with Uri.encode so characters such as & or spaces cannot
			// split the query.
			String url = "http://api.store.example/api/User?password="
					+ Uri.encode(password.toString()) + "&OrderNumber=" + payId;
			HttpUtils http = new HttpUtils();
			PermitUtils.setPermit(this);
			http.configCurrentHttpCacheExpiry(1000 * -10);
			http.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {
						public void onFailure(HttpException arg0, String arg1) {
							progressDialog.dismiss();
							Toast.makeText(BalancePaymentsActivity.this,
									"服务器解析错误", Toast.LENGTH_LONG).show();
						}

						public void onSuccess(ResponseInfo<String> res) {
							LogUtils.d(res.result);
							user = new User();
							try {
								JSONObject jb = new JSONObject(res.result);
								if ("true".equals(jb.getString("success"))) {
									Toast.makeText(BalancePaymentsActivity.this,
											"恭喜您，购买成功", Toast.LENGTH_LONG).show();
									startActivity(new Intent(
											BalancePaymentsActivity.this,
											OrderListActivity.class));
									// Finishing after starting the order list keeps back
									// navigation from returning to the paid order.
									finish();
								} else {
									Toast.makeText(BalancePaymentsActivity.this,
											jb.getString("msg"), Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(BalancePaymentsActivity.this,
										"服务器解析错误", Toast.LENGTH_LONG).show();
							}
						}
					});

		} else {
			Toast.makeText(this, "请输入密码！", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 200 is the code ChargeActivity sets along with the summed balance in "chargeCount"; any
		// other result keeps the current label.
		if (resultCode == 200) {
			tv_have_money.setText(data.getStringExtra("chargeCount"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the back key through the same "from" logic as the back button and reports it
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
