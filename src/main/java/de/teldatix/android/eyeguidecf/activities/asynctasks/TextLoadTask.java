/*
 * Loads the note text for one item on a background thread and shows it in a TextView.
 * doInBackground reads the first argument through loadText, which fetches the note only when
 * hasNote reports one. onPostExecute then passes the text, or null, to showText on the UI thread.
 */
package de.teldatix.android.eyeguidecf.activities.asynctasks;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.data.model.Flaggable;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;

/**
 *Loads text info from DB
 */
public class TextLoadTask extends AsyncTask<Flaggable, Void, String>
{
	private final TextView textView;
	private final ViewGroup container;

	/**
	 * Constructor
	 * @param descriptionTextView textview to show result in
	 * @param container container of textview (may be null which means no op)
	 */
	public TextLoadTask(final TextView descriptionTextView, final ViewGroup container)
	{
		this.textView = descriptionTextView;
		this.container = container;
	}

	protected String loadText(final Flaggable... params)
	{
		return DatabaseManager.INSTANCE.hasNote(params[0]) ? DatabaseManager.INSTANCE.getNoteForRef(params[0]) : null;
	}

	protected void showText(final String result)
	{
		// Both views must be non-null; otherwise the result is dropped and the views are left
		// unchanged.
		if (this.textView != null && this.container != null)
		{
			if (result != null)
			{
				this.container.setVisibility(View.VISIBLE);
				this.textView.setVisibility(View.VISIBLE);
				this.textView.setText(result);
			}
			else
			{
				// Clearing the text stops an earlier note from lingering; the container's
				// visibility is left as it was.
				this.textView.setText("");
				this.textView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected String doInBackground(Flaggable... params)
	{
		return loadText(params);
	}

	@Override
	protected void onPostExecute(String result)
	{
		showText(result);
	}
}
