// Stand-in for the xUtils 2 library class HttpUtils, written for this project.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
	public static String permit;

	public void configCurrentHttpCacheExpiry(long expiry) {
	}

	public void send(HttpRequest.HttpMethod method, final String url, final RequestCallBack<String> callBack) {
		final String p = permit;
		inBackground(() -> {
			try {
				HttpURLConnection c = open(url);
				if (p != null) c.setRequestProperty("permit", p);
				int code = c.getResponseCode();
				if (code / 100 != 2) {
					String m = "HTTP " + code + " " + c.getResponseMessage();
					c.disconnect();
					onMain(() -> callBack.onFailure(new HttpException(m, null), m));
					return;
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try (InputStream in = c.getInputStream()) {
					byte[] b = new byte[8192];
					for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
				}
				c.disconnect();
				String body = new String(out.toByteArray(), StandardCharsets.UTF_8);
				onMain(() -> callBack.onSuccess(new ResponseInfo<>(body)));
			} catch (IOException | RuntimeException e) {
				onMain(() -> callBack.onFailure(new HttpException(e.toString(), e), e.toString()));
			}
		});
	}

	static void inBackground(Runnable r) {
		Thread t = new Thread(r, "xutils-stand-in");
		t.setDaemon(true);
		t.start();
	}

	static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	// Opens the URL, sent to the server of the system property galrito.server when set.
	static HttpURLConnection open(String url) throws IOException {
		String head = "", rest = url;
		int i = url.indexOf("://");
		if (i >= 0) {
			int j = i + 3;
			while (j < url.length() && "/?#".indexOf(url.charAt(j)) < 0) j++;
			head = url.substring(0, j);
			rest = url.substring(j);
			String server = System.getProperty("galrito.server");
			if (server != null && !server.isEmpty()) head = server.replaceAll("/+$", "");
			if (!rest.startsWith("/")) rest = "/" + rest;
		}
		StringBuilder sb = new StringBuilder(head);
		byte[] b = rest.getBytes(StandardCharsets.UTF_8);
		for (int k = 0; k < b.length; k++) {
			int c = b[k] & 0xff;
			boolean escaped = c == '%' && k + 2 < b.length && hex(b[k + 1]) && hex(b[k + 2]);
			if (escaped || c > 0x20 && c < 0x7f && c != '%' && "\"<>\\^`{|}[]".indexOf(c) < 0) sb.append((char) c);
			else sb.append(String.format("%%%02X", c));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(sb.toString()).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		return c;
	}

	private static boolean hex(byte x) {
		return Character.digit((char) x, 16) >= 0;
	}
}
