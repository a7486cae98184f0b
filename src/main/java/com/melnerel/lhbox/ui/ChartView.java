/*
 * Draws a bar chart straight onto the canvas: a header image on the left, then one column per
 * topData entry. Each column has a stretched body image, a bar scaled against the largest value,
 * the value at the top and the matching botData label at the bottom. init must supply both arrays
 * and a Context before the view draws. The columns share the display width minus 8 dp.
 */
package com.melnerel.lhbox.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.melnerel.lhbox.R;
import com.melnerel.lhbox.util.ConverterMgr;

public class ChartView extends View {
	private Paint paint = new Paint();
	private String[] topData, botData;
	Context context;

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public ChartView(Context context) {
		super(context);
		this.context = context;

	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void init(String[] topData, String[] botData, Context context) {
		this.topData = topData;
		this.botData = botData;
		this.context = context;
		paint.setAntiAlias(true);

	}

	protected void onDraw(Canvas canvas) {
		// topData sets the column count and must hold at least one integer string. botData is read
		// at the same indices, so it needs at least as many entries.
		int columnCount = topData.length;

		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int margin = ConverterMgr.dip2px(8);
		// Uses the whole display width, not the view's own width, minus an 8 dp margin.
		int width = manager.getDefaultDisplay().getWidth() - margin;
		int height = manager.getDefaultDisplay().getHeight();

		Bitmap head = BitmapFactory.decodeResource(getResources(),
				R.drawable.report_head);
		Bitmap headBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.head);

		Bitmap bottom = BitmapFactory.decodeResource(getResources(),
				R.drawable.bottom);

		canvas.drawBitmap(head, 0, 0, paint);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.report_body);
		// Integer division: 1000 px left after the header with 7 columns gives 142 px per column.
		int itemwidth = ((width - head.getWidth()) / columnCount);
		Bitmap itemBitmap = Bitmap.createScaledBitmap(bitmap, itemwidth,
				bitmap.getHeight(), true);

		// 找出最大值，用于计算柱高
		int max = Integer.parseInt(topData[0]);
		for (int z = 0; z < topData.length; z++) {
			int value = Integer.parseInt(topData[z]);
			if (value > max) {
				max = value;
			}
		}

		for (int i = 0; i < columnCount; i++) {
			int left = head.getWidth();
			int fontsize = ConverterMgr.dip2px(12);
			// The repeated expression rounds the space after the header down to a multiple of
			// columnCount, so each step equals itemwidth. For example, 1000 - 1000 % 7 = 994, and
			// column 3 starts 994 * 3 / 7 = 426 px past the header.
			canvas.drawBitmap(
					itemBitmap,
					left
							+ (width - head.getWidth() - ((width - head
									.getWidth()) % columnCount)) * i / columnCount, 0,
					paint);

			paint.setColor(Color.parseColor("#debb91"));
			paint.setTextSize(fontsize);
			paint.setTextAlign(Paint.Align.CENTER);
			// The float cast comes before dividing by max. Value 6 with max 12 and 200 px between
			// the head and bottom images gives a 100 px bar.
			float barHeight = (float) Integer.parseInt(topData[i])
					/ max
					* (bitmap.getHeight() - bottom.getHeight() - headBitmap.getHeight());
			// Adding half a column (994 / 14 = 71) centres the text under CENTER alignment. Labels
			// sit 8 px above the body image's bottom, and values sit at y = 20.
			canvas.drawText(
					botData[i],
					left
							+ ((width - head.getWidth() - ((width - head
									.getWidth()) % columnCount)) / (2 * columnCount))
							+ (width - head.getWidth() - ((width - head
									.getWidth()) % columnCount)) * i / columnCount,
					bitmap.getHeight() - 8, paint);
			canvas.drawText(
					topData[i],
					left
							+ ((width - head.getWidth() - ((width - head
									.getWidth()) % columnCount)) / (2 * columnCount))
							+ (width - head.getWidth() - ((width - head
									.getWidth()) % columnCount)) * i / columnCount, 20,
					paint);

			paint.setColor(Color.parseColor("#AC8D6A"));
			// The bar spans from 5 px inside the column's left edge to 4 px short of its right
			// edge, rising barHeight pixels from the top of the bottom image's area.
			canvas.drawRect(left
					+ 5
					+ (width - head.getWidth() - ((width - head.getWidth()) % columnCount))
					* i / columnCount, bitmap.getHeight() - bottom.getHeight() - barHeight,
					left
							+ (width - head.getWidth() - ((width - head
									.getWidth()) % columnCount)) / columnCount
							+ (width - head.getWidth() - ((width - head
									.getWidth()) % columnCount)) * i / columnCount - 4,
					bitmap.getHeight() - bottom.getHeight(), paint);
		}

	}

}
