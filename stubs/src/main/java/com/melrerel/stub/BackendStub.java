// Stand-in of the platform's backend (device API v3, push statistics, in-app/inbox API v5), for tests and the example host; not part of the SDK.
package com.melrerel.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps per device (keyed by the "key" the SDK sends, i.e. its device id) what the SDK sends and
 * answers reads from it. Campaign data (in-app and inbox messages, regions, push categories) is put
 * in through the put* calls. The base URL serves both the device API and the CEP (in-app) API, with
 * or without a "/charon" prefix.
 */
public final class BackendStub {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** Wire names of the SDK's Device.InternalFieldsType, sent by register and by field updates. */
    private static final Set<String> DEVICE_FIELDS = Set.of("uuid", "appVersion", "clientVersion", "locale",
            "timeZone", "hardwareType", "manufacturer", "platform", "osName", "osNumber", "resolution", "density", "fcmToken");

    private static final class Device {
        final String key;
        final String udidHashed;
        String dmcUserId;
        String alias;
        String pushToken = "";
        String pushTokenBk = "";
        final Set<String> tags = new LinkedHashSet<>();
        final JsonObject attributes = new JsonObject();
        final JsonObject fields = new JsonObject();
        final JsonArray events = new JsonArray();
        final JsonArray statistics = new JsonArray();
        final JsonArray regionEvents = new JsonArray();

        Device(String key, String dmcUserId) {
            this.key = key;
            this.udidHashed = udidHashed(key);
            this.dmcUserId = dmcUserId;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("key", key);
            o.addProperty("dmcUserId", dmcUserId);
            o.addProperty("UDIDHashed", udidHashed);
            o.addProperty("alias", alias);
            o.addProperty("pushToken", pushToken);
            o.addProperty("pushToken_bk", pushTokenBk);
            o.addProperty("pushEnabled", !pushToken.isEmpty());
            JsonArray t = new JsonArray();
            tags.forEach(t::add);
            o.add("tags", t);
            o.add("attributes", attributes.deepCopy());
            o.add("fields", fields.deepCopy());
            o.add("events", events.deepCopy());
            o.add("statistics", statistics.deepCopy());
            o.add("regionEvents", regionEvents.deepCopy());
            return o;
        }
    }

    private final HttpServer server;
    private final Map<String, List<JsonObject>> received = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    /** alias -> dmcUserId of the user that first took it; a device taking that alias joins that user. */
    private final Map<String, String> aliasUsers = new HashMap<>();
    private final Map<String, JsonArray> webInApps = new HashMap<>();
    private final Map<String, JsonArray> nativeInApps = new HashMap<>();
    private final JsonArray inbox = new JsonArray();
    /** user + "/" + template_id -> READ / UNREAD / DELETED, from the inbox statistics. */
    private final Map<String, String> inboxStatus = new HashMap<>();
    private JsonArray regions = new JsonArray();
    private int regionsVersion;
    private JsonArray categories;
    private long lastUserId = 1000;
    private long lastEventId;

    private BackendStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendStub start() throws IOException {
        return new BackendStub(0);
    }

    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Request bodies received for a device action ("register", "set", "tags", "get", "app_conf",
     * "activation", "push_open", "get_regions", "region_status") or endpoint ("statistic",
     * "inapp", "nativeinapp", "inbox", "tracking"), oldest first. */
    public synchronized List<JsonObject> received(String action) {
        List<JsonObject> copy = new ArrayList<>();
        received.getOrDefault(action, List.of()).forEach(o -> copy.add(o.deepCopy()));
        return copy;
    }

    public synchronized List<String> deviceKeys() {
        return new ArrayList<>(devices.keySet());
    }

    /** State of one device: key, dmcUserId, UDIDHashed, alias, pushToken, pushToken_bk, pushEnabled,
     * tags, attributes, fields, events, statistics, regionEvents; null if unknown. */
    public synchronized JsonObject device(String key) {
        Device d = devices.get(key);
        return d == null ? null : d.toJson();
    }

    /** Sets values on the server side as the DMC would (alias, dmcUserId, pushToken or attributes). */
    public synchronized void putDeviceAttributes(String deviceKey, String jsonObject) {
        set(deviceFor(deviceKey), JsonParser.parseString(jsonObject).getAsJsonObject(), new JsonObject());
    }

    /** An HTML (web) in-app message answered for the event, on both in-app endpoints. */
    public synchronized void putInAppMessage(String event, String json) {
        webInApps.computeIfAbsent(event, e -> new JsonArray()).add(JsonParser.parseString(json));
    }

