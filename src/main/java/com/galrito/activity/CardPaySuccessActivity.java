/*
 * Confirmation screen shown after a recharge card is redeemed; the back button and the title both
 * just finish it, returning to whatever activity lies beneath.
 */
package com.galrito.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galrito.R;

public class CardPaySuccessActivity extends Activity {

	private ImageButton button_back;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_card_payments);
		button_back = (ImageButton) findViewById(R.id.button_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The title acts as a second back control, identical to button_back.
		tv_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
