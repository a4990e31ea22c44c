/*
 * Hosts a SearchFragment in the generic fragment layout and passes it the intent that started or
 * reused the activity. initUi and onNewIntent build the fragment the same way. When the intent
 * carries data, the data string goes into the "uri" argument and the intent itself is handed to
 * the fragment. Without data, the fragment gets neither.
 */
package de.teldatix.android.eyeguidecf.activities.container;

import android.content.Intent;
import android.os.Bundle;

import de.teldatix.android.eyeguidecf.activities.DialogHostActivity;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.fragments.SearchFragment;

/**
 * Activity to hold fragment with searches
 */
public class SearchActivity extends DialogHostActivity {

    @Override
    protected void initUi(Bundle state) {
        setContentView(R.layout.activity_generic_fragment);
        SearchFragment searchFragment = new SearchFragment();
        if (this.getIntent().getData() != null) {
            Bundle args = new Bundle();
            args.putString("uri", this.getIntent().getDataString());
            searchFragment.setArguments(args);
            searchFragment.setIntent(this.getIntent());
        }
        this.getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_generic_fragment_framelayout, searchFragment)
                .commit();
    }

    @Override
    protected boolean shouldShowMenu() {
        return false;
    }

    /**
     * Handles intents delivered to an existing instance by building a fresh fragment from the new
     * intent instead of updating the current one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Intent we have to handle how and where data is shown
        super.onNewIntent(intent);
        SearchFragment searchFragment = new SearchFragment();
        if (intent.getData() != null) {
            Bundle args = new Bundle();
            args.putString("uri", intent.getDataString());
            searchFragment.setArguments(args);
            searchFragment.setIntent(intent);
        }
        // add rather than replace means each new intent stacks another fragment in the same frame,
        // on top of the earlier ones.
        this.getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_generic_fragment_framelayout, searchFragment)
                .commit();
    }
}