    public synchronized void putNativeInAppMessage(String event, String json) {
        nativeInApps.computeIfAbsent(event, e -> new JsonArray()).add(JsonParser.parseString(json));
    }

    public synchronized void putInboxMessage(String json) {
        inbox.add(JsonParser.parseString(json));
    }

    /** Replaces the regions (objects with id, lat, lng, radius, name, durationFrom, durationTo); bumps the version. */
    public synchronized void putRegions(String jsonArray) {
        regions = JsonParser.parseString(jsonArray).getAsJsonArray();
        regionsVersion++;
    }

    /** Push notification categories answered in app_conf. */
    public synchronized void putCategories(String jsonArray) {
        categories = JsonParser.parseString(jsonArray).getAsJsonArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        try {
            String path = exchange.getRequestURI().getPath();
            String endpoint = path.endsWith("/api/v3/device") ? "device"
                    : path.endsWith("/api/push/event") ? "statistic"
                    : path.endsWith("/api/v5/device/inapp") ? "inapp"
                    : path.endsWith("/api/v5/device/nativeinapp") ? "nativeinapp"
                    : path.endsWith("/api/v5/device/inapp/inbox") ? "inbox"
                    : path.endsWith("/api/v5/device/inapp/tracking") ? "tracking" : null;
            // The JDK server decodes the SDK's chunked request bodies.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (endpoint == null) {
                code = 404;
                answer = error(code, "no such endpoint " + path);
            } else if (!exchange.getRequestMethod().equals(endpoint.equals("device") ? "PUT" : "POST")) {
                code = 405;
                answer = error(code, "method " + exchange.getRequestMethod());
            } else {
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                synchronized (this) {
                    answer = GSON.toJson(endpoint.equals("device")
                            ? device(request, exchange.getRequestHeaders().getFirst("X_KEY"))
                            : cep(endpoint, request));
                }
            }
        } catch (RuntimeException e) { // malformed or unexpected request
            code = 400;
            answer = error(code, String.valueOf(e.getMessage()));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String error(int code, String message) {
        JsonObject metadata = new JsonObject();
        metadata.addProperty("error", true);
        metadata.addProperty("statusCode", code);
        metadata.addProperty("shouldRetry", false);
        metadata.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("metadata", metadata);
        return GSON.toJson(o);
    }

    /** PUT /api/v3/device: {"alias":..,"actions":{"time":..,"requestId":..,"<action>":data},"key":deviceId}
     * answered with {"payload":{...}} holding what the SDK reads for the action. */
    private JsonObject device(JsonObject request, String sdkKey) {
        Device d = deviceFor(request.get("key").getAsString());
        JsonObject actions = request.getAsJsonObject("actions");
        JsonObject payload = new JsonObject();
        for (Map.Entry<String, JsonElement> action : actions.entrySet()) {
            String name = action.getKey();
            JsonElement data = action.getValue();
            if (name.equals("time") || name.equals("requestId")) {
                continue;
            }
            switch (name) {
                case "register": // read by DeviceManager.onRegistered: payload.register[0] dmcUserId, [1] alias
                    register(d, str(request, "alias"), data.getAsJsonObject());
                    JsonArray register = new JsonArray();
                    register.add(d.dmcUserId);
                    register.add(d.alias == null ? "" : d.alias);
                    payload.add("register", register);
                    break;
                case "set": // alias, tokens, custom attributes (dates come as yyyy-MM-dd'T'HH:mm:ss), fields
                    set(d, data.getAsJsonObject(), payload);
                    break;
                case "tags":
                    JsonObject tags = data.getAsJsonObject();
                    if (tags.has("set")) tags.getAsJsonArray("set").forEach(t -> d.tags.add(t.getAsString()));
                    if (tags.has("remove")) tags.getAsJsonArray("remove").forEach(t -> d.tags.remove(t.getAsString()));
                    break;
                case "get": // read by GetAlias, GetCustomAttributes and DeviceInfoDMCService: payload.get.<key>
                    payload.add("get", get(d, data.getAsJsonArray()));
                    break;
                case "app_conf": // read by AppConfigManager: payload.app_conf.id / .categories
                    JsonObject conf = new JsonObject();
                    conf.addProperty("id", UUID.nameUUIDFromBytes(String.valueOf(sdkKey).getBytes(StandardCharsets.UTF_8)).toString());
                    conf.addProperty("UDIDHashed", d.udidHashed);
                    if (categories != null) conf.add("categories", categories.deepCopy());
                    payload.add("app_conf", conf);
                    break;
                case "get_regions": // read by GeoFenceService / MappGeofencingClient: payload.get_regions.version / .regions
                    payload.add("get_regions", regions(data.getAsJsonObject()));
                    break;
                case "region_status":
                    d.regionEvents.add(data.deepCopy());
                    break;
                case "activation": // activation (timeSpent "0") and deactivation (timeSpent n)
                case "push_open":
                    JsonObject event = new JsonObject();
                    event.addProperty("action", name);
                    event.add("time", actions.get("time"));
                    event.add("data", data.deepCopy());
                    d.events.add(event);
                    break;
                default:
                    throw new JsonParseException("unknown action " + name);
            }
            record(name, request);
        }
        JsonObject answer = new JsonObject();
        answer.add("payload", payload);
        return answer;
    }

    private Device deviceFor(String key) {
        return devices.computeIfAbsent(key, k -> new Device(k, String.valueOf(++lastUserId)));
    }

    private void register(Device d, String requestAlias, JsonObject fields) {
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            if (field.getKey().equals("pushToken")) {
                if (!field.getValue().getAsString().isEmpty()) d.pushToken = field.getValue().getAsString();
            } else {
                d.fields.add(field.getKey(), field.getValue().deepCopy());
            }
        }
        if (d.alias == null && requestAlias != null && !requestAlias.isEmpty()) {
            setAlias(d, requestAlias);
        }
    }

