/*
 * Draws a fixed A–Z column of letters. It asks for 24 dp of width and 26 lines of 12 sp text of
 * height unless the parent constrains it. Each letter is centred in an equal slice of the actual
 * height.
 */
package com.galrito.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** 列表旁的 A–Z 字母索引栏 */
public class SideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setColor(Color.parseColor("#666666"));
		paint.setTextAlign(Paint.Align.CENTER);
		// scaledDensity makes the text size follow the user's font scale.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = (int) (24 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec),
				resolveSize((int) (paint.getFontSpacing() * LETTERS.length), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = (float) getHeight() / LETTERS.length;
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			// Puts the glyph centre mid-cell. With cell 20 px, ascent -10 and descent 3, y = 20i +
			// (20 + 10 - 3) / 2 = 20i + 13.5.
			canvas.drawText(LETTERS[i], x, cell * i + (cell - paint.ascent() - paint.descent()) / 2, paint);
		}
	}
}
