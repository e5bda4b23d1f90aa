// Stand-in for the xUtils 2 library class BitmapUtils, written for this project.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

public class BitmapUtils {
	// The last uri asked for each view (main thread only), so a recycled list row keeps only its latest picture.
	private static final Map<View, String> wanted = new WeakHashMap<>();

	public BitmapUtils(Context context) {
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		wanted.put(container, uri);
		HttpUtils.inBackground(() -> {
			Bitmap bitmap = null;
			try {
				HttpURLConnection c = HttpUtils.open(uri);
				if (c.getResponseCode() / 100 == 2) {
					try (InputStream in = c.getInputStream()) {
						bitmap = BitmapFactory.decodeStream(in);
					}
				}
				c.disconnect();
			} catch (Exception e) {
				bitmap = null;
			}
			final Bitmap result = bitmap;
			HttpUtils.onMain(() -> {
				if (!wanted.containsKey(container) || !Objects.equals(wanted.get(container), uri)) return;
				wanted.remove(container);
				if (result != null) callBack.onLoadCompleted(container, uri, result, new BitmapDisplayConfig(), BitmapLoadFrom.URI);
				else callBack.onLoadFailed(container, uri, null);
			});
		});
	}
}
