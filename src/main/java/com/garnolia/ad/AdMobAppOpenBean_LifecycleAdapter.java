package com.garnolia.ad;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Forwards lifecycle events to AdMobAppOpenBean.
 */
public class AdMobAppOpenBean_LifecycleAdapter implements GeneratedAdapter {
    final AdMobAppOpenBean bean;

    AdMobAppOpenBean_LifecycleAdapter(AdMobAppOpenBean bean) {
        this.bean = bean;
    }

    @Override
    public final void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Calls for any event are ignored, since the bean only handles ON_START.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // onStart runs only when no logger is passed or logger.approveCall("onStart", 1)
            // returns true; other events are dropped.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                bean.onStart();
                return;
            }
        }
    }
}
