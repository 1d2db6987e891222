package com.melrorix.daringraccoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;

import com.melrorix.daringraccoon.Play.PlayScene;
import com.melrorix.daringraccoon.Play.StageDoneLayer;
import com.melrorix.daringraccoon.utils.RenderStage;
import com.melrorix.daringraccoon.utils.Utils;
import com.melrorix.daringraccoon.utils.rowStage;

import java.util.Arrays;
import java.util.Random;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the play jobs rest on: stage queries, the stage-done tally, the stage picture, the stage codec. */
public class PlayRulesTest extends GameTest {

	@Test
	public void queriesByPlayTypeAndNextStageLookups() {
		AppData d = AppData.sharedData(); // built-in stages: NUM 1 to 6, type 1, tested
		add(d, 2, 0, "built untested"); // NUM 7
		add(d, 2, 1, "built tested"); // NUM 8
		add(d, 3, 1, "downloaded"); // NUM 9
		assertEquals(6, rows(d.queryStages(1)));
		assertEquals(1, rows(d.queryStages(2))); // tested ones only
		assertEquals(1, rows(d.queryStages(3)));
		assertEquals(2, rows(d.queryStages(5))); // type 2, tested or not
		assertEquals(9, rows(d.queryStages(4))); // all

		// a stage number is the place among the rows of the play type, from 1
		assertEquals(1, d.getNumForNextStageWithStageNoDB2(0, 1));
		assertEquals(6, d.getNumForNextStageWithStageNoDB2(6, 1));
		assertEquals(-1, d.getNumForNextStageWithStageNoDB2(7, 1));
		assertEquals(8, d.getNumForNextStageWithStageNoDB2(1, 2));
		assertEquals(-1, d.getNumForNextStageWithStageNoDB2(2, 2));
		assertEquals(8, d.getNumForNextStageWithStageNoDB2(2, 5));
		assertEquals(9, d.getNumForNextStageWithStageNoDB2(1, 3));
		assertEquals(9, d.getNumForNextStageWithStageNoDB2(9, 0));

		// the first row of the play type after a NUM
		rowStage rs = new rowStage(0);
		assertEquals(2, d.getNextStageInRowStageDB2(rs, 1, 1));
		assertEquals("Climb the ladder", rs.TITLE);
		assertEquals(1, rs.stageType);
		assertNotNull(rs.BLOBIMG);
		assertEquals(8, d.getNextStageInRowStageDB2(rs, 6, 2)); // skips the untested NUM 7
		assertEquals(7, d.getNextStageInRowStageDB2(rs, 6, 5));
		assertEquals(7, d.getNextStageInRowStageDB2(rs, 6, 0));
		assertEquals(-1, d.getNextStageInRowStageDB2(rs, 9, 3));
		assertEquals("built untested", rs.TITLE); // none found: the row read last stays
	}

	@Test
	public void stageDoneTally() {
		startGame();
		AppData d = AppData.sharedData();
		rowStage rs = new rowStage(0);
		d.getNextStageInRowStageDB2(rs, 0, 1);
		rs.BS = rs.TS = 1000000; // records this clear won't beat
		d.updateRowDB2(rs);
		rs.STGNO = 1;
		SceneManager.sharedManager().changeScene("TO_PLAYSCENE", rs);
		idle(0.1);
		PlayScene ps = scene(PlayScene.class);

		// counted out to the end: both records stay, as no new record is shown
		clear(ps);
		StageDoneLayer done = child(ps, StageDoneLayer.class);
		waitFor(() -> get(done, "state").equals(999), 6);
		assertEquals(1000000, record(d, "BS"));
		assertEquals(1000000, record(d, "TS"));
		assertFalse(((CCNode) get(done, "bestTotalScoreNEW")).getVisible());

		// Retry plays it again, with no records yet; Continue while the time bonus counts adds up
		// only the steps not counted yet
		rs.BS = rs.TS = 0;
		tapItem("retryCallBack");
		int t2 = clear(ps);
		StageDoneLayer done2 = child(ps, StageDoneLayer.class);
		waitFor(() -> get(done2, "state").equals(3), 6);
		tapItem("continueCallBack");
		assertEquals(999, get(done2, "state"));
		assertEquals(10 + (12000 - t2) * 10, record(d, "TS")); // apple + time bonus, no tries
		assertEquals(record(d, "BS"), record(d, "TS"));

		// a press while the layer still drops in, before the count starts, adds it all up once
		rs.BS = rs.TS = 0;
		tapItem("retryCallBack");
		int t3 = clear(ps);
		StageDoneLayer done3 = child(ps, StageDoneLayer.class);
		waitFor(() -> done3.getPosition().y < 320, 1);
		assertEquals(0, get(done3, "menuStatus"));
		CGPoint p = at(done3, "continueCallBack");
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(MotionEvent.ACTION_UP, p.x, p.y);
		idle(2);
		assertEquals(999, get(done3, "state"));
		assertEquals(10 + (12000 - t3) * 10, record(d, "TS"));
	}

