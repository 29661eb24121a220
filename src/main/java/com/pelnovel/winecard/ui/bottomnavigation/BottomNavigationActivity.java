/*
 * Hosts the main screen: a bottom navigation bar with five root tabs, whose selection listener
 * replaces the page container with a fresh root fragment and records which tab is open, plus a
 * central button that forwards its clicks to the membership menu item. A back-stack listener reads
 * the topmost fragment's class and sets the toolbar icon, the extra toolbar buttons and the
 * visibility of both bars. A catalog refresh shows a fading progress overlay. When the update task
 * asks for it, the current tab is rebuilt by setting forceReopenBottomTab and clicking that tab's
 * menu item again. Creation also wires rating prompts, app-update checks, permission requests, and
 * a pending coupon notification shown on start.
 */
package com.pelnovel.winecard.ui.bottomnavigation;

import android.Manifest;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.bottomappbar.BottomAppBarActivity;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.BaseDialogFragment;
import com.pelnovel.winecard.common.core.LifecycleLogFragment;
import com.pelnovel.winecard.common.core.membership.MembershipManager;
import com.pelnovel.winecard.common.core.user.UserActionTracker;
import com.pelnovel.winecard.common.datamodel.catalog.ActivationCodeData;
import com.pelnovel.winecard.common.datamodel.catalog.CardEditions;
import com.pelnovel.winecard.common.datamodel.catalog.CouponData;
import com.pelnovel.winecard.common.datamodel.catalog.PurchasedCardEditions;
import com.pelnovel.winecard.common.datamodel.catalog.StringContents;
import com.pelnovel.winecard.common.datamodel.catalogbase.SensibleLocationsBase;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.common.utils.location.LocationService;
import com.pelnovel.winecard.common.utils.web.WebViewFragment;
import com.pelnovel.winecard.connections.operations.ActivationCallback;
import com.pelnovel.winecard.connections.operations.CatalogUpdateTask;
import com.pelnovel.winecard.messaging.PendingNotification;
import com.pelnovel.winecard.ui.bottomnavigation.discounts.DiscountsTableFragment;
import com.pelnovel.winecard.ui.bottomnavigation.experiences.ExperiencesTableFragment;
import com.pelnovel.winecard.ui.bottomnavigation.flxinfo.ExternalLinksPageFragment;
import com.pelnovel.winecard.ui.bottomnavigation.membership.ActivationCodeSubscribeFragment;
import com.pelnovel.winecard.ui.bottomnavigation.membership.LoginBottomDialogFragment;
import com.pelnovel.winecard.ui.bottomnavigation.membership.MembershipFragment;
import com.pelnovel.winecard.ui.bottomnavigation.more.EventsFragment;
import com.pelnovel.winecard.ui.bottomnavigation.more.MorePageFragment;
import com.pelnovel.winecard.ui.bottomnavigation.more.MorePagesListFragment;
import com.pelnovel.winecard.ui.bottomnavigation.offers.OffersMapListFragment;
import com.pelnovel.winecard.ui.bottomnavigation.offers.filter.OffersFilter;
import com.pelnovel.winecard.ui.commons.entity_details.EntityDetailsFragment;

import analytics.Analytics;
import appupdate.UpdateInfo;
import appupdate.UpdateManager;
import appupdate.UpdateManagerFactory;
import constants.RatingConstants;
import contracts.PermissionRequestContract;
import functions.NoArgFunction;
import functions.OneArgFunction;
import navigation.DestinationChangedListener;
import rating.RatingDialogBuilder;
import ratinglisteners.FeedbackListener;
import ratinglisteners.RatingListener;
import results.RatingResult;
import session.SessionTracker;
import websocket.WebSocketManager;

import java.util.List;

/**
 * The activity's own onBackStackChanged and SurfaceHolder callbacks have empty bodies. Toolbar
 * updates on back-stack changes come from the separate listener built by createBackStackListener
 * and registered in onCreate.
 */
public class BottomNavigationActivity extends BottomAppBarActivity implements FragmentManager.OnBackStackChangedListener, SurfaceHolder.Callback {

    private final static String CURRENTLY_OPENED_TAB_BUNDLE_KEY = "CURRENTLY_OPENED_TAB_BUNDLE_KEY";
    /**
     * Key under which onSaveInstanceState stores the open tab's index. onCreate reads it back when
     * the activity is recreated and falls back to the membership index when it is absent.
     */
    private final static String CURRENTLY_OPENED_TAB_INDEX_BUNDLE_KEY = "CURRENTLY_OPENED_TAB_INDEX_BUNDLE_KEY";

    /**
     * Menu item id of the root tab on screen, or -1 for none. The selection listener compares
     * against it to skip rebuilding an already open tab, so callers reset it to -1 before a
     * programmatic click that must always open a fragment.
     */
    private int currentlyOpenedRootTab = -1;
    /**
     * Position of the open tab among the menu view's children, matching the ROOT_FRAGMENT_TAB_*
     * constants. It is used to find the child view to click when restoring state or reopening the
     * tab.
     */
    private int currentlyOpenedRootTabIndex = -1;
    /**
     * Overlay shown by animating its alpha rather than its visibility. While shown it is
     * clickable, so it consumes touches meant for the views beneath it.
     */
    private View progressBarContainer = null;
    private TextView progressMessage = null;

    /**
     * Each player is created lazily on first use and then reused. It is released and set to null
     * when playback throws, so the next call builds a new one.
     */
    private MediaPlayer mediaPlayerCheers = null;
    private MediaPlayer mediaPlayerCoupon = null;

    /**
     * One-shot flag. When true, the selection listener rebuilds the root fragment even if that tab
     * is already open, and every branch that opens a fragment clears it.
     */
    private boolean forceReopenBottomTab = false;

    private WebSocketManager ws;

