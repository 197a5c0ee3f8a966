package com.android.appebee.sdk.ad;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Handles HTTP requests
 *
 */
public class CHttp {

	public static String SCHEME = "http://";					// request protocol (HTTP/HTTPS)
	public static boolean DEV_ENVIRONMENT = false;				// if true, DOMAIN is changed to development
	public static String DOMAIN;								// scheme + host of server
	
	/**
	 * Defines the correct domain based on the working environment
	 */
	static {
		if (DEV_ENVIRONMENT) {
			DOMAIN = SCHEME + "www.sdk-dev.example";
		} else {
			SCHEME = "https://";
			DOMAIN = SCHEME + "www.sdk.example";
		}
	}
	
	private String _cookie;										// String used to store session...
	
	/**
	 * Creates a new client
	 * @param defaultCookie - if we want a previous session to be continued 
	 */
	public CHttp(String defaultCookie) {
		// A null cookie becomes "", so later StringBuilder(_cookie) and the Cookie header never
		// see null.
		_cookie = defaultCookie != null ? defaultCookie : "";
	}
	
	/**
	 * Returns cookie
	 * @return - String that represents cookie
	 */
	public String getCookie() {
		return _cookie;
	}
		
	/**
	 * Do request with parameters given as an array
	 * @param target - URL requested
	 * @param params - array of request parameters (param_name1, param_value1, ...)
	 * @return - raw response from server
	 * @throws IOException
	 */
	public String doRequest (String target, String[] params) throws IOException {
		// If params is null or has an odd length, buildParams returns null and the request is sent
		// with no body.
		return doRequest(target, buildParams (params));
	}
	
	/**
	 * Do POST request
	 * @param target - URL requested
	 * @param query - raw text that contain POST params already encoded
	 * @return - raw response from server
	 * @throws IOException
	 */
	public String doRequest (String target, String query) throws IOException {
		OutputStream os = null;
		InputStream is = null;
		StringBuilder sb = new StringBuilder();
		HttpURLConnection con = null;
		
		try {
			// Relative targets such as "/web_services/x.php" are prefixed with DOMAIN; anything
			// starting with "http" is used as given.
			if (!target.startsWith("http")) {
				target = DOMAIN + target;
			}
			
			con = (HttpURLConnection) (new URL(target)).openConnection();
			con.setInstanceFollowRedirects(true);

			// Add cookie request property
			if (_cookie != null) {
				con.addRequestProperty("Cookie", _cookie);
			}

			Log.i("writeTarget", target);
			Log.i("writeQuery", String.valueOf(query));
			// Build and add request string
			if (query != null && query.length() > 0) {
				// Output is only enabled when there is a body, so an empty or null query leaves
				// the request as sent without a body.
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				os = con.getOutputStream();
				os.write(query.getBytes());
				os.close();
				os = null;
			}
			
			// Header names are looked up in both cases because the map key's case can differ
			// between implementations.
			List<String> cookies = con.getHeaderFields().get("set-cookie");

			if (cookies == null) {
				cookies = con.getHeaderFields().get("Set-Cookie");
			}
			
			if (cookies != null) {
				// New cookies are appended to the existing string, so repeated requests keep
				// growing it and may repeat a name, e.g. "a=1; " then "a=1; a=2; ".
				StringBuilder cookie = new StringBuilder(_cookie);

				for (String tmpCookie : cookies) {
					// Only the name=value part before the first ';' is kept; attributes like Path
					// or Expires are dropped.
					cookie.append(tmpCookie.split(";", 2)[0]);
					cookie.append("; ");
				}

				// Update new _cookie or keep and store old _cookie
				_cookie = cookie.toString();
			}
			
			
			int responseCode=con.getResponseCode();
			
			Log.i("response code", ""+responseCode);
			is = con.getInputStream();
			
			BufferedReader br=new BufferedReader(new InputStreamReader(is), 8192);
			
			String line = null;
			
			// Line breaks are discarded, so a multi-line response comes back joined into one line.
			while((line = br.readLine() ) != null) {
			    sb.append(line);

			}
			
			// Fields are nulled after a normal close so the finally block does not close them a
			// second time.
			is.close();
			is = null;
			con.disconnect();
			con = null;
	 
		} finally {
			// Safely close connections
			if (os != null) {
				os.close();
			}
			
			if (is != null) {
				is.close();
			}
			
			if (con != null) {
				con.disconnect();
			}
		}
		
		Log.i("reqResult", sb.toString());
		return sb.toString();
	}
	
	/**
	 * Generates the query URL String from array (joins all parameters)
	 * @param params - array of request parameters (must be param_name1, param_value1, param_name2, param_value2, ...)
	 * @return query String
	 */
	public static String buildParams (String[] params) {
		// Returns null for null or odd-length arrays; e.g. {"a","1","b"} is rejected rather than
		// partly encoded.
		if(params != null && params.length % 2 == 0) {  
			List <NameValuePair> p = new LinkedList <NameValuePair> ();
	
			// Build all params list
			for(int i = 0; i < params.length; i += 2) {
				p.add(new BasicNameValuePair(params[i], params[i + 1]));
			}
			
			return URLEncodedUtils.format(p, "UTF-8");
		} else {
			return null;
		}
	}
}
