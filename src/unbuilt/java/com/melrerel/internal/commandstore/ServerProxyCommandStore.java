/*
 * Queues device commands and sends them to the server one at a time on a single background thread,
 * applying each to the local device state store only once the server accepts it. A bit-flag status
 * gates sending: both persisted lists must have loaded, the network must be up, no request may be
 * in flight, and the stored device must be registered. Sent commands are kept by request id in a
 * persisted list, and on load that list is pushed back to the head of the queue. Replies,
 * failures, regained connectivity, local applies and new commands all call triggerProcessing,
 * which schedules another send attempt when ready.
 */
package com.melrerel.internal.commandstore;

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
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.network.retry.RetryPolicies;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.util.NamedThreadFactory;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;

public class ServerProxyCommandStore implements SnapshotCommandStore {

  private final Logger networkLog = LoggerFactory.getLogger();
  private final Logger log = LoggerFactory.getDevLogger();
  public static final String TAG = "ServerProxyCommandStore";
  private final NetworkManager networkManager;
  private final EventBus eventBus;
  private final NetworkRequestFactoryProducer requestFactoryProducer;
  private final DeviceStateStore snapshotStore;
  private DeviceCommandQueue commandQueue;
  private DeviceNetworkCommandList networkCommandList;
  /**
   * One worker thread, so queued CommandSender runs never overlap; each run still rechecks
   * readiness because it may have been scheduled before the flags changed.
   */
  private final ExecutorService executor =
      Executors.newSingleThreadExecutor(new NamedThreadFactory("ServerProxyCS thread"));
  protected ServerProxyStatus status;
  private SSLSocketFactory sslSocketFactory;

  /**
   * Readiness bits are written from the worker, the event listeners and the load callbacks; writes
   * lock the outer store, the same lock triggerProcessing holds.
   */
  protected class ServerProxyStatus {

    private static final int QUEUE_LOADED = 1;
    private static final int NETWORK_COMMANDS_LOADED = 2;
    private static final int NETWORK_AVAILABLE = 4;
    private static final int HANDLING_REQUEST = 8;
    /**
     * ALL_READY leaves out HANDLING_REQUEST, so a request in flight makes the exact comparison in
     * isReady fail: flags 7 reads as ready, flags 15 does not.
     */
    protected static final int ALL_READY = (QUEUE_LOADED | NETWORK_COMMANDS_LOADED | NETWORK_AVAILABLE);

    /**
     * Starts as NETWORK_AVAILABLE (4); the queue load adds 1 and the network-command load adds 2,
     * in either order, reaching 7, which equals ALL_READY.
     */
    protected volatile int flags = NETWORK_AVAILABLE;

    /**
     * Besides the flags, the snapshot must exist and be marked registered, so nothing is sent for
     * an unregistered device.
     */
    boolean isReady() {
      return flags == ALL_READY
          && snapshotStore.getSnapshot() != null
          && snapshotStore.getSnapshot().isRegistered;
    }

    /**
     * A read-modify-write on a volatile field is not atomic by itself, hence the lock; logging
     * happens after it is released.
     */
    void setFlag(int flag) {
      synchronized (ServerProxyCommandStore.this) {
        flags |= flag;
      }
      log.d(flag, flags);
    }

    void clearFlag(int flag) {
      synchronized (ServerProxyCommandStore.this) {
        flags &= ~flag;
      }
      log.d(flag, flags);
    }

