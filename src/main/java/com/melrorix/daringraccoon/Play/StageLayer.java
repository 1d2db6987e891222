/*
 * Builds and runs one playable stage: it renders the stage bitmap and background, decodes the
 * stage's character map into the flr cell grid plus bug, duck, item and score pop-up sprites, and
 * places the raccoon. Once onEnter schedules animateSome, each frame refreshes the score board,
 * checks for a cleared stage or a finished death, moves bugs, ducks and the raccoon, resolves
 * pickups and hazards in decideEatOrDie, then scrolls the layer to keep the raccoon in view.
 * Sprites read the grid through gflr and the two connection checks, and the layer forwards input
 * queries and stage flags to PlayScene.
 */
package com.melrorix.daringraccoon.Play;

import android.graphics.Bitmap;

import com.melrorix.daringraccoon.AppData;
import com.melrorix.daringraccoon.SceneManager;
import com.melrorix.daringraccoon.utils.AudioController;
import com.melrorix.daringraccoon.utils.RenderStage;
import com.melrorix.daringraccoon.utils.Utils;

import java.util.ArrayList;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor4B;

public class StageLayer extends CCColorLayer {

	/**
	 * Score for each pickup, indexed by curpoint; getPoint caps the index at 20, the last entry,
	 * so every pickup after the twentieth scores 70000.
	 */
	static final int point[] = {10,20,100,200,500,1000,2000,3000,4000,5000,6000,7000,8000,9000,10000,20000,30000,40000,50000,60000,70000};
	/**
	 * Cell grid of 25 rows by 41 columns; each stage-map row i fills grid rows 2i and 2i+1, and
	 * gflr reads it with the row index flipped. Values: 1 brick, 2 horizontal hole, 3 vertical
	 * hole that kills, and 5 to 10 and 20 to 21 mark item cells.
	 */
	char flr[][];
	static final int MAX_POINT_SPRITE = 10;
	RenderStage rS;
	PlayScene playScene; 
	CCSprite sprStage;
	CCSprite sprBackGround;

	/**
	 * Apples left to collect; only 'o' cells add to it and only ITEM_FRUIT pickups subtract, and
	 * animateSome ends the stage when it reaches zero.
	 */
	int totalfruits;
	int timerCount;
	int score;
	int stageNo;
	int curpoint;
	boolean deathProcessed;
	boolean inTransition;
	boolean updateScoreBoard;
	TCCoon coon;
	ArrayList<TCBug> bugs;
	ArrayList<TCDuck> ducks;
	ArrayList<TCItem> items;
	ArrayList<TCPoint> points;
	
	AudioController sharedAudioController;

	/**
	 * pViewPort is the screen box the raccoon is kept inside by scrolling; sViewPort is the screen
	 * area the 1024 by 672 stage must keep covered, which bounds that scrolling.
	 */
	CGRect pViewPort;
	CGRect sViewPort;
	
	protected StageLayer(PlayScene ps, int stgNo) {
		super(ccColor4B.ccc4(0, 0, 0, 0), 640, 960);
		init(ps, stgNo);
	}
	
