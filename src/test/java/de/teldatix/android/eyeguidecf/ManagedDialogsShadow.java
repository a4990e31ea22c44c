/*
 * Sends the Activity's showDialog, dismissDialog and removeDialog calls past Robolectric's
 * ShadowActivity versions to the framework's own Activity code, so the app's onCreateDialog(int,
 * Bundle) is reached. Each @Implementation method forwards to the method of the same signature on
 * the DirectActivity reflector. Its @Direct marks run the real Activity body instead of
 * dispatching back into this shadow, which would otherwise call itself.
 */
package de.teldatix.android.eyeguidecf;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host fix: Robolectric's Activity shadow builds managed dialogs with onCreateDialog(int) only,
 * while Android calls onCreateDialog(int, Bundle), which the app implements. This shadow lets
 * Activity's own managed-dialog code run (registered in robolectric.properties).
 */
@Implements(Activity.class)
public class ManagedDialogsShadow extends ShadowActivity {

    /**
     * Robolectric injects the shadowed Activity here; each forwarding call needs it as the
     * receiver for the reflector.
     */
    @RealObject
    private Activity activity;

    @Implementation
    protected void showDialog(int id) {
        reflector(DirectActivity.class, activity).showDialog(id);
    }

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return reflector(DirectActivity.class, activity).showDialog(id, args);
    }

    @Implementation
    protected void dismissDialog(int id) {
        reflector(DirectActivity.class, activity).dismissDialog(id);
    }

    @Implementation
    protected void removeDialog(int id) {
        reflector(DirectActivity.class, activity).removeDialog(id);
    }

    /**
     * The reflector finds Activity methods by name and parameter types, so each method here must
     * match its Activity method exactly.
     */
    @ForType(Activity.class)
    interface DirectActivity {
        @Direct
        void showDialog(int id);

        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
