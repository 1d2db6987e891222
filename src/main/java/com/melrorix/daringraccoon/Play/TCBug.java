/*
 * Moves one bug sprite back and forth along a fixed row: the sign of the speed sets its first
 * direction and a magnitude above 3.2 picks the fast bug frames. StageLayer calls moveAStep each
 * frame, which advances a 32-step heartbeat driving a four-frame walk cycle, flips the sprite to
 * face its motion and reverses at x 32 and 864. collideWithRect tests a shrunken body box against
 * a given box.
 */
package com.melrorix.daringraccoon.Play;

import com.melrorix.daringraccoon.utils.Utils;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class TCBug extends CCSprite {
	 public final static int FastBugSpriteNo = 20;
	 public final static int SlowBugSpriteNo = 24;
	 public final static int bugDir_LEFT = 1;
	 public final static int bugDir_RIGHT = 2;
	 // heart beat
	 int heartBeat;
	 int baseSpriteNo;
	 float xinc;
	 
	 // create a new bug object: type determined by speed input.
	 TCBug(StageLayer stgLayer, float spd, CGPoint point) {
		init(stgLayer, spd, point);
	 }
	 
	 public void init(StageLayer stgLayer, float spd, CGPoint point)
	 {
		 // Random start in 0 to 31, so bugs built together show different walk frames.
		 heartBeat = (int) (Math.random() * 10000) % 32; //Initiate bug heart beat
		 xinc = spd;		// the moving velocity
		 setTexture(Utils.getTexture_Chars());
		 // Speeds of 3.2 or less in size use the slow frames: 4.8 gives fast, 2.0 slow.
		 if(spd > 0) {
			 if (spd > 3.2) {
		         baseSpriteNo = FastBugSpriteNo;
		         setTextureRect(Utils.getRect_Chars(FastBugSpriteNo));
		     } else {
		         baseSpriteNo = SlowBugSpriteNo;
		         setTextureRect(Utils.getRect_Chars(SlowBugSpriteNo));
		     }
		 } else {
		     if (spd < -3.2) {
		         baseSpriteNo = FastBugSpriteNo;
		         setTextureRect(Utils.getRect_Chars(FastBugSpriteNo));
		     } else {
		         baseSpriteNo = SlowBugSpriteNo;
		         setTextureRect(Utils.getRect_Chars(SlowBugSpriteNo));
		     }
		 }
		 setPosition(point);
		 setAnchorPoint(0.0f, 0.0f);
	 }
	 
	 public boolean collideWithRect(CGRect rect) {
			CGRect tr = CGRect.make(0, 0, 0, 0);
			// Body box is inset by 1.5/8 and 5/8 of the content size across; a 32 by 32 bug at
			// (x,y) gives (x+6, y+6, 20, 20).
			tr.origin.x = (float) (position_.x + getContentSize().width*1.5/8);
			tr.origin.y = (float) (position_.y + getContentSize().height*1.5/8);
			tr.size.width = getContentSize().width*5/8;
			tr.size.height = getContentSize().height*5/8;
			return (Utils.IntersectsRect(tr, rect));
		}
	 
	 public void moveAStep() {
		 heartBeat++;
		 if( heartBeat >= 32) heartBeat = 0;
		 if(xinc > 0) {
	    	// heartBeat/8 turns 0..31 into frame offsets 0..3 from baseSpriteNo.
	    	setTextureRect(Utils.getRect_Chars(baseSpriteNo + heartBeat/8) );
	    	setFlipX(true);
	    	// The bound is checked before moving, so a bug at 866 with speed 4.8 snaps to 864,
	    	// reverses and ends the step at 859.2.
	    	if(position_.x > 864) {
	    		position_.x = 864;
	    		xinc = -xinc;
	    	}
		 } else {
	        setTextureRect(Utils.getRect_Chars(baseSpriteNo + heartBeat/8));
	        setFlipX(false);
	        if(position_.x <= 32) {
	            position_.x = 32;
	            xinc = -xinc;
	        } 
		 }
		 position_.x += xinc;
		 setPosition(position_.x,position_.y);
	 }
	 
	 /**
	  * This method is called when this sprite is being removed.
	  * Drops the stage layer reference and unschedules animateSome.
	  */
	 @Override
	 public void onExit(){
		 stageLayer = null;
		 this.unschedule("animateSome");
		 super.onExit();
	 }
	 StageLayer stageLayer;
}
