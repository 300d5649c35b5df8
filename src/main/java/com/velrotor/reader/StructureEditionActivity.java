/*
 * Shows the edition/folder structure screen, loading the folder tree in the background and passing
 * it to structure fragments. onCreate() reads the start flags, picks a root or subfolder layout,
 * restores the spinner and folder, and may redirect to the kiosk on a first launch when default
 * folder preferences exist. onResume() starts a billing check and either reloads the structure
 * through LoadStructure, which stores the result in the folder field, or pushes the cached folder
 * to every StructureFragment. Dialog clicks and saved state are likewise routed to those
 * fragments. The static start() overloads build the intents that carry the first-start flag and
 * the edition.
 */
package com.velrotor.reader;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrotor.reader.activityhelper.HandleDialogInteractions;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.activityhelper.StructureFragment;
import com.velrotor.reader.billing.utilities.CheckBillingSupported;
import com.velrotor.reader.model.content.Edition;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.parsers.StructureParser;
import com.velrotor.reader.model.network.PostUpdater;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.Compatibility;
import com.velrotor.reader.utilities.CustomActionBarHandler;
import com.velrotor.reader.utilities.LoadStructure;

import java.util.ArrayList;
import java.util.List;

public class StructureEditionActivity extends AbstractServerActivity implements PostUpdater, HandleDialogInteractions, CustomActionBarHandler {

    private static final String TAG = StructureEditionActivity.class.toString();

