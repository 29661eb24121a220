package com.pelnovel.winecard;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.membership.MembershipManager;
import com.pelnovel.winecard.common.utils.location.LocationService;
import com.pelnovel.winecard.connections.operations.ActivationCallback;
import com.pelnovel.winecard.connections.operations.LoginTask;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import stubserver.CatalogStore;
import stubserver.MemberStore;
import stubserver.Recorded;

/**
 * Base of the app's tests: each test starts from a fresh install (the stub server's stores reset, the cloud
 * database stand-in emptied, the app's static singletons cleared) and drives the app as a phone does, from its
 * launcher activity, with the main looper run in short steps so that Volley replies and delayed messages arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Activities this test built, destroyed after it. */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    /**
     * Runs after Robolectric has already created the Application for this test, so this resets
     * state the app reads later, not its start-up.
     */
    @Before
    public void freshInstall() throws Exception {
        CatalogStore.reset();
        MemberStore.reset();
        Recorded.reset();
        // Directory comes from a system property, or defaults to a folder under the temp
        // directory.
        File cloud = new File(System.getProperty("firebase.database.standin.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-database-standin").getPath()));
        if (cloud.exists()) {
            try (Stream<java.nio.file.Path> paths = Files.walk(cloud.toPath())) {
                // Reverse order deletes children before their folders, since a non-empty folder
                // cannot be deleted. Failed deletes are ignored.
                paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        // A new install runs a new Picasso. The last test's Picasso may hold a delayed batch of loaded
        // pictures timed by that test's clock, which the next test starts again from zero.
        clearStatics(Picasso.class, "singleton");
        // Static fields outlive a test within one JVM. They are cleared so each test rebuilds them
        // as on a fresh install.
        clearStatics(MembershipManager.class, "sharedMembership");
        clearStatics(AppController.class, "bottomNavigationActivity", "registeredPopupWindow",
                "externalRemoteNotification");
        clearStatics(BottomNavigationActivity.class, "appRatingBuilder", "toolbar");
        clearStatics(LocationService.class, "myLastLocation", "locationManager", "inOneOfTheseEntitiesKeysNow",
                "inOneOfTheseEntitiesKeysImmediatelyBefore", "insideARootAreaInThisAppSession");
    }

    @After
    public void closeActivities() {
        // Every activity this test built is torn down, even after a failed test.
        for (ActivityController<? extends Activity> c : controllers) {
            try {
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // an activity that finished itself is already gone
            }
        }
        // Lets messages posted during teardown run here rather than in the next test.
        idle(200);
    }

    private static void clearStatics(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            // A renamed or removed field throws NoSuchFieldException here, which fails every
            // test's setup.
            Field f = type.getDeclaredField(name);
            // Instance and primitive fields are skipped, because set(null, null) on them throws.
            if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The views under root (root included), depth first, that match. */
    protected static List<View> views(View root, Predicate<View> matches) {
        List<View> found = new ArrayList<>();
        if (matches.test(root)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), matches));
            }
        }
        return found;
    }

    /** The first view of the type under root (root included), or null. */
    protected static <T extends View> T first(View root, Class<T> type) {
        List<View> found = views(root, type::isInstance);
        return found.isEmpty() ? null : type.cast(found.get(0));
    }

    /** Runs the main looper for the given time (the clock moves with it). */
    protected static void idle(long millis) {
        // Bounded by real time, not looper time, because Volley replies arrive on other threads
        // and need real time to come in. Each pass also moves the looper clock 50 ms, and the
        // do-while makes at least one pass even for 0.
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            sleep(5);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    protected static void runUntil(String what, long timeoutMillis, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        // Checked before each pass, so a condition that already holds returns without running the
        // looper.
        while (!condition.getAsBoolean()) {
            // Checked only between passes, so the wait can run somewhat past the timeout.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            sleep(10);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Puts the interrupt flag back for the caller instead of losing it.
            Thread.currentThread().interrupt();
        }
    }

    /** Builds, starts, resumes and shows an activity for the intent, as the system does for startActivity. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> launch(Intent intent) {
        // An explicit component wins. Otherwise the intent must resolve to an activity in the
        // manifest.
        ComponentName name = intent.getComponent() != null
                ? intent.getComponent() : intent.resolveActivity(app().getPackageManager());
        try {
            Class<T> type = (Class<T>) Class.forName(name.getClassName());
            // setup() runs create, start, post-create, resume and visible in order.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            // Recorded so closeActivities tears it down after the test.
            controllers.add(controller);
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher activity of the manifest, built and shown. */
    protected ActivityController<Activity> launchApp() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return launch(launcher);
    }

    /** Runs the main looper until some activity calls startActivity; returns that intent. */
    protected static Intent nextStartedActivity(long timeoutMillis) {
        // One-element array so the lambda can hand the intent out.
        Intent[] started = new Intent[1];
        runUntil("an activity to be started", timeoutMillis, () -> {
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // seen once.
            started[0] = Shadows.shadowOf(app()).getNextStartedActivity();
            return started[0] != null;
        });
        return started[0];
    }

    /** The address of the page the in-app web view on top of the activity shows, or null. */
    protected static String shownWebPage(androidx.fragment.app.FragmentActivity activity) {
        List<androidx.fragment.app.Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the one on top.
        View top = fragments.isEmpty() ? null : fragments.get(fragments.size() - 1).getView();
        View web = top == null ? null : top.findViewById(R.id.webview);
        return web == null ? null : Shadows.shadowOf((android.webkit.WebView) web).getLastLoadedUrl();
    }

    /**
     * Starts the app from its launcher activity and follows the activities it starts, until one of the given
     * class is shown; returns it.
     */
    protected <T extends Activity> T startAppUntil(Class<T> target) {
        Activity shown = launchApp().get();
        // Each step takes the next started intent. A shown activity that starts nothing fails
        // after 30 s.
        while (!target.isInstance(shown)) {
            Intent next = nextStartedActivity(30_000);
            shown = launch(next).get();
        }
        return target.cast(shown);
    }

    /** Runs the services the app asked to start, as the system does (e.g. the main screen's LocationService). */
    @SuppressWarnings("unchecked")
    protected static void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        // Polls again after each start, so services started by a service run here too.
        while ((intent = Shadows.shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends android.app.Service> type =
                    (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            // Flags 0 and start id 1, as for a service's first start.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** A GPS fix (10 m accuracy) at the given place, as the device's location manager reports it. */
    protected static void gpsFix(double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf((android.location.LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        // One short idle so the app's location listeners receive the fix.
        idle(100);
    }

    /** Starts the app as after the tutorial was once skipped (its preference off), until the main screen shows. */
    protected BottomNavigationActivity startAtMainScreen() {
        // commit writes synchronously, so the value is stored before the preferences are read
        // again below.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("tutorialActiveKey", false).commit();
        AppController.getInstance().initSharedPreferences();
        return startAppUntil(BottomNavigationActivity.class);
    }

    /** A paying member (card edition cre_1, bought now) logs in through the app's login task. */
    protected static void logInMember() {
        // The member must exist on the stub server before the login request reaches it.
        MemberStore.addMember("ann@mail.example", "secret", "Ann", "Lee", "cre_1");
        // Empty callbacks: completion is detected through the shared membership below.
        new LoginTask(app(), "ann@mail.example", "secret", new ActivationCallback() {
            @Override
            public void onSuccess(Object task) {
            }

            @Override
            public void onFailure(Object task) {
            }
        }).execute();
        runUntil("the login", 10_000, () -> MembershipManager.getSharedMembership().isMembershipActive());
    }
}
