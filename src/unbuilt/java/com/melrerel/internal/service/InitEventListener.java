/*
 * Wraps one init listener as an event-bus subscriber that delivers at most one outcome. A ready
 * event calls onInitCompleted(true) and then fetches device info. An error calls
 * onInitCompleted(false, error). Either path first unsubscribes and disarms the wrapper.
 */
package com.melrerel.internal.service;

import com.melrerel.Melrerel;
import com.melrerel.internal.eventbus.EventListener;

import java.util.concurrent.atomic.AtomicBoolean;

class InitEventListener implements EventListener {

    public AtomicBoolean notified;
    final InitListenerTask initTask;

    InitEventListener(InitListenerTask initListenerTask) {
        this.initTask = initListenerTask;

        // The flag starts true, meaning the wrapper is still armed; unsubscribe sets it to false
        // so repeated events are ignored.
        notified = new AtomicBoolean(true);

    }

    public void onQueryReady(String key, Boolean value) {

        initTask.clientService.logger.d("Init event received, call listener");

        if (notified.get()) {
            // defensive: don't allow multiple notifications by the same listener
            unsubscribe();
            // The listener is read through the weak reference, so a collected listener is skipped
            // silently.
            Melrerel.OnInitCompletedListener l = (Melrerel.OnInitCompletedListener) initTask.listenerRef.get();

            if (l != null) {
                l.onInitCompleted(true, null);
                initTask.clientService.fetchDeviceInfoDMC();
            }
        }
    }

    @Override
    public void onException(String key, Exception error) {
        initTask.clientService.logger.d("Init error received, call listener",error.getMessage());
        if (notified.get()) {
            // error, don't allow any more notifications by the same listener
            unsubscribe();
            Melrerel.OnInitCompletedListener l = (Melrerel.OnInitCompletedListener) initTask.listenerRef.get();

            if (l != null) {
                l.onInitCompleted(false, error);
            }
        }
    }

    /**
     * Detaches the wrapper from both the event bus and ClientService.initListeners before
     * disarming it.
     */
    private synchronized void unsubscribe() {
        initTask.clientService.service.eventBus.unsubscribe(this, "MelrerelService.queryReady");
        initTask.clientService.initListeners.remove(InitEventListener.this);
        notified.set(false);
    }

    /**
     * Bus events arrive untyped and are treated as the ready event, with a Boolean payload.
     */
    @Override
    public void onEvent(String event, Object data) {
        onQueryReady(event, (Boolean) data);
    }
}
