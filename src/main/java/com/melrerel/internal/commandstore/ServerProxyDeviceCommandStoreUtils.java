/*
 * Turns the server's answer to a finished command into results. processCommands parses the JSON
 * body: for GetAlias it reads payload.get.alias, stores it on the command and reports it to the
 * callback; for GetCustomAttributes it collects every key of payload.get into an ordered map; for
 * commands whose error type is "SetAlias" it reads payload.dmcUserId, saves it to shared
 * preferences and applies a SetDmcUserId and then the command to the given snapshot.
 * processCommandErrors sends a failed request's message to the matching callback or to the global
 * alias error listener. The three checks are separate ifs, so one command could take more than one
 * branch.
 */
package com.melrerel.internal.commandstore;

import android.content.Context;

import com.melrerel.AliasErrorCallback;
import com.melrerel.GetAliasCallback;
import com.melrerel.GetCustomAttributesCallback;
import com.melrerel.internal.api.command.GetAlias;
import com.melrerel.internal.api.command.GetCustomAttributes;
import com.melrerel.internal.api.command.SetAlias;
import com.melrerel.internal.api.command.SetDmcUserId;
import com.melrerel.internal.command.Command;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.util.SharedPreferenceUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ServerProxyDeviceCommandStoreUtils {
    private static final String PAYLOAD_JSON_KEY = "payload";
    private static final String GET_JSON_KEY = "get";
    private static final String ALIAS_JSON_KEY = "alias";
    private static final String DMC_USER_ID_KEY = "dmcUserId";

    private static final Logger devLog = LoggerFactory.getDevLogger();

    /**
     * The command is a raw Command, so the casts below rely on instanceof; either callback may be
     * null.
     */
    static void processCommands(Context context, NetworkResponse networkResponse, Command command, DevicePersistentSnapshot persistentState,
                                GetAliasCallback getAliasCallback, GetCustomAttributesCallback getCustomAttributesCallback) {
        if (command instanceof GetAlias) {
            try {
                JSONObject json = new JSONObject(networkResponse.getBody());
                // isNull is true both for a missing key and for JSON null, so a response without
                // payload or get does nothing and fires no callback.
                if (!json.isNull(PAYLOAD_JSON_KEY)) {
                    JSONObject payloadObj = json.getJSONObject(PAYLOAD_JSON_KEY);
                    if (!payloadObj.isNull(GET_JSON_KEY)) {
                        JSONObject getObj = payloadObj.getJSONObject(GET_JSON_KEY);
                        // getString throws when alias is missing; the exception is caught below
                        // and reported through the callback's onError.
                        String alias = getObj.getString(ALIAS_JSON_KEY);
                        ((GetAlias) command).setAlias(alias);
                        if (getAliasCallback != null)
                            getAliasCallback.onSuccess(alias);
                    }
                }
            } catch (JSONException e1) {
                // Reached for a malformed body or a payload or get value that is not an object;
                // the error message goes to the callback if one is set.
                e1.printStackTrace();
                devLog.e(e1);
                if (getAliasCallback != null)
                    getAliasCallback.onError(e1.getMessage());
            }
        }
        if (command instanceof GetCustomAttributes) {
            try {
                JSONObject json = new JSONObject(networkResponse.getBody());
                if (!json.isNull(PAYLOAD_JSON_KEY)) {
                    JSONObject payloadObj = json.getJSONObject(PAYLOAD_JSON_KEY);
                    if (!payloadObj.isNull(GET_JSON_KEY)) {
                        JSONObject getObj = payloadObj.getJSONObject(GET_JSON_KEY);
                        Iterator<String> keys = getObj.keys();
                        // LinkedHashMap keeps the keys in the order the iterator returned them.
                        Map<String, String> customAttributesMap = new LinkedHashMap<>();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Android's getString turns a non-string value, such as a number, into
                            // its text form rather than failing.
                            String value = getObj.getString(key);
                            customAttributesMap.put(key, value);
                        }
                        // An empty get object leaves the command unchanged, but the callback still
                        // gets the empty map.
                        if (!customAttributesMap.isEmpty()) {
                            ((GetCustomAttributes) command).setCustomAttributes(customAttributesMap);
                        }
                        if (getCustomAttributesCallback != null)
                            getCustomAttributesCallback.onSuccess(customAttributesMap);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                devLog.e(e1);
                if (getCustomAttributesCallback != null)
                    getCustomAttributesCallback.onError(e1.getMessage());
            }
        }
        // This matches on the error-type string, not the class, so any command reporting
        // "SetAlias" comes here; only real SetAlias instances also have their alias saved.
        if (command.getCommandTypeForError().equals("SetAlias")) {
            try {
                JSONObject jsonObj = new JSONObject(networkResponse.getBody());
                if (!jsonObj.isNull(PAYLOAD_JSON_KEY)) {
                    JSONObject payloadObj = jsonObj.getJSONObject(PAYLOAD_JSON_KEY);
                    if (!payloadObj.isNull(DMC_USER_ID_KEY)) {
                        String dmcUserId = (String) payloadObj.get(DMC_USER_ID_KEY);
                        SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance(context);
                        // An empty id is not stored as the DMC id, yet it is still written into
                        // the device-info map and applied to the snapshot below.
                        if (!dmcUserId.equals("")) {
                            sp.setDmcID(dmcUserId);
                        }

                        // Read-modify-write of the stored device-info map, so its other entries
                        // are kept.
                        Map<String, String> deviceInfoValues = sp.getDMCDeviceInfoMapfromSP();
                        deviceInfoValues.put(DMC_USER_ID_KEY, dmcUserId);
                        sp.saveDMCDeviceInfoSPfromMap(deviceInfoValues);

                        if (command instanceof SetAlias) {
                            sp.setAlias(((SetAlias) command).alias);
                        }

                        Device snapshot = persistentState.getSnapshot();

                        SetDmcUserId setDmcUserId = new SetDmcUserId(dmcUserId);

                        // The id is set on the current snapshot object and then recorded through
                        // persistentState, ahead of the original command.
                        setDmcUserId.apply(snapshot);
                        persistentState.applyCommand(setDmcUserId);
                        persistentState.applyCommand(command);
                    }
                }
            } catch (JSONException e1) {
                // For SetAlias a parse error is only logged; no callback is told.
                e1.printStackTrace();
                devLog.e(e1);
            }
        }
    }

    /**
     * Only the alias and custom-attribute callbacks and the global alias error listener are
     * notified; other command types pass through untouched.
     */
    static void processCommandErrors(Exception networkResponseException, Command<Device> command, GetAliasCallback getAliasCallback,
                                     GetCustomAttributesCallback getCustomAttributesCallback) {
        if (command instanceof GetAlias && getAliasCallback != null) {
            getAliasCallback.onError(networkResponseException.getMessage());

        }
        if (command instanceof GetCustomAttributes && getCustomAttributesCallback != null) {
            getCustomAttributesCallback.onError(networkResponseException.getMessage());
        }
        if (command.getCommandTypeForError().equals("SetAlias") && AliasErrorCallback.getAliasErrorListener() != null) {
            AliasErrorCallback.getAliasErrorListener().onAliasErrorEvent("SetAlias", networkResponseException.getMessage());
            // The listener is removed after one report, so later SetAlias failures are not passed
            // on unless it subscribes again.
            AliasErrorCallback.unsubscribe();
        }
    }
}
