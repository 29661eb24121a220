/*
 * Shows the swipeable tutorial pages and lets the user leave them for the bottom-navigation
 * screen. onCreate builds a ViewFlow fed by TutorialPagesAdapter and attaches a
 * CircleFlowIndicator whose delegate is this activity, so scroll progress comes back through
 * onFlowScrolled to cross-fade per-page background views. onResume registers the activity with the
 * AppController singleton and logs a screen view, while onPause and onDestroy unregister it if it
 * is still the registered one. skipClicked stores that the tutorial is done and opens
 * BottomNavigationActivity.
 */
package com.pelnovel.winecard.ui.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;
import com.pelnovel.winecard.ui.splashscreen.SplashScreenActivity;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class TutorialIntroActivity extends AppCompatActivity implements org.taptwo.android.widget.FlowIndicatorDelegate {
	SplashScreenActivity comingFromActivity;

	public ViewFlow viewFlow;

	/**
	 * Clears the AppController reference only while it still points at this activity; by onDestroy
	 * the next activity has usually registered itself in its own onResume, and that newer
	 * reference must be kept.
	 */
	private void clearCurrentActivity() {
		Activity currentActivity = AppController.getInstance().getCurrentActivity();
		if (currentActivity != null) {
			if (currentActivity.equals(this)) AppController.getInstance().setCurrentActivity(null);
		}
	}

	@Override
	public void finish() {
		ViewGroup view = (ViewGroup)this.getWindow().getDecorView();
		view.removeAllViews();

		super.finish();
	}

	/**
     * Called by the flow indicator delegate; cross-fades the tutorial backgrounds
     * of the current and the neighbouring page.
     */
	@Override
	public void onFlowScrolled(int position, float bottonShadowAlphaValue, float offset) {
		float f;
		float topAlpha;
		float bottonAlpha;
		// Fraction of the way between two pages: bottonShadowAlphaValue 1300 with offset 1000
		// gives 0.3, and offsetPos below gives 1.3.
		float relativeOffset = bottonShadowAlphaValue % offset / offset;

		// Within one percent of a page boundary the alphas are left as they are.
		if (relativeOffset <= 0.01) {
			return;
		}

		float offsetPos = (bottonShadowAlphaValue / offset);
		int secondPosition;

		f = 1 - relativeOffset;
		// offsetPos above position means moving toward the next page: with position 1 and
		// offsetPos 1.3, secondPosition is 2, page 1 gets alpha 0.7 and page 2 gets 0.3; with
		// position 2 the else branch gives secondPosition 1, page 2 alpha 0.3 and page 1 alpha
		// 0.7.
		if (offsetPos > position) {
			secondPosition = (int)(offsetPos + 1);
			topAlpha = f;
			bottonAlpha = relativeOffset;
		}
		else {
			secondPosition = (int)(offsetPos);
			topAlpha = relativeOffset;
			bottonAlpha = f;
		}

		View v;
		v = findViewById(android.R.id.content);

		// Backgrounds are found by resource name, so the layout needs a view with id
		// tutorialBackgroundN for every index reached here, or findViewById yields null.
		String id = "tutorialBackground" + position;
		int resourceId = getResources().getIdentifier(id, "id", getPackageName());
		v.findViewById(resourceId).setAlpha(topAlpha);

		id = "tutorialBackground" + secondPosition;
		resourceId = getResources().getIdentifier(id, "id", getPackageName());
		v.findViewById(resourceId).setAlpha(bottonAlpha);
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		viewFlow.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tutorial_intro_activity);

		// viewFlow is assigned before the adapter is attached because TutorialPagesAdapter.getView
		// reads this field to decide whether the skip button shows.
		viewFlow = (ViewFlow)this.findViewById(R.id.viewflow);
		viewFlow.setAdapter(new TutorialPagesAdapter(this), 0);

		CircleFlowIndicator flowIndicator = (CircleFlowIndicator)this.findViewById(R.id.viewFlowIndicator);
		// With this activity as delegate, the indicator reports scrolling through onFlowScrolled.
		flowIndicator.setDelegate(this);
		viewFlow.setFlowIndicator(flowIndicator);
	}

	@Override
	protected void onDestroy() {
		clearCurrentActivity();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Clear current activity reference
		clearCurrentActivity();
		super.onPause();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}


	@Override
	public void onResume() {
		super.onResume();
		AppController.getInstance().setCurrentActivity(this);

		// The screen name comes from AppUtils.getStringByName with the class's simple name, and
		// the same bundle goes to onRestoreAppState and then to the Firebase screen_view event.
		String screen_name = AppUtils.getStringByName(this.getClass().getSimpleName(), this);
		Bundle params = new Bundle();
		params.putString("screen_name", screen_name);
		AppController.getInstance().onRestoreAppState(params);

		AppController.getInstance().getFirebaseAnalytics().logEvent("screen_view", params);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	public void skipClicked(View button) {
		// The preference write and the reload through initSharedPreferences run on AsyncTask's
		// background executor, so commit blocks only that thread.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				// Mark the tutorial as done
				SharedPreferences preferences = AppController.getInstance().getDefaultSharedPreferences();
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("tutorialActiveKey", false);
				editor.commit();

				AppController.getInstance().initSharedPreferences();
			}
		});

		// Starting BottomNavigationActivity does not wait for the background write, and this
		// activity is not finished here.
		Intent intent = new Intent(TutorialIntroActivity.this, BottomNavigationActivity.class);
		startActivity(intent);
	}

}
