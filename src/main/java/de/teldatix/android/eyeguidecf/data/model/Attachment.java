/*
 * Wraps one attachment row read from a cursor and maps its URL to a file under the device's shared
 * downloads folder. getLocalPath builds that path from the URL's last segment, and isDownloaded
 * checks whether a file exists there, so the download state is read from disk on each call rather
 * than stored.
 */
package de.teldatix.android.eyeguidecf.data.model;

import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.util.AppUtils;

import java.io.File;
import java.net.URLDecoder;

public class Attachment {

    private final String id;
    private final String persistentId;
    private final String name;
    private final String url;
    private final String size;
    private final String thumbnail;

    /**
     * Reads the row the cursor is currently on, so the cursor must already be positioned; the
     * column names here are lower case.
     */
    public Attachment(Cursor cursor) {
        id = AppUtils.getStringColumn(cursor, "id");
        persistentId = AppUtils.getStringColumn(cursor, "persistente_id");
        name = AppUtils.getStringColumn(cursor, "name");
        url = AppUtils.getStringColumn(cursor, "url");
        size = AppUtils.getStringColumn(cursor, "groesse");
        thumbnail = AppUtils.getStringColumn(cursor, "thumbnail");
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getSize() {
        return size;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Takes the text after the last slash and URL-decodes it as UTF-8, falling back to the raw
     * segment if decoding fails. For example, a URL ending in My%20File.pdf maps to the downloads
     * folder, then appShortName, then My File.pdf. A URL made only of slashes splits into no parts
     * and yields null.
     */
    public String getLocalPath() {
        EyeGuideCFApp app = EyeGuideCFApp.getInstance();
        String appShortName = app.appShortName;
        String localPath = null;
        String[] parts = url.split("/");
        if (parts.length > 0) {
            String fileName;
            try {
                String encodedFileName = parts[parts.length-1];
                fileName = URLDecoder.decode(encodedFileName, "UTF-8");
            } catch (Exception e) {
                AppLogger.logException(e);
                fileName = parts[parts.length-1];
            }
            localPath = Environment.getExternalStorageDirectory() + "/" +
                    Environment.DIRECTORY_DOWNLOADS + "/" +
                    appShortName + "/" +
                    fileName;
        }
        return localPath;
    }

    public boolean isDownloaded() {
        String localPath = getLocalPath();
        return !(TextUtils.isEmpty(localPath)) && new File(localPath).exists();
    }
}
