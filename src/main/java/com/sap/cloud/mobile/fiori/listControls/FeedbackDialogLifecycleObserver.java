/*
 * Sends the filters a subclass returns from getFilters as a local broadcast each time the observed
 * lifecycle pauses. The broadcast is tagged with the action and request code that
 * FastFilterValueReceiver checks before reading the list.
 */
package com.sap.cloud.mobile.fiori.listControls;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The life cycle observer used to send the feedback by means of broadcast
 */
public abstract class FeedbackDialogLifecycleObserver implements LifecycleObserver {
    /**
     * FastFilterValueReceiver shares these keys and values and rejects intents whose request code
     * differs.
     */
    static final int FEEDBACK_REQUEST_CODE = 976321;
    static final String FEEDBACK_FILTER_KEY = "FEEDBACK_BROADCAST_FILTERS";
    static final String FEEDBACK_BROADCAST_ACTION = "com.sap.cloud.mobile.fiori.formcell.feedback.action";
    static final String FEEDBACK_REQUEST_CODE_KEY = "FEEDBACK_REQUEST_CODE";
    /**
     * Held weakly, so the observer does not keep the context alive.
     */
    private WeakReference<Context> mContext;

    public FeedbackDialogLifecycleObserver(Context context) {
        mContext = new WeakReference<>(context);
    }

    private void broadcast() {
        LocalBroadcastManager.getInstance(mContext.get()).sendBroadcast(getIntent());
    }

    protected Intent getIntent() {
        Intent intent = new Intent();
        intent.setAction(FEEDBACK_BROADCAST_ACTION);
        intent.putExtra(FEEDBACK_REQUEST_CODE_KEY, FEEDBACK_REQUEST_CODE);
        // getFilters is called anew for every broadcast, so each pause sends the list as it is at
        // that moment.
        intent.putParcelableArrayListExtra(FEEDBACK_FILTER_KEY, getFilters());
        return intent;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void stop() {
        broadcast();
    }

    abstract public ArrayList<FastFilterOption> getFilters();
}
