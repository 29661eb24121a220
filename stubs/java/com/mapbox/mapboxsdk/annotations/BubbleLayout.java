// Stand-in for the Mapbox Maps SDK for Android 9.x (com.mapbox.mapboxsdk.annotations.BubbleLayout): a layout
// drawn as a speech bubble (rounded box with an arrow below it) around its children.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BubbleLayout extends FrameLayout {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float arrowWidth;
    private float arrowHeight;
    private float cornersRadius;
    private float arrowPosition;

    public BubbleLayout(@NonNull Context context) {
        this(context, null);
    }

    public BubbleLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attrs are not read here, so the sizes are fixed in dp; the SDK's BubbleLayout takes
        // its arrow, corner, color and stroke settings from XML attributes.
        float density = context.getResources().getDisplayMetrics().density;
        arrowWidth = 8 * density;
        arrowHeight = 8 * density;
        cornersRadius = 6 * density;
        arrowPosition = 12 * density;
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        setWillNotDraw(false);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) arrowHeight);
    }

    /**
     * Sets the distance from the left edge to the start of the arrow.
     */
    @NonNull
    public BubbleLayout setArrowPosition(float arrowPosition) {
        this.arrowPosition = arrowPosition;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = strokePaint.getStrokeWidth() / 2;
        // The arrow is always drawn below the box here; the SDK's layout can point it left, right,
        // up or down.
        float bottom = getHeight() - arrowHeight - half;
        float arrowStart = Math.max(cornersRadius, Math.min(arrowPosition, getWidth() - cornersRadius - arrowWidth));
        path.reset();
        path.addRoundRect(new RectF(half, half, getWidth() - half, bottom), cornersRadius, cornersRadius, Path.Direction.CW);
        path.moveTo(arrowStart, bottom);
        path.lineTo(arrowStart + arrowWidth / 2, getHeight() - half);
        path.lineTo(arrowStart + arrowWidth, bottom);
        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
        super.onDraw(canvas);
    }
}