	public void init(PlayScene ps, int stgNo)
	{
		flr = new char[50/2][82/2];
		sharedAudioController = AudioController.sharedAudioController();
		bugs = new ArrayList<TCBug>();
		ducks = new ArrayList<TCDuck>();
		items = new ArrayList<TCItem>();
		points = new ArrayList<TCPoint>();
		coon = null;
		playScene = ps;
		stageNo = playScene.stageNo;
		// Stage type 0 always uses stage number 2, which then also picks the fruit art and the
		// items' look.
		if (playScene.stage.stageType == 0) {
			stageNo = 2;
		}
		rS = new RenderStage(playScene.stage.STAGE, 0, stageNo);
		rS.setFruitNo(stageNo);
		Bitmap stageImage = rS.getStageImage();
		// Drops any texture cached under the key stage so the sprite is built from this stage's
		// bitmap; the bitmap is recycled only after the sprite has been made from it.
		CCTextureCache.sharedTextureCache().removeTexture("stage");
		sprStage = CCSprite.sprite( stageImage, "stage");
		sprStage.setTextureRect(CGRect.make(0, 0, sprStage.getTexture().getContentSize().width, sprStage.getTexture().getContentSize().height));
		sprStage.setAnchorPoint(0, 0);
		sprStage.setPosition(0, 0);
		stageImage.recycle();
		
		String[] bgImg = {"dr/BG1.jpg", "dr/BG2.jpg", "dr/BG3.jpg", "dr/BG4.jpg", "dr/BG5.jpg", "dr/BG6.jpg", "dr/BG7.jpg", "dr/BG8.jpg", "dr/BG9.jpg", "dr/BG10.jpg", "dr/BG10.jpg"};
		int bgIndex = 0;
		// Type 1 steps through the backgrounds in blocks of MAX_STAGES/10 stages and wraps after
		// 11 blocks; a block of 10, for instance, maps stage 25 to (24/10)%11 = 2. Type 3 uses the
		// second image, every other type the first.
		if (playScene.stage.stageType == 1) {
			bgIndex = ((stageNo-1) / (AppData.MAX_STAGES/10)) % 11;
		} else if (playScene.stage.stageType == 3) {
			bgIndex = 1;
		}
		sprBackGround = CCSprite.sprite( bgImg[bgIndex] );
		// Normalised anchor so image pixel (204,170) sits at the layer origin; the scale is pushed
		// past the screen zoom.
		sprBackGround.setAnchorPoint(204.0f / sprBackGround.getContentSize().width, 170.0f / sprBackGround.getContentSize().height);
		sprBackGround.setScale(SceneManager.zoom960 + 0.35f);
		sprBackGround.setPosition(0, 0);
		pViewPort = CGRect.make(300, 200, 460, 240);
		sViewPort = CGRect.make(160, 136, 800, 504);
		prepareStage();
	}
	
	/**
	 * Scans the row from col rightward to column 39 and, if that fails, leftward to column 0,
	 * skipping cells of value 2; true when the first cell that is not 2 is a brick (1). Example:
	 * cells 2, 2, 1 to the right give true. If the cell at col is neither 1 nor 2, both scans stop
	 * at once and the result is false.
	 */
	public boolean isConnectedToBrick(int col, int row) {
		int i;
		boolean pathFound;
		pathFound = false;
		for ( i = col; i < 40; i++) {
			if (gflr(row, i) == 2) {
				continue;
			}
			if (gflr(row, i) == 1) {
				pathFound = true;
				break;
			}
			break;
		}
		//ends of the corresponding row are connected
		if (!pathFound) { 
			pathFound = false;
			for ( i = col; i >= 0; i--) {
				if (gflr(row, i) == 2) {
					continue;
				}
				if (gflr(row, i) == 1) {
					pathFound = true;
					break;
				}
				break;
			}
		}
		return pathFound;
	}
	
	/**
	 * Same scan as isConnectedToBrick but bounded to column 27 on the right and column 1 on the
	 * left, so the border bricks in columns 0 and 29 are never reached.
	 */
	public boolean isConnectedToFloor(int col, int row) {
		int i;
		boolean pathFound;
		pathFound = false;
		for ( i = col; i < 28; i++) {
			if (gflr(row, i) == 2) {
				continue;
			}
			if (gflr(row, i) == 1) {
				pathFound = true;
				break;
			}
			break;
		}
		//ends of the corresponding row are connected
		if (!pathFound) { 
			pathFound = false;
			for ( i = col; i >= 1; i--) {
				if (gflr(row, i) == 2) {
					continue;
				}
				if (gflr(row, i) == 1) {
					pathFound = true;
					break;
				}
				break;
			}
		}
		return pathFound;
	}
	
