/*
 * Adds a checked state to a LinearLayout. Changing it through setChecked or toggle refreshes the
 * drawable state, which merges state_checked so background selectors can react, and notifies the
 * optional CheckChangedListener. setCheckedSilenced changes the state without notifying. The state
 * is saved and restored across instance-state cycles through a SavedState parcel.
 */
package com.pelnovel.winecard.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * Extended linear layout that supports a checked state.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable
{

	private static final String TAG = CheckableLinearLayout.class.getCanonicalName();

	static String getLogTag()
	{
		return CheckableLinearLayout.TAG;
	}

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean mChecked;
	private CheckChangedListener checkChangedDelegate = null;

	public CheckableLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Make the layout receive click calls...

		this.setClickable(true);
		this.setLongClickable(true);
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		
		Drawable drawable = getBackground();
		if (drawable != null)
		{
			// Pushes the new state to the background and redraws, so a selector background shows
			// the checked look.
			drawable.setState(getDrawableState());
			invalidate();
		}
	}

	@Override
	public boolean isChecked()
	{
		return mChecked;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace)
	{
		// One extra slot is requested so state_checked can be merged into the array without
		// overflowing it.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked())
		{
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		// The cast assumes the parcelable came from onSaveInstanceState below. Restoring through
		// setChecked notifies the listener only if the value differs.
		SavedState ss = (SavedState) state;

		super.onRestoreInstanceState(ss.getSuperState());

		setChecked(ss.checked);
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState()
	{
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.checked = isChecked();
		return ss;
	}

	@Override
	public boolean performClick()
	{
		return super.performClick();
	}

	@Override
	public boolean performLongClick()
	{
		return super.performLongClick();
	}

	public void setCheckChangedDelegate(CheckChangedListener checkChangedDelegate)
	{
		this.checkChangedDelegate = checkChangedDelegate;
	}

	@Override
	public void setChecked(boolean checked)
	{
		// Only real changes refresh the drawables and call the listener, so setting the same value
		// twice fires no callback.
		if (checked != mChecked)
		{
			mChecked = checked;
			refreshDrawableState();
			if (this.checkChangedDelegate != null)
				this.checkChangedDelegate.onCheckedChanged2(checked, this);
		}
	}

	public void setCheckedSilenced(boolean checked)
	{
		if (checked != mChecked)
		{
			mChecked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public void toggle()
	{
		setChecked(!mChecked);
	}

	private static class SavedState extends BaseSavedState
	{
		boolean checked;

		SavedState(Parcelable superState)
		{
			super(superState);
		}

		private SavedState(Parcel in)
		{
			super(in);
			// Reads back the boxed Boolean written by writeToParcel, after the superclass fields,
			// so both methods must keep the same order.
			checked = (Boolean) in.readValue(null);

		}

		@Override
		public String toString()
		{
			return CheckableLinearLayout.getLogTag() + ".SavedState{" + Integer.toHexString(System.identityHashCode(this))
					+ " checked=" + checked + "}";
		}

		@Override
		public void writeToParcel(Parcel out, int flags)
		{

			super.writeToParcel(out, flags);
			out.writeValue(checked);
		}

		/**
		 * Required by Parcelable so the framework can rebuild a SavedState from a parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in)
			{
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size)
			{
				return new SavedState[size];
			}
		};
	}
}
