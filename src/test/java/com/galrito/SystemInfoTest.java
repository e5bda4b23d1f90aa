package com.galrito;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;

import com.galrito.activity.ActivityMain;
import com.galrito.activity.SystemInfoActivity;
import com.galrito.bean.SystemInfo;
import com.galrito.service.NotificationService;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** NotificationService stores and announces new system messages; SystemInfoActivity lists and deletes them. */
public class SystemInfoTest extends ServerTest {

	private void run() {
		ServiceController<NotificationService> c = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		await(() -> shadowOf(c.get()).isStoppedBySelf());
	}

	@Test
	public void newMessagesAreStoredNotifiedOpenTheAccountAndCanBeDeleted() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager nm = shadowOf(manager);
		run();
		assertEquals(0, nm.size());
		login();
		run();
		assertEquals(1, nm.size());
		assertEquals(1, DbUtils.create(app).findAll(SystemInfo.class).size());
		assertTrue(DbUtils.create(app).findById(SystemInfo.class, "1").getInfoContent().startsWith("欢迎"));
		Intent tap = shadowOf(nm.getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("notification", tap.getStringExtra("notification"));
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, tap).setup().get();
		assertEquals(3, ((FragmentTabHost) main.findViewById(R.id.tabhost)).getCurrentTab());
		manager.cancelAll();
		run();
		assertEquals(0, nm.size());
		assertEquals(1, DbUtils.create(app).findAll(SystemInfo.class).size());

		SystemInfo older = new SystemInfo();
		older.setId("9");
		older.setInfoContent("旧消息");
		DbUtils.create(app).save(older);
		SystemInfoActivity s = start(SystemInfoActivity.class, null);
		ListView lv = s.findViewById(R.id.system_info_list);
		assertEquals(2, lv.getAdapter().getCount());
		View delete = s.findViewById(R.id.info_delete_btn);
		assertEquals(View.GONE, delete.getVisibility());
		View row = lv.getAdapter().getView(1, null, lv);
		row.findViewById(R.id.system_info_item_check).performClick();
		settle();
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		settle();
		assertEquals(View.GONE, delete.getVisibility());
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("1", DbUtils.create(app).findAll(SystemInfo.class).get(0).getId());

		lv.getAdapter().getView(0, null, lv).findViewById(R.id.system_info_item_check).performClick();
		settle();
		delete.performClick();
		settle();
		assertEquals(0, lv.getAdapter().getCount());
		run();
		assertEquals(0, nm.size());
		assertTrue(DbUtils.create(app).findAll(SystemInfo.class).isEmpty());
	}
}
