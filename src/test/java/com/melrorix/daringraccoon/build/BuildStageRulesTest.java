package com.melrorix.daringraccoon.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melrorix.daringraccoon.GameTest;
import com.melrorix.daringraccoon.R;
import com.melrorix.daringraccoon.SceneManager;

import org.junit.Test;

/** The rules the editor rests on: EditLayer's tile placement and its undo history. */
public class BuildStageRulesTest extends GameTest {
	BuildStageScene s;
	EditLayer e;
	ToolsLayer.ToolsStruct brick, apple;

	/** The editor on a new stage (rows 1, 3 .. 9 empty, rows 2, 4 .. 8 brick), from the menu's BUILD and New. */
	void openEditor() {
		startGame();
		tap(100 - SceneManager.offsetLR, 200);
		next(BuildStageActivity.class).findViewById(R.id.bs_n).performClick();
		idle(1);
		s = scene(BuildStageScene.class);
		e = s.editLayer;
		brick = s.toolsLayer.ts[0];
		apple = s.toolsLayer.ts[ToolsLayer.TOOL_FRUIT];
	}

	/** Grid cell x (1..28, 29 is the right wall), row y (1 top .. 9 bottom). */
	String at(int x, int y, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(e.renderStage.getCharInStg(x + i, y));
		return b.toString();
	}

	@Test
	public void twoCellItemsNeedTwoEmptyCellsAndOneCellTilesClearWhatTheyCover() {
		openEditor();
		assertTrue(e.putCharOnArray(5, 9, apple));
		assertEquals("go g", at(4, 9, 4));
		assertEquals(1, e.getFruitCount());
		// The point pot and the wing tools place theirs.
		assertTrue(e.putCharOnArray(20, 9, s.toolsLayer.ts[ToolsLayer.TOOL_POINTPOT]));
		assertTrue(e.putCharOnArray(22, 9, s.toolsLayer.ts[ToolsLayer.TOOL_WING]));
		assertEquals("l b ", at(20, 9, 4));
		// Not on the item, not on its second half, not when the next cell is taken, not on
		// bricks, not against the wall.
		assertFalse(e.putCharOnArray(5, 9, apple));
		assertFalse(e.putCharOnArray(6, 9, apple));
		assertFalse(e.putCharOnArray(4, 9, apple));
		assertFalse(e.putCharOnArray(3, 8, apple));
		assertFalse(e.putCharOnArray(28, 7, apple));
		assertEquals("go g", at(4, 9, 4));
		// A stage read back has 'g' for the second half: the item on its left still blocks it.
		e.renderStage.setStageString(e.getStageString());
		assertEquals("gogg", at(4, 9, 4));
		assertFalse(e.putCharOnArray(6, 9, apple));

		// A one-cell tile on an item's second half removes the item (read back or just placed),
		// on its first half clears the second half; the same tile again changes nothing.
		assertTrue(e.putCharOnArray(6, 9, brick));
		assertEquals("ggag", at(4, 9, 4));
		assertTrue(e.putCharOnArray(10, 9, apple));
		assertTrue(e.putCharOnArray(11, 9, brick));
		assertEquals("ggag", at(9, 9, 4));
		assertTrue(e.putCharOnArray(14, 9, apple));
		assertTrue(e.putCharOnArray(14, 9, brick));
		assertEquals("gagg", at(13, 9, 4));
		assertFalse(e.putCharOnArray(14, 9, brick));
		assertEquals(0, e.getFruitCount());

		// putCharOnStage flips the touched cell into the grid (cell 2,1 is column 3 of the bottom
		// row), does not place again while the finger holds on the same cell with the same tool,
		// and ignores the row over the grid.
		assertTrue(e.putCharOnStage(2, 1, apple));
		assertEquals("go g", at(2, 9, 4));
		e.renderStage.setCharInStg(3, 9, 'g');
		e.renderStage.setCharInStg(4, 9, 'g');
		assertFalse(e.putCharOnStage(2, 1, apple));
		assertTrue(e.putCharOnStage(2, 1, brick));
		String grid = e.getStageString();
		assertFalse(e.putCharOnStage(20, 10, brick));
		assertEquals(grid, e.getStageString());
	}

	@Test
	public void undoHistoryKeepsNineteenSnapshotsAndANewEditDropsTheRedoSteps() {
		openEditor();
		String first = e.getStageString();
		e.undoClipBoard();
		e.redoClipBoard();
		assertEquals(first, e.getStageString());
		// Twenty edits, each pushed as ToolsLayer does when the finger lifts.
		String[] after = new String[21];
		for (int i = 1; i <= 20; i++) {
			e.putCharOnArray(i, 9, brick);
			e.pushClipBoard();
			after[i] = e.getStageString();
		}
		for (int i = 0; i < 25; i++)
			e.undoClipBoard();
		assertEquals(after[2], e.getStageString());
		for (int i = 0; i < 25; i++)
			e.redoClipBoard();
		assertEquals(after[20], e.getStageString());

		for (int i = 0; i < 3; i++)
			e.undoClipBoard();
		assertEquals(after[17], e.getStageString());
		e.putCharOnArray(5, 7, brick);
		e.pushClipBoard();
		String edited = e.getStageString();
		e.redoClipBoard();
		assertEquals(edited, e.getStageString());
		e.undoClipBoard();
		assertEquals(after[17], e.getStageString());
	}
}
