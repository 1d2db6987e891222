package com.melrorix.daringraccoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorix.daringraccoon.Play.EndingScene;
import com.melrorix.daringraccoon.Play.IntroScene;
import com.melrorix.daringraccoon.Play.NextStageLayer;
import com.melrorix.daringraccoon.Play.PlayScene;
import com.melrorix.daringraccoon.Play.StageDoneLayer;
import com.melrorix.daringraccoon.utils.AudioController;
import com.melrorix.daringraccoon.utils.rowStage;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;
import java.util.Collections;

import org.cocos2d.nodes.CCNode;
import org.junit.Test;

/** The play jobs, each from the launcher through the real screens. */
public class PlayJobsTest extends GameTest {

	@Test
	public void settingsAreKeptAcrossARestart() throws Exception {
		startGame();
		tapItem("configMenuCallBack");
		ConfigScene cs = scene(ConfigScene.class);
		assertTrue(texts(cs).contains("No Account"));
		tap(200, 500); // music speaker
		tap(520, 500); // effect speaker
		assertEquals(0, AppData.sharedData().getInt("musicOn"));
		assertEquals(0, AppData.sharedData().getInt("effectOn"));
		assertEquals(false, get(AudioController.sharedAudioController(), "isMusicOn"));
		assertEquals(false, get(AudioController.sharedAudioController(), "isEffectOn"));
		AppData.sharedData().setString("twitterUser", "coonfan"); // as a linked account leaves it

		setUpHost(); // a restart: the prefs and the database stay, the singletons go
		startGame();
		assertEquals(false, get(AudioController.sharedAudioController(), "isMusicOn"));
		assertEquals(false, get(AudioController.sharedAudioController(), "isEffectOn"));
		tapItem("configMenuCallBack");
		cs = scene(ConfigScene.class);
		assertTrue(cs.configLayer.spkMusicOff.getVisible());
		assertTrue(cs.configLayer.spkEffectOff.getVisible());
		assertTrue(texts(cs).contains("coonfan"));
		tap(200, 500);
		assertEquals(1, AppData.sharedData().getInt("musicOn"));
		assertEquals(true, get(AudioController.sharedAudioController(), "isMusicOn"));
		assertFalse(cs.configLayer.spkMusicOff.getVisible());
		tapItem("exitMenuCallBack");
		scene(MenuScene.class);
	}

	@Test
	public void chooseAStage() {
		startGame();
		rowStage b = new rowStage(0); // a tested built stage for the second tab
		b.TITLE = "Mine";
		b.STAGE = "o";
		b.TYPE = 2;
		b.TEST = 1;
		b.BLOBIMG = Bitmap.createBitmap(70, 45, Bitmap.Config.ARGB_8888);
		AppData.sharedData().addRowDB2(b);
		SelectStageActivity sel = openSelect();
		ListView l = sel.findViewById(R.id.ListView01);
		assertEquals(6, l.getCount());
		assertEquals(" LOCKED ", score(l, 1));
		clickRow(l, 2); // locked: nothing happens
		assertFalse(sel.isFinishing());
		sel.findViewById(R.id.ss_bs).performClick();
		assertEquals(1, l.getCount());
		sel.findViewById(R.id.ss_dl).performClick();
		assertEquals(0, l.getCount());
		sel.findViewById(R.id.ss_ps).performClick();
		assertEquals(6, l.getCount());
		sel.findViewById(R.id.ss_mm).performClick();
		assertTrue(sel.isFinishing());
		idle(0.2);
		scene(MenuScene.class);

		AppData.sharedData().setInt("unlockedStageNo", 3);
		idle(2);
		sel = openSelect();
		l = sel.findViewById(R.id.ListView01);
		assertEquals("0 ", score(l, 2));
		clickRow(l, 2);
		assertTrue(sel.isFinishing());
		idle(0.2);
		PlayScene ps = scene(PlayScene.class);
		assertEquals(3, get(ps, "stageNo"));
		assertTrue(texts(ps).contains("Jump the spike"));
	}

