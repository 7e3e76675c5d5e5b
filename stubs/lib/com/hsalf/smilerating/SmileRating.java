/*
 * Stand-in for the smile-rating library, which no registry here serves: a row of five smileys,
 * from sad (0) to happy (4); a tap selects the smiley under it and tells the listener.
 */
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SmileRating extends View {

    public interface OnSmileySelectionListener {
        void onSmileySelected(int smiley, boolean reselected);
    }

    private static final int[] COLORS = {0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF7CB342, 0xFF43A047};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSmileySelectionListener listener;
    private int selected = -1;

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            int smiley = Math.max(0, Math.min(4, (int) (event.getX() * 5 / getWidth())));
            boolean reselected = smiley == selected;
            selected = smiley;
            invalidate();
            if (listener != null) {
                listener.onSmileySelected(smiley, reselected);
            }
        }
        return true;
    }

    /**
     * Draws plain circles, grey except the enlarged, coloured selected one, whereas the library
     * draws smiley faces with their names.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 5f;
        float radius = Math.min(cell, getHeight()) * (0.35f);
        for (int i = 0; i < 5; i++) {
            paint.setColor(i == selected ? COLORS[i] : Color.LTGRAY);
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, i == selected ? radius * 1.2f : radius, paint);
        }
    }
}
