/*
 * Shows offers as a list and as a map, each in its own child fragment, with a bar of type filter
 * buttons, a master filter button and a full-screen popover that holds the sort choice and the
 * type, region, amenity and specialty filters. All filter state lives in the shared OffersFilter
 * held by AppController. Each button handler updates that filter, copies the check state between
 * the bar and popover buttons, and ends in applyFilters, which has the activity recompute the
 * filtered offers, refreshes list and map, and sets the toolbar title. The fragment also drives
 * the activity's toolbar: a map/list toggle that logs a screen_view event, and a search bar whose
 * suggestions open an entity details page. onCreateView must run before applyFilters, since it
 * creates both child fragments, and onViewCreated must run before any handler, since it assigns
 * the button fields.
 */
package com.pelnovel.winecard.ui.bottomnavigation.offers;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import com.mancj.materialsearchbar.MaterialSearchBar;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.LifecycleLogFragment;
import com.pelnovel.winecard.common.datamodel.catalog.Amenities;
import com.pelnovel.winecard.common.datamodel.catalog.Regions;
import com.pelnovel.winecard.common.datamodel.catalog.RootAreas;
import com.pelnovel.winecard.common.datamodel.catalog.Specialties;
import com.pelnovel.winecard.common.datamodel.catalog.StringContents;
import com.pelnovel.winecard.common.datamodel.catalogbase.SensibleLocationsBase;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.common.utils.CheckChangedListener;
import com.pelnovel.winecard.common.utils.CheckableLinearLayout;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;
import com.pelnovel.winecard.ui.bottomnavigation.offers.filter.OffersFilter;
import com.pelnovel.winecard.ui.bottomnavigation.offers.search.OffersSearchAdapter;
import com.pelnovel.winecard.ui.bottomnavigation.offers.search.OffersSearchBar;
import com.pelnovel.winecard.ui.commons.entity_details.EntityDetailsFragment;
import com.pelnovel.winecard.ui.commons.map.EntitiesMapFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * Acts as listener for three sources: the popover's sort RadioGroup, check changes of the master
 * filter button (CheckChangedListener), and the toolbar search bar's actions and state changes.
 */
