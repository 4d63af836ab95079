package com.sap.cloud.mobile.fiori.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The base class represents a local broadcast receiver that intercepts value change from broadcast
 * event.
 * <p>
 * Local broadcast receiver is registered on the given LifecycleOwner and life cycle aware. For
 * example, on Activity, the broadcast receiver is only registered in onStart() and unregistered in
 * onStop().
 * <p>
 * BroadcastValueReceiver Usage
 * <p>
 * Registering the receiver:
 * <pre>
 * <code>
 * BroadcastValueReceiver<String> receiver = new BroadcastValueReceiver<String>(context, LifecycleOwner) {
 * {@literal @}Override
 *     protected IntentFilter getIntentFilter() {
 *         // return intent filter for registration
 *     }
 *     {@literal @}Override
 *     protected boolean onReceiveIntent(Intent intent) {
 *         // return whether the intent should be received
 *     }
 *     {@literal @}Override
 *     protected String receive(Intent intent) {
 *         // assemble value from intent received
 *     }
 *     {@literal @}Override
 *     protected void onReceiveValue(String value) {
 *         // do something on the new value intercepted
 *     }
 * }
 * </code>
 * </pre>
 */
public abstract class BroadcastValueReceiver<T> {

    /**
     * A value reaches onReceiveValue only after onReceiveIntent accepts the intent.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs receive and onReceiveValue on the thread that delivers local broadcasts.
            if (onReceiveIntent(intent)) {
                onReceiveValue(receive(intent));
            }
        }
    };

    /**
     * The lifecycle observer keeps this receiver and the context for as long as the owner lives.
     */
    public BroadcastValueReceiver(Context context, LifecycleOwner lifecycleOwner) {
        lifecycleOwner.getLifecycle().addObserver(new LifecycleObserver() {

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void register() {
                // Unregistering first keeps a repeated ON_START from registering the same receiver
                // twice.
                deregister();
                // The filter is asked for on each start, so a subclass may return a different
                // filter each time.
                LocalBroadcastManager.getInstance(context).registerReceiver(
                        mBroadcastReceiver, getIntentFilter());
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void deregister() {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(
                        mBroadcastReceiver);
            }
        });
    }

    /**
     * Gets intent filter to register the receiver
     *
     * @return intent filter for the receiver to intercept
     */
    protected abstract IntentFilter getIntentFilter();

    /**
     * Assemble the value from intent received from LocalBroadcast setup
     *
     * @return T the value obtained from intent; if received value is null or invalid, just return null.
     */
    protected abstract T receive(Intent intent);

    /**
     * Called on the value is changed
     *
     * @param value the new value received from intent
     */
    protected abstract void onReceiveValue(T value);

    /**
     * Called prior to {@link #receive(Intent)} to filter broadcast event.
     *
     * @param intent from broadcast event
     * @return true if the broadcast event should continue to be received; otherwise, false
     */
    protected abstract boolean onReceiveIntent(Intent intent);
}
