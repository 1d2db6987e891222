/*
 * Shows the overlay for a failed stage or a paused stage, picked by the retry flag. A failure
 * shows "oops.png" with one retry button and stops the music; a pause shows "paused.png" with exit
 * and continue buttons and pauses the music. The layer drops in from above, enables input when the
 * drop ends, and on retry or continue slides back up before calling
 * PlayScene.endDisplayRetryMenuLayer. Exit leaves play, going to the build scene for test stages
 * and to stage selection otherwise.
 */
package com.melrorix.daringraccoon.Play;

import com.melrorix.daringraccoon.CurtainLayer;
import com.melrorix.daringraccoon.SceneManager;
import com.melrorix.daringraccoon.utils.AudioController;
import com.melrorix.daringraccoon.utils.Utils;
import com.melrorix.daringraccoon.utils.rowStage;

import org.cocos2d.actions.ease.CCEaseBounceOut;
import org.cocos2d.actions.ease.CCEaseSineOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemFont;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor4B;

public class RetryMenuLayer extends CCColorLayer {
	PlayScene playScene;
	/**
	 * menuStatus gates input the same way as in NextStageLayer: not ready, then ready after the
	 * drop, then chosen after the first tap.
	 */
	CCMenuItemFont retryMenuItem, mainmenuMenuItem, twitterMenuItem;
	boolean isRetry;
	int menuStatus;
    RetryMenuLayer(Object o, boolean retry) {
        super(ccColor4B.ccc4(0, 0, 0, 235), 960, 640);
        			 		
        init(o, retry);
        CurtainLayer cLayer = new CurtainLayer();
        addChild(cLayer, 0);
    }

    public void init(Object o, boolean retry) {
    	playScene = (PlayScene)o;
    	isRetry = retry;
		
		// Starts one screen above the view; onEnter moves it to (0,0).
		setPosition(0, 640);
		setAnchorPoint(0, 0);
		
		CCSprite exitu = CCSprite.sprite("btnPSU_EXIT.png", true);
        CCSprite exitd = CCSprite.sprite("btnPSD_EXIT.png", true);
        
		CCMenuItem mainmenuMenuItem = CCMenuItemImage.item(exitu, exitd, this, "mainmenuCallBack");
		CCMenu menu;
		CCSprite backGround;
        // The failure menu holds only the retry button; the exit item is placed in the menu only
        // for a pause.
        if(isRetry) {
            backGround = CCSprite.sprite("oops.png", true);
            CCSprite ru = CCSprite.sprite("BTNU-RETRY.png", true);
            CCSprite rd = CCSprite.sprite("BTND-RETRY.png", true);
	        CCMenuItem retryMenuItem  = CCMenuItemImage.item(ru, rd, this, "retryStage");
	        menu = CCMenu.menu(retryMenuItem);
	        menu.setPosition(860+SceneManager.offsetLR, 200);
	        AudioController.sharedAudioController().stopMusic();
        } else {
        	AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_PAUSE);
        	AudioController.sharedAudioController().pauseMusic();	        	

            backGround = CCSprite.sprite("paused.png", true);
            CCSprite ru = CCSprite.sprite("BTNU-CONTINUE.png", true);
            CCSprite rd = CCSprite.sprite("BTND-CONTINUE.png", true);
	        CCMenuItem retryMenuItem  = CCMenuItemImage.item(ru, rd, this, "retryStage");
	        menu = CCMenu.menu(mainmenuMenuItem, retryMenuItem);
	        // The two-button pause menu sits at y 260 instead of 200, and alignItemsVertically
	        // centres the items on that point.
	        menu.setPosition(860+SceneManager.offsetLR, 260);
        }
        
        menu.setAnchorPoint(0, 0);
		menu.alignItemsVertically(10);
		addChild(menu, 1);
       
        menuStatus = Utils.MENU_NOTREADY;
		backGround.setPosition(960/2, 640/2);
		addChild(backGround, 0, 0);
    }
    
    /**
     * Runs when the drop ends; taps before this are ignored.
     */
    public void endOnEnter() {
    	menuStatus = Utils.MENU_READYTOINPUT;
    	SceneManager.sharedManager().setAdView(null, 5);
	}
    
	@Override
	public void onEnter(){
		super.onEnter();
		runAction( CCSequence.actions( 
									CCSpawn.actions(
											CCEaseBounceOut.action(CCMoveTo.action(0.5f, CGPoint.ccp(0, 0)))
									),
									CCCallFunc.action(this, "endOnEnter")
									)
					 );
	}
	@Override
	public void onExit(){
		playScene = null;
		this.unschedule("animateSome");
		super.onExit();
	}
	public void doRetry(){
		playScene.endDisplayRetryMenuLayer(isRetry);
	}
	/**
	 * Handles both retry and continue: continue resumes the paused music, while retry restarts the
	 * stage's music from the start.
	 */
	public void retryStage(Object o){
		if(menuStatus == Utils.MENU_READYTOINPUT) {
			menuStatus = Utils.MENU_CHOSEN;
			SceneManager.sharedManager().setAdView(null, 0);
	    	AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
	    	if(!isRetry) {
	    		AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_RESUME);
	    		AudioController.sharedAudioController().resumeMusic();	        	
	    	} else {
		    	AudioController.sharedAudioController().playStageBGM(playScene.stageNo);
	    	}

	    	// The slide-up takes 0.2 s, and doRetry runs only after it, so PlayScene removes the
	    	// layer (tag 101) once it is off screen.
	    	runAction( CCSequence.actions( 
									CCSpawn.actions(
											CCEaseSineOut.action(CCMoveTo.action(0.2f, CGPoint.ccp(0, 640)))
									),
									CCCallFunc.action(this, "doRetry")
									)
					 );
		}
	}
	public void mainmenuCallBack(Object o){
    	// The ad is hidden on every tap, even one ignored by the menuStatus check.
    	SceneManager.sharedManager().setAdView(null, 0);
		if(menuStatus == Utils.MENU_READYTOINPUT) {
			menuStatus = Utils.MENU_CHOSEN;
	    	AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);

	    	switch(playScene.stage.stageType) {
	    	// Test stages return to the build scene with the same stage, and all other types go
	    	// back to stage selection.
	    	case rowStage.ROWSTAGE_TESTSTAGE: {// from build
	    		AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_ENDGAME);
		    	SceneManager.sharedManager().changeScene("TO_BUILDSCENE", playScene.stage);
				break;}
	    	default: {
		    	AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_ENDGAME);
				SceneManager.sharedManager().changeActivity("BACKTO_SELECTSTAGE");
				break;}
	    	}
		}
	}
}
