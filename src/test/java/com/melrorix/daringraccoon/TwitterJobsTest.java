/*
 * Drives the game's Twitter features end to end under Robolectric: linking an account through the
 * authorization web view, the download screen's three tabs, a stage detail's download, tweeting a
 * score or feedback after clearing a stage, and uploading a built stage. Before each test
 * setUpTwitter restarts the TwitterHost server empty and reads stage 1's layout into stage1, which
 * every stage these tests tweet or store reuses. Tests seed the server through twitter4j clients
 * made by TwitterHost, then tap through the game with GameTest's helpers and check screens, the
 * AppData store and the server's timelines. Background network loads are awaited with waitFor,
 * which alternates real sleeps with main-looper idling.
 */
package com.melrorix.daringraccoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.melrorix.daringraccoon.Play.PlayScene;
import com.melrorix.daringraccoon.Play.StageDoneLayer;
import com.melrorix.daringraccoon.Play.TweetFeedbackActivity;
import com.melrorix.daringraccoon.Play.TweetScoreActivity;
import com.melrorix.daringraccoon.build.BuildStageActivity;
import com.melrorix.daringraccoon.build.BuildStageScene;
import com.melrorix.daringraccoon.build.SaveAndTweetActivity;
import com.melrorix.daringraccoon.download.DownloadActivity;
import com.melrorix.daringraccoon.download.DownloadedStagesActivity;
import com.melrorix.daringraccoon.download.HotStagesActivity;
import com.melrorix.daringraccoon.download.StageDetailActivity;
import com.melrorix.daringraccoon.download.UploadedStagesActivity;
import com.melrorix.daringraccoon.shadows.NoSdkSandboxActivityAuthority;
import com.melrorix.daringraccoon.shadows.RealActivityGroup;
import com.melrorix.daringraccoon.shadows.RealTabActivity;
import com.melrorix.daringraccoon.shadows.RealTabHost;
import com.melrorix.daringraccoon.shadows.RealTabSpec;
import com.melrorix.daringraccoon.twitter.AuthorizationActivity;
import com.melrorix.daringraccoon.twitter.OAuthHelper;
import com.melrorix.daringraccoon.utils.Utils;
import com.openfeint.api.resource.Achievement;
import com.melrorix.daringraccoon.utils.rowStage;

import java.text.SimpleDateFormat;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/** Sharing stages over Twitter, a built stage's upload included, against the Twitter stand-in. */
@Config(shadows = { RealTabHost.class, RealTabSpec.class, RealTabActivity.class, RealActivityGroup.class,
		NoSdkSandboxActivityAuthority.class })
public class TwitterJobsTest extends GameTest {
	// Token that posts as the stage feed account, the source of the Hot tab; it is passed straight
	// to TwitterHost.as with no signIn before it, and TwitterRulesTest reuses it.
	static final AccessToken FEED = new AccessToken("2-EXAMPLE_STAGE_FEED_TOKEN", "secret");
	// Stage 1's STAGE column, read before each test; every stage these tests tweet or store
	// carries this layout, so decoded and downloaded stages can be compared with it.
	String stage1;

	@Before
	public void setUpTwitter() throws Exception {
		// Must come first: TwitterHost.start points twitter4j at the server before any twitter4j
		// use in the sandbox, and in later tests restarts it empty on the same port.
		TwitterHost.start();
		Cursor c = AppData.sharedData().queryStages(1);
		// The move's result is not checked, so queryStages(1) must return at least one row; its
		// first row supplies stage1.
		c.moveToFirst();
		stage1 = c.getString(c.getColumnIndex("STAGE"));
		c.close();
	}

