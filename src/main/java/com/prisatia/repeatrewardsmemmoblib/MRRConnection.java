package com.prisatia.repeatrewardsmemmoblib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts an XML body over HTTP and returns the reply body as a single string.
 */
public class MRRConnection {
	
	public static final String DEBUG_TAG = "RR";
	
	
	// Given a URL, establishes an HttpUrlConnection and retrieves
	// the web page content as a InputStream, which it returns as
	// a string.
	public String downloadUrl(String myurl, String xmlToSend)
			throws IOException {
		
		InputStream is = null;
		// len is passed to readIt, which ignores it; the reply is read whole.
		int len = 500000;

		try {
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			// Connecting and reading each time out after 12 seconds.
			conn.setConnectTimeout(12000 );
			conn.setReadTimeout(12000 );
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");

			OutputStreamWriter wr= new OutputStreamWriter(conn.getOutputStream());
			wr.write(xmlToSend);
			wr.flush();		
			
			// This sends the request. On an error status getInputStream throws, is stays null, and
			// readIt then fails, so the catch below returns the exception text.
			conn.getResponseCode();
			
			try {
				is = conn.getInputStream();
			} catch(Exception e) {
					
				e.toString();
				
			}
			
			// Convert the InputStream into a string
			String contentAsString = readIt(is, len);

			
			return contentAsString;

			// Makes sure that the InputStream is closed after the app is
			// finished using it.
		} catch (Exception e) {
			// Most failures are returned as text rather than thrown, so callers receive a non-XML
			// string instead of an IOException.
			return e.getMessage()+e.getLocalizedMessage()+e.toString();
			
		} finally {
			if (is != null) {
				is.close();				
			}			
		}
	}

	// Reads an InputStream and converts it to a String.
	public String readIt(InputStream stream, int len) throws IOException,
			UnsupportedEncodingException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				stream));
		StringBuilder out = new StringBuilder();
		String line;
		// readLine strips line breaks, so the lines of the reply are joined with no separator.
		while ((line = reader.readLine()) != null)
			out.append(line);
		return out.toString();
	}
		

}
