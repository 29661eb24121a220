// Stand-in for the Mapbox Maps SDK for Android 9.x (com.mapbox.mapboxsdk.maps.MapView): the view that holds
// a map. It renders no tiles (a plain background); it hands out its MapboxMap on the main looper once it is in a
// window (where the SDK gets its drawing surface) and turns a tap on the view into a map click.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> awaiting = new ArrayList<>();
    private MapboxMap mapboxMap;
    private boolean created;
    private boolean destroyed;

    private float downX;
    private float downY;
    private boolean tapCandidate;

    public MapView(@NonNull Context context) {
        super(context);
        initialize();
    }

    public MapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        mapboxMap = new MapboxMap(this);
        if (getBackground() == null) {
            setBackgroundColor(Color.rgb(0xEE, 0xEA, 0xE0));
        }
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        created = true;
        deliverAwaiting();
    }

    /** This stand-in draws no tiles and tracks no location, so there is no rendering to start or pause. */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        destroyed = true;
        awaiting.clear();
        mapboxMap.onDestroy();
    }

    /**
     * The map is handed over on the main looper once the view has been created and is in a window,
     * never after it was destroyed: a view taken out of its window before that never gets its map.
     */
    public void getMapAsync(final @NonNull OnMapReadyCallback callback) {
        if (destroyed) {
            return;
        }
        awaiting.add(callback);
        deliverAwaiting();
    }

    private void deliverAwaiting() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || !created || !isAttachedToWindow()) {
                    return;
                }
                List<OnMapReadyCallback> ready = new ArrayList<>(awaiting);
                awaiting.clear();
                for (OnMapReadyCallback callback : ready) {
                    callback.onMapReady(mapboxMap);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        deliverAwaiting();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tapCandidate = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    tapCandidate = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (tapCandidate && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
                    performClick();
                    mapboxMap.onTap(new PointF(event.getX(), event.getY()));
                }
                tapCandidate = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                tapCandidate = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
