/*
 * Runnable meant for a worker thread. It shows the spinner, loads the edition tree and picks the
 * folder the screen was opened with, or the root. It passes that folder to the callback on the
 * worker thread, and to every attached StructureFragment on the main thread through the activity's
 * handler. The spinner is turned off in every case, and a load failure is only logged, leaving the
 * callback and fragments untouched.
 */
package com.velrotor.reader.utilities;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.velrotor.reader.activityhelper.StructureFragment;
import com.velrotor.reader.model.content.Edition;
import com.velrotor.reader.model.content.parsers.StructureParser;

import java.io.IOException;

/**
 * Loads the edition structure off the main thread and hands the screen's own folder out of it (the
 * edition that the screen was opened with, or the root) to the activity and its structure fragments.
 */
public class LoadStructure implements Runnable {

    private static final String TAG = LoadStructure.class.getSimpleName();

    private final AbstractServerActivity activity;
    private final Callback callback;

    public LoadStructure(AbstractServerActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        activity.setSpinnerState(true);
        try {
            Edition root = StructureParser.getStructure(activity);
            Edition opened = (Edition) activity.getIntent().getSerializableExtra("com.velrotor.reader.model.content.edition");
            // The opened edition is matched by id in the new tree, so the screen shows the freshly
            // loaded copy of that folder with its current children.
            Edition found = opened == null ? root : find(root, opened.getId());
            // A folder that the fresh structure no longer holds stays as it was opened.
            final Edition folder = found != null ? found : opened;
            callback.setFolder(folder);
            // Fragments are touched only on the main thread. The folder is final so the posted
            // Runnable can capture it.
            activity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    for (Fragment fragment : activity.getFragments()) {
                        if (fragment instanceof StructureFragment) {
                            ((StructureFragment) fragment).setFolder(folder);
                            ((StructureFragment) fragment).dataStructureChanged();
                        }
                    }
                }
            });
        } catch (IOException e) {
            Log.w(TAG, "Loading the structure failed", e);
        } finally {
            activity.setSpinnerState(false);
        }
    }

    /**
     * @return the folder with the given id in the loaded structure, or null when it holds none
     */
    private static Edition find(Edition folder, String id) {
        // Depth-first search. TextUtils.equals treats two nulls as equal, so a null id matches the
        // first folder whose id is null.
        if (TextUtils.equals(id, folder.getId())) {
            return folder;
        }
        for (Edition edition : folder.getEditions()) {
            Edition found = find(edition, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Receives the screen's loaded folder (called on the loading thread).
     */
    public interface Callback {
        void setFolder(Edition folder);
    }
}