    private boolean showingSpinner = false;
    private Edition folder = null;
    /**
     * True when launched with the "starting" extra. It hides the back button and, with default
     * folder preferences, triggers the kiosk redirect.
     */
    private boolean first = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.edition_layout);


        first = getIntent().getBooleanExtra("com.velrotor.reader.starting", false);

        // Defaults to the root layout. Only an explicit false, set by start(activity, edition)
        // when the subfolder resource is on, swaps in the subfolder layout.
        boolean isRootFolderLayout = getIntent().getBooleanExtra("com.velrotor.structure_first_start", true);

        if (!isRootFolderLayout)
            super.setContentView(R.layout.edition_layout_subfolder);


        if (findViewById(R.id.actionbar_compat) != null) {
            Compatibility.get().setupActionBar(this, this);
            ActivityUtility.addIndeterminateProgress(this);
        } else {
            Compatibility.get().removeActionBar(this);
        }

        // The spinner flag is restored before handleIntent(), so a load that was running at save
        // time shows as running again.
        if (savedInstanceState != null) {
            setSpinnerState(savedInstanceState.getBoolean("com.velrotor.reader.showing_spinner", false));
        }

        handleIntent(savedInstanceState);
        setSavedInstanceState(savedInstanceState);

        // The redirect happens only on a fresh first start (no saved state) when both default
        // preferences are set. finish() then closes this screen.
        if (hasDefaultFolderID() && first && savedInstanceState == null) {
            KioskActivity.startKioskActivity(this, null, true);
            finish();
        }

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the folder with no saved state, so the folder comes only from the intent lookup.
        handleIntent(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Check if in-app billing is supported.
        new Thread(new CheckBillingSupported(this, this)).start();

        // The callback only stores the folder; this method does not itself pass the loaded folder
        // to fragments. A cached folder that is not stale is instead pushed to each
        // StructureFragment, which is told that the data changed.
        if (doLoadStructure()) {
            new Thread(new LoadStructure(this, new LoadStructure.Callback() {

                @Override
                public void setFolder(Edition folder) {
                    StructureEditionActivity.this.folder = folder;
                }
            })).start();
        } else if (folder != null) { // reuse the already loaded folder
            List<Fragment> fragments = getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof StructureFragment) {
                    StructureFragment structureFragment = (StructureFragment) fragment;
                    structureFragment.setFolder(folder);
                    structureFragment.dataStructureChanged();
                }
            }
        }
    }


    private boolean doLoadStructure() {
        // A reload is needed when nothing is cached yet or when StructureParser reports that the
        // last download time was exceeded.
        return folder == null || StructureParser.exceedLastDownloadTime(getApplicationContext());

    }

    @Override
    protected int getMenuResource() {
        return R.menu.edition_menu_reference;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("com.velrotor.reader.showing_spinner", showingSpinner);
        // The folder is saved under the same key handleIntent() reads, so a recreated activity can
        // reuse it.
        outState.putSerializable("com.velrotor.reader.model.content.edition", folder);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        MenuItem editionItem = menu.findItem(R.id.menu_edition);
        if (editionItem != null) {
            // Only the edition entry is disabled; the rest of the inherited menu stays active.
            editionItem.setEnabled(false);
        }
        return result;
    }

    @Override
    public boolean onMenuItemSelected(int featureID, MenuItem item) {
        // The superclass gets the first chance. Home and kiosk are handled here, and anything else
        // goes to onContextItemSelected().
        boolean result = super.onMenuItemSelected(featureID, item);
        if (!result) {
            result = true;
            int id = item.getItemId();
            if (id == android.R.id.home) {
                ActivityUtility.startMainActivity(this, null);
            } else if (id == R.id.menu_kiosk) {
                KioskActivity.startKioskActivity(this, null, false);
            } else {
                result = onContextItemSelected(item);
            }
        }
        return result;
    }

    @Override
    public void setSpinnerState(final boolean state) {
        // The flag is stored at once so that onSaveInstanceState() sees it. The view changes run
        // later in a Runnable posted to getHandler(). If the layout has no edition progress bar,
        // the action-bar progress is left untouched too.
        showingSpinner = state;
        final Activity activity = this;
        getHandler().post(new Runnable() {
            public void run() {
                ProgressBar progressBar = (ProgressBar) findViewById(com.velrotor.reader.R.id.edition_progress);
                if (progressBar != null) {
                    if (state) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                    ActivityUtility.setProgressBarVisibility(activity, state);
                }
            }
        });
    }

    @Override
    public void postUpdate() {

    }

    @Override
    public boolean positiveButtonClick(String tag) {
        return handleButtonClick(tag, true);
    }

    @Override
    public boolean negativeButtonClick(String tag) {
        return handleButtonClick(tag, false);
    }

    private boolean handleButtonClick(String tag, boolean yes) {
        // The first StructureFragment that accepts the tag ends the search. The result is false
        // when none does, including when there are no fragments.
        boolean result = false;
        final List<Fragment> fragments = getFragments();
        for (Fragment fragment : fragments) {
            if (!(fragment instanceof StructureFragment)) {
                continue;
            }
            final StructureFragment structureFragment = (StructureFragment) fragment;
            if (structureFragment.handleDialogClick(tag, yes)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean isFirst() {
        return first;
    }


    private void setSavedInstanceState(Bundle savedInstanceState) {
        final List<Fragment> fragments = getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof StructureFragment) {
                StructureFragment structureFragment = (StructureFragment) fragment;
                // Each structure fragment receives the same bundle, which may be null on a fresh
                // start.
                structureFragment.setSavedInstanceState(savedInstanceState);
            }
        }
    }

    private List<Provisional> getFullProvisionalList() {

        List<Provisional> provisionals = new ArrayList<Provisional>();
        // Reads consecutively numbered "provisional" extras until the first missing index.
        // Example: extras 0, 1 and 3 yield two items, because index 2 stops the loop.
        int i = 0;
        while (getIntent().getSerializableExtra("com.velrotor.reader.provisional" + i) != null) {
            provisionals.add((Provisional) getIntent().getSerializableExtra("com.velrotor.reader.provisional" + i));
            i++;
        }
        return provisionals;
    }

    private boolean hasDefaultFolderID() {
        // Both preference strings must be non-null; one alone does not count.
        return ReaderPreferenceUtilities.getPreferencesString(getApplicationContext(), "com.velrotor.reader.default_customer_prefix") != null && ReaderPreferenceUtilities.getPreferencesString(getApplicationContext(), "com.velrotor.reader.default_folder_id") != null;
    }

    private int handleIntent(Bundle savedInstanceState) {
        int position = 0;
        // Besides loading the folder, returns the saved selected position, or 0 when there is no
        // saved state or key.
        folder = (Edition) ActivityUtility.get(getIntent(), savedInstanceState, "com.velrotor.reader.model.content.edition");
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("com.velrotor.reader.selected_position", 0);
        }
        return position;
    }

	@Override
	public void setupCustomActionBar() {
		// The custom title view is installed only where the platform supports it. A layout without
		// the title view is skipped rather than failing.
		if (Compatibility.get().supportCustomActionBar()) {
			ActionBar actionBar = getActionBar();
			actionBar.setCustomView(R.layout.edition_actionbar_reference);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			TextView textView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
			if (textView != null) {
	            String title = getActionBarTitle();
				textView.setText(title);
			}
		}        
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.edition);
	}

	@Override
	public boolean showBackButton() {
		// The back button is hidden only on the first-start screen.
		return !first;
	}

	public static void start(android.app.Activity activity, Intent intent, boolean first) {
		// A caller's intent is reused and retargeted, so its extras are kept. The first-start case
		// adds single-top and clear-top flags.
		if (intent == null) {
			intent = new Intent(activity, StructureEditionActivity.class);
		} else {
			intent.setClass(activity, StructureEditionActivity.class);
		}
		if (first) {
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		intent.putExtra("com.velrotor.reader.starting", first);
		activity.startActivity(intent);
	}

	public static void start(android.app.Activity activity, Edition edition) {
		Intent intent = new Intent(activity, StructureEditionActivity.class);
		intent.putExtra("com.velrotor.reader.model.content.edition", edition);
        // The resource flag decides whether the opened edition uses the subfolder layout; when it
        // is off, the root layout stays.
        if (activity.getResources().getBoolean(R.bool.set_subfolder_layout)) {
            intent.putExtra("com.velrotor.structure_first_start", false);
        }

		start(activity, intent, false);
	}

	public static void start(android.app.Activity activity, Intent intent) {
		// Any start with a caller-supplied intent and no explicit flag counts as a first start.
		start(activity, intent, true);
	}

}
