package com.velrotor.reader.utilities.statistic;

import static com.velrotor.reader.TestSupport.trackerLog;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;

import com.velrotor.reader.KioskActivity;
import com.velrotor.reader.SearchActivity;
import com.velrotor.reader.StructureEditionActivity;
import com.velrotor.reader.TestSupport;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.RSSListItem;
import com.velrotor.reader.utilities.AnalyticsUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Analytics with the shipped property id: the screens' visits and the events reach the tracker stand-in's log. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static final CatalogID DAILY = new CatalogID("demo", 101, "Daily", "20261214");

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    private static int visits() {
        return trackerLog().split(": visit ", -1).length - 1;
    }

    @Test
    public void screenVisitsAndEventsReachTheTracker() {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsTracker tracker = AnalyticsUtilities.setupTracker(app);
        assertTrue(tracker instanceof GoogleAnalyticsTracker);

        Robolectric.buildActivity(StructureEditionActivity.class).setup();
        assertEquals(trackerLog(), 1, visits());
        Robolectric.buildActivity(KioskActivity.class).setup();
        assertEquals(trackerLog(), 2, visits());

        // The search screen on a catalog is a page visit: it starts with the reader variables and ends on pause.
        Intent intent = new Intent(app, SearchActivity.class).putExtra("com.velrotor.reader.catalog", DAILY);
        Robolectric.buildActivity(SearchActivity.class, intent).setup().pause();
        String log = trackerLog();
        assertTrue(log, log.contains("visit start android.app.Activity; variables: 1:Reader=Android (scope 2) 4:Orientation=portrait (scope 3)\n"));
        assertTrue(log, log.endsWith("visit stop android.app.Activity; variables: 1:Reader=Android (scope 2)\n"));

        tracker.trackSearch(DAILY, "harbour", AnalyticsTracker.Action.Local, 3);
        tracker.trackFeed(new RSSListItem("Weather"), AnalyticsTracker.Type.Feed, null, 7);
        tracker.trackDownload(DAILY, null);
        log = trackerLog();
        assertTrue(log, log.contains("event demo - 101 - Search | Local | harbour | 3; variables: 1:Reader=Android (scope 2) 3:Publication=Daily (scope 3) 4:Orientation=portrait (scope 3)\n"));
        assertTrue(log, log.contains("event demo - Feed |  | Weather | 7; variables: 1:Reader=Android (scope 2) 4:Orientation=portrait (scope 3)\n"));
        assertTrue(log, log.contains("event demo - 101 - Download | Unknown | 20261214 | 0;"));
    }
}
