/*
 * Stores objects in app-private files, one per key, named persistence_<key>.data. Each file holds
 * the object's class name on its first line and the serializer's output after it. save and load
 * check the key on the caller's thread, then hand a SaveOperation or LoadOperation to the
 * PersistenceScheduler under that key. With SingleThreadPerKeyScheduler, operations on one key run
 * one at a time in submission order. Saving null deletes the file, and load results arrive only
 * through the listener.
 */
package com.melrerel.internal.persistence.impl;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.persistence.PersistenceScheduler;
import com.melrerel.internal.persistence.Serializer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public class InternalStorageFilePersistence implements Persistence {

    private final Logger log = LoggerFactory.getLogger();
    private final Logger devLog = LoggerFactory.getDevLogger();

    private final Serializer<String> serializer;

    /**
     * Holds the application context weakly; every file operation goes through getContext, which
     * throws once the reference has been cleared.
     */
    private final WeakReference<Context> contextReference;
    private static final String PERSISTENCE_PREFIX = "persistence_";
    private static final String DEFAULT_ENCODING = "UTF-8";
    private final PersistenceScheduler persistenceScheduler;

    public InternalStorageFilePersistence(Context context, Serializer<String> serializer,
                                          PersistenceScheduler scheduler) {
        this.serializer = serializer;
        Context appContext = context.getApplicationContext();
        contextReference = new WeakReference<>(appContext);

        persistenceScheduler = scheduler;

    }


    @Override
    public void save(String key, Object value) {
        // Checked before scheduling, so a null or empty key fails at the call site with
        // IllegalArgumentException rather than inside the background task.
        validateKey(key);

        persistenceScheduler.sendPersistenceMessage(key, new SaveOperation(key, value));
    }

    private void validateKey(String key) {
        if (TextUtils.isEmpty(key)) {
            devLog.e("key must not be empty");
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
                if (value != null) {
                    // The runtime class is recorded, not the declared type; loadObject later
                    // demands an exact name match against it.
                    String className = value.getClass().getName();
                    String serializedObject = serializer.serialize(value);
                    // A failed serialization leaves the stored file as it was.
                    if (serializedObject == null) {
                        devLog.e("cannot serialize " + key);
                        return;
                    }

                    store(key, className, serializedObject);
                } else {
                    // Null means remove: the key's file is deleted rather than written.
                    erase(key);
                }
            } catch (Exception e) {
                devLog.e(e);
            }
        }

        @Override
        public String toString() {
            return "SaveOperation[" + key + "]";
        }
    }

    private void store(String key, String className, String serializedObject) {
        String fileName = getFileName(key);

        Context context = getContext();
        try {
            // MODE_PRIVATE replaces any earlier contents, so each save overwrites the whole file.
            FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // Example: an object of class a.b.Foo is stored as "a.b.Foo", a newline, then the
            // serialized text.
            String contentToBeWritten = className + "\n" + serializedObject;
            try {
                fileOutputStream.write(contentToBeWritten.getBytes(DEFAULT_ENCODING));
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
            devLog.d("Saved data to file " + fileName);
            devLog.d(ellipsize(contentToBeWritten));
        } catch (FileNotFoundException e) {
            devLog.e(e,"Can't find persistence file");
        } catch (IOException e) {
            devLog.e(e,"Can't write to persistence file");
        }
    }

    @NonNull
    private String ellipsize(String string) {
        // Example: a 1200-character string becomes its first 500 characters followed by "...
        // (total:1200 chars)"; strings of 500 characters or fewer are returned unchanged.
        return string.length() > 500 ? (string.substring(0, 500) + "... (total:" + string.length() + " chars)") : string;
    }

    private Context getContext() {
        Context context = contextReference.get();
        if (context == null) {
            devLog.e("Tried calling persistence without context");
            throw new IllegalArgumentException("Tried calling persistence without context");
        }
        return context;
    }

    private void erase(String key) {
        String fileName = getFileName(key);

        Context context = getContext();
        // deleteFile returns false when no such file exists, for instance when a key is erased
        // twice; that case is only logged.
        boolean deleted = context.deleteFile(fileName);
        if (!deleted) {
            devLog.d("Can't delete file for key" ,key,fileName);
        }
    }

    @Override
    public <T> void load(String key, Class<T> typeToken, PersistenceLoadListener<T> listener) {
        validateKey(key);
        persistenceScheduler.sendPersistenceMessage(key, new LoadOperation<>(key, typeToken, listener));
    }

    private class LoadOperation<T> implements Runnable {
        private final String key;
        private final PersistenceLoadListener<T> listener;
        private final Class<T> typeToken;

        public LoadOperation(String key, Class<T> typeToken, PersistenceLoadListener<T> listener) {
            this.key = key;
            this.typeToken = typeToken;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                devLog.d("loading",key);
                T object = loadObject(key, typeToken);
                // onLoadFinished receives null when there is no file, the file is empty, the class
                // does not match or deserialization failed. onLoadFailed sees exceptions that
                // escape loadObject, and one thrown by onLoadFinished itself.
                listener.onLoadFinished(object);
            } catch (Exception e) {
                devLog.e(e);
                listener.onLoadFailed(e);
            }
        }

        @Override
        public String toString() {
            return "LoadOperation[" + key + "]";
        }
    }

    private static class StoredData {
        String className;
        String serializedObject;
    }

    private <T> T loadObject(String key, Class<T> typeToken) throws ClassCastException {
        StoredData storedData = restore(key);
        if (storedData == null || storedData.className == null) {
            devLog.d("No stored data for key", key);
            return null;
        } else {
            // Class names are compared exactly, so data saved as an ArrayList and loaded with
            // List.class counts as a mismatch and yields null.
            if (typeToken.getName().equals(storedData.className)) {
                try {
                    T value = serializer.deSerialize(storedData.serializedObject, typeToken);
                    return value;
                } catch (Exception e) {
                    devLog.e("cannot deserialize " + key);
                    devLog.e(e);
                    return null;
                }
            } else {
                devLog.e("Found class", storedData.className, "expected", typeToken.getName());
                return null;
            }
        }
    }

    private String getFileName(String key) {
        // The key is placed in the name unescaped, so distinct keys map to distinct files and the
        // key must be valid as part of a file name.
        return PERSISTENCE_PREFIX + key + ".data";
    }

    private StoredData restore(String key) {
        String fileName = getFileName(key);
        Context context = getContext();

        final StringBuilder sb = new StringBuilder();
        String className;
        try {
            FileInputStream fileInputStream = context.openFileInput(fileName);
            try {
                final InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, DEFAULT_ENCODING);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                // first line holds the class name, the rest is the serialized object
                className = bufferedReader.readLine();
                // readLine consumed only the first line and its terminator. The loop below copies
                // the rest as raw characters, so line breaks inside the payload, such as those in
                // Base64 output, are kept.
                final char[] buffer = new char[1024];

                int charsRead;
                while ((charsRead = bufferedReader.read(buffer)) > 0) {
                    sb.append(buffer, 0, charsRead);
                }
                bufferedReader.close();
            } finally {
                fileInputStream.close();
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException must be caught before its superclass IOException. A missing
            // file is the normal no-data case, so it is logged at info level only.
            devLog.i("Can't find persistence file", fileName);
            return null;
        } catch (IOException e) {
            devLog.e(e,"Can't read from persistence file");
            return null;
        }
        // Reached only after a complete read; className is null when the file was empty.
        StoredData data = new StoredData();
        data.className = className;
        data.serializedObject = sb.toString();
        devLog.d("Restored", data.className, ellipsize(data.serializedObject));
        return data;
    }

}
