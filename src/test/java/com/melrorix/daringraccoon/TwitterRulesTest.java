/*
 * Checks the rules under the sharing features: which tweet texts Utils.deCompressTweet accepts as
 * stages, that OAuthHelper.filterStages keeps stage tweets in order, that each default tweet
 * message fits 140 characters beside the longest score text, and what a failed sign-in or list
 * load leaves behind. There is no @Before here, so each test that talks to the server calls
 * TwitterHost.start itself.
 */
package com.melrorix.daringraccoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.webkit.WebView;
import android.widget.ListView;

import com.melrorix.daringraccoon.download.DownloadActivity;
import com.melrorix.daringraccoon.download.HotStagesActivity;
import com.melrorix.daringraccoon.download.UploadedStagesActivity;
import com.melrorix.daringraccoon.shadows.NoSdkSandboxActivityAuthority;
import com.melrorix.daringraccoon.shadows.RealActivityGroup;
import com.melrorix.daringraccoon.shadows.RealTabActivity;
import com.melrorix.daringraccoon.shadows.RealTabHost;
import com.melrorix.daringraccoon.shadows.RealTabSpec;
import com.melrorix.daringraccoon.twitter.AuthorizationActivity;
import com.melrorix.daringraccoon.twitter.OAuthHelper;
import com.melrorix.daringraccoon.utils.Utils;
import com.melrorix.daringraccoon.utils.rowStage;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import twitter4j.Status;
import twitter4j.Twitter;

/** The rules the sharing jobs rest on: which tweet texts decode as stages, what fits a tweet, and what a failed sign-in or load leaves. */
@Config(shadows = { RealTabHost.class, RealTabSpec.class, RealTabActivity.class, RealActivityGroup.class,
		NoSdkSandboxActivityAuthority.class }) // the same sandbox as TwitterJobsTest, so one stand-in server
public class TwitterRulesTest extends GameTest {
	// A fixed layout packed into every tweet these tests build, so decoded stages can be compared
	// with it.
	static final String STAGE = "gggggggggggggggggggggggggggggggggggggggggggpgggggaaaaaaaaaaaaaaaaaaaaaogggg";

	@Test
	public void codecReadsBackItsOwnTweetsAndRefusesBadOnes() {
		String good = TwitterHost.stageTweet("A title", "Alice", STAGE);
		rowStage s = Utils.deCompressTweet(good);
		assertEquals("A title", s.TITLE);
		assertEquals("Alice", s.OWNER);
		assertEquals(STAGE, s.STAGE);
		// A decoded tweet comes back as type 3, the downloaded type.
		assertEquals(3, s.TYPE);

		int at = good.lastIndexOf(" @DaringRaccoon");
		// A stage tweet ends with the packed text, a version char, a char holding the packed
		// length, then " @DaringRaccoon". For example, "A title" (7 chars) and 40 packed chars put
		// the version at 47, the length at 48 and the mention at 49, so packed = 49 - 2 - 40 = 7,
		// the first packed char.
		int packed = at - 2 - good.charAt(at - 1);
		assertNull(Utils.deCompressTweet(null));
		assertNull(Utils.deCompressTweet("Hi @DaringRaccoon"));
		// Pads with spaces to 301 characters, a length the decoder refuses.
		assertNull(Utils.deCompressTweet(good + new String(new char[301 - good.length()]).replace('\0', ' ')));
		assertNull(Utils.deCompressTweet(good.replace("@DaringRaccoon", "@SomeoneElse")));
		assertNull("newer version", Utils.deCompressTweet(at(good, at - 2, 'c')));
		assertNull("older version", Utils.deCompressTweet(at(good, at - 2, 'a')));
		// A length of at - 1 puts the packed start at at - 2 - (at - 1) = -1, before the text.
		assertNull("length past the start", Utils.deCompressTweet(at(good, at - 1, (char) (at - 1))));
		// Dropping the title makes the packed text start at 0, which the decoder refuses.
		assertNull("no title", Utils.deCompressTweet(good.substring("A title".length())));
		assertNull("not a packed byte", Utils.deCompressTweet(at(good, packed + 3, 'z')));
		assertNull("not deflated data", Utils.deCompressTweet(at(good, packed, 'A')));
		assertNull("no owner", Utils.deCompressTweet(TwitterHost.stageTweet("A title", "", STAGE)));
		assertNull("owner too long", Utils.deCompressTweet(TwitterHost.stageTweet("A title", "Sixteen_letters_", STAGE)));
		byte[] data = Utils.compress("o".getBytes()), text = new byte[100]; // an owner of 14 letters, none there
		// convertUTF8 returns how many bytes of text it filled, which sets both the string's
		// length and the length char.
		String str = new String(text, 0, Utils.convertUTF8(data, text, data.length), StandardCharsets.UTF_8);
		assertNull("owner past the data", Utils.deCompressTweet("A title" + str + 'b' + (char) str.length() + " @DaringRaccoon"));
	}

	@Test
	public void filterStagesKeepsTheStageTweetsInOrder() throws Exception {
		TwitterHost.start();
		Twitter bob = TwitterHost.as(TwitterHost.signIn("Bob"));
		List<Status> all = new ArrayList<Status>();
		all.add(bob.updateStatus(TwitterHost.stageTweet("First", "Bob", STAGE)));
		all.add(bob.updateStatus("Nice stage @DaringRaccoon"));
		String newer = TwitterHost.stageTweet("Newer", "Bob", STAGE);
		int at = newer.lastIndexOf(" @DaringRaccoon");
		all.add(bob.updateStatus(at(newer, at - 2, 'c')));
		all.add(bob.updateStatus(TwitterHost.stageTweet("Second", "Bob", STAGE)));
		// Of the four, the plain mention and the tweet with the newer version char are dropped;
		// the two stage tweets stay in posting order.
		List<Status> kept = OAuthHelper.filterStages(all);
		assertEquals(2, kept.size());
		assertEquals(all.get(0), kept.get(0));
		assertEquals(all.get(3), kept.get(1));
	}

