/*
 * Callbacks the host activity provides to fragments: opening links and URLs, registering and
 * removing pages by EntityKey, the action title, back-stack state and the loading state.
 * BaseFragment.onAttach rejects any activity that lacks this interface.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import de.teldatix.android.eyeguidecf.data.model.EntityKey;
import de.teldatix.android.eyeguidecf.data.model.UniqueItem;

public interface FragmentListener {
    void openLink(Uri uri, boolean startLeft);

    void openLinkWithTracking(Uri uri, boolean startLeft, boolean fromLeft);

    /**
     * args carries flags such as notracking; tabId may be null.
     */
    void openLinkFull(Uri uri, boolean startLeft, boolean fromLeft, Bundle args, String tabId);

    void openParcelable(Parcelable item);

    /**
     * BaseFragment adds the key in onResume and removes the same key in onPause or onDestroy.
     */
    void addPage(EntityKey pageRequest);

    void removePage(EntityKey pageRequest);

    void setActionTitle(String title);

    boolean isAtRoot();

    boolean canGoBack();

    void clearBackStack();

    int getPosition();

    void setLoading(boolean loading, Bundle bundle);

    void showItem(UniqueItem target);

    void openUrl(String url, boolean isPrimary);


}