	@Test
	public void introThenStage1() {
		startGame();
		clickRow(openSelect().findViewById(R.id.ListView01), 0);
		idle(0.2);
		boolean topWall = false; // the wall strips frame the intro: bottom, left and top
		for (CCNode c : scene(IntroScene.class).getChildren())
			topWall |= c.getPosition().y == 580;
		assertTrue(topWall);
		idle(25);
		assertNull(item(scene(), "exitMenuCallBack")); // Continue comes when the intro ends
		idle(8);
		tapItem("exitMenuCallBack");
		assertEquals(1, AppData.sharedData().getInt("isIntroPlayed"));
		PlayScene ps = scene(PlayScene.class);
		assertEquals(1, get(ps, "stageNo"));
		assertTrue(texts(ps).contains("Walk to the apple"));
	}

	@Test
	public void playStage1() {
		startGame();
		AppData.sharedData().setInt("isIntroPlayed", 1); // the intro shows Continue at once
		clickRow(openSelect().findViewById(R.id.ListView01), 0);
		idle(0.3);
		tapItem("exitMenuCallBack");
		PlayScene ps = scene(PlayScene.class);
		startStage(ps);

		tap(50 - SceneManager.offsetLR, 590); // pause corner
		idle(0.6);
		assertNotNull(item(ps, "mainmenuCallBack")); // Exit
		assertFalse(ps.isStageStarted());
		tapItem("retryStage"); // Continue
		idle(0.3);
		assertTrue(ps.isStageStarted());

		keypad(MotionEvent.ACTION_DOWN, -100, 0); // hold left
		waitFor(() -> child(ps, StageDoneLayer.class) != null, 3);
		CCNode done = child(ps, StageDoneLayer.class);
		waitFor(() -> get(done, "state").equals(999), 6);
		Cursor c = AppData.sharedData().queryStages(1);
		c.moveToFirst();
		int bs = c.getInt(c.getColumnIndex("BS")), ts = c.getInt(c.getColumnIndex("TS"));
		assertEquals(1, c.getInt(c.getColumnIndex("CU"))); // the pause counted one try
		c.close();
		assertTrue(bs > 10); // the apple's 10 and the time bonus
		assertEquals(bs - 20000, ts);
		assertTrue(((CCNode) get(done, "bestTotalScoreNEW")).getVisible());

		tapItem("continueCallBack");
		assertEquals(2, AppData.sharedData().getInt("unlockedStageNo"));
		assertEquals(2, AppData.sharedData().getInt("currentStageNo"));
		assertEquals(2, get(ps, "stageNo"));
		assertNotNull(child(ps, NextStageLayer.class));
		assertTrue(texts(ps).contains("Climb the ladder"));
	}