	@Test
	public void linkAccount() throws Exception {
		startGame();
		// The CONFIG menu on the right of the main menu; with nothing linked the settings scene
		// shows No Account.
		tap(860 + SceneManager.offsetLR, 200);
		idle(1);
		assertTrue(texts(scene(ConfigScene.class)).contains("No Account"));
		// The settings' account button, which starts AuthorizationActivity.
		tap(380, 260);
		AuthorizationActivity a = next(AuthorizationActivity.class);
		WebView web = (WebView) a.findViewById(R.id.web_view);
		ShadowWebView browser = shadowOf(web);
		// The browser's part: show the authorize page, let the user allow the app, show the PIN page.
		String url = browser.getLastLoadedUrl();
		// ShadowWebView loads nothing and fires no page events, so the test calls the activity's
		// WebViewClient itself; finishing the authorize page must leave the loaded URL unchanged.
		browser.getWebViewClient().onPageStarted(web, url, null);
		browser.getWebViewClient().onPageFinished(web, url);
		assertEquals(url, browser.getLastLoadedUrl());
		// The form post a user's browser makes, as Tester, returning the PIN shown on the PIN
		// page.
		String pin = TwitterHost.allow(url, "Tester");
		browser.getWebViewClient().onPageStarted(web, TwitterHost.pinPageUrl(), null);
		// Finishing the PIN page makes the activity load a javascript: URL that reads the
		// oauth_pin element and calls a method on the dr bridge.
		browser.getWebViewClient().onPageFinished(web, TwitterHost.pinPageUrl());
		// The script the activity runs on the PIN page passes the PIN to the "dr" bridge.
		String js = browser.getLastLoadedUrl();
		String prefix = "javascript:window.dr.";
		assertTrue(js, js.startsWith(prefix) && js.contains("getElementById('oauth_pin')"));
		Object dr = browser.getJavascriptInterface("dr");
		// No JavaScript runs here, so the bridge method named between the prefix and the first '('
		// is called by reflection with the PIN; for a URL such as
		// javascript:window.dr.putPin2(...) the name is putPin2, the one TwitterRulesTest calls.
		// setAccessible allows a bridge class that is not public.
		java.lang.reflect.Method put = dr.getClass().getMethod(js.substring(prefix.length(), js.indexOf('(')), String.class);
		put.setAccessible(true);
		put.invoke(dr, pin);

		// After the PIN the activity finishes and the store holds the user name, the token under
		// MD5 and its secret under EAS128; posting with that pair proves the stored token is
		// Tester's.
		assertTrue(a.isFinishing());
		AppData d = AppData.sharedData();
		assertEquals("Tester", d.getString("twitterUser"));
		assertNotNull(d.getString("EAS128"));
		assertEquals("Tester", TwitterHost.as(new AccessToken(d.getString("MD5"), d.getString("EAS128")))
				.updateStatus("linked").getUser().getScreenName());
		idle(1);
		assertTrue(texts(scene(ConfigScene.class)).contains("Tester"));
	}

