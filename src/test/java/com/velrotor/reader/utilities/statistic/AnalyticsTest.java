package com.velrotor.reader.utilities.statistic;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;

import com.velrotor.reader.R;
import com.velrotor.reader.SearchActivity;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.RSSListItem;
import com.velrotor.reader.utilities.AnalyticsUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Analytics: with a property id the screens' visits and the events reach the tracker; without one nothing is sent. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static final CatalogID DAILY = new CatalogID("demo", 101, "Daily", "20261214");

    private static String visitAndLog() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("com.velrotor.reader.catalog", DAILY);
        Robolectric.buildActivity(SearchActivity.class, intent).setup().pause();
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    @Test
    public void visitsAndEventsReachTheTrackerOnlyWithAnId() {
        final Application app = RuntimeEnvironment.getApplication();
        assertTrue(AnalyticsUtilities.setupTracker(app) instanceof AnalyticsTracker.AnalyticsTrackerProxy);
        assertEquals("", visitAndLog());

        final Resources resources = app.getResources();
        AnalyticsTracker tracker = AnalyticsUtilities.setupTracker(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Resources getResources() {
                return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.google_analytics_property_id ? "UA-test" : super.getString(id);
                    }
                };
            }
        });
        try {
            tracker.trackSearch(DAILY, "harbour", AnalyticsTracker.Action.Local, 3);
            tracker.trackFeed(new RSSListItem("Weather"), AnalyticsTracker.Type.Feed, null, 7);
            tracker.trackDownload(DAILY, null);
            String log = visitAndLog();
            assertTrue(log, log.contains("event demo - 101 - Search | Local | harbour | 3; variables: 1:Reader=Android (scope 2) 3:Publication=Daily (scope 3)\n"));
            assertTrue(log, log.contains("event demo - Feed |  | Weather | 7; variables: 1:Reader=Android (scope 2)\n"));
            assertTrue(log, log.contains("event demo - 101 - Download | Unknown | 20261214 | 0;"));
            assertTrue(log, log.contains("visit start android.app.Activity; variables: 1:Reader=Android (scope 2) 4:Orientation=portrait (scope 3)\n"));
            assertTrue(log, log.contains("visit stop android.app.Activity"));
        } finally {
            AnalyticsUtilities.setupTracker(app);
        }
    }
}
