// Stand-in for org.taptwo.android.widget.ViewFlow of the taptwo ViewFlow library, which no Maven repository
// serves. Written from this app's use of it: a horizontal pager over an android.widget.Adapter, one page per
// item, swiped or flung between pages, telling its FlowIndicator how far it has scrolled and which page it
// settled on. It holds the selected page and one page each side; when the selected page changes, those
// page views are requested from the adapter again (so the adapter sees the new selection).
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class ViewFlow extends AdapterView<Adapter> {

    private static final int SIDE_BUFFER = 1;
    private static final int MAX_SNAP_DURATION = 600;

    private final Scroller scroller;
    private final int touchSlop;
    private final int minimumFlingVelocity;
    private final int maximumFlingVelocity;

    private Adapter adapter;
    private DataSetObserver dataSetObserver;
    private FlowIndicator indicator;

    private final List<View> pageViews = new ArrayList<>();
    private final List<Integer> pagePositions = new ArrayList<>();
    private int currentPage = 0;
    private int pendingPage = INVALID_POSITION;
    private int lastLayoutWidth = -1;

    private VelocityTracker velocityTracker;
    private float lastMotionX;
    private boolean dragging = false;

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewFlow(Context context, AttributeSet attrs, int defStyleAttr) {
        // The attribute set goes only to AdapterView: the library's ViewFlow reads its side-buffer
        // size from an XML attribute, while this stub always keeps one page on each side of the
        // selected one.
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        setAdapter(adapter, 0);
    }

    /** Shows the adapter's items as pages, starting at initialPosition. */
    public void setAdapter(Adapter adapter, int initialPosition) {
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        dataSetObserver = null;
        if (adapter != null) {
            dataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    currentPage = clampPage(currentPage);
                    loadPages();
                    snapNow();
                }

                @Override
                public void onInvalidated() {
                    loadPages();
                }
            };
            adapter.registerDataSetObserver(dataSetObserver);
        }
        scroller.forceFinished(true);
        pendingPage = INVALID_POSITION;
        currentPage = clampPage(initialPosition);
        loadPages();
        snapNow();
        if (indicator != null) {
            indicator.onSwitched(getSelectedView(), currentPage);
        }
    }

    public void setFlowIndicator(FlowIndicator flowIndicator) {
        indicator = flowIndicator;
        indicator.setViewFlow(this);
        indicator.onSwitched(getSelectedView(), currentPage);
    }

    @Override
    public int getSelectedItemPosition() {
        return getPageCount() == 0 ? INVALID_POSITION : currentPage;
    }

    @Override
    public View getSelectedView() {
        int index = pagePositions.indexOf(currentPage);
        return index < 0 ? null : pageViews.get(index);
    }

    /** Jumps to the page at position, without scrolling through the pages between. */
    @Override
    public void setSelection(int position) {
        if (getPageCount() == 0) {
            return;
        }
        scroller.forceFinished(true);
        pendingPage = INVALID_POSITION;
        switchToPage(clampPage(position));
        snapNow();
    }

    /** A new orientation or screen size: the pages are laid out again at the new width, on the same page. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        lastLayoutWidth = -1;
        requestLayout();
    }

    private int getPageCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private int clampPage(int page) {
        int count = getPageCount();
        if (count == 0) {
            return 0;
        }
        return Math.max(0, Math.min(count - 1, page));
    }

    /** Asks the adapter for the selected page and its neighbours, reusing the views it gave before. */
    private void loadPages() {
        List<View> oldViews = new ArrayList<>(pageViews);
        List<Integer> oldPositions = new ArrayList<>(pagePositions);
        removeAllViewsInLayout();
        pageViews.clear();
        pagePositions.clear();

        int count = getPageCount();
        if (count > 0) {
            int first = Math.max(0, currentPage - SIDE_BUFFER);
            int last = Math.min(count - 1, currentPage + SIDE_BUFFER);
            List<View> spare = new ArrayList<>();
            for (int i = 0; i < oldViews.size(); i++) {
                int oldPosition = oldPositions.get(i);
                if (oldPosition < first || oldPosition > last) {
                    spare.add(oldViews.get(i));
                }
            }
            for (int position = first; position <= last; position++) {
                int oldIndex = oldPositions.indexOf(position);
                View convertView = oldIndex >= 0 ? oldViews.get(oldIndex) : (spare.isEmpty() ? null : spare.remove(0));
                View page = adapter.getView(position, convertView, this);
                ViewGroup.LayoutParams params = page.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(page, -1, params, true);
                pageViews.add(page);
                pagePositions.add(position);
            }
        }
        requestLayout();
        invalidate();
    }

    private void switchToPage(int page) {
        if (page == currentPage) {
            return;
        }
        currentPage = page;
        loadPages();
        if (indicator != null) {
            indicator.onSwitched(getSelectedView(), currentPage);
        }
    }

    private void snapNow() {
        if (getWidth() > 0) {
            scrollTo(currentPage * getWidth(), 0);
        }
    }

    private void snapToPage(int page) {
        page = clampPage(page);
        int width = getWidth();
        int dx = page * width - getScrollX();
        if (dx == 0) {
            switchToPage(page);
            return;
        }
        pendingPage = page;
        int duration = width > 0 ? Math.min(MAX_SNAP_DURATION, Math.abs(dx) * MAX_SNAP_DURATION / width + 100) : MAX_SNAP_DURATION;
        scroller.startScroll(getScrollX(), 0, dx, 0, duration);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (pendingPage != INVALID_POSITION) {
            int page = pendingPage;
            pendingPage = INVALID_POSITION;
            switchToPage(page);
        }
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        if (indicator != null) {
            indicator.onScrolled(h, v, oldh, oldv);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int maxChildHeight = 0;
        for (View page : pageViews) {
            page.measure(childWidthSpec, heightMeasureSpec);
            maxChildHeight = Math.max(maxChildHeight, page.getMeasuredHeight());
        }
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : maxChildHeight;
        if (heightMode == MeasureSpec.EXACTLY) {
            int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            for (View page : pageViews) {
                page.measure(childWidthSpec, childHeightSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        for (int i = 0; i < pageViews.size(); i++) {
            View page = pageViews.get(i);
            int pageLeft = pagePositions.get(i) * width;
            page.layout(pageLeft, 0, pageLeft + width, page.getMeasuredHeight());
        }
        if (width != lastLayoutWidth) {
            lastLayoutWidth = width;
            scroller.forceFinished(true);
            pendingPage = INVALID_POSITION;
            snapNow();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getPageCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                // A page still settling is caught by the finger.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - lastMotionX) > touchSlop) {
                    startDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getPageCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    pendingPage = INVALID_POSITION;
                    dragging = true;
                }
                lastMotionX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - lastMotionX) > touchSlop) {
                    startDrag(ev.getX());
                }
                if (dragging) {
                    int dx = (int) (lastMotionX - ev.getX());
                    lastMotionX -= dx;
                    // One drag reaches the neighbouring pages at most.
                    int minScroll = clampPage(currentPage - 1) * getWidth();
                    int maxScroll = clampPage(currentPage + 1) * getWidth();
                    scrollTo(Math.max(minScroll, Math.min(maxScroll, getScrollX() + dx)), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                    float velocityX = velocityTracker.getXVelocity();
                    int target;
                    if (velocityX > minimumFlingVelocity * 4 && getScrollX() < currentPage * getWidth()) {
                        target = currentPage - 1;
                    } else if (velocityX < -minimumFlingVelocity * 4 && getScrollX() > currentPage * getWidth()) {
                        target = currentPage + 1;
                    } else {
                        target = nearestPage();
                    }
                    snapToPage(target);
                }
                dragging = false;
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    snapToPage(nearestPage());
                }
                dragging = false;
                recycleVelocityTracker();
                return true;
            default:
                return true;
        }
    }

    private void startDrag(float x) {
        dragging = true;
        lastMotionX = x;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private int nearestPage() {
        int width = getWidth();
        return width > 0 ? (getScrollX() + width / 2) / width : currentPage;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
