/*
 * Draws the same bar chart as a strip with fixed-width columns of 30 dp each, so the content grows
 * with the number of entries instead of fitting the screen. init must supply topData, botData and
 * a Context before measuring or drawing, since onMeasure also reads topData.
 */
package com.melnerel.lhbox.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.melnerel.lhbox.R;
import com.melnerel.lhbox.util.ConverterMgr;

public class ChartViewTwo extends ScrollView {
	private Paint paint = new Paint();
	private String[] topData, botData;
	private Context context;

	public ChartViewTwo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public ChartViewTwo(Context context) {
		super(context);
		this.context = context;

	}

	public ChartViewTwo(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void init(String[] topData, String[] botData, Context context) {
		this.topData = topData;
		this.botData = botData;
		this.context = context;
		paint.setAntiAlias(true);

	}

	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int columnCount = topData.length;
		int itemwidth = ConverterMgr.dip2px(30);
		// Sets its size without consulting the parent's specs: the width is one column per entry
		// plus one more, and the height is a fixed 1000 px. With 10 entries and 30 dp at density
		// 2.0, the width is 11 * 60 = 660 px.
		setMeasuredDimension((columnCount + 1) * itemwidth, 1000);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int columnCount = topData.length;

		int itemwidth = ConverterMgr.dip2px(30);
		Bitmap head = BitmapFactory.decodeResource(getResources(),
				R.drawable.report_head);
		Bitmap headBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.head);

		Bitmap bottom = BitmapFactory.decodeResource(getResources(),
				R.drawable.bottom);

		canvas.drawBitmap(head, 0, 0, paint);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.report_body);
		Bitmap itemBitmap = Bitmap.createScaledBitmap(bitmap, itemwidth,
				bitmap.getHeight(), true);

		// 找出最大值，用于计算柱高
		int max = Integer.parseInt(topData[0]);
		// The search starts from the first entry, so topData must not be empty, and every entry
		// must parse as an integer.
		for (int z = 0; z < topData.length; z++) {
			int value = Integer.parseInt(topData[z]);
			if (value > max) {
				max = value;
			}
		}

		for (int i = 0; i < columnCount; i++) {
			int left = head.getWidth();
			int fontsize = ConverterMgr.dip2px(12);
			// Column i starts i * itemwidth after the header image, for example 120 px past it for
			// i = 2 at 60 px per column.
			canvas.drawBitmap(itemBitmap, left + i * itemwidth, 0, paint);

			paint.setColor(Color.parseColor("#debb91"));
			paint.setTextSize(fontsize);
			paint.setTextAlign(Paint.Align.CENTER);
			// Casting max to float keeps the ratio fractional: value 3 of max 4 fills three
			// quarters of the space between the head and bottom images.
			float barHeight = Integer.parseInt(topData[i])
					/ (float) max
					* (bitmap.getHeight() - bottom.getHeight() - headBitmap
							.getHeight());
			// Half a column in from the column's left edge, matching the CENTER alignment set
			// above.
			canvas.drawText(botData[i],
					left + i * itemwidth + itemwidth / 2, bitmap.getHeight() - 8,
					paint);
			canvas.drawText(topData[i], left  + i
					* itemwidth + itemwidth / 2, 20, paint);

			paint.setColor(Color.parseColor("#AC8D6A"));
			canvas.drawRect(left + 5 + i * itemwidth, bitmap.getHeight()
					- bottom.getHeight() - barHeight, left + itemwidth + i * itemwidth
					- 4, bitmap.getHeight() - bottom.getHeight(), paint);
		}

	}

}
