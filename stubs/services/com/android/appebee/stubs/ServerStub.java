/*
 * Stand-in for the ad server (ad/CHttp.DOMAIN) and the share service (share/CHttp.DOMAIN), an ad
 * service and a sign-in service that can't be had here: a plain HTTP server (NanoHTTPD, which sends
 * Set-Cookie as servers spell it) on 127.0.0.1 with an ephemeral port. It answers each endpoint the
 * SDK calls from the request it gets, serves the images it names as plain placeholders, and keeps
 * what it received. The licence check always refuses. Its ads, related apps and users are the ones
 * a test or the example adds.
 */
package com.android.appebee.stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerStub extends NanoHTTPD {
	private static ServerStub instance;

	private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Map<String, List<JSONObject>> ads = new HashMap<String, List<JSONObject>>();
	private final Map<String, List<JSONObject>> apps = new HashMap<String, List<JSONObject>>();
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Set<String> ocpUsers = new HashSet<String>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private int lastId;

	/** The one server of this JVM, started on first use. */
	public static synchronized ServerStub get() throws IOException {
		if (instance == null)
			instance = new ServerStub();
		return instance;
	}

	private ServerStub() throws IOException {
		super("127.0.0.1", 0);
		start(SOCKET_READ_TIMEOUT, true);
	}

	public String url() {
		return "http://127.0.0.1:" + getListeningPort();
	}

	/** Forgets ads, apps, users and what was received. */
	public synchronized void clear() {
		received.clear();
		ads.clear();
		apps.clear();
		passwords.clear();
		ocpUsers.clear();
		sessions.clear();
	}

	/** Adds an ad for an edition, with a relative click URL and, when given, an expandable ad; returns its ad_id. */
	public synchronized String addAd(String editionId, int adType, String expandableAd) throws JSONException {
		String id = String.valueOf(++lastId);
		JSONObject ad = new JSONObject().put("ad_id", id).put("hash", "h" + id).put("ad_type", adType)
				.put("ad_url", url() + "/ads/" + id).put("ad_click_url", "/click/" + id);
		if (expandableAd != null)
			ad.put("expendable_ad", expandableAd);
		list(ads, editionId).add(ad);
		return id;
	}

	public synchronized void addApp(String editionId, String name, String price) throws JSONException {
		String id = String.valueOf(++lastId);
		list(apps, editionId).add(new JSONObject().put("application_name", name).put("summary", "About " + name)
				.put("price", price).put("app_icon", url() + "/img/48x48.png").put("app_link", url() + "/apps/" + id));
	}

	public synchronized void addUser(String username, String password, boolean oneClickPromotion) {
		passwords.put(username, password);
		if (oneClickPromotion)
			ocpUsers.add(username);
	}

	/** The requests received for a command, or for a path that takes no command, oldest first. */
	public List<Map<String, String>> received(String commandOrPath) {
		List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		synchronized (received) {
			for (Map<String, String> r : received)
				if (commandOrPath.equals(r.get("command")) || commandOrPath.equals(r.get("path")))
					ret.add(r);
		}
		return ret;
	}

	private static List<JSONObject> list(Map<String, List<JSONObject>> map, String key) {
		if (!map.containsKey(key))
			map.put(key, new ArrayList<JSONObject>());
		return map.get(key);
	}

	@Override
	@SuppressWarnings("deprecation")
	public Response serve(IHTTPSession session) {
		String path = session.getUri();
		Response response;
		try {
			session.parseBody(new HashMap<String, String>());
			Map<String, String> p = new HashMap<String, String>(session.getParms());
			p.put("path", path);
			String cookie = session.getHeaders().get("cookie");
			p.put("cookie", cookie == null ? "" : cookie);
			received.add(p);
			if (path.startsWith("/img/")) {
				String[] wh = path.substring(5, path.length() - 4).split("x");
				response = png(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), new Color(0x1565C0));
			} else if (path.equals("/sdk/res/drawable-nodpi/x-button.png")) {
				response = png(60, 60, new Color(0xC62828));
			} else {
				Map<String, String> headers = new HashMap<String, String>();
				Object answer = answer(path, p, headers);
				response = newFixedLengthResponse(answer == null ? Response.Status.NOT_FOUND : Response.Status.OK, "application/json", String.valueOf(answer));
				for (Map.Entry<String, String> h : headers.entrySet())
					response.addHeader(h.getKey(), h.getValue());
			}
		} catch (Exception e) {
			response = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
		}
		return response;
	}

	private synchronized Object answer(String path, Map<String, String> p, Map<String, String> headers) throws JSONException {
		String command = String.valueOf(p.get("command"));
		String user = sessions.get(session(p.get("cookie")));
		switch (path) {
		case "/web_services/edition_device.php":
			return command.equals("registerDevice") ? new JSONObject().put("device_id", "dev" + (++lastId)) : null;
		case "/web_services/get_sdk_ads.php":
			switch (command) {
			case "getAds":
				return pick(ads, p.get("edition_id"), p.get("number_of_banners"), "image_url", url() + "/img/" + pixels(p.get("banner_size")) + ".png");
			case "getRelatedApps":
				return pick(apps, p.get("edition_id"), p.get("number_of_apps"), null, null);
			case "updateAdsView":
			case "updateAdsClicks":
				// Only ads the server still has can be counted.
				for (List<JSONObject> edition : ads.values())
					for (JSONObject ad : edition)
						if (ad.getString("ad_id").equals(p.get("ad_id")))
							return new JSONObject().put("result", true);
				return null;
			default:
				return null;
			}
		case "/web_services/push_ads.php":
			return command.equals("testPushAds") ? new JSONObject().put("result", true) : null;
		case "/web_services/check_license.php":
			return new JSONObject().put("result", false);
		case "/web_services/login.php":
			String name = p.get("username");
			boolean ok = name != null && !name.isEmpty() && p.get("password") != null && p.get("password").equals(passwords.get(name));
			String deviceId = p.get("device_id") == null || p.get("device_id").equals("-1") ? "dev" + (++lastId) : p.get("device_id");
			if (ok) {
				String s = UUID.randomUUID().toString();
				sessions.put(s, name);
				headers.put("Set-Cookie", "session=" + s + "; Path=/");
			}
			return new JSONObject().put("result", ok).put("device_id", deviceId).put("user_id", ok ? "user-" + name : "");
		case "/marketplace/app/promote/promote.popup.ajax.php":
			boolean allowed = user != null && ocpUsers.contains(user);
			if (command.equals("getOCP"))
				return new JSONObject().put("result", allowed);
			if (command.equals("oneClickPromotion"))
				return new JSONObject().put("result", allowed && ("user-" + user).equals(p.get("userId")) && p.get("appId") != null);
			return null;
		case "/web_services/get_promote_url.php":
			String edition = p.get("edition_id");
			return edition == null ? null : new JSONObject().put("promote_text", "Get app " + edition).put("promote_url", url() + "/promote/" + edition);
		default:
			return null;
		}
	}

	private static JSONArray pick(Map<String, List<JSONObject>> from, String key, String count, String extraKey, String extraValue) throws JSONException {
		JSONArray ret = new JSONArray();
		List<JSONObject> all = from.containsKey(key) ? from.get(key) : new ArrayList<JSONObject>();
		int max = count == null ? all.size() : Integer.parseInt(count);
		for (int i = 0; i < all.size() && i < max; i++) {
			JSONObject o = new JSONObject(all.get(i).toString());
			if (extraKey != null)
				o.put(extraKey, extraValue);
			ret.put(o);
		}
		return ret;
	}

	/** The pixels of a banner_size as the SDK sends it: ordinal + 7 of its AdSize, "5" for the marketplace. */
	private static String pixels(String bannerSize) {
		String[] sizes = { "320x50", "300x250", "468x60", "728x90" };
		int i = bannerSize == null ? -1 : Integer.parseInt(bannerSize) - 7;
		return i >= 0 && i < sizes.length ? sizes[i] : "320x480";
	}

	private static String session(String cookie) {
		if (cookie != null)
			for (String c : cookie.split(";"))
				if (c.trim().startsWith("session="))
					return c.trim().substring(8);
		return null;
	}

	private static Response png(int width, int height, Color color) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				img.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(out.toByteArray()), out.size());
	}
}
