/*
 * Offers two recharge routes: card redemption, which receives the incoming countMoney and
 * OrderNumber, and online recharge, which receives the saved user name. When either child returns
 * RESULT_OK with "chargeCount", that amount is added to the incoming countMoney. The sum, rounded
 * to two decimals, goes back to the caller with result code 200.
 */
package com.galrito.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galrito.R;
import com.galrito.util.SystemSettingSharedPreferencesUtils;

import java.math.BigDecimal;

public class ChargeActivity extends Activity implements View.OnClickListener {
	private View backView, card_charge_rl, zfb_charge_rl;
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);
		backView = findViewById(R.id.back_rl);
		card_charge_rl = findViewById(R.id.card_charge_rl);
		zfb_charge_rl = findViewById(R.id.zfb_charge_rl);
		backView.setOnClickListener(this);
		card_charge_rl.setOnClickListener(this);
		zfb_charge_rl.setOnClickListener(this);
		userName = new SystemSettingSharedPreferencesUtils(this).readStr(
				"userName", "");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_rl:
			finish();
			break;
		case R.id.card_charge_rl:
			Intent intent=new Intent(this,CardPaymentsActivity.class);
			// Extras are copied only when present, so absent values stay absent in
			// CardPaymentsActivity.
			Intent data = getIntent();
			String countMoney = data.getStringExtra("countMoney");
			if(countMoney!=null){
				intent.putExtra("countMoney", countMoney);
			}
			String orderNumber = data.getStringExtra("OrderNumber");
			if(orderNumber!=null){
				intent.putExtra("OrderNumber", orderNumber);
			}
			startActivityForResult(intent, 1);
			break;
		case R.id.zfb_charge_rl:
			Intent intent2=new Intent(this,OnlineChargeActivity.class);
			intent2.putExtra("account", userName);
			startActivityForResult(intent2, 2);
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			String chargeCount = data.getStringExtra("chargeCount");
			if(chargeCount!=null){
				String countMoney = getIntent().getStringExtra("countMoney");
				String accountRemail = TextUtils.isEmpty(countMoney) ? "0" : countMoney.replace("\uffe5", "");
				double du = Double.parseDouble(chargeCount) + Double.parseDouble(accountRemail);
				BigDecimal bigDecimal = new BigDecimal(du);
				// Rounds half-up to two places, so 0.1 + 0.2 = 0.30000000000000004 becomes 0.3.
				du = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				data.putExtra("chargeCount", du+"");
				// Reuses the child's intent with "chargeCount" overwritten by the total; 200 is
				// the code BalancePaymentsActivity checks for.
				setResult(200, data);
				finish();
			}
		}
	}
}
