/*
 * Shared test helpers. The content server is started lazily, serving a temporary copy of
 * stubs/data, and reused until stopServer. waitFor polls a condition while running the main
 * looper, for work that finishes on background threads. runNextStartedService runs the service the
 * app last asked Android to start. texts flattens the visible screen text into one string for
 * assertions.
 */
package com.velrotor.reader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import contentserver.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/** Test helpers: the content server on the port the app's URLs name, and waiting for background work. */
public final class TestSupport {

    public static final int PORT = 8642;
    /**
     * Null means no server is running; startServer and stopServer keep this true.
     */
    private static ContentServer server;
    /** The data folder the running server serves: a copy of stubs/data that a test may change. */
    public static File data;

    private TestSupport() {
    }

    /**
     * Later calls return the running server without copying again; after stopServer the next call
     * makes a new temporary copy, so changes a test made to data are dropped.
     */
    public static ContentServer startServer() throws IOException {
        if (server == null) {
            data = Files.createTempDirectory("content").toFile();
            Path from = Paths.get("stubs/data");
            // Files.walk lists a directory before its contents, so folders exist before files are
            // copied into them. The root itself relativizes to an empty path, which resolves to
            // data, and createDirectories accepts it. try-with-resources closes the walk's stream.
            try (Stream<Path> paths = Files.walk(from)) {
                for (Path path : (Iterable<Path>) paths::iterator) {
                    Path to = data.toPath().resolve(from.relativize(path).toString());
                    if (Files.isDirectory(path)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            server = ContentServer.start(PORT, data);
        }
        return server;
    }

    public static void stopServer() {
        // Clearing the field lets the next startServer start a new server.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 10000 ms. Each round first idles the main looper so posted callbacks
        // from background work run, then checks the condition, then sleeps 20 ms so background
        // threads can progress. An exception from the condition propagates at once.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Hands the next intent that the app started a service with to a new instance of that service, as Android does. */
    public static Intent runNextStartedService() throws ClassNotFoundException {
        // getNextStartedService takes the intent off the queue. The service class is loaded from
        // the component name, created, and given the intent with flags 0 and start id 1.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                .create().startCommand(0, 1);
        return intent;
    }

    /** The hits that the analytics stand-in logged in this test, a line each. */
    public static String trackerLog() {
        StringBuilder log = new StringBuilder();
        // Entries are appended in the order they were logged under the "EasyTracker" tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    /** The texts of the screen's visible text views, in layout order. */
    public static String texts(Activity activity) {
        StringBuilder builder = new StringBuilder();
        collect(activity.getWindow().getDecorView(), builder);
        // Each text is followed by " | "; trim drops the final space, and a screen with no text
        // gives an empty string.
        return builder.toString().trim();
    }

    private static void collect(View view, StringBuilder builder) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so hidden text never
        // counts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are skipped, so they add no separators.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            builder.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), builder);
            }
        }
    }
}
