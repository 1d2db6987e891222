/*
 * Shows the stage-clear results panel and runs its score count. The layer starts one screen above
 * the view and drops in on onEnter. endOnEnter then schedules animateScore, a per-frame state
 * machine that counts the stage score, then the time bonus, then the tries penalty into the total,
 * draining playScene's score HUD as it goes. The count ends either in the animation or on the
 * first button press through putRemainingSteps. Either way it writes the stage's records, posts to
 * OpenFeint and sets state 999. Only after that, with menuStatus ready, do the buttons act on
 * their own targets.
 */
package com.melrorix.daringraccoon.Play;

import android.view.MotionEvent;

import com.openfeint.api.ui.Dashboard;
import com.melrorix.daringraccoon.AppData;
import com.melrorix.daringraccoon.CurtainLayer;
import com.melrorix.daringraccoon.SceneManager;
import com.melrorix.daringraccoon.utils.AudioController;
import com.melrorix.daringraccoon.utils.Utils;
import com.melrorix.daringraccoon.utils.rowStage;

import org.cocos2d.actions.ease.CCEaseBounceOut;
import org.cocos2d.actions.ease.CCEaseSineOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

import java.util.Locale;

/**
 * A 960x640 panel registered at touch priority 99. Its fields split into final values read at init
 * and temp copies that the count steps toward them.
 */
public class StageDoneLayer extends CCColorLayer {

	PlayScene playScene;
	
	CCSprite bestScoreNEW, bestTotalScoreNEW;
	CCLabelAtlas lblSS, lblTS, lblCU;
	CCMenuItem nextMenuItem, mainmenuMenuItem, retryMenuItem, twitterMenuItem;
	CCMenuItem showHighScore;
	
	int stageNo;
	
	int state,menuStatus;
	
	/**
	 * These are fixed in init. totalScore alone starts at 0 and grows only in putStageScore and
	 * putTries, so it holds the real total while the temp fields only drive the display.
	 */
	int stageScore, coonsUsed, timerCount, totalScore, bestScore, bestTotalScore;	// original
	int tempStageScore, tempCoonsUsed, tempTimerCount,tempTotalScore;				// temp (animate)
	/**
	 * Working counter and step size for the current phase of animateScore. Each phase loads them
	 * in its even state and drains temp in the odd state that follows.
	 */
	int temp,delta;
	
	/**
	 * Penalty per coon used: 2 used gives -40000, which %08d shows in lblCU as -0040000.
	 */
	static final int TRIES_MULTIPLIER = -20000;
	/**
	 * Points per unit of timerCount: 600 units add 6000.
	 */
	static final int TIMEBONUS_MULIPLIER = 10;
	
	
	
	/**
	 * Only coon stages with a stage number in 1..MAX_STAGES post. Other stages get no OpenFeint
	 * button and isOFButtonEnabled stays false, so taps on its corner do nothing.
	 */
	public void openFeintPostHighScoreWithStageNo(int score, int stgNo) {
		
		if (playScene.stage.stageType == rowStage.ROWSTAGE_COONSTAGE && 
			stgNo >= 1 && stgNo <= AppData.MAX_STAGES) {
			
			CCSprite btnOF = CCSprite.sprite("OF_UR64.png", true);
			btnOF.setAnchorPoint(0,0);
			btnOF.setPosition(960+SceneManager.offsetLR, 640);
			this.addChild(btnOF,1,0);
			
			// The button is added just off the top-right corner and slid 128 px left and 128 px
			// down into view in 0.2 s.
			btnOF.runAction(CCMoveTo.action(0.2f,CGPoint.ccp(832+SceneManager.offsetLR, 512)));						
			
			
			isOFButtonEnabled = true;
			
			// Any exception from posting is caught and dropped, after the button is already shown
			// and enabled.
			try {
				
				PostOFScore pS = new PostOFScore(this);
				
				pS.postAchievement(stgNo);
				pS.postScore(score, stgNo);
				
		    } catch (Exception e) {
			}		
			
		}
			
	}   	
	
	boolean isOFButtonEnabled;
	
