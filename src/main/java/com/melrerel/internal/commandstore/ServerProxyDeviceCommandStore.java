/*
 * Queues device commands, sends them to the server one at a time on a single worker thread, and
 * applies the confirmed results to a persistent server-state snapshot. applyCommand either applies
 * a NoNetworkOpCommand locally at once or appends the command to the waiting queue and calls
 * processCommands, which starts a CommandProcessingWorker only when the Status flags match
 * READY_STATE and the snapshot is registered. A worker takes one command and handles it locally,
 * skips it, or sends it and records it by request id until responseEventListener or its
 * onException handler removes it, applies or requeues it, clears the in-flight flag and schedules
 * the next one. Both persisted lists must finish loading and the network must be up before
 * anything is sent.
 */
package com.melrerel.internal.commandstore;

import android.content.Context;

import com.melrerel.GetAliasCallback;
import com.melrerel.GetCustomAttributesCallback;
import com.melrerel.internal.command.Command;
import com.melrerel.internal.command.NoNetworkOpCommand;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.BadRequestException;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.network.retry.ResolutionStrategiesFactory;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.util.NamedThreadsFactory;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;

public class ServerProxyDeviceCommandStore implements SnapshotCommandStore<Device>
{
    /**
     * Workers run one after another on this one named thread, so two CommandProcessingWorkers
     * never poll the queue at the same time.
     */
    private final ExecutorService commandProcessingExecutor;
    /**
     * Commands still to send; the head goes next, and addTop puts restored or retried commands in
     * front of newer ones.
     */
    private DeviceCommandQueue commandsWaitingToSendQueue;
    /**
     * Commands sent but not yet answered, keyed by the id NetworkManager returns; its persisted
     * contents are moved back into the waiting queue once loaded.
     */
    private DeviceNetworkCommandList currentRunningCommandsList;
    private final NetworkManager networkManager;
    private final NetworkRequestFactoryProducer networkRequestFactoryProducer;
    private final DevicePersistentSnapshot persistentState;
    /**
     * The constructor stores stateCapture here and deviceCapture in persistentServerState; only
     * this one is passed on to the utils for SetAlias results.
     */
    private final DevicePersistentSnapshot persistentServerState;
    private final EventBus eventBus;
    private final Context context;

    public static final String PERSISTENCE_SERVER_STATE_KEY = "ServerProxyCommandStore";


    private final Logger log = LoggerFactory.getLogger();
    private final Logger devLog = LoggerFactory.getDevLogger();
    /**
     * Bit flags that decide whether a worker may run; see Status.
     */
    protected Status readyState = new Status();
    /**
     * Counts SetAlias retries after non-bad-request failures; it is only ever incremented, so the
     * budget is shared by every SetAlias command this store handles.
     */
    private int counterForSetAlias;
    private SSLSocketFactory sslSocketFactory;
    private GetAliasCallback getAliasCallback;
    private GetCustomAttributesCallback getCustomAttributesCallback;

    /**
     * The queue and list constructors take the load listeners, whose completion sets the loading
     * flags; until both have fired nothing is sent.
     */
    public ServerProxyDeviceCommandStore(Context context, NetworkManager networkManager, EventBus eventBus,
                                         NetworkRequestFactoryProducer networkRequestFactoryProducer,
                                         Persistence persistence, DevicePersistentSnapshot deviceCapture,
                                         DevicePersistentSnapshot stateCapture, SSLSocketFactory sslSocketFactory)
    {
        this.commandProcessingExecutor = Executors.newSingleThreadExecutor(new NamedThreadsFactory("ServerProxyCS thread"));
        this.networkManager = networkManager;
        this.eventBus = eventBus;
        this.networkRequestFactoryProducer = networkRequestFactoryProducer;
        this.persistentServerState = deviceCapture;
        this.persistentState = stateCapture;
        this.context = context;
        // The listener fields are declared below but, as instance initializers, they are assigned
        // before this constructor body runs, so they are not null here.
        this.commandsWaitingToSendQueue = new DeviceCommandQueue(persistence, queuePersistenceLoadListener);
        this.currentRunningCommandsList = new DeviceNetworkCommandList(persistence, requestListPersistenceLoadListener);
        this.sslSocketFactory = sslSocketFactory;
        // Connectivity events set or clear NETWORK_AVAILABLE and can restart processing.
        eventBus.subscribe(networkStatusEventListener, "NetworkConnectivityListener.event.key", Boolean.class);
    }

