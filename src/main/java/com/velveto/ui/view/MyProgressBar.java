/*
 * Draws a progress bar with a text label. setProgress and setText store their values and call
 * invalidate. onDraw works from the current width: it measures the label first and gives the bar
 * the width that remains, less an 8 dp gap. It then paints the filled part over a light gray
 * track.
 */
package com.velveto.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.velveto.R;

/**
 * A horizontal bar filled to 0-100 percent, with a text label (e.g. "3/8") at its right end.
 */
public class MyProgressBar extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private int progress;
    private String text = "";

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(12 * density);
        textPaint.setColor(ContextCompat.getColor(context, R.color.text_color_second));
    }

    public void setProgress(int progress) {
        // Clamps to 0-100, so -5 draws an empty bar and 150 draws a full one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textWidth = textPaint.measureText(text);
        // With a 300 px view, density 2 and a 40 px label, the bar is 300 - 40 - 16 = 244 px wide.
        float barWidth = getWidth() - textWidth - 8 * density;
        float barHeight = 6 * density;
        float top = (getHeight() - barHeight) / 2;
        rect.set(0, top, barWidth, top + barHeight);
        barPaint.setColor(Color.LTGRAY);
        canvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, barPaint);
        // rect keeps the track's top and bottom, so only its right edge moves: 50 percent of 244
        // gives 122.
        rect.right = barWidth * progress / 100;
        barPaint.setColor(ContextCompat.getColor(getContext(), R.color.app_color));
        canvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, barPaint);
        // The baseline is placed so the text's ascent-to-descent span is centered vertically in
        // the view.
        canvas.drawText(text, getWidth() - textWidth, getHeight() / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
