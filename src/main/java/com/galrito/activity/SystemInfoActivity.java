/*
 * Shows stored SystemInfo messages from the local database and deletes the checked ones. The
 * handler is passed to SystemInfoAdapter. Message 1 makes it recount the checked items so it can
 * show or hide the delete button; onCreate and each delete send that message themselves.
 * getChecked scans infos on every call, so the button follows the isChecked flags held on the list
 * items.
 */
package com.galrito.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galrito.R;
import com.galrito.adapter.SystemInfoAdapter;
import com.galrito.bean.SystemInfo;

import java.util.ArrayList;
import java.util.List;

/** 系统消息：勾选后可删除 */
@ContentView(R.layout.system_info_list)
public class SystemInfoActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.system_info_list)
	private ListView system_info_list;
	@ViewInject(R.id.info_delete_btn)
	private View info_delete_btn;
	private List<SystemInfo> infos;
	private SystemInfoAdapter adapter;
	private DbUtils db;

	/**
	 * Only message 1 is handled: it shows the delete button while at least one item is checked and
	 * hides it otherwise.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1)
				info_delete_btn.setVisibility(getChecked().isEmpty() ? View.GONE : View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		db = DbUtils.create(this);
		try {
			infos = db.findAll(SystemInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A null result and a failed query both fall back to an empty list, so the adapter never
		// receives null.
		if (infos == null)
			infos = new ArrayList<SystemInfo>();
		adapter = new SystemInfoAdapter(this, infos, handler);
		system_info_list.setAdapter(adapter);
		info_delete_btn.setOnClickListener(this);
		// Sets the initial button state from the items just loaded.
		handler.sendEmptyMessage(1);
	}

	private List<SystemInfo> getChecked() {
		List<SystemInfo> checked = new ArrayList<SystemInfo>();
		for (SystemInfo info : infos) {
			if (info.isChecked())
				checked.add(info);
		}
		return checked;
	}

	@Override
	public void onClick(View v) {
		List<SystemInfo> checked = getChecked();
		try {
			// Rows are deleted from the database first; the in-memory list changes only if
			// deleteAll does not throw.
			db.deleteAll(checked);
			infos.removeAll(checked);
			adapter.notifyDataSetChanged();
			handler.sendEmptyMessage(1);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