    private PersistentSnapshotCommandStore.LoadListener<LinkedList<Command<Device>>> queuePersistenceLoadListener = new PersistentSnapshotCommandStore.LoadListener<LinkedList<Command<Device>>>()
    {
        @Override
        public void onPersistedStateLoadingFinished(LinkedList<Command<Device>> persistedState)
        {
            devLog.d("Queue loading finished");

            readyState.setState(Status.QUEUE_LOADED);
            processCommands();
        }
    };

    /**
     * Restores commands that were in flight when the list was persisted, since their responses can
     * no longer arrive.
     */
    private PersistentSnapshotCommandStore.LoadListener<LinkedList<Command<Device>>> requestListPersistenceLoadListener = new PersistentSnapshotCommandStore.LoadListener<LinkedList<Command<Device>>>()
    {
        @Override
        public void onPersistedStateLoadingFinished(LinkedList<Command<Device>> result)
        {
            devLog.d("Requests loading finished");

            if (result != null)
            {
                // Walking from last to first with addTop keeps the saved order: for [A, B, C], C
                // then B then A go to the top, leaving A, B, C ahead of queued work.
                addCommandsToQueueInReverseOrder(result);
            }

            // The flag is set even when nothing was loaded, otherwise readiness could never be
            // reached.
            readyState.setState(Status.NETWORK_COMMAND_QUEUED);
            processCommands();
        }

        private void addCommandsToQueueInReverseOrder(LinkedList<Command<Device>> result)
        {
            for (int i = result.size() - 1; i >= 0; i--)
            {
                Command<Device> command = result.get(i);

                commandsWaitingToSendQueue.addTop(command);
            }
        }
    };

    /**
     * Handles exactly one command per run; every path that finishes without sending calls
     * processCommands, and a sent command is continued by the response listener.
     */
    private class CommandProcessingWorker implements Runnable
    {
        @Override
        public void run()
        {
            // Readiness is checked again because flags can change between scheduling and running;
            // an extra worker queued behind one that just sent a request returns here, since the
            // in-flight flag is already set.
            if (!isReady())
            {
                return;
            }

            if (commandsWaitingToSendQueue.isEmpty())
            {
                devLog.d("No commands in the queue");
                return;
            }

            Command<Device> command = commandsWaitingToSendQueue.poll();

            if (command == null)
            {
                return;
            }

            // Local-only commands are applied to the server snapshot without a request;
            // processNoNetworkCommand then schedules the next worker.
            if (command instanceof NoNetworkOpCommand)
            {
                devLog.d("Don't send command to server, process locally", command);
                processNoNetworkCommand(command);
                return;
            }

            Device currentServerState = persistentServerState.getSnapshot();
            // A command whose effect the server snapshot already shows is dropped; no response
            // will come, so the next one is scheduled directly.
            if (command.alreadyAppliedToState(currentServerState))
            {
                devLog.d("Command", command, "will not change state, ignore it");
                processCommands();
                return;
            }


            NetworkRequest request = getNetworkRequest(command);

            try
            {
                sendNetworkRequest(command, request);
                devLog.d("Sending command", command);
            }
            catch (NoNetworkException e)
            {
                // The command goes back to the front and NETWORK_AVAILABLE is cleared, so nothing
                // runs until a connectivity event reports true; the in-flight flag set in
                // sendNetworkRequest must also be cleared or readiness would never return.
                devLog.e(e);

                returnCommandToQueueTop(command);
                readyState.clearState(Status.CURRENTLY_HANDLING_NETWORK_REQUEST);
            }
        }

        private void returnCommandToQueueTop(Command<Device> command)
        {
            readyState.clearState(Status.NETWORK_AVAILABLE);
            commandsWaitingToSendQueue.addTop(command);
        }