	@Test
	public void downloadScreen() throws Exception {
		// Seeds the server: the feed posts one stage tweet and one plain one, Alice posts 21 stage
		// tweets, Bob a plain mention, and one downloaded stage is stored locally.
		Twitter feed = TwitterHost.as(FEED);
		feed.updateStatus(TwitterHost.stageTweet("Hot one", "Carol", stage1));
		feed.updateStatus("news from the feed");
		Twitter alice = TwitterHost.as(TwitterHost.signIn("Alice"));
		for (int i = 1; i <= 21; i++) {
			alice.updateStatus(TwitterHost.stageTweet("Stage " + i, "Alice", stage1));
		}
		TwitterHost.as(TwitterHost.signIn("Bob")).updateStatus("hello @DaringRaccoon");
		addStage(3, "Kept", "Dave");

		startGame();
		tap(100 - SceneManager.offsetLR, 95);
		DownloadActivity d = next(DownloadActivity.class);
		TabHost tabs = d.getTabHost();
		// Tab 0 is Downloaded, 1 Uploaded (shown first), 2 Hot.
		assertEquals(3, tabs.getTabWidget().getTabCount());
		// Uploaded: the newest page of mentions, stage tweets only.
		UploadedStagesActivity up = (UploadedStagesActivity) d.getCurrentActivity();
		ListView list = up.getListView();
		waitFor(() -> up.getListAdapter() != null);
		// Each list has a load row at each end, so stage rows number count - 2 and start at
		// position 1. The 19 rows are Stage 21 down to Stage 3, which with Bob's plain mention,
		// filtered out, make the newest 20 mentions.
		assertEquals(19, list.getCount() - 2);
		assertEquals("Stage 21", text(list, 1, R.id.uslr_text));
		assertEquals("Alice", text(list, 1, R.id.uslr_user_name_text));
		assertEquals("Stage 3", text(list, 19, R.id.uslr_text));
		// Footer: older ones (any stage tweet to @DaringRaccoon); header: newer ones.
		clickRow(list, list.getCount() - 1);
		waitFor(() -> list.getCount() - 2 == 22);
		assertEquals("Stage 1", text(list, 21, R.id.uslr_text));
		assertEquals("Hot one", text(list, 22, R.id.uslr_text));
		// A newer batch goes on top newest first.
		alice.updateStatus(TwitterHost.stageTweet("Stage 22", "Alice", stage1));
		alice.updateStatus(TwitterHost.stageTweet("Stage 23", "Alice", stage1));
		// The header row loads mentions newer than the top row.
		clickRow(list, 0);
		waitFor(() -> list.getCount() - 2 == 24);
		assertEquals("Stage 23", text(list, 1, R.id.uslr_text));
		assertEquals("Stage 22", text(list, 2, R.id.uslr_text));
		// Avatars load once, into the cache; a new row takes it from there.
		String avatar = ((Status) list.getItemAtPosition(1)).getUser().getProfileImageURL().toString();
		waitFor(() -> AppData.sharedData().getCachedDB2(avatar) != null);
		View row = list.getAdapter().getView(2, null, list);
		assertNotNull(((ImageView) row.findViewById(R.id.uslr_avatar)).getDrawable());

		// Hot: the stage feed's stage tweets, shown under the stage's owner.
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		HotStagesActivity hot = (HotStagesActivity) d.getCurrentActivity();
		ListView hotList = hot.getListView();
		waitFor(() -> hot.getListAdapter() != null);
		// The feed's plain tweet is filtered out, and Hot one is shown under Carol, the owner
		// packed in the tweet, not under the feed's account.
		assertEquals(1, hotList.getCount() - 2);
		assertEquals("Hot one", text(hotList, 1, R.id.hot_text));
		assertEquals("Carol", text(hotList, 1, R.id.hot_user_name_text));
		// Alice's tweet is not from the feed, so after the header load only the feed's two new
		// stages join, newest first, for 3 rows.
		alice.updateStatus(TwitterHost.stageTweet("Not hot", "Alice", stage1));
		feed.updateStatus(TwitterHost.stageTweet("Hot two", "Carol", stage1));
		feed.updateStatus(TwitterHost.stageTweet("Hot three", "Carol", stage1));
		clickRow(hotList, 0);
		waitFor(() -> hotList.getCount() - 2 > 1);
		assertEquals(3, hotList.getCount() - 2);
		assertEquals("Hot three", text(hotList, 1, R.id.hot_text));
		assertEquals("Hot two", text(hotList, 2, R.id.hot_text));

		// Downloaded: the stored stages, with a delete button per row.
		tabs.getTabWidget().getChildTabViewAt(0).performClick();
		ListView kept = ((DownloadedStagesActivity) d.getCurrentActivity()).getListView();
		assertEquals(1, kept.getCount());
		View keptRow = kept.getAdapter().getView(0, null, kept);
		assertEquals("Kept", ((TextView) keptRow.findViewById(R.id.dls_text)).getText().toString());
		// Deleting the row empties both the adapter and the stored downloaded stages.
		keptRow.findViewById(R.id.dls_delRow).performClick();
		assertEquals(0, kept.getAdapter().getCount());
		assertEquals(0, AppData.sharedData().downloadedStagesDB2());
	}