    /**
     * Cached result of the offers filter, where null means not yet computed. getAllFilteredOffers
     * fills it on demand, and updateAllFilteredOffers recomputes it.
     */
    private List<SensibleLocationsBase> allFilteredOffers = null;
    /**
     * Replaced in onCreate by the controller's filter through loadOffersFilterStatus, so the
     * activity and the controller work on the same filter object.
     */
    private OffersFilter offersFilterStatus;

    private String clickedPurchaseButtonForTracking = "-";

    /**
     * Static, so it survives recreation of this activity. It is built only on a fresh launch, when
     * onCreate receives no saved state.
     */
    private static RatingDialogBuilder appRatingBuilder;

    /**
     * Request code for the location permission dialog, matched again in
     * onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 100;
    /**
     * Ensures onResume asks for location at most once per activity instance. Without it, every
     * resume after a denial would show the dialog again.
     */
    private boolean locationPermissionRequested = false;

    /**
     * Registered in a field initializer, so it exists before the activity is started, which
     * registerForActivityResult requires. It is used only for the notification permission request.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new PermissionRequestContract(), isGranted -> handlePermissionResult(isGranted));

    private static void handlePermissionResult(Boolean isGranted) {
        // Il risultato non viene utilizzato
        isGranted.booleanValue();
    }

    // Dichiarazioni per il toolbar
    public static Toolbar toolbar;
    /**
     * Custom title view inside the toolbar; onCreate sets its font and size and setToolbarTitle
     * writes to it.
     */
    private TextView mTitle;
    /**
     * Both toolbar buttons start invisible, and adjustToolbarForFragment shows them only while the
     * offers map/list fragment is on top.
     */
    private Button mapListSwitchButton = null;
    private Button searchButton = null;

    /**
     * Its first child is cast to BottomNavigationMenuView, whose children are the item views in
     * menu order. The index constants address those item views.
     */
    BottomNavigationView bottomNavigation;
    /**
     * Its selected state marks the membership tab as active; every other tab branch of the
     * selection listener clears it.
     */
    ImageView centralButton;

    DestinationChangedListener navigationControllerDestinationChangedListener = new DestinationChangedListener() {
    };

    //region App Update

    private UpdateManager appUpdateManager;
    /**
     * Request code passed to startUpdateFlowForResult and checked again in onActivityResult.
     */
    private static final int IMMEDIATE_APP_UPDATE_REQ_CODE = 124;

    //endregion

    //region Inline Rating Callbacks

    private static RatingResult returnNullRatingCallback(Boolean completed) {
        return null;
    }

    private static RatingResult returnNullRatingAction() {
        return null;
    }

    //endregion

    //region Inline Listeners Methods

    RatingListener confirmButtonClickListener = new RatingListener() {
        @Override
        public void onRated(float rating) {
            // Clears any earlier feedback text so that a star rating is not submitted together
            // with a stale message.
            UserActionTracker.getInstance().setLastUserFeedbackText(null);
            UserActionTracker.getInstance().setLastUserRating(rating);

            // The threshold is the constant's enum ordinal divided by 2.0f, so an odd ordinal
            // gives a half-star cut-off: an ordinal of 7 gives 3.5, and a rating of 3.5 or more is
            // submitted while 3.0 is only stored.
            if (rating >= RatingConstants.kRatingThreshold.ordinal() / 2.0f) {
                UserActionTracker.getInstance().submitRating();
            }
        }
    };

    FeedbackListener customFeedbackButtonClickListener = new FeedbackListener() {
        @Override
        public void onFeedback(String message) {

            // Unlike the star path, feedback is stored and submitted with no threshold check.
            UserActionTracker.getInstance().setLastUserFeedbackText(message);
            UserActionTracker.getInstance().submitRating();
        }
    };

    //endregion

    //region BottomNavigation Methods

