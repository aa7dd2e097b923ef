/*
 * Recomputes the outline on every draw from the view's current size, so the frame follows any
 * layout change.
 */
package com.zenronix.qnapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenronix.app.qn.R;

/**
 * Overlay over the camera preview: outlines the frame that Photograph crops the shot to, inset by
 * 1/9 of the width and 1/10 of the height on each side.
 */
public class DrawViewFrame extends View {
    private final Paint mPaint = new Paint();

    public DrawViewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mPaint.setColor(context.getResources().getColor(R.color.white));
        this.mPaint.setStyle(Paint.Style.STROKE);
        this.mPaint.setStrokeWidth(2);
    }

    /** Public, since Photograph calls it directly. */
    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Integer division truncates: a 1080 by 1920 view gives insets 120 and 192, so the
        // rectangle runs from (120,192) to (960,1728).
        int point_dw = width / 9;
        int point_dh = height / 10;
        canvas.drawRect(point_dw, point_dh, width - point_dw, height - point_dh, this.mPaint);
    }
}
