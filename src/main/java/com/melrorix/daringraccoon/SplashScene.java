/*
 * Shows a splash image while the game's audio and sprite sheets load, then switches to the main
 * menu. The scene centres the Default image rotated by -90 degrees above a SplashLayer, which
 * schedules animateSome when it enters the screen. On the first call, animateSome unschedules
 * itself, initialises the audio controller, loads effects and music, adds two sprite-frame sheets,
 * prepares points and requests the main menu scene. The noenter flag belongs to the scene and is
 * shared with the inner layer, so the loading runs once even if the scheduler fires again.
 */
package com.melrorix.daringraccoon;

import com.melrorix.daringraccoon.utils.AudioController;
import com.melrorix.daringraccoon.utils.Utils;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class SplashScene extends CCScene {

	CCSprite spr_Default;
	boolean noenter;

	public SplashScene() {

		CGSize s = CCDirector.sharedDirector().winSize();
		spr_Default = CCSprite.sprite("dr/Default.png");
		spr_Default.setRotation(-90.0f);
		addChild(spr_Default, 1);
		spr_Default.setPosition(CGPoint.make(s.width / 2, s.height / 2));

		noenter = false;
		SplashLayer sl = new SplashLayer();
		// The layer sits at z-order 0 beneath the splash sprite at 1, so it only drives the
		// loading and draws nothing over the image.
		addChild(sl, 0);
	}

	@Override
	protected void finalize() throws Throwable {
		spr_Default.removeTexture();
		spr_Default = null;
		super.finalize();
	}

	public class SplashLayer extends CCLayer {


		public void animateSome(float dt) {
			// noenter and the unschedule call both keep the loading from repeating on later ticks.
			if (!noenter) {
				noenter = true;
				unschedule("animateSome");
				AudioController.sharedAudioController().initAudioController(
						SceneManager.sharedManager().getContext());
				AudioController.sharedAudioController().loadEffects();
				AudioController.sharedAudioController().loadMusics();
				CCSpriteFrameCache.sharedSpriteFrameCache()
						.addSpriteFrames(SceneManager.sharedManager().getString(R.string.sheettitle));

				CCSpriteFrameCache.sharedSpriteFrameCache()
						.addSpriteFrames("dr/sheetplay.plist");
				Utils.preparePoints();
				SceneManager.sharedManager().changeScene("TO_MAINMENU",
						null);

			}
		}

		@Override
		public void onEnter() {
			super.onEnter();
			schedule("animateSome");
		}

	}
}
