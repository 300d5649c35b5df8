/*
 * Boots the app under Robolectric against the shared test content server. One test follows the
 * launcher path from the splash screen to the edition screen and then the kiosk, printing what
 * each one shows. The other test opens every activity declared in the manifest. Each activity is
 * built from the intent the previous screen started, and waits poll until background loads have
 * put their text on screen.
 */
package com.velrotor.reader;

import static com.velrotor.reader.TestSupport.texts;
import static com.velrotor.reader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.utilities.ActivityUtility;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app as Android starts it; also the README's start command, which prints the first screens. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Kept so the first test can look up the push registrations the server has received.
     */
    private static contentserver.ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    @Test
    public void launcherOpensTheEditionScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // The splash screen is expected to start the edition screen and finish itself right away.
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(StructureEditionActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Running the next started service performs the push registration, and its registration_id
        // must then appear on the server.
        final String registration = TestSupport.runNextStartedService().getStringExtra("registration_id");
        waitFor("the push registration", () -> server.getRegistrations().contains(registration));
        System.out.println("Push registration on the content server: " + registration);

        final StructureEditionActivity editions = Robolectric.buildActivity(StructureEditionActivity.class, main).setup().get();
        waitFor("the editions", () -> texts(editions).contains("Weekly"));
        System.out.println("Edition screen: " + editions.getActionBar().getTitle() + " | " + texts(editions));
        System.out.print("Analytics log after the edition screen:\n" + TestSupport.trackerLog());

        // The kiosk is opened with the intent that its own factory method builds from the edition
        // screen.
        final KioskActivity kiosk = Robolectric.buildActivity(KioskActivity.class,
                KioskActivity.getKioskActivityIntent(editions, null, false)).setup().get();
        waitFor("the issue list", () -> texts(kiosk).contains("Daily"));
        System.out.println("Kiosk: " + texts(kiosk));
    }

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The number of manifest activities is pinned, so adding or removing an activity means
        // updating this test.
        assertEquals(10, activities.length);
        // The article and snippet screens are opened with what their starters hand them.
        Activity host = Robolectric.setupActivity(Activity.class);
        CatalogID catalog = new CatalogID("demo", 101, "Daily", "20261214");
        Article article = new Article(catalog, 2, "Harbour", "The harbour opens.");
        ArticleActivity.startArticleActivity(host, article, new SearchResultSet("harbour", Collections.singletonList(article)),
                ActivityUtility.ActivityAction.KEEP_RUNNING);
        ArchiveSearchResult result = new ArchiveSearchResult(catalog, 2, "Harbour", "the harbour opens");
        ArchiveSnippetActivity.startArchiveSnippetActivity(host,
                new ArchiveSearchResultSet("harbour", 0, 1, Collections.singletonList(result)), result);
        // Every activity the starters launched from host is drained into a map keyed by class
        // name, so each screen that needs extras is built with the intent its starter made.
        Map<String, Intent> started = new HashMap<String, Intent>();
        for (Intent intent; (intent = shadowOf(host).getNextStartedActivity()) != null; ) {
            started.put(intent.getComponent().getClassName(), intent);
        }
        for (ActivityInfo info : activities) {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            // Activities that have no starter here get a bare intent that names only their class.
            Intent intent = started.containsKey(info.name) ? started.get(info.name) : new Intent(context, type);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Idling the main looper runs posted work, such as a redirect, before the check.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // A screen passes when its window is shown or when it has finished itself; the
            // activity name is the failure message.
            assertTrue(info.name, activity.getWindow().getDecorView().isShown() || activity.isFinishing());
        }
    }
}
