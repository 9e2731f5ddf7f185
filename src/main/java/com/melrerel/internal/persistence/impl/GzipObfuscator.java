package com.melrerel.internal.persistence.impl;

import android.util.Base64;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.persistence.Obfuscator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipObfuscator implements Obfuscator<String> {
    private static final int BUFFER_SIZE = 1024;
    private static final String UTF8_ENCODING = "UTF-8";
    private final Logger devLog = LoggerFactory.getDevLogger();

    @Override
    public String obfuscate(String input) {
        try {
            byte[] byteArray = convertStringToGzippedByteArray(input);
            // Base64.DEFAULT output contains line breaks. InternalStorageFilePersistence.restore
            // reads everything after the first line with its newlines intact, so these breaks
            // survive storage.
            return Base64.encodeToString(byteArray, Base64.DEFAULT);
        } catch (IOException e) {
            devLog.e(e);
        }
        return null;
    }

    private byte[] convertStringToGzippedByteArray(String input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(out);
        gzipOutputStream.write(input.getBytes(UTF8_ENCODING)); // convert string to unzipped byte array
        // Closing finishes the GZIP stream by writing the trailer that GZIPInputStream checks when
        // reading.
        gzipOutputStream.close(); // MUST call close here. otherwise we'll not get complete output.
        return out.toByteArray();
    }

    @Override
    public String deobfuscate(String base64zippedString) {
        // Invalid Base64 makes Base64.decode throw IllegalArgumentException outside the
        // IOException handler, so it reaches the caller; GsonSerializer's catch turns it into
        // null.
        ByteArrayInputStream inputStream = decodeBase64ToByteArrayStream(base64zippedString);
        try {
            GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
            ByteArrayOutputStream resultStream = unzipStream(gzipInputStream);
            return resultStream.toString(UTF8_ENCODING); // convert unzipped bytearray to string
        } catch (IOException e) {
            devLog.e(e);
        }
        return null;
    }

    private ByteArrayInputStream decodeBase64ToByteArrayStream(String obfuscated) {
        byte[] bytes = Base64.decode(obfuscated, Base64.DEFAULT);
        return new ByteArrayInputStream(bytes);
    }

    private ByteArrayOutputStream unzipStream(GZIPInputStream gzipInputStream) throws IOException {
        ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
        bufferedReadStream(gzipInputStream, resultStream);

        return resultStream;
    }

    private void bufferedReadStream(GZIPInputStream gzipInputStream, ByteArrayOutputStream resultStream) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;

        // read returns -1 at the end of the compressed data, which stops the loop; each chunk is
        // appended in order.
        while ((len = gzipInputStream.read(buffer)) > 0) {
            resultStream.write(buffer, 0, len);
        }
    }
}
