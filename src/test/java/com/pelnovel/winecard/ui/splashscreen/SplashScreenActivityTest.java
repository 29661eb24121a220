package com.pelnovel.winecard.ui.splashscreen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.ui.tutorial.TutorialIntroActivity;

import org.junit.Test;

public class SplashScreenActivityTest extends AppTestBase {

    @Test
    public void firstStartOnlineSyncsTheCatalogAndOpensTheTutorial() {
        startAppUntil(TutorialIntroActivity.class);
        AppController controller = AppController.getInstance();
        assertNotNull(controller.catalog.getWineries().get("wnr_1"));
        assertTrue(new java.io.File(app().getFilesDir(), "full_dump.dmp").exists());
    }
}
