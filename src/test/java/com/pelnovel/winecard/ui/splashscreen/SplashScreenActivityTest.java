/*
 * Tests the app's startup path under Robolectric against a stub server whose catalog entries and
 * app settings are edited through CatalogStore and StubServer. Each test changes the server side
 * first, then launches the app through the AppTestBase helpers and waits for an outcome. The
 * outcome is the next screen started, a dialog that blocks the start, or the state of the catalog.
 * The catalog is checked both as AppController holds it in memory and as it is saved in the app's
 * files.
 */
package com.pelnovel.winecard.ui.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalog.Catalog;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;
import com.pelnovel.winecard.ui.tutorial.TutorialIntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;

import stubserver.CatalogStore;
import stubserver.StubServer;

public class SplashScreenActivityTest extends AppTestBase {

    private static AppController controller() {
        return AppController.getInstance();
    }

    /** The catalog saved in the app's files, read back as the app reads it. */
    private static Catalog savedCatalog() {
        // The result is the controller's catalog field read after loadCatalogDump, so a test
        // should check the in-memory catalog before calling this.
        controller().loadCatalogDump();
        return controller().catalog;
    }

    private static String renamed(String key, String name) {
        // Only the first "name":"…" pair of the entry's JSON changes, and the current name must
        // hold no double quote. The new name is used as a regex replacement, so it must hold no $
        // or backslash.
        return CatalogStore.get(key).replaceFirst("\"name\":\"[^\"]*\"", "\"name\":\"" + name + "\"");
    }

    private static void assertNoNextScreen() {
        // Waits a second first, so that a screen started late, after the dialog, would still show
        // up in the null check.
        idle(1000);
        assertNull(Shadows.shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void firstStartOnlineSyncsTheCatalogAndOpensTheTutorial() {
        // Both edits are made before the first launch, so the catalog the app ships must give way
        // to the server's.
        CatalogStore.put(renamed("wnr_1", "Renamed Winery"));
        CatalogStore.remove("wnr_2");
        Activity splash = launchApp().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.progress).getVisibility());
        assertEquals(TutorialIntroActivity.class.getName(), nextStartedActivity(30_000).getComponent().getClassName());
        assertTrue(controller().getSharedPreferences().getBoolean("tutorialActiveKey", false));
        assertEquals("Renamed Winery", controller().catalog.getWineries().get("wnr_1").getName());
        assertNull(controller().catalog.getWineries().get("wnr_2"));
        assertNotNull(controller().catalog.getWineries().get("wnr_3"));
        // A delta of 0 makes the floating-point comparison exact.
        assertEquals(controller().catalogList.getSummary().getRootElements(), controller().catalog.getSummary().getRootElements(), 0);
        // The catalog is saved after the next screen has started, so this polls for up to 10 s and
        // reloads the saved dump on each try.
        runUntil("the synced catalog saved", 10_000, () -> {
            Catalog saved = savedCatalog();
            return saved.getWineries().get("wnr_2") == null && saved.getWineries().get("wnr_1") != null
                    && "Renamed Winery".equals(saved.getWineries().get("wnr_1").getName());
        });
    }

    @Test
    public void nextStartErasesWhatTheServerNoLongerLists() {
        // The first start syncs against the full server catalog, so wnr_2 is saved on the device
        // before it is removed.
        startAppUntil(TutorialIntroActivity.class);
        CatalogStore.remove("wnr_2");
        launchApp();
        assertEquals(TutorialIntroActivity.class.getName(), nextStartedActivity(30_000).getComponent().getClassName());
        assertNull(controller().catalog.getWineries().get("wnr_2"));
        assertNull(savedCatalog().getWineries().get("wnr_2"));
        assertNotNull(controller().catalog.getWineries().get("wnr_1"));
    }

    @Test
    public void firstStartOfflineGoesOnWithTheCatalogTheAppShips() throws Exception {
        CatalogStore.put(renamed("wnr_1", "Only On The Server"));
        StubServer.setReachable(false);
        try {
            startAppUntil(TutorialIntroActivity.class);
        } finally {
            // Restored in finally, so the server is reachable again even when startAppUntil
            // throws.
            StubServer.setReachable(true);
        }
        Catalog catalog = controller().catalog;
        // This is the shipped name, not the server's rename, so nothing was synced: 4 wineries and
        // 3 tutorials come from the bundled catalog.
        assertEquals("Lakeview Ridge Winery", catalog.getWineries().get("wnr_1").getName());
        assertEquals(4, catalog.getWineries().size());
        assertEquals(3, catalog.getTutorialsSequenceOrdered().size());
    }

