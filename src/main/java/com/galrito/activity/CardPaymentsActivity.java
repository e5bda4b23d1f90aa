/*
 * Redeems a recharge card: the card code typed into the password field is sent as a GET query and
 * the server's reply decides the outcome. On success, the reply's "data" value is returned to the
 * caller as "chargeCount" with RESULT_OK. The user then confirms an alert, after which the success
 * screen opens and this one finishes. The back button and the title both finish with result code
 * 1, which ChargeActivity ignores because it acts only on RESULT_OK.
 */
package com.galrito.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.galrito.R;
import com.galrito.util.PermitUtils;
import com.galrito.util.SystemSettingSharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 充值卡充值支付页面 */

public class CardPaymentsActivity extends Activity implements
		android.view.View.OnClickListener {

	private ImageButton button_back;
	private TextView tv_title;
	private TextView tv_pay_money;
	private EditText ed_pwd;
	private Button pament_btn_pay;
	/**
	 * Read from settings with "" as default and shown in the tv_pay_money label.
	 */
	private String userName;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_payments);
		userName = new SystemSettingSharedPreferencesUtils(this).readStr(
				"userName", "");
		tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
		tv_pay_money.setText(userName);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		pament_btn_pay = (Button) findViewById(R.id.pament_btn_pay);
		pament_btn_pay.setOnClickListener(this);
		button_back = (ImageButton) findViewById(R.id.button_back);
		button_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候..");
	}

	/** 检查 */
	private boolean check() {
		// Only checks that the card field is non-empty; on false a toast is shown and no request
		// is made.
		boolean flag = true;
		if (TextUtils.isEmpty(ed_pwd.getText())) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
			flag = false;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			// Result 1 differs from RESULT_OK, so the caller treats leaving this screen as no
			// recharge.
			setResult(1);
			finish();
			break;
		case R.id.tv_title:
			setResult(1);
			finish();
			break;
		case R.id.pament_btn_pay:
			if (check()) {
				// Shown before sending; each callback dismisses it first, so it closes on both
				// failure and success.
				progressDialog.show();
				HttpUtils http = new HttpUtils();
				PermitUtils.setPermit(this);
				String result = "http://api.store.example/api/RechargeCard?card="
						+ Uri.encode(ed_pwd.getText().toString());
				http.send(HttpRequest.HttpMethod.GET, result,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								progressDialog.dismiss();
								LogUtils.d(arg0.toString() + "\r\n" + arg1);
								Toast.makeText(CardPaymentsActivity.this,
										"网络连接失败", Toast.LENGTH_LONG).show();

							}

							@Override
							public void onSuccess(ResponseInfo<String> resp) {
								LogUtils.d(resp.result.toString());
								progressDialog.dismiss();
								try {
									JSONObject jb = new JSONObject(
											resp.result.toString());
									String success = jb.getString("success");
									if ("true".equals(success)) {
										Intent data = new Intent();
										data.putExtra("chargeCount",
												jb.getString("data"));
										// The result is set before the alert so it is already in
										// place when the dialog's button calls finish.
										setResult(RESULT_OK, data);

										DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												startActivity(new Intent(
														CardPaymentsActivity.this,
														CardPaySuccessActivity.class));
												// Finishing here delivers the RESULT_OK data set
												// above to ChargeActivity, while the success screen
												// stays on top.
												finish();
											}
										};
										PermitUtils.showAlert(
												CardPaymentsActivity.this,
												"充值成功!", listener);
									} else {
										// The server's "msg" is shown; if it is missing,
										// JSONException leads to the parse-error toast.
										Toast.makeText(
												CardPaymentsActivity.this,
												jb.getString("msg"), Toast.LENGTH_LONG).show();
									}

								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(CardPaymentsActivity.this,
											"服务器解析错误", Toast.LENGTH_LONG).show();
								}

							}
						});
			}
			break;
		default:
			break;
		}
	}

}