	/**
	 * Rows count from the bottom: gflr(r,c) reads flr[21-r][c], so gflr(1,c) is grid row 20, the
	 * solid brick row initMaze lays last. An r outside -3..21 or a c outside 0..40 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public char gflr(int r, int c) {return(flr[21-r][c]); };
	
	private void initMaze() {
		 int i;
		 // reinitiate maze array and its related levels 
		 for( i = 0; i < 24; i++)
		   for( int j = 0; j < 40; j++) flr[i][j] = 0;
		 // create a score points sprite
		 for(i = 0; i < MAX_POINT_SPRITE; i++) {
				// The pop-up pool is built once per initMaze; prepareStage removes the old
				// children and clears the lists first, so pools do not pile up.
				TCPoint pts = new TCPoint( this );
				addChild(pts,99);
				points.add(pts);
				
		 }
		 //create fruits sprites
		 totalfruits = 0;
		 // Per-stage counters restart here, and updateScoreBoard makes the next frame redraw the
		 // score.
		 curpoint = 0;
		 score = 0;
		 updateScoreBoard = true;
		 timerCount = 0;
		 deathProcessed = false;
		 // Walks the map's 11 rows and columns 1 to 28; map cell (j,i) becomes pixel (j*32,
		 // (9-i)*64+22), so row 0 lands at y 598 and row 9 at y 22, the raccoon's start height.
		 for( i = 0; i < 11; i++) {
		   for(int j = 1; j < 29; j++) {
		     switch( rS.getCharInStg(j,i) ) {
		       case 'h':     // vertical hole
		         flr[i * 2 + 1][j] = 3;
		         break;
		       case 'p':  // both horizontal & vertical holes
		         for(int k = 0; k < 2; k++) {
		           flr[i * 2 + k][j] = 2;
		         }
		         break;
		       case 'j':   // horizontal hole
		         for(int k = 0; k < 2; k++)
		           flr[i * 2 + k][j] = 2;
		         break;
		       case 'a':  // brick
		         flr[i * 2][j] = 1;
		         flr[i * 2][j + 1] = 0;
		         break;
		       case 's':  // slow bug type1
		    	 {
		         TCBug spr = new TCBug( this, -2.0f, CGPoint.ccp(j * 32, (9-i) * 64 + 22) );
		         addChild(spr, 2);
		         bugs.add(spr);
		         break;
		    	 }
		       case 't':  // slow bug type2
			     {
		         TCBug spr = new TCBug( this, 2.0f, CGPoint.ccp(j * 32, (9-i) * 64 + 22));
		         addChild(spr, 2);
		         bugs.add(spr);
		         break;
			     }
		       case 'u':  // faster bug type1
		    	 {
		         TCBug spr = new TCBug(this, -4.8f, CGPoint.ccp(j * 32, (9-i) * 64 + 22));
		         addChild(spr, 2);
		         bugs.add(spr);
		         break;
		    	 }
		       case 'v':  // faster bug type2
		    	 {
			         TCBug spr = new TCBug(this, 4.8f, CGPoint.ccp(j * 32, (9-i) * 64 + 22));
			         addChild(spr, 2);
			         bugs.add(spr);			         
			         break;
		    	 }
		       case 'o':  // apple
		    	 {
		         // An apple marks two neighbouring cells 5 and 8 and is the only item counted in
		         // totalfruits.
		         flr[i * 2 + 1][j] = 5;
		         flr[i * 2 + 1][j + 1] = 8;
		         TCItem spr = new TCItem( this, TCItem.ITEM_FRUIT, stageNo, CGPoint.ccp(j * 32, (9-i) * 64 + 22));
		         addChild( spr, 1);
		         items.add(spr);
		         totalfruits++;
		         break;
		    	 }
		       case 'b':  // banana
		    	 {
		         for(int k=0; k<2; k++) {
		           // Banana cells become 20 and 21, from 5+15+k.
		           flr[i * 2 + 1][j + k] = (char)(5 + 15 + k);
		         }
		         TCItem spr = new TCItem( this, TCItem.ITEM_WING, stageNo, CGPoint.ccp(j * 32, (9-i) * 64 + 22));
		         addChild( spr, 1);
		         items.add(spr);
		         break;
		    	 }
		       case 'r':  // cherry
		    	 {
		         flr[i * 2 + 1][j] = 6;
		         flr[i * 2 + 1][j + 1] = 9;
		         TCItem spr = new TCItem( this, TCItem.ITEM_DUCK_POT, stageNo, CGPoint.ccp(j * 32, (9-i) * 64 + 22));
		         addChild( spr, 1);
		         items.add(spr);
		         break;
		    	 }
		       case 'l':  // strawberry
		    	 {
		         flr[i * 2 + 1][j] = 7;
		         flr[i * 2 + 1][j + 1] = 10;
		         TCItem spr = new TCItem( this, TCItem.ITEM_POINT_POT, stageNo, CGPoint.ccp(j * 32, (9-i) * 64 + 22));
		         addChild( spr, 1);
		         items.add(spr);
		         break;
		    	 }
		       case 'e':  // flying object
		    	 {
		         TCDuck spr = new TCFlyingDuck(this, -1 * 2.4f, CGPoint.ccp(j * 32, (9-i) * 64 + 22));
		         addChild(spr, 2);
		         ducks.add(spr);
		         break;
		    	 }
		       default:
		         break;
		     }
		   }
		 }
		 // Border bricks are written after the map is read, so they override map cells: column 0
		 // on rows 0 to 20, column 29 on rows 0 to 16, column 31 on rows 17 to 20, and all of grid
		 // row 20.
		 for( i = 0; i < 21; i++) flr[i][0] = 1;
		 for( i = 0; i < 17; i++) flr[i][29] = 1;
		 for( i = 17; i <= 20; i++) flr[i][31] = 1;
		 for(i = 0; i < 40; i++) flr[20][i] = 1;
	}
	
	public void prepareStage()
	{
		// Children and all four lists must be cleared before initMaze, which appends new sprites;
		// stage and background go back at z 0 and -1, beneath items (1), bugs and ducks (2), the
		// raccoon (3) and pop-ups (99).
		if( children_ != null ) removeAllChildren(true);
		bugs.clear();
		ducks.clear();
		items.clear();
		points.clear();
		addChild(sprStage, 0);
		addChild(sprBackGround, -1);
	    initMaze();
	    if (coon != null) coon = null;
		// The raccoon restarts at (928,22), the bottom right of the stage.
		coon = new TCCoon(this, CGPoint.ccp(928, 22));
	    addChild(coon,3);
	}
	
	/**
	 * Reuses the first hidden pop-up; if all are visible the loop leaves pts on the last one,
	 * which gets overwritten, and with an empty pool nothing is shown.
	 */
	private void createPointSprite(int pt, float x, float y) {
		 TCPoint pts = null;
		 int i = 0;
		 while (i < points.size()) {
			 pts = points.get(i);
			 if (!pts.getVisible()) break;
			 i++;
		 }
		 if ( pts != null ) pts.setPoint(pt, CGPoint.ccp(x,y) );
	}
	
