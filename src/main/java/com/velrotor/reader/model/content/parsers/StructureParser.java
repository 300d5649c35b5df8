/*
 * Fetches the edition tree as XML, keeps it in the app's files directory, and turns it into nested
 * Edition objects. getStructure tries a fresh download over the kept file and records the download
 * time in shared preferences; when the network fails it falls back to the kept file.
 * exceedLastDownloadTime reads that same file and timestamp to tell callers when a reload is due.
 * parse walks the folder elements with a pull parser and two parallel stacks, and builds each
 * Edition when its end tag closes.
 */
package com.velrotor.reader.model.content.parsers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Edition;
import com.velrotor.reader.utilities.network.DownloadUtilities;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Downloads and parses the edition structure. The last downloaded copy is kept in the app's files,
 * so the structure can still be shown when the server can't be reached.
 */
public class StructureParser {

    private static final String TAG = StructureParser.class.getSimpleName();
    private static final String FILE_NAME = "structure.xml";
    private static final String PREFERENCES = "reader_preferences";
    private static final String DOWNLOAD_TIME = "com.velrotor.reader.structure_download_time";

    /**
     * @return the root folder of the structure
     * @throws IOException when neither the download nor the kept copy gives a structure
     */
    public static Edition getStructure(Context context) throws IOException {
        String url = context.getString(R.string.url_structure);
        File kept = new File(context.getFilesDir(), FILE_NAME);
        try {
            // The download writes straight over the kept file. The timestamp is stored only after
            // the download returns without error, and commit writes it synchronously.
            DownloadUtilities.downloadToFile(url, kept);
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putLong(DOWNLOAD_TIME, System.currentTimeMillis()).commit();
        } catch (IOException e) {
            // With no earlier copy there is nothing to fall back on, so the download's IOException
            // reaches the caller unchanged.
            if (!kept.isFile()) {
                throw e;
            }
            Log.w(TAG, "Structure download failed, using the kept copy: " + e.getMessage());
        }
        // Fresh or kept, the structure is always parsed from the file. url is used as the base for
        // relative image paths even when the copy is an older one.
        InputStream in = new FileInputStream(kept);
        try {
            return parse(in, url);
        } catch (XmlPullParserException e) {
            // Parser errors are reported as IOException so callers catch only one type. The
            // finally block closes the stream on every path.
            throw new IOException("Malformed structure: " + e.getMessage());
        } finally {
            in.close();
        }
    }

    /**
     * @return true when there is no kept copy or it is older than the reload interval
     */
    public static boolean exceedLastDownloadTime(Context context) {
        // With no kept file a download is always due, whatever time is stored.
        if (!new File(context.getFilesDir(), FILE_NAME).isFile()) {
            return true;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // A missing timestamp reads as 0, which makes the age huge and the answer true. Example: a
        // reload interval of 30 gives a limit of 30 * 60000 = 1800000 ms, so a copy 31 minutes old
        // is due. The long literal keeps the multiplication in long.
        long age = System.currentTimeMillis() - preferences.getLong(DOWNLOAD_TIME, 0);
        return age > context.getResources().getInteger(R.integer.structure_reload_minutes) * 60000L;
    }

    private static Edition parse(InputStream in, String baseUrl) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        // One entry per open folder: its attributes, and the list its sub folders are collected in.
        LinkedList<String[]> attributes = new LinkedList<String[]>();
        LinkedList<List<Edition>> children = new LinkedList<List<Edition>>();
        Edition root = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "folder".equals(parser.getName())) {
                String image = parser.getAttributeValue(null, "image");
                // Attributes are captured at the start tag because the parser moves on after it.
                // The index order id, customer, catalog, title, date, image matches the Edition
                // constructor call below. An empty image becomes null, and a relative one is
                // resolved against baseUrl.
                attributes.push(new String[] { parser.getAttributeValue(null, "id"),
                        parser.getAttributeValue(null, "customer"), parser.getAttributeValue(null, "catalog"),
                        parser.getAttributeValue(null, "title"), parser.getAttributeValue(null, "date"),
                        image == null || image.length() == 0 ? null : new URL(new URL(baseUrl), image).toString() });
                // Each open folder gets its own fresh list. Nested folders add themselves to the
                // list on top of this stack when they close.
                children.push(new ArrayList<Edition>());
            } else if (event == XmlPullParser.END_TAG && "folder".equals(parser.getName())) {
                String[] a = attributes.pop();
                // Both stacks are popped together to keep them in step. In a well-formed document
                // every end tag pairs with the most recent folder start tag.
                Edition edition = new Edition(a[0], a[1], a[2], a[3], a[4], a[5], children.pop());
                // An empty stack means the closed folder had no parent. Only the first such
                // top-level folder becomes the root; any later ones are dropped.
                if (children.isEmpty()) {
                    if (root == null) {
                        root = edition;
                    }
                } else {
                    children.peek().add(edition);
                }
            }
        }
        // A document without any folder element produces no root.
        if (root == null) {
            throw new IOException("The structure holds no folder");
        }
        return root;
    }
}
