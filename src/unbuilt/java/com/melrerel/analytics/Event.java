/*
 * Analytics event holding a name, a read-only attribute map, its creation time in epoch
 * milliseconds and a random UUID that serves as its network id.
 */
package com.melrerel.analytics;

import com.melrerel.internal.network.Networkable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Event implements Networkable {
	public final String name;
	public final Map<String, String> attributes;
	public final long time;

	private final String eventId;

	public Event(String name, Map<String, String> attributes) {
		this.name = name;
		if (attributes == null) attributes = new HashMap<>();
		// Null attributes become an empty map first. The unmodifiable wrapper is a view, so
		// changes the caller later makes to its own map still show through.
		this.attributes = Collections.unmodifiableMap(attributes);
		this.time = System.currentTimeMillis();
		this.eventId = UUID.randomUUID().toString();
	}

	@Override
	public String getId() {
		return this.eventId;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		if (o == this) return true;
		// Identity rests on eventId alone, so two events built with the same name and attributes
		// are still unequal.
		return (o instanceof Event) && eventId.equals(((Event) o).eventId);
	}

	@Override
	public int hashCode() {
		int result = (name != null ? name.hashCode() : 0);
		result = 31 * result + (attributes != null ? attributes.hashCode() : 0);
		// XOR folds the 64-bit time into an int, so a time of 2^32+5 contributes 4.
		result = 31*result + (int) (time ^ (time >>> 32));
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
