// Stand-in for org.taptwo.android.widget.CircleFlowIndicator of the taptwo ViewFlow library (a fork with a
// scroll delegate), which no Maven repository serves. Written from this app's use of it: one circle per
// page of its ViewFlow, the current one filled, and a delegate told of every scroll.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View implements FlowIndicator {

    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;

    private ViewFlow viewFlow;
    private FlowIndicatorDelegate delegate;
    private int currentPosition = 0;
    private int currentScroll = 0;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        // The attribute set goes only to View: this stub reads no indicator attributes and always
        // draws white circles of 4 dp radius, whereas the library's CircleFlowIndicator takes its
        // colours and radius from XML attributes.
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 8 * density;
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(Color.WHITE);
        inactivePaint.setStyle(Paint.Style.STROKE);
        inactivePaint.setStrokeWidth(density);
        inactivePaint.setColor(Color.WHITE);
    }

    /** The delegate told of every scroll of the flow. */
    public void setDelegate(FlowIndicatorDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setViewFlow(ViewFlow viewFlow) {
        this.viewFlow = viewFlow;
        currentPosition = Math.max(0, viewFlow.getSelectedItemPosition());
        requestLayout();
        invalidate();
    }

    @Override
    public void onScrolled(int h, int v, int oldh, int oldv) {
        currentScroll = h;
        invalidate();
        if (delegate != null && viewFlow != null && viewFlow.getWidth() > 0) {
            delegate.onFlowScrolled(currentPosition, h, viewFlow.getWidth());
        }
    }

    @Override
    public void onSwitched(View view, int position) {
        currentPosition = position;
        invalidate();
    }

    private int getPageCount() {
        if (viewFlow == null || viewFlow.getAdapter() == null) {
            return 0;
        }
        return viewFlow.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        float contentWidth = count > 0 ? count * 2 * radius + (count - 1) * spacing : 0;
        int width = (int) Math.ceil(contentWidth + getPaddingLeft() + getPaddingRight() + 2);
        int height = (int) Math.ceil(2 * radius + getPaddingTop() + getPaddingBottom() + 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float step = 2 * radius + spacing;
        float contentWidth = count * 2 * radius + (count - 1) * spacing;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + radius + i * step, cy, radius, inactivePaint);
        }
        // The filled circle follows the scroll from the current page towards its neighbour.
        float pages = viewFlow.getWidth() > 0 ? (float) currentScroll / viewFlow.getWidth() : currentPosition;
        canvas.drawCircle(left + radius + pages * step, cy, radius, activePaint);
    }
}
