package com.melrorix.daringraccoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.melrorix.daringraccoon.build.BuildStageActivity;
import com.melrorix.daringraccoon.download.DownloadActivity;
import com.melrorix.daringraccoon.utils.AudioController;

import org.junit.Test;

/** The launcher runs the splash into the main menu, whose buttons lead to the other jobs. */
public class StartTest extends GameTest {

	@Test
	public void splashRunsIntoMenuWithMusicAndItsButtonsLeadOn() throws Exception {
		game = org.robolectric.Robolectric.buildActivity(SceneManager.class).setup().get();
		assertEquals(SplashScene.class, scene().getClass());
		idle(2);
		scene(MenuScene.class);
		assertTrue(((MediaPlayer) get(AudioController.sharedAudioController(), "masterMP")).isPlaying());

		// The left menu: PLAY, BUILD, DOWNLOAD stacked around y 200; the CONFIG menu on the right.
		float left = 100 - SceneManager.offsetLR;
		tap(left, 305);
		next(SelectStageActivity.class);
		tap(left, 200);
		next(BuildStageActivity.class);
		tap(left, 95);
		next(DownloadActivity.class);
		tap(860 + SceneManager.offsetLR, 200);
		idle(0.2);
		scene(ConfigScene.class);
	}
}
