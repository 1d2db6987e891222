/*
 * Builds the in-game heads-up display: a horizontal time bar, icons, and digit labels for score,
 * raccoons used, fruits left and stage number, all at z-order 1. The layout is built once, and
 * construction ends by resetting the bar. While the layer is attached, a per-frame callback
 * shrinks and recolours the bar from timerCount, but only after the owning PlayScene reports that
 * the stage has started.
 */
package com.melrorix.daringraccoon.Play;

import com.melrorix.daringraccoon.utils.Utils;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class ScoreLayer extends CCLayer {

	PlayScene playScene;

	protected ScoreLayer(PlayScene p) {
		init(p);
	}

	protected void init(PlayScene p) {
		playScene = p;
		CCSprite spr;
		sprTimeBar = Utils.createSprite_Chars(29); //time bar
		addChild(sprTimeBar, 1);
		sprTimeBar.setAnchorPoint(0, 0);
		sprTimeBar.setPosition(0+104*3f, 0);
		sprTimeBar.setContentSize(CGSize.make(400, 32));
		sprTimeBar.setScale(.5f);
		sprTimeBar.setOpacity(220);
		
		spr = Utils.createSprite_Chars(60); //timer
		spr.setPosition(292, 16);
		spr.setScale(.5f);
		addChild(spr, 1);

		spr = CCSprite.sprite("score.png", true);
		spr.setAnchorPoint(0, 0);
		spr.setPosition(200+40*2f, 80+8);
		addChild(spr, 1);
		// The initial string sets the digit count shown; the atlas uses 32x48 glyphs whose first
		// glyph is '0'.
		lblScore = CCLabelAtlas.label("00000000", "dr/COONFont.png", 32, 48, '0');
		lblScore.setAnchorPoint(0, 0);
		lblScore.setScale(.9f);
		lblScore.setPosition(200+40*2+160, 80+8);
		addChild(lblScore, 1);
		
		spr = CCSprite.sprite("retry.png", true);
		spr.setAnchorPoint(0, .5f);
		spr.setPosition(200+56*2f, 64+12);
		spr.setScale(.8f);
		addChild(spr, 1);
		lblCoonsUsed = CCLabelAtlas.label("000", "dr/COONFont.png", 32, 48, '0');
		lblCoonsUsed.setAnchorPoint(0, .5f);
		lblCoonsUsed.setPosition(spr.getPosition().x+spr.getContentSize().width/2+50, spr.getPosition().y);
		lblCoonsUsed.setScale(.7f);
		addChild(lblCoonsUsed, 1);

		
		spr = Utils.createSprite_Chars(9);
		spr.setPosition(200+46*2f, 64+12);
		spr.setScale(.5f);
		addChild(spr, 1);

		spr = CCSprite.sprite("left.png", true);
		spr.setAnchorPoint(0, .5f);
		spr.setPosition(200+178*2f, 64+12);
		spr.setScale(.8f);
		addChild(spr, 1);
		lblFruits = CCLabelAtlas.label("000", "dr/COONFont.png", 32, 48, '0');
		lblFruits.setAnchorPoint(0, .5f);
		lblFruits.setPosition(spr.getPosition().x+spr.getContentSize().width/2f+50, spr.getPosition().y);
		lblFruits.setScale(.7f);
		addChild(lblFruits, 1);

		// icon chosen by stage number, cycling every 30 stages
		spr = Utils.createSprite_Chars(((p.stageNo-1)%Utils.ITEMCHARS_MAX)+Utils.ITEMCHARS_STARTNO);
		spr.setPosition(200+168*2f, 12+64);
		spr.setScale(.5f);
		addChild(spr, 1);
		spr = CCSprite.sprite("stage.png", true);
		spr.setAnchorPoint(0, 0);
		spr.setPosition(200+56*2f, 32+0);
		spr.setScale(.8f);
		addChild(spr, 1);
		lblStageNo = CCLabelAtlas.label("000", "dr/COONFont.png", 32, 48, '0');
		lblStageNo.setAnchorPoint(0, 0);
		// Reads lblCoonsUsed's position, so that label must already exist; this keeps the stage
		// number in the same column.
		lblStageNo.setPosition(lblCoonsUsed.getPosition().x, spr.getPosition().y);
		lblStageNo.setScale(.7f);
		addChild(lblStageNo, 1);
		
		prepareStage();
	}
	
	CCLabelAtlas lblScore, lblCoonsUsed, lblFruits, lblStageNo;
	CCSprite sprTimeBar;

	int timerCount;

	/**
	 * Gives the bar the same x-scale that animateSome computes for timerCount 0. It also restores
	 * the blue-grey tint, because animateSome only ever moves the colour toward red.
	 */
	public void prepareStage() {
		sprTimeBar.setScaleX(400/64f);
		sprTimeBar.setColor(ccColor3B.ccc3(150, 150, 205));
		timerCount = 0;
	}
	@Override
	public void onEnter() {
		super.onEnter();
		// The scheduler looks the callback up by this name, so renaming animateSome breaks the
		// timer.
		schedule("animateSome");
	}
	
	@Override
	public void onExit() {
		// Unscheduling before clearing playScene stops animateSome from running against a null
		// scene.
		unschedule("animateSome");
		playScene = null;
		super.onExit();
	}
	
	public void animateSome(float dt) {
		if(playScene.isStageStarted()) {
			// The float division keeps fractions. For example, timerCount 9300 gives 400-310=90
			// units, so scaleX is 90/64 and the bar turns yellow. Below 50 units it turns orange,
			// and below 20 it turns red.
			sprTimeBar.setScaleX( (400-(timerCount)/TIMERSCALE)/64 );		
			if(400-(timerCount)/TIMERSCALE < 20)
				sprTimeBar.setColor(ccColor3B.ccc3(255, 0, 0));
			else if(400-(timerCount)/TIMERSCALE < 50)
				sprTimeBar.setColor(ccColor3B.ccc3(255, 155, 0));
			else if(400-(timerCount)/TIMERSCALE < 100)
				sprTimeBar.setColor(ccColor3B.ccc3(255, 255, 0));
		}
	}
	
	/**
	 * Thirty counts of timerCount remove one of the bar's 400 units.
	 */
	final public float TIMERSCALE = 30;


}