    private void set(Device d, JsonObject values, JsonObject payload) {
        for (Map.Entry<String, JsonElement> value : values.entrySet()) {
            String key = value.getKey();
            String text = value.getValue().isJsonNull() ? null : value.getValue().getAsString();
            switch (key) {
                case "alias": // read by ServerProxyDeviceCommandStoreUtils for SetAlias: payload.dmcUserId (string)
                    setAlias(d, text);
                    payload.addProperty("dmcUserId", d.dmcUserId);
                    break;
                case "pushToken":
                    d.pushToken = text == null ? "" : text;
                    break;
                case "pushToken_bk":
                    d.pushTokenBk = text == null ? "" : text;
                    break;
                case "dmcUserId":
                    d.dmcUserId = text;
                    break;
                default:
                    (DEVICE_FIELDS.contains(key) ? d.fields : d.attributes).add(key, value.getValue().deepCopy());
            }
        }
    }

    private void setAlias(Device d, String alias) {
        d.alias = alias;
        if (alias != null && !alias.isEmpty()) {
            String user = aliasUsers.putIfAbsent(alias, d.dmcUserId);
            if (user != null) d.dmcUserId = user;
        }
    }

    /** Unknown values are JSON null (the SDK skips the resulting "null"). */
    private JsonObject get(Device d, JsonArray keys) {
        JsonObject out = new JsonObject();
        for (JsonElement k : keys) {
            String key = k.getAsString();
            switch (key) {
                case "alias": out.addProperty(key, d.alias); break;
                case "dmcUserId": out.addProperty(key, d.dmcUserId); break;
                case "UDIDHashed": out.addProperty(key, d.udidHashed); break;
                case "pushToken": out.addProperty(key, d.pushToken); break;
                case "pushToken_bk": out.addProperty(key, d.pushTokenBk); break;
                default:
                    JsonElement v = d.attributes.has(key) ? d.attributes.get(key) : d.fields.get(key);
                    out.add(key, v == null ? null : v.deepCopy());
            }
        }
        return out;
    }

