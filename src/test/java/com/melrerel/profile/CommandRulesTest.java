/*
 * Checks the command rules beneath the device jobs in three tests. Commands stored through the
 * in-flight list and the waiting queue must reach the backend after a second engage, in their
 * order. An exception posted on an event bus must reach a listener after the event posted before
 * it. Each answer from a local HTTP server must become a specific IOException, which the default
 * resolution strategy turns into a retry delay or a terminal NetworkResponseException. options()
 * adds ComponentCapture as a plugin so the replay test can reach the running services'
 * persistence, and the private helpers send a PUT, capture its failure, judge its resolution and
 * wait on pending persistence work.
 */
package com.melrerel.profile;

import com.google.gson.JsonObject;
import com.melrerel.Melrerel;
import com.melrerel.MelrerelOptions;
import com.melrerel.SdkTest;
import com.melrerel.internal.api.command.FieldsUpdate;
import com.melrerel.internal.api.command.SetCustom;
import com.melrerel.internal.api.command.Tags;
import com.melrerel.internal.commandstore.DeviceCommandQueue;
import com.melrerel.internal.commandstore.DeviceNetworkCommandList;
import com.melrerel.internal.di.ServicesComponent;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.eventbus.SimpleEventBus;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.RequestMethod;
import com.melrerel.internal.network.exception.BadGatewayException;
import com.melrerel.internal.network.exception.BadRegistrationException;
import com.melrerel.internal.network.exception.BadRequestException;
import com.melrerel.internal.network.exception.NetworkAuthorizationException;
import com.melrerel.internal.network.exception.NetworkResponseException;
import com.melrerel.internal.network.exception.NetworkTimeoutException;
import com.melrerel.internal.network.exception.RequestNotDeliveredException;
import com.melrerel.internal.network.exception.ServerErrorException;
import com.melrerel.internal.network.impl.HttpNetworkClient;
import com.melrerel.internal.network.impl.NetworkRequestImpl;
import com.melrerel.internal.network.retry.ErrorResolutionStrategy;
import com.melrerel.internal.network.retry.ResolutionStrategiesFactory;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.service.MelrerelServiceAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Rules the device jobs rest on: the persisted command store and how server answers become retries or failures. */
public class CommandRulesTest extends SdkTest {

    @Override
    protected MelrerelOptions options() {
        // Keeps the base options and names ComponentCapture as the only plugin, so the service
        // hands its ServicesComponent to ComponentCapture; the replay test passes these same
        // options to its second engage, so the restarted service is captured as well.
        MelrerelOptions options = super.options();
        options.plugins = Collections.singletonList(ComponentCapture.class);
        return options;
    }

    /**
     * Commands still in flight when the app stopped go out first after the restart, in their order,
     * then the waiting ones; each is read back (by its command type) as the command it was.
     */
    @Test
    public void persistedCommandsAreReplayedInOrderAfterARestart() throws Exception {
        // The plugin may be handed the component only after registration, so reading
        // ComponentCapture.component before this wait could give null or a component that does not
        // belong to this app.
        assertTrue(waitFor(() -> ComponentCapture.heldFor(app)));
        ServicesComponent first = ComponentCapture.component;
        Persistence persistence = first.getPersistenceManager();
        String tag = "replay-" + UUID.randomUUID();
        AtomicBoolean loaded = new AtomicBoolean();
        // The callback fires once the list has loaded what was stored, and the test waits for it
        // so the adds below go to a loaded list.
        DeviceNetworkCommandList inFlight = new DeviceNetworkCommandList(persistence, result -> loaded.set(true));
        assertTrue(waitFor(loaded::get));
        // Ids 1 and 2 set the in-flight order; the tag set added here is expected to reach the
        // server before the tag removal queued below.
        inFlight.add(1, new Tags.Add(Collections.singleton(tag)));
        inFlight.add(2, new SetCustom.NumericAttribute("replay_number", 7));
        // The waiting queue is built without a listener; of its five commands the last string
        // attribute acts as the marker that everything was sent.
        DeviceCommandQueue waiting = new DeviceCommandQueue(persistence, null);
        waiting.add(new Tags.Remove(Collections.singleton(tag)));
        // The text is parsed in the default time zone, and the server is expected to show the same
        // wall-clock time in ISO form with a T separator and no zone.
        waiting.add(new SetCustom.DateAttribute("replay_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2023-12-24 18:00:05")));
        waiting.add(new SetCustom.BooleanAttribute("replay_flag", false));
        waiting.add(new FieldsUpdate(Collections.singletonMap(Device.InternalFieldsType.APP_VERSION, "1.0")));
        waiting.add(new SetCustom.StringAttribute("replay_last", "done"));
        // Both waits rely on the load callback coming only after earlier writes for that key, so
        // the restart below finds the list and the queue on disk.
        assertTrue(waitFor(persisted(persistence, "NetworkCommandList")));
        assertTrue(waitFor(persisted(persistence, "DeviceCommandQueue")));
        // Tag requests are counted before the restart so that only those sent after it are read
        // below.
        int tagRequests = backend.received("tags").size();

