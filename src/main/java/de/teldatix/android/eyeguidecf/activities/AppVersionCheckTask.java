/*
 * Runs an HTTP request for the configured version URL, with the app prefix as the name parameter,
 * on a background thread. Back on the UI thread, an OK answer opens dialog 20 on the activity. A
 * request that failed or threw instead hands on to the data store's update check for the host
 * activity.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.os.AsyncTask;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.util.HttpDownloader;

import java.net.HttpURLConnection;
import java.net.URI;

final class AppVersionCheckTask extends AsyncTask
{
    final StartActivity activity;
    private final StartActivity host;


    public AppVersionCheckTask(StartActivity a, StartActivity c)
    {
        this.activity = a;
        this.host = c;
    }

    protected Object doInBackground(Object... params)
    {
        StringBuffer response = new StringBuffer();

        try {
            // Yields one of three results that onPostExecute tells apart: null for any status
            // other than HTTP OK, the exception when the request threw, or else the filled
            // response buffer.
            if(HttpDownloader.download(URI.create(EyeGuideCFApp.getInstance().getUrlConfig().getString("kappversion_url") + "?name="+ EyeGuideCFApp.getInstance().appPrefix), response, "UTF-8", "YOUR_USERNAME", "YOUR_PASSWORD") != HttpURLConnection.HTTP_OK)
                return null;
        } catch(Exception ex) {
            return ex;
        }

        return response;
    }

    protected void onPostExecute(Object result)
    {
        if(result == null) {
        	// request did not succeed
        	EyeGuideCFApp.getInstance().getDataStore().checkUpdates(this.host);
        }
        else if(!(result instanceof Exception))
        {
            activity.showDialog(20);
        }
        else
        {
            AppLogger.logClassError(AppVersionCheckTask.class, (Exception)result);
        	EyeGuideCFApp.getInstance().getDataStore().checkUpdates(this.host);
        }
    }
}