	public void showOpenFeint() {
		if (isOFButtonEnabled) {
			// Locale.US keeps the leaderboard id in ASCII digits whatever the device locale.
			Dashboard.openLeaderboard(String.format(Locale.US, "%d",PostOFScore.TotalScoreLBID));			
		}
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {

		// The touch rectangle covers x 840..960 (shifted by offsetLR) and y 520..640, the corner
		// the OpenFeint button slides into.
		CGPoint curPoint = this.convertTouchToNodeSpace(event);
		
		// if it's touch on OpenFeint
		if (CGRect.containsPoint(CGRect.make(840+SceneManager.offsetLR, 520, 120, 120), curPoint)) {
			
			// open OpenFeint
			showOpenFeint();
			
		} 

		return true;
	}
    
	StageDoneLayer(PlayScene scene) {
		// Black at alpha 235 over the full 960x640 design size. The curtain layer is added first,
		// at z 0.
		super(ccColor4B.ccc4(0, 0, 0, 235),960,640);
		
		CurtainLayer cLayer;
		cLayer = new CurtainLayer();
		this.addChild(cLayer,0);

		init(scene);
	}

	protected void init(PlayScene ps)
	{
		this.isTouchEnabled_ = true;
		
		isOFButtonEnabled = false;
		
		
		playScene = ps;
		stageNo = playScene.stageNo;		
		
		this.setAnchorPoint(0,0);
		// Starts one screen height above the view; onEnter drops it to (0,0).
		this.setPosition(0,640);
		
		CCMenu menu;
		CCSprite spru_ex,sprd_ex,tu_ex,td_ex,nu_ex,nd_ex;
		
		spru_ex = CCSprite.sprite("btnPSU_EXIT.png", true);
		sprd_ex = CCSprite.sprite("btnPSD_EXIT.png", true);		
		mainmenuMenuItem = CCMenuItemImage.item(spru_ex, sprd_ex, this, "mainmenuCallBack");
		tu_ex = CCSprite.sprite("btnPSU_TWEET.png", true);
		td_ex = CCSprite.sprite("btnPSD_TWEET.png", true);		
		twitterMenuItem = CCMenuItemImage.item(tu_ex, td_ex, this, "twitterCallBack");
		nu_ex = CCSprite.sprite("BTNU-CONTINUE.png", true);
		nd_ex = CCSprite.sprite("BTND-CONTINUE.png", true);		 
		nextMenuItem = CCMenuItemImage.item(nu_ex, nd_ex, this, "continueCallBack");
		spru_ex = CCSprite.sprite("BTNU-RETRY.png", true);
		sprd_ex = CCSprite.sprite("BTND-RETRY.png", true);		 
		retryMenuItem = CCMenuItemImage.item(spru_ex, sprd_ex, this, "retryCallBack");
	
		// Coon and twitter stages get tweet, retry and continue; built and unknown stages get
		// continue only; test stages get exit only. So twitterCallBack can fire only for the first
		// two types and mainmenuCallBack only for test stages.
		switch (playScene.stage.stageType) {
				
			case rowStage.ROWSTAGE_COONSTAGE :
			case rowStage.ROWSTAGE_TWITTERSTAGE :
				menu = CCMenu.menu(twitterMenuItem,retryMenuItem,nextMenuItem);
				menu.setPosition(860+SceneManager.offsetLR,320);
				break;
			case rowStage.ROWSTAGE_BUILTSTAGE :
				menu = CCMenu.menu(nextMenuItem);
				menu.setPosition(860+SceneManager.offsetLR,200);				
				break;
			case rowStage.ROWSTAGE_TESTSTAGE :
				menu = CCMenu.menu(mainmenuMenuItem);
				menu.setPosition(860+SceneManager.offsetLR,200);				
				break;
			default:
				menu = CCMenu.menu(nextMenuItem);
				menu.setPosition(860+SceneManager.offsetLR,200);				
				break;
		}
	
		
		menu.setAnchorPoint(0,0);
		menu.alignItemsVertically(10);
		
		this.addChild(menu,1);
	
		CCSprite spr,lbl;
		
		spr = CCSprite.sprite("StageCleared.png", true);
		spr.setPosition(480,560);
		this.addChild(spr,0);
		
		bestTotalScoreNEW = CCSprite.sprite("NEWRECORD.png",true);
		bestTotalScoreNEW.setAnchorPoint(0,0);
		bestTotalScoreNEW.setPosition(160,420);
		bestTotalScoreNEW.setVisible(false);
		this.addChild(bestTotalScoreNEW,0);		
		
		
		lbl = CCSprite.sprite("stagescore.png", true);
		lbl.setAnchorPoint(1,0.5f);
		lbl.setPosition(480,420);
		this.addChild(lbl,1);			
		
		lblTS = CCLabelAtlas.label("00000000", "dr/COONFont.png" , 32, 48, '0');		
		lblTS.setAnchorPoint(0,0.5f);
		lblTS.setPosition(500,420);
		this.addChild(lblTS,1);

		lbl = CCSprite.sprite("donescore.png", true);
		lbl.setAnchorPoint(1,0.5f);
		lbl.setPosition(480,350);
		lbl.setScale(0.8f);
		this.addChild(lbl,1);
		
		lblSS = CCLabelAtlas.label("00000000", "dr/COONFont.png" , 32, 48, '0');
		lblSS.setAnchorPoint(0,0.5f);
		lblSS.setPosition(500,350);
		lblSS.setScale(0.8f);
		this.addChild(lblSS,1);

		lbl = CCSprite.sprite("doneretry.png", true);
		lbl.setAnchorPoint(1,0.5f);
		lbl.setPosition(480,300);
		lbl.setScale(0.8f);
		this.addChild(lbl,1);
		
		// Red penalty label. It starts at -0000000 and shows negative values as %08d prints them,
		// sign included.
		lblCU = CCLabelAtlas.label("-0000000", "dr/COONFont.png" , 32, 48, '0');
		lblCU.setAnchorPoint(0,0.5f);
		lblCU.setPosition(500,300);
		lblCU.setColor(ccColor3B.ccRED);
		lblCU.setScale(0.8f);
		this.addChild(lblCU,1);
		lblCU.setString("-0000000");

		spr = Utils.createSprite_Chars(8);
		spr.setScale(0.8f);
		spr.setAnchorPoint(0, 0.5f);
		spr.setPosition(290,300);
		this.addChild(spr,1);
			
		
		// Animate score
		state = 0;
		menuStatus = Utils.MENU_NOTREADY;

		// tempStageScore, tempTimerCount and tempCoonsUsed start full. The D step methods drain
		// them, showing the remainder on playScene's HUD and the amount moved so far on this
		// panel.
		stageScore = playScene.stageLayer.score;
		tempStageScore = stageScore;
		
		timerCount = Utils.MAX_TIMERCOUNT - playScene.scoreLayer.timerCount;
		tempTimerCount = timerCount;
		
		coonsUsed = playScene.stage.CU;
		tempCoonsUsed = coonsUsed;
		
		totalScore = 0;
		tempTotalScore = 0;
		
		// With both bests at 0, a test stage shows the NEW sprite whenever its total ends at 0 or
		// more.
		if (playScene.stage.stageType == rowStage.ROWSTAGE_TESTSTAGE) {
			bestScore = 0;
			bestTotalScore = 0;		
		} else {
			bestScore = playScene.stage.BS;
			bestTotalScore = playScene.stage.TS;
		}
		
			
	}
    
    /**
     * Sets the displayed total outright and plays the new-record sound on every call. The label
     * pulses to 1.5 and back within 0.1 s.
     */
    private void putTotalScore(int ts) {
    	tempTotalScore = ts;

		AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_NEWRECORD);
    	
    	lblTS.setString(String.format("%08d",ts));
    	
    	lblTS.runAction(CCSequence.actions(CCScaleTo.action(0.05f, 1.5f),CCScaleTo.action(0.05f, 1.0f)));
    }

