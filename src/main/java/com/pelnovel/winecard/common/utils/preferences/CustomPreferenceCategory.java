/*
 * Restyles the title of a preference category row: after the library has bound the row,
 * onBindViewHolder finds the standard title view and gives it a bundled bold font, a fixed size
 * and a color from the app's resources.
 */
package com.pelnovel.winecard.common.utils.preferences;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;

public class CustomPreferenceCategory extends PreferenceCategory {
    Typeface fontStyle ;
    public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreferenceCategory(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView ;
        // This runs on every bind, so a recycled row is restyled each time it is shown; the font
        // is fetched anew each time and kept in the field.
        fontStyle = ResourcesCompat.getFont(getContext(), R.font.raleway_bold);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setTypeface(fontStyle);
        title.setTextSize(15);
        title.setTextColor(AppController.getInstance().getApplicationContext().getResources().getColor(R.color.fontcolor_settings));
    }
}
