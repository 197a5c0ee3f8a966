/*
 * Small HTTP client that keeps one cookie string across requests made through the same instance.
 * Targets not starting with "http" are prefixed with DOMAIN. A non-empty query is sent as a
 * form-encoded POST body; otherwise the request is a GET. Cookies from the response are appended
 * to the stored string, and the response body is returned as one string.
 */
package com.android.appebee.sdk.share;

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
import org.apache.http.protocol.HTTP;

/**
 * Wrapper to hold cookie. 
 */
class CHttp {
	private String _cookie;
	public static String SCHEME = "http://";
	public static boolean DEV_ENVIRONMENT = false;
	public static String DOMAIN;
	static {
		if (CHttp.DEV_ENVIRONMENT) {
			DOMAIN = SCHEME + "www.promoly-dev.example";
		} else {
			SCHEME = "https://";
			DOMAIN = SCHEME + "www.promoly.example";
		}
	}
    public CHttp(String defaultCookie) {
    	// A null cookie becomes "", so the StringBuilder below always starts from a non-null
    	// string.
    	_cookie = defaultCookie != null ? defaultCookie : "";
    }

    public String getCookie() {
    	return _cookie;
    }

    public String doRequest(String target, String[] params) throws IOException {
    	return this.doRequest(target, CHttp.buildParams(params));
    }

    public String doRequest (String target, String query) throws IOException {
		URL url;
		HttpURLConnection con = null;
		InputStream is = null;
		OutputStream os = null;
		StringBuilder sb = new StringBuilder();
		try {
			// For example, "/web_services/login.php" becomes DOMAIN followed by that path.
			if (!target.startsWith("http")) {
				target = DOMAIN + target;
			}
			url = new URL(target);
			con = (HttpURLConnection) url.openConnection();
			con.setInstanceFollowRedirects(true);
			if (_cookie != null) {
				con.addRequestProperty("Cookie", _cookie);
			}
			if (query != null && query.length() > 0) {
				// Enabling output makes HttpURLConnection send a POST. With an empty or null query
				// nothing is written, so the request stays a GET.
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				os = con.getOutputStream();
				os.write(query.getBytes());
				os.close();
				os = null;
			}
			// Both spellings of the header name are tried, because the key's case in the returned
			// map is not fixed.
			List<String> cookies = con.getHeaderFields().get("set-cookie");
			if (cookies == null) {
				cookies = con.getHeaderFields().get("Set-Cookie");
			}
			if (cookies != null) {
				// Keeps only the name=value part of each Set-Cookie header and appends it. For
				// example, "" plus headers "a=1; Path=/" and "b=2" gives "a=1; b=2; ". Repeated
				// names are appended, not replaced.
				StringBuilder cookie = new StringBuilder(_cookie);
				for (String c : cookies) {
					cookie.append(c.split(";", 2)[0]);
					cookie.append("; ");
				}
				_cookie = cookie.toString();
			}
			is = con.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(is), 8192);
			String line;
			// readLine drops line breaks, so a multi-line body is joined without separators; this
			// is harmless for the JSON the callers parse.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			is = null;
			con.disconnect();
			con = null;

		} finally {
			// On the normal path the streams and connection were already closed and nulled, so
			// this only cleans up after an exception.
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
		return sb.toString();
    }


    /**
     * Takes alternating names and values; null or an odd count returns null, which makes doRequest
     * send no body. For example, {"command","getOCP"} gives "command=getOCP", with names and
     * values encoded as UTF-8.
     */
    public static String buildParams(String params[]) {
        if (params == null || params.length % 2 != 0) {
            return null;
        }

        List<NameValuePair> p = new LinkedList<NameValuePair> ();
        for (int i = 0; i < params.length; i += 2) {
            p.add(new BasicNameValuePair(params[i], params[i + 1]));
        }

        return URLEncodedUtils.format(p, HTTP.UTF_8);
    }

}