	@Test
	public void dieOnTheSpikeThenClearStage3() {
		startGame();
		PlayScene ps = playStage(3);

		// A death: without a jump the spike kills, and the retry menu restarts the stage
		keypad(MotionEvent.ACTION_DOWN, -100, 0);
		waitFor(() -> item(ps, "retryStage") != null, 5);
		keypad(MotionEvent.ACTION_UP, -100, 0);
		assertNull(item(ps, "mainmenuCallBack"));
		idle(0.6);
		tapItem("retryStage");
		idle(0.3);
		assertEquals(928f, coon(ps).getPosition().x, 0);
		assertTrue(ps.isStageStarted());

		keypad(MotionEvent.ACTION_DOWN, -100, 0);
		waitFor(() -> coon(ps).getPosition().x <= 750, 2);
		jumpWhileHoldingLeft(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
		idle(0.05);
		jumpWhileHoldingLeft(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
		waitFor(() -> child(ps, StageDoneLayer.class) != null, 3);
		keypad(MotionEvent.ACTION_UP, -100, 0);
		idle(0.6);
		tapItem("continueCallBack"); // the first tap ends the count
		tapItem("continueCallBack");
		assertEquals(4, get(ps, "stageNo"));
		assertTrue(texts(ps).contains("Two apples"));
	}

	@Test
	public void clearTheLastStageForTheEndingAndTheFirstStageAchievement() {
		startGame();
		PlayScene ps = playStage(6);
		keypad(MotionEvent.ACTION_DOWN, -100, 0);
		waitFor(() -> child(ps, StageDoneLayer.class) != null, 10);
		keypad(MotionEvent.ACTION_UP, -100, 0);
		CCNode done = child(ps, StageDoneLayer.class);
		waitFor(() -> get(done, "state").equals(999), 6);
		assertEquals(Collections.singleton("468304"), Achievement.unlocked); // one every 6 built-in stages
		tapItem("continueCallBack");
		idle(0.1);
		scene(EndingScene.class);
		idle(60);
		assertNull(item(scene(), "mainmenuCallBack")); // Exit comes after the long climb
		idle(10);
		tapItem("mainmenuCallBack");
		idle(0.1);
		scene(MenuScene.class);
	}

	@Test
	public void leaderboards() {
		startGame();
		tap(900, 580); // the menu's corner
		assertEquals("412364", Dashboard.openedLeaderboard);

		Dashboard.openedLeaderboard = null;
		PlayScene ps = playStage(2);
		keypad(MotionEvent.ACTION_DOWN, -100, 100); // left-up: walk to the ladder and climb it
		waitFor(() -> child(ps, StageDoneLayer.class) != null, 5);
		CCNode done = child(ps, StageDoneLayer.class);
		waitFor(() -> get(done, "state").equals(999), 6);
		Score s = Score.submitted.get(Score.submitted.size() - 1);
		assertEquals("412364", s.leaderboard.resourceID);
		assertEquals(AppData.sharedData().sumScoresDB2(), s.score);
		assertTrue(s.score > 0);
		Score stage = Score.submitted.get(Score.submitted.size() - 2); // stage 2's own board
		assertEquals("408173", stage.leaderboard.resourceID);
		Cursor c = AppData.sharedData().queryStages(1);
		c.moveToPosition(1);
		assertEquals(c.getInt(c.getColumnIndex("TS")), stage.score);
		c.close();
		tap(900 + SceneManager.offsetLR, 580); // the stage-done corner
		assertEquals("412364", Dashboard.openedLeaderboard);
	}

	// ---- host helpers of this class

	/** Taps PLAY on the main menu and builds the stage list it starts. */
	SelectStageActivity openSelect() {
		tapItem("newGameMenuCallBack");
		return next(SelectStageActivity.class);
	}

	/** Unlocks the built-in stages up to stageNo, picks it in the stage list and starts it. */
	PlayScene playStage(int stageNo) {
		AppData.sharedData().setInt("unlockedStageNo", stageNo);
		clickRow(openSelect().findViewById(R.id.ListView01), stageNo - 1);
		idle(0.2);
		PlayScene ps = scene(PlayScene.class);
		startStage(ps);
		return ps;
	}

	/** Touches the keypad at dx, dy from its centre, (150 - offsetLR, 150). */
	void keypad(int action, float dx, float dy) {
		touch(action, 150 - SceneManager.offsetLR + dx, 150 + dy);
	}

	/** A two-finger event: pointer 0 on the keypad's left, pointer 1 on the jump button. */
	void jumpWhileHoldingLeft(int action) {
		touch(action, 50 - SceneManager.offsetLR, 150, 860 + SceneManager.offsetLR, 100);
	}

	static CCNode coon(PlayScene ps) {
		return (CCNode) get(ps.stageLayer, "coon");
	}

	static String score(ListView l, int pos) {
		View row = l.getChildAt(pos - l.getFirstVisiblePosition());
		return ((TextView) row.findViewById(R.id.ss_totalscore)).getText().toString();
	}
}
