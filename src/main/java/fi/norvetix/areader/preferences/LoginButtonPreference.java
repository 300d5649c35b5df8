/*
 * Renders a login row in a custom layout whose text and icons are rebuilt on every bind.
 * onBindView finds the text view and hands it to setupTextView, which branches on
 * LoginActivity.loginInformationTyped. When it is true, the row shows the saved email with user
 * and logout icons; otherwise it shows the login prompt with a login icon.
 */
package fi.norvetix.areader.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velrotor.reader.LoginActivity;

import fi.norvetix.areader.R;

public class LoginButtonPreference extends Preference{

    public LoginButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutResource(R.layout.preference_login_button);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView loginTextView = (TextView) view.findViewById(R.id.preference_login_text_filed);
        setupTextView(loginTextView);
    }

    private void setupTextView(TextView loginTextView) {

        SharedPreferences preferences = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        // The email is read before the check but displayed only in the logged-in branch.
        String mail = preferences.getString("user_email", null);

        if (LoginActivity.loginInformationTyped(getContext())) {
            // The four arguments are left, top, right and bottom drawables, and 0 means no
            // drawable in that slot.
            loginTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_user, 0, R.drawable.ic_action_logout, 0);
            loginTextView.setText(mail);
        } else {
            loginTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tabbar_login, 0);
            loginTextView.setText(getContext().getResources().getString(R.string.preferences_login));
        }
    }
}
