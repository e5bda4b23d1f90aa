package com.galrito;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.galrito.activity.ActivityMain;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The start: the shop server stand-in and ActivityMain under Robolectric; prints the screen's text, saves target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTest {

	@Test
	public void start() throws Exception {
		ActivityMain main = start(ActivityMain.class, null);
		// Robolectric's TabHost shadow adds the tab indicators to the TabHost itself: put them in its TabWidget, as on a device.
		TabHost tabHost = (TabHost) main.findViewById(R.id.tabhost);
		while (tabHost.getChildCount() > 1) {
			View tab = tabHost.getChildAt(1);
			tabHost.removeView(tab);
			tabHost.getTabWidget().addView(tab, new LinearLayout.LayoutParams(0, -1, 1f));
		}
		tabHost.getTabWidget().setCurrentTab(tabHost.getCurrentTab());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View root = main.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		collect(root, text);
		System.out.println("ActivityMain shows:" + text);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/start.png");
	}

	private static void collect(View v, StringBuilder text) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			text.append("\n  ").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), text);
	}
}