        private void sendNetworkRequest(Command<Device> command, NetworkRequest request) throws NoNetworkException
        {
            // Set before sending so that state no longer equals READY_STATE and no other worker
            // sends while this request is open.
            readyState.setState(Status.CURRENTLY_HANDLING_NETWORK_REQUEST);

            long requestId = networkManager.sendRequest(request, ResolutionStrategiesFactory.getDefaultResolutionStrategy(), sslSocketFactory);
            // The command is stored under its id before subscribing, so the listener can find it
            // by the id taken from the event key.
            currentRunningCommandsList.add(requestId, command);
            subscribeToNetworkResponse(requestId);

            devLog.d("Sent command", requestId, command);
        }

        private NetworkRequest getNetworkRequest(Command<Device> command)
        {
            // The factory is chosen per command, so each command type can build its own request.
            NetworkRequestFactory factory = networkRequestFactoryProducer.getNetworkRequestFactory(command);
            return factory.createNetworkRequest(command);
        }
    }

    /**
     * One listener serves every request; the request id is recovered from the event key.
     */
    private EventListener<NetworkResponse> responseEventListener = new EventListener<NetworkResponse>()
    {
        @Override
        public void onEvent(String key, NetworkResponse response)
        {
            long requestId = NetworkManager.EventKeyBuilder.extractId(key);
            Command<Device> command = currentRunningCommandsList.getAndRemove(requestId);

            // Reads result data out of the response body for alias, custom-attribute and SetAlias
            // commands before the command itself is applied.
            ServerProxyDeviceCommandStoreUtils.processCommands(context, response, command, persistentState, getAliasCallback, getCustomAttributesCallback);

            devLog.d("Command completed", command, requestId);

            // Applies the confirmed command to the server snapshot; its own processCommands call
            // schedules nothing, because the in-flight flag is still set.
            processNoNetworkCommand(command);

            // Clearing the flag first is what lets the processCommands call below start the next
            // worker.
            readyState.clearState(Status.CURRENTLY_HANDLING_NETWORK_REQUEST);
            processCommands();
        }

        @Override
        public void onException(String key, Exception exception)
        {
            long requestId = NetworkManager.EventKeyBuilder.extractId(key);
            Command<Device> command = currentRunningCommandsList.getAndRemove(requestId);

            ServerProxyDeviceCommandStoreUtils.processCommandErrors(exception, command, getAliasCallback, getCustomAttributesCallback);

            devLog.e("Command failed", command, requestId);

            // Decides whether the failed command is retried.
            processError(exception, command);

            readyState.clearState(Status.CURRENTLY_HANDLING_NETWORK_REQUEST);
            processCommands();
        }

        // Bad requests are dropped after logging; SetAlias is put back at the top while
        // counterForSetAlias is at most 10, so counts 0 to 10 allow 11 retries; any other command
        // is put back at the top with no limit.
        private void processError(Exception networkResponseException, Command<Device> command)
        {
            if (networkResponseException instanceof BadRequestException)
            {
                log.d("Network error while executing", command, networkResponseException.getMessage());
                devLog.e(networkResponseException);
            }
            else if (command.getCommandTypeForError().equals("SetAlias") && counterForSetAlias <= 10)
            {
                commandsWaitingToSendQueue.addTop(command);
                counterForSetAlias++;
            }
            else if (!command.getCommandTypeForError().equals("SetAlias"))
            {
                commandsWaitingToSendQueue.addTop(command);
            }
        }
    };

    private EventListener<Boolean> networkStatusEventListener = new EventListener<Boolean>()
    {
        @Override
        public void onEvent(String key, Boolean isNetworkAvailable)
        {
            devLog.d("network connectivity: ", isNetworkAvailable);

            // Only a change to available triggers processing; losing the network just blocks later
            // workers, and a request already in flight still completes through its listener.
            if (isNetworkAvailable)
            {
                readyState.setState(Status.NETWORK_AVAILABLE);
                processCommands();
            }
            else
            {
                readyState.clearState(Status.NETWORK_AVAILABLE);
            }
        }

        @Override
        public void onException(String key, Exception exception)
        {
            // Connectivity events are not expected to carry exceptions; one arriving fails with a
            // RuntimeException.
            throw new RuntimeException("this should never happen");
        }
    };

    private void subscribeToNetworkResponse(long requestId)
    {
        // Each request gets its own event key built from its id, all handled by the same listener.
        eventBus.subscribe(responseEventListener, NetworkManager.EventKeyBuilder.getKey(requestId), NetworkResponse.class);
    }

