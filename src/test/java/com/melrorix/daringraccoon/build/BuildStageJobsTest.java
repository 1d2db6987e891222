package com.melrorix.daringraccoon.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorix.daringraccoon.AppData;
import com.melrorix.daringraccoon.GameTest;
import com.melrorix.daringraccoon.MenuScene;
import com.melrorix.daringraccoon.R;
import com.melrorix.daringraccoon.SceneManager;
import com.melrorix.daringraccoon.Play.NextStageLayer;
import com.melrorix.daringraccoon.Play.PlayScene;
import com.melrorix.daringraccoon.Play.StageDoneLayer;
import com.melrorix.daringraccoon.utils.rowStage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The built-stage list, the editor, the test play and the save screen. */
public class BuildStageJobsTest extends GameTest {
	// The editor's buttons (ToolsLayer.prepareMenu: 128x128 at the right edge, repeat at the origin).
	static final int TEST = 64, SAVE = 192, REDO = 320, UNDO = 448, EXIT = 576;

	/** From the menu's BUILD button to the built-stage list. */
	BuildStageActivity openList() {
		startGame();
		tap(100 - SceneManager.offsetLR, 200);
		return next(BuildStageActivity.class);
	}

	/** The list's New button, into the editor. */
	BuildStageScene newStage(BuildStageActivity list) {
		list.findViewById(R.id.bs_n).performClick();
		idle(1);
		return scene(BuildStageScene.class);
	}

	/** Touches palette tool n (2 columns of 68 px from the top left). */
	void tool(int n) {
		tap(36 + n % 2 * 68, 640 - 36 - n / 2 * 68);
	}

	/**
	 * Layout point of grid cell x (1..28), row y (1 top .. 9 bottom): 24x48 cells from (168, 60),
	 * and the tool goes 60 px above the finger (ToolsLayer.toolMove, EditLayer.putCharOnStage).
	 */
	static float cx(int x) {
		return 168 + (x - 1) * 24 + 12;
	}

	static float cy(int y) {
		return (10 - y) * 48 + 24;
	}

	void cell(int x, int y) {
		tap(cx(x), cy(y));
	}

	void button(int y) {
		tap(896, y);
	}

	static char at(BuildStageScene s, int x, int y) {
		return s.editLayer.getStageString().charAt((y - 1) * 28 + x - 1);
	}

	/** A touch event with one point per pointer (layout x, y pairs), then a frame. */
	void multi(int action, float... xy) {
		touch(action, xy);
		idle(0.05);
	}

	static int builtCount() {
		Cursor c = AppData.sharedData().queryStages(5);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The first built stage (TYPE 2) in the database, read by the game's own reader. */
	static rowStage firstBuilt() {
		rowStage rs = new rowStage(0);
		AppData.sharedData().getNextStageInRowStageDB2(rs, 0, 5);
		return rs;
	}

	static void seed(String title, String created, int test) {
		rowStage rs = new rowStage(-1);
		rs.TYPE = 2;
		rs.TITLE = title;
		rs.STAGE = "";
		rs.CREATED = created;
		rs.OWNER = "YOU";
		rs.TEST = test;
		rs.BLOBIMG = Bitmap.createBitmap(70, 45, Bitmap.Config.ARGB_8888);
		AppData.sharedData().addRowDB2(rs);
	}

	/** Row i of the list, laid out. */
	static View row(BuildStageActivity list, int i) {
		ListView lv = list.findViewById(R.id.lvBuildStage);
		int w = View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY);
		lv.measure(w, View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 960, 2000);
		return lv.getChildAt(i);
	}

