/*
 * Handles date attribute commands by overriding createSetRequest. Each Date value is first
 * formatted as text, then the inherited toJsonObject builds the payload and buildRequest sends it
 * under the event name "set". createNetworkRequest is repeated here, but it dispatches to the same
 * overridden method.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.command.SetAttributes;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * create request for {@link com.melrerel.internal.api.command.SetCustom.DateAttribute} call.
 */

public class SetDateAttributesRequest extends SetAttributesRequest {

    /**
     * Redeclared here because the parent's constant is private.
     */
    private static final String SET_EVENT = "set";

    /**
     * Creates object instance with basic request parameters.
     */
    public SetDateAttributesRequest(String appKey, String appSecret, String appRegion) {
        super(appKey, appSecret, appRegion);
    }

    /**
     * create call for {@link com.melrerel.internal.api.command.SetAttributes} Network command
     *
     * @param command SetAttributes
     * @return NetworkRequest
     */
    @Override
    public NetworkRequest createSetRequest(SetAttributes command) {
        String eventName = SET_EVENT;
        JSONObject payload = toJsonObject(formatDates(command.getKeyValuePairs()));

        return buildRequest(eventName, payload, command);
    }

    /**
     * Builds a new map with the same keys and each date replaced by its formatted string; the
     * command's own map is not changed.
     */
    private Map<String, String> formatDates(Map<String, Date> dates)
    {
        Map<String, String> res = new HashMap<String, String>();
        for (Map.Entry<String,Date> entry : dates.entrySet())
        {
            String formattedDate = formatDate(entry.getValue());
            res.put(entry.getKey(), formattedDate);
        }

        return res;
    }

    private String formatDate(Date date)
    {
        // Creates a new formatter on each call because SimpleDateFormat is not thread-safe. It
        // uses the default time zone and gives year-month-day, a literal T, then 24-hour time to
        // the second, with no zone offset.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        return sdf.format(date);
    }

    @Override
    public NetworkRequest createNetworkRequest(Networkable networkable) {
        return createSetRequest((SetAttributes)networkable);
    }
}