public class OffersMapListFragment extends LifecycleLogFragment
		implements RadioGroup.OnCheckedChangeListener, CheckChangedListener, MaterialSearchBar.OnSearchActionListener {
	/**
	 * Both children are created in onCreateView; applyFilters dereferences both, so it can only
	 * work once that has run.
	 */
	private EntitiesMapFragment offersMapFragment;
	private OffersListFragment offersListFragment;
	private View rootView;

	public MutableLiveData<Integer> openFilterButtonContainerCheck = new MutableLiveData<>();
	/**
	 * Bar buttons are assigned in onViewCreated; popover handlers write into them too, so the bar
	 * mirrors each type chosen in the popover.
	 */
	private CheckableLinearLayout breweryButtonContainer;
	private CheckableLinearLayout cheeseryButtonContainer;
	private CheckableLinearLayout distilleryButtonContainer;
	private CheckableLinearLayout experienceButtonContainer;
	private CheckableLinearLayout openFilterButtonContainer;
	private CheckableLinearLayout wineryButtonContainer;
	/**
	 * Holds the screen name last logged for analytics; it stays "" when AppUtils.getStringByName
	 * finds nothing, and then no event is sent.
	 */
	private String screenName = "";

	/**
	 * Restyles a type button from its current check state, so callers must set the state first.
	 * Resource names are built from entityTypeName and the variant: for "brewery", a checked bar
	 * button gets drawables brewery_icon_white and brewery_filter_button_checked with white text.
	 * A checked popover button gets brewery_icon_white on color filter_button_brewery. An
	 * unchecked popover button gets brewery_icon_gray on a fixed border with black text. An
	 * unchecked bar button gets brewery_icon_color, brewery_filter_button and text color
	 * filter_button_brewery. Each built name must exist as a resource, since getIdentifier yields
	 * 0 when none matches.
	 */
	private void updateButtonStyle(CheckableLinearLayout layout,
			String entityTypeName, boolean isPopover) {
		boolean isChecked = layout.isChecked();
		// Icon and label are found by view tag, so both the bar and popover button layouts must
		// tag them "icon" and "title".
		ImageView imageView = layout.findViewWithTag("icon");
		TextView textView = layout.findViewWithTag("title");
		if (isChecked) {
			if (isPopover) {
				int resourceIdBackground = getResources().getIdentifier(
						"filter_button_" + entityTypeName, "color",
						getContext().getPackageName());
				int resourceIdIcon = getResources().getIdentifier(
						entityTypeName + "_icon_white", "drawable", getContext().getPackageName());

				imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), resourceIdIcon));
				layout.setBackgroundColor(getResources().getColor(resourceIdBackground));
				textView.setTextColor(getResources().getColor(R.color.white));
			} else {
				int resourceId = getResources().getIdentifier(
						entityTypeName + "_icon_white", "drawable", getContext().getPackageName());
				imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), resourceId));

				int resourceIdDrawable = getResources().getIdentifier(
						entityTypeName + "_filter_button_checked", "drawable",
						getContext().getPackageName());
				layout.setBackground(ContextCompat.getDrawable(getContext(), resourceIdDrawable));
				textView.setTextColor(getResources().getColor(R.color.white));
			}
		} else {
			if (isPopover) {
				int resourceId = getResources().getIdentifier(
						entityTypeName + "_icon_gray", "drawable", getContext().getPackageName());
				imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), resourceId));
				layout.setBackground(getResources().getDrawable(
						R.drawable.bottom_and_right_border_double));
				textView.setTextColor(getResources().getColor(R.color.black));
			} else {
				int resourceId = getResources().getIdentifier(
						entityTypeName + "_icon_color", "drawable",
						getContext().getPackageName());
				imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), resourceId));

				int resourceIdDrawable = getResources().getIdentifier(
						entityTypeName + "_filter_button", "drawable",
						getContext().getPackageName());
				layout.setBackground(ContextCompat.getDrawable(getContext(), resourceIdDrawable));

				int resourceIdText = getResources().getIdentifier(
						"filter_button_" + entityTypeName, "color", getContext().getPackageName());
				textView.setTextColor(getResources().getColor(resourceIdText));
			}
		}
	}

	/**
	 * Swaps the checkbox image on region, amenity and specialty buttons; like updateButtonStyle it
	 * reads the check state, so it runs after setChecked.
	 */
	private void updateRegionButtonIcon(CheckableLinearLayout layout) {
		boolean isChecked = layout.isChecked();
		View imageView = layout
				.findViewById(R.id.regionsAndAmenitiesFilterIcon);
		if (isChecked) {
			((ImageView) imageView)
					.setBackgroundResource(R.drawable.checked_filter_box_icon);
		} else {
			((ImageView) imageView)
					.setBackgroundResource(R.drawable.unchecked_filter_box_icon);
		}

	}

	/**
	 * Shows the icon of the mode a tap would switch to: a visible list frame means the map icon,
	 * otherwise the list icon.
	 */
	private void updateToggleIcon(View view, View rootView) {
		FrameLayout frameLayout = (FrameLayout) rootView
				.findViewById(R.id.offersListFragment);
		if (frameLayout.getVisibility() == View.VISIBLE) {
			view.setBackgroundResource(R.drawable.map_icon);
		} else {
			view.setBackgroundResource(R.drawable.list_icon);
		}
	}

	/**
	 * If the master filter button is off, checking it reaches onCheckedChanged2, which turns the
	 * filter on and applies it. If it is already on, the check state does not change, so the
	 * filters are applied here instead. Either way a single tap ends with filters applied.
	 */
	private void toggleOpenFilter() {
		if (!openFilterButtonContainer.isChecked()) {
			openFilterButtonContainer.setChecked(true);
		} else {
			applyFilters();
		}
	}

	/**
	 * Builds the fragment with no arguments; all state comes from AppController.
	 */
	public static OffersMapListFragment newInstance() {
		return new OffersMapListFragment();
	}

	/**
	 * Search bar button and confirm actions are accepted with no effect; suggestion taps are
	 * handled by the adapter's click listener set in onViewCreated.
	 */
	@Override
	public void onButtonClicked(int key) {

	}

	@Override
	public void onSearchConfirmed(CharSequence s) {

	}

	/**
	 * In the shown code only the master filter button gets this fragment as its check-changed
	 * delegate, which happens at the end of onViewCreated.
	 */
	@Override
	public void onCheckedChanged2(boolean isChecked, CheckableLinearLayout view) {
		if (view == openFilterButtonContainer) {
			// The master button's check state is the one source of the shared filter's active
			// flag; turning it on or off restyles it and reapplies filters straight away.
			AppController.getInstance().getOffersFilter()
					.setFilterActive(isChecked);

			if (isChecked) {
				openFilterButtonContainer.setBackground(getResources().getDrawable(
						R.drawable.filter_button_checked));
				((TextView) openFilterButtonContainer
						.findViewById(R.id.openFilterButtonTextView))
						.setTextColor(getResources().getColor(R.color.white));
			} else {
				openFilterButtonContainer.setBackground(getResources().getDrawable(
						R.drawable.filter_button));
				((TextView) openFilterButtonContainer
						.findViewById(R.id.openFilterButtonTextView))
						.setTextColor(getResources().getColor(R.color.filter_button_filter));
			}

			applyFilters();
		}
	}

	/**
	 * Fires when the user picks a sort option in the popover; it maps the radio id to the filter's
	 * sort code, falling back to relevance for any other id, and applies at once.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		OffersFilter filter = AppController.getInstance().getOffersFilter();

		// sort types: 9 relevance, 10 distance, 11 region
		switch (checkedId) {
			case R.id.sortByDistanceButton:
				filter.setSortByType(10);
				break;
			case R.id.sortByRegionButton:
				filter.setSortByType(11);
				break;
			case R.id.sortByRelevanceButton:
				filter.setSortByType(9);
				break;
			default:
				filter.setSortByType(9);
				break;
		}

		applyFilters();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	/**
	 * Inflates the layout, adds overscroll to the horizontal filter bar and puts both children in
	 * place. The map gets the first root area from the catalog, or null when the catalog has none.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.offers_map_list_fragment, container, false);

		OverScrollDecoratorHelper.setUpOverScroll((HorizontalScrollView) rootView
				.findViewById(R.id.filterNavigatorScrollView));

		RootAreas firstRootArea = null;
		Collection<RootAreas> rootAreas = AppController.getInstance().catalog.getRootAreas()
				.values();

		if (!rootAreas.isEmpty()) {
			// Only the first value the map's iterator yields is used, so which area is "first"
			// follows the catalog map's iteration order.
			firstRootArea = rootAreas.iterator().next();
		}

		offersListFragment = new OffersListFragment();

		// Each child is added in its own replace transaction, so a recreated view gets one list
		// child and one map child rather than extra copies.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

		transaction.replace(R.id.offersListFragment, offersListFragment);

		transaction.commit();

		offersMapFragment = EntitiesMapFragment.newInstance(firstRootArea, R.string.offers);

		transaction = getChildFragmentManager().beginTransaction();

		transaction.replace(R.id.entitiesMapFragment, offersMapFragment);

		transaction.commit();

		return rootView;
	}

	/**
	 * Returns the name set by onResume or by the map/list toggle, or "" when neither found a name.
	 */
	public String getCurrentScreenName() {
		return this.screenName;
	}

	/**
	 * The toolbar belongs to the activity, so it is put back to its default state here; otherwise
	 * a search bar left open would stay visible for the next screen.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		resetToolbar();
	}

	/**
	 * Sets the plain offers title; applyFilters later overwrites it with a count while a filter is
	 * active.
	 */
	@Override
	public void onInitialize() {
		((BottomNavigationActivity) getActivity())
				.setToolbarTitle(getResources().getString(R.string.offers_title));
	}

	/**
	 * Keeps the master button and the exit button's icon in line with the popover switch. It is
	 * called once when the popover opens and after every popover button tap (with the switch
	 * forced on). On, it marks the filter active and shows a check icon on the exit button; off,
	 * it clears the bar and popover buttons, resets the filter and shows a close icon.
	 */
	public void onPopoverSwitchChanged(SwitchCompat sw, final View popoverView) {
		boolean isChecked = sw.isChecked();
		String positiveColor = "#612846";
		Color.parseColor(positiveColor);
		OffersFilter offersFilter = AppController.getInstance().getOffersFilter();

		AppCompatImageView closeButton = (AppCompatImageView) popoverView
				.findViewById(R.id.exitButton);

		// The popover switch state is copied onto the master bar button, which may in turn reach
		// onCheckedChanged2.
		openFilterButtonContainer.setChecked(isChecked);

		// Reads the master button back after the copy; after setChecked it holds the same value as
		// the switch.
		if (openFilterButtonContainer.isChecked()) {
			offersFilter.setFilterActive(true);

			closeButton.setBackgroundDrawable(ContextCompat.getDrawable(
					getContext(), R.drawable.popover_check));
		} else {
			// Bar buttons are unchecked silently, then popover buttons are unchecked, and only
			// then is the shared filter reset. By this point onCheckedChanged2 has already applied
			// filters with the filter marked inactive.
			clearFilterButtons();
			syncFilterButtons(popoverView);
			offersFilter.reset();

			closeButton.setBackgroundDrawable(ContextCompat.getDrawable(
					getContext(), R.drawable.popover_close));
		}
	}

	/**
	 * Runs after every filter or sort change. The activity rebuilds the filtered list first, so
	 * the list fragment's refresh and the map's feature visibility both see the new result.
	 */
	public void applyFilters() {
		OffersFilter offersFilter = AppController.getInstance().getOffersFilter();

		AppController.getInstance().getBottomNavigationActivity()
				.updateAllFilteredOffers();

		List<SensibleLocationsBase> filteredOffers = AppController.getInstance().getBottomNavigationActivity()
				.getAllFilteredOffers();


		offersListFragment.notifyDataChanged();
		offersMapFragment.applyFeatureVisibility(filteredOffers);

		BottomNavigationActivity.getToolbar();

		// With the filter off the title is the plain offers string; with it on the title carries
		// the result count.
		if (!offersFilter.isFilterActive()) {
			String title = getResources().getString(R.string.offers_title);
			AppController.getInstance().getBottomNavigationActivity()
					.setToolbarTitle(title);
		} else {
			int offersCount = filteredOffers.size();
			// For example, 12 matching offers gives the title "12 Offers", and an empty result
			// gives "0 Offers".
			String title = String.format("%d Offers", offersCount);

			AppController.getInstance().getBottomNavigationActivity()
					.setToolbarTitle(title);

			String
					.format("Filter (%d Results)", offersCount);
		}
	}

	/**
	 * Restores the default toolbar: search bar hidden, and the search button, title and map/list
	 * switch shown. It runs on destroy and after a search suggestion opens a details page. Unlike
	 * onSearchStateChanged(false), it leaves the bottom navigation as it is.
	 */
	public void resetToolbar() {
		final TextView actionToolbarTitle = (TextView) getActivity().findViewById(R.id.action_toolbar_title);
		final Button searchButton = AppController.getInstance().getBottomNavigationActivity().getSearchButton();
		final MaterialSearchBar searchBar = (MaterialSearchBar) getActivity().findViewById(R.id.action_toolbar_searchbar);
		final Button mapListButton = AppController.getInstance().getBottomNavigationActivity().getMapListSwitchButton();

		searchBar.setVisibility(View.INVISIBLE);
		searchButton.setVisibility(View.VISIBLE);
		actionToolbarTitle.setVisibility(View.VISIBLE);
		mapListButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Lets the activity adapt its toolbar for this fragment, then logs a screen_view for whichever
	 * child is showing, list or map.
	 */
	@Override
	public void onResume() {
		super.onResume();

		((BottomNavigationActivity) getActivity())
				.adjustToolbarForFragment(getClass().getCanonicalName(), this);

		Context currentContext = getContext();

		// A detached fragment has no context for the string lookup, so nothing is logged.
		if (currentContext == null) {
			return;
		}

		// The list frame's visibility decides the mode; the map stays beneath it, so a visible
		// list means list mode.
		FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.offersListFragment);

		screenName = "";

		if (frameLayout.getVisibility() == View.VISIBLE) {
			screenName = AppUtils.getStringByName("OffersListFragment", currentContext);
		} else {
			screenName = AppUtils.getStringByName("EntitiesMapFragment", currentContext);
		}

		// A name that resolves to "" means no string resource of that name was found, and no event
		// is sent.
		if (screenName.equals("")) {
			return;
		}

		Bundle params = new Bundle();
		params.putString("screen_name", screenName);

		// AppController receives the same params before the analytics event is logged.
		AppController.getInstance().onRestoreAppState(params);

		AppController.getInstance().getFirebaseAnalytics().logEvent("screen_view", params);
	}

	/**
	 * Wires all interaction: the master button (which builds the popover), the five bar type
	 * buttons, the map/list toggle, and the toolbar search bar with its suggestions.
	 */
	@Override
	public void onViewCreated(final View rootView, Bundle savedInstanceState) {
		// The shared filter is reset each time the view is created, and the filtered offers are
		// recomputed. The fresh bar buttons then start from an empty filter rather than one left
		// over from an earlier view.
		AppController.getInstance().getOffersFilter().reset();
		AppController.getInstance().getBottomNavigationActivity().updateAllFilteredOffers();

		openFilterButtonContainer = (CheckableLinearLayout) rootView
				.findViewById(R.id.openFilterButtonContainer);

		// A new popover is inflated on every tap. Its buttons are rebuilt from the catalog and
		// their checked state is restored from the shared filter and the bar buttons, so nothing
		// carries over between openings.
		openFilterButtonContainer
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LayoutInflater inflater = LayoutInflater
								.from(getActivity());

						final View popoverView = inflater
								.inflate(R.layout.offer_filter_popover, null);

						final OffersFilter offersFilter = AppController
								.getInstance().getOffersFilter();

						SwitchCompat sw = (SwitchCompat) popoverView
								.findViewById(R.id.onOffSwitch);

						// The switch starts from the filter's active flag. The following call sets
						// the exit icon and, when the filter is inactive, takes the off branch, so
						// opening the popover then also clears the bar buttons and resets the
						// filter.
						sw.setChecked(AppController.getInstance()
								.getOffersFilter().isFilterActive());

						onPopoverSwitchChanged(sw, popoverView);

						// After the switch handler runs, syncFilterButtons unchecks every popover
						// button whichever way the switch moved.
						sw.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								SwitchCompat sw = (SwitchCompat) v;

								onPopoverSwitchChanged(sw, popoverView);

								syncFilterButtons(popoverView);
							}
						});

						RadioGroup radioGroup = (RadioGroup) popoverView
								.findViewById(R.id.sortByRadioGroup);

						// Preselects the radio button for the stored sort code: 10 distance, 11
						// region, 9 or any other code relevance, matching the fallback in
						// onCheckedChanged.
						switch (offersFilter.getSortByType()) {
							case 10:
								radioGroup.check(R.id.sortByDistanceButton);
								break;
							case 9:
								radioGroup.check(R.id.sortByRelevanceButton);
								break;
							case 11:
								radioGroup.check(R.id.sortByRegionButton);
								break;
							default:
								radioGroup.check(R.id.sortByRelevanceButton);
								break;
						}

						// The listener is attached after check(), so the preselection does not
						// trigger applyFilters while the popover opens.
						radioGroup.setOnCheckedChangeListener(OffersMapListFragment.this);

						// Type buttons alternate between two columns: left holds winery,
						// distillery and experience; right holds brewery, cheesery and a blank
						// filler.
						LinearLayout leftColumn = (LinearLayout) popoverView
								.findViewById(R.id.placeTypesLeftColumn);

						LinearLayout rightColumn = (LinearLayout) popoverView
								.findViewById(R.id.placeTypesRightColumn);

						ScrollView scrollView = (ScrollView) popoverView.findViewById(R.id.filterContentScrollView);

						OverScrollDecoratorHelper.setUpOverScroll(scrollView);

						LayoutInflater layoutInflater = LayoutInflater
								.from(getActivity());

						final CheckableLinearLayout leftView = (CheckableLinearLayout) layoutInflater
								.inflate(
										R.layout.offer_type_left_filter_button,
										null);

						TextView textView = (TextView) leftView
								.findViewById(R.id.entityTypeTextView);
						textView.setText(R.string.winery);
						ImageView imageView = (ImageView) leftView
								.findViewById(R.id.destinationTypeFilterIcon);
						imageView.setBackgroundResource(R.drawable.winery_icon_gray);
						// The short tags "wnr", "brw", "dis", "che" and "experience_tag" are how
						// syncFilterButtons and the restore loops below find these buttons. The
						// first four must match the prefixes returned by
						// getActiveOfferTypePrefixes.
						leftView.setTag("wnr");
						leftColumn.addView(leftView);

						final CheckableLinearLayout buttonContainer = (CheckableLinearLayout) rootView
								.findViewById(R.id.wineryButtonContainer);

						// Only winery and experience copy a checked bar state here, using
						// setCheckedSilenced; the other types get their state from the prefix
						// restore loop further down.
						if (buttonContainer.isChecked()) {
							leftView.setCheckedSilenced(buttonContainer
									.isChecked());
						}

						// filter types: 1 winery, 2 brewery, 3 distillery, 4 cheesery, 5 experience
						leftView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Every popover filter tap follows this order. It flips its own
								// state and style, mirrors the state onto the bar button, and
								// updates the shared filter. Then toggleOpenFilter turns the
								// master button on or reapplies filters. Last, the switch is
								// forced on and passed to onPopoverSwitchChanged, which finds the
								// master already on and shows the check icon.
								CheckableLinearLayout contentView = (CheckableLinearLayout) v;

								contentView.setChecked(!contentView.isChecked());

								updateButtonStyle(contentView, "winery", true);

								buttonContainer.setChecked(contentView
										.isChecked());

								updateButtonStyle(buttonContainer, "winery", false);

								AppController
										.getInstance()
												.getOffersFilter()
												.updateFilter(
														1,
														contentView.isChecked(),
														null);

								toggleOpenFilter();

								SwitchCompat sw = (SwitchCompat) popoverView
										.findViewById(R.id.onOffSwitch);

								sw.setChecked(true);

								onPopoverSwitchChanged(sw, popoverView);
							}
						});

						CheckableLinearLayout rightView = (CheckableLinearLayout) layoutInflater
								.inflate(
										R.layout.offer_type_right_filter_button,
										null);

						textView = (TextView) rightView
								.findViewById(R.id.entityTypeTextView);
						textView.setText(R.string.brewery);
						imageView = (ImageView) rightView
								.findViewById(R.id.destinationTypeFilterIcon);
						imageView.setBackgroundResource(R.drawable.brewery_icon_gray);
						rightView.setTag("brw");
						rightColumn.addView(rightView);

						rightView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Same order as the winery button, with brewery styling and filter
								// type 2.
								CheckableLinearLayout contentView = (CheckableLinearLayout) v;

								contentView.setChecked(!contentView.isChecked());

								updateButtonStyle(contentView, "brewery", true);

								breweryButtonContainer
										.setChecked(contentView.isChecked());

								updateButtonStyle(breweryButtonContainer, "brewery",
										false);

								AppController
										.getInstance()
												.getOffersFilter()
												.updateFilter(
														2,
														contentView.isChecked(),
														null);

								toggleOpenFilter();

								SwitchCompat sw = (SwitchCompat) popoverView
										.findViewById(R.id.onOffSwitch);

								sw.setChecked(true);

								onPopoverSwitchChanged(sw, popoverView);
							}
						});

						CheckableLinearLayout distilleryView = (CheckableLinearLayout) layoutInflater
								.inflate(
										R.layout.offer_type_left_filter_button,
										null);

						textView = (TextView) distilleryView
								.findViewById(R.id.entityTypeTextView);
						textView.setText(R.string.distillery);
						imageView = (ImageView) distilleryView
								.findViewById(R.id.destinationTypeFilterIcon);
						imageView.setBackgroundResource(R.drawable.distillery_icon_gray);
						distilleryView.setTag("dis");
						leftColumn.addView(distilleryView);

						distilleryView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Same order as the winery button, with distillery styling and
								// filter type 3.
								CheckableLinearLayout contentView = (CheckableLinearLayout) v;

								contentView.setChecked(!contentView.isChecked());

								updateButtonStyle(contentView, "distillery", true);

								distilleryButtonContainer
										.setChecked(contentView.isChecked());

								updateButtonStyle(
										distilleryButtonContainer,
										"distillery", false);

								AppController
										.getInstance()
												.getOffersFilter()
												.updateFilter(
														3,
														contentView.isChecked(),
														null);

								toggleOpenFilter();

								SwitchCompat sw = (SwitchCompat) popoverView
										.findViewById(R.id.onOffSwitch);

								sw.setChecked(true);

								onPopoverSwitchChanged(sw, popoverView);
							}
						});

						rightView = (CheckableLinearLayout) layoutInflater
								.inflate(
										R.layout.offer_type_right_filter_button,
										null);

						textView = (TextView) rightView
								.findViewById(R.id.entityTypeTextView);
						// The label comes from food_and_more with \n and \r removed so it shows on
						// one line; the icons and styles still use the "cheesery" resource names.
						String text = getResources().getString(
								R.string.food_and_more);
						text = text.replace("\n", "");
						text = text.replace("\r", "");
						textView.setText(text);
						imageView = (ImageView) rightView
								.findViewById(R.id.destinationTypeFilterIcon);
						imageView.setBackgroundResource(R.drawable.cheesery_icon_gray);
						rightView.setTag("che");
						rightColumn.addView(rightView);

						rightView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Same order as the winery button, with cheesery styling and
								// filter type 4.
								CheckableLinearLayout contentView = (CheckableLinearLayout) v;

								contentView.setChecked(!contentView.isChecked());

								updateButtonStyle(contentView, "cheesery", true);

								cheeseryButtonContainer
										.setChecked(contentView.isChecked());

								updateButtonStyle(cheeseryButtonContainer,
										"cheesery", false);

								AppController
										.getInstance()
												.getOffersFilter()
												.updateFilter(
														4,
														contentView.isChecked(),
														null);

								toggleOpenFilter();

								SwitchCompat sw = (SwitchCompat) popoverView
										.findViewById(R.id.onOffSwitch);

								sw.setChecked(true);

								onPopoverSwitchChanged(sw, popoverView);
							}
						});

						CheckableLinearLayout experienceView = (CheckableLinearLayout) layoutInflater
								.inflate(
										R.layout.offer_type_left_filter_button,
										null);

						textView = (TextView) experienceView
								.findViewById(R.id.entityTypeTextView);
						textView.setText(R.string.experience);
						imageView = (ImageView) experienceView
								.findViewById(R.id.destinationTypeFilterIcon);
						imageView.setBackgroundResource(R.drawable.experience_icon_gray);
						experienceView.setTag("experience_tag");
						leftColumn.addView(experienceView);

						final CheckableLinearLayout experienceContainer = (CheckableLinearLayout) rootView
								.findViewById(R.id.experienceButtonContainer);

						if (experienceContainer.isChecked()) {
							experienceView.setCheckedSilenced(experienceContainer
									.isChecked());
						}

						experienceView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Same order as the winery button, with experience styling and
								// filter type 5.
								CheckableLinearLayout contentView = (CheckableLinearLayout) v;

								contentView.setChecked(!contentView.isChecked());

								updateButtonStyle(contentView, "experience", true);

								experienceContainer.setChecked(contentView
										.isChecked());

								updateButtonStyle(experienceContainer, "experience",
										false);

								AppController
										.getInstance()
												.getOffersFilter()
												.updateFilter(
														5,
														contentView.isChecked(),
														null);

								toggleOpenFilter();

								SwitchCompat sw = (SwitchCompat) popoverView.findViewById(R.id.onOffSwitch);

								sw.setChecked(true);

								onPopoverSwitchChanged(sw, popoverView);
							}
						});

						// A blank right-column button with a hidden icon, no tag and no listener
						// fills the slot beside experience, so both columns hold three buttons.
						rightView = (CheckableLinearLayout) layoutInflater
								.inflate(
										R.layout.offer_type_right_filter_button,
										null);

						textView = (TextView) rightView
								.findViewById(R.id.entityTypeTextView);
						textView.setText("");
						imageView = (ImageView) rightView
								.findViewById(R.id.destinationTypeFilterIcon);
						imageView.setVisibility(View.INVISIBLE);
						rightColumn.addView(rightView);

						// The column variables are reused for the region section of the popover.
						leftColumn = (LinearLayout) popoverView
								.findViewById(R.id.regionsLeftColumn);
						rightColumn = (LinearLayout) popoverView
								.findViewById(R.id.regionsRightColumn);

						TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 20, getContext()
										.getResources()
										.getDisplayMetrics());

						// The counter splits buttons between columns: even positions go left, odd
						// go right, so 5 regions give 3 left and 2 right.
						int n = 0;

						// Regions appear in the catalog's sequence order; each button's tag is the
						// region key, which the click handler passes to the filter and the restore
						// loop searches for.
						for (Regions region : AppController
								.getInstance().catalog.getRegionsSequenceOrdered()) {
							View view = LayoutInflater
									.from(getActivity())
									.inflate(
											R.layout.regions_and_amenities_button,
											null);

							view.setTag(region.getKey());

							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Same order as the type buttons, but a region button has only
									// a checkbox icon to update and passes its key with filter
									// type 8.
									CheckableLinearLayout contentView = (CheckableLinearLayout) v;

									contentView.setChecked(!contentView
											.isChecked());

									String regionKey = (String) contentView
											.getTag();

									updateRegionButtonIcon(contentView);

									// 8: region filter type
									AppController
											.getInstance()
													.getOffersFilter()
													.updateFilter(
															8,
															contentView.isChecked(), regionKey);

									toggleOpenFilter();

									SwitchCompat sw = (SwitchCompat) popoverView
											.findViewById(R.id.onOffSwitch);

									sw.setChecked(true);

									onPopoverSwitchChanged(sw, popoverView);
								}
							});

							((TextView) view
									.findViewById(R.id.regionsAndAmenitiesTextView))
									.setText(region.getName());

							if (n % 2 == 0) {
								leftColumn.addView(view);
							} else {
								rightColumn.addView(view);
							}

							n++;
						}

						leftColumn = (LinearLayout) popoverView
								.findViewById(R.id.amenitiesLeftColumn);
						rightColumn = (LinearLayout) popoverView
								.findViewById(R.id.amenitiesRightColumn);

						// The counter restarts for the amenity section. Amenities come first, then
						// specialties, in one combined list, so placement alternates across both:
						// 3 amenities and 2 specialties put positions 0, 2 and 4 on the left.
						n = 0;

						Collection<Amenities> amenities = AppController
								.getInstance().catalog.getAmenities().values();

						Collection<Specialties> specialties = AppController
								.getInstance().catalog.getSpecialties().values();

						List<Object> amenitiesSpecialties = new ArrayList<>();

						amenitiesSpecialties.addAll(amenities);
						amenitiesSpecialties.addAll(specialties);

						for (Object obj : amenitiesSpecialties) {
							String amenityKey = "";
							String buttonText = null;
							int filterMask = 0;

							// filter types: 6 amenity, 7 specialty
							if (obj instanceof Amenities) {
								Amenities amenity = (Amenities) obj;
								amenityKey = amenity.getKey();
								String stringKey = amenity
										.getNameStringKey();
								// The label is not stored on the amenity itself; its name key is
								// looked up in the catalog's string contents and the active
								// translation is shown.
								StringContents stringContent = (StringContents) AppController
										.getInstance().catalog
										.getStringContents().get(stringKey);
								buttonText = stringContent.getActiveTranslationText();
								filterMask = 6;
							} else if (obj instanceof Specialties) {
								Specialties specialty = (Specialties) obj;
								amenityKey = specialty.getKey();
								String stringKey = specialty
										.getNameStringKey();
								StringContents stringContent = (StringContents) AppController
										.getInstance().catalog
										.getStringContents().get(stringKey);
								buttonText = stringContent.getActiveTranslationText();
								filterMask = 7;
							}

							View view = LayoutInflater
									.from(getActivity())
									.inflate(
											R.layout.regions_and_amenities_button,
											null);

							// The plain tag holds the key for findViewWithTag lookups. The keyed
							// tag holds the filter type, 6 or 7, so one click handler can serve
							// both amenities and specialties.
							view.setTag(amenityKey);
							view.setTag(R.string.button_type_key, filterMask);

							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CheckableLinearLayout contentView = (CheckableLinearLayout) v;

									contentView.setChecked(!contentView
											.isChecked());

									String amenityKey = (String) contentView
											.getTag();

									updateRegionButtonIcon(contentView);

									// The stored 6 or 7 is passed on as the filter type, together
									// with the button's key.
									int buttonType = (int) contentView
											.getTag(R.string.button_type_key);

									AppController
											.getInstance()
													.getOffersFilter()
													.updateFilter(
															buttonType,
															contentView.isChecked(),
															amenityKey);

									toggleOpenFilter();

									SwitchCompat sw = (SwitchCompat) popoverView
											.findViewById(R.id.onOffSwitch);

									sw.setChecked(true);

									onPopoverSwitchChanged(sw, popoverView);
								}
							});

							((TextView) view
									.findViewById(R.id.regionsAndAmenitiesTextView))
									.setText(buttonText);

							if (n % 2 == 0) {
								leftColumn.addView(view);
							} else {
								rightColumn.addView(view);
							}

							n++;
						}

						// Restores the popover type buttons from the shared filter: each active
						// prefix is found by its tag, checked, and styled under the resource name
						// mapped from the prefix.
						Iterator it = offersFilter.getActiveOfferTypePrefixes()
								.iterator();

						while (it.hasNext()) {
							String prefix = (String) it.next();
							CheckableLinearLayout view = (CheckableLinearLayout) popoverView
									.findViewWithTag(prefix);
							view.setChecked(true);
							String type = "";
							switch (prefix) {
								case "wnr":
									type = "winery";
									break;
								case "brw":
									type = "brewery";
									break;
								case "dis":
									type = "distillery";
									break;
								case "che":
									type = "cheesery";
									break;
								default:

							}

							updateButtonStyle(view, type, true);
						}

						// Experience is restored from isShowExperiences rather than the prefix
						// list. Only the style is set here, and it reads the check state copied
						// earlier from the bar button.
						if (offersFilter.isShowExperiences()) {
							CheckableLinearLayout view = (CheckableLinearLayout) popoverView
									.findViewWithTag("experience_tag");
							updateButtonStyle(view, "experience", true);
						}

						// Region, amenity and specialty buttons are found by key tag, checked, and
						// given the checked box icon.
						it = offersFilter
								.getActiveRegionKeys().iterator();

						while (it.hasNext()) {
							String key = (String) it.next();
							CheckableLinearLayout view = (CheckableLinearLayout) popoverView.findViewWithTag(key);
							view.setChecked(true);
							updateRegionButtonIcon(view);
						}

						it = offersFilter.getActiveAmenityKeys().iterator();

						while (it.hasNext()) {
							String key = (String) it.next();
							CheckableLinearLayout view = (CheckableLinearLayout) popoverView.findViewWithTag(key);
							view.setChecked(true);
							updateRegionButtonIcon(view);
						}

						it = offersFilter.getActiveSpecialtyKeys().iterator();

						while (it.hasNext()) {
							String key = (String) it.next();
							CheckableLinearLayout view = (CheckableLinearLayout) popoverView.findViewWithTag(key);
							view.setChecked(true);
							updateRegionButtonIcon(view);
						}

						// -1 is ViewGroup.LayoutParams.MATCH_PARENT for both width and height, so
						// the popover fills the window below the master button.
						final PopupWindow popup = new PopupWindow(popoverView,
								-1, -1);

						popup.showAsDropDown(openFilterButtonContainer);

						AppController.dimPopupBackground(popup);

						// A tap on the outer area of the popover closes it.
						popoverView.findViewById(R.id.outerPopoverWindow).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								popup.dismiss();
							}
						});

						// The exit button tints grey while pressed, goes back to white and closes
						// the popover on release. Returning true consumes every touch event, so
						// this listener, not a click listener, handles the button.
						popoverView.findViewById(R.id.exitButton).setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										((AppCompatImageView) v)
												.setSupportBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.grey_600));
										return true;
									case MotionEvent.ACTION_UP:
										((AppCompatImageView) v)
												.setSupportBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.white));

										popup.dismiss();
										return true;
								}

								return true;
							}
						});

					}
				});

		// From here on, check changes of the master button reach onCheckedChanged2.
		openFilterButtonContainer.setCheckChangedDelegate(this);

		wineryButtonContainer = (CheckableLinearLayout) rootView
				.findViewById(R.id.wineryButtonContainer);

		wineryButtonContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each bar type button flips its state and style, updates the shared filter with
				// an empty key, and calls toggleOpenFilter so the master button ends up on with
				// filters applied. The popover is not touched here, because it rebuilds its state
				// from the bar and the filter each time it opens.
				CheckableLinearLayout layout = (CheckableLinearLayout) v;
				layout.setChecked(!layout.isChecked());

				updateButtonStyle(wineryButtonContainer, "winery", false);

				AppController
						.getInstance()
								.getOffersFilter()
								.updateFilter(1, layout.isChecked(), "");

				toggleOpenFilter();
			}
		});

		distilleryButtonContainer = (CheckableLinearLayout) rootView
				.findViewById(R.id.distilleryButtonContainer);

		distilleryButtonContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the winery bar button, with distillery styling and filter type 3.
				CheckableLinearLayout layout = (CheckableLinearLayout) v;
				layout.setChecked(!layout.isChecked());

				updateButtonStyle(layout, "distillery", false);

				AppController
						.getInstance()
								.getOffersFilter()
								.updateFilter(3,
										layout.isChecked(), "");

				toggleOpenFilter();
			}
		});

		cheeseryButtonContainer = (CheckableLinearLayout) rootView
				.findViewById(R.id.cheeseryButtonContainer);

		cheeseryButtonContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the winery bar button, with cheesery styling and filter type 4.
				CheckableLinearLayout layout = (CheckableLinearLayout) v;
				layout.setChecked(!layout.isChecked());

				updateButtonStyle(layout, "cheesery", false);

				AppController
						.getInstance()
								.getOffersFilter()
								.updateFilter(4,
										layout.isChecked(), "");

				toggleOpenFilter();
			}
		});

		breweryButtonContainer = (CheckableLinearLayout) rootView
				.findViewById(R.id.breweryButtonContainer);

		breweryButtonContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the winery bar button, with brewery styling and filter type 2.
				CheckableLinearLayout layout = (CheckableLinearLayout) v;
				layout.setChecked(!layout.isChecked());

				updateButtonStyle(layout, "brewery", false);

				AppController
						.getInstance()
								.getOffersFilter()
								.updateFilter(2,
										layout.isChecked(), "");

				toggleOpenFilter();
			}
		});

		experienceButtonContainer = (CheckableLinearLayout) rootView
				.findViewById(R.id.experienceButtonContainer);

		experienceButtonContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the winery bar button, with experience styling and filter type 5.
				CheckableLinearLayout layout = (CheckableLinearLayout) v;
				layout.setChecked(!layout.isChecked());

				updateButtonStyle(experienceButtonContainer, "experience", false);

				AppController
						.getInstance()
								.getOffersFilter()
								.updateFilter(5,
										layout.isChecked(), "");

				toggleOpenFilter();
			}
		});

		// The map/list switch belongs to the activity's toolbar; its icon is set from the current
		// mode before it is shown.
		final Button toggleButton = AppController.getInstance()
				.getBottomNavigationActivity().getMapListSwitchButton();

		updateToggleIcon(toggleButton, rootView);

		toggleButton.setVisibility(View.VISIBLE);

		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Showing or hiding the list frame switches mode; INVISIBLE keeps the frame's
				// space in the layout, and the map beneath shows through. The logged screen name
				// is the one for the mode being switched to.
				FrameLayout frameLayout = (FrameLayout) rootView
						.findViewById(R.id.offersListFragment);

				screenName = "";

				if (frameLayout.getVisibility() == View.VISIBLE) {
					screenName = AppUtils
							.getStringByName("EntitiesMapFragment", getContext());
					frameLayout.setVisibility(View.INVISIBLE);
				} else {
					screenName = AppUtils
							.getStringByName("OffersListFragment", getContext());
					frameLayout.setVisibility(View.VISIBLE);
				}

				// With no screen name resolved, only the icon is updated and no analytics event is
				// sent.
				if (screenName.equals("")) {
					updateToggleIcon(v, rootView);
					return;
				}

				Bundle params = new Bundle();
				params.putString("screen_name", screenName);

				AppController.getInstance().onRestoreAppState(params);

				AppController.getInstance().getFirebaseAnalytics().logEvent("screen_view", params);

				updateToggleIcon(v, rootView);
			}
		});

		// The search bar lives in the activity's toolbar and is cast to OffersSearchBar, with a
		// hint, speech mode, this fragment as action listener, and at most 2 suggestions.
		final OffersSearchBar actionToolbarSearchbar = (OffersSearchBar) getActivity().findViewById(R.id.action_toolbar_searchbar);

		actionToolbarSearchbar.setHint("Find an offer..");

		actionToolbarSearchbar.setSpeechMode(true);

		actionToolbarSearchbar.setOnSearchActionListener(this);

		actionToolbarSearchbar.setMaxSuggestionCount(2);

		LayoutInflater layoutInflater = LayoutInflater.from(getContext());

		final OffersSearchAdapter customSuggestionsAdapter = new OffersSearchAdapter(layoutInflater);

		// Suggestions start from every offer in relevance order, and the adapter's filter narrows
		// them as the text changes.
		customSuggestionsAdapter.setSuggestions(AppController.getInstance().catalog.getAllOffersOrderedByRelevance());

		customSuggestionsAdapter.setOnSuggestionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each suggestion row carries its offer as the view tag; it opens an
				// EntityDetailsFragment in the activity's page_container, added to the back stack
				// under the class name so back returns here. The search is then closed and the
				// toolbar restored.
				SensibleLocationsBase destination = (SensibleLocationsBase) v.getTag();

				FragmentManager fragmentManager = ((AppCompatActivity) v.getContext()).getSupportFragmentManager();

				EntityDetailsFragment fragment = EntityDetailsFragment.newInstance(destination, R.id.page_container);

				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
				transaction.replace(R.id.page_container, fragment);
				transaction.addToBackStack(fragment.getClass().getCanonicalName());
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.commit();

				actionToolbarSearchbar.closeSearch();

				resetToolbar();
			}
		});

		actionToolbarSearchbar.setCustomSuggestionAdapter(customSuggestionsAdapter);

		actionToolbarSearchbar.addTextChangeListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter is filtered on the bar's whole current text rather than the changed
				// segment.
				customSuggestionsAdapter.getFilter().filter(actionToolbarSearchbar.getText());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		final TextView actionToolbarTitle = (TextView) getActivity().findViewById(R.id.action_toolbar_title);

		final Button mapListButton = AppController.getInstance().getBottomNavigationActivity().getMapListSwitchButton();

		final Button searchButton = AppController.getInstance().getBottomNavigationActivity().getSearchButton();

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening search hides the title, the search button and the map/list switch, shows
				// and opens the search bar, then reapplies the current filters.
				actionToolbarSearchbar.setVisibility(View.VISIBLE);
				searchButton.setVisibility(View.INVISIBLE);
				mapListButton.setVisibility(View.INVISIBLE);
				actionToolbarTitle.setVisibility(View.INVISIBLE);

				actionToolbarSearchbar.openSearch();

				applyFilters();
			}
		});
	}

	/**
	 * True comes when search opens and hides the bottom navigation; false restores the toolbar in
	 * the same way as resetToolbar and shows the bottom navigation again.
	 */
	@Override
	public void onSearchStateChanged(boolean value) {
		if (value) {
			AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(false);

		} else {
			TextView txtToolbarTitle = (TextView) getActivity().findViewById(R.id.action_toolbar_title);

			Button btnSearch = AppController.getInstance().getBottomNavigationActivity().
					getSearchButton();

			MaterialSearchBar actionToolbarSearchbar = (MaterialSearchBar) getActivity().findViewById(R.id.action_toolbar_searchbar);

			Button mapListButton = AppController.getInstance().getBottomNavigationActivity().
					getMapListSwitchButton();

			actionToolbarSearchbar.setVisibility(View.INVISIBLE);

			btnSearch.setVisibility(View.VISIBLE);

			txtToolbarTitle.setVisibility(View.VISIBLE);

			mapListButton.setVisibility(View.VISIBLE);

			AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(true);

		}
	}

	/**
	 * Unchecks the five bar type buttons with setCheckedSilenced and then restyles them, since
	 * updateButtonStyle reads the check state; the master button is left as it is.
	 */
	private void clearFilterButtons() {
		wineryButtonContainer.setCheckedSilenced(false);
		updateButtonStyle(wineryButtonContainer, "winery", false);
		breweryButtonContainer.setCheckedSilenced(false);
		updateButtonStyle(breweryButtonContainer, "brewery", false);
		distilleryButtonContainer.setCheckedSilenced(false);
		updateButtonStyle(distilleryButtonContainer, "distillery", false);
		cheeseryButtonContainer.setCheckedSilenced(false);
		updateButtonStyle(cheeseryButtonContainer, "cheesery", false);
		experienceButtonContainer.setCheckedSilenced(false);
		updateButtonStyle(experienceButtonContainer, "experience", false);
	}

	/**
	 * Unchecks every popover filter button and resets its look. The type buttons are found by
	 * their short tags; the region, amenity and specialty buttons are found by the keys of the
	 * catalog maps. Each lookup is null-checked, so a key with no matching button is skipped.
	 */
	private void syncFilterButtons(View popoverView) {
		CheckableLinearLayout overlayButton = (CheckableLinearLayout) popoverView
				.findViewWithTag("wnr");

		if (overlayButton != null) {
			overlayButton.setChecked(false);
			updateButtonStyle(overlayButton, "winery", true);
		}

		overlayButton = (CheckableLinearLayout) popoverView
				.findViewWithTag("brw");

		if (overlayButton != null) {
			overlayButton.setChecked(false);
			updateButtonStyle(overlayButton, "brewery", true);
		}

		overlayButton = (CheckableLinearLayout) popoverView
				.findViewWithTag("dis");

		if (overlayButton != null) {
			overlayButton.setChecked(false);
			updateButtonStyle(overlayButton, "distillery", true);
		}

		overlayButton = (CheckableLinearLayout) popoverView
				.findViewWithTag("che");

		if (overlayButton != null) {
			overlayButton.setChecked(false);
			updateButtonStyle(overlayButton, "cheesery", true);
		}

		overlayButton = (CheckableLinearLayout) popoverView
				.findViewWithTag("experience_tag");

		if (overlayButton != null) {
			overlayButton.setChecked(false);
			updateButtonStyle(overlayButton, "experience", true);
		}

		Iterator it = AppController.getInstance().catalog.getRegions().keySet()
				.iterator();

		while (it.hasNext()) {
			String key = (String) it.next();
			overlayButton = (CheckableLinearLayout) popoverView
					.findViewWithTag(key);

			if (overlayButton != null) {
				overlayButton.setChecked(false);
				updateRegionButtonIcon(overlayButton);
			}
		}

		it = AppController.getInstance().catalog.getAmenities().keySet()
				.iterator();

		while (it.hasNext()) {
			String key = (String) it.next();
			overlayButton = (CheckableLinearLayout) popoverView
					.findViewWithTag(key);

			if (overlayButton != null) {
				overlayButton.setChecked(false);
				updateRegionButtonIcon(overlayButton);
			}
		}

		it = AppController.getInstance().catalog.getSpecialties().keySet()
				.iterator();

		while (it.hasNext()) {
			String key = (String) it.next();
			overlayButton = (CheckableLinearLayout) popoverView
					.findViewWithTag(key);

			if (overlayButton != null) {
				overlayButton.setChecked(false);
				updateRegionButtonIcon(overlayButton);
			}
		}
	}
}
