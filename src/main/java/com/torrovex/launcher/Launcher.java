/*
 * Runs the home screen activity: it shows the launcher layout, keeps the apps list view, and adds
 * the search bar fragment into qsb_container. The fragment calls back here through getLauncher to
 * start a search or voice search, or to open the apps view. Every launch goes through
 * startActivitySafely, which adds FLAG_ACTIVITY_NEW_TASK and logs ActivityNotFoundException
 * instead of crashing. The apps view is filled from the package manager each time it is shown.
 */
package com.torrovex.launcher;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.launcher.oreo.R;
import com.torrovex.launcher.qsb.QsbFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: the search bar at the top and the apps view, hidden until it is asked for.
 */
public class Launcher extends Activity {
    /**
     * Set while the desktop lock dialog is open, so that a second one is not shown.
     */
    public boolean isAlreadyOpenLockDialog;

    private ListView mAppsView;

    /**
     * Only a cast, so the context must be this activity itself; a wrapped or application context
     * throws ClassCastException.
     */
    public static Launcher getLauncher(Context context) {
        return (Launcher) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        mAppsView = findViewById(R.id.apps_view);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.qsb_container, new QsbFragment())
                    .commit();
        }
    }

    /**
     * Opens the search app with the query. The launcher has no search of its own, so the search
     * is always global.
     */
    @Override
    public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData,
            boolean globalSearch) {
        // Extras are attached even when they are null or empty; the search bar passes an empty
        // query, false and null app data, which opens search with nothing typed.
        startActivitySafely(new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH)
                .putExtra(SearchManager.QUERY, initialQuery)
                .putExtra(SearchManager.EXTRA_SELECT_QUERY, selectInitialQuery)
                .putExtra(SearchManager.APP_DATA, appSearchData));
    }

    public void startVoice() {
        // No extras are set, so the recognizer starts with its own defaults.
        startActivitySafely(new Intent(RecognizerIntent.ACTION_WEB_SEARCH));
    }

    /**
     * Shows the apps view over the home screen, listing the labels of the launchable apps.
     */
    public void showAppsView(boolean animated, boolean updatePredictedApps, boolean focusSearch) {
        // None of the three flags is read, and the list is rebuilt from scratch on every call.
        PackageManager pm = getPackageManager();
        Intent launchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<CharSequence> labels = new ArrayList<>();
        // With flags 0 every activity matching MAIN plus LAUNCHER is returned. An app with two
        // launcher activities adds two labels, and an empty result shows an empty but visible
        // list.
        for (ResolveInfo info : pm.queryIntentActivities(launchable, 0)) {
            labels.add(info.loadLabel(pm));
        }
        // Each label is shown through its toString in the platform's one-line item layout.
        mAppsView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        mAppsView.setVisibility(View.VISIBLE);
    }

    /**
     * With no app to handle the intent nothing opens, and the launcher goes on.
     */
    private void startActivitySafely(Intent intent) {
        try {
            // addFlags changes the caller's intent object itself and returns it, so the flag stays
            // on that intent after the call.
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
