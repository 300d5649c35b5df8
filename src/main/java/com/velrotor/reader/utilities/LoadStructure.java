package com.velrotor.reader.utilities;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.velrotor.reader.activityhelper.StructureFragment;
import com.velrotor.reader.model.content.Edition;
import com.velrotor.reader.model.content.parsers.StructureParser;

import java.io.IOException;

/**
 * Loads the edition structure off the main thread and hands it to the activity and its structure
 * fragments.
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
            final Edition root = StructureParser.getStructure(activity);
            callback.setFolder(root);
            activity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    for (Fragment fragment : activity.getFragments()) {
                        if (fragment instanceof StructureFragment) {
                            ((StructureFragment) fragment).setFolder(root);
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
     * Receives the loaded root folder (called on the loading thread).
     */
    public interface Callback {
        void setFolder(Edition folder);
    }
}
