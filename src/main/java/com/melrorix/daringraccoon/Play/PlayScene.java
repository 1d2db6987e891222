/*
 * Runs one stage of play and swaps the overlay layers shown between play phases. Construction
 * shows NextStageLayer (tag 100); when its drop ends, prepareNextStage calls newStage to rebuild
 * the stage, control and score layers. endDisplayNextStageLayer then removes the overlay and
 * starts play. Pausing or failing brings in RetryMenuLayer (tag 101), and clearing a stage brings
 * in StageDoneLayer (tag 102), which leads back to a new NextStageLayer. The flags stageStarted,
 * isStageReady and updateScoreBoard are shared with the per-frame animateSome, which drives score
 * refresh, first-input zoom and the time limit.
 */
package com.melrorix.daringraccoon.Play;

import android.os.Debug;
import android.util.Log;

import com.melrorix.daringraccoon.AppData;
import com.melrorix.daringraccoon.utils.AudioController;
import com.melrorix.daringraccoon.utils.Utils;
import com.melrorix.daringraccoon.utils.rowStage;

import org.cocos2d.layers.CCScene;
import org.cocos2d.types.CGPoint;

public class PlayScene extends CCScene {
	/**
	 * Copied from the stage's STGNO; it is used for labels, the stage music and StageLayer
	 * construction.
	 */
	int stageNo;
	
	public int getKeyPressed() {
		return controlLayer.keyPressed;
	}
	public boolean isJumpPressed() {
		return controlLayer.isJumpPressed();
	}
	public boolean isStageStarted() {
		return stageStarted;
	}
	rowStage stage;

	/**
	 * isStageZoomedIn is set false in init and read by touchDownEvent to choose the zoom
	 * direction; updateScoreBoard starts false, so no refresh runs before newStage creates
	 * scoreLayer.
	 */
	public boolean isInNextStageAnimation, stageStarted, isStageReady, updateScoreBoard, isStageZoomedIn;
	
	public AudioController sharedAudioController;
	
	public StageLayer stageLayer;
	public ControlLayer controlLayer;
	public ScoreLayer scoreLayer;
	public RetryMenuLayer retryMenuLayer;
	public StageDoneLayer stageDoneLayer;
	public NextStageLayer nextStageLayer;
	
	public PlayScene(rowStage rs) {
		super();

		init(rs);
	}
	
	public void init(rowStage rStage) {
		stage = rStage;
		stageNo = rStage.STGNO;
		
		// These layers are not built here; they are created by newStage only after NextStageLayer
		// has finished dropping.
		stageLayer = null;
		controlLayer = null;
		scoreLayer = null;
		isStageZoomedIn = false;
		sharedAudioController = AudioController.sharedAudioController();

		displayNextStageLayer();
	}

	public void saveStage() {
		AppData.sharedData().updateRowDB2(stage);
	}
	
	/**
	 * Removes both the next-stage card (tag 100) and any stage-done layer (tag 102), so the
	 * stage-done layer stays visible until the new stage begins.
	 */
	public void endDisplayNextStageLayer() {
		removeChild(100, true);
		removeChild(102, true);
		
		controlLayer.isTouchEnabled( true );
		stageStarted = true;
	}
	
	public void prepareNextStage() {
		newStage();
		stageLayer.actionFadeInStageLayer("endPrepareNextStage");
		controlLayer.isTouchEnabled( false );		
	}
	
	public void displayNextStageLayer() {
		isInNextStageAnimation = true;
		
		nextStageLayer = new NextStageLayer(this);
		// The scene adds the layer at z 100 with tag 100 and holds it as a child; the field is
		// cleared right away, and the layer is later removed by its tag.
		addChild( nextStageLayer, 100, 100 );
		nextStageLayer = null;
	}
	
	/**************** retry */
	
	public void prepareRetry() {
		retryStage();
		stageLayer.actionFadeInStageLayer(null);
		controlLayer.isTouchEnabled( true );
		stageStarted = true;
	}
	
	/**
	 * retry true follows a failed stage and restarts it; false follows a pause and resumes by
	 * zooming back in.
	 */
	public void endDisplayRetryMenuLayer(boolean retry) {
		removeChild(101, true);
		if(retry) {
			controlLayer.isTouchEnabled( true );
			prepareRetry();
		} else {
			controlLayer.isTouchEnabled( true );
			stageStarted = true;
			
			stageLayer.actionZoomInStageLayer();
		}
	}

	public void displayRetryMenuLayerWithRetry(boolean retry) {
		controlLayer.isTouchEnabled( false );
		// A pause (false) stops the timer in animateSome, while a failure leaves stageStarted
		// true.
		stageStarted = retry;
		stageLayer.actionZoomOutStageLayer();
		retryMenuLayer = new RetryMenuLayer(this, retry);
		addChild( retryMenuLayer, 100, 101 );
		retryMenuLayer = null;
		
		// Counts one coon used per menu shown, capped at 999: 998 becomes 999, and 999 goes to
		// 1000 and is clamped back to 999.
		stage.CU += 1;
		if(stage.CU >= 999) {
			stage.CU = 999;
		}
		// Test stages are never written to the database.
		if(stage.stageType != rowStage.ROWSTAGE_TESTSTAGE)
			saveStage();
	}
	
	/********************** stageDone */
	
	public void endDisplayStageDoneLayer() {
		displayNextStageLayer();
	}

