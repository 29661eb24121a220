/*
 * Stand-in for CircularProgressButton of the loading-button-android library
 * (com.github.leandroborgesferreira.loadingbutton), which no served Maven repository provides.
 * Written from its callers in this project: an AppCompat button that, while its work runs, hides
 * its text, is disabled and shows a spinning progress ring; stopping freezes the ring, reverting
 * brings back the text (the callers set the enabled state themselves after reverting).
 */
package com.github.leandroborgesferreira.loadingbutton.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

public class CircularProgressButton extends AppCompatButton {

    private CircularProgressDrawable progressDrawable = null;
    private boolean inProgress = false;
    private CharSequence initialText;

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Enters the progress state: text hidden, button disabled, ring spinning. */
    public void startAnimation() {
        if (inProgress) {
            return;
        }
        inProgress = true;
        initialText = getText();
        setText("");
        setEnabled(false);

        progressDrawable = new CircularProgressDrawable(getContext());
        progressDrawable.setStyle(CircularProgressDrawable.DEFAULT);
        progressDrawable.setColorSchemeColors(getCurrentTextColor());
        progressDrawable.setCallback(this);
        progressDrawable.start();
        invalidate();
    }

    /** Stops the ring where it is; the button stays in its progress state. */
    public void stopAnimation() {
        if (progressDrawable != null) {
            progressDrawable.stop();
        }
        invalidate();
    }

    /** Leaves the progress state: the ring goes, the text comes back. */
    public void revertAnimation() {
        if (!inProgress) {
            return;
        }
        inProgress = false;
        if (progressDrawable != null) {
            progressDrawable.stop();
            progressDrawable.setCallback(null);
            progressDrawable = null;
        }
        setText(initialText);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progressDrawable != null) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            int size = Math.max(0, Math.min(width, height));
            int left = getPaddingLeft() + (width - size) / 2;
            int top = getPaddingTop() + (height - size) / 2;
            progressDrawable.setBounds(left, top, left + size, top + size);
            progressDrawable.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == progressDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (progressDrawable != null) {
            progressDrawable.stop();
        }
        super.onDetachedFromWindow();
    }
}
