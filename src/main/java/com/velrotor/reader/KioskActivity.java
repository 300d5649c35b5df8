package com.velrotor.reader;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.Compatibility;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.network.DownloadUtilities;

import java.io.IOException;
import java.util.List;

/**
 * The kiosk: lists the available issues (title and publishing date); a click downloads the issue.
 * On the first screen of the app there is no back button.
 */
public class KioskActivity extends AbstractServerActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = KioskActivity.class.toString();
    public static final String PROVISIONAL = "com.velrotor.reader.provisional";
    public static final String STARTING = "com.velrotor.reader.starting";

    private ArrayAdapter<Provisional> adapter;
    private ListView listView;
    private TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        FrameLayout layout = new FrameLayout(this);
        listView = new ListView(this);
        emptyView = new TextView(this);
        emptyView.setGravity(android.view.Gravity.CENTER);
        layout.addView(listView);
        layout.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(emptyView);
        setContentView(layout);

        adapter = new ProvisionalAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        Compatibility.get().setupActionBar(this, getString(R.string.kiosk));
        if (Compatibility.getApiVersion() >= 11) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(!getIntent().getBooleanExtra(STARTING, false));
            }
        }
        ActivityUtility.addIndeterminateProgress(this);
        loadProvisionals();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reused through SINGLE_TOP: the list is reloaded for the new request.
        setIntent(intent);
        loadProvisionals();
    }

    private void loadProvisionals() {
        setSpinnerState(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Provisional> provisionals = null;
                try {
                    provisionals = Provisional.getProvisionals(getApplicationContext());
                } catch (IOException e) {
                    Log.w(TAG, e);
                }
                final List<Provisional> loaded = provisionals;
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showProvisionals(loaded);
                    }
                });
                setSpinnerState(false);
            }
        }).start();
    }

    /**
     * Shows the loaded issues, or the network error when they could not be loaded (null).
     */
    private void showProvisionals(List<Provisional> provisionals) {
        adapter.clear();
        if (provisionals == null) {
            emptyView.setText(R.string.no_network);
            return;
        }
        emptyView.setText(R.string.no_results);
        Provisional wanted = (Provisional) getIntent().getSerializableExtra(PROVISIONAL);
        for (Provisional provisional : provisionals) {
            adapter.add(provisional);
            if (wanted != null && wanted.getCatalog() == provisional.getCatalog()
                    && wanted.getCustomer().equals(provisional.getCustomer())) {
                listView.setSelection(adapter.getCount() - 1);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Provisional provisional = adapter.getItem(position);
        DownloadUtilities.startBackgroundDownloadService(this, provisional, getDisplayMetrics());
        Toast.makeText(this, getString(R.string.kiosk_download_started, provisional.getTitle(this)), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int getMenuResource() {
        return R.menu.edition_menu_reference;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        MenuItem kioskItem = menu.findItem(R.id.menu_kiosk);
        if (kioskItem != null) {
            // This is the kiosk already.
            kioskItem.setEnabled(false);
        }
        return result;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (super.onMenuItemSelected(featureId, item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            ActivityUtility.startMainActivity(this, null);
            return true;
        }
        return false;
    }

    @Override
    public void setSpinnerState(final boolean state) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                ActivityUtility.setProgressBarVisibility(KioskActivity.this, state);
            }
        });
    }

    private class ProvisionalAdapter extends ArrayAdapter<Provisional> {

        ProvisionalAdapter() {
            super(KioskActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            Provisional provisional = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(provisional.getTitle(getContext()));
            ((TextView) view.findViewById(android.R.id.text2)).setText(DateHelper.convertYYYYMMDD2Format(
                    provisional.getPublished(), getString(R.string.default_edition_fragment_date), getString(R.string.custom_locale)));
            return view;
        }
    }

    public static Intent getKioskActivityIntent(Activity activity, Provisional provisional, boolean first) {
        Intent intent = new Intent(activity, KioskActivity.class);
        intent.putExtra(PROVISIONAL, provisional);
        intent.putExtra(STARTING, first);
        return intent;
    }

    public static void startKioskActivity(Activity activity, Provisional provisional, boolean first) {
        activity.startActivity(getKioskActivityIntent(activity, provisional, first));
    }

    public static void startKioskActivity(Activity activity, Provisional provisional, boolean first, int flags) {
        Intent intent = getKioskActivityIntent(activity, provisional, first);
        intent.addFlags(flags);
        activity.startActivity(intent);
    }
}
