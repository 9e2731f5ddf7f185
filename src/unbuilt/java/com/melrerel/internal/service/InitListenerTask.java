/*
 * Runs on the ClientService executor to register one init listener. It wraps the listener, records
 * the wrapper, subscribes it to the ready event, and then asks ClientService to republish the
 * event if the service is already ready.
 */
package com.melrerel.internal.service;

import com.melrerel.Melrerel;

import java.lang.ref.WeakReference;

class InitListenerTask implements Runnable {
    final Melrerel.OnInitCompletedListener listener;
    final WeakReference listenerRef;
    final ClientService clientService;

    InitListenerTask(ClientService clientService, WeakReference ref, Melrerel.OnInitCompletedListener listener){
        this.clientService = clientService;
        this.listenerRef = ref;
        this.listener = listener;
    }
    @Override
    public void run() {

        final InitEventListener listenerWrapper = new InitEventListener(this);
        clientService.logger.d("Added init listener",listener);
        clientService.initListeners.add(listenerWrapper);

        clientService.service.eventBus.subscribe(listenerWrapper, "MelrerelService.queryReady", Boolean.class);

        // This must come after subscribe; otherwise an already-ready service would publish before
        // the wrapper was listening.
        clientService.notifyIfInitialized();
    }
}