	@Test
	public void keypadAndJumpButtonFollowEachFinger() {
		startGame();
		rowStage rs = new rowStage(0);
		AppData.sharedData().getNextStageInRowStageDB2(rs, 0, 1);
		rs.STGNO = 1;
		SceneManager.sharedManager().changeScene("TO_PLAYSCENE", rs);
		idle(0.1);
		PlayScene ps = scene(PlayScene.class);
		startStage(ps);
		float kx = 50 - SceneManager.offsetLR, ky = 150, jx = 860 + SceneManager.offsetLR, jy = 100;
		// finger 0 holds the keypad's left, finger 1 presses the jump button: one jump
		touchPointers(MotionEvent.ACTION_DOWN, new int[] { 0 }, kx, ky);
		touchPointers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, new int[] { 0, 1 }, kx, ky, jx, jy);
		assertTrue(ps.controlLayer.isJumpPressed());
		// finger 0 lifts, so finger 1 is pointer index 0; moving within the button is no new jump
		touchPointers(MotionEvent.ACTION_POINTER_UP, new int[] { 0, 1 }, kx, ky, jx, jy);
		touchPointers(MotionEvent.ACTION_MOVE, new int[] { 1 }, jx + 5, jy);
		assertFalse(ps.controlLayer.peekJumpPressed());
		assertEquals(Utils.VK_JUMP, ps.controlLayer.keyPressed);
	}

	@Test
	public void renderStageDrawsTheStringsLayout() throws Exception {
		char[] s = new char[252];
		Arrays.fill(s, 'g');
		s[2 * 28 + 4] = 'a'; // third row of 28, fifth place: grid cell (5, 3) inside the walls
		RenderStage r = new RenderStage(new String(s), RenderStage.RENDERTYPE_RUN, 1);
		assertEquals(new String(s), r.getStageString());
		Bitmap bm = r.getStageImage();
		Bitmap bricks = BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open("dr/ppkbricks.png"));
		assertEquals(bricks.getPixel(4 * 68 + 16, 32), cell(bm, 5, 3)); // a lone brick: tile 4
		assertEquals(bricks.getPixel(1 * 68 + 16, 32), cell(bm, 0, 5)); // the left wall by an empty cell: tile 1
		assertEquals(bricks.getPixel(2 * 68 + 16, 32), cell(bm, 29, 8)); // the right wall's end above the exit: tile 2
		assertEquals(0, Color.alpha(cell(bm, 6, 3))); // empty cells draw nothing in a run
		assertEquals(0, Color.alpha(cell(bm, 4, 3)));
		assertEquals(0, Color.alpha(cell(bm, 29, 9))); // the exit in the right wall
	}

	@Test
	public void stageCodecRoundTripAndRejects() {
		Random rnd = new Random(7);
		char[] s = new char[252];
		for (int i = 0; i < s.length; i++)
			s[i] = "gggggaaaphostuvlrbe".charAt(rnd.nextInt(19));
		rowStage rs = new rowStage(0);
		rs.STAGE = new String(s);
		String tweet = "My stage" + Utils.compressStage(rs, "coonfan");
		rowStage back = Utils.deCompressTweet(tweet);
		assertEquals("My stage", back.TITLE);
		assertEquals("coonfan", back.OWNER);
		assertEquals(rs.STAGE, back.STAGE);
		assertEquals(3, back.TYPE);

		int nr = tweet.lastIndexOf(" @DaringRaccoon"), len = tweet.charAt(nr - 1);
		assertNull(Utils.deCompressTweet(null));
		assertNull(Utils.deCompressTweet(tweet.replace("@DaringRaccoon", "@SomeoneElse")));
		assertNull(Utils.deCompressTweet(tweet.substring(0, nr - 2) + 'c' + tweet.substring(nr - 1))); // a newer version
		assertNull(Utils.deCompressTweet(tweet.substring(0, nr - len - 2) + '!' + tweet.substring(nr - len - 1))); // damaged
		assertNull(Utils.deCompressTweet("My stage" + Utils.compressStage(rs, "aVeryLongNameFor"))); // owner over 15
	}

	// ---- helpers

	/** Taps the banner's Continue, holds the keypad's left until the stage-done layer comes; gives the timer then. */
	int clear(PlayScene ps) {
		startStage(ps);
		float x = 50 - SceneManager.offsetLR;
		touch(MotionEvent.ACTION_DOWN, x, 150);
		waitFor(() -> child(ps, StageDoneLayer.class) != null, 3);
		touch(MotionEvent.ACTION_UP, x, 150);
		return (Integer) get(ps.scoreLayer, "timerCount");
	}

	static void add(AppData d, int type, int test, String title) {
		rowStage r = new rowStage(0);
		r.TITLE = title;
		r.STAGE = "o";
		r.TYPE = type;
		r.TEST = test;
		r.BLOBIMG = Bitmap.createBitmap(70, 45, Bitmap.Config.ARGB_8888);
		d.addRowDB2(r);
	}

	static int rows(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	/** A column of stage 1's row. */
	static int record(AppData d, String col) {
		Cursor c = d.queryStages(1);
		c.moveToFirst();
		int v = c.getInt(c.getColumnIndex(col));
		c.close();
		return v;
	}

	/** The middle of a grid cell of a stage picture: cells are 32 wide, 64 high, the top row cut by 24. */
	static int cell(Bitmap bm, int x, int y) {
		return bm.getPixel(32 * x + 16, 64 * y + 8);
	}
}