    @Override
    public void registerWithTouchDispatcher() {
        CCTouchDispatcher.sharedDispatcher().addDelegate( this, 99);
    }
	
	/**
	 * Final step of the tries phase: it applies the whole penalty to totalScore, then saves
	 * records and posts the score. It runs once per layer, because both callers set state 999 and
	 * neither runs again after that.
	 */
	private void putTries(int cu) {
		totalScore += cu * TRIES_MULTIPLIER;
		playScene.scoreLayer.lblCoonsUsed.setString(String.format("%03d",1));
		lblCU.setString(String.format("%08d",cu * TRIES_MULTIPLIER));
		
		putTotalScore(totalScore);
		
		lblCU.runAction(CCSequence.actions(CCScaleTo.action(0.05f, 1.2f),CCScaleTo.action(0.05f, 0.8f)));
		
		// update record
		updateRecord();
		// putTotalScore has just set tempTotalScore to totalScore, so the posted score is the full
		// total.
		openFeintPostHighScoreWithStageNo(tempTotalScore,stageNo);
	}
	/**
	 * Final step of the stage-score or time-bonus phase. It adds ss to both the real total and the
	 * stage figure, and snaps the labels to those values, replacing what the D steps showed.
	 */
	private void putStageScore(int ss) {
		totalScore += ss;
		tempStageScore += ss;
		playScene.scoreLayer.lblScore.setString(String.format("%08d",0));
		lblSS.setString(String.format("%08d",tempStageScore));
		
		putTotalScore(totalScore);
		
		lblSS.runAction(CCSequence.actions(CCScaleTo.action(0.05f, 1.2f),CCScaleTo.action(0.05f, 0.8f)));
	}
	/**
	 * Empties the HUD time bar and adds the bonus as stage score: timerCount 600 adds 6000.
	 */
	private void putTimeBonus(int tb) {
		playScene.scoreLayer.sprTimeBar.setScaleX(0);
		putStageScore(tb * TIMEBONUS_MULIPLIER);
	}
	