	public void prepareStageDone() {
		stageLayer.actionFadeOutStageLayer(null);
	}
	
	public void displayStageDoneLayer() {
		controlLayer.isTouchEnabled( false );
		stageStarted = false;
		stageLayer.actionZoomOutStageLayer();
		stageDoneLayer = new StageDoneLayer(this);
		// z 98 places the stage-done layer above the controls (97) and below the score layer (99).
		addChild( stageDoneLayer, 98, 102 );
		stageDoneLayer = null;
	}
	
	/**
	 * Resets the existing layers in place instead of rebuilding them as newStage does.
	 */
	public void retryStage() {
		Log.e("======retryStage", String.format("%d", Debug.getNativeHeapSize()));
		
		stageLayer.prepareStage();
		controlLayer.prepareStage();
		scoreLayer.prepareStage();
		
		stageStarted = true;
		isStageReady = false;
		updateScoreBoard = true;
	}
	
	public void newStage() {
		Log.e("======newStage", String.format("%d", Debug.getNativeHeapSize()));
		
		// Test stages reset the coon count without saving; other stages reset and save only when
		// TS is nonzero.
		if(stage.stageType == rowStage.ROWSTAGE_TESTSTAGE) { // for build stage
			stage.CU = 0;
		} else if(stage.TS != 0){
			stage.CU = 0;
			saveStage();
		}
		
		// Old layers are removed with cleanup before replacements are made, so each kind of layer
		// has only one copy at a time.
		if(stageLayer != null) {
			this.removeChild(stageLayer, true);
			stageLayer = null;
		}
		if(controlLayer != null) {
			this.removeChild(controlLayer, true);
			controlLayer = null;
		}
		if(scoreLayer != null) {
			this.removeChild(scoreLayer, true);
			scoreLayer = null;
		}
		
		stageLayer = new StageLayer(this, stageNo);
    	stageLayer.setAnchorPoint(CGPoint.ccp(0, 0));
		stageLayer.setPosition(Utils.STAGELAYER_X, Utils.STAGELAYER_Y);
		// The stage starts zoomed out and fully transparent; prepareNextStage then fades it in.
		stageLayer.setScale(Utils.STAGELAYER_SCALE_OUT);
		stageLayer.setOpacity(0);
		
		controlLayer = new ControlLayer(this);
	    controlLayer.setAnchorPoint(0, 0);
	    controlLayer.setPosition(0, 0);
	    
		scoreLayer = new ScoreLayer(this);
		scoreLayer.setAnchorPoint(0, 0);
		scoreLayer.setPosition(0, 0);
		
		// z order: stage 0, controls 97, score 99, with overlays at 98 and 100 above or between
		// them.
		addChild( stageLayer, 0);
	    addChild( controlLayer, 97);
	    addChild( scoreLayer, 99);
	    
	    stageStarted = false;
	    isStageReady = false;
	    updateScoreBoard = true;
	}
	
	public void updateScoreBoard() {
		// A score of 1234 shows as "00001234", and a count of 7 shows as "007".
		scoreLayer.lblScore.setString(String.format("%08d", stageLayer.score));
		scoreLayer.lblCoonsUsed.setString(String.format("%03d", stage.CU));
		scoreLayer.lblStageNo.setString(String.format("%03d", stageNo));
		scoreLayer.lblFruits.setString(String.format("%03d", stageLayer.totalfruits));
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		
		this.schedule("animateSome");
	}
	@Override
	public void onExit() {
		stage = null;
		scoreLayer = null;
		controlLayer = null;
		retryMenuLayer = null;
		stageLayer = null;
		stageDoneLayer = null;
		nextStageLayer = null;
		sharedAudioController = null;
		
		this.unschedule("animateSome");
		
		super.onExit();
	}
	@Override
	public void cleanup() {
		super.cleanup();
	}
	
	/**
	 * vk 0 opens the pause menu; vk 1 toggles zoom; other values do nothing.
	 */
	public void touchDownEvent(int vk) {
		if (vk == 0) { // stageRetry
			sharedAudioController.soundEffect(AudioController.AUDIO_CLICK);
			displayRetryMenuLayerWithRetry(false);
		} 
		if (vk == 1) { // stageZoomIn/Out toggle
			if(isStageZoomedIn)
				stageLayer.actionZoomOutStageLayer();
			else
				stageLayer.actionZoomInStageLayer();
		}
	}
	
	public void animateSome(float dt) {
		if(updateScoreBoard) {
			updateScoreBoard();
			updateScoreBoard = false;
		}
		
		// The stage zooms in on the first jump or key press after a build or retry; isStageReady
		// keeps it to one zoom.
		if(!isStageReady 
				&& controlLayer != null 
				&& (controlLayer.peekJumpPressed() || controlLayer.keyPressed != 0)) {
			stageLayer.actionZoomInStageLayer(); 
			isStageReady = true;
		}
		
		// timerCount advances once per frame only while the coon is alive, and the coon dies when
		// it reaches MAX_TIMERCOUNT.
		if(stageStarted) {
			if(stageLayer.coon.death == 0)
				scoreLayer.timerCount++; 
			if(stageLayer.coon.death == 0 && scoreLayer.timerCount >= Utils.MAX_TIMERCOUNT) {
				stageLayer.coon.die();
			}
		}
	}
}
