package com.melrerel.internal.persistence.store;

import android.util.Base64;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.persistence.Obfuscator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ObfuscatorImpl implements Obfuscator {
	private final Logger logger = LoggerFactory.getSilentLogger();
	private static final int BUFFER_SIZE = 1024;
	private static final String CHARSET_NAME = "UTF-8";

	public String compressAndEncode(String plain) {
		try {
			// Base64.DEFAULT inserts line breaks into long output; decoding with the same flag
			// accepts them.
			return Base64.encodeToString(gzipCompress(plain), Base64.DEFAULT);
		} catch (IOException e) {
			logger.error(e);
			return null;
		}
	}

	private byte[] gzipCompress(String plain) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gzipOutputStream = new GZIPOutputStream(baos);
		gzipOutputStream.write(plain.getBytes(CHARSET_NAME));
		// close must come before toByteArray, because it finishes the GZIP stream and writes its
		// trailer, without which the bytes are incomplete.
		gzipOutputStream.close();
		return baos.toByteArray();
	}


	public String decodeAndDecompress(String encoded) {
		ByteArrayInputStream bais = decodeBase64(encoded);
		try {
			ByteArrayOutputStream gunzip = gunzip(new GZIPInputStream(bais));
			return gunzip.toString(CHARSET_NAME);
		} catch (IOException e) {
			logger.error(e);
			return null;
		}
	}

	private ByteArrayInputStream decodeBase64(String encoded) {
		// Malformed Base64 surfaces as an IllegalArgumentException from Base64.decode, not as the
		// IOException caught by the caller.
		byte[] decode = Base64.decode(encoded, Base64.DEFAULT);
		return new ByteArrayInputStream(decode);
	}

	private ByteArrayOutputStream gunzip(GZIPInputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyStream(in, out);
		return out;
	}

	private void copyStream(GZIPInputStream in, ByteArrayOutputStream out) throws IOException {
		int len;
		byte[] buffer = new byte[BUFFER_SIZE];
		// read returns -1 at end of stream; the > 0 test also stops the loop on a zero-length
		// read.
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
	}

	@Override
	public Object deobfuscate(Object str) {
		return decodeAndDecompress((String) str);
	}

	@Override
	public Object obfuscate(Object str) {
		return compressAndEncode((String) str);
	}
}
