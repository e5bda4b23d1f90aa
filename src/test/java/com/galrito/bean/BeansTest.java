package com.galrito.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galrito.util.JSONHandle;
import com.galrito.util.PermitUtils;
import com.galrito.util.SystemSettingSharedPreferencesUtils;
import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeansTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void jsonFillsVegetablesAddressAndOrder() throws Exception {
		Vegetables vb = new Vegetables();
		JSONHandle.toBeanByJSON(new JSONObject("{\"id\":\"7\",\"name\":\"菠菜\",\"price\":3.5,"
				+ "\"oprice\":4.0,\"img\":\"http://h/p.png\",\"size\":\"500\",\"size_unit\":\"g\",\"unit\":\"份\",\"unknown\":1}"), vb);
		assertEquals(Arrays.asList("7", "菠菜", "3.5", "4.0", "http://h/p.png", "500", "g", "份"), Arrays.asList(vb.getId(),
				vb.getName(), vb.getPrice(), vb.getOprice(), vb.getImg(), vb.getSize(), vb.getSize_unit(), vb.getUnit()));

		UserAddr ua = new UserAddr();
		JSONHandle.toBeanByJSON(new JSONObject("{\"AID\":\"3\",\"name\":\"张三\",\"phone\":\"13800138000\",\"flag\":\"1\","
				+ "\"fullAddress\":\"北京东城\",\"province\":{\"code\":\"11\",\"name\":\"北京\"},"
				+ "\"city\":{\"code\":\"1101\",\"name\":\"北京\"},\"area\":{\"code\":\"110101\",\"name\":\"东城区\"},"
				+ "\"mpoint\":{\"code\":\"11010101\",\"name\":\"一号柜\"}}"), ua);
		assertEquals("3|张三|13800138000|1|北京东城", ua.getAID() + "|" + ua.getName() + "|" + ua.getPhone() + "|"
				+ ua.getFlag() + "|" + ua.getFullAddress());
		assertEquals("11北京", ua.getProvince().getCode() + ua.getProvince().getName());
		assertEquals("1101", ua.getCity().getCode());
		assertEquals("110101东城区", ua.getArea().getCode() + ua.getArea().getName());
		assertEquals("11010101一号柜", ua.getMpoint().getCode() + ua.getMpoint().getName());
		UserAddr copy = new UserAddr();
		copy.setProvince(ua.getArea().toString());
		assertEquals("110101东城区", copy.getProvince().getCode() + copy.getProvince().getName());
		assertEquals("", new UserAddr().getCity().getCode());

		Order order = new Order();
		JSONHandle.toBeanByJSON(new JSONObject("{\"ordernumber\":\"S1\",\"status\":0,\"createtime\":\"2026-12-16T10:05:00.123\","
				+ "\"goodslist\":[{\"id\":\"7\",\"name\":\"菠菜\",\"count\":2,\"price\":7.0,\"img\":\"u\"},"
				+ "{\"id\":\"8\",\"name\":\"白菜\",\"count\":1,\"price\":2.5,\"img\":\"v\"}]}"), order);
		assertEquals("S1|0|2026-12-16T10:05:00.123", order.getOrdernumber() + "|" + order.getStatus() + "|" + order.getCreatetime());
		assertEquals(2, order.getGoodslist().size());
		Goods g = order.getGoodslist().get(1);
		assertEquals("8|白菜|1|2.5|v", g.getId() + "|" + g.getName() + "|" + g.getCount() + "|" + g.getPrice() + "|" + g.getImg());
	}

	@Test
	public void savedUserIsReadBack() {
		User user = new User();
		user.setLoginName("galrito");
		user.setName("张三");
		user.setAmount("500.00");
		new SystemSettingSharedPreferencesUtils(ctx).saveAccount(user);
		User read = new SystemSettingSharedPreferencesUtils(ctx).readUser();
		assertEquals("galrito|张三|500.00", read.getLoginName() + "|" + read.getName() + "|" + read.getAmount());
	}

	@Test
	public void defaultAddressSortsFirst() {
		List<UserAddr> addrs = new ArrayList<UserAddr>();
		for (String f : new String[] { "0", "0", "1", "0" }) {
			UserAddr ua = new UserAddr();
			ua.setFlag(f);
			ua.setAID(String.valueOf(addrs.size()));
			addrs.add(ua);
		}
		Collections.sort(addrs, new AddrCompare());
		assertEquals("2", addrs.get(0).getAID());
		assertTrue("0".equals(addrs.get(1).getAID()) && "3".equals(addrs.get(3).getAID()));
	}

	@Test
	public void permitIsUserIdAndSaltedMd5() {
		new SystemSettingSharedPreferencesUtils(ctx).saveStr("userId", "1");
		PermitUtils.setPermit(ctx);
		assertEquals("1,83975ad876dd63599319871745a56cd1", HttpUtils.permit);
	}
}
