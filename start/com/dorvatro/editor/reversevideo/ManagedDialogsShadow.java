/*
 * Replaces Robolectric's handling of showDialog, dismissDialog and removeDialog on every Activity
 * with calls to Activity's own implementations, reached through a @Direct reflector, so the
 * framework's managed-dialog bookkeeping runs as it would on a device.
 */
package com.dorvatro.editor.reversevideo;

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
 * The host's managed dialogs as on a device: Robolectric's ShadowActivity.showDialog calls only
 * onCreateDialog(int), so the app's onCreateDialog(int, Bundle) overrides would never run.
 */
@Implements(Activity.class)
public class ManagedDialogsShadow extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        // @Direct invokes the real Activity method rather than this shadow, so the call does not
        // loop back into this method.
        return reflector(ActivityDialogs.class, activity).showDialog(id, args);
    }

    @Implementation
    protected void dismissDialog(int id) {
        reflector(ActivityDialogs.class, activity).dismissDialog(id);
    }

    @Implementation
    protected void removeDialog(int id) {
        reflector(ActivityDialogs.class, activity).removeDialog(id);
    }

    /**
     * Each method mirrors an Activity signature; the reflector binds a call by matching its name
     * and parameter types.
     */
    @ForType(Activity.class)
    interface ActivityDialogs {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
