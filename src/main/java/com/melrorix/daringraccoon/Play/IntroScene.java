/*
 * Hosts the intro: the constructor loads the intro sprite frames and adds a curtain, the shrunken
 * IntroLayer and three wall strips over its edges, and onEnter starts the intro music and
 * schedules animateSome every frame. Once the layer reaches animState 2000, or AppData shows the
 * intro was already played, animateSome builds one Continue button. Tapping it marks the intro as
 * played and goes either to the play scene or back to the main menu. menuStatus makes sure the
 * button is built once and its tap handled once.
 */
package com.melrorix.daringraccoon.Play;

import com.melrorix.daringraccoon.AppData;
import com.melrorix.daringraccoon.CurtainLayer;
import com.melrorix.daringraccoon.SceneManager;
import com.melrorix.daringraccoon.utils.AudioController;
import com.melrorix.daringraccoon.utils.Utils;
import com.melrorix.daringraccoon.utils.rowStage;

import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;

public class IntroScene extends CCScene {
	
	IntroLayer introLayer;
	int menuStatus;	
		
	public IntroScene() {

		//load images
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(
				"dr/intro.plist");
		//Add curtain
		CurtainLayer cLayer = new CurtainLayer();
		// At z 99 the curtain draws above the intro layer at z 0.
		addChild(cLayer, 99);

		//Add intro layer
		introLayer = new IntroLayer();

		// Shrinks the cutscene to 70% and shifts it 80 pixels left.
		introLayer.setScale(0.7f);
		introLayer.setAnchorPoint(0.5f, 0.5f);
		introLayer.setPosition(-80, 0);
		addChild(introLayer, 0);

		CCSprite spr;
		// Bottom
		spr = Utils.createSprite_Chars(41); // Wall
		spr.setScaleX(15);
		spr.setScaleY(1.5f);
		spr.setAnchorPoint(0, 0);
		spr.setPosition(0, 0);
		addChild(spr, 99);
		// Top
		spr = Utils.createSprite_Chars(41); // Wall
		spr.setScaleX(15);
		spr.setScaleY(2.1f);
		spr.setAnchorPoint(0, 0);
		spr.setPosition(0, 580);
		addChild(spr, 99);
		// Left
		spr = Utils.createSprite_Chars(41); // Wall
		spr.setScaleX(1.5f);
		spr.setScaleY(10);
		spr.setAnchorPoint(0, 0);
		spr.setPosition(0, 0);
		addChild(spr, 99);

		// menu init
		menuStatus = Utils.MENU_NOTREADY;

	}

	public void exitMenuCallBack(Object sender) {
		
		
		//Continue from the intro to the first stage.
		if (menuStatus == Utils.MENU_READYTOINPUT) {
			// Set before any other work, so further taps fail the check above.
			menuStatus = Utils.MENU_CHOSEN;

			AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
			AudioController.sharedAudioController().stopMusic();

			AppData.sharedData().setInt("isIntroPlayed", 1);
			int pt = AppData.sharedData().getInt("currentPlayType");
			int nextStageNum = AppData.sharedData()
					.getNumForNextStageWithStageNoDB2(1, pt);

			// A result of -1 sends the player back to the main menu; otherwise rs is filled from
			// index nextStageNum - 1, with its stage number forced to 1.
			if (nextStageNum != -1) {
				rowStage rs = new rowStage(0);
				AppData.sharedData().getNextStageInRowStageDB2(rs,
						nextStageNum - 1, pt);
				rs.STGNO = 1;
				SceneManager.sharedManager().changeScene("TO_PLAYSCENE",
						rs);
			} else {
				SceneManager.sharedManager().changeScene(
						"BACKTO_MAINMENU", null);
			}

		}

	}

	public void animateSome(float dt) {

		// The isIntroPlayed check lets a returning viewer continue without waiting for the
		// cutscene to end.
		if (introLayer.animState == 2000
				|| AppData.sharedData().getInt("isIntroPlayed") == 1) {
			// Moving to 2001 makes the 2000 test fire once, and the MENU_NOTREADY check keeps a
			// second menu from being built while isIntroPlayed keeps the condition true.
			if (introLayer.animState == 2000)
				introLayer.animState = 2001;
			if (menuStatus == Utils.MENU_NOTREADY) {

				CCSprite spru_ex = CCSprite.sprite("BTNU-CONTINUE.png", true);
				CCSprite sprd_ex = CCSprite.sprite("BTND-CONTINUE.png", true);

				CCMenuItem exitMenuItem = CCMenuItemImage
						.item(spru_ex, sprd_ex, this, "exitMenuCallBack");

				CCMenu menu = CCMenu.menu(exitMenuItem);
				menu.setAnchorPoint(0, 0);
				menu.alignItemsVertically(10f);
				menu.setPosition(860+SceneManager.offsetLR, 200);
				addChild(menu, 100);
				menu.setVisible(true);

				menuStatus = Utils.MENU_READYTOINPUT;
			}

		}

	}

	@Override
	public void onEnter() {
		super.onEnter();

		schedule("animateSome");

		// The flag stays on only while this scene is shown and is cleared again in onExit.
		AppData.sharedData().isOpenFeintNotiAllowed = true;

		// =============================AUDIO===============================
		AudioController.sharedAudioController().playMusic(AudioController.MUSIC_INTRO, -1);
		
		
	}

	@Override
	public void onExit() {

		AppData.sharedData().isOpenFeintNotiAllowed = false;

		super.onExit();
		AudioController.sharedAudioController().stopMusic();
		AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
		// The layer is removed with cleanup after super.onExit, once the layer's own onExit has
		// stopped its schedule.
		removeChild(introLayer, true);
	}
}