    /** The whole region list (the SDK drops stored regions missing from it), nearest first when a
     * location is sent, at most page_size. */
    private JsonObject regions(JsonObject query) {
        double lat = Double.parseDouble(str(query, "latitude", "0"));
        double lng = Double.parseDouble(str(query, "longitude", "0"));
        int pageSize = Integer.parseInt(str(query, "page_size", "50"));
        List<JsonObject> list = new ArrayList<>();
        regions.forEach(r -> list.add(r.getAsJsonObject().deepCopy()));
        if (lat != 0 || lng != 0) {
            list.sort(Comparator.comparingDouble(r -> distance(lat, lng, r.get("lat").getAsDouble(), r.get("lng").getAsDouble())));
        }
        JsonArray page = new JsonArray();
        list.stream().limit(pageSize).forEach(page::add);
        JsonObject out = new JsonObject();
        out.addProperty("version", regionsVersion);
        out.add("regions", page);
        return out;
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** POST endpoints: body {timestamp,id,user_id,device_id,alias,event_key} for in-app/inbox,
     * the InAppStatistics JSON for tracking, the PushEvent JSON for statistic. */
    private JsonObject cep(String endpoint, JsonObject request) {
        record(endpoint, request);
        Device d = deviceOf(request);
        JsonObject answer = new JsonObject();
        String user = userOf(request);
        switch (endpoint) {
            case "inapp": // read by InAppEventService: event_id, messages[]
            case "nativeinapp": { // read by NativeInAppEventService: event_id, native_messages[], web_messages[]
                String event = str(request, "event_key");
                JsonArray web = new JsonArray();
                for (JsonElement m : webInApps.getOrDefault(event, new JsonArray())) {
                    JsonObject message = m.getAsJsonObject().deepCopy();
                    if (!message.has("event_key")) message.addProperty("event_key", event);
                    web.add(message);
                }
                answer.addProperty("event_id", String.valueOf(++lastEventId));
                answer.addProperty("event_key", event);
                if (endpoint.equals("inapp")) {
                    answer.add("messages", web);
                } else {
                    answer.add("native_messages", nativeInApps.getOrDefault(event, new JsonArray()).deepCopy());
                    answer.add("web_messages", web);
                }
                if (d != null) {
                    JsonObject e = new JsonObject();
                    e.addProperty("action", endpoint);
                    e.addProperty("event_key", event);
                    e.add("event_id", answer.get("event_id"));
                    d.events.add(e);
                }
                break;
            }
            case "inbox": { // read by InAppInboxEventService: event_id, messages[] with the user's status
                JsonArray messages = new JsonArray();
                for (JsonElement m : inbox) {
                    JsonObject message = m.getAsJsonObject().deepCopy();
                    String status = inboxStatus.getOrDefault(user + "/" + str(message, "template_id"),
                            str(message, "status", "UNREAD"));
                    boolean expired = message.has("expire_ts") && message.get("expire_ts").getAsLong() < System.currentTimeMillis();
                    if (status.equals("DELETED") || expired) continue;
                    message.addProperty("status", status);
                    if (!message.has("extras")) message.add("extras", new JsonArray());
                    messages.add(message);
                }
                answer.addProperty("event_id", String.valueOf(++lastEventId));
                answer.add("messages", messages);
                break;
            }
            case "tracking": { // answer not read; inbox read/unread/deleted change the user's inbox
                JsonObject tracking = request.getAsJsonObject("tracking");
                JsonObject context = request.getAsJsonObject("message_context");
                String key = tracking == null ? "" : str(tracking, "tracking_key", "");
                String status = key.equals("inbox_message_read") ? "READ" : key.equals("inbox_message_unread") ? "UNREAD"
                        : key.equals("inbox_message_deleted") ? "DELETED" : null;
                if (status != null && context != null) inboxStatus.put(user + "/" + str(context, "template_id"), status);
                if (d != null) d.statistics.add(request.deepCopy());
                break;
            }
            default: // statistic (push events); answer not read
                if (d != null) d.statistics.add(request.deepCopy());
        }
        return answer;
    }

    /** The device a CEP request is about: by user_id (dmcUserId), device_id (UDIDHashed) or alias. */
    private Device deviceOf(JsonObject request) {
        String user = str(request, "user_id"), udid = str(request, "device_id"), alias = str(request, "alias");
        for (Device d : devices.values()) {
            if ((user != null && user.equals(d.dmcUserId)) || (udid != null && udid.equals(d.udidHashed))
                    || (alias != null && alias.equals(d.alias))) {
                return d;
            }
        }
        return null;
    }

    private static String userOf(JsonObject request) {
        String user = str(request, "user_id");
        return user != null && !user.isEmpty() ? user : str(request, "alias", "");
    }

    private void record(String action, JsonObject request) {
        received.computeIfAbsent(action, a -> new ArrayList<>()).add(request.deepCopy());
    }

    private static String str(JsonObject o, String key) {
        return str(o, key, null);
    }

    private static String str(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    /** The platform's UDIDHashed of a device id (the SDK's DeviceIdProducer.udidHashed algorithm);
     * a non-hex id is hashed as text. */
    static String udidHashed(String key) {
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        String hex = key.replace("-", "");
        if (hex.matches("[0-9a-fA-F]+")) {
            hex = (hex.length() % 2 != 0 ? "0" : "") + hex + "3e92fa";
            bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[bytes.length - i - 1] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            return String.format("%064X", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the stand-in on the given port (default: a free one) and prints its base URL. */
    public static void main(String[] args) throws IOException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(stub.baseUrl());
    }
}
