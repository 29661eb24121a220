/*
 * Base fragment that writes a debug log line for each lifecycle callback it overrides, tagged with
 * the canonical name of the runtime subclass. It also looks up string resources by name at
 * runtime. Each override calls super first, so each log line marks a step that has already
 * completed. Subclasses get the logging without extra code.
 */
package com.pelnovel.winecard.common.core;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

public class LifecycleLogFragment extends Fragment {
    // Resolves a string resource by its name; falls back to the name itself when no such resource exists
    protected String getStringResourceByName(String aString) {
        // Needs an attached fragment, because getContext() returns null before onAttach and after
        // onDetach.
        String packageName = getContext().getPackageName();
        int resId = getContext().getResources().getIdentifier(aString, "string", packageName);
        // getIdentifier yields 0 for an unknown name, so a name such as "promo_title" with no
        // matching string resource comes back as "promo_title" itself.
        if (resId == 0) {
            return aString;
        } else {
            return getContext().getString(resId);
        }
    }

    /**
     * Empty hook that does nothing unless a subclass overrides it.
     */
    public void onInitialize() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(this.getClass().getCanonicalName(), "onAttach()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(this.getClass().getCanonicalName(), "onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(this.getClass().getCanonicalName(), "onDestroy()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(this.getClass().getCanonicalName(), "onDestroyView()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(this.getClass().getCanonicalName(), "onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(this.getClass().getCanonicalName(), "onResume()");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(this.getClass().getCanonicalName(), "onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(this.getClass().getCanonicalName(), "onStop()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(this.getClass().getCanonicalName(), "onDetach()");
    }

    /**
     * Passes the layout id to Fragment, which inflates that layout as its default view.
     */
    public LifecycleLogFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    public LifecycleLogFragment() {
    }
}
