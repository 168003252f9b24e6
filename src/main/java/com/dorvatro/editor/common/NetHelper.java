package com.dorvatro.editor.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetHelper {
	/**
	 * Applies to connecting and to each read separately, so a slow but steady body has no overall
	 * limit.
	 */
	static final int TIMEOUT_MILLIS = 15000;

	/**
	 * Sends a GET request.
	 * 
	 * @return The body of the answer, read as UTF-8.
	 * @throws IOException
	 *             When the server cannot be reached or does not answer 200 OK.
	 */
	public static String connectForAnswer(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			// The answer is refused before its body is read; the IOException names the status and
			// the address.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				// The whole body is collected before decoding, so a UTF-8 character split across
				// two reads stays intact.
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			// Disconnects even when the status check or the read throws.
			connection.disconnect();
		}
	}
}