        MelrerelServiceAdapter firstAdapter = MelrerelServiceAdapter.getInstance();
        // Engaging again with these options builds a new service adapter and, through the plugin,
        // a new component; the wait needs both to differ and the SDK to be ready before anything
        // is checked.
        Melrerel.engage(app, options());
        assertTrue(waitFor(() -> MelrerelServiceAdapter.getInstance() != firstAdapter && ComponentCapture.component != first
                && Melrerel.instance().isReady()));

        String key = Melrerel.instance().getDeviceInfo().id;
        // replay_last is the last command queued, so its arrival on the server is taken as the
        // sign that all seven commands were sent.
        assertTrue("all sent", waitFor(() -> backend.device(key).getAsJsonObject("attributes").has("replay_last")));
        JsonObject device = backend.device(key);
        JsonObject attributes = device.getAsJsonObject("attributes");
        assertEquals(7, attributes.get("replay_number").getAsInt());
        assertEquals("2023-12-24T18:00:05", attributes.get("replay_date").getAsString());
        assertFalse(attributes.get("replay_flag").getAsBoolean());
        List<String> tagActions = new ArrayList<>();
        // Two tag requests are expected after the restart: the set from the in-flight list first,
        // then the remove from the waiting queue, which leaves the device without the tag.
        for (JsonObject request : backend.received("tags").subList(tagRequests, backend.received("tags").size())) {
            tagActions.add(request.getAsJsonObject("actions").get("tags").toString());
        }
        assertEquals(2, tagActions.size());
        assertTrue(tagActions.get(0), tagActions.get(0).contains("set") && tagActions.get(0).contains(tag));
        assertTrue(tagActions.get(1), tagActions.get(1).contains("remove") && tagActions.get(1).contains(tag));
        assertFalse(device.get("tags").toString().contains(tag));
        // The FieldsUpdate for APP_VERSION shows on the server as fields.appVersion.
        assertEquals("1.0", device.getAsJsonObject("fields").get("appVersion").getAsString());
    }

    /** A failure reaches a listener the way its events do: on the bus's thread, after what was posted before it. */
    @Test
    public void anExceptionIsDeliveredInOrderWithTheEvents() {
        // A fresh bus rather than the SDK's; the list is synchronized because the listener may be
        // called from the bus's own thread.
        SimpleEventBus bus = new SimpleEventBus();
        List<String> delivered = Collections.synchronizedList(new ArrayList<>());
        EventListener<String> listener = new EventListener<String>() {
            @Override
            public void onEvent(String key, String event) {
                delivered.add(event);
            }

            @Override
            public void onException(String key, Exception exception) {
                // A suffix is added when the exception arrives on a thread whose name does not
                // start with EventBus, so the equality below fails unless the bus delivers it on
                // its own thread.
                delivered.add(exception.getMessage() + (Thread.currentThread().getName().startsWith("EventBus") ? "" : " on the poster's thread"));
            }
        };
        bus.subscribe(listener, "answers", String.class);

        bus.postEvent("answers", "first");
        bus.postException("answers", new Exception("failed"));

        assertTrue(waitFor(() -> delivered.size() == 2));
        // One equality checks both order and thread: the event posted first comes before the
        // exception, and the message carries no suffix.
        assertEquals(List.of("first", "failed"), delivered);
    }

    /** What the HTTP client makes of each server answer, and whether the default strategy retries it or gives up. */
    @Test
    public void serverAnswersMapToRetriesOrFailures() throws Exception {
        // Both bodies use the server's error metadata, one asking for a retry and one forbidding
        // it; the HTTP status actually sent comes from the path, so each body can travel with any
        // status code.
        String retryRegistration = "{\"metadata\":{\"error\":true,\"statusCode\":404,\"shouldRetry\":true}}";
        String noRetry = "{\"metadata\":{\"error\":true,\"statusCode\":500,\"shouldRetry\":false}}";
        Map<String, String> bodies = new HashMap<>();
        bodies.put("ok", "{\"payload\":{}}");
        bodies.put("retryRegistration", retryRegistration);
        bodies.put("noRetry", noRetry);
        // Port 0 lets the system pick a free port, which is read back to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> { // path /<status>/<body name>
            // The first path segment is the status code and the optional second names a body; for
            // a path such as /504 the split gives one element, an empty body is sent, and length
            // -1 tells HttpServer there is no body.
            String[] answer = exchange.getRequestURI().getPath().substring(1).split("/", 2);
            exchange.getRequestBody().readAllBytes();
            byte[] body = (answer.length > 1 ? bodies.get(answer[1]) : "").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        HttpNetworkClient client = new HttpNetworkClient();
        ErrorResolutionStrategy strategy = ResolutionStrategiesFactory.getDefaultResolutionStrategy();
        try {
            // A 200 with a plain payload returns the body unchanged.
            assertEquals("{\"payload\":{}}", send(client, base + "200/ok").getBody());

            // Even under status 200, error metadata with shouldRetry true fails as
            // BadRegistrationException and is retried; bare 504 and 502 are retried too.
            assertOutcome(client, strategy, base + "200/retryRegistration", BadRegistrationException.class, null);
            assertOutcome(client, strategy, base + "504", NetworkTimeoutException.class, null);
            assertOutcome(client, strategy, base + "502", BadGatewayException.class, null);
            // From here each answer is terminal: 404 and 405 surface as the standard
            // FileNotFoundException and ProtocolException and end as BadRequestException, 401 ends
            // as ServerErrorException, and 418 has no mapping, so it comes as plain IOException
            // and ends as a generic NetworkResponseException.
            assertOutcome(client, strategy, base + "400/noRetry", BadRequestException.class, BadRequestException.class);
            assertOutcome(client, strategy, base + "404", FileNotFoundException.class, BadRequestException.class);
            assertOutcome(client, strategy, base + "405", ProtocolException.class, BadRequestException.class);
            assertOutcome(client, strategy, base + "401", NetworkAuthorizationException.class, ServerErrorException.class);
            assertOutcome(client, strategy, base + "503/noRetry", ServerErrorException.class, ServerErrorException.class);
            assertOutcome(client, strategy, base + "418", IOException.class, NetworkResponseException.class);
        } finally {
            server.stop(0);
        }

        int closedPort;
        // A free port is bound and closed at once, so a connection there is expected to be refused
        // with ConnectException.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        IOException refused = failure(client, "http://127.0.0.1:" + closedPort + "/");
        assertSame(ConnectException.class, refused.getClass());
        // Every attempt from 1 to maxRetries must give a delay of at least 50 and below 250; the
        // next attempt must throw RequestNotDeliveredException carrying the request id 9 that was
        // passed in.
        for (int attempt = 1; attempt <= ResolutionStrategiesFactory.maxRetries; attempt++) {
            int delay = strategy.resolveFailure(9, refused, attempt);
            assertTrue("retry delay " + delay, delay >= 50 && delay < 250);
        }
        try {
            strategy.resolveFailure(9, refused, ResolutionStrategiesFactory.maxRetries + 1);
            fail("no retry after the last attempt");
        } catch (RequestNotDeliveredException expected) {
            assertEquals(9, expected.getRequestId());
        }
    }

    /**
     * A failing status reaches the caller as an IOException from send.
     */
    private static NetworkResponse send(HttpNetworkClient client, String uri) throws IOException {
        return client.send(new NetworkRequestImpl.Builder(uri).setMethod(RequestMethod.PUT).setBody("{}").build(), null);
    }

    /**
     * Returns the IOException the send throws; a send that succeeds fails the test with an
     * AssertionError naming the URI.
     */
    private static IOException failure(HttpNetworkClient client, String uri) {
        try {
            send(client, uri);
        } catch (IOException e) {
            return e;
        }
        throw new AssertionError("no failure for " + uri);
    }

    /** terminal null: the strategy answers with a retry delay for the first attempt. */
    private static void assertOutcome(HttpNetworkClient client, ErrorResolutionStrategy strategy, String uri,
                                      Class<? extends IOException> thrown, Class<? extends NetworkResponseException> terminal) {
        IOException failure = failure(client, uri);
        assertSame(uri, thrown, failure.getClass());
        try {
            // Resolved as the first attempt of request 5: a returned delay must be positive and is
            // accepted only when terminal is null, while a thrown NetworkResponseException must be
            // exactly the terminal class and carry id 5.
            int delay = strategy.resolveFailure(5, failure, 1);
            assertEquals(uri + " retried", null, terminal);
            assertTrue(delay > 0);
        } catch (NetworkResponseException e) {
            assertSame(uri, terminal, e.getClass());
            assertEquals(5, e.getRequestId());
        }
    }

    /** Passes once the persistence has done all it was given for the key before. */
    private static BooleanSupplier persisted(Persistence persistence, String key) {
        AtomicBoolean done = new AtomicBoolean();
        // Either callback sets done, since only the load's completion matters here, not whether
        // data was found or could be read.
        persistence.load(key, Object.class, new Persistence.PersistenceLoadListener<Object>() {
            @Override
            public void onLoadFinished(Object data) {
                done.set(true);
            }

            @Override
            public void onLoadFailed(Exception e) {
                done.set(true);
            }
        });
        return done::get;
    }
}
