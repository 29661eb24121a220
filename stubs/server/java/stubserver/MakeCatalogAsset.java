// Makes the catalog the app ships in its assets (src/main/assets/catalog/full_dump.dmp) with the app's own code:
// under Robolectric, against the stub server, the splash's full catalog dump task asks for the full dump (gfcfd)
// of the sample catalog and AppController.saveCatalogDump writes it to the app's files; that file is copied to the
// assets. The dump is Java serialization of the app's catalog classes: make it again whenever they change.
// Run with: mvn -q test-compile exec:exec@catalog-asset
package stubserver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The splash activity is built but not created (so its startup check does not run), its private
 * FullCatalogDumpTask is run as the splash runs it when AppConfig.kGenerateSerializedFullDump is set, and the main
 * looper runs until saveCatalogDump has shown its "Catalog Dump File Created" dialog. Not a test (no *Test name):
 * run by main(), with the target file as its argument.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeCatalogAsset {
    static final int SECONDS = 60;
    /** The target file, passed in a system property (the test runs on the sandbox's own copy of this class). */
    static final String TARGET = "stubserver.catalog.asset";

    public static void main(String[] args) {
        System.setProperty(TARGET, args.length > 0 ? args[0] : "src/main/assets/catalog/full_dump.dmp");
        Result result = new JUnitCore().run(MakeCatalogAsset.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void make() throws Exception {
        Class<?> splashType = Class.forName("com.pelnovel.winecard.ui.splashscreen.SplashScreenActivity");
        Activity splash = Robolectric.buildActivity(splashType.asSubclass(Activity.class)).get();
        Class<?> taskType = Class.forName(splashType.getName() + "$FullCatalogDumpTask");
        Constructor<?> constructor = taskType.getDeclaredConstructor(splashType, Context.class);
        constructor.setAccessible(true);
        Object task = constructor.newInstance(splash, splash);
        taskType.getMethod("execute", Object[].class).invoke(task, (Object) new Void[0]);
        long deadline = System.currentTimeMillis() + SECONDS * 1000L;
        AlertDialog done = null;
        while (done == null) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("no full dump within " + SECONDS + " s");
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            done = ShadowAlertDialog.getLatestAlertDialog();
            Thread.sleep(10);
        }
        Path target = Path.of(System.getProperty(TARGET));
        File dump = new File(RuntimeEnvironment.getApplication().getFilesDir(), "full_dump.dmp");
        Files.createDirectories(target.toAbsolutePath().getParent());
        Files.copy(dump.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
        System.out.println("Catalog asset: " + target.toAbsolutePath() + " (" + Files.size(target) + " bytes)");
    }
}
