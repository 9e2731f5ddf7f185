/*
 * Represents one analytics event: a name, a read-only attribute map, the creation time in
 * milliseconds, and a random UUID. The UUID serves as its network id and as its identity. Two
 * events are equal only when their ids match.
 */
package com.melrerel.analytics;

import androidx.annotation.RestrictTo;

import com.melrerel.internal.network.Networkable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP;

@RestrictTo(LIBRARY_GROUP)
public class Event implements Networkable {

    public final String name;
    public final Map<String, String> attributes;
    public final long time;

    private final String eventId;


    /**
     * Create a new Melrerel Event.
     * @param name              A string that names the event
     * @param attributes        A map with event attributes
     */
    public Event(String name, Map<String, String> attributes){
        this.name = name;

        if (attributes == null){
            attributes = new HashMap<>();
        }
        // Null attributes become an empty map. The unmodifiable wrapper is a view, so later
        // changes to the caller's map still show through it.
        this.attributes = Collections.unmodifiableMap(attributes);

        time = System.currentTimeMillis();
        // Each instance gets a fresh random id, so two events built from identical input are still
        // unequal.
        eventId = UUID.randomUUID().toString();
    }

    @Override
    public String getId() {
        return eventId;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) return false;

        return (other == this || (other instanceof Event && eventId.equals(((Event) other).eventId)));
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (attributes != null ? attributes.hashCode() : 0);
        // Folds the 64-bit time into an int by XORing its high and low halves.
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + (eventId != null ? eventId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Event{" +
                "name='" + name + '\'' +
                ", attributes=" + attributes +
                ", time=" + time +
                ", eventId='" + eventId + '\'' +
                '}';
    }
}
