/*
 * A custom view that draws a light grey ring with an arc in progressColor on top of it, swept 3.6
 * degrees per percent clockwise from twelve o'clock, and the percentage centred in the same
 * colour. setProgress and setCircleProgressColor each store a value and invalidate, so onDraw
 * picks up the change on the next frame. The drawing fits the largest square at the view's
 * top-left corner.
 */
package com.velveto.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A grey ring with an arc for 0-100 percent from the top, clockwise, and the percentage inside.
 */
public class CircleProgress extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progressColor = Color.BLUE;
    private int progress;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and turned into pixels. At density 2 the stroke is 8 px and the
        // text is 24 px.
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    public void setCircleProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamps to 0..100. For example, 130 becomes 100 and -5 becomes 0, so the arc never sweeps
        // past a full circle.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke so the stroke is not clipped. For a 100x80 view
        // with a 4 px stroke, size is 80 and the oval spans 2 to 78 on both axes.
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        oval.set(half, half, size - half, size - half);
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, ringPaint);
        ringPaint.setColor(progressColor);
        // -90 degrees points to twelve o'clock. At 25 percent the sweep is 90 degrees, so the arc
        // ends at three o'clock.
        canvas.drawArc(oval, -90, progress * 3.6f, false, ringPaint);
        textPaint.setColor(progressColor);
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // to centre the text vertically around size / 2.
        canvas.drawText(progress + "%", size / 2, size / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