	@Test
	public void stageDetailDownloadsTheStage() throws Exception {
		// Makes Alice a known user on the server, so the detail screen can load the profile and
		// avatar of the owner packed in the tweet.
		TwitterHost.signIn("Alice");
		startGame();
		tap(100 - SceneManager.offsetLR, 95);
		// Kept as a controller so the activity can be paused, stopped and destroyed before
		// returning to the menu.
		ActivityController<DownloadActivity> dc = open(DownloadActivity.class);
		DownloadActivity d = dc.get();
		d.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
		HotStagesActivity hot = (HotStagesActivity) d.getCurrentActivity();
		waitFor(() -> hot.getListAdapter() != null);
		// The feed is empty yet: its load rows load nothing, until the feed has a stage.
		ListView hotList = hot.getListView();
		// Header and footer loads against an empty feed leave no stage rows; only after the feed
		// posts does a header load add one.
		load(hotList, 0);
		load(hotList, 1);
		assertEquals(0, hotList.getCount() - 2);
		Status tweet = TwitterHost.as(FEED).updateStatus(TwitterHost.stageTweet("Apple walk", "Alice", stage1));
		load(hotList, 0);
		assertEquals(1, hotList.getCount() - 2);
		clickRow(hotList, 1);
		StageDetailActivity detail = next(StageDetailActivity.class);
		assertEquals("Apple walk", text(detail, R.id.stage_title));
		assertNotNull(((ImageView) detail.findViewById(R.id.stage_stage)).getDrawable());
		assertEquals(detail.getString(R.string.howtodownload), text(detail, R.id.stage_help));
		// A Hot stage shows its owner's profile, not the feed's.
		waitFor(() -> "Alice".equals(text(detail, R.id.stage_screenname))
				&& ((ImageView) detail.findViewById(R.id.stage_avatar)).getDrawable() != null);

		detail.findViewById(R.id.stage_download).performClick();
		assertTrue(detail.isFinishing());
		// Downloading finishes the screen, unlocks the achievement with this id and stores a type
		// 3 (downloaded) row whose CREATED is the tweet's time in the same pattern addStage uses.
		assertTrue(Achievement.unlocked.contains("488704"));
		Cursor c = AppData.sharedData().queryStages(3);
		assertTrue(c.moveToFirst());
		assertEquals("Apple walk", c.getString(c.getColumnIndex("TITLE")));
		assertEquals("Alice", c.getString(c.getColumnIndex("OWNER")));
		assertEquals(stage1, c.getString(c.getColumnIndex("STAGE")));
		assertNotNull(c.getBlob(c.getColumnIndex("BLOBIMG")));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZ").format(tweet.getCreatedAt()),
				c.getString(c.getColumnIndex("CREATED")));
		c.close();

		// Opened again, the stage is known as downloaded.
		clickRow(hotList, 1);
		StageDetailActivity again = next(StageDetailActivity.class);
		// A second opening finds the stage already stored: the help text changes and the download
		// button is GONE.
		assertEquals(again.getString(R.string._aleradydown), text(again, R.id.stage_help));
		assertEquals(View.GONE, again.findViewById(R.id.stage_download).getVisibility());

		// Downloaded lists it with the tweet's date.
		d.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
		ListView kept = ((DownloadedStagesActivity) d.getCurrentActivity()).getListView();
		View row = kept.getAdapter().getView(0, null, kept);
		assertEquals("Apple walk", ((TextView) row.findViewById(R.id.dls_text)).getText().toString());
		// The Downloaded row shows the tweet's time as Date.toLocaleString gives it, not in the
		// stored pattern.
		assertEquals(tweet.getCreatedAt().toLocaleString(), ((TextView) row.findViewById(R.id.dls_date)).getText().toString());

