/*
 * Shrinks the text size until the text fits the view's inner bounds. Each resize measures the
 * space left after compound padding. It then binary-searches whole pixel sizes from the minimum,
 * 12 sp by default, up to the requested maximum, asking a size tester to lay the text out at each
 * candidate. Results are cached by text length until the bounds, the maximum size or the cache
 * setting change.
 */
package com.pelnovel.winecard.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoResizeTextView extends AppCompatTextView
{
	private interface SizeTester
	{
		/**
		 * 
		 * @param suggestedSize
		 *            Size of text to be tested
		 * @param availableSpace
		 *            available space in which text must fit
		 * @return an integer < 0 if after applying {@code suggestedSize} to
		 *         text, it takes less space than {@code availableSpace}, > 0
		 *         otherwise
		 */
		public int testSize(int suggestedSize, RectF availableSpace);
	}

	/**
	 * Measuring copy of the view's paint, created on the first setTypeface call. The tester
	 * changes its size, which leaves the view's own paint untouched.
	 */
	private TextPaint paint;
	private final RectF _availableSpaceRect = new RectF();

	private final AutoResizeTextView.SizeTester _sizeTester;

	private float _maxTextSize, _minTextSize;
	private int _widthLimit;

	private static final int NO_LINE_LIMIT = -1;
	private int _maxLines;
	private float _spacingMult = 1.0f;
	private float _spacingAdd = 0.0f;

	/**
	 * Maps text length to the last chosen size. A stored 0 also means "no entry", because
	 * SparseIntArray.get returns 0 for missing keys.
	 */
	private final SparseIntArray _textCachedSizes = new SparseIntArray();

	private boolean _enableSizeCache = true;
	/**
	 * Stays false while the superclass constructor runs, so an overridden setter invoked from it
	 * cannot resize before the tester exists.
	 */
	private boolean _initiallized = false;

	public AutoResizeTextView(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	@Override
	public void setSingleLine()
	{
		super.setSingleLine();
		this._maxLines = 1;
		autoResize();
	}

	@Override
	public void setTextSize(final float size)
	{
		// A raw size becomes the new upper bound. The cache is cleared because every cached result
		// was searched under the old bound.
		this._maxTextSize = size;
		this._textCachedSizes.clear();
		resizeText();
	}

	public AutoResizeTextView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);

		this._minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources()
				.getDisplayMetrics());
		this._maxTextSize = getTextSize();
		// _maxLines has no initializer, so a value stored by the line setters during the
		// superclass constructor survives. Otherwise it is 0 here and becomes NO_LINE_LIMIT.
		if (this._maxLines == 0)
		{
			this._maxLines = NO_LINE_LIMIT;
		}

		this._sizeTester = new AutoResizeTextView.SizeTester() {
			final RectF textRect = new RectF();

			@TargetApi(16)
			@SuppressWarnings("deprecation")
			@Override
			public int testSize(final int suggestedSize, final RectF availableSpace)
			{
				AutoResizeTextView.this.paint.setTextSize(suggestedSize);
				final String text = getText().toString();
				// A single line is measured directly as font spacing by text width. More lines
				// need a wrapped StaticLayout at the current width limit.
				final boolean singleline = getMaxLines() == 1;
				if (singleline)
				{
					this.textRect.bottom = AutoResizeTextView.this.paint.getFontSpacing();
					this.textRect.right = AutoResizeTextView.this.paint.measureText(text);
				}
				else
				{
					final StaticLayout layout = new StaticLayout(text, AutoResizeTextView.this.paint,
							AutoResizeTextView.this._widthLimit, Layout.Alignment.ALIGN_NORMAL,
							AutoResizeTextView.this._spacingMult, AutoResizeTextView.this._spacingAdd, true);
					if ((getMaxLines() != NO_LINE_LIMIT) && (layout.getLineCount() > getMaxLines()))
						return 1;
					this.textRect.bottom = layout.getHeight();
					// The width used is that of the widest wrapped line, not the layout width.
					int maxWidth = -1;
					for (int i = 0; i < layout.getLineCount(); i++)
						if (maxWidth < (layout.getLineRight(i) - layout.getLineLeft(i)))
							maxWidth = (int) layout.getLineRight(i) - (int) layout.getLineLeft(i);
					this.textRect.right = maxWidth;
				}

				this.textRect.offsetTo(0, 0);
				if (availableSpace.contains(this.textRect))
					return -1;
				return 1;
			}
		};
		this._initiallized = true;
	}

	@Override
	public void setSingleLine(final boolean singleLine)
	{
		super.setSingleLine(singleLine);
		if (singleLine)
			this._maxLines = 1;
		else
			this._maxLines = NO_LINE_LIMIT;
		autoResize();
	}

	@Override
	public void setTextSize(final int unit, final float size)
	{
		final Context c = getContext();
		Resources r;

		if (c == null)
			r = Resources.getSystem();
		else
			r = c.getResources();
		this._maxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
		this._textCachedSizes.clear();
		resizeText();
	}

	private void resizeText()
	{
		if (!this._initiallized)
			return;
		final int widthLimit;
		final int heightLimit;
		final int minTextSize = (int) this._minTextSize;
		// These limits come from measured dimensions, which are zero before the first measure. The
		// width check below then skips resizing until a later call finds a positive width.
		heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
		widthLimit = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		this._widthLimit = widthLimit;
		if (widthLimit <= 0)
			return;
		this._availableSpaceRect.right = widthLimit;
		this._availableSpaceRect.bottom = heightLimit;
		applyTextSize(minTextSize);
	}

	/**
	 * Searches start to end-1 inclusive. Example with start 12 and end 20, where 17 fits and 18
	 * does not: mid 15 fits (lo 16), mid 17 fits (lo 18), mid 18 fails (hi 17, lastBest 17), the
	 * loop ends, and 17 is returned.
	 */
	private int binarySearchSize(int start, final int end, final AutoResizeTextView.SizeTester sizeTester,
			final RectF availableSpace)
	{
		int lastBest = start;
		int lo = start;
		int hi = end - 1;
		int mid = 0;
		while (lo <= hi)
		{
			mid = (lo + hi) >>> 1;
			final int midValCmp = sizeTester.testSize(mid, availableSpace);
			if (midValCmp < 0)
			{
				lastBest = lo;
				lo = mid + 1;
			}
			else if (midValCmp > 0)
			{
				hi = mid - 1;
				lastBest = hi;
			}
			else
				return mid;
		}
		return lastBest;

	}

	private int findCachedSize(int start, final int maxTextSize,
			final AutoResizeTextView.SizeTester sizeTester, final RectF availableSpace)
	{
		if (!this._enableSizeCache)
			return binarySearchSize(start, maxTextSize, sizeTester, availableSpace);
		final int bestSize;
		final String text = getText().toString();
		// The key is only the text length, so two texts of equal length reuse one size until the
		// cache is cleared.
		final int key = text == null ? 0 : text.length();
		int size = this._textCachedSizes.get(key);
		if (size != 0)
			bestSize = size;
		else
		{
			size = binarySearchSize(start, maxTextSize, sizeTester, availableSpace);
			this._textCachedSizes.put(key, size);
			bestSize = size;
		}
		return bestSize;
	}

	private void autoResize()
	{
		resizeText();
	}

	private void applyTextSize(final int start)
	{
		final int size = findCachedSize(start, (int) this._maxTextSize, this._sizeTester,
				this._availableSpaceRect);

		// Calls the superclass setter in pixels so that the override, which would reset the
		// maximum and clear the cache, is bypassed.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	public int getMaxLines()
	{
		return this._maxLines;
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
	{
		// Cached sizes depend on the old bounds, so they are dropped even when resizing is then
		// skipped.
		this._textCachedSizes.clear();
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh)
			autoResize();
	}

	@Override
	protected void onTextChanged(final CharSequence s, final int start, final int before, final int after)
	{
		super.onTextChanged(s, start, before, after);
		autoResize();
	}

	public void setEnableSizeCache(final boolean enable)
	{
		this._enableSizeCache = enable;
		this._textCachedSizes.clear();
		resizeText();
	}

	@Override
	public void setLineSpacing(final float add, final float mult)
	{
		// Spacing values only feed the multi-line tester. No resize runs here, so they take effect
		// on the next resize.
		super.setLineSpacing(add, mult);
		this._spacingMult = mult;
		this._spacingAdd = add;
	}

	@Override
	public void setLines(final int lines)
	{
		super.setLines(lines);
		this._maxLines = lines;
		autoResize();
	}

	@Override
	public void setMaxLines(final int maxlines)
	{
		super.setMaxLines(maxlines);
		this._maxLines = maxlines;
		autoResize();
	}

	public void setMinTextSize(final float minTextSize)
	{
		this._minTextSize = minTextSize;
		autoResize();
	}

	@Override
	public void setTypeface(final Typeface tf)
	{
		if (this.paint == null)
		{
			this.paint = new TextPaint(getPaint());
		}
		this.paint.setTypeface(tf);
		// Resizing runs before super.setTypeface, using the measuring paint that already carries
		// the new typeface.
		resizeText();
		super.setTypeface(tf);
	}
}
