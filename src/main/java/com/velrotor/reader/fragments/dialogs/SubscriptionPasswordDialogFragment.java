/*
 * Declares only the callback contract of a subscription dialog; the fragment itself adds no
 * behaviour to DialogFragment.
 */
package com.velrotor.reader.fragments.dialogs;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

/**
 * Holds the callback through which the login screen hands the e-mail and purchase results to a
 * subscription dialog.
 */
public class SubscriptionPasswordDialogFragment extends DialogFragment {

    public interface SubscriptionPasswordDialogCallback {
        void updateEmail(String email);

        boolean requestPurchase();

        /**
         * Its parameters match those of an activity result.
         */
        boolean requestPurchase(int requestCode, int resultCode, Intent data);
    }
}
