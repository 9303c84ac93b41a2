/*
 * Sends one HTTP request through HttpURLConnection and returns its status code and response
 * headers. Any failure is turned into an HttpException that carries a numeric code. request gets a
 * configured connection from createConnection, then sets the verb, adds headers, writes the
 * optional body, reads the status, and copies the headers. HttpException.getMsg turns the code
 * back into a prefixed, readable message.
 */
package com.obbedex.services.external.hex;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

public class HttpRequester {

	/**
	 * The method value picks the verb: 0 sets GET, 1 sets POST, and any other value sets neither,
	 * so the connection keeps its default. Both timeouts are in milliseconds.
	 */
	public static HttpResponse request(int method, String url,
			HashMap<String, String> headers, byte[] requestData,
			int connectTimeout, int readTimeout) throws HttpException {

		try {
			HttpURLConnection conn = createConnection(url, connectTimeout,
					readTimeout);

			if (method == 0) {
				conn.setRequestMethod("GET");
			} else if (1 == method) {
				conn.setRequestMethod("POST");
			}
			// if we have headers, add them to the request
			if (headers != null && headers.size() > 0) {
				for (String key : headers.keySet()) {
					conn.addRequestProperty(key, headers.get(key));
				}
			}

			// send data if available
			if (requestData != null) {
				// Output must be enabled before getOutputStream is called. A body is sent whenever
				// requestData is non-null, even when the array is empty.
				conn.setDoOutput(true);
				DataOutputStream out = new DataOutputStream(
						conn.getOutputStream());
				out.write(requestData);
				out.close();
			}

			// get response code and data
			HttpResponse response = new HttpResponse();
			// getResponseCode returns -1 when the reply is not valid HTTP. That case is thrown as
			// an IOException, so it reaches the caller as code 3.
			response.statusCode = conn.getResponseCode();
			if (response.statusCode == -1) {
				throw new IOException(
						"Could not retrieve response code from HttpUrlConnection.");
			}
			InputStream responseStream;
			// getInputStream throws for error statuses such as 404. The error stream is read
			// instead, and it can be null when there is no body.
			try {
				responseStream = conn.getInputStream();
			} catch (IOException ex) {
				responseStream = conn.getErrorStream();
			}
			if (responseStream != null) {
				CommonUtils.readAllBytes(responseStream);
			}

			// load headers from response to HttpResponse
			response.headers = new HashMap<String, String>();
			// getHeaderField(key) returns one value per name, so repeated headers collapse into a
			// single entry. HttpURLConnection reports the status line under a null key, which
			// HashMap accepts.
			for (Map.Entry<String, List<String>> entry : conn
					.getHeaderFields().entrySet()) {
				response.headers.put(entry.getKey(),
						conn.getHeaderField(entry.getKey()));
			}
			return response;
		}catch (IllegalStateException ex) {
			throw new HttpException(2,
					ex.getMessage());
		} catch (SSLException ex) {
			throw new HttpException(6,
					ex.getMessage());
		} catch (IllegalAccessError ex) {
			throw new HttpException(3,
					ex.getMessage());
		} catch (UnsupportedEncodingException ex) {
			throw new HttpException(1,
					ex.getMessage());
		} catch (ProtocolException ex) {
			throw new HttpException(4,
					ex.getMessage());
		} catch (NullPointerException ex) {
			throw new HttpException(9,
					ex.getMessage());
		} catch (IOException ex) {
			throw new HttpException(3,
					ex.getMessage());
		}
	}

	/**
	 * Create a simple connection.
	 */
	private static HttpURLConnection createConnection(String urlStr,
			int httpTimeout, int httpReadTimeout)
					throws IOException {

		// openConnection does not connect yet, so these settings take effect before request sends
		// anything. A URL whose scheme does not give an HttpURLConnection fails this cast.
		HttpURLConnection conn = (HttpURLConnection) new URL(urlStr)
		.openConnection();
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		conn.setConnectTimeout(httpTimeout);
		conn.setReadTimeout(httpReadTimeout);
		conn.setUseCaches(false);
		conn.setDoInput(true);
		return conn;
	}

	// Inner
	public static final class HttpResponse {
		// Fields
		public int statusCode;
		public HashMap<String, String> headers;
	}

	public static final class HttpException extends Exception {
		// Fields
		private int code;
		private String message;

		// Constructors
		public HttpException(int code, String message) {
			// The superclass message holds only the code, for example "Error Code: 6". The detail
			// text is kept separately for getMsg.
			super("Error Code: " + code);
			this.code = code;
			this.message = message;
		}

		// Methods
		public int getCode() {
			return code;
		}

		public String getMsg() {
			String result;

			// The code plus the stored detail gives the text: code 6 with "x" gives "No peer
			// certificate: x". Codes 6 and 8 share one text, and codes with no case fall to
			// "Unknown error".
			switch (this.code) {
			case 1:
				result = "Unsupported parameter encoding: " + this.message;
				break;

			case 2:
				result = "Server error: " + this.message;
				break;

			case 3:
				result = "Server read error: " + this.message;
				break;

			case 4:
				result = "Client protocol error: " + this.message;
				break;

			case 5:
				result = "Request method not allowed: " + this.message;
				break;

			case 6:
			case 8:
				result = "No peer certificate: " + this.message;
				break;

			case 9:
				result = "Illegal paramters" + this.message;
				break;

			default:
				result = "Unknown error: " + this.message;
				break;
			}

			return result;
		}
	}

}