	/**
	 * Display only: this moves tempTotalScore and never totalScore.
	 */
	private void putTotalScoreD(int ts) {
		tempTotalScore += ts;
		lblTS.setString(String.format("%08d",tempTotalScore));
	}

	private void putTriesD(int cu) {
		tempCoonsUsed -= cu;
		playScene.scoreLayer.lblCoonsUsed.setString(String.format("%03d",tempCoonsUsed));
		// Shows the penalty so far: after 1 of 3 coons, (3-2) * -20000 prints as -0020000.
		lblCU.setString(String.format("%08d",(coonsUsed - tempCoonsUsed) * TRIES_MULTIPLIER));
		
		putTotalScoreD( cu * TRIES_MULTIPLIER);
	}
	private void putStageScoreD(int ss) {
		tempStageScore -= ss;
		playScene.scoreLayer.lblScore.setString(String.format("%08d",tempStageScore));
		lblSS.setString(String.format("%08d",stageScore - tempStageScore));
		
		putTotalScoreD( ss);
	}
	private void putTimeBonusD(int tb) {
		tempTimerCount -= tb;
		// Bar width is the remaining count over 3840 (60*64), so 1920 left gives scale 0.5. This
		// step moves lblSS but not the total, which catches up in putTimeBonus.
		playScene.scoreLayer.sprTimeBar.setScaleX(
				(tempTimerCount / 60f / 64));
		lblSS.setString(String.format("%08d",stageScore + (timerCount - tempTimerCount) * TIMEBONUS_MULIPLIER));
		
		
	}
	
	
	/**
	 * Runs each frame once endOnEnter schedules it. State 999 matches no case, so after the count
	 * ends the schedule does nothing.
	 */
	public void animateScore(float dt)
	{
		switch(state) {
			case 0:
				// initialize
				temp = stageScore;
				// About 60 frames for the stage score: 3000 gives delta 50. A score under 60 steps
				// by 1, and a score of 0 ends on the first step.
				delta = stageScore / 60;
				if (delta < 1) delta = 1;
				state = 1;
				break;
			case 1:
				// Once temp reaches 0 or below, putStageScore sets the exact final figures, so a
				// division remainder is not lost. Example: with 3010 and delta 50, sixty D steps
				// move 3000, then the 61st frame finishes.
				temp -= delta;
				if (temp <= 0) {
					// finished
					tempStageScore = 0;
					putStageScore(stageScore);
					state = 2;
				}
				else {
					putStageScoreD(delta);
					AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_POINTUP);
				}
				break;
			case 2:
				// A fixed step of 120: timerCount 600 takes four D steps, and the fifth lands on 0
				// and finishes.
				temp = timerCount;
				delta = 120;
				state = 3;
				break;
			case 3:
				temp -= delta;
				if (temp <= 0) {
					putTimeBonus(timerCount);
					state = 4;
				}
				else	 {
					putTimeBonusD(delta);
					AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_POINTUP);
				}
				break;
			case 4:
				// One coon per frame: 2 coons give one D step and then the final putTries, while 0
				// coons finish at once.
				temp = coonsUsed;
				delta = 1;
				state = 5;
				break;
			case 5:
				temp -= delta;
				if (temp <= 0) {
					putTries(coonsUsed);
					
					// if new record in total score? 
					if (tempTotalScore >= bestTotalScore) {
						AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_NEWRECORD);
						bestTotalScoreNEW.setVisible(true);
						bestTotalScoreNEW.runAction(CCSequence.actions(CCScaleTo.action(0.05f, 1.2f),CCScaleTo.action(0.05f, 1.0f)));
					}								

