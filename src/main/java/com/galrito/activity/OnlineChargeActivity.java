/*
 * Takes a recharge amount and passes it, with the account from the launching Intent, to
 * OnlinePayService.pay. When the call returns true, the page returns RESULT_OK with the amount
 * under "chargeCount". The amount is only checked for being non-empty after trimming, so its
 * numeric format is left to the pay call. A false result shows an alert and keeps the page open.
 */
package com.galrito.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galrito.R;
import com.galrito.pay.OnlinePayService;
import com.galrito.util.PermitUtils;

/** 在线充值 */
@ContentView(R.layout.online_charge)
public class OnlineChargeActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.charge_amount)
	private EditText charge_amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		findViewById(R.id.online_recharge).setOnClickListener(this);
		findViewById(R.id.charge_button_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click other than back is treated as the recharge button.
		if (v.getId() == R.id.charge_button_back) {
			finish();
			return;
		}
		String amount = charge_amount.getText().toString().trim();
		if (TextUtils.isEmpty(amount)) {
			Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
		} else if (OnlinePayService.pay(getIntent().getStringExtra("account"), amount)) {
			Intent data = new Intent();
			// The amount goes back as the entered string, e.g. "50", not as a number.
			data.putExtra("chargeCount", amount);
			setResult(RESULT_OK, data);
			finish();
		} else {
			PermitUtils.showAlert(this, "支付未完成，充值失败");
		}
	}
}
