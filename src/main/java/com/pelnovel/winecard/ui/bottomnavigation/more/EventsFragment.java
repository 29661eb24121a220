/*
 * Builds the events screen by splitting the catalog's events into three category lists and
 * inflating one card per event into the own, wine-trail and two-column business sections. A
 * horizontal row of nav buttons is wired to those sections. Tapping a card pushes a
 * WebViewFragment for the event's URL onto the back stack. Pressing a nav button scrolls the
 * vertical list to its section, and scrolling the list moves the pressed state between buttons.
 * Section tops are recorded by a global layout listener and shared through fields with the touch
 * and scroll listeners, so they read 0 until the first layout pass.
 */
package com.pelnovel.winecard.ui.bottomnavigation.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.LifecycleLogFragment;
import com.pelnovel.winecard.common.datamodel.catalog.Events;
import com.pelnovel.winecard.common.datamodel.catalog.Pictures;
import com.pelnovel.winecard.common.datamodel.catalog.StringContentTranslations;
import com.pelnovel.winecard.common.datamodel.catalog.StringContents;
import com.pelnovel.winecard.common.datamodel.catalog.TextContentTranslations;
import com.pelnovel.winecard.common.datamodel.catalog.TextContents;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.common.utils.web.WebViewFragment;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import helpers.ListViewHelper;

public class EventsFragment extends LifecycleLogFragment {

	/**
	 * Events grouped by category. loadEvents clears and refills these lists, and a section whose
	 * list is empty gets no cards and a hidden nav button.
	 */
	private List<Events> ownEvents = new ArrayList<>();
	private List<Events> wineTrailEvents = new ArrayList<>();
	private List<Events> businessEvents = new ArrayList<>();

	/**
	 * Top offsets of the three section containers. The global layout listener writes them, and the
	 * nav buttons and scroll listener read them as scroll targets.
	 */
	private int ownEventsContainerTop;
	private int wineTrailEventsContainerTop;
	private int businessEventsContainerTop;

	/**
	 * Business section title, kept so the scroll listener can test whether it is on screen. It is
	 * only assigned when there are business events, and the listener checks that list's size
	 * before using it.
	 */
	private View businessEventsTitleTextView;

