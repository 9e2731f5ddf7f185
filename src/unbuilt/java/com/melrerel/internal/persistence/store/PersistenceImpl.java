/*
 * Stores objects as private app files named after a key and reads them back. All file work runs in
 * Runnables handed to a PersistenceScheduler together with that key. save and load validate the
 * key on the caller's thread, then queue a SaveOperation or LoadOperation. Each file holds the
 * object's class name on its first line and the Serializer's string output after it. restore
 * returns the object only when that class name matches the requested type exactly. Only a weak
 * reference to the application context is kept, so operations throw once it is gone.
 */
package com.melrerel.internal.persistence.store;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.persistence.PersistenceScheduler;
import com.melrerel.internal.persistence.Serializer;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public class PersistenceImpl implements Persistence {
	private final Logger traceLogger = LoggerFactory.getLogger();
	private final Logger logger = LoggerFactory.getSilentLogger();
	private static final String FILE_PREFIX = "persistence_";
	private static final String CHARSET_NAME = "UTF-8";
	private final WeakReference<Context> contextRef;
	private final Serializer<String> serializer;
	private final PersistenceScheduler scheduler;

	public PersistenceImpl(Context context, Serializer<String> serializer, PersistenceScheduler scheduler) {
		this.serializer = serializer;
		// Holding the application context means the weak reference points at the process-wide
		// context, not at a short-lived one such as an Activity.
		Context appContext = context.getApplicationContext();
		contextRef = new WeakReference<>(appContext);
		this.scheduler = scheduler;
	}

	@Override
	public void save(String key, Object obj) {
		validateKey(key);

		// Serializing and writing happen later, inside SaveOperation.run, not on this thread.
		scheduler.sendPersistenceMessage(key, new SaveOperation(key, obj));
	}

	private void validateKey(String key) {
		// TextUtils.isEmpty rejects both null and the empty string.
		if (TextUtils.isEmpty(key)) {
			logger.error("key must not be empty");
			throw new IllegalArgumentException("key must not be empty");
		}
	}

	private class SaveOperation implements Runnable {
		private final String key;
		private final Object value;

		public SaveOperation(String key, Object value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public void run() {
			try {

				// A null value means delete: save(key, null) removes the stored file instead of
				// writing one.
				if (value != null) {
					// The runtime class name is stored, so a subclass instance is recorded under
					// its own name, and restore later compares against exactly that name.
					String className = value.getClass().getName();
					String data = serializer.serialize(value);
					if (data == null) {
						logger.error("cannot serialize " + key);
						return;
					}
					writeFile(key, className, data);
				} else {
					deleteData(key);
				}
			} catch (Exception e) {
				// Failures are only logged; the caller of save receives no signal.
				logger.error(e);
			}
		}

		@Override
		public String toString() {
			return "SaveOperation[" + key + "]";
		}
	}

	/**
	 * currently the format of the files is
	 * <line>classname
	 * <rest of the content> - json
	 * The class name is needed to know which class should be deserialized
	 *
	 * @param filename  persistence key the file name is derived from
	 * @param className name of the stored object's class
	 * @param contents  serialized object
	 */
	private void writeFile(String filename, String className, String contents) {
		filename = fileNameFor(filename);
		Context context = getContext();

		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any existing file, so each save fully overwrites the previous
			// record.
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			// Only the first line is read back as the class name, so the payload may itself
			// contain line breaks.
			String content = className + "\n" + contents;
			fos.write(content.getBytes(CHARSET_NAME));
			fos.flush();
			fos.close();
			logger.debug("Saved data to file " + filename);
			logger.debug(truncateForLog(content));
		} catch (FileNotFoundException e) {
			logger.error(e, "Can't find persistence file");
		} catch (IOException e) {
			logger.error(e, "Can't write to persistence file");
			closeQuietly(fos);
		}
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException ignored) {
		}
	}

	@NonNull
	private String truncateForLog(String content) {
		// For a 1200-character string this keeps the first 500 characters and appends "...
		// (total:1200 chars)".
		if (content.length() > 500)
			content = content.substring(0, 500) + "... (total:" + content.length() + " chars)";
		return content;
	}

	private Context getContext() {
		Context context = contextRef.get();
		// Once the weak reference has been cleared, every file operation fails here with
		// IllegalArgumentException.
		if (context == null) {
			logger.error("Tried calling persistence without context");
			throw new IllegalArgumentException("Tried calling persistence without context");
		}
		return context;
	}

	private void deleteData(String typeName) {
		String filename = fileNameFor(typeName);
		// deleteFile returns false when no file exists, so deleting a key that was never saved
		// only logs at debug level.
		if (!getContext().deleteFile(filename))
			logger.debug("Can't delete file for key", typeName, filename);
	}

	@Override
	public <T> void load(String key, Class<T> type, PersistenceLoadListener<T> listener) {
		validateKey(key);
		scheduler.sendPersistenceMessage(key, new LoadOperation<>(key, type, listener));
	}

	private class LoadOperation<T> implements Runnable {
		private final String key;
		private final Class<T> type;
		private final PersistenceLoadListener<T> listener;

		public LoadOperation(String key, Class<T> type, PersistenceLoadListener<T> listener) {
			this.key = key;
			this.type = type;
			this.listener = listener;
		}

		@Override
		public void run() {
			try {
				logger.debug("loading", key);
				T restored = restore(key, type);
				// A missing file, a class mismatch or a deserialization error still counts as a
				// finished load, and the listener receives null.
				listener.onLoadFinished(restored);
			} catch (Exception e) {
				logger.error(e);
				// Reached for exceptions thrown out of restore, such as a missing context, and
				// also when onLoadFinished itself throws, so both callbacks can fire.
				listener.onLoadFailed(e);
			}
		}

		@Override
		public String toString() {
			return "LoadOperation[" + key + "]";
		}
	}

	private static class StoredRecord {
		String className;
		String data;
	}

	private <T> T restore(String key, Class<T> type) throws ClassCastException {
		StoredRecord raw = readFile(key);
		T obj = null;
		if (raw == null || raw.className == null) {
			logger.debug("No stored data for key", key);
		} else if (type.getName().equals(raw.className)) {
			try {
				obj = serializer.deSerialize(raw.data, type);
			} catch (Exception e) {
				logger.error("cannot deserialize " + key);
				logger.error(e);
			}
		} else {
			logger.error("Found class", raw.className, "expected", type.getName());
		}
		return obj;
	}

	/**
	 * For example, key "settings" becomes persistence_settings.data; keys are used as-is, so they
	 * must be valid file names without path separators.
	 */
	private String fileNameFor(String name) {
		return FILE_PREFIX + name + ".data";
	}

	private StoredRecord readFile(String key) {
		key = fileNameFor(key);
		Context context = getContext();
		FileInputStream fis = null;
		StringBuilder sb = new StringBuilder();
		String className;
		try {
			fis = context.openFileInput(key);
			InputStreamReader isr = new InputStreamReader(fis, CHARSET_NAME);
			BufferedReader reader = new BufferedReader(isr);
			// readLine returns null for an empty file, which restore treats as having no stored
			// data.
			className = reader.readLine();
			char[] buff = new char[1024];
			int read;
			// The rest of the file after the header line is copied verbatim, keeping any newlines
			// in the payload.
			while ((read = reader.read(buff)) > 0) {
				sb.append(buff, 0, read);
			}
			reader.close();
		} catch (FileNotFoundException e) {
			logger.info("Can't find persistence file", key);
			return null;
		} catch (IOException e) {
			logger.error(e, "Can't read from persistence file");
			closeQuietly(fis);
			return null;
		}
		StoredRecord restored = new StoredRecord();
		restored.className = className;
		restored.data = sb.toString();
		logger.debug("Restored", restored.className, truncateForLog(restored.data));
		return restored;
	}
}
