/*
 * Performs blocking HTTP requests with HttpURLConnection and returns the response body as a single
 * string. A GET carries its parameters as a URL query built by encodeUrl. Any other method is sent
 * as a POST with a multipart/form-data body, built by encodePostBody around a fixed boundary. The
 * Bundle overloads only copy entries into a map and delegate to the Map versions. A status other
 * than 200 surfaces as HttpException, which GaeaGameException maps to code 1002; a 200 body is
 * read whole by read.
 */
package com.welbetec.gaeagame.lib.http;

import android.os.Bundle;

import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GaeaHttpUtil {
	
	private static final String TAG = "GaeaHttpUtil";

	  public static String openUrl(String url, String method, Bundle params, String uspName, String sdkVersion)
	    throws MalformedURLException, IOException
	  {
	    // Copies each entry through getString, so a Bundle value that is not a String becomes null
	    // and is later dropped by the encoders' instanceof String checks.
	    Map<String, String> map = new HashMap<String, String>();
	    Iterator<String> iterator = params.keySet().iterator();
	    while (iterator.hasNext()) {
	      String key = iterator.next();
	      map.put(key, params.getString(key));
	    }
	    return openUrl(url, method, map, uspName, sdkVersion);
	  }

	  public static String openUrl(String url, String method, Map<String, String> params, String uspName, String sdkVersion)
	    throws MalformedURLException, IOException, HttpException
	  {
	    // Only a GET with non-null params gets a query: a base URL with {a:"1"} becomes the base
	    // plus "?a=1". Other methods keep the URL and send their params in the body.
	    url = method.equals("GET") && params != null ? url  + "?" + encodeUrl(params) : url;
	    
	    GaeaLog.d(TAG, method + " URL: " + url);
	    
	    HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
	    
	    // The system http.agent property is prefixed to the SDK name and version; if that property
	    // is unset, the concatenation inserts the text null.
	    conn.setRequestProperty("User-Agent", System.getProperties().getProperty("http.agent") + " GaeaGame Android SDK " + sdkVersion);
	    
	    if (!uspName.equals("")) {
	      conn.setRequestProperty("Accept",uspName);
	    }
	    
	    // Any method other than GET, for example PUT, is sent as POST, and the 20-second connect
	    // timeout is set only on this path.
	    if (!method.equals("GET")) {
	    	
	      Bundle dataparams = new Bundle();
	      
	      Iterator<String> it = params.keySet().iterator();
	      
	      while (it.hasNext()) {
	        String key = it.next();
	        Object value = params.get(key);
	        GaeaLog.d(TAG, key+" : "+value);
	        if ((value instanceof byte[])) {
	          dataparams.putByteArray(key, (byte[])value);
	        }
	      }

	      conn.setConnectTimeout(20000);
	      conn.setRequestMethod("POST");
	      conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f");
	      
	      conn.setDoOutput(true);
	      
	      conn.setDoInput(true);
	      
	      conn.setRequestProperty("Connection", "Keep-Alive");
	      
	      conn.connect();
	      
	      // The body is an opening boundary line, then each String field as a part that
	      // encodePostBody ends with its own boundary line, then one more boundary line before any
	      // byte parts.
	      OutputStream outputStream = new BufferedOutputStream(conn.getOutputStream());
	      outputStream.write(("--" + "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f" + "\r\n").getBytes());
	      outputStream.write(encodePostBody(params, "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f").getBytes());
	      outputStream.write(("\r\n" + "--" + "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f" + "\r\n").getBytes());
	      if (!dataparams.isEmpty()) {
	    	  
	        Iterator<String> dataIterator = dataparams.keySet().iterator();
	        while (dataIterator.hasNext()) {
	          String key = dataIterator.next();
	          outputStream.write(("Content-Disposition: form-data; filename=\"" + key + "\"\r\n").getBytes());
	          outputStream.write(("Content-Type: content/unknown" + "\r\n" + "\r\n").getBytes());
	          outputStream.write(dataparams.getByteArray(key));
	          outputStream.write(("\r\n" + "--" + "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f" + "\r\n").getBytes());
	          GaeaLog.d(TAG, ":key:" + dataparams.getByteArray(key));
	        }
	      }else{
	    	  GaeaLog.d(TAG,":dataparams: is null");
			
	      }
	      outputStream.flush();
	      outputStream.close();
	    } 
	    // Only 200 counts as success, so 201 or 204 also throws; the connection is disconnected
	    // before the exception is thrown.
	    int responseCode = conn.getResponseCode();
	    if (responseCode != HttpURLConnection.HTTP_OK) {
	        HttpException httpException = new HttpException(responseCode, conn.getResponseMessage());
	        conn.disconnect();
	        throw httpException;
	    }

	    String responseStr = read(conn.getInputStream());
	    GaeaLog.d(TAG, ":Response:" + responseStr);
	    return responseStr;
	  }

	  public static String encodeUrl(Bundle parameters)
	  {
	    Map<String, String> map = new HashMap<String, String>();
	    Iterator<String> iterator = parameters.keySet().iterator();
	    while (iterator.hasNext()) {
	      String key = iterator.next();
	      map.put(key, parameters.getString(key));
	    }
	    return encodeUrl(map);
	  }

	  /**
	   * Builds a query from String values only, joined by &, in the map's iteration order (for a
	   * HashMap this is not insertion order); a null map gives "". For example, {a:"1", b:"x y"}
	   * gives "a=1&b=x+y", or the two pairs in reverse order.
	   */
	  public static String encodeUrl(Map<String, String> parameters)
	  {
	    if (parameters == null) {
	      return "";
	    }
	    StringBuilder stringBuilder= new StringBuilder();

	    boolean first = true;
	    Iterator<String> iterator = parameters.keySet().iterator();
	    
	    while (iterator.hasNext()) {
	      String key = iterator.next();
	      if ((parameters.get(key) instanceof String)) {
	    	  
	        // The first flag suppresses the separator before the first included pair, so skipped
	        // entries never leave a leading or doubled &.
	        if (first)
	          first = false;
	        else{
	          stringBuilder.append("&");
	        }

	        stringBuilder.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(parameters.get(key)));
	      }
	    }
	    GaeaLog.i(TAG, "sb="+stringBuilder.toString());
	    return stringBuilder.toString();
	  }

	  /**
	   * Each String entry becomes a part headed by its name and followed by CRLF, two dashes, the
	   * boundary and CRLF, so the output already ends on a boundary line; entries with other
	   * values are skipped.
	   */
	  private static String encodePostBody(Map<String, String> parameters, String boundary) {
		  
	    if (parameters == null) return "";
	    
	    StringBuilder stringBuilder = new StringBuilder();

	    Iterator<String> iterator = parameters.keySet().iterator();
	    while (iterator.hasNext()) {
	      String key = iterator.next();
	      Object object = parameters.get(key);
	      if ((object instanceof String)) {
	        stringBuilder.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + (String)object);
	        
	        stringBuilder.append("\r\n" + "--" + boundary + "\r\n");
	      }
	    }
	    return stringBuilder.toString();
	  }

	  /**
	   * Reads the stream line by line and joins the lines with no separator, so "a\nb" returns
	   * "ab"; a null stream returns "".
	   */
	  private static String read(InputStream inputStream) throws IOException
	  {
	    if (inputStream == null) {
	      return "";
	    }
	    
	    StringBuilder stringBuilder = new StringBuilder();

	    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 1024);
	    while (true) {
	      String line = bufferedReader.readLine();
	      if (line == null) {
	        break;
	      }
	      stringBuilder.append(line);
	    }

	    inputStream.close();
	    
	    return stringBuilder.toString();
	  }

}
