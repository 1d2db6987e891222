package com.melrorix.daringraccoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.melrorix.daringraccoon.shadows.NoSdkSandboxActivityAuthority;
import com.melrorix.daringraccoon.shadows.RealActivityGroup;
import com.melrorix.daringraccoon.shadows.RealTabActivity;
import com.melrorix.daringraccoon.shadows.RealTabHost;
import com.melrorix.daringraccoon.shadows.RealTabSpec;
import com.melrorix.daringraccoon.twitter.OAuthHelper;
import com.melrorix.daringraccoon.utils.Utils;
import com.melrorix.daringraccoon.utils.rowStage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import twitter4j.Status;
import twitter4j.Twitter;

/** The rules the shared-stage lists rest on: which tweet texts decode as stages, and what fits a tweet. */
@Config(shadows = { RealTabHost.class, RealTabSpec.class, RealTabActivity.class, RealActivityGroup.class,
		NoSdkSandboxActivityAuthority.class }) // the same sandbox as TwitterJobsTest, so one stand-in server
public class TwitterRulesTest extends GameTest {
	static final String STAGE = "gggggggggggggggggggggggggggggggggggggggggggpgggggaaaaaaaaaaaaaaaaaaaaaogggg";

	@Test
	public void codecReadsBackItsOwnTweetsAndRefusesBadOnes() {
		String good = TwitterHost.stageTweet("A title", "Alice", STAGE);
		rowStage s = Utils.deCompressTweet(good);
		assertEquals("A title", s.TITLE);
		assertEquals("Alice", s.OWNER);
		assertEquals(STAGE, s.STAGE);
		assertEquals(3, s.TYPE);

		int at = good.lastIndexOf(" @DaringRaccoon");
		int packed = at - 2 - good.charAt(at - 1);
		assertNull(Utils.deCompressTweet(null));
		assertNull(Utils.deCompressTweet("Hi @DaringRaccoon"));
		assertNull(Utils.deCompressTweet(good + new String(new char[301 - good.length()]).replace('\0', ' ')));
		assertNull(Utils.deCompressTweet(good.replace("@DaringRaccoon", "@SomeoneElse")));
		assertNull("newer version", Utils.deCompressTweet(at(good, at - 2, 'c')));
		assertNull("older version", Utils.deCompressTweet(at(good, at - 2, 'a')));
		assertNull("length past the start", Utils.deCompressTweet(at(good, at - 1, (char) (at - 1))));
		assertNull("no title", Utils.deCompressTweet(good.substring("A title".length())));
		assertNull("not a packed byte", Utils.deCompressTweet(at(good, packed + 3, 'z')));
		assertNull("not deflated data", Utils.deCompressTweet(at(good, packed, 'A')));
		assertNull("no owner", Utils.deCompressTweet(TwitterHost.stageTweet("A title", "", STAGE)));
		assertNull("owner too long", Utils.deCompressTweet(TwitterHost.stageTweet("A title", "Sixteen_letters_", STAGE)));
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
			String tweet = r.getString(r.getIdentifier("tfa_mes" + i, "string", "com.melrorix.daringraccoon")) + feedback;
			assertTrue(tweet, tweet.length() <= 140);
			tweet = r.getString(r.getIdentifier("tsa_mes" + i, "string", "com.melrorix.daringraccoon")) + score;
			assertTrue(tweet, tweet.length() <= 140);
		}
	}

	static String at(String s, int i, char c) {
		return s.substring(0, i) + c + s.substring(i + 1);
	}
}