	private void hideItem(TCItem item) {
		// Hidden items stay in items but fail the visibility check in decideEatOrDie; the far-off
		// position also keeps them out of any overlap test.
		item.setPosition(CGPoint.ccp(-1000,-1000));
		item.setVisible(false);	
	}
	
	private void getPoint() {
		// Adds the current table value, then advances the index: the first three pickups give 10,
		// 20 and 100.
		score += point[curpoint];
		curpoint++;
		if (curpoint >= 20) curpoint = 20;
		updateScoreBoard = true;
	}
	
	private void decideEatOrDie()
	{
		 int coonY, coonX;
		 coonX = (int) coon.getPosition().x;
		 coonY = (int) coon.getPosition().y;
		 
		 // dead-end
		 if(timerCount >= 120 * 100) {
		   coon.die();
		 }
		 // A raccoon already in its death state skips the hole probe and all item pickups.
		 if(coon.state == TCCoon.COONSTATE_IN_DEATH) {
		       
		 } else {
		   CGRect tr;
		   // cell type 3 in front of the coon kills it
		   switch(coon.coonDir) {
		     case TCCoon.COONDIR_LEFT:
		       // Converts pixels to a cell in front of the coon. Facing -1 probes coonX+4, facing 1
		       // probes coonX-4. At (928,22) facing -1 this is row (22+62)/32=2, column
		       // (928+36)/32=30.
		       if((coon.death == 0) && gflr((coonY+30+32)/32, (coonX+4+32)/32) == 3) {
		         coon.die();
		       }
		       break;
		     case TCCoon.COONDIR_RIGHT://right
		       if((coon.death == 0) && gflr((coonY+30+32)/32, (coonX-4+32)/32) == 3) {
		         coon.die();
		       }
		       break;
		   }
		   // Pickup box is the raccoon's middle, offset and sized at 3/8 of its content size; a 64
		   // by 64 raccoon at (x,y) gets (x+24, y+24, 24, 24).
		   tr = CGRect.make(0, 0, 0, 0);
		   tr.origin.x = coon.getPosition().x + coon.getContentSize().width*3/8;
		   tr.origin.y = (float) (coon.getPosition().y + coon.getContentSize().height*3.0/8.0);
		   tr.size.width = (float) (coon.getContentSize().width*3.0/8.0);
		   tr.size.height = (float) (coon.getContentSize().height*3.0/8.0);
		   for ( TCItem item : items) {
			   if (item.getVisible())
			   {
				   switch (item.itemType)
				   {
				   	   case TCItem.ITEM_POINT_POT: 
				   		   if (item.collideWithRect(tr))
				   		   {
				   			   sharedAudioController.soundEffect(AudioController.AUDIO_ITEM);
				   			   // The pop-up gets curpoint before getPoint advances it, so it shows
				   			   // the same entry that is added to score.
				   			   createPointSprite(curpoint, item.getPosition().x, item.getPosition().y);
				   			   getPoint();
				   			   hideItem(item);
				   		   }
				   		   break;
				   	   
				   	   case TCItem.ITEM_FRUIT: 
				   		   if (item.collideWithRect(tr))
				   		   {
				   			   sharedAudioController.soundEffect(AudioController.AUDIO_ITEM);
				   			   createPointSprite(curpoint, item.getPosition().x, item.getPosition().y);
				   			   getPoint();
				   			   totalfruits--;
				   			   hideItem(item);
				   		   }
				   		   break;
				   	   
				   	   case TCItem.ITEM_WING: 
				   		   if (item.collideWithRect(tr))
				   		   {
				   			   // with wings already: score points, otherwise take the wings
				   			   if (coon.gotWing())
				   			   {
				   				   sharedAudioController.soundEffect(AudioController.AUDIO_ITEM);
				   				   createPointSprite(curpoint, item.getPosition().x, item.getPosition().y);
				   				   getPoint();
				   			   }
				   			   else
				   			   {
				   				   sharedAudioController.soundEffect(AudioController.AUDIO_ITEMWING);
				   				   // With no wings yet, the pop-up gets code 23 rather than a
				   				   // table index, and no score is added.
				   				   createPointSprite(23, item.getPosition().x, item.getPosition().y);
				   				   coon.wingItem(true);
				   			   }
				   			   hideItem(item);
				   		   }
				   		   break;
				   	   
				   	   case TCItem.ITEM_DUCK_POT: 
					   {
				   		   if (item.collideWithRect(tr))
				   		   {
				   			   sharedAudioController.soundEffect(AudioController.AUDIO_ITEMDUCK);
				   			   TCDuck spr;
				   			   // The new duck moves against the raccoon's facing: speed 1.0 when
				   			   // it faces left, -1.0 otherwise.
				   			   if (coon.coonDir == TCCoon.COONDIR_LEFT)
				   				   spr = new TCDuck(this, 1.0f, item.getPosition());
				   			   else
				   				   spr = new TCDuck(this, -1.0f, item.getPosition());
				   			   addChild(spr, 2);
				   			   ducks.add(spr);
			   				   hideItem(item);
				   		   }
				   		   break;
					   }
				   }
				   
			   }
		   }
		 }
	}
	
