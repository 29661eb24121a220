/*
 * Supplies the tutorial pages to the ViewFlow in TutorialIntroActivity, one page per catalog
 * tutorial in sequence order. Each getView call fills a recycled or newly inflated page with a
 * rounded picture loaded by Picasso and a title and subtitle taken from the catalog's active
 * translations. It also toggles the activity's skip button from the ViewFlow's selected position,
 * so it depends on the activity having set its viewFlow field.
 */
package com.pelnovel.winecard.ui.tutorial;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.squareup.picasso.Picasso;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalog.Pictures;
import com.pelnovel.winecard.common.datamodel.catalog.StringContentTranslations;
import com.pelnovel.winecard.common.datamodel.catalog.StringContents;
import com.pelnovel.winecard.common.datamodel.catalog.TextContentTranslations;
import com.pelnovel.winecard.common.datamodel.catalog.TextContents;
import com.pelnovel.winecard.common.datamodel.catalog.Tutorials;
import com.pelnovel.winecard.common.utils.StrictModeUtils;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import java.util.List;

import com.squareup.picasso.Transformation;

public class TutorialPagesAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context        mContext;
	private TutorialIntroActivity mCallingActivity;
	/**
	 * Read once in the constructor; later catalog changes do not reach this list.
	 */
	private List<Tutorials> mTutorials;

	public TutorialPagesAdapter(TutorialIntroActivity callingActivity) {
		mCallingActivity = callingActivity;
		mContext= mCallingActivity.getApplicationContext();

		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTutorials = AppController.getInstance().catalog.getTutorialsSequenceOrdered();
	}


	/**
	 * Divides by the display density: 300 px at density 2.0 gives 150 dp.
	 */
	public static float pxToDp(Context context, float px) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float dp = px / metrics.density;
		return dp;
	}


	@Override
	public int getCount() {
		return mTutorials.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position itself, not the Tutorials entry.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// A recycled page is reused, so every view below is set again because it may still hold
		// another page's content.
		if(view == null){
			view = mInflater.inflate(R.layout.tutorial_pages, null);
		}

		Log.d(AppController.TAG, "Position: " + position);

		TextView skipButton = (TextView)mCallingActivity.findViewById(R.id.skipButton);
		// Depends on the selected page, not the one being built: the skip button shows only when
		// the last page is selected, so with 4 tutorials only at selected position 3. With no
		// tutorials the bound is -1 and the button shows.
		if (mCallingActivity.viewFlow.getSelectedItemPosition() < (mTutorials.size() - 1)) {
			skipButton.setVisibility(View.INVISIBLE);
		}
		else {
			skipButton.setVisibility(View.VISIBLE);
		}

		// The catalog must hold a picture for this tutorial's picture key; a missing entry leaves
		// pic null for the load below.
		Tutorials tutorial = mTutorials.get(position);

		final ImageView tutorialCircleWhiteImageView = view.findViewById(R.id.tutorialCircleWhiteImageView);
		// The corner radius is 61% of the display width in dp: a 1080 px wide display at density
		// 3.0 gives 658.8 px, or 219.6 dp.
		final float deltaPixel = 0.61f * AppController.getInstance().displaySize.x;
		float dp = TutorialPagesAdapter.pxToDp(mContext, deltaPixel);

		// The white circle is hidden at each bind and shown again only in the load's onSuccess, so
		// a failed load leaves it hidden.
		tutorialCircleWhiteImageView.setVisibility(View.INVISIBLE);
		ImageView tutorialCircleImageView = view.findViewById(R.id.tutorialCircleImageView);
		float offsetLeft = 0.0f;
		// The border width is zero and oval is off, so only the large corner radius shapes the
		// image after CropSquareTransformation has made it square.
		Transformation transformation = new RoundedTransformationBuilder().borderWidthDp(offsetLeft).cornerRadiusDp(dp).oval(false).build();

		// Get image visualization from the catalog
		Pictures pic = AppController.getInstance().catalog.getPictures().get(tutorial.getPictureKey());

		StrictModeUtils.enableStrictMode();
		StrictModeUtils.disableStrictMode();

		// load into the tutorial circle imageview
		Picasso.get().load(pic.fileVisualizationURL())
				.fit()
				.centerCrop()
				.transform(new jp.wasabeef.picasso.transformations.CropSquareTransformation())
		        .transform(transformation)
				.into(tutorialCircleImageView, new com.squareup.picasso.Callback() {
					@Override
					public void onSuccess() {
						tutorialCircleWhiteImageView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onError(Exception e) {
					}
				});
		StrictModeUtils.restoreStrictMode();

		// Get the title string
		String titleStringKey = tutorial.getTitleStringKey();
		StringContents stringContent = AppController.getInstance().catalog.getStringContents().get(titleStringKey);
		// The title falls back to an empty string when the key has no entry or no active
		// translation; the subtitle below does the same.
		String titleString = "";
		if (stringContent != null) {
			StringContentTranslations stringTranslations = stringContent.getActiveTranslation();
			if (stringTranslations != null) {
				titleString = stringTranslations.getText();
			}
		}

		TextView title = view.findViewById(R.id.tutorialTitleTextView);
		title.setText(titleString);
		// Sizes are in sp, the unit setTextSize uses by default, and the title is capped at two
		// lines.
		title.setMaxLines(2);
		title.setTextSize(34);
		Typeface typeface = ResourcesCompat.getFont(mContext, R.font.dm_serif_text_regular);
		title.setTypeface(typeface);

		// Get the subtitle string
		String subtitleStringKey = tutorial.getDescriptionTextKey();
		TextContents textContent = AppController.getInstance().catalog.getTextContents().get(subtitleStringKey);
		String subtitleString = "";
		if (textContent != null) {
			TextContentTranslations textTranslations = textContent.getActiveTranslation();
			if (textTranslations != null) {
				subtitleString = textTranslations.getText();
			}
		}
		TextView subTitle = view.findViewById(R.id.tutorialSubtitleTextView);
		subTitle.setText(subtitleString);
		subTitle.setTextSize(16.5f);
		typeface = ResourcesCompat.getFont(mContext, R.font.raleway_regular);
		subTitle.setTypeface(typeface);

		return view;
	}
}