					state = 999;
				}
				else {
					putTriesD(delta);
					AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_POINTUP);
				}
				break;					
		
		}
		
	}
	
	public void endOnEnter() {
        
        // A press during the drop-in has already applied the whole count (state 999).
        if (state != 999) state = 0;
        
        // animateScore starts only after the drop-in. menuStatus becomes ready at the same moment,
        // so before this a press can only skip the count.
        this.schedule("animateScore");
        menuStatus = Utils.MENU_READYTOINPUT;
        
		SceneManager.sharedManager().setAdView(null,5);
		
	}
    
	@Override
	public void onEnter()
	{
		super.onEnter();
		
		// Bounces down from (0,640) to (0,0) in 0.5 s, then calls endOnEnter.
		this.runAction(CCSequence.actions(
				CCSpawn.actions(CCEaseBounceOut.action(CCMoveTo.action(0.5f, CGPoint.ccp(0, 0)))),
				CCCallFunc.action(this, "endOnEnter")));

		AudioController.sharedAudioController().playMusic(AudioController.MUSIC_DONE, 0);


		// isOpenFeintNotiAllowed is true only while this layer is on stage; onExit clears it.
		AppData.sharedData().isOpenFeintNotiAllowed = true;
		
	}

	@Override
	public void onExit()
	{
        super.onExit();


		AppData.sharedData().isOpenFeintNotiAllowed = false;

	}
	
	
	/**
	 * Raises each stored record when the new value ties or beats it, then writes the stage row
	 * whether or not either changed. Example: stageScore 50000 and timerCount 600 give a
	 * best-score candidate of 56000.
	 */
	public void updateRecord() {
		// bigger then?
		if (stageScore + timerCount * TIMEBONUS_MULIPLIER >= playScene.stage.BS) {
			playScene.stage.BS = stageScore + timerCount * TIMEBONUS_MULIPLIER; 
		}
		
		if (totalScore >= playScene.stage.TS) {
			playScene.stage.TS = totalScore;
		}
		
		AppData.sharedData().updateRowDB2(playScene.stage);
	}
	
	/**
	 * Only a test stage is marked TEST = 1 and saved. The result tells whether that happened.
	 */
	private boolean saveTestStage() {	
		if (playScene.stage.stageType == rowStage.ROWSTAGE_TESTSTAGE) {
			playScene.stage.TEST = 1;
			playScene.saveStage();
			
			return(true);
		}
		return(false);	
	}
	
	/**
	 * Returns true when it has already left the scene because there is no next stage. It returns
	 * false for a test stage, or when a next stage was loaded into playScene.stage and the caller
	 * should close the panel.
	 */
	private boolean gotoNextStage() {
		
		if (playScene.stage.stageType != rowStage.ROWSTAGE_TESTSTAGE) {
			
			AppData.sharedData().openDB(null);
			// A positive result means stage stageNo+1 exists for the current play type. Otherwise
			// the number wraps to 1 and tNUM 0 marks the end of the list.
			int tNUM = AppData.sharedData().getNumForNextStageWithStageNoDB2(playScene.stageNo + 1,
															 AppData.sharedData().getInt("currentPlayType"));
			
			if (tNUM > 0) {	
				// if next stage exist: setStageNo(next)
				playScene.stageNo++;
			} else {
				// if next stage not exist: reset all
				playScene.stageNo = 1;
				tNUM = 0;
			}
			// load next stage
			AppData.sharedData().getNextStageInRowStageDB2(playScene.stage,
     																		tNUM - 1,
     																		AppData.sharedData().
     																		getInt("currentPlayType"));
			
			// set currentNo
			AppData.sharedData().setInt("currentStageNo", playScene.stageNo);
			// set unlockedNo
			if ( playScene.stageNo >= AppData.sharedData().getInt("unlockedStageNo"))
				AppData.sharedData().setInt("unlockedStageNo", playScene.stageNo);
			
			
			// Past the last stage, a coon stage goes to the ending scene and any other type goes
			// back to stage selection. The type is read from playScene.stage after the load call.
			if (tNUM == 0) {
				// ending scene or back to stage selection
				if (playScene.stage.stageType == rowStage.ROWSTAGE_COONSTAGE)
					SceneManager.sharedManager().changeScene(
							"TO_ENDINGSCENE",null);
				else
					SceneManager.sharedManager().changeActivity("BACKTO_SELECTSTAGE");

				return(true);
			}
		}
		return(false);
	}
	
	
	/**
	 * Applies the steps of the count that have not run yet, as the count would, and ends it: the
	 * stage score ends state 1, the time bonus state 3, the tries state 5.
	 */
	private void putRemainingSteps() {
		// The stage score is counted only if state 1 had not finished. tempStageScore is reset
		// first because putStageScore adds to it.
		if (state < 2) {
			tempStageScore = 0;
			putStageScore(stageScore);
		}
		// States 2 and 3 still owe the time bonus.
		if (state < 4)
			putTimeBonus(timerCount);
		// State is set before putTries, so no later press or frame repeats a phase.
		state = 999;
		putTries(coonsUsed);
	}

	public void endContinueCallBack() {
    	playScene.endDisplayStageDoneLayer();
		
	}
    
	public void continueCallBack(Object sender) {
		
		// The first press while counting jumps to state 999 and applies the steps the count has not
		// applied yet. Only a later press with menuStatus 1 acts.
		if (state != 999) {
			putRemainingSteps();

		} else if (menuStatus == Utils.MENU_READYTOINPUT) {		
			// just ONCE at a time
			menuStatus = Utils.MENU_CHOSEN;
			
			AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
		
			// mark a custom stage as tested and save it
			saveTestStage();
			
			
			// If gotoNextStage has already changed scene, the panel is left as it is.
			if (!gotoNextStage()) {				
				playScene.prepareStageDone();		
				
				// The slide up by one screen starts, and endContinueCallBack runs at once without
				// waiting for the 0.2 s move.
				runAction(CCSequence.actions(
						CCSpawn.actions(CCEaseSineOut.action(CCMoveBy.action(0.2f, CGPoint.ccp(0, 640))))));
		        endContinueCallBack();
				
			}
			
		}
		
	}

	/**
	 * Works like continue without gotoNextStage, so playScene.stageNo stays on the same stage.
	 */
	public void retryCallBack(Object sender) {
		
		if (state != 999) {
			putRemainingSteps();
	    	
		} else if (menuStatus == Utils.MENU_READYTOINPUT) {		
			// just ONCE at a time
			menuStatus = Utils.MENU_CHOSEN;
			
			AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
		
			// mark a custom stage as tested and save it
			saveTestStage();			
			
			playScene.prepareStageDone();		

			runAction(CCSequence.actions(
					CCSpawn.actions(CCEaseSineOut.action(CCMoveBy.action(0.2f, CGPoint.ccp(0, 640))))));
	        endContinueCallBack();
		
		}
		
	}
	
	/**
	 * Sets menuStatus back to ready and ignores yn. twitterCallBack leaves menuStatus at
	 * MENU_CHOSEN, so the buttons stay inert until this is called.
	 */
	public void doneTweet(boolean yn) {
		menuStatus = Utils.MENU_READYTOINPUT;
	}
	
    public void twitterCallBack(Object sender) {
 
		if (state != 999) {
			putRemainingSteps();

		} else if (menuStatus == Utils.MENU_READYTOINPUT) {
			menuStatus = Utils.MENU_CHOSEN;
			AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
			
			switch (playScene.stage.stageType) {
			
				case rowStage.ROWSTAGE_COONSTAGE:					
				
					// tweet the score
					AppData.sharedData().sdl = this;
					AppData.sharedData().rS = playScene.stage;

					SceneManager.sharedManager().changeActivity("TO_TWEETSCORE");
					
					break;
				case rowStage.ROWSTAGE_TWITTERSTAGE:
					
					// Tweet your feedback to the author
					AppData.sharedData().sdl = this;
					AppData.sharedData().rS = playScene.stage;

					SceneManager.sharedManager().changeActivity("TO_TWEETFEEDBACK");
					break;
				default:
					// nothing: you can't tweet that stuff
					break;
				
			}
			

		}
				
    }
 
    public void mainmenuCallBack(Object sender) {

		if (state != 999) {
			putRemainingSteps();

		} else if (menuStatus == Utils.MENU_READYTOINPUT) {
			menuStatus = Utils.MENU_CHOSEN;			
			AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
			
			// mark a custom stage as tested and save it
			saveTestStage();
			
			
			// A test stage returns to the build scene with its stage row; other types go back to
			// stage selection.
			if (playScene.stage.stageType == rowStage.ROWSTAGE_TESTSTAGE) {
				// back to BuildScene
				AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_ENDGAME);
				SceneManager.sharedManager().changeScene("TO_BUILDSCENE",playScene.stage);
			} else {
				// back to stage selection
				SceneManager.sharedManager().changeActivity("BACKTO_SELECTSTAGE");
			}
				

		}

		
	}
	
}