	static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void builtStageListShowsDeletesAndOpensStages() throws Exception {
		startGame();
		Date d = new GregorianCalendar(2012, 2, 4, 13, 5, 7).getTime();
		String created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZ").format(d);
		seed("Alpha", created, 1);
		seed("Beta", created, 0);
		seed("Gamma", created, 0);
		tap(100 - SceneManager.offsetLR, 200);
		BuildStageActivity list = next(BuildStageActivity.class);
		ListView lv = list.findViewById(R.id.lvBuildStage);
		assertEquals(3, lv.getCount());
		View r = row(list, 0);
		assertEquals("1", rowText(r, R.id.bs_stageno));
		assertEquals("Alpha", rowText(r, R.id.bs_title));
		assertEquals("2012-3-4 13:05:07", rowText(r, R.id.bs_created));
		assertEquals("TESTED", rowText(r, R.id.bs_tested));
		assertEquals("NOT TESTED", rowText(row(list, 1), R.id.bs_tested));
		assertEquals(View.GONE, r.findViewById(R.id.bs_delRow).getVisibility());

		// Delete mode shows each row's delete button; one tap removes that row.
		list.findViewById(R.id.bs_dl).performClick();
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.bs_delRow).getVisibility());
		row(list, 1).findViewById(R.id.bs_delRow).performClick();
		idle(0.1);
		assertEquals(2, lv.getCount());
		assertEquals("Gamma", rowText(row(list, 1), R.id.bs_title));
		assertEquals("2", rowText(row(list, 1), R.id.bs_stageno));
		assertEquals(2, builtCount());

		// A row opens the editor on that stage.
		r = row(list, 1);
		lv.performItemClick(r, 1, lv.getItemIdAtPosition(1));
		idle(1);
		BuildStageScene s = scene(BuildStageScene.class);
		assertEquals("Gamma", s.stage.TITLE);
		assertEquals(Integer.parseInt(rowText(r, R.id.bs_num)), s.stage.NUM);

		// Exit of an unchanged stage returns to the list at once; New opens the editor on a new stage.
		button(EXIT);
		list = next(BuildStageActivity.class);
		s = newStage(list);
		assertEquals(-1, s.stage.NUM);
		assertEquals("", s.stage.TITLE);
		button(EXIT);
		list = next(BuildStageActivity.class);

		// Back returns to the menu.
		list.findViewById(R.id.ss_mm).performClick();
		assertTrue(list.isFinishing());
		idle(1);
		scene(MenuScene.class);
	}

	@Test
	public void editorPlacesUndoesRedoesRepeatsAndAsksBeforeDiscarding() throws Exception {
		BuildStageScene s = newStage(openList());
		assertEquals("TESTED:NO", texts(s.lblTested).get(0));
		assertEquals("NEED TO SAVE:NO", texts(s.lblSaved).get(0));

		// A brick (tool 0, one cell), then an apple (the fruit tool, two cells) on the bottom row.
		tool(0);
		cell(3, 9);
		assertEquals('a', at(s, 3, 9));
		assertEquals("NEED TO SAVE:YES", texts(s.lblSaved).get(0));
		tool(ToolsLayer.TOOL_FRUIT);
		cell(5, 9);
		assertEquals('o', at(s, 5, 9));
		assertEquals(' ', at(s, 6, 9));
		assertEquals(1, s.editLayer.getFruitCount());
		// A two-cell item needs two empty cells: not on top of the apple's second half.
		cell(6, 9);
		assertEquals(' ', at(s, 6, 9));

		button(UNDO);
		assertEquals('g', at(s, 5, 9));
		assertEquals('a', at(s, 3, 9));
		button(UNDO);
		assertEquals('g', at(s, 3, 9));
		button(REDO);
		assertEquals('a', at(s, 3, 9));
		button(REDO);
		assertEquals('o', at(s, 5, 9));
		// Space (tool 1) erases the brick, and the picture shows the cell as empty again.
		tool(1);
		cell(3, 9);
		assertEquals('g', at(s, 3, 9));
		Bitmap pic = s.editLayer.renderTexture.getBitmapFromBuffer();
		assertEquals(pic.getPixel(2 * 32 + 16, 9 * 64 + 8), pic.getPixel(3 * 32 + 16, 9 * 64 + 8));
		button(UNDO);

		// Without repeat a drag places only where the finger lifts ...
		tool(0);
		touch(MotionEvent.ACTION_DOWN, cx(10), cy(7));
		touch(MotionEvent.ACTION_MOVE, cx(11), cy(7));
		touch(MotionEvent.ACTION_MOVE, cx(12), cy(7));
		touch(MotionEvent.ACTION_UP, cx(12), cy(7));
		idle(0.05);
		assertEquals("gga", s.editLayer.getStageString().substring(6 * 28 + 9, 6 * 28 + 12));
		// A drag out of the stage and back in shows the tool where a touch there does.
		touch(MotionEvent.ACTION_DOWN, cx(20), cy(7));
		float x = s.toolsLayer.sprCurrentTool.getPosition().x, y = s.toolsLayer.sprCurrentTool.getPosition().y;
		touch(MotionEvent.ACTION_MOVE, cx(20), 560);
		touch(MotionEvent.ACTION_MOVE, cx(20), cy(7));
		assertEquals(x, s.toolsLayer.sprCurrentTool.getPosition().x, 0);
		assertEquals(y, s.toolsLayer.sprCurrentTool.getPosition().y, 0);
		touch(MotionEvent.ACTION_UP, cx(20), cy(7));
		idle(0.05);
		assertEquals('a', at(s, 20, 7));
		// ... while a finger holds the repeat button, every cell the other finger drags over.
		float rx = 68, ry = 48;
		multi(MotionEvent.ACTION_DOWN, rx, ry);
		multi(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, rx, ry, cx(14), cy(7));
		multi(MotionEvent.ACTION_MOVE, rx, ry, cx(15), cy(7));
		multi(MotionEvent.ACTION_MOVE, rx, ry, cx(16), cy(7));
		multi(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, rx, ry, cx(17), cy(7));
		multi(MotionEvent.ACTION_UP, rx, ry);
		assertEquals("gaaa", s.editLayer.getStageString().substring(6 * 28 + 13, 6 * 28 + 17));
		assertFalse(s.toolsLayer.repeatDown);
		button(UNDO);
		assertEquals("gggg", s.editLayer.getStageString().substring(6 * 28 + 13, 6 * 28 + 17));

		// Exit with unsaved edits asks first: Go back stays, Discard returns to the list.
		button(EXIT);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.build_discard), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0.1);
		assertEquals(s, scene());
		button(EXIT);
		d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0.1);
		next(BuildStageActivity.class);
		assertEquals(0, builtCount());
	}

	/** The editor's SAVE, a title and the Save button; returns the save screen. */
	SaveAndTweetActivity save(String title) {
		button(SAVE);
		SaveAndTweetActivity a = next(SaveAndTweetActivity.class);
		((EditText) a.findViewById(R.id.editText1)).setText(title);
		a.findViewById(R.id.bss_save).performClick();
		return a;
	}

	@Test
	public void testPlayNeedsAFruitAndASaveAndClearingMarksItTested() throws Exception {
		BuildStageScene s = newStage(openList());
		button(TEST);
		assertEquals(game.getString(R.string._build_onefruit), dialogMessage());
		idle(1);
		assertEquals(s, scene());

		// An apple on the bottom row left of the raccoon, who starts at the bottom right.
		tool(ToolsLayer.TOOL_FRUIT);
		cell(20, 9);
		button(TEST);
		assertEquals(game.getString(R.string.build_savefirst), dialogMessage());
		idle(1);
		assertEquals(s, scene());
		assertTrue(save("Apple run").isFinishing());

		button(TEST);
		idle(1);
		PlayScene p = scene(PlayScene.class);
		NextStageLayer n = child(p, NextStageLayer.class);
		boolean testRun = false;
		for (CCNode c : n.getChildren())
			testRun |= c instanceof CCLabel && texts(c).get(0).equals("TEST RUN");
		assertTrue(testRun);
		tap(860 + SceneManager.offsetLR, 200);
		idle(0.5);

		// Hold the keypad left until the apple is eaten and the stage is done.
		touch(MotionEvent.ACTION_DOWN, 70 - SceneManager.offsetLR, 150);
		for (int i = 0; i < 40 && child(p, StageDoneLayer.class) == null; i++)
			idle(0.25);
		touch(MotionEvent.ACTION_UP, 70 - SceneManager.offsetLR, 150);
		assertTrue(child(p, StageDoneLayer.class) != null);
		idle(1);
		// The first Exit skips the count, the second leaves.
		tap(860 + SceneManager.offsetLR, 200);
		tap(860 + SceneManager.offsetLR, 200);
		idle(1);
		s = scene(BuildStageScene.class);
		assertEquals("TESTED:YES", texts(s.lblTested).get(0));
		assertEquals(1, builtCount());
		assertEquals(1, firstBuilt().TEST);
	}

	@Test
	public void saveNeedsATitleStoresTheStageAndUploadNeedsAccountAndTest() throws Exception {
		BuildStageScene s = newStage(openList());
		tool(0);
		cell(3, 9);
		SaveAndTweetActivity a = save("");
		assertEquals(game.getString(R.string.bss_please_type_in_title), dialogMessage());
		assertFalse(a.isFinishing());
		assertEquals(0, builtCount());
		a.findViewById(R.id.bss_upload).performClick();
		assertEquals(game.getString(R.string.bss_has_no_twitter_account), dialogMessage());
		((EditText) a.findViewById(R.id.editText1)).setText("My stage");
		long t0 = System.currentTimeMillis() / 1000 * 1000;
		a.findViewById(R.id.bss_save).performClick();
		assertTrue(a.isFinishing());
		assertEquals("NEED TO SAVE:NO", texts(s.lblSaved).get(0));
		assertEquals(1, builtCount());
		rowStage rs = firstBuilt();
		assertEquals(s.stage.NUM, rs.NUM);
		assertEquals("My stage", rs.TITLE);
		assertEquals(s.editLayer.getStageString(), rs.STAGE);
		Date created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZ").parse(rs.CREATED);
		assertTrue(created.getTime() >= t0 && created.getTime() <= System.currentTimeMillis());
		assertEquals(70, rs.BLOBIMG.getWidth());
		assertEquals(45, rs.BLOBIMG.getHeight());
		assertTrue(rs.BLOBIMG.getPixel(23, 22) != Color.BLACK); // an empty cell has the editor's background

		// Saving again after an edit updates the same row. With an account linked, an untested
		// stage still may not be uploaded.
		cell(4, 9);
		AppData.sharedData().setString("MD5", "1-token");
		AppData.sharedData().setString("EAS128", "secret");
		AppData.sharedData().setString("twitterUser", "coonfan");
		button(SAVE);
		a = next(SaveAndTweetActivity.class);
		assertEquals("My stage", ((EditText) a.findViewById(R.id.editText1)).getText().toString());
		a.findViewById(R.id.bss_upload).performClick();
		assertEquals(game.getString(R.string.bss_only_tested_stage_posted), dialogMessage());
		a.findViewById(R.id.bss_save).performClick();
		assertTrue(a.isFinishing());
		assertEquals(1, builtCount());
		assertEquals('a', firstBuilt().STAGE.charAt(8 * 28 + 3));

		// The list shows the saved stage with its picture.
		button(EXIT);
		BuildStageActivity list = next(BuildStageActivity.class);
		View r = row(list, 0);
		assertEquals("My stage", rowText(r, R.id.bs_title));
		Bitmap shown = ((BitmapDrawable) ((ImageView) r.findViewById(R.id.bs_stgimg)).getDrawable()).getBitmap();
		assertEquals(70, shown.getWidth());
	}
}
