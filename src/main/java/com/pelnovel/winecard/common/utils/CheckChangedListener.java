package com.pelnovel.winecard.common.utils;

/**
 * Called by CheckableLinearLayout.setChecked and toggle, but not by setCheckedSilenced.
 */
public interface CheckChangedListener {

	/**
	 * 
	 * Listener that is called back when the checked state changes.
	 *
	 */

	public void onCheckedChanged2(boolean isChecked, CheckableLinearLayout checkLinearLayout);
}