    /**
     * Synchronized on the same monitor Status uses for flag updates; it only schedules, and the
     * actual work runs on the executor thread.
     */
    private synchronized void processCommands()
    {
        devLog.d("ready state: " + readyState);
        if (isReady())
        {
            commandProcessingExecutor.execute(new CommandProcessingWorker());
        }
    }

    @Override
    public void applyCommand(Command<Device> command)
    {
        devLog.d(command);

        // Local-only commands bypass the queue and take effect at once; all others wait behind
        // commands already queued.
        if (isInitCommand(command))
        {
            processNoNetworkCommand(command);
        }
        else
        {
            commandsWaitingToSendQueue.add(command);
            processCommands();
        }
    }

    private boolean isInitCommand(Command<Device> command)
    {
        return command instanceof NoNetworkOpCommand;
    }

    /**
     * Applying a local command can change the snapshot that isReady inspects, so processing is
     * retried afterwards.
     */
    private void processNoNetworkCommand(Command<Device> command)
    {
        persistentServerState.applyCommand(command);

        processCommands();
    }

    @Override
    public Device getSnapshot()
    {
        // The snapshot holds only locally applied and server-confirmed commands, not those still
        // queued.
        return persistentServerState.getSnapshot();
    }

    protected boolean isReady()
    {
        return readyState.isReady();
    }

    /**
     * Readiness is a bit set plus the snapshot's registered field.
     */
    protected class Status
    {
        private static final int QUEUE_LOADED = (1 << 0);
        private static final int NETWORK_COMMAND_QUEUED = (1 << 1);
        private static final int NETWORK_AVAILABLE = (1 << 2);
        private static final int CURRENTLY_HANDLING_NETWORK_REQUEST = (1 << 3);
        /**
         * READY_STATE is 1 | 2 | 4 = 7; state must equal it exactly, so with the in-flight bit 8
         * set, state is 15 and a worker is refused.
         */
        protected static final int READY_STATE = QUEUE_LOADED | NETWORK_COMMAND_QUEUED | NETWORK_AVAILABLE;
        /**
         * Starts as 4: the network counts as available until a connectivity event says otherwise.
         */
        protected volatile int state = NETWORK_AVAILABLE;


        boolean isReady()
        {
            return (state == READY_STATE && persistentServerState.getSnapshot() != null && persistentServerState.getSnapshot().isRegistered);
        }

        void setState(int state)
        {
            // volatile alone does not make |= atomic; locking the outer instance keeps concurrent
            // set and clear calls from losing each other's bits.
            synchronized (ServerProxyDeviceCommandStore.this)
            {
                this.state |= state;
            }

            devLog.d(state, this.state);
        }

        void clearState(int state)
        {
            synchronized (ServerProxyDeviceCommandStore.this)
            {
                // Example: clearing 8 from 15 gives 15 & ~8 = 7, which is READY_STATE again.
                int inverseFlag = ~state;

                this.state &= inverseFlag;
            }

            devLog.d(state, this.state);
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb
                    .append("ServerProxyStatus: ")
                    .append("Queue loaded: ").append((state & QUEUE_LOADED) != 0).append("\n")
                    .append("Network commands loaded: ").append((state & NETWORK_COMMAND_QUEUED) != 0).append("\n")
                    .append("Network available: ").append((state & NETWORK_AVAILABLE) != 0).append("\n")
                    .append("currently handling request: ").append((state & CURRENTLY_HANDLING_NETWORK_REQUEST) != 0).append("\n");

            boolean isRegistered = persistentServerState.getSnapshot() == null ? false : persistentServerState.getSnapshot().isRegistered;
            sb.append("Registered: ")
                    .append(isRegistered);
            return sb.toString();
        }
    }
    /**
     * The callbacks are read when responses or failures arrive and may be null; the utils check
     * for null before calling them.
     */
    public void setGetAliasCallback(GetAliasCallback getAliasCallback){
        this.getAliasCallback = getAliasCallback;
    }
    public void setGetCustomAttributesCallback(GetCustomAttributesCallback getCustomAttributesCallback){
        this.getCustomAttributesCallback = getCustomAttributesCallback;
    }
}