		// Back in the menu, the play list's downloaded tab holds it, and it plays.
		d.onBackPressed();
		// Destroying the download activity and idling two seconds lets the menu scene come back
		// before the PLAY tap.
		dc.pause().stop().destroy();
		idle(2);
		tap(100 - SceneManager.offsetLR, 305);
		SelectStageActivity select = next(SelectStageActivity.class);
		select.findViewById(R.id.ss_dl).performClick();
		ListView plays = (ListView) select.findViewById(R.id.ListView01);
		assertEquals(1, plays.getCount());
		clickRow(plays, 0);
		idle(1);
		scene(PlayScene.class);
		// Playing a downloaded stage sets currentPlayType to 3, the same number as the downloaded
		// stage type.
		assertEquals(3, AppData.sharedData().getInt("currentPlayType"));
	}

	@Test
	public void tweetScore() throws Exception {
		startGame();
		AppData.sharedData().setInt("isIntroPlayed", 1); // as after a first run: the intro shows Continue at once
		tap(100 - SceneManager.offsetLR, 305);
		SelectStageActivity select = next(SelectStageActivity.class);
		clickRow((ListView) select.findViewById(R.id.ListView01), 0);
		idle(1);
		tap(860 + SceneManager.offsetLR, 200); // the intro's Continue
		TweetScoreActivity t = clearStageAndTweet(TweetScoreActivity.class);
		View tweet = t.findViewById(R.id.tsa_tweet);
		EditText message = (EditText) t.findViewById(R.id.tsa_message);

		// With no account linked the tweet button only shows how to link one; once linked, an
		// empty message gets its own dialog, and a message posts as that message plus the score
		// text.
		tweet.performClick();
		assertEquals(t.getString(R.string.tsa_dialog_howtotweet), dialogMessage());
		link("Tester");
		message.setText("");
		tweet.performClick();
		assertEquals(t.getString(R.string.tsa_dialog_tweetnomessage), dialogMessage());
		message.setText("Cleared it!");
		tweet.performClick();
		waitFor(t::isFinishing);
		String score = text(t, R.id.tsa_score);
		assertTrue(score, score.contains("stage 1 "));
		assertEquals("Cleared it!" + score, lastTweet("Tester").getText());
	}

	@Test
	public void tweetFeedback() throws Exception {
		link("Tester");
		addStage(3, "Alice's walk in the long woods", "Alice_the_coder");
		startGame();
		tap(100 - SceneManager.offsetLR, 305);
		SelectStageActivity select = next(SelectStageActivity.class);
		select.findViewById(R.id.ss_dl).performClick();
		clickRow((ListView) select.findViewById(R.id.ListView01), 0);
		TweetFeedbackActivity t = clearStageAndTweet(TweetFeedbackActivity.class);
		assertEquals("Stage created by Alice_the_coder", text(t, R.id.tfa_creatorid));
		// The default message (one of eight at random) is sent; the form cuts the long title.
		String message = text(t, R.id.tfa_message);
		t.findViewById(R.id.tfa_tweet).performClick();
		waitFor(t::isFinishing);
		String posted = lastTweet("Tester").getText();
		assertEquals(message + text(t, R.id.tfa_score), posted);
		assertTrue(posted, posted.contains("@Alice_the_coder ") && posted.contains("\"Alice's walk in the\""));
		assertTrue(Achievement.unlocked.contains("488714"));
	}

	@Test
	public void uploadThenListed() throws Exception {
		link("Tester");
		addStage(2, "My walk", "YOU");
		startGame();
		tap(100 - SceneManager.offsetLR, 200);
		BuildStageActivity build = next(BuildStageActivity.class);
		clickRow((ListView) build.findViewById(R.id.lvBuildStage), 0);
		idle(1);
		scene(BuildStageScene.class);
		// The editor's SAVE button; the save screen opens with the stored title filled in.
		tap(896, 192); // the editor's SAVE
		SaveAndTweetActivity save = next(SaveAndTweetActivity.class);
		assertEquals("My walk", text(save, R.id.editText1));
		save.findViewById(R.id.bss_upload).performClick();
		waitFor(save::isFinishing);
		rowStage sent = Utils.deCompressTweet(lastTweet("Tester").getText());
		assertEquals("My walk", sent.TITLE);
		// The upload packs the linked account's name as owner, not the stored YOU.
		assertEquals("Tester", sent.OWNER);
		assertEquals(stage1, sent.STAGE);
		assertTrue(Achievement.unlocked.contains("488684"));

		idle(0.5);
		tap(896, 576); // the editor's EXIT
		next(BuildStageActivity.class).findViewById(R.id.ss_mm).performClick();
		idle(2);
		tap(100 - SceneManager.offsetLR, 95);
		DownloadActivity d = next(DownloadActivity.class);
		UploadedStagesActivity up = (UploadedStagesActivity) d.getCurrentActivity();
		waitFor(() -> up.getListAdapter() != null);
		ListView list = up.getListView();
		assertEquals(1, list.getCount() - 2);
		assertEquals("My walk", text(list, 1, R.id.uslr_text));
		assertEquals("Tester", text(list, 1, R.id.uslr_user_name_text));
		// The row's avatar loads before the test ends, not into the next one.
		String avatar = ((Status) list.getItemAtPosition(1)).getUser().getProfileImageURL().toString();
		waitFor(() -> AppData.sharedData().getCachedDB2(avatar) != null);
	}

	/**
	 * From the stage's start: Continue on the banner, hold the keypad left until the stage is
	 * cleared, then TWEET on the stage-done layer (the first touch skips the count).
	 */
	<T extends Activity> T clearStageAndTweet(Class<T> cls) {
		idle(1.5);
		tap(860 + SceneManager.offsetLR, 200);
		idle(1);
		touch(MotionEvent.ACTION_DOWN, 50 - SceneManager.offsetLR, 150);
		// Holds left for at most 60 half-second idles, 30 seconds of game time, stopping as soon
		// as the stage-done layer appears.
		for (int i = 0; i < 60 && !stageDone(); i++) {
			idle(0.5);
		}
		touch(MotionEvent.ACTION_UP, 50 - SceneManager.offsetLR, 150);
		assertTrue("stage not cleared", stageDone());
		idle(1);
		tap(860 + SceneManager.offsetLR, 430);
		tap(860 + SceneManager.offsetLR, 430);
		return next(cls);
	}

	static boolean stageDone() {
		return child(scene(PlayScene.class), StageDoneLayer.class) != null;
	}

	/** Links an account as the settings' account button would (the OAuth flow is linkAccount's). */
	static void link(String user) throws Exception {
		new OAuthHelper(RuntimeEnvironment.getApplication()).storeAccessToken(TwitterHost.signIn(user));
	}

	static Status lastTweet(String user) throws Exception {
		return (Status) new TwitterFactory().getInstance().getUserTimeline(user).get(0);
	}

	/** A stored stage with stage 1's layout (type 2: built, 3: downloaded), tested. */
	void addStage(int type, String title, String owner) {
		rowStage rs = new rowStage(-1);
		rs.TYPE = type;
		rs.TEST = 1;
		rs.TITLE = title;
		rs.OWNER = owner;
		rs.STAGE = stage1;
		rs.CREATED = "2012-08-01 12:00:00 +0900";
		rs.BLOBIMG = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		AppData.sharedData().addRowDB2(rs);
	}

	static <T extends Activity> ActivityController<T> open(Class<T> cls) {
		// Takes the next started intent off the queue, checks its target class, and builds the
		// activity from that intent through setup().
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup();
	}

	/** Lets the main looper run until cond holds, while background threads (network) work. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// Up to 500 rounds of a 20 ms real sleep, for background threads, and 0.02 s of looper
		// time, for what they post back: about 10 seconds before the timeout assert.
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle(0.02);
		}
		assertTrue("timed out", cond.getAsBoolean());
	}

	/** Clicks a list's load row (pos 0 the header, the last the footer) and waits until it has loaded. */
	static void load(ListView list, int pos) throws InterruptedException {
		View row = list.getAdapter().getView(pos, null, list);
		clickRow(list, pos);
		waitFor(() -> row.findViewById(R.id.load_more_progress).getVisibility() == View.GONE);
	}

	static String text(ListView list, int pos, int id) {
		// Builds a fresh row view with no convertView; pos counts the header load row as 0.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