	 @Override
	 public void onEnter()
	 {
		 super.onEnter();
		 this.schedule("animateSome");
	 }
	 /**
	  * It is the main animation loop method.
	  */
	 public void animateSome(float dT)
	 {
		 if (updateScoreBoard) {
			 playScene.updateScoreBoard();
			 updateScoreBoard = false;
		 }
		 if (playScene.isStageStarted())
		 {
			   // Setting totalfruits to 999 keeps the stage-done layer from being shown again on
			   // later frames; from then on the else branch runs.
			   if(totalfruits <= 0) {
				   totalfruits = 999;
				   playScene.displayStageDoneLayer();
			   } else {
				   // deathProcessed makes the retry menu appear once per death; the return skips
				   // movement for that frame.
				   if ((coon.deathend == 1) && !deathProcessed)
				   {
					   deathProcessed = true;
					   playScene.displayRetryMenuLayerWithRetry(true);
					   return;
				   }
				   
				   // Bugs and ducks move before the raccoon, and decideEatOrDie then sees the
				   // raccoon's new position.
				   for ( TCBug bug : bugs) bug.moveAStep();
				   for ( TCDuck duck : ducks) duck.moveAStep();
				   coon.moveAStep();
				   decideEatOrDie();
				   if (coon.death == 0 && coon.deathend == 0)
				   {
					   // Enemy hit box is narrower and taller than the pickup box; for a 64 by 64
					   // raccoon at (x,y) it is (x+14.4, y+9.6, 28.16, 35.84).
					   CGRect tr = CGRect.make(0, 0, 0, 0);
					   tr.origin.x = (float) (coon.getPosition().x + coon.getContentSize().width*1.8/8);
					   tr.origin.y = (float) (coon.getPosition().y + coon.getContentSize().height*1.2/8);
					   tr.size.width = (float) (coon.getContentSize().width*4.4/8);
					   tr.size.height = (float) (coon.getContentSize().height*5.6/8);
					   for ( TCBug bug : bugs) if (bug.collideWithRect(tr)) coon.die();
					   for ( TCDuck duck : ducks) if (duck.collideWithRect(tr)) coon.die();
					   float x = coon.getPosition().x;
					   float y = coon.getPosition().y;
					   // Scrolling first moves the layer so the raccoon's 64 by 64 box stays in
					   // pViewPort, then clamps it so the stage edges stay outside sViewPort. At
					   // scale 1 with the layer at x 0 and the raccoon at x 100: 100 < 300 moves
					   // the layer to 200, then 200 >= 160 clamps it to 160.
					   int coonWidth = 64;
					   int coonHeight = 64;
					   
					   // View Port Scroll if the object moves out of the Screen
				       if ((position_.x + scaleX_ * x) < pViewPort.origin.x)
				       {
				       	setPosition((pViewPort.origin.x - scaleX_ * x),position_.y);
				       	if (position_.x >= sViewPort.origin.x) setPosition(sViewPort.origin.x,position_.y);
				       }
				       if (((position_.x + (coonWidth+x) * scaleX_)) >= (pViewPort.origin.x + pViewPort.size.width))
				       {
				       	// The raccoon's right edge may reach screen x 760 (300+460), and the layer
				       	// may not go left of 960-1024*scaleX_, so the stage's right edge stays at
				       	// or past screen x 960.
				       	setPosition((pViewPort.origin.x + pViewPort.size.width - ((coonWidth+x) * scaleX_)),position_.y);
				       	if ( (position_.x + 1024 * scaleX_) <= (sViewPort.origin.x + sViewPort.size.width)) 
				       		setPosition((sViewPort.origin.x + sViewPort.size.width - 1024 * scaleX_),position_.y);
				       }
				       if ((position_.y + scaleY_ * y) < pViewPort.origin.y)
				       {
				       	setPosition(position_.x,(pViewPort.origin.y - scaleY_ * y));
				       	if (position_.y >= sViewPort.origin.y) setPosition(position_.x,sViewPort.origin.y);
				       }
				       if (((position_.y + (coonHeight+y) * scaleY_)) >= (pViewPort.origin.y + pViewPort.size.height))
				       {
				       	// Vertical scrolling works the same way with the box from y 200 to 440 and
				       	// the 672-high stage kept covering y 136 to 640.
				       	setPosition(position_.x,(pViewPort.origin.y + pViewPort.size.height - ((coonHeight+y) * scaleY_)));
				       	if ( (position_.y + 672 * scaleY_) <= (sViewPort.origin.y + sViewPort.size.height)) setPosition(position_.x,(sViewPort.origin.y + sViewPort.size.height - 672 * scaleY_));
				       }
				   }
			   }
		 }
	 }

