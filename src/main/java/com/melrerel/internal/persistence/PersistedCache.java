package com.melrerel.internal.persistence;

import com.melrerel.internal.eventbus.EventProducerPrototype;

/**
 * Base interface for objects that have persisted initialization data.
 * In the init event they should always emit an event that contains a boolean that states whether restoring took place.
 */
@EventProducerPrototype(eventClass = Boolean.class, mandatory = true)
public interface PersistedCache {
	/**
	 * @return whether initialization finished (i.e. data restored)
	 */
	boolean isInitialized();

	/**
	 * @return the event key that is used by this cache for initialization.
	 */
	String getInitEventKey();
}
