package com.melrorix.daringraccoon;

import com.melrorix.daringraccoon.utils.Utils;
import com.melrorix.daringraccoon.utils.rowStage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitterstub.TwitterServer;

/**
 * The host's Twitter for the tests: the stand-in server, on one port per Robolectric sandbox that
 * twitter4j is pointed at before it first loads its settings; the browser's part of a sign-in;
 * and other users posting.
 */
final class TwitterHost {
	static TwitterServer server;

	/**
	 * An empty Twitter for a test, on the sandbox's port. Call before any twitter4j use in the
	 * sandbox (twitter4j reads its settings once).
	 */
	static synchronized void start() throws IOException {
		int port = server == null ? 0 : server.getPort();
		if (server != null) {
			server.stop();
		}
		server = new TwitterServer(port);
		if (port == 0) {
			TwitterServer.pointTwitter4j(server.getPort());
		}
	}

	/** The page the authorize form posts to, where the PIN is shown. */
	static String pinPageUrl() {
		return "http://127.0.0.1:" + server.getPort() + "/twitter.com/oauth/authorize";
	}

	/** The browser's part: reads the authorize page at url, allows the app as user, returns the PIN shown. */
	static String allow(String url, String user) throws IOException {
		String form = read(new URL(url).openConnection(), null);
		Matcher m = Pattern.compile("name=\"oauth_token\" value=\"(\\w+)\"").matcher(form);
		if (!m.find()) {
			throw new IOException("no authorize form: " + form);
		}
		String body = "oauth_token=" + m.group(1) + "&screen_name=" + URLEncoder.encode(user, "UTF-8");
		String page = read(new URL(pinPageUrl()).openConnection(), body);
		m = Pattern.compile("<div id=\"oauth_pin\"><code>(\\d+)</code>").matcher(page);
		if (!m.find()) {
			throw new IOException("no PIN: " + page);
		}
		return m.group(1);
	}

	private static String read(java.net.URLConnection c, String post) throws IOException {
		if (post != null) {
			((HttpURLConnection) c).setRequestMethod("POST");
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(post.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A user signing in to some app on the stand-in (the OAuth PIN flow), for the token. */
	static AccessToken signIn(String user) throws Exception {
		Twitter t = new TwitterFactory().getInstance();
		t.setOAuthConsumer("key", "secret");
		RequestToken rt = t.getOAuthRequestToken();
		return t.getOAuthAccessToken(rt, allow(rt.getAuthorizationURL(), user));
	}

	static Twitter as(AccessToken token) {
		Twitter t = new TwitterFactory().getInstance();
		t.setOAuthConsumer("key", "secret");
		t.setOAuthAccessToken(token);
		return t;
	}

	/** A stage tweet as the game writes it: title and packed stage (owner + data). */
	static String stageTweet(String title, String owner, String stage) {
		rowStage rs = new rowStage(-1);
		rs.STAGE = stage;
		return title + Utils.compressStage(rs, owner);
	}
}
