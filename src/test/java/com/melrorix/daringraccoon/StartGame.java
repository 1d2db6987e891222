package com.melrorix.daringraccoon;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The start command (mvn -B test -Dtest=StartGame): runs the game from its launcher into the main
 * menu and saves what the game view shows to target/start.png.
 */
public class StartGame extends GameTest {
	@Test
	public void start() throws Exception {
		startGame();
		idle(Double.parseDouble(System.getProperty("seconds", "3")));
		System.out.println("Running scene: " + scene().getClass().getSimpleName());
		View v = ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(MenuScene.class, scene().getClass());
	}
}
