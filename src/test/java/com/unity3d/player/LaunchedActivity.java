/*
 * Base class for the Robolectric tests. launch starts whatever activity the manifest names as
 * launcher, with or without InAppBillingServiceStandIn answering the billing bind. advance steps
 * the paused main looper, and gameMessages reads the game's messages back from the log. Subclasses
 * call launch first and then use activity, controller and playStore.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingServiceStandIn;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the app as Android does, with or without the Play Store, and reads what the game was told. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedActivity {
    protected ActivityController<? extends UnityPlayerActivity> controller;
    protected UnityPlayerActivity activity;
    protected InAppBillingServiceStandIn playStore;
    private static final String SENT = "UnitySendMessage ";

    protected void launch(boolean withPlayStore) throws ClassNotFoundException {
        if (withPlayStore) {
            // Registered on Robolectric's shadow application, so a bindService call for that
            // component gets this binder and IabHelper's setup reaches it.
            playStore = new InAppBillingServiceStandIn(RuntimeEnvironment.getApplication());
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", "InAppBillingService"), playStore);
        }
        // The class comes from the manifest's launch intent, so it may be a subclass of
        // UnityPlayerActivity; asSubclass throws if it is not one.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends UnityPlayerActivity> launched =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(UnityPlayerActivity.class);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the helpers have already seen onStart and onResume when launch returns.
        controller = Robolectric.buildActivity(launched, launcher).setup();
        activity = controller.get();
    }

    /** Lets the main looper run what is due within the next millis. */
    protected static void advance(long millis) {
        // Tasks posted with delays of up to millis run now; with 0 only the tasks already due run,
        // which is how the tests flush a posted billing call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The messages sent to the game so far, as "object.method(message)". */
    protected static List<String> gameMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Only log entries that start with the prefix count, and the prefix is cut off; for
            // example, "UnitySendMessage InAppPurchase.ProductBought(id)" becomes
            // "InAppPurchase.ProductBought(id)".
            if (item.msg.startsWith(SENT)) messages.add(item.msg.substring(SENT.length()));
        }
        return messages;
    }
}
