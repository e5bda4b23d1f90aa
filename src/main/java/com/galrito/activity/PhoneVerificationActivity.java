/*
 * Lets a user, who arrives with a username in the launching intent, request an SMS code for a
 * phone number, submit that code, and then bind the number to the account. Tapping the get-code
 * button calls getCode, and a successful reply starts timeCount. A Timer then posts message 101
 * once a second to the main-thread handler, which counts the shared time field down and restores
 * the button at zero. The submit button calls getVerfication, whose success stops the countdown
 * and chains into bindPhone, which on success opens the profile-completion screen after two
 * seconds.
 */
package com.galrito.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerificationActivity extends Activity implements
        View.OnClickListener {

    private TextView tv_prompt;
    private TextView tv_title;
    private ImageButton img_back;

    private ProgressDialog progressDialog;

    private EditText phone_et_no;
    private EditText phone_et_password;
    private Button user_phone_code_btn;
    private TextView timeView;

    private String username;
    private String password;

    private Timer timer;
    /**
     * Seconds left in the code countdown, shared by the Timer-driven handler and the reset points,
     * which all set it back to 300.
     */
    private int time = 300;

    // 处理验证码倒计时
    private Handler handler = new Handler() {
        // Runs on the main thread, since the handler is created while the activity is constructed,
        // so the views can be changed here even though the messages come from the Timer thread.
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                // Once the count is used up, the timer stops, the button reappears and time
                // returns to 300 so the next request starts a full countdown.
                if (time <= 0) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    timeView.setVisibility(View.GONE);
                    user_phone_code_btn.setVisibility(View.VISIBLE);
                    time = 300;
                    return;
                }
                // Shows the value first, then decrements it: starting from 300, the first tick
                // shows 300, the 300th shows 1, and the 301st finds 0, so the label stays up for
                // about 301 seconds.
                timeView.setText("剩余" + time-- + "秒");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verification);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍候..");

        // username is sent with each of the three requests below.
        username = getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password");

        img_back = (ImageButton) findViewById(R.id.img_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_prompt = (TextView) findViewById(R.id.tv_prompt);
        phone_et_no = (EditText) findViewById(R.id.phone_et_no);
        phone_et_password = (EditText) findViewById(R.id.phone_et_password);
        // Back stops the countdown and opens the account screen explicitly rather than relying on
        // the back stack.
        img_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (timer != null) {
                    timer.cancel();
                }
                time = 300;
                startActivity(new Intent(PhoneVerificationActivity.this,
                        UserAccountActivity.class));
                finish();
            }
        });
        tv_title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (timer != null) {
                    timer.cancel();
                }
                time = 300;
                finish();
            }
        });

        // Setting the activity as listener replaces the anonymous title listener set just above,
        // so a title tap goes through onClick, which only finishes; the timer is then cancelled in
        // onDestroy.
        findViewById(R.id.tv_title).setOnClickListener(this);
        user_phone_code_btn = (Button) findViewById(R.id.getcodes);
        timeView = (TextView) findViewById(R.id.code_time_v);
        user_phone_code_btn.setOnClickListener(this);
        findViewById(R.id.phone_verfication_bt_phone_verfication)
                .setOnClickListener(this);
    }

    // 获取验证码
    private void getCode() {
        // Only emptiness is checked here; the 11-character rule is enforced later by check()
        // inside bindPhone.
        if (TextUtils.isEmpty(phone_et_no.getText())) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
            return;
        } else {
            // 获取验证码网络请求
            progressDialog.show();
            // Username and the trimmed phone number are percent-encoded so spaces or symbols
            // cannot break the query string.
            String url = "http://api.vendor.example/api/login?username="
                    + Uri.encode(username) + "&phoneNum="
                    + Uri.encode(phone_et_no.getText().toString().trim());
            System.out.println("*****verifacation*****" + url);
            HttpUtils http = new HttpUtils();
            PermitUtils.setPermit(this);
            http.send(HttpRequest.HttpMethod.GET, url,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtils.d(responseInfo.result);
                            try {
                                JSONObject jb = new JSONObject(
                                        responseInfo.result);
                                // Comparing against the string "true" works whether the server
                                // sends a JSON boolean or a string, because org.json getString
                                // coerces the value; a missing success or error key throws
                                // JSONException, which is only printed.
                                if ("true".equals(jb.getString("success"))) {
                                    Toast.makeText(PhoneVerificationActivity.this,
                                            "验证码已发送请注意查收",
                                            Toast.LENGTH_LONG).show();
                                    tv_prompt.setText("验证码已发送请注意查收");
                                    // The countdown starts only after the server confirms the code
                                    // was sent, so a failed request leaves the button visible for
                                    // a retry.
                                    timeCount();
                                } else {
                                    Toast.makeText(PhoneVerificationActivity.this,
                                            jb.getString("error"),
                                            Toast.LENGTH_LONG).show();
                                    tv_prompt.setText(jb.getString("error"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Placed after the try/catch so the dialog is dismissed even when
                            // parsing fails.
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Toast.makeText(PhoneVerificationActivity.this, msg,
                                    Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    // 提交验证码
    private void getVerfication() {
        // The checks give one message at a time, in order: missing phone, missing code, then a
        // code containing non-digits.
        if (TextUtils.isEmpty(phone_et_no.getText())) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
            return;
        } else if (TextUtils.isEmpty(phone_et_password.getText())) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
            return;
        } else if (!TextUtils.isDigitsOnly(phone_et_password.getText())) {
            Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // Same endpoint as in getCode but with a code parameter instead of phoneNum, so the phone
        // number is not sent in this step.
        String url = "http://api.vendor.example/api/login?username="
                + Uri.encode(username) + "&code="
                + Uri.encode(phone_et_password.getText().toString().trim());
        HttpUtils http = new HttpUtils();
        PermitUtils.setPermit(this);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d(responseInfo.result);
                try {
                    JSONObject jb = new JSONObject(responseInfo.result);
                    if ("true".equals(jb.getString("success"))) {
                        // A verified code ends the countdown the same way the handler does at
                        // zero, so the get-code button is usable again if binding then fails.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timeView.setVisibility(View.GONE);
                        user_phone_code_btn.setVisibility(View.VISIBLE);
                        time = 300;
                        // Binding runs only after verification succeeds and re-reads the phone
                        // field, so the number bound is whatever the field holds at this moment.
                        bindPhone();
                    } else {
                        Toast.makeText(PhoneVerificationActivity.this,
                                jb.getString("msg"), Toast.LENGTH_LONG).show();
                        tv_prompt.setText(jb.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(PhoneVerificationActivity.this, msg,
                        Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Returns true only for a non-empty number of exactly 11 characters, showing a toast for the
     * first rule that fails; a 10-character entry, for example, yields false with the
     * correct-number prompt.
     */
    private boolean check() {
        boolean flag = false;
        if (TextUtils.isEmpty(phone_et_no.getText())) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (phone_et_no.getText().length() != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    // 手机绑定网络请求
    private void bindPhone() {
        if (!check())
            return;
        progressDialog.show();
        // The phone number is encoded but not trimmed here, and Email is sent with an empty value.
        String url = "http://api.vendor.example/api/User?Name=" + Uri.encode(username) + "&PhoneNum="
                + Uri.encode(phone_et_no.getText().toString()) + "&Email=";
        HttpUtils http = new HttpUtils();
        PermitUtils.setPermit(this);
        http.configCurrentHttpCacheExpiry(-10000);  //设置缓存时间
        LogUtils.d(HttpUtils.permit);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                progressDialog.dismiss();
                Toast.makeText(PhoneVerificationActivity.this, arg1,
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> res) {
                LogUtils.d(res.result);
                try {
                    JSONObject jb = new JSONObject(res.result);
                    if ("true".equals(jb.getString("success"))) {
                        Toast.makeText(PhoneVerificationActivity.this,
                                "恭喜您，注册成功", Toast.LENGTH_SHORT).show();
                        // The two-second delay lets the success toast be seen before this screen
                        // is replaced and finished.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                //注册成功后，跳转到完善个人信息界面
                                Intent intent = new Intent(PhoneVerificationActivity.this,
                                        PerfectInfoActivity.class);
                                // Passed as a boolean extra for PerfectInfoActivity to read.
                                intent.putExtra("registerSuccess", true);
                                startActivity(intent);
                                PhoneVerificationActivity.this.finish();
                            }
                        }, 2000);
                    } else {
                        Toast.makeText(PhoneVerificationActivity.this,
                                jb.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the other two callbacks, a parse failure here is also reported to the
                    // user.
                    Toast.makeText(PhoneVerificationActivity.this, "服务器解析错误",
                            Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getcodes:
                // The label is reset to the full count before the request, so a stale value from
                // an earlier countdown is not shown when timeCount reveals it.
                timeView.setText("剩余300秒");
                getCode();
                break;
            case R.id.phone_verfication_bt_phone_verfication:
                getVerfication();
                break;
            case R.id.tv_title:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 验证码计时
     */
    private void timeCount() {
        user_phone_code_btn.setVisibility(View.GONE);
        timeView.setVisibility(View.VISIBLE);

        // 倒计时
        if (timer != null) {
            timer.cancel();
        }
        // The Timer runs its task on its own background thread; the task only posts message 101,
        // leaving all counter and view changes to the handler, with the first tick after one
        // second and then every second.
        timer = new Timer("倒计时");
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(101);
            }
        }, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer on destruction so it no longer posts messages for this activity's views.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