	@Test
	public void everyDefaultMessageFitsBesideTheLongestScoreText() {
		Resources r = RuntimeEnvironment.getApplication().getResources();
		String link = "http://link.example/game"; // what the tweet screens pass
		// As the tweet screens make it: a space, then the score text with the longest values (a
		// 15-letter author, a 20-letter title, the form's longest).
		String feedback = " " + String.format(r.getString(R.string.tfa_tweetstring), "Fifteen_letters", "Twenty_letters_title", 999, -1234567, link);
		String score = " " + String.format(r.getString(R.string.tsa_tweetstring), 99, 999, 12345678, link);
		for (int i = 1; i <= 8; i++) {
			// Looks each message up by name in the app package, tfa_mes1 to tfa_mes8 and tsa_mes1
			// to tsa_mes8; each with its score text must fit 140 characters.
			String tweet = r.getString(r.getIdentifier("tfa_mes" + i, "string", "com.melrorix.daringraccoon")) + feedback;
			assertTrue(tweet, tweet.length() <= 140);
			tweet = r.getString(r.getIdentifier("tsa_mes" + i, "string", "com.melrorix.daringraccoon")) + score;
			assertTrue(tweet, tweet.length() <= 140);
		}
	}

	@Test
	public void aFailedSignInReturnsToTheSettingsWithNoAccount() throws Exception {
		TwitterHost.start();
		startGame();
		tap(860 + SceneManager.offsetLR, 200);
		idle(1);
		// With the service down there is no authorize page to show.
		TwitterHost.server.stop();
		tap(380, 260);
		assertTrue(next(AuthorizationActivity.class).isFinishing());
		idle(1);
		// A wrong PIN links nothing.
		TwitterHost.start();
		tap(380, 260);
		AuthorizationActivity a = next(AuthorizationActivity.class);
		Object dr = shadowOf((WebView) a.findViewById(R.id.web_view)).getJavascriptInterface("dr");
		Method put = dr.getClass().getMethod("putPin2", String.class);
		put.setAccessible(true);
		// A made-up PIN through the same bridge method linkAccount reaches by its script.
		put.invoke(dr, "0000000");
		assertTrue(a.isFinishing());
		assertNull(AppData.sharedData().getString("twitterUser"));
		idle(1);
		assertTrue(texts(scene(ConfigScene.class)).contains("No Account"));
	}

	@Test
	public void aFailedFirstLoadLeavesEmptyListsThatLoadLater() throws Exception {
		TwitterHost.start();
		startGame();
		TwitterHost.server.stop();
		tap(100 - SceneManager.offsetLR, 95);
		DownloadActivity d = next(DownloadActivity.class);
		UploadedStagesActivity up = (UploadedStagesActivity) d.getCurrentActivity();
		// Each list gets an adapter even though its first load failed.
		TwitterJobsTest.waitFor(() -> up.getListAdapter() != null);
		d.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
		HotStagesActivity hot = (HotStagesActivity) d.getCurrentActivity();
		TwitterJobsTest.waitFor(() -> hot.getListAdapter() != null);
		assertEquals(2, hot.getListView().getCount()); // the load rows alone

		// The service is back: the load rows load, and a list shown again keeps one pair of them.
		TwitterHost.start();
		TwitterHost.as(TwitterHost.signIn("Alice")).updateStatus(TwitterHost.stageTweet("Sent", "Alice", STAGE));
		TwitterHost.as(TwitterJobsTest.FEED).updateStatus(TwitterHost.stageTweet("Hot", "Alice", STAGE));
		TwitterJobsTest.load(hot.getListView(), 0);
		assertEquals(3, hot.getListView().getCount());
		// Back on Uploaded, the list still has just its two load rows, not a second pair.
		d.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		ListView list = up.getListView();
		assertEquals(2, list.getCount());
		TwitterJobsTest.load(list, 0);
		assertEquals(4, list.getCount()); // both stage tweets name @DaringRaccoon

		// Leaving the Hot screen while its first load runs: the load's end finds it gone.
		TwitterHost.server.stop();
		HotStagesActivity gone;
		// Bound on the server's port but never accepting, so the new Hot screen's first load gets
		// no answer while the screen is paused, stopped and destroyed.
		try (ServerSocket silent = new ServerSocket(TwitterHost.server.getPort(), 50, InetAddress.getByName("127.0.0.1"))) {
			ActivityController<HotStagesActivity> c = Robolectric.buildActivity(HotStagesActivity.class).setup();
			gone = c.get();
			c.pause().stop().destroy();
		}
		// The load still ends and sets the destroyed activity's adapter field; the server is then
		// started again on the same port.
		TwitterJobsTest.waitFor(() -> get(gone, "adapter") != null);
		idle(0.1);
		TwitterHost.start();
	}

	// Replaces the char at index i: at("abc", 1, 'x') gives "axc".
	static String at(String s, int i, char c) {
		return s.substring(0, i) + c + s.substring(i + 1);
	}
}
