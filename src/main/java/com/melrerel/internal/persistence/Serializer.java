/*
 * Converts objects to a content form T and back to a requested class.
 */
package com.melrerel.internal.persistence;

public interface Serializer<T> {
	T serialize(Object object);

	<O> O deSerialize(T content, Class<O> type);
}