    /**
     * Reports each bit and the registration state for the readiness log line in triggerProcessing.
     */
    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder("ServerProxyStatus: ");
      sb.append("Queue loaded: ")
          .append((flags & QUEUE_LOADED) != 0)
          .append("\n")
          .append("Network commands loaded: ")
          .append((flags & NETWORK_COMMANDS_LOADED) != 0)
          .append("\n")
          .append("Network available: ")
          .append((flags & NETWORK_AVAILABLE) != 0)
          .append("\n")
          .append("currently handling request: ")
          .append((flags & HANDLING_REQUEST) != 0)
          .append("\n");
      boolean registered =
          snapshotStore.getSnapshot() != null && snapshotStore.getSnapshot().isRegistered;
      sb.append("Registered: ").append(registered);
      return sb.toString();
    }
  }

  /**
   * Only records that the queue finished loading and retries sending; the loaded list is not read
   * here.
   */
  private PersistentSnapshotCommandStore.LoadListener<LinkedList<Command<Device>>> queueLoadListener =
      new PersistentSnapshotCommandStore.LoadListener<LinkedList<Command<Device>>>() {

        @Override
        public void onPersistedStateLoadingFinished(LinkedList<Command<Device>> state) {
          log.d("Queue loading finished");

          status.setFlag(ServerProxyStatus.QUEUE_LOADED);

          ServerProxyCommandStore.this.triggerProcessing();
        }
      };

  /**
   * Commands that had been sent, kept by request id, come back from persistence here and go to the
   * front of the queue, ahead of commands queued since.
   */
  private PersistentSnapshotCommandStore.LoadListener<LinkedList<Command<Device>>> requestsLoadListener =
      new PersistentSnapshotCommandStore.LoadListener<LinkedList<Command<Device>>>() {

        @Override
        public void onPersistedStateLoadingFinished(LinkedList<Command<Device>> state) {
          log.d("Requests loading finished");

          if (state != null) {
            appendToQueueHead(state);
          }

          status.setFlag(ServerProxyStatus.NETWORK_COMMANDS_LOADED);

          ServerProxyCommandStore.this.triggerProcessing();
        }

        // Walks backwards so addFirst keeps the original order: [a,b,c] onto queue [x] gives
        // [c,x], then [b,c,x], then [a,b,c,x].
        private void appendToQueueHead(LinkedList<Command<Device>> state) {
          for (int i = state.size() - 1; i >= 0; i--) {
            Command<Device> command = state.get(i);
            commandQueue.addFirst(command);
          }
        }
      };

  public ServerProxyCommandStore(
      NetworkManager networkManager,
      EventBus eventBus,
      NetworkRequestFactoryProducer requestFactoryProducer,
      Persistence persistence,
      DeviceStateStore snapshotStore,SSLSocketFactory sslSocketFactory) {
    this.networkManager = networkManager;
    this.eventBus = eventBus;
    this.requestFactoryProducer = requestFactoryProducer;
    this.snapshotStore = snapshotStore;

    // status is built before the two lists because their load listeners call status.setFlag, and
    // commandQueue is assigned before the network list is built because that list's listener
    // writes into commandQueue.
    this.status = new ServerProxyStatus();

    this.commandQueue = new DeviceCommandQueue(persistence, queueLoadListener);
    this.networkCommandList = new DeviceNetworkCommandList(persistence, requestsLoadListener);

    this.sslSocketFactory=sslSocketFactory;

    // connectivityListener is declared further down but, like every field initializer, has already
    // run before this constructor body, so it is non-null here.
    eventBus.subscribe(
        connectivityListener,
        "NetworkConnectivityListener.event.key",
        Boolean.class
    );
  }

  /**
   * Maps each server reply back to its command through the request id encoded in the event key.
   */
  private EventListener<NetworkResponse> responseListener = new EventListener<NetworkResponse>() {

    @Override
    public void onEvent(String key, NetworkResponse payload) {
      long requestId = NetworkManager.NetworkResponseKeys.toRequestId(key);
      Command<Device> command = networkCommandList.getCommand(requestId);
      log.d("Command completed", command, requestId);
      // Success applies the command to the local store only now, so local state follows what the
      // server accepted; applyLocally also retriggers processing.
      applyLocally(command);

      // Clearing the in-flight bit is what lets isReady pass again for the next command.
      status.clearFlag(ServerProxyStatus.HANDLING_REQUEST);
      triggerProcessing();
    }

    @Override
    public void onException(String key, Exception exception) {
      long requestId = NetworkManager.NetworkResponseKeys.toRequestId(key);
      Command<Device> command = networkCommandList.getCommand(requestId);
      log.e("Command failed", command, requestId);

      handleFailedCommand(exception, command);

      status.clearFlag(ServerProxyStatus.HANDLING_REQUEST);
      triggerProcessing();
    }

    // A BadRequestException drops the command; any other failure puts it back at the head so it is
    // the next one tried.
    private void handleFailedCommand(Exception e, Command<Device> command) {
      if (e instanceof BadRequestException) {
        // will not try to send command again
        networkLog.d("Network error while executing", command, e.getMessage());
        log.e(e);
      } else {
        commandQueue.addFirst(command);
      }
    }
  };

  /**
   * Only a true event schedules work; false clears the bit so isReady fails until connectivity
   * returns.
   */
  private EventListener<Boolean> connectivityListener = new EventListener<Boolean>() {

    @Override
    public void onEvent(String key, Boolean connected) {
      log.d("network connectivity: ", connected);
      if (connected) {
        status.setFlag(ServerProxyStatus.NETWORK_AVAILABLE);
        triggerProcessing();
      } else {
        status.clearFlag(ServerProxyStatus.NETWORK_AVAILABLE);
      }
    }

    @Override
    public void onException(String key, Exception exception) {
      // Exceptions on the connectivity key are not expected here; one would surface as a
      // RuntimeException.
      throw new RuntimeException("this should never happen");
    }
  };

  /**
   * Registers the shared response listener under the event key derived from this request id.
   */
  private void subscribeToResponse(long requestId) {
    eventBus.subscribe(
        responseListener,
        NetworkManager.NetworkResponseKeys.toEventKey(requestId),
        NetworkResponse.class
    );
  }

  /**
   * Only schedules a CommandSender; when not ready nothing is queued, and a later trigger from a
   * flag change or reply tries again.
   */
  private synchronized void triggerProcessing() {
    log.d("ready state: " + status);

    if (isReady()) {
      executor.execute(new CommandSender());
    }
  }

  /**
   * Commands marked NoNetworkOpCommand go straight to the local store; all others wait in the
   * queue for the server.
   */
  @Override
  public void applyCommand(Command command) {
    log.d(command);

    if (isNoNetworkCommand(command)) {
      applyLocally(command);
    } else {
      commandQueue.add(command);
      triggerProcessing();
    }
  }

  private boolean isNoNetworkCommand(Command<Device> command) {
    return command instanceof NoNetworkOpCommand;
  }

  /**
   * Each local apply retriggers processing, which is how the worker moves on to the next queued
   * command after a reply.
   */
  private void applyLocally(Command<Device> command) {
    snapshotStore.applyCommand(command);
    triggerProcessing();
  }

  public Device currentDevice() {
    return snapshotStore.getSnapshot();
  }

  /**
   * Handles at most one command per run and relies on the following trigger to pick up the next
   * one.
   */
  private class CommandSender implements Runnable {

    @Override
    public void run() {
      if (!isReady()) {
        log.d("Not ready, skip this run");
        return;
      }

      if (commandQueue.isEmpty()) {
        log.d("No commands in the queue");
        return;
      }

      Command<Device> commandToSend = commandQueue.poll();
      if (commandToSend instanceof NoNetworkOpCommand) {
        log.d("Don't send command to server, process locally", commandToSend);
        applyLocally(commandToSend);
        return;
      }

      // A command that would not change the snapshot is dropped and processing is retriggered to
      // look at the next one.
      if (commandToSend.alreadyAppliedToState(snapshotStore.getSnapshot())) {
        log.d("Command", commandToSend, "will not change state, ignore it");
        triggerProcessing();
        return;
      }

      NetworkRequest request = createRequest(commandToSend);

      // With no network the command returns to the head, NETWORK_AVAILABLE is cleared so sending
      // pauses until a connected event, and the in-flight bit set by send is cleared.
      try {
        send(commandToSend, request);
        log.d("Sending command", commandToSend);
      } catch (NoNetworkException e) {
        log.e(e);
        requeue(commandToSend);
        status.clearFlag(ServerProxyStatus.HANDLING_REQUEST);
      }
    }

    private void requeue(Command<Device> commandToSend) {
      status.clearFlag(ServerProxyStatus.NETWORK_AVAILABLE);
      commandQueue.addFirst(commandToSend);
    }

    private void send(Command<Device> commandToSend, NetworkRequest request)
        throws NoNetworkException {
      // Set before sending so no other run passes isReady while this request is outstanding; the
      // response listener clears it.
      status.setFlag(ServerProxyStatus.HANDLING_REQUEST);

      long requestId = networkManager.sendRequest(request, RetryPolicies.defaultPolicy(),sslSocketFactory);

      // Stored under the request id before subscribing so the response listener can map the reply
      // back to this command.
      networkCommandList.putCommand(requestId, commandToSend);
      subscribeToResponse(requestId);

      log.d("Sent command", requestId, commandToSend);
    }

    /**
     * The factory is looked up per command, so each command type builds its own request.
     */
    private NetworkRequest createRequest(Command<Device> command) {
      return requestFactoryProducer
          .getNetworkRequestFactory(command)
          .createNetworkRequest(command);
    }
  }

  protected boolean isReady() {
    return status.isReady();
  }

  /**
   * Exposes the device snapshot as the store's generic model.
   */
  @Override
  public Model getSnapshot() {
    return currentDevice();
  }
}
