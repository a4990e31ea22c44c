/*
 * Hosts a SuggestionsFragment in the generic fragment layout and forwards the intent's data string
 * to it as the "uri" argument when one is present.
 */
package de.teldatix.android.eyeguidecf.activities.container;

import android.os.Bundle;

import de.teldatix.android.eyeguidecf.activities.DialogHostActivity;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.fragments.SuggestionsFragment;

/**
 * Activity to host SuggestionsFragment
 * 
 */
public class SuggestionsActivity extends DialogHostActivity
{

	@Override
	protected void initUi(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_generic_fragment);
		SuggestionsFragment fragment = new SuggestionsFragment();
		// Sets the fragment as the base class's menuHandler before it is attached.
		this.menuHandler = fragment;
		if (this.getIntent().getData() != null)
		{
			Bundle args = new Bundle();
			args.putString("uri", this.getIntent().getDataString());
			fragment.setArguments(args);
		}
		this.getSupportFragmentManager().beginTransaction()
				.add(R.id.activity_generic_fragment_framelayout, fragment)
				.commit();
	}
}
