/*
 * Binds a switch preference to a custom switch view in its row layout. Each bind sets the view to
 * the stored value and installs a change listener that copies accepted values onto the view. It
 * also sends taps on the view through that listener before setChecked saves the value.
 */
package com.pelnovel.winecard.common.utils.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

import com.pelnovel.winecard.R;

public class CustomSwitchPreference extends SwitchPreference {

    public CustomSwitchPreference(Context context) {
        super(context, null);
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The row layout must contain a Switch with this id; otherwise findViewById returns null
        // and the next call throws.
        final Switch mySwitch = (Switch) holder.itemView.findViewById(R.id.custom_switch_item);

        // Sets the switch to match the stored value, so a recycled row view does not keep
        // the checked state it already had.
        mySwitch.setChecked(getPersistedBoolean(false));

        // Because this is installed on every bind, it replaces any change listener set on the
        // preference elsewhere; returning true lets each change be kept.
        setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference arg0, Object newValue) {
                if (newValue instanceof Boolean) {
                    if (((Boolean) newValue).booleanValue()) {
                        mySwitch.setChecked(true);
                    } else {
                        mySwitch.setChecked(false);
                    }
                }
                return true;
            }
        });

        mySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This flips the stored state, not the view's: with a stored false, a tap proposes
                // true, the listener checks the switch, and setChecked saves it.
                boolean newValue = !isChecked();
                // Give the client a chance to ignore this change if they deem it
                // irrelevant or
                // invalid
                if (!callChangeListener(newValue)) {
                    return;
                }
                setChecked(newValue);
            }
        });
    }

    @Override
    protected void onClick() {
        super.onClick();
    }
}
