package com.velrotor.reader.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.Activity2Fragment;

/**
 * The login form: e-mail, password and subscription number. Its button stores what was typed in
 * "user_preferences" (read by LoginActivity.loginInformationTyped) and closes the screen.
 */
public class LoginFragment extends Fragment implements Activity2Fragment, View.OnClickListener {

    private static final int[] VIEWS = {R.id.login_email, R.id.login_password, R.id.login_subscription_number, R.id.login_button};
    private static final String[] KEYS = {"user_email", "user_password", "user_subscription_number"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_form, container, false);
        view.findViewById(R.id.login_button).setOnClickListener(this);
        if (savedInstanceState == null) {
            SharedPreferences preferences = getPreferences();
            for (int i = 0; i < KEYS.length; i++) {
                ((EditText) view.findViewById(VIEWS[i])).setText(preferences.getString(KEYS[i], ""));
            }
        }
        return view;
    }

    @Override
    public void onClick(View button) {
        View view = getView();
        SharedPreferences.Editor editor = getPreferences().edit();
        for (int i = 0; i < KEYS.length; i++) {
            editor.putString(KEYS[i], ((EditText) view.findViewById(VIEWS[i])).getText().toString());
        }
        editor.commit();
        getActivity().finish();
    }

    @Override
    public void toggleInterfaceEnabled(boolean enabled) {
        View view = getView();
        if (view == null) {
            return;
        }
        for (int id : VIEWS) {
            view.findViewById(id).setEnabled(enabled);
        }
    }

    private SharedPreferences getPreferences() {
        return getActivity().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
    }
}
