package com.velrotor.reader.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A message dialog with a title and one button. The hosting activity, when it implements
 * AlertDialog2Activity, learns how the dialog was closed, together with the operation it was opened
 * for.
 */
public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String OPERATION = "com.velrotor.reader.alert_operation";
    private static final String TITLE = "com.velrotor.reader.alert_title";
    private static final String MESSAGE = "com.velrotor.reader.alert_message";
    private static final String MESSAGE_ID = "com.velrotor.reader.alert_message_id";
    private static final String BUTTON = "com.velrotor.reader.alert_button";

    public interface AlertDialog2Activity {
        void onPositiveClick(String operation);

        void onNegativeClick(String operation);

        void onAlertDialogCancel(String operation);
    }

    public static AlertDialogFragment newInstance(String operation, int title, int message, int button) {
        AlertDialogFragment fragment = create(operation, title, button);
        fragment.getArguments().putInt(MESSAGE_ID, message);
        return fragment;
    }

    public static AlertDialogFragment newInstance(String operation, int title, String message, int button) {
        AlertDialogFragment fragment = create(operation, title, button);
        fragment.getArguments().putString(MESSAGE, message);
        return fragment;
    }

    private static AlertDialogFragment create(String operation, int title, int button) {
        Bundle args = new Bundle();
        args.putString(OPERATION, operation);
        args.putInt(TITLE, title);
        args.putInt(BUTTON, button);
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String message = args.containsKey(MESSAGE_ID) ? getString(args.getInt(MESSAGE_ID)) : args.getString(MESSAGE);
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt(TITLE))
                .setMessage(message)
                .setPositiveButton(args.getInt(BUTTON), this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog2Activity host = getHost2Activity();
        if (host == null) {
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            host.onPositiveClick(getOperation());
        } else {
            host.onNegativeClick(getOperation());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        AlertDialog2Activity host = getHost2Activity();
        if (host != null) {
            host.onAlertDialogCancel(getOperation());
        }
    }

    private String getOperation() {
        return getArguments().getString(OPERATION);
    }

    private AlertDialog2Activity getHost2Activity() {
        return getActivity() instanceof AlertDialog2Activity ? (AlertDialog2Activity) getActivity() : null;
    }
}
