package com.pelnovel.winecard.common.core;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

/**
 * Base fragment that writes a debug log line, tagged with the concrete subclass's canonical name,
 * at each lifecycle callback it overrides.
 */
public class LifecycleLogFragment extends Fragment {
    // Resolves a string resource by its name; falls back to the name itself when no such resource exists
    protected String getStringResourceByName(String aString) {
        String packageName = H().getPackageName();
        int resId = H().getResources().getIdentifier(aString, "string", packageName);
        // getIdentifier returns 0 when no string resource has that name, so the name itself is
        // shown instead of failing.
        if (resId == 0) {
            return aString;
        } else {
            return H().getString(resId);
        }
    }

    /**
     * Hook with an empty body; subclasses override it to do their own setup.
     */
    public void onInitialize() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(this.getClass().getCanonicalName(), "onAttach()");
    }

    @Override
    public void I0(Bundle savedInstanceState) {
        super.I0(savedInstanceState);
        Log.d(this.getClass().getCanonicalName(), "onCreate()");
    }

    @Override
    public void N0() {
        super.N0();
        Log.d(this.getClass().getCanonicalName(), "onDestroy()");
    }

    @Override
    public void P0() {
        super.P0();
        Log.d(this.getClass().getCanonicalName(), "onDestroyView()");
    }

    @Override
    public void Y0() {
        super.Y0();
        Log.d(this.getClass().getCanonicalName(), "onPause()");
    }

    @Override
    public void d1() {
        super.d1();
        Log.d(this.getClass().getCanonicalName(), "onResume()");
    }

    @Override
    public void f1() {
        super.f1();
        Log.d(this.getClass().getCanonicalName(), "onStart()");
    }

    @Override
    public void g1() {
        super.g1();
        Log.d(this.getClass().getCanonicalName(), "onStop()");
    }

    @Override
    public void Q0() {
        super.Q0();
        Log.d(this.getClass().getCanonicalName(), "onDetach()");
    }

    /**
     * Passes the layout id to Fragment so the view is inflated from it.
     */
    public LifecycleLogFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    public LifecycleLogFragment() {
    }
}