	@Override
	public void setOpacity(int opacity) {
		// Every child is cast to CCSprite, so a child of another node type would make this throw
		// ClassCastException.
		for (CCNode s : getChildren()) ((CCSprite)s).setOpacity(opacity);
	}

	public int getKeyPressed()
	{
		return playScene.getKeyPressed();
	}
	
	public boolean isJumpPressed()
	{
		return playScene.isJumpPressed();
	}
	
	public void endPrepareNextStage()
	{
		playScene.isInNextStageAnimation = false;
	}
	
	 public void actionZoomOutStageLayer()
	 {
		runAction(CCSequence.actions(CCSpawn.actions(CCMoveTo.action(0.2f, CGPoint.ccp(Utils.STAGELAYER_X,Utils.STAGELAYER_Y)), CCScaleTo.action(0.2f, Utils.STAGELAYER_SCALE_OUT)))); 
		// The flag changes at once, before the 0.2 second move and scale finish; the zoom-in below
		// does the same.
		playScene.isStageZoomedIn = false;
	 }
	 public void actionZoomInStageLayer()
	 {
		runAction(CCSequence.actions(CCSpawn.actions(CCMoveTo.action(0.2f, CGPoint.ccp(Utils.STAGELAYER_X,Utils.STAGELAYER_Y)), CCScaleTo.action(0.2f, Utils.STAGELAYER_SCALE_IN)))); 
		playScene.isStageZoomedIn = true;
	 }
	 public void actionFadeInStageLayer(String selector)
	 {
	   	// selector names a method of this layer, called once the fade ends.
	   	if (selector == null)
	   		runAction( CCSequence.actions( (CCSpawn.actions( CCFadeIn.action(0.2f)))));
	   	else
	   	runAction( CCSequence.actions( (CCSpawn.actions( CCFadeIn.action(0.2f))), CCCallFunc.action(this, selector)));
	 }
	 /**
	  * Fades out over 0.2 seconds and then calls the named method if one is given.
	  */
	 public void actionFadeOutStageLayer(String selector)
	 {
	   	if (selector == null)
	   		runAction( CCSequence.actions( (CCSpawn.actions( CCFadeOut.action(0.2f)))));
	   	else
	   	runAction( CCSequence.actions( (CCFadeOut.action(0.2f)), CCCallFunc.action(this, selector)));
	 }
	 
	 
	 @Override
	 public void onExit(){
		 // After this the lists and coon are null, so prepareStage or another animateSome step
		 // would throw NullPointerException.
		 this.unschedule("animateSome");
		 playScene = null;
		 rS = null;
		 bugs.clear();
		 bugs = null;
		 ducks.clear();
		 ducks = null;
		 items.clear();
		 items = null;
		 points.clear();
		 points = null;
		 coon = null;

		 sprBackGround.removeTexture();
		 super.onExit();
	 }
	 
	 @Override
	 public void cleanup()
	 {
		 super.cleanup();
	 }

}