	/**
	 * Builds the screen in three parallel blocks, one per category, then attaches the shared
	 * scroll and layout listeners. Each block either inflates its cards and shows its nav button,
	 * or hides the button with GONE. preSelectedNavButton ends as the first non-empty section in
	 * the order own, wine trail, business, and is drawn pressed before the view is returned.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final Button wineTrailsNavButton;
		Button businessEventsNavButton;

		// The category lists must be filled before the size checks below decide which sections and
		// nav buttons to build.
		loadEvents();

		View view = LayoutInflater.from(getContext()).inflate(R.layout.events_fragment, null);

		final View rootView = view;

		final HorizontalScrollView navigatorScrollView = view.findViewById(R.id.navigatorScrollView);
		ListViewHelper.setUpHorizontalScrollView(navigatorScrollView);

		final ScrollView eventsScrollView = view.findViewById(R.id.eventsScrollView);
		ListViewHelper.setUpScrollView(eventsScrollView);

		final Button ownEventsNavButton = view.findViewById(R.id.ownEventNavButton);
		wineTrailsNavButton = view.findViewById(R.id.wineTrailsEventsNavButton);
		businessEventsNavButton = view.findViewById(R.id.businessEventsNavButton);

		View preSelectedNavButton = null;

		// Own events.
		if (ownEvents.size() > 0) {

			ConstraintLayout ownEventLayout;

			LinearLayout ownEventsLinearLayout = view.findViewById(R.id.ownEventsLinearLayout);
			ownEventsLinearLayout.setClipChildren(false);
			ownEventsLinearLayout.setClipToPadding(false);

			TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
					getContext().getResources().getDisplayMetrics());

			for (Events event : ownEvents) {

				ownEventLayout = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.event_own, null);

				ownEventLayout.setClipChildren(false);
				ownEventLayout.setClipToPadding(false);

				RelativeLayout ownEventContainer = ownEventLayout.findViewById(R.id.ownEventContainer);
				ownEventContainer.setClipChildren(false);
				ownEventContainer.setClipToPadding(false);

				ownEventLayout.findViewById(R.id.roundedButtonLayout);

				String pictureKey = event.getPictureKey();
				if (pictureKey != null) {

					ImageView ownImageView = ownEventLayout.findViewById(R.id.ownImageView);

					// Image width is 90% of half the display width; a 1080 px display gives 1080 /
					// 2 * 0.9 = 486 px. It is set as both maximum and minimum, so every card image
					// gets that width.
					double width = AppController.getInstance().displaySize.x / 2f * 0.9;

					ownImageView.setMaxWidth((int) width);
					ownImageView.setMinimumWidth((int) width);
					ownImageView.setScaleType(ImageView.ScaleType.FIT_START);

					// The picture key may have no catalog entry, in which case nothing is loaded
					// into the image view.
					Pictures picture =  AppController.getInstance().catalog.getPictures().get(pictureKey);

					if (picture != null) {
						Picasso.get().load(picture.fileVisualizationURL()).placeholder(R.drawable.image_placeholder).into(ownImageView);
					}
				}

				TextView ownTitleTextView = ownEventLayout.findViewById(R.id.ownEventTitleTextView);

				String titleStringKey = event.getTitleStringKey();
				StringContentTranslations translation;
				// Fallback title used when the key has no string contents or no active
				// translation.
				String title = "Events";

				StringContents contents = AppController.getInstance().catalog.getStringContents().get(titleStringKey);

				if (contents != null) {

					translation = contents.getActiveTranslation();

					if (translation != null) {
						title = translation.getText();
					}
				}

				ownTitleTextView.setText(title);

				// The event is stored on the card, and the click listener reads it back from the
				// clicked view.
				ownEventLayout.setTag(event);

				// Copied into a final local so the anonymous listener captures this card's title.
				final String eventTitle = title;

				ownEventLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Event clicked, show the custom web view.

						WebViewFragment fragment = WebViewFragment.newInstance(((Events) v.getTag()).getEventUrl(),
								eventTitle, "Events (own)");

						FragmentTransaction transaction =AppController.getInstance().getBottomNavigationActivity()
								.getSupportFragmentManager().beginTransaction();

						// Enter, exit, pop-enter and pop-exit animations, in that order.
						transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);

						// The web view is added on top of the events container rather than
						// replacing it. The back-stack entry lets Back remove it with the pop
						// animations.
						transaction.add(R.id.eventsRootContainer, fragment);
						transaction.addToBackStack(null);
						transaction.setTransition(4097);
						transaction.commit();
					}
				});

				TextView ownDescriptionTextView = ownEventLayout.findViewById(R.id.ownEventDescriptionTextView);

				String descriptionTextKey = event.getDescriptionTextKey();
				TextContentTranslations descriptionTranslation;
				// The description stays empty when there are no text contents or no active
				// translation.
				String descriptionText = "";

				TextContents descriptionContents = AppController.getInstance().catalog.getTextContents().get(descriptionTextKey);

				if (descriptionContents != null) {

					descriptionTranslation = descriptionContents.getActiveTranslation();

					if (descriptionTranslation != null) {
						descriptionText = descriptionTranslation.getText();
					}
				}

				ownDescriptionTextView.setText(descriptionText);

				ownEventContainer.setElevation(40);
				ownEventsLinearLayout.addView(ownEventLayout);
			}

			ownEventsNavButton.setVisibility(View.VISIBLE);

			// The listener returns true for every touch, so the button's default press handling
			// never runs and its pressed look is set here by hand.
			ownEventsNavButton.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// The other two buttons are reset on every touch action, not only on
					// ACTION_DOWN.
					resetNavButtons(wineTrailsNavButton, businessEventsNavButton);

					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						ownEventsNavButton.setTypeface(Typeface.DEFAULT_BOLD);
						ownEventsNavButton.setPressed(true);
						// Jumps the vertical list to this section using the offset recorded by the
						// layout listener.
						eventsScrollView.scrollTo(0, ownEventsContainerTop);

						// If the navigator clips the button, it is scrolled so the button's left
						// edge sits 20 px in from the left. Posting defers the scroll until the
						// current touch dispatch ends.
						if (!isButtonFullyVisible(ownEventsNavButton, navigatorScrollView)) {

							navigatorScrollView.post(new Runnable() {
								@Override
								public void run() {
									navigatorScrollView.scrollTo(ownEventsNavButton.getLeft() - 20, 0);
								}
							});
						}
					}

					return true;
				}
			});

			// Own events come first, so this section is preselected whenever it has events.
			preSelectedNavButton = ownEventsNavButton;
		} else {
			ownEventsNavButton.setVisibility(View.GONE);
		}

		// Wine trails events.
		if (wineTrailEvents.size() > 0) {

			ConstraintLayout wineTrailEventLayout;

			LinearLayout wineTrailEventsLinearLayout = view.findViewById(R.id.wineTrailEventsLinearLayout);
			wineTrailEventsLinearLayout.setClipChildren(false);
			wineTrailEventsLinearLayout.setClipToPadding(false);

			TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
					getContext().getResources().getDisplayMetrics());

			for (Events event : wineTrailEvents) {

				wineTrailEventLayout = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.event_wine_trail, null);

				wineTrailEventLayout.setClipChildren(false);
				wineTrailEventLayout.setClipToPadding(false);

				RelativeLayout wineTrailEventContainer = wineTrailEventLayout.findViewById(R.id.wineTrailEventContainer);
				wineTrailEventContainer.setClipChildren(false);
				wineTrailEventContainer.setClipToPadding(false);

				String pictureKey = event.getPictureKey();
				if (pictureKey != null) {

					ImageView ownImageView = wineTrailEventLayout.findViewById(R.id.wineTrailImageView);

					double width = AppController.getInstance().displaySize.x / 2f * 0.9;

					ownImageView.setMaxWidth((int) width);
					ownImageView.setMinimumWidth((int) width);
					ownImageView.setScaleType(ImageView.ScaleType.FIT_START);

					Pictures picture =  AppController.getInstance().catalog.getPictures().get(pictureKey);

					if (picture != null) {

						Picasso.get().load(picture.fileVisualizationURL()).placeholder(R.drawable.image_placeholder).into(ownImageView);
					}
				}

				TextView wineTrailEventTitleTextView = wineTrailEventLayout.findViewById(R.id.winetrailEventTitleTextView);

				String titleStringKey = event.getTitleStringKey();
				StringContentTranslations translation;
				String title = "Events";

				StringContents contents = AppController.getInstance().catalog.getStringContents().get(titleStringKey);

				if (contents != null) {

					translation = contents.getActiveTranslation();

					if (translation != null) {
						title = translation.getText();
					}
				}

				wineTrailEventTitleTextView.setText(title);

				wineTrailEventLayout.setTag(event);

				final String eventTitle = title;

				wineTrailEventLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Event clicked, show the custom web view.

						WebViewFragment fragment = WebViewFragment.newInstance(((Events) v.getTag()).getEventUrl(), eventTitle, "Events (wine trails)");

						FragmentTransaction transaction = AppController.getInstance().getBottomNavigationActivity()
								.getSupportFragmentManager().beginTransaction();

						transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);

						transaction.add(R.id.eventsRootContainer, fragment);
						transaction.addToBackStack(null);
						transaction.setTransition(4097);
						transaction.commit();
					}
				});

				TextView wineTrailEventDescriptionTextView = wineTrailEventLayout.findViewById(R.id.winetrailEventDescriptionTextView);

				String descriptionTextKey = event.getDescriptionTextKey();
				TextContentTranslations descriptionTranslation;
				String descriptionText = "";

				TextContents descriptionContents = AppController.getInstance().catalog.getTextContents().get(descriptionTextKey);

				if (descriptionContents != null) {

					descriptionTranslation = descriptionContents.getActiveTranslation();

					if (descriptionTranslation != null) {
						descriptionText = descriptionTranslation.getText();
					}
				}

				wineTrailEventDescriptionTextView.setText(descriptionText);

				// Clips the container's children to its outline.
				wineTrailEventContainer.setClipToOutline(true);
				wineTrailEventContainer.setElevation(40);

				wineTrailEventsLinearLayout.addView(wineTrailEventLayout);
			}

			// Wine trails become preselected only when there are no own events.
			if (preSelectedNavButton == null) {
				preSelectedNavButton = wineTrailsNavButton;
			}

			wineTrailsNavButton.setVisibility(View.VISIBLE);

			wineTrailsNavButton.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					resetNavButtons(ownEventsNavButton, businessEventsNavButton);

					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						wineTrailsNavButton.setTypeface(Typeface.DEFAULT_BOLD);
						wineTrailsNavButton.setPressed(true);
						eventsScrollView.scrollTo(0, wineTrailEventsContainerTop);
					}

					return true;
				}
			});
		} else {
			wineTrailsNavButton.setVisibility(View.GONE);
		}

		// Business events.
		if (businessEvents.size() > 0) {

			// Flipped after each card so cards fill the two columns alternately; with five events,
			// cards 1, 3 and 5 go left and cards 2 and 4 go right.
			boolean left = true;

			ConstraintLayout businessEventLayout;

			LinearLayout businessEventLeftColumn = view.findViewById(R.id.businessEventLeftColumn);
			businessEventLeftColumn.setClipChildren(false);
			businessEventLeftColumn.setClipToPadding(false);

			LinearLayout businessEventRightColumn = view.findViewById(R.id.businessEventRightColumn);
			businessEventRightColumn.setClipChildren(false);
			businessEventRightColumn.setClipToPadding(false);

			businessEventsTitleTextView = view.findViewById(R.id.businessEventsTitle);

			TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
					getContext().getResources().getDisplayMetrics());

			for (Events event : businessEvents) {

				businessEventLayout = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.event_business, null);

				businessEventLayout.setClipChildren(false);
				businessEventLayout.setClipToPadding(false);

				ConstraintLayout businessEventContainer = businessEventLayout.findViewById(R.id.businessEventConstraintLayout);
				businessEventContainer.setClipChildren(false);
				businessEventContainer.setClipToPadding(false);

				TextView titleTextView = businessEventLayout.findViewById(R.id.eventTitleTextView);

				String titleStringKey = event.getTitleStringKey();
				StringContentTranslations translation;
				String title = "Events";

				StringContents contents = AppController.getInstance().catalog.getStringContents().get(titleStringKey);

				if (contents != null) {

					translation = contents.getActiveTranslation();

					if (translation != null) {
						title = translation.getText();
					}
				}

				titleTextView.setText(title);

				businessEventLayout.setTag(event);

				final String eventTitle = title;

				businessEventLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Event clicked, show the custom web view.

						WebViewFragment fragment = WebViewFragment.newInstance(((Events) v.getTag()).getEventUrl(), eventTitle, "Events (business)");

						FragmentTransaction transaction =AppController.getInstance().getBottomNavigationActivity()
								.getSupportFragmentManager().beginTransaction();

						transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);

						transaction.add(R.id.eventsRootContainer, fragment);
						transaction.addToBackStack(null);
						transaction.setTransition(4097);
						transaction.commit();
					}
				});

				// Try set the event picture.
				String pictureKey = event.getPictureKey();
				if (pictureKey != null) {

					ImageView imageView = businessEventLayout.findViewById(R.id.businessImageView);

					double width = AppController.getInstance().displaySize.x / 2f * 0.9;

					imageView.setMaxWidth((int) width);
					imageView.setMinimumWidth((int) width);
					// Business images stretch to fill the view and load without a placeholder. The
					// other two sections align images to the start and show a placeholder.
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);

					Pictures picture =  AppController.getInstance().catalog.getPictures().get(pictureKey);

					if (picture != null) {
						Picasso.get().load(picture.fileVisualizationURL()).into(imageView);
					}
				}

				businessEventContainer.setClipToOutline(true);
				businessEventContainer.setElevation(40);

				// Alternate the events between the left and the right column.
				if (left) {
					left = false;
					businessEventLeftColumn.addView(businessEventLayout);
				} else {
					left = true;

					businessEventRightColumn.addView(businessEventLayout);
				}
			}

			// Business is preselected only when both other sections are empty.
			if (preSelectedNavButton == null) {
				preSelectedNavButton = businessEventsNavButton;
			}

			businessEventsNavButton.setVisibility(View.VISIBLE);

			businessEventsNavButton.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					resetNavButtons(ownEventsNavButton, wineTrailsNavButton);

					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						businessEventsNavButton.setTypeface(Typeface.DEFAULT_BOLD);
						businessEventsNavButton.setPressed(true);
						eventsScrollView.scrollTo(0, businessEventsContainerTop);

						if (!isButtonFullyVisible(businessEventsNavButton, navigatorScrollView)) {

							businessEventsNavButton.post(new Runnable() {
								@Override
								public void run() {
									// Sets the scroll position 20 px past the button's right edge.
									// HorizontalScrollView clamps that to its maximum scroll,
									// which brings the end of the row into view.
									navigatorScrollView.scrollTo(businessEventsNavButton.getRight() + 20, 0);
								}
							});
						}
					}

					return true;
				}
			});

		} else {
			businessEventsNavButton.setVisibility(View.GONE);
		}

		// Keeps the nav buttons in step with manual scrolling by comparing scrollY with the
		// recorded section tops. The isPressed checks stop repeated scroll callbacks from
		// resetting buttons while the matching one is already pressed.
		eventsScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {

				int scrollY = eventsScrollView.getScrollY();
				Rect scrollBounds = new Rect();

				// Above the wine-trail top, own is selected. With tops 0, 800 and 1600: scrollY
				// 300 selects own, 1000 falls through to the wine-trail branch, and 1700 selects
				// business.
				if (scrollY < wineTrailEventsContainerTop && !ownEventsNavButton.isPressed()) {

					ownEventsNavButton.setPressed(true);

					resetNavButtons(wineTrailsNavButton, businessEventsNavButton);

					if (!isButtonFullyVisible(ownEventsNavButton, navigatorScrollView)) {

						navigatorScrollView.post(new Runnable() {
							@Override
							public void run() {
								navigatorScrollView.scrollTo(ownEventsNavButton.getLeft() - 20, 0);
							}
						});
					}
				} else if (businessEvents.size() > 0 && (businessEventsTitleTextView.getGlobalVisibleRect(scrollBounds) ||
						scrollY > businessEventsContainerTop && !businessEventsNavButton.isPressed())) {

					// Reached when there are business events and either the business title is
					// visible, whatever the pressed state, or scrollY is past the business top
					// while that button is not pressed. && binds tighter than ||.
					businessEventsNavButton.setPressed(true);

					resetNavButtons(wineTrailsNavButton, ownEventsNavButton);

					if (!isButtonFullyVisible(businessEventsNavButton, navigatorScrollView)) {

						navigatorScrollView.post(new Runnable() {
							@Override
							public void run() {
								navigatorScrollView.scrollTo(businessEventsNavButton.getRight() + 20, 0);
							}
						});
					}
				} else if (scrollY < businessEventsContainerTop && scrollY >= wineTrailEventsContainerTop && !wineTrailsNavButton.isPressed()) {

					// Between the wine-trail and business tops, with the business title off
					// screen, the wine-trail button is pressed.
					wineTrailsNavButton.setPressed(true);

					resetNavButtons(ownEventsNavButton, businessEventsNavButton);
				}
			}
		});

		// Recomputes the section tops after every layout pass, so the offsets follow any later
		// change in content height.
		eventsScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				LinearLayout wineTreailEventsContainer = rootView.findViewById(R.id.wineTrailEventsContainer);
				wineTrailEventsContainerTop = wineTreailEventsContainer.getTop();

				if (wineTrailEvents.size() == 0) {
					// Empty sections become INVISIBLE rather than GONE, so they keep their layout
					// space and their tops still take part in the scroll comparisons.
					wineTreailEventsContainer.setVisibility(View.INVISIBLE);
				}

				LinearLayout ownEventsContainer = rootView.findViewById(R.id.ownEventsContainer);
				ownEventsContainerTop = ownEventsContainer.getTop();

				if (ownEvents.size() == 0) {
					ownEventsContainer.setVisibility(View.INVISIBLE);
				}

				LinearLayout businessEventsContainer = rootView.findViewById(R.id.businessEventsContainer);
				businessEventsContainerTop = businessEventsContainer.getTop();

				if (businessEvents.size() == 0) {
					businessEventsContainer.setVisibility(View.INVISIBLE);
				}
			}
		});

		// Shows the first non-empty section as selected. When all three lists are empty, no button
		// is pressed.
		if (preSelectedNavButton != null) {
			preSelectedNavButton.setPressed(true);
		}

		// Sets the toolbar title once the view is built.
		onInitialize();

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onInitialize() {

		((BottomNavigationActivity)getActivity()).setToolbarTitle(getResources().getString(R.string.events_title));
	}

	@Override
	public void onResume() {
		super.onResume();

		((BottomNavigationActivity)getActivity()).adjustToolbarForFragment(getClass().getCanonicalName(), this);

		Context context = getContext();

		if (context != null) {
			String fragmentName = getClass().getSimpleName();

			// The analytics screen name is a string resource looked up by the class's simple name.
			String screenName = AppUtils.getStringByName(fragmentName, context);

			Bundle bundle = new Bundle();
			bundle.putString("screen_name", screenName);
			AppController.getInstance().onRestoreAppState(bundle);
			AppController.getInstance().getFirebaseAnalytics().logEvent("screen_view", bundle);
		}
	}

	/**
	 * Sorts every catalog event into one of the three lists by exact category string; events with
	 * any other category are left out. Clearing first keeps repeated calls from duplicating
	 * entries. getCategory must not return null, since equals is called on its result.
	 */
	public void loadEvents() {

		ownEvents.clear();
		wineTrailEvents.clear();
		businessEvents.clear();

		for (Iterator<Events> iterator = AppController.getInstance().catalog.getEvents().values().iterator(); iterator.hasNext();) {

			Events event = iterator.next();

			String category = event.getCategory();

			if (category.equals("own")) {
				ownEvents.add(event);
			} else if (category.equals("wine_trail")) {
				wineTrailEvents.add(event);
			} else if (category.equals("business")) {
				businessEvents.add(event);
			}
		}
	}

	/**
	 * Compares the button's span, built from its x and width, with the navigator's drawing rect,
	 * which includes the scroll offset. Both comparisons are strict, so a button flush with an
	 * edge counts as not fully visible. With a visible range of 100–500, a button at x 120 and
	 * width 80 spans 120–200 and is visible; at x 450 it ends at 530 and is not.
	 */
	private boolean isButtonFullyVisible(Button button, HorizontalScrollView hsv) {

		Rect scrollBounds = new Rect();
		hsv.getDrawingRect(scrollBounds);

		float left = button.getX();
		float right = left + button.getWidth();

		if (scrollBounds.left < left && scrollBounds.right > right) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns both buttons to the unselected look: not pressed, not selected, and normal typeface.
	 */
	public void resetNavButtons(Button button1, Button button2) {

		button1.setPressed(false);
		button1.setSelected(false);
		button1.setTypeface(Typeface.DEFAULT);

		button2.setPressed(false);
		button2.setSelected(false);
		button2.setTypeface(Typeface.DEFAULT);
	}
}
