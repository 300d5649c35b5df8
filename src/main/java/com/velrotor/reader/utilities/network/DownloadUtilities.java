/*
 * Fetches HTTP resources either as a string or into a file, and starts the background catalog
 * download. openStream is the one place that connects and checks the status. downloadString and
 * downloadToFile both read through it with copy. downloadToFile writes a .part file and renames it
 * onto the target only after the whole body has arrived.
 */
package com.velrotor.reader.utilities.network;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.utilities.Compatibility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads over HTTP, and the background download of a catalog's article XML.
 */
public class DownloadUtilities {

    /**
     * Timeouts are in milliseconds: 15 s to connect and 30 s between reads.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Starts DownloadService for the provisional's catalog, sized for the screen width.
     */
    public static void startBackgroundDownloadService(Context context, Provisional provisional,
            DisplayMetrics displayMetrics) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(DownloadService.EXTRA_PROVISIONAL, provisional);
        // The width in pixels is what DownloadService puts into the catalog URL.
        intent.putExtra(DownloadService.EXTRA_WIDTH, displayMetrics.widthPixels);
        context.startService(intent);
    }

    /**
     * @return where the article XML of that catalog is kept
     */
    public static File getCatalogFile(Context context, String customer, int catalog) {
        // For customer "demo" and catalog 101 this gives <storage path>/demo/101/articles.xml.
        return new File(Compatibility.get().getApplicationStoragePath(context),
                customer + "/" + catalog + "/articles.xml");
    }

    /**
     * Opens a GET request; anything but HTTP 200 is an IOException. The caller closes the stream.
     */
    public static InputStream openStream(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        // getResponseCode sends the request and reads the status, so any status but 200, including
        // 204 or 404, ends in the IOException below.
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            // The connection is dropped only on this path; on success it stays open for the
            // returned stream.
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return connection.getInputStream();
    }

    /**
     * @return the body of the answer, read as UTF-8
     */
    public static String downloadString(String url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = openStream(url);
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        // The whole body is held in memory before it is decoded.
        return out.toString("UTF-8");
    }

    /**
     * Downloads into a temporary file beside target, then renames it, so target is never left half
     * written.
     */
    public static void downloadToFile(String url, File target) throws IOException {
        File folder = target.getAbsoluteFile().getParentFile();
        // mkdirs also creates missing parent folders; if a plain file sits where the folder should
        // be, both checks fail and the call throws.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Can't create " + folder);
        }
        // For a target named articles.xml the download goes to articles.xml.part in the same
        // folder, so the rename stays within one directory.
        File temp = new File(folder, target.getName() + ".part");
        try {
            InputStream in = openStream(url);
            try {
                OutputStream out = new FileOutputStream(temp);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            // If the first rename fails, the old target is deleted and the rename is tried once
            // more; if either of those steps fails, the call throws.
            if (!temp.renameTo(target) && !(target.delete() && temp.renameTo(target))) {
                throw new IOException("Can't move the download to " + target);
            }
        } finally {
            // This also runs after a failed copy or rename, so no .part file is left behind; after
            // a good rename temp no longer exists.
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 only at the end of the stream; the output is neither flushed nor closed
        // here.
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
    }
}
