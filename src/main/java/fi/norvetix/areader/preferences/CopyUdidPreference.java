/*
 * Shows a stored identifier in a custom row and copies it to the clipboard when tapped. The
 * constructor reads the value once from reader_preferences, and both onBindView and onClick use
 * that cached field. A stored value that changes later only appears once the preference is
 * recreated.
 */
package fi.norvetix.areader.preferences;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotor.reader.utilities.Compatibility;

import fi.norvetix.areader.R;

public class CopyUdidPreference extends Preference{

    String udid;

    public CopyUdidPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutResource(R.layout.preference_copy_button);

        SharedPreferences preferences = context.getSharedPreferences("reader_preferences", Context.MODE_PRIVATE);
        // An empty string is the fallback when nothing is stored, so the row and the copied text
        // are then empty.
        udid = preferences.getString("preference_unique_id", "");
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView buttonTitle = (TextView) view.findViewById(R.id.preference_copy_title);
        buttonTitle.setText(getContext().getString(R.string.udid));

        TextView summary =  (TextView) view.findViewById(R.id.preference_copy_summary);
        summary.setText(udid);

        ImageView icon = (ImageView)  view.findViewById(R.id.preferences_copy_icon);

        // The copy icon is set here in code rather than through the preference's own icon.
        icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_action_copy));
    }

    @Override
    protected void onClick() {
        super.onClick();

        // ClipboardManager and ClipData in android.content need API 11, so on older devices a
        // click does nothing beyond the base handling.
        if(Compatibility.getApiVersion() >= 11) {
            ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData textData = ClipData.newPlainText(null,udid);
            manager.setPrimaryClip(textData);
            String text = "Kopioitu " + udid;
            Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
        }
    }
}
