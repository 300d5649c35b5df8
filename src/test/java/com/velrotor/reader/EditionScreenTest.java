/*
 * Checks the edition screen, which is fed by the test server's structure file. It covers edition
 * names with their covers, opening a subfolder in a second instance of the same activity, and
 * reloading only once the kept structure has expired. It also checks that the first start goes to
 * the kiosk when a default folder is stored. Tests that edit the served structure.xml restore its
 * bytes in a finally block, so later tests see the original.
 */
package com.velrotor.reader;

import static com.velrotor.reader.TestSupport.texts;
import static com.velrotor.reader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The edition screen: editions from the structure, their covers, subfolders, reloads, and the kiosk. */
@RunWith(RobolectricTestRunner.class)
public class EditionScreenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    @Test
    public void editionsShowAndOpenTheirSubfolder() throws Exception {
        StructureEditionActivity editions = Robolectric.buildActivity(StructureEditionActivity.class).setup().get();
        View daily = editions.findViewById(R.id.edition_first).findViewById(R.id.image);
        // Covers load in the background, and the image's background becomes a BitmapDrawable once
        // one has arrived.
        waitFor("the covers", () -> daily.getBackground() instanceof BitmapDrawable);
        String shown = texts(editions);
        // The shown texts must begin with each edition name followed by its date, Daily before
        // Weekly.
        assertTrue(shown, shown.startsWith("Daily | 14.12.2026 | Weekly | 11.12.2026 |"));
        assertEquals(60, ((BitmapDrawable) daily.getBackground()).getBitmap().getWidth());
        daily.performClick();
        // The subfolder opens in a new StructureEditionActivity built from the started intent, and
        // that instance has the edition_subfolder view.
        Intent opened = shadowOf(editions).getNextStartedActivity();
        assertEquals(StructureEditionActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<StructureEditionActivity> subfolder = Robolectric.buildActivity(StructureEditionActivity.class, opened).setup();
        StructureEditionActivity extra = subfolder.get();
        assertNotNull(extra.findViewById(R.id.edition_subfolder));
        waitFor("the subfolder", () -> texts(extra).startsWith("Daily extra | 14.12.2026"));

        // Once the kept structure has expired, the subfolder screen shows its own folder out of the fresh one.
        File structure = new File(TestSupport.data, "structure.xml");
        byte[] kept = Files.readAllBytes(structure.toPath());
        // Renames the subfolder edition in the served structure, so a reload can be told apart
        // from the kept copy.
        Files.write(structure.toPath(), new String(kept, "UTF-8").replace("Daily extra", "Daily late").getBytes("UTF-8"));
        try {
            expireStructure();
            // Pausing and resuming is what makes the screen check the age of its kept structure
            // again.
            subfolder.pause().resume();
            waitFor("the reloaded subfolder", () -> texts(extra).startsWith("Daily late | 14.12.2026"));
        } finally {
            Files.write(structure.toPath(), kept);
        }
    }

    /**
     * Backdates the stored download time by 1,900,000 ms, about 32 minutes, which these tests rely
     * on being past the structure's freshness limit.
     */
    private static void expireStructure() {
        RuntimeEnvironment.getApplication().getSharedPreferences("reader_preferences", 0).edit()
                .putLong("com.velrotor.reader.structure_download_time", System.currentTimeMillis() - 1900000).commit();
    }

    @Test
    public void freshStructureIsNotDownloadedAgain() throws Exception {
        ActivityController<StructureEditionActivity> screen = Robolectric.buildActivity(StructureEditionActivity.class).setup();
        waitFor("the editions", () -> texts(screen.get()).contains("Weekly"));
        File structure = new File(TestSupport.data, "structure.xml");
        byte[] kept = Files.readAllBytes(structure.toPath());
        Files.write(structure.toPath(), new String(kept, "UTF-8").replace("Weekly", "Monthly").getBytes("UTF-8"));
        try {
            screen.pause().resume();
            // The sleep gives any reload started by the resume time to finish, so still seeing
            // Weekly afterwards means no download happened while the structure was fresh.
            Thread.sleep(500);
            waitFor("the editions", () -> texts(screen.get()).contains("Weekly"));
            expireStructure();
            screen.pause().resume();
            waitFor("the new structure", () -> texts(screen.get()).contains("Monthly"));
        } finally {
            Files.write(structure.toPath(), kept);
        }
    }

    @Test
    public void defaultFolderSendsTheFirstStartToTheKiosk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A stored default folder, together with the customer prefix "other", makes the first
        // edition screen finish and start the kiosk for that folder.
        context.getSharedPreferences("reader_preferences", 0).edit().putString("com.velrotor.reader.default_customer_prefix", "other")
                .putString("com.velrotor.reader.default_folder_id", "daily").commit();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        ActivityController<StructureEditionActivity> first = Robolectric.buildActivity(StructureEditionActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        assertTrue(first.get().isFinishing());
        KioskActivity kiosk = Robolectric.buildActivity(KioskActivity.class, shadowOf(first.get()).getNextStartedActivity()).setup().get();
        // The kiosk shows the other customer's issue list.
        waitFor("the issue list", () -> texts(kiosk).startsWith("Other Gazette | 13.12.2026 | Kiosk"));
        // After recreation the redirect is not repeated: the screen stays open and starts nothing,
        // so only the first start is sent to the kiosk.
        first.recreate();
        assertFalse(first.get().isFinishing());
        assertNull(shadowOf(first.get()).getNextStartedActivity());
    }
}