    @Test
    public void startGoesOnWhileAPictureToKeepOfflineIsNotOnTheDevice() {
        // The start must still reach the tutorial even though this picture is marked for download
        // and is not yet on the device.
        CatalogStore.put(CatalogStore.get("pic_1").replace("\"force_dwl\":false", "\"force_dwl\":true"));
        startAppUntil(TutorialIntroActivity.class);
        assertTrue(controller().catalog.getPictures().get("pic_1").getForceDwl());
    }

    @Test
    public void maintenanceStopsTheAppAtTheSplash() {
        // A startability_and of 1 on the server must hold the app on the splash with a maintenance
        // dialog.
        CatalogStore.setAppSetting("startability_and", 1);
        launchApp();
        runUntil("the maintenance dialog", 30_000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Service temporarily unavailable!", Shadows.shadowOf(dialog).getTitle().toString());
        assertNoNextScreen();
    }

    @Test
    public void damagedCatalogStopsTheAppWithTheCorruptedMessage() throws Exception {
        // This guards the assets first, so that a later failure can only come from the truncation
        // below; the message names the command that rebuilds the asset.
        assertFalse("the catalog in the assets is stale: mvn -q test-compile exec:exec@catalog-asset",
                controller().hasCorruptedCatalog());
        assertFalse(controller().hasCorruptedResources());
        startAppUntil(TutorialIntroActivity.class);
        File dump = new File(app().getFilesDir(), "full_dump.dmp");
        byte[] bytes = Files.readAllBytes(dump.toPath());
        // The dump written by the first start is cut to half its length, for example 1000 bytes to
        // 500.
        Files.write(dump.toPath(), java.util.Arrays.copyOf(bytes, bytes.length / 2));
        launchApp();
        // ShadowDialog is used rather than ShadowAlertDialog, and the text is read from the
        // android.R.id.message view.
        runUntil("the corrupted-app message", 30_000, () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.apk_corrupted_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNoNextScreen();
    }

    @Test
    public void launchNotificationIsShownByTheMainScreen() {
        // The tutorial is marked done and the preferences are reloaded, so the splash goes to
        // BottomNavigationActivity instead.
        controller().getDefaultSharedPreferences().edit().putBoolean("tutorialActiveKey", false).commit();
        controller().initSharedPreferences();
        // The launcher intent carries title, body and coupon extras the way a tapped notification
        // would.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())
                .putExtra("title", "Harvest weekend").putExtra("body", "20% off this weekend").putExtra("coupon", "HARVEST20");
        launch(intent);
        assertEquals("HARVEST20", AppController.getExternalRemoteNotification().getCouponCode());
        // The started intent is launched, so the main screen actually runs and can show the
        // dialog.
        assertTrue(launch(nextStartedActivity(30_000)).get() instanceof BottomNavigationActivity);
        androidx.appcompat.app.AlertDialog shown = null;
        // The last appcompat dialog still showing wins, so dialogs that were shown and then
        // dismissed are ignored.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof androidx.appcompat.app.AlertDialog && d.isShowing()) {
                shown = (androidx.appcompat.app.AlertDialog) d;
            }
        }
        assertNotNull(shown);
        assertEquals("20% off this weekend", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        assertEquals(app().getString(R.string.maybe_later), shown.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
        // The held notification is cleared once it has been shown.
        assertNull(AppController.getExternalRemoteNotification());
    }

    @Test
    public void fullCatalogDumpTaskSavesTheServersFullDump() throws Exception {
        CatalogStore.put(renamed("wnr_1", "Dumped Winery"));
        // get() without create() gives an activity whose lifecycle never ran, so the splash's own
        // start flow does not interfere.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).get();
        // This is a non-static inner class, so its constructor takes the outer
        // SplashScreenActivity before the Context.
        Class<?> task = Class.forName(SplashScreenActivity.class.getName() + "$FullCatalogDumpTask");
        Constructor<?> create = task.getDeclaredConstructor(SplashScreenActivity.class, Context.class);
        create.setAccessible(true);
        // The cast to Object makes reflection pass the empty Void[] as the one varargs argument
        // instead of spreading it.
        task.getMethod("execute", Object[].class).invoke(create.newInstance(splash, splash), (Object) new Void[0]);
        runUntil("the dump saved", 30_000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Catalog Dump File Created", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Catalog saved = savedCatalog();
        assertEquals("Dumped Winery", saved.getWineries().get("wnr_1").getName());
        assertEquals(3, saved.getTutorialsSequenceOrdered().size());
        // The server's startability_and is 0 here, compared exactly with a delta of 0.
        assertEquals(0, saved.getAppSettingsObject().getStartabilityAnd(), 0);
    }
}