    private void adjustBottomNavigationIconSize() {
        // The menu view is the navigation view's first child; the null check skips resizing when
        // that child is missing.
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
        if (bottomNavigationMenuView != null) {
            // 30 dp is converted to pixels with the display density. At a density of 2.0 the icons
            // become 60 px, and at 3.0 they become 90 px.
            bottomNavigationMenuView.setItemIconSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, AppController.getInstance().getResources().getDisplayMetrics()));
        }
    }

    /**
     * Values are child positions in the menu view. The membership index 2 is both the item the
     * central button clicks and the default tab on restore.
     */
    private final static int ROOT_FRAGMENT_TAB_OFFERS_INDEX = 0;
    private final static int ROOT_FRAGMENT_TAB_EXPERIENCES_INDEX = 1;
    private final static int ROOT_FRAGMENT_TAB_MEMBERSHIP_INDEX = 2;
    private final static int ROOT_FRAGMENT_TAB_EVENTS_INDEX = 3;
    private final static int ROOT_FRAGMENT_TAB_MORE_INDEX = 4;

    BottomNavigationView.OnNavigationItemSelectedListener navigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Every case follows the same pattern and returns true, so the tapped item shows as
            // selected. An unknown id returns false and leaves the selection unchanged.
            switch (item.getItemId()) {
                case R.id.navigation_offers:
                    centralButton.setSelected(false);
                    // Tapping the tab that is already open does nothing unless a reopen is forced.
                    // Since showRootFragment adds a back-stack entry each time, this prevents
                    // stacking duplicate copies of the same root page.
                    if ((currentlyOpenedRootTab != R.id.navigation_offers) || (forceReopenBottomTab)) {
                        forceReopenBottomTab = false;
                        currentlyOpenedRootTabIndex = ROOT_FRAGMENT_TAB_OFFERS_INDEX;
                        currentlyOpenedRootTab = R.id.navigation_offers;
                        OffersMapListFragment offersMapListFragment = OffersMapListFragment.newInstance();
                        showRootFragment(offersMapListFragment, "OffersMapListFragment");
                    }
                    return true;

                case R.id.navigation_experiences:
                    centralButton.setSelected(false);
                    if ((currentlyOpenedRootTab != R.id.navigation_experiences) || (forceReopenBottomTab)) {
                        forceReopenBottomTab = false;
                        currentlyOpenedRootTabIndex = ROOT_FRAGMENT_TAB_EXPERIENCES_INDEX;
                        currentlyOpenedRootTab = R.id.navigation_experiences;
                        ExperiencesTableFragment experiencesTableFragment = ExperiencesTableFragment.newInstance();
                        showRootFragment(experiencesTableFragment, "ExperiencesTableFragment");
                    }
                    return true;

                case R.id.navigation_membership:
                    // Membership is the only tab that marks the central button as selected, so the
                    // button is highlighted together with its tab.
                    centralButton.setSelected(true);
                    if ((currentlyOpenedRootTab != R.id.navigation_membership) || (forceReopenBottomTab)) {
                        forceReopenBottomTab = false;
                        currentlyOpenedRootTabIndex = ROOT_FRAGMENT_TAB_MEMBERSHIP_INDEX;
                        currentlyOpenedRootTab = R.id.navigation_membership;
                        MembershipFragment membershipFragment = new MembershipFragment();
                        showRootFragment(membershipFragment, "MembershipFragment");
                    }
                    return true;

                case R.id.navigation_events:
                    centralButton.setSelected(false);
                    if ((currentlyOpenedRootTab != R.id.navigation_events) || (forceReopenBottomTab)) {
                        forceReopenBottomTab = false;
                        currentlyOpenedRootTabIndex = ROOT_FRAGMENT_TAB_EVENTS_INDEX;
                        currentlyOpenedRootTab = R.id.navigation_events;
                        EventsFragment eventsFragment = new EventsFragment();
                        showRootFragment(eventsFragment, "EventsFragment");
                    }
                    return true;

                case R.id.navigation_more:
                    centralButton.setSelected(false);
                    if ((currentlyOpenedRootTab != R.id.navigation_more) || (forceReopenBottomTab)) {
                        forceReopenBottomTab = false;
                        currentlyOpenedRootTabIndex = ROOT_FRAGMENT_TAB_MORE_INDEX;
                        currentlyOpenedRootTab = R.id.navigation_more;
                        MorePagesListFragment morePagesListFragment = new MorePagesListFragment();
                        showRootFragment(morePagesListFragment, "MorePagesListFragment");
                    }
                    return true;
            }
            return false;
        }
    };

    /**
     * INVISIBLE rather than GONE keeps the bar's layout space. The bar and the central button are
     * always switched together.
     */
    public void setBottomNavigationVisible(boolean visible) {
        if (visible) {
            bottomNavigation.setVisibility(View.VISIBLE);
            centralButton.setVisibility(View.VISIBLE);
        } else {
            bottomNavigation.setVisibility(View.INVISIBLE);
            centralButton.setVisibility(View.INVISIBLE);
        }
    }

    //endregion

    //region Utilities

    private void hideViewWithSlideOut(View viewToHide) {
        // Used by openCheckoutWebView to hide the bottom navigation with the slide-out animation
        // defined in the resources.
        View view = viewToHide;
        // Applica l'animazione
        Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        view.startAnimation(slideOut);

        // Imposta la visibilità a GONE
        view.setVisibility(View.GONE);
    }

    public boolean isAppInForeground() {
        // Asks the platform for this process's importance. A foreground or visible process counts
        // as in the foreground, and reopenCurrentTab skips its tab rebuild when this returns
        // false.
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

    //endregion

    //region Base Activity Overrides

    @Override
    protected void onCreate(Bundle savInstState) {
        super.onCreate(savInstState);

        // Session tracking starts here on first creation. onStop stops it and onRestart starts it
        // again, so starts and stops alternate over the activity's life.
        startSessionTracking();

        //region Toolbar & Activity Setup

        this.setContentView(R.layout.bottom_navigation_activity);

        // Registers this instance with the controller singleton. adjustToolbarForFragment and
        // other methods reach the activity back through the controller, so this must happen before
        // the first tab is opened below.
        AppController.getInstance().setBottomNavigationActivity(this);

        offersFilterStatus = new OffersFilter();
        // Replaces the filter just created with the controller's filter and fills the cached
        // offers list from it.
        loadOffersFilterStatus();

        bottomNavigation = findViewById(R.id.bottom_navigation);
        // The listener is attached before the programmatic clicks further down, so the restored or
        // default tab opens through the same path as a user tap.
        bottomNavigation.setOnNavigationItemSelectedListener(navigationItemSelectedListener);

        adjustBottomNavigationIconSize();

        progressBarContainer = findViewById(R.id.progressBarContainer);
        this.progressMessage = (TextView) findViewById(R.id.progressMessage);

        FirebaseMessaging.getInstance().getToken();

        centralButton = findViewById(R.id.central_button);
        // Rather than opening the membership fragment itself, the button clicks the membership
        // item view. Selection state, highlight and the listener logic then stay in one place.
        centralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
                View centalLaunchButton = bottomNavigationMenuView.getChildAt(ROOT_FRAGMENT_TAB_MEMBERSHIP_INDEX);
                centalLaunchButton.callOnClick();
            }
        });

        toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        // The built-in title is blanked and disabled, and the custom mTitle view inside the
        // toolbar shows titles instead.
        toolbar.setTitle(R.string.empty_string);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mapListSwitchButton = (Button) findViewById(R.id.map_list_switch_button);
        mapListSwitchButton.setVisibility(View.INVISIBLE);

        searchButton = (Button) findViewById(R.id.search_button);
        searchButton.setVisibility(View.INVISIBLE);

        // The toolbar's navigation icon behaves exactly like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Registered before any root fragment is committed, so the first tab opened below already
        // triggers adjustToolbarForFragment.
        getSupportFragmentManager().addOnBackStackChangedListener(createBackStackListener());

        mTitle = (TextView) toolbar.findViewById(R.id.action_toolbar_title);
        Typeface type = ResourcesCompat.getFont(this, R.font.raleway_bold);
        mTitle.setTypeface(type);
        // setTextSize with a single float uses scaled pixels, so 21 follows the user's font-size
        // setting.
        mTitle.setTextSize(21);


        if (savInstState != null) {
            // currentlyOpenedRootTab is reset to -1, so the listener's "already open" check cannot
            // skip this click and the saved tab is rebuilt.
            currentlyOpenedRootTabIndex = savInstState.getInt(CURRENTLY_OPENED_TAB_INDEX_BUNDLE_KEY, ROOT_FRAGMENT_TAB_MEMBERSHIP_INDEX);
            currentlyOpenedRootTab = -1;
            BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
            View centalLaunchButton = bottomNavigationMenuView.getChildAt(currentlyOpenedRootTabIndex);
            centalLaunchButton.callOnClick();
        } else {

            OneArgFunction<Boolean, RatingResult> ratingCallback = (completed) -> (RatingResult) returnNullRatingCallback(completed);
            NoArgFunction ratingAction = () -> (RatingResult) returnNullRatingAction();

            // Configured once per fresh launch with launch, day and event counts of 3 and five
            // stars. The two listeners above receive the results.
            appRatingBuilder = new RatingDialogBuilder(this)
                    .setLaunchTimes(3)
                    .setDaysUntilPrompt(3)
                    .setEventsUntilPrompt(3)
                    .setMaxStars(5)
                    .setRatingThreshold(RatingConstants.kRatingThreshold)
                    .setCancelable(true)
                    .setStyle(R.style.RatingAlertDialogTheme)
                    .setShowRatingDialog(true)
                    .setShowFeedbackOption(false)
                    .setFeedbackListener(customFeedbackButtonClickListener)
                    .setConfirmListener(confirmButtonClickListener)
                    .setShowPrompt(false);

            // Whether the in-app review path is also enabled comes from the app settings in the
            // loaded catalog, so the catalog must be available when the activity is created.
            if (AppController.getInstance().catalog.getAppSettingsObject().getInapprevUseGoogleAnd()) {

                appRatingBuilder.showGoogleInAppReview();
            }

            appRatingBuilder.show();

            currentlyOpenedRootTab = -1;
            // On a fresh launch the membership tab is opened by clicking its menu item, after the
            // -1 reset above guarantees the listener opens it.
            bottomNavigation.findViewById(R.id.navigation_membership).performClick();
        }

        // The update manager is created after the UI is set up, and the check it starts completes
        // asynchronously.
        appUpdateManager = UpdateManagerFactory.create(getApplicationContext());

        // Controlla se ci sono aggiornamenti disponibili
        checkForAppUpdate();

        requestNotificationPermissionIfNeeded();

        //endregion
    }

    @Override
    public void onSaveInstanceState(Bundle savInstState) {
        super.onSaveInstanceState(savInstState);

        // Only the index is saved. The tab's menu id is recomputed by the listener when onCreate
        // clicks the item at that index.
        savInstState.putInt(CURRENTLY_OPENED_TAB_INDEX_BUNDLE_KEY, currentlyOpenedRootTabIndex);
    }

    @Override
    public void onRestoreInstanceState(Bundle savInstState) {
        super.onRestoreInstanceState(savInstState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, but showCouponNotification consumes the pending notification, so
        // each notification is shown at most once.
        showCouponNotification();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(getClass().getCanonicalName(), "onResume:success");

        // Re-registered on each resume so that the controller refers to the activity currently in
        // front.
        AppController.getInstance().setCurrentActivity(this);

        super.onResume();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startLocationService();
        } else if (!locationPermissionRequested) {
            // When the location permission is missing it is requested once per activity instance;
            // the service starts from the permission result when it is granted.
            locationPermissionRequested = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        }

        // Asks the membership manager to reload the member on every resume; whether the data is
        // stale enough is decided inside refreshMemberIfStale.
        MembershipManager.getSharedMembership().refreshMemberIfStale();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Pairs with the stop in onStop. After returning from the background the session restarts
        // and a catalog refresh is attempted.
        SessionTracker.Companion.getInstance(this).start();
        refreshContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // The session is stopped before the superclass's onStop runs.
        SessionTracker.Companion.getInstance(this).stop();
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // The length check covers an interrupted request, which delivers an empty result
            // array. Only a grant starts the service.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationService();
            }
        }
    }

    private void startLocationService() {
        Intent serviceIntent = new Intent(this, LocationService.class);
        startService(serviceIntent);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = this.getSupportFragmentManager(); // For AppCompat use getSupportFragmentManager
        List<Fragment> fragList = fragmentManager.getFragments();
        if (fragList.size() > 1) {
            // The entry just below the last one in the manager's list is taken as the screen being
            // returned to, and its name is logged as a screen view.
            Fragment topFragment = fragList.get(fragList.size() - 2); // notCurrentFragment
            String className = topFragment.getClass().getSimpleName();
            // A fragment with this fixed simple name is skipped in favour of the one below it,
            // when the list holds more than two. It is therefore never reported as the destination
            // screen.
            if (className.equals("BraintreeFragment")) {
                if (fragList.size() > 2) {
                    topFragment = fragList.get(fragList.size() - 3);
                    className = topFragment.getClass().getSimpleName();
                }
            }

            String screenName = "";

            if (className.equals("EntityDetailsFragment")) {
                EntityDetailsFragment entityDetailsFragment = (EntityDetailsFragment) topFragment;
                // Detail pages append the entity's name to a string looked up by the class's
                // simple name, giving "<looked-up name> - <entity name>". MorePageFragment does
                // the same with its title string.
                screenName = AppUtils.getStringByName(className, this) + " - " + entityDetailsFragment.getEntityName();
            } else if (className.equals("MorePageFragment")) {
                MorePageFragment morePageFragment = (MorePageFragment) topFragment;
                screenName = AppUtils.getStringByName(className, this) + " - " + morePageFragment.getTitleString();
            } else if (className.equals("OffersMapListFragment")) {
                OffersMapListFragment offersMapListFragment = (OffersMapListFragment) topFragment;
                // The offers fragment supplies its own screen name, which can vary with its
                // internal state.
                screenName = offersMapListFragment.getCurrentScreenName();
            } else {
                screenName = AppUtils.getStringByName(className, this);
            }

            // Only a non-empty name is passed to the controller and logged as a screen_view event
            // with the screen_name parameter.
            if (!screenName.equals("")) {

                Bundle bundle = new Bundle();
                bundle.putString("screen_name", screenName);
                AppController.getInstance().onRestoreAppState(bundle);
                AppController.getInstance().getFirebaseAnalytics().logEvent("screen_view", bundle);
            }
        }

        // The last back stack entry is never popped here; with one entry or fewer the press
        // closes the activity.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    //endregion

    public void refreshContent() {

        // Posted to the UI thread, so any thread may call this. Nothing happens while the
        // controller reports that content cannot be refreshed.
        runOnUiThread(new Runnable() {
            public void run() {

                if (AppController.getInstance().canRefreshContent()) {

                    showProgressMessage(getResources().getString(R.string.updating_content_please_wait));

                    // Each callback posts its view work through runOnUiThread, so it works on
                    // whatever thread the task reports from.
                    CatalogUpdateTask catalogUpdateTask = new CatalogUpdateTask(new ActivationCallback() {

                        @Override
                        public void onSuccess(Object callingObj) {

                            CatalogUpdateTask catalog = (CatalogUpdateTask) callingObj;
                            boolean mustRefreshUi = catalog.isMustRefreshUI();

                            // Only when the task flags a UI change is the open tab rebuilt with
                            // the new catalog data. The overlay is hidden in either case.
                            if (mustRefreshUi) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        reopenCurrentTab();
                                        hideProgressBar();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        hideProgressBar();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Object callingObj) {

                            CatalogUpdateTask catalog = (CatalogUpdateTask) callingObj;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // On failure the overlay is hidden and the current pages stay
                                    // as they were.
                                    hideProgressBar();
                                }
                            });
                        }
                    });

                    catalogUpdateTask.execute();
                }
            }
        });
    }

    //region public getters & setters

    public ImageView getCentralButton() {
        return centralButton;
    }

    public List<SensibleLocationsBase> getAllFilteredOffers() {
        // Lazy fill: the first call computes the list from the filter, and later calls return the
        // cache until updateAllFilteredOffers runs again.
        if (allFilteredOffers == null) {
            this.updateAllFilteredOffers();
        }
        return allFilteredOffers;
    }

    public OffersFilter getOffersFilterStatus() {
        return offersFilterStatus;
    }

    public void updateAllFilteredOffers() {
        // Called after the filter changes, when the filter is loaded, and before reopenCurrentTab
        // rebuilds a tab.
        allFilteredOffers = offersFilterStatus.getFilteredOffers();
    }

    public void loadOffersFilterStatus() {
        // The filter is replaced by the one held by the controller and the offers list is then
        // refreshed from it, so the list reflects the loaded filter.
        this.offersFilterStatus = AppController.getInstance().getOffersFilter();
        updateAllFilteredOffers();
    }

    public static Toolbar getToolbar() {
        // Static access to the toolbar of the most recently created instance, since onCreate
        // overwrites the static field.
        return toolbar;
    }

    public Button getMapListSwitchButton() {
        return mapListSwitchButton;
    }

    public Button getSearchButton() {
        return searchButton;
    }

    //endregion

    public void onContentReady() {

    }

    public void startSessionTracking() {
        SessionTracker.Companion.getInstance(this).start();
    }

    public void showProgressMessage(final String message) {
        // The null checks let this run before onCreate has found the views. The overlay fades in
        // over 800 ms and becomes clickable, so it consumes touches while shown.
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (progressBarContainer != null && progressMessage != null) {
                    progressMessage.setText(message);
                    progressBarContainer.animate().alpha(1.0f).setDuration(800);
                    progressBarContainer.setClickable(true);
                }
            }
        });
    }

    public void hideProgressBar() {

        this.runOnUiThread(new Runnable() {
            public void run() {

                if (progressBarContainer != null && progressMessage != null) {
                    // Fades out over 800 ms and stops being clickable, so touches reach the views
                    // underneath again. The message text is cleared at once, while the fade is
                    // still running.
                    progressBarContainer.animate().alpha(0.0f).setDuration(800);
                    progressMessage.setText("");
                    progressBarContainer.setClickable(false);
                }
            }
        });
    }

    public void playCheersSound() {
        // MediaPlayer.create returns null when the player cannot be built; the following call then
        // throws and the catch block handles it. Calling start again on a player that has finished
        // replays the sound from the beginning.
        try {
            if (mediaPlayerCheers == null) {
                mediaPlayerCheers = MediaPlayer.create(this, R.raw.cheers);
            }

            mediaPlayerCheers.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                }
            });

            mediaPlayerCheers.start();
        } catch (Exception e) {

            // After a failure the player is released and nulled, so the next call tries to create
            // a fresh one.
            if (mediaPlayerCheers != null) {
                mediaPlayerCheers.release();
                mediaPlayerCheers = null;
            }
        }
    }

    public void playCouponSound() {
        // Same lazy create, reuse and release-on-error pattern as playCheersSound, applied to the
        // coupon sound.
        try {
            if (mediaPlayerCoupon == null) {
                mediaPlayerCoupon = MediaPlayer.create(this, R.raw.coupon);
            }

            mediaPlayerCoupon.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                }
            });

            mediaPlayerCoupon.start();
        } catch (Exception e) {

            if (mediaPlayerCoupon != null) {
                mediaPlayerCoupon.release();
                mediaPlayerCoupon = null;
            }
        }
    }

    private FragmentManager.OnBackStackChangedListener createBackStackListener() {
        // Runs after every back-stack change and inspects the last fragment in the manager's list,
        // which is taken as the one now on screen.
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager != null) {
                    List<Fragment> fragList = fragmentManager.getFragments();
                    if (fragList.size() > 0) {
                        Fragment topFragment = fragList.get(fragList.size() - 1);
                        String className = topFragment.getClass().getCanonicalName();
                        // Only the app's own fragments drive the toolbar layout
                        if (className.startsWith(getPackageName())) {
                            Log.d("adjusting toolbar", "className: " + className);
                            Log.d("adjusting toolbar", "listSize: " + fragList.size());
                            adjustToolbarForFragment(className, topFragment);
                        }
                    }
                }
            }
        };
    }

    public void adjustToolbarForFragment(String className, Object fragment) {

        // Both toolbar buttons are hidden first, and only the offers branch shows them again.
        // Every other page therefore ends with them invisible.
        View mapListSwitchButton = AppController.getInstance().getBottomNavigationActivity().getMapListSwitchButton();
        mapListSwitchButton.setVisibility(View.INVISIBLE);

        View searchButton = AppController.getInstance().getBottomNavigationActivity().getSearchButton();
        searchButton.setVisibility(View.INVISIBLE);

        // Root tabs clear the navigation icon and show the bottom bar, and their fragment's init
        // hook runs each time they come to the top. Sub-pages get the back icon, and most of them
        // also hide the bottom bar.
        if (className.equals(MembershipFragment.class.getCanonicalName())) {

            ((LifecycleLogFragment) fragment).onInitialize();
            toolbar.setNavigationIcon(null);
            Log.d("test", "setNavigationIcon(null) MembershipFragment");
            AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(true);
            AppController.getInstance().getBottomNavigationActivity().setToolbarVisible(true);
        } else if (className.equals(ActivationCodeSubscribeFragment.class.getCanonicalName())) {

            ((ActivationCodeSubscribeFragment) fragment).onInitialize();
            toolbar.setNavigationIcon(R.drawable.navbar_back_btn);
            Log.d("test", "setNavigationIcon(navbar_back_btn) ActivationCodeSubscribeFragment");
            AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(false);
            AppController.getInstance().getBottomNavigationActivity().setToolbarVisible(true);
        } else if (className.equals(DiscountsTableFragment.class.getCanonicalName())) {

            ((DiscountsTableFragment) fragment).onInitialize();
            toolbar.setNavigationIcon(R.drawable.navbar_back_btn);
            Log.d("test", "setNavigationIcon(navbar_back_btn) DiscountsTableFragment");
            AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(true);
            AppController.getInstance().getBottomNavigationActivity().setToolbarVisible(true);
        } else if (className.equals(OffersMapListFragment.class.getCanonicalName())) {

            mapListSwitchButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);

            ((LifecycleLogFragment) fragment).onInitialize();
            toolbar.setNavigationIcon(null);
            Log.d("test", "setNavigationIcon(null) OffersMapListFragment");
            AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(true);
            AppController.getInstance().getBottomNavigationActivity().setToolbarVisible(true);
        } else if (className.equals(ExperiencesTableFragment.class.getCanonicalName())) {

            ((LifecycleLogFragment) fragment).onInitialize();

            toolbar.setNavigationIcon(null);
            Log.d("test", "setNavigationIcon(null) ExperiencesTableFragment");
            AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(true);
            AppController.getInstance().getBottomNavigationActivity().setToolbarVisible(true);
        } else if (className.equals(MorePagesListFragment.class.getCanonicalName())) {

            ((BaseDialogFragment) fragment).onSetup();

            toolbar.setNavigationIcon(null);
            Log.d("test", "setNavigationIcon(null) MorePagesListFragment");
            AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(true);
            AppController.getInstance().getBottomNavigationActivity().setToolbarVisible(true);
        } else if (className.equals(EventsFragment.class.getCanonicalName())) {

            ((LifecycleLogFragment) fragment).onInitialize();
            toolbar.setNavigationIcon(null);
            Log.d("test", "setNavigationIcon(null) EventsFragment");
            AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(true);
            AppController.getInstance().getBottomNavigationActivity().setToolbarVisible(true);
        } else if (className.equals(ExternalLinksPageFragment.class.getCanonicalName())) {

            ((BaseDialogFragment) fragment).onSetup();
            toolbar.setNavigationIcon(R.drawable.navbar_back_btn);
            Log.d("test", "setNavigationIcon(null) ExternalLinksPageFragment");
            AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(false);
            AppController.getInstance().getBottomNavigationActivity().setToolbarVisible(true);
        } else if (className.equals(EntityDetailsFragment.class.getCanonicalName())) {

            // Entity details hides both the bottom bar and the toolbar and calls no init hook, so
            // the page is left to draw its own header.
            toolbar.setNavigationIcon(R.drawable.navbar_back_btn);
            Log.d("test", "setNavigationIcon(navbar_back_btn) EntityDetailsFragment");
            AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(false);
            AppController.getInstance().getBottomNavigationActivity().setToolbarVisible(false);
        } else {

            // Any other page of the app gets a visible toolbar, a hidden bottom bar and the back
            // icon.
            AppController.getInstance().getBottomNavigationActivity().setToolbarVisible(true);
            AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(false);

            toolbar.setNavigationIcon(R.drawable.navbar_back_btn);
            Log.d("test", "setNavigationIcon(navbar_back_btn) *");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == IMMEDIATE_APP_UPDATE_REQ_CODE) {
            // Cancel and OK both end the flow. Any other result code for the update request starts
            // a new check, which may open the flow again.
            if (resultCode != RESULT_CANCELED && resultCode != RESULT_OK) {
                // Se l'aggiornamento non è andato a buon fine, riprova
                checkForAppUpdate();
            }
        }
    }

    private void checkForAppUpdate() {
        // The update information arrives asynchronously, and only the success listener acts on it.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // Controlla se è disponibile un aggiornamento
            handleAppUpdateInfo(appUpdateInfo);
        });
    }

    private void requestNotificationPermissionIfNeeded() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 on, so older versions skip
        // the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13 (API level 33)
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permesso non concesso
                if (!shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) {
                    // Chiedi il permesso direttamente
                    requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }
    }

    private void handleAppUpdateInfo(UpdateInfo appUpdateInfo) {
        // The first branch also requires update type 1 to be allowed, the same type passed to
        // startUpdateFlowForResult. The second branch starts the flow with no such check.
        if (appUpdateInfo.updateAvailability() == 2 &&
                appUpdateInfo.isUpdateTypeAllowed(1)) {
            // Inizia il flusso di aggiornamento
            startUpdateFlow(appUpdateInfo);
        } else if (appUpdateInfo.updateAvailability() == 3) {
            // Aggiornamento già in corso, può rimandare al flusso se necessario
            startUpdateFlow(appUpdateInfo);
        }
    }

    private void startUpdateFlow(UpdateInfo appUpdateInfo) {
        try {
            // The outcome comes back through onActivityResult with IMMEDIATE_APP_UPDATE_REQ_CODE.
            // A send failure is only printed.
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    1, // aggiornamento immediato
                    this,
                    IMMEDIATE_APP_UPDATE_REQ_CODE); // Codice di richiesta per l'aggiornamento
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    public void refreshTopFragment() {

        FragmentManager fragmentManager = this.getSupportFragmentManager();

        if (fragmentManager != null) {

            int topFragIndex;

            List<Fragment> fragList = fragmentManager.getFragments();

            if (fragList.size() > 0) {

                topFragIndex = fragList.size() - 1;
                // The last fragment in the list decides which refresh runs. A top fragment of any
                // other class gets no refresh.
                Fragment topFragment = fragList.get(topFragIndex);
                String className = topFragment.getClass().getCanonicalName();

                if (className.equals(MembershipFragment.class.getCanonicalName())) {
                    MembershipFragment fragmentMembership = (MembershipFragment) topFragment;
                    fragmentMembership.refreshFragment();
                } else if (className.equals(LoginBottomDialogFragment.class.getCanonicalName())) {
                    // When the login sheet is on top, the fragment beneath it is refreshed
                    // instead. With the list [MembershipFragment, LoginBottomDialogFragment],
                    // index 1 drops to 0 and the membership page reloads; with the sheet alone the
                    // index becomes -1 and nothing happens.
                    topFragIndex -= 1;
                    if (topFragIndex >= 0) {
                        topFragment = fragList.get(topFragIndex);
                        if (topFragment.getClass().getCanonicalName().equals(MembershipFragment.class.getCanonicalName())) {
                            MembershipFragment fragmentMembership = (MembershipFragment) topFragment;
                            fragmentMembership.refreshFragment();
                        }
                    }
                } else if (className.equals(DiscountsTableFragment.class.getCanonicalName())) {
                    DiscountsTableFragment fragmentDiscountsTable = (DiscountsTableFragment) topFragment;
                    fragmentDiscountsTable.reloadFragment();
                } else if (className.equals(EntityDetailsFragment.class.getCanonicalName())) {
                    EntityDetailsFragment entityDetailsFragment = (EntityDetailsFragment) topFragment;
                    entityDetailsFragment.reattach();
                }
            }
        }
    }

    public void reopenCurrentTab() {
        // The offers list is recomputed before the rebuild, so the new root fragment reads the
        // fresh list.
        updateAllFilteredOffers();
        if (this.isAppInForeground()) {
            BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
            View currentlyOpenedMenuItem = bottomNavigationMenuView.getChildAt(currentlyOpenedRootTabIndex);
            // The flag must be set before the click, because the listener reads and clears it
            // while deciding whether to rebuild the tab.
            forceReopenBottomTab = true;
            currentlyOpenedMenuItem.callOnClick();
        }
    }

    public void showRootFragment(Fragment fragment, String className) {

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The tag given here is what findFragmentByTag("MembershipFragment") relies on elsewhere
        // in this class.
        fragmentTransaction.replace(R.id.page_container, fragment, className);
        // Each root switch adds a back-stack entry named after the fragment's class, so back steps
        // through previously opened tabs until one entry is left.
        fragmentTransaction.addToBackStack(fragment.getClass().getCanonicalName());
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
        // Executing at once makes the fragment findable by tag as soon as this method returns,
        // which showMembershipWithCoupon and refreshMembershipTab rely on.
        fragmentManager.executePendingTransactions();
    }


    public void setToolbarTitle(String title) {
        mTitle.setText(title);
    }

    public void setToolbarVisible(boolean toolbarVisible) {
        if (toolbarVisible) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the toolbar's space in the layout, matching
            // setBottomNavigationVisible.
            toolbar.setVisibility(View.INVISIBLE);
        }
    }

    public void setForceReopenBottomTab(boolean forceReopenBottomTab) {
        this.forceReopenBottomTab = forceReopenBottomTab;
    }


    public void showMembershipWithCoupon(String couponToken) {
        // Opens the membership tab directly rather than through the listener, and only when
        // another tab is open. An already open membership page is reused.
        centralButton.setSelected(true);
        if (currentlyOpenedRootTab != R.id.navigation_membership) {
            forceReopenBottomTab = false;
            currentlyOpenedRootTabIndex = ROOT_FRAGMENT_TAB_MEMBERSHIP_INDEX;
            currentlyOpenedRootTab = R.id.navigation_membership;
            MembershipFragment membershipFragment = new MembershipFragment();
            showRootFragment(membershipFragment, "MembershipFragment");
        }
        // Because showRootFragment runs pending transactions synchronously, the lookup finds the
        // fragment just created. The coupon is redeemed only when that fragment allows it.
        MembershipFragment membershipFragment = (MembershipFragment) getSupportFragmentManager().findFragmentByTag("MembershipFragment");
        if (membershipFragment != null && membershipFragment.canRedeemCoupon()) {
            membershipFragment.redeemCoupon(couponToken);
        }
        // This fires the selection listener. Since currentlyOpenedRootTab is already membership
        // and the force flag is false, the listener just marks the item selected and builds
        // nothing.
        bottomNavigation.setSelectedItemId(R.id.navigation_membership);
    }

    public void refreshMembershipTab() {
        // Forcing the reopen before the central button click makes the listener rebuild the
        // membership fragment even when it is already on screen.
        AppController.getInstance().getBottomNavigationActivity().setForceReopenBottomTab(true);
        AppController.getInstance().getBottomNavigationActivity().getCentralButton().performClick();
        // The lookup returns the rebuilt fragment, because the rebuild is committed synchronously
        // in showRootFragment; the dialog then opens on it.
        MembershipFragment membershipFragment = (MembershipFragment) getSupportFragmentManager().findFragmentByTag("MembershipFragment");
        if (membershipFragment != null){
            membershipFragment.showBecomeMemberDialog();
        }
    }

    @Override
    public void onBackStackChanged() {
    }

    private void showCouponNotification() {

        // The controller holds at most one pending notification. It is cleared before the dialog
        // is built, so a later onStart does not show it again.
        PendingNotification pendingNotification = AppController.getInstance().getExternalRemoteNotification();

        if (pendingNotification == null) {
            return;
        }

        AppController.getInstance().setExternalRemoteNotification(null);

        final String notificationTitle = pendingNotification.getTitle();
        final String notificationMessage = pendingNotification.getMessage();
        final String couponCode = pendingNotification.getCouponCode();
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.RoutemotionDialog));

        alertDialog.setTitle(notificationTitle);
        alertDialog.setMessage(notificationMessage);

        alertDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Without a coupon code the OK button only closes the dialog. With one, it logs
                // the tap and opens membership to redeem the coupon.
                if (couponCode != null) {

                    Analytics.logEvent("'OK' inside Coupon Notification", null, "button clicked");

                    showMembershipWithCoupon(couponCode);

                }
            }
        });

        // The "maybe later" button exists only when a coupon is attached, and pressing it just
        // logs the choice.
        if (couponCode != null) {
            alertDialog.setNegativeButton(getResources().getString(R.string.maybe_later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Analytics.logEvent("'Maybe later' inside Coupon Notification", null, "button clicked");
                }
            });

        }

        AlertDialog alertDialogInstance = alertDialog.create();
        alertDialogInstance.show();
    }

    public void openCheckoutWebView(CardEditions paymentEditionInfo, CouponData couponInfo, String activeCouponCode) {

        String url = "https://www.membership-shop.example/membership-android";
        BottomNavigationView bottomNavigation = AppController.getInstance().getBottomNavigationActivity().bottomNavigation;
        WebViewFragment fragment = WebViewFragment.newInstance(url, "Checkout", "Card Membership");
        // The transaction goes to the fragment manager of the activity registered with the
        // controller, so the checkout page appears in whichever instance is current.
        FragmentManager fragmentManager = AppController.getInstance().getBottomNavigationActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The four animations are, in order, for entering, exiting, entering on pop and exiting on
        // pop.
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
        // A MembershipFragment tagged "MembershipFragment" must exist when this runs, because its
        // own page container receives the web view.
        MembershipFragment membershipFragment = (MembershipFragment) getSupportFragmentManager().findFragmentByTag("MembershipFragment");
        // add rather than replace keeps the membership page underneath the checkout. The
        // back-stack entry lets back remove only the web view.
        transaction.add(membershipFragment.getPageContainerId(), fragment);
        transaction.addToBackStack(fragment.getClass().getCanonicalName());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
        // The bottom bar slides out here; the back-stack listener later sets its visibility again
        // for whatever page ends up on top.
        hideViewWithSlideOut(bottomNavigation);
    }

    public void openActivationCodeSubscribe(CardEditions acquiringProduct, ActivationCodeData activationCodeData,
                                            String activeCouponCode) {

        PurchasedCardEditions purchaseData = new PurchasedCardEditions();

        // The purchase record takes the product's key and price, then the discounted price -1, no
        // coupon token and the activation code token.
        purchaseData.setCardEditionKey(acquiringProduct.getKey());
        purchaseData.setPurchasePrice(acquiringProduct.getPrice());

        // Default title, used when the product has no name key or the catalog has no string for
        // that key; otherwise the active translation is used.
        String productTitle = "Tasting Pass Membership";
        if (acquiringProduct.getNameStringKey() != null) {
            StringContents stringContent = AppController.getInstance().catalog.getStringContents().get(acquiringProduct.getNameStringKey());
            if (stringContent != null) {
                productTitle = stringContent.getActiveTranslationText();
            }
        }

        String.format("%s", productTitle);

        purchaseData.setDiscountedPrice(-1);
        purchaseData.setCouponToken(null);

        purchaseData.setActivationCodeToken(activationCodeData.getActivationCodeToken());

        // Without a name string key nothing is opened, even though the purchase data has been
        // built.
        if (acquiringProduct.getNameStringKey() != null) {
            //  param 1: membership box in pager container id...
            ActivationCodeSubscribeFragment fragment =
                    new ActivationCodeSubscribeFragment(R.id.page_container,
                            purchaseData,
                            acquiringProduct, productTitle, MembershipManager.getSharedMembership().getMember(), activationCodeData, activeCouponCode);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
            // Replaces the page container's content and records a back-stack entry. The back-stack
            // listener then hides the bottom bar for this page.
            transaction.replace(R.id.page_container, fragment);
            transaction.addToBackStack(ActivationCodeSubscribeFragment.class.getCanonicalName());
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }
    }
}
