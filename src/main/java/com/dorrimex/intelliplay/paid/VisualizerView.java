package com.dorrimex.intelliplay.paid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws the last waveform given to updateVisualizer as connected lines across the view's width.
 * Samples are unsigned 8-bit (0..255, silence at 128); 0 is drawn at the bottom and 255 at the top.
 */
public class VisualizerView extends View {

	private byte[] mBytes;
	private float[] mPoints;
	private Paint mForePaint = new Paint();

	public VisualizerView(Context context) {
		super(context);
		mForePaint.setStrokeWidth(1f);
		mForePaint.setAntiAlias(true);
		mForePaint.setColor(Color.WHITE);
	}

	public void updateVisualizer(byte[] bytes) {
		mBytes = bytes;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mBytes == null || mBytes.length < 2) {
			return;
		}

		if (mPoints == null || mPoints.length < (mBytes.length - 1) * 4) {
			mPoints = new float[(mBytes.length - 1) * 4];
		}

		int width = getWidth();
		int height = getHeight();
		for (int i = 0; i < mBytes.length - 1; i++) {
			mPoints[i * 4] = width * i / (float) (mBytes.length - 1);
			mPoints[i * 4 + 1] = height - height * (mBytes[i] & 0xff) / 255f;
			mPoints[i * 4 + 2] = width * (i + 1) / (float) (mBytes.length - 1);
			mPoints[i * 4 + 3] = height - height * (mBytes[i + 1] & 0xff) / 255f;
		}

		canvas.drawLines(mPoints, 0, (mBytes.length - 1) * 4, mForePaint);
	}
}
