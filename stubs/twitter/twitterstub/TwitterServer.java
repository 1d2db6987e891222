// Stand-in for Twitter's API server (twitter.com/oauth and the REST 1 API) that twitter4j 2.2.6
// talks to: a small HTTP server on 127.0.0.1 that keeps accounts and tweets in memory and answers
// from them. OAuth signatures are not checked; a request's user is the one its oauth_token names.
package twitterstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class TwitterServer {
	static final String ACCOUNTS_FILE = "stubs/twitter/twitterstub/accounts.properties";

	static class Tweet {
		long id;
		String user;
		String text;
		Date created = new Date();
	}

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	/**
	 * Every user's created_at is this server's start time, unlike Twitter, where each account has
	 * its own creation date.
	 */
	private final Date started = new Date();
	private final List<String> users = new ArrayList<String>();         // user id = index + 1
	private final Map<String, String> tokens = new HashMap<String, String>(); // access token -> screen name
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>(); // -> {pin, screen name}
	private final List<Tweet> tweets = new ArrayList<Tweet>();           // oldest first
	private long nextTweetId = 1000;

	/** Starts the server on 127.0.0.1 at the port (0: any free port). */
	public TwitterServer(int port) throws IOException {
		Properties accounts = new Properties();
		InputStream in = TwitterServer.class.getResourceAsStream("accounts.properties");
		accounts.load(in != null ? in : new FileInputStream(ACCOUNTS_FILE));
		for (String token : accounts.stringPropertyNames()) {
			tokens.put(token, addUser(accounts.getProperty(token)));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The twitter4j settings that point it at a server on this port. */
	public static Properties twitter4jProperties(int port) {
		String base = "http://127.0.0.1:" + port + "/";
		Properties p = new Properties();
		p.setProperty("twitter4j.restBaseURL", base + "1/");
		p.setProperty("twitter4j.searchBaseURL", base + "search/");
		p.setProperty("twitter4j.oauth.requestTokenURL", base + "twitter.com/oauth/request_token");
		p.setProperty("twitter4j.oauth.authorizationURL", base + "twitter.com/oauth/authorize");
		p.setProperty("twitter4j.oauth.authenticationURL", base + "twitter.com/oauth/authorize");
		p.setProperty("twitter4j.oauth.accessTokenURL", base + "twitter.com/oauth/access_token");
		p.setProperty("twitter4j.http.useSSL", "false");
		return p;
	}

	/**
	 * Sets twitter4j's system properties to this port. twitter4j reads them once, when
	 * TwitterFactory or ConfigurationContext is first loaded, so call this before that.
	 */
	public static void pointTwitter4j(int port) {
		System.getProperties().putAll(twitter4jProperties(port));
	}

	public static void main(String[] args) throws IOException {
		TwitterServer s = new TwitterServer(Integer.parseInt(args[0]));
		System.out.println("Twitter stand-in on http://127.0.0.1:" + s.getPort() + "/ ; run the app with:");
		twitter4jProperties(s.getPort()).forEach((k, v) -> System.out.println("-D" + k + "=" + v));
	}

	private String addUser(String screenName) {
		if (findUser(screenName) == null) {
			users.add(screenName);
		}
		return findUser(screenName);
	}

	// Screen names match without regard to case, as on Twitter.
	private String findUser(String screenName) {
		for (String u : users) {
			if (u.equalsIgnoreCase(screenName)) {
				return u;
			}
		}
		return null;
	}

	private String newToken() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	// Requests are served one at a time on the server's thread.
	private void handle(HttpExchange ex) throws IOException {
		// No rate limit is applied here, unlike Twitter's REST API, which limits each user's calls
		// per time window.
		try {
			Map<String, String> p = params(ex);
			String path = ex.getRequestURI().getPath();
			String user = tokens.get(p.get("oauth_token"));
			boolean post = ex.getRequestMethod().equals("POST");
			if (path.equals("/twitter.com/oauth/request_token") && post) {
				String token = newToken();
				requestTokens.put(token, new String[2]);
				send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + newToken() + "&oauth_callback_confirmed=true");
			} else if (path.equals("/twitter.com/oauth/authorize")) {
				authorize(ex, p, post);
			} else if (path.equals("/twitter.com/oauth/access_token") && post) {
				String[] req = requestTokens.get(p.get("oauth_token"));
				if (req == null || req[0] == null || !req[0].equals(p.get("oauth_verifier"))) {
					send(ex, 401, "text/plain", "Invalid request token or verifier");
					return;
				}
				requestTokens.remove(p.get("oauth_token"));
				String token = (users.indexOf(req[1]) + 1) + "-" + newToken();
				tokens.put(token, req[1]);
				send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + newToken()
						+ "&user_id=" + (users.indexOf(req[1]) + 1) + "&screen_name=" + req[1]);
			} else if (path.equals("/1/statuses/update.json") && post) {
				String text = p.get("status");
				if (user == null) {
					error(ex, 401, "Could not authenticate you.");
				} else if (text == null || text.trim().isEmpty() || text.codePointCount(0, text.length()) > 140) {
					error(ex, 403, "Status is empty or over 140 characters.");
				} else {
					Tweet t = new Tweet();
					// Tweet ids count up by one from 1000, unlike Twitter's ids, which are not
					// consecutive.
					t.id = nextTweetId++;
					t.user = user;
					t.text = text;
					tweets.add(t);
					send(ex, 200, "application/json", statusJSON(t));
				}
			} else if (path.equals("/1/statuses/mentions.json")) {
				if (user == null) {
					error(ex, 401, "Could not authenticate you.");
				} else {
					timeline(ex, p, null, Pattern.compile("@" + Pattern.quote(user) + "\\b", Pattern.CASE_INSENSITIVE));
				}
			} else if (path.equals("/1/statuses/user_timeline.json")) {
				String owner = p.containsKey("screen_name") ? findUser(p.get("screen_name")) : user;
				if (owner == null) {
					error(ex, 404, "Not found");
				} else {
					timeline(ex, p, owner, null);
				}
			} else if (path.equals("/1/users/show.json") && findUser("" + p.get("screen_name")) != null) {
				send(ex, 200, "application/json", userJSON(findUser(p.get("screen_name"))));
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				avatar(ex, path.substring(5, path.length() - 4));
			} else {
				error(ex, 404, "Not found");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "" + e);
		}
	}

	/**
	 * GET shows a sign-in form for the request token; posting it with a screen name allows the
	 * app and shows the PIN, on a page at .../twitter.com/oauth/authorize (no query), as
	 * AuthorizationActivity expects.
	 */
	private void authorize(HttpExchange ex, Map<String, String> p, boolean post) throws IOException {
		String token = p.get("oauth_token");
		String[] req = requestTokens.get(token);
		if (req == null) {
			send(ex, 404, "text/html", "<html><body><p>Unknown or used request token.</p></body></html>");
			return;
		}
		String name = p.get("screen_name");
		if (post && name != null && name.matches("\\w{1,15}")) {
			req[0] = String.format("%07d", random.nextInt(10000000));
			req[1] = addUser(name);
			send(ex, 200, "text/html", "<html><body><p>You've granted access to the app. Enter this PIN to"
					+ " complete the authorization process.</p>\n<div id=\"oauth_pin\"><code>" + req[0]
					+ "</code></div></body></html>");
		} else {
			send(ex, 200, "text/html", "<html><body><h1>Authorize the app to use your account?</h1>\n"
					+ "<form method=\"post\" action=\"/twitter.com/oauth/authorize\">\n"
					+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\">\n"
					+ "Screen name <input type=\"text\" name=\"screen_name\">\n"
					+ "<input type=\"submit\" value=\"Authorize app\"></form></body></html>");
		}
	}

	/**
	 * The tweets by owner (if not null) and matching mention (if not null), newest first, paged
	 * by since_id (exclusive), max_id (inclusive) and count (default 20, at most 200).
	 */
	private void timeline(HttpExchange ex, Map<String, String> p, String owner, Pattern mention) throws IOException {
		long since = p.containsKey("since_id") ? Long.parseLong(p.get("since_id")) : 0;
		long max = p.containsKey("max_id") ? Long.parseLong(p.get("max_id")) : Long.MAX_VALUE;
		int count = p.containsKey("count") ? Math.min(200, Integer.parseInt(p.get("count"))) : 20;
		StringBuilder json = new StringBuilder("[");
		for (int i = tweets.size() - 1; i >= 0 && count > 0; i--) {
			Tweet t = tweets.get(i);
			if (t.id > since && t.id <= max && (owner == null || owner.equals(t.user))
					&& (mention == null || mention.matcher(t.text).find())) {
				json.append(json.length() > 1 ? "," : "").append(statusJSON(t));
				count--;
			}
		}
		send(ex, 200, "application/json", json.append("]").toString());
	}

	// A plain square in a colour taken from the screen name.
	private void avatar(HttpExchange ex, String name) throws IOException {
		if (findUser(name) == null) {
			error(ex, 404, "Not found");
			return;
		}
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 48 * 48; i++) {
			img.setRGB(i % 48, i / 48, i % 48 < 4 || i / 48 < 4 ? 0xffffff : name.hashCode() & 0xffffff);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		send(ex, 200, "image/png", png.toByteArray());
	}

	// REST 1 JSON as twitter4j 2.2.6 reads it (StatusJSONImpl, UserJSONImpl).
	private String statusJSON(Tweet t) {
		// Twitter sent <, > and & in text as HTML entities; twitter4j unescapes them.
		String text = t.text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		// The source is always web, and truncated and favorited are always false, whatever the
		// request; Twitter reports the posting client and the user's own favourites.
		return "{\"id\":" + t.id + ",\"id_str\":\"" + t.id + "\",\"text\":" + quote(text)
				+ ",\"source\":\"web\",\"created_at\":\"" + date(t.created)
				+ "\",\"truncated\":false,\"favorited\":false,\"user\":" + userJSON(t.user) + "}";
	}

	private String userJSON(String name) {
		int count = 0;
		for (Tweet t : tweets) {
			count += t.user.equals(name) ? 1 : 0;
		}
		int id = users.indexOf(name) + 1;
		// The name always equals the screen name, and location and description are always empty,
		// where Twitter returns what the account has set.
		return "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"name\":" + quote(name) + ",\"screen_name\":"
				+ quote(name) + ",\"location\":\"\",\"description\":\"\",\"protected\":false,\"statuses_count\":"
				+ count + ",\"created_at\":\"" + date(started) + "\",\"profile_image_url\":"
				+ quote("http://127.0.0.1:" + getPort() + "/img/" + name + ".png") + "}";
	}

	private static String date(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(d);
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}

	private void error(HttpExchange ex, int code, String message) throws IOException {
		send(ex, code, "application/json", "{\"error\":" + quote(message) + ",\"request\":"
				+ quote(ex.getRequestURI().getPath()) + "}");
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** The request's parameters: query, form body and the OAuth Authorization header's. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		form(p, ex.getRequestURI().getRawQuery());
		form(p, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("OAuth ")) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
			while (m.find()) {
				p.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static void form(Map<String, String> p, String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}
}
