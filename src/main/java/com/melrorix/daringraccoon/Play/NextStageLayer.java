/*
 * Shows the between-stages card that drops over the play scene: it shows the stage number or "TEST
 * RUN", the stage title and, for player-made stages, the owner. The layer starts one screen height
 * above the view, and onEnter bounces it down. When that drop ends, endOnEnter has PlayScene build
 * the next stage behind it and reveals the continue button. A tap on continue slides the card back
 * up and then hands control back to PlayScene through endDisplayNextStageLayer. menuStatus keeps
 * taps from acting before the drop ends or acting twice.
 */
package com.melrorix.daringraccoon.Play;

import com.melrorix.daringraccoon.CurtainLayer;
import com.melrorix.daringraccoon.SceneManager;
import com.melrorix.daringraccoon.utils.AudioController;
import com.melrorix.daringraccoon.utils.Utils;
import com.melrorix.daringraccoon.utils.rowStage;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.ease.CCEaseBounceOut;
import org.cocos2d.actions.ease.CCEaseSineOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class NextStageLayer extends CCColorLayer {
	/**
	 * Font settings for the title and owner labels drawn by printStageMsg.
	 */
	final static String 
		NSL_MSG_FONTNAME = "serif";
	/**
	 * NSL_MSG_WIDTH is the label box width before the side offsets are added, and
	 * NSL_MSG_LINEHEIGHT is the height of one text line.
	 */
	final static int
		NSL_MSG_FONTSIZE = 36,
		NSL_MSG_WIDTH = 720,
		NSL_MSG_LINEHEIGHT = 44;
		
	PlayScene playScene;
	CCMenu menu;
    /**
     * The argument must be the owning PlayScene; init casts it and reads its stage at once, so
     * that scene must already hold its stage.
     */
    protected NextStageLayer(Object o) {
        super(ccColor4B.ccc4(0, 0, 0, 235), 960, 640);
        			 		
        CurtainLayer cLayer = new CurtainLayer();
        addChild(cLayer, 0);

        init(o);
    }
    
    int menuStatus;
    boolean menuAttached;
    protected void init(Object o) {
    	playScene = (PlayScene)o;
			setAnchorPoint(0, 0);
			// With anchor (0,0), y 640 puts the whole layer just above the 640-high view, and the
			// drop in onEnter brings it to 0.
			setPosition(0, 640);
			CCSprite spru_ex = CCSprite.sprite("BTNU-CONTINUE.png", true);
	        CCSprite sprd_ex = CCSprite.sprite("BTND-CONTINUE.png", true);
	        CCMenuItem  nextMenuItem = CCMenuItemImage.item(spru_ex, sprd_ex, this, "continueCallBack");
	        menu = CCMenu.menu(nextMenuItem);
	        menu.setAnchorPoint(0, 0);
	        menu.alignItemsVertically(10);
	        menu.setPosition(860 + SceneManager.offsetLR, 200);
	        addChild(menu, 1);
	        // The button stays hidden and menuStatus stays MENU_NOTREADY until endOnEnter runs
	        // after the drop.
	        menu.setVisible(false);
	        
	        CCSprite spr = CCSprite.sprite("NextStage.png", true);
	        spr.setPosition(480, 480);
	        addChild(spr, 0);
	        CCLabel lbl;
	        // Test stages show "TEST RUN" instead of a number, because they are being tried from
	        // the build screen.
	        if(playScene.stage.stageType == rowStage.ROWSTAGE_TESTSTAGE) {
	        	lbl = CCLabel.makeLabel("TEST RUN", "verdana", 48);
			} else {
				lbl = CCLabel.makeLabel(String.format("%d", playScene.stageNo), "verdana", 64);
			}
			lbl.setAnchorPoint(0.5f,0.5f);
			lbl.setPosition(480, 380);
	        addChild(lbl, 1);
	        
	        menuAttached = false;
	        menuStatus = Utils.MENU_NOTREADY;
    	printStageMsg();
    }
    /**
     * Runs every frame while the layer is on stage; it sets menuAttached once PlayScene clears
     * isInNextStageAnimation, and on every later frame it returns early.
     */
    public void animateSome(float dt) {
    	if(menuAttached || playScene.isInNextStageAnimation)
    		return;
    	
    	menuAttached = true;
    }
    
    /**
     * Called by the CCCallFunc at the end of the drop, so the stage is rebuilt only after the card
     * fully covers the view.
     */
    public void endOnEnter() {
    	menuStatus = Utils.MENU_READYTOINPUT;
    	
		// This clears every action in the shared manager, not only this layer's, before
		// prepareNextStage replaces the old stage, control and score layers.
		CCActionManager.sharedManager().removeAllActions();
		
		playScene.prepareNextStage();
		menu.setVisible(true);
		SceneManager.sharedManager().setAdView(null, 5);
	}
	@Override
	public void onEnter(){
		super.onEnter();
		this.schedule("animateSome");
		// The drop moves by -640 over 0.5 s with a bounce ease, then calls endOnEnter.
		runAction( CCSequence.actions( 
								CCSpawn.actions(
										CCEaseBounceOut.action(CCMoveBy.action(0.5f, CGPoint.ccp(0, -640)))
								),
								CCCallFunc.action(this, "endOnEnter")
								)
				 );
	}
	@Override
	public void onExit(){
		// Drops the back reference so this layer no longer holds the scene once it leaves.
		playScene = null;
		this.unschedule("animateSome");
		
		super.onExit();
	}
	
	/**
	 * Runs after the slide-up ends, and PlayScene then removes this layer by its tag 100.
	 */
	public void endContinueCallBack() {
		playScene.endDisplayNextStageLayer();
	}
	
	public void continueCallBack(Object o) {
		// Only the first tap after the drop acts; it sets MENU_CHOSEN, so later taps during the
		// 0.2 s slide-up do nothing.
		if(menuStatus == Utils.MENU_READYTOINPUT) {
			menuStatus = Utils.MENU_CHOSEN;
	    	SceneManager.sharedManager().setAdView(null, 0);
	    	AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
	    	AudioController.sharedAudioController().playStageBGM(playScene.stageNo);
			runAction( CCSequence.actions( 
									CCSpawn.actions(
											CCEaseSineOut.action(CCMoveBy.action(0.2f, CGPoint.ccp(0, 640)))
									),
									CCCallFunc.action(this, "endContinueCallBack")
									)
					 );
		}
	}
	
    public void printStageMsg() {
    	String title = new String(playScene.stage.TITLE);
    	
		// The title box is three lines high (132 px) and as wide as 720 plus twice offsetLR; with
		// offsetLR 0 it is 720 by 132.
		CCLabel lbl1 = CCLabel.makeLabel(title, CGSize.make(SceneManager.offsetLR + NSL_MSG_WIDTH + SceneManager.offsetLR, NSL_MSG_LINEHEIGHT*3), CCLabel.TextAlignment.CENTER, NSL_MSG_FONTNAME, NSL_MSG_FONTSIZE);
		lbl1.setAnchorPoint(0.5f,1);
		lbl1.setColor(ccColor3B.ccc3(255, 255, 255));
		lbl1.setPosition(400, 290);
		// Test, built and twitter stages get an owner line, coon stages get the title only, and
		// any other type adds neither label.
		switch(playScene.stage.stageType) {
		case rowStage.ROWSTAGE_TESTSTAGE:
		case rowStage.ROWSTAGE_BUILTSTAGE:
		case rowStage.ROWSTAGE_TWITTERSTAGE:{
			// For an owner "abc" this gives "Created By : @abc".
			String createdBy = String.format("Created By : @%s",playScene.stage.OWNER);
			CCLabel lblCreatedBy = CCLabel.makeLabel(createdBy, CGSize.make(SceneManager.offsetLR + NSL_MSG_WIDTH + SceneManager.offsetLR, NSL_MSG_LINEHEIGHT), CCLabel.TextAlignment.CENTER, NSL_MSG_FONTNAME, NSL_MSG_FONTSIZE);
			lblCreatedBy.setAnchorPoint(0.5f,0.5f);
			lblCreatedBy.setColor(ccColor3B.ccc3(200, 200, 255));
			lblCreatedBy.setPosition(480, 320);
			addChild(lblCreatedBy, 0);
			addChild(lbl1, 0);
			break;}
		case rowStage.ROWSTAGE_COONSTAGE:{
			addChild(lbl1, 0);
			break;}
		}
    }
}
