/*
 * Prepares custom date attributes for the "set" action. Each Date value is formatted into a string
 * while the keys are kept as they are. The resulting map goes through the inherited
 * getInternalJson before create builds the request.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.command.SetAttributes;
import com.melrerel.internal.network.NetworkRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * converting date attributes to string values for a set network request
 */
public class CustomDateFieldRequestFactory extends SetAttributesRequestFactory {
    private static final String SET_CUSTOM_FIELD_KEY = "set";

    public CustomDateFieldRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
    }

    @Override
    public NetworkRequest createNetworkRequest(SetAttributes setCustomFieldCommand) {
        Map<String, Date> originalKeyValuePair = setCustomFieldCommand.getKeyValuePairs();
        Map<String, String> stringifiedKeyValuePair = convertDateToString(originalKeyValuePair);
        JSONObject fieldsJson = getInternalJson(stringifiedKeyValuePair);
        return create(SET_CUSTOM_FIELD_KEY, fieldsJson, setCustomFieldCommand);
    }

    private Map<String, String> convertDateToString(Map<String, Date> originalKeyValuePair) {
        // Builds a new map and leaves the command's own map unchanged.
        Map<String, String> stringifiedKeyValuePair = new HashMap<String, String>();

        Set<Map.Entry<String, Date>> entries = originalKeyValuePair.entrySet();
        for (Map.Entry<String, Date> entry: entries) {
            String stringDate = convertToString(entry.getValue());
            stringifiedKeyValuePair.put(entry.getKey(), stringDate);
        }

        return stringifiedKeyValuePair;
    }

    private String convertToString(Date date) {
        // A new formatter per call means no SimpleDateFormat instance is shared across calls or
        // threads. The pattern has no milliseconds and no zone offset, and formatting uses the
        // JVM's default time zone, so 14:05:09.750 local time is written ending in T14:05:09.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String dateString = formatter.format(date);
        return dateString;
    }
}
