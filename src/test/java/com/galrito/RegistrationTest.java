/*
 * Walks a new user through registration against the server. RegisterActivity checks that the two
 * passwords match and that the name is free. PhoneVerificationActivity sends an SMS code, which
 * the test reads from the server, and checks it. PerfectInfoActivity then saves the first address
 * and opens ActivityMain. fillAddress() is static and takes the running test, so AccountTest can
 * reuse it with its own await.
 */
package com.galrito;

import static com.galrito.MainTabsTest.text;
import static com.galrito.MainTabsTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.galrito.activity.*;
import com.galrito.bean.UserAddr;
import com.galrito.util.PermitUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A new user: RegisterActivity, the SMS code of PhoneVerificationActivity, then the address in PerfectInfoActivity. */
public class RegistrationTest extends ServerTest {

	/** Chooses the first region on each of the four spinners as it loads, then saves the address. */
	static void fillAddress(ServerTest t, PerfectInfoActivity p, String name, String phone) {
		// Each spinner fills asynchronously, so it is awaited before its first entry is chosen.
		for (int id : new int[] { R.id.spSex_1, R.id.spSex_2, R.id.spSex_3, R.id.spSex_4 }) {
			Spinner s = p.findViewById(id);
			t.await(() -> s.getAdapter() != null && s.getAdapter().getCount() > 0);
			s.setSelection(0);
			// Calls the listener directly with position 0, so the choice reaches the activity now
			// rather than whenever the spinner reports its selection.
			s.getOnItemSelectedListener().onItemSelected(s, null, 0, 0);
		}
		type(p, R.id.et_user, name);
		type(p, R.id.et_phonenumber, phone);
		p.findViewById(R.id.bt_save).performClick();
	}

	@Test
	public void registeringBindsThePhoneAndSavesTheAddress() {
		RegisterActivity r = start(RegisterActivity.class, null);
		type(r, R.id.register_et_name, "galrito");
		type(r, R.id.register_et_password, "abc123");
		type(r, R.id.register_et_confirmation_password, "abc124");
		r.findViewById(R.id.register_bt_register).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(r, R.id.register_et_confirmation_password, "abc123");
		r.findViewById(R.id.register_bt_register).performClick();
		// The seeded user galrito already exists.
		await(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		type(r, R.id.register_et_name, "xiaoming");
		r.findViewById(R.id.register_bt_register).performClick();
		await(r::isFinishing);
		// The new account is stored as user id "2" as soon as it registers.
		assertEquals("2", PermitUtils.getUserId(r));
		Intent i = shadowOf(r).getNextStartedActivity();
		assertEquals("xiaoming", i.getStringExtra("username"));
		// The name and password travel on to the phone step in the intent.
		assertEquals("abc123", i.getStringExtra("password"));

		PhoneVerificationActivity v = start(PhoneVerificationActivity.class, i);
		type(v, R.id.phone_et_no, "13700137000");
		v.findViewById(R.id.getcodes).performClick();
		await(() -> "验证码已发送请注意查收".equals(text(v, R.id.tv_prompt)));
		String code = server.smsCode("xiaoming");
		// Picks a code that surely differs from the real one: 111111 if the real code is 000000,
		// else 000000.
		type(v, R.id.phone_et_password, code.equals("000000") ? "111111" : "000000");
		v.findViewById(R.id.phone_verfication_bt_phone_verfication).performClick();
		await(() -> "验证码错误".equals(text(v, R.id.tv_prompt)));
		type(v, R.id.phone_et_password, code);
		v.findViewById(R.id.phone_verfication_bt_phone_verfication).performClick();
		await(() -> "恭喜您，注册成功".equals(ShadowToast.getTextOfLatestToast()));
		// Advances the main looper's clock by two seconds so the delayed start of the address
		// screen runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		i = shadowOf(v).getNextStartedActivity();
		assertEquals(PerfectInfoActivity.class.getName(), i.getComponent().getClassName());

		PerfectInfoActivity p = start(PerfectInfoActivity.class, i);
		fillAddress(this, p, "小明", "13700137000");
		await(p::isFinishing);
		assertEquals(ActivityMain.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		AddressListActivity list = start(AddressListActivity.class, null);
		ListView lv = list.findViewById(R.id.list_addrs);
		await(() -> lv.getAdapter() != null);
		UserAddr a = (UserAddr) lv.getAdapter().getItem(0);
		assertEquals("小明", a.getName());
		// The first region of each spinner leads to the pickup point checked here, and the first
		// saved address carries flag "1".
		assertEquals("东城区1号自提柜", a.getMpoint().getName());
		assertEquals("1", a.getFlag());
	}

	@Test
	public void anAddressIsNotSavedWithoutItsRegions() {
		// Port 1 has no server, so every region request fails. startServer sets the property again
		// for the next test.
		System.setProperty("galrito.server", "http://127.0.0.1:1"); // the region requests fail
		PerfectInfoActivity p = start(PerfectInfoActivity.class, null);
		type(p, R.id.et_user, "小明");
		type(p, R.id.et_phonenumber, "13700137000");
		p.findViewById(R.id.bt_save).performClick();
		// With no regions loaded, the save is refused on the screen itself.
		assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
	}
}
