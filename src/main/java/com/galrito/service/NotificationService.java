/*
 * A started service that, when a user id is stored, fetches the system messages once. It saves the
 * ones not seen before into the local database and posts one notification for them, then stops
 * itself. Seen ids are kept in shared preferences as a comma-delimited string, so a message
 * received once is skipped even after its database row is deleted. Each path ends in stopSelf, and
 * START_NOT_STICKY keeps the system from recreating the service after it is killed.
 */
package com.galrito.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.galrito.R;
import com.galrito.activity.ActivityMain;
import com.galrito.bean.SystemInfo;
import com.galrito.util.JSONHandle;
import com.galrito.util.PermitUtils;
import com.galrito.util.SystemSettingSharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 取登录用户的系统消息，存下新消息并通知 */
public class NotificationService extends Service {
	private static final String CHANNEL = "system_info";

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind; the service runs only through start commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ("0".equals(PermitUtils.getUserId(this))) {
			stopSelf();
			return START_NOT_STICKY;
		}
		HttpUtils http = new HttpUtils();
		PermitUtils.setPermit(this);
		// The expiry is already in the past (-10000 ms), so a cached reply is never treated as
		// fresh.
		http.configCurrentHttpCacheExpiry(1000 * -10);
		http.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api/SystemInfo",
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d(msg);
						stopSelf();
					}

					@Override
					public void onSuccess(ResponseInfo<String> body) {
						LogUtils.d(body.result);
						try {
							JSONObject jb = new JSONObject(body.result);
							if ("true".equals(jb.getString("success"))) {
								saveNew(jb.getJSONArray("data"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (DbException e) {
							e.printStackTrace();
						}
						// Stops after every outcome of a successful request: a false success flag,
						// saved messages, or a parse or database error.
						stopSelf();
					}
				});
		return START_NOT_STICKY;
	}

	private void saveNew(JSONArray ja) throws JSONException, DbException {
		DbUtils db = DbUtils.create(this);
		// 已收到过的消息id，用户删除的消息不再存入和通知
		SystemSettingSharedPreferencesUtils sp = new SystemSettingSharedPreferencesUtils(this);
		// Defaults to ",", so ids are stored as ",a,b,c,". E.g. with ",5,7," id 7 is skipped and
		// id 9 turns it into ",5,7,9,".
		String received = sp.readStr("systemInfoIds", ",");
		int count = 0;
		String content = null;
		for (int i = 0; i < ja.length(); i++) {
			SystemInfo info = new SystemInfo();
			JSONHandle.toBeanByJSON(ja.getJSONObject(i), info);
			// Wrapping the id in commas keeps id 1 from matching inside 12.
			if (received.contains("," + info.getId() + ","))
				continue;
			received += info.getId() + ",";
			// Ids already in the database are skipped too, e.g. when the preference was cleared
			// but rows remain. They are still recorded as received above.
			if (db.findById(SystemInfo.class, info.getId()) == null) {
				db.save(info);
				count++;
				// Only the last new message's text is kept. The notification shows it with the
				// total count.
				content = info.getInfoContent();
			}
		}
		// Written after the loop. An exception midway skips this, so ids from that run are not
		// recorded.
		sp.saveStr("systemInfoIds", received);
		if (count > 0)
			showNotification(count, content);
	}

	private void showNotification(int count, String content) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Channels exist from API 26 on. Creating an existing channel id again changes nothing, so
		// this runs on each notification.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "系统消息",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		Intent intent = new Intent(this, ActivityMain.class);
		intent.putExtra("notification", "notification");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
		// extras each time.
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle("您有" + count + "条新的系统消息")
				.setContentText(content).setContentIntent(pi).setAutoCancel(true);
		// Fixed id 1, so a newer notification replaces the previous one instead of stacking.
		nm.notify(1, builder.build());
	}
}
