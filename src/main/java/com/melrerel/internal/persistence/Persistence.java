/*
 * Key-value object store; load reports its result or failure through a listener instead of
 * returning it.
 */
package com.melrerel.internal.persistence;

public interface Persistence {
	void save(String key, Object obj);

	<T> void load(String key, Class<T> type, PersistenceLoadListener<T> listener);

	interface PersistenceLoadListener<T> {
		void onLoadFinished(T data);

		void onLoadFailed(Exception e);
	}
}
