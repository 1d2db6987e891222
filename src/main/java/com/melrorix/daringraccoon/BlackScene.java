/*
 * Shows a solid black scene as a pause between scenes. Once it is on screen, its layer drops every
 * cached texture and GL loader, then asks SceneManager to switch to its stored next scene and row.
 * Transition type 0 starts this in onEnter, while type 1 waits until the entering transition ends.
 */
package com.melrorix.daringraccoon;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.GLResourceHelper;
import org.cocos2d.types.ccColor4B;

public class BlackScene extends CCScene {
	public BlackScene() {
		CCColorLayer bl = new BlackLayer();
		addChild(bl, 0);
	}

	public class BlackLayer extends CCColorLayer {
		public BlackLayer() {
			super(ccColor4B.ccc4(0, 0, 0, 255));
		}

		public void clearTex(float dt) {
			// Unscheduled first so the switch runs once, not on every frame.
			unschedule("clearTex");
			CCTextureCache.sharedTextureCache().removeAllTextures();
			GLResourceHelper.sharedHelper().removeAllLoders();
			SceneManager.sharedManager().changeSceneFromBlack(
					SceneManager.sharedManager().nextScene,
					SceneManager.sharedManager().nextRs);
		}

		@Override
		public void onEnter() {
			super.onEnter();
			if (SceneManager.sharedManager().nextTransitionType == 0) {

				schedule("clearTex");
			}
		}

		@Override
		public void onEnterTransitionDidFinish() {
			super.onEnterTransitionDidFinish();
			if (SceneManager.sharedManager().nextTransitionType == 1) {
				schedule("clearTex");
			}
		}
	}
}
