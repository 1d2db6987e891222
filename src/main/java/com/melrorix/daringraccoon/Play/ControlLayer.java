/*
 * Draws the play controls and turns multi-touch events into input state. The controls are a
 * directional keypad with four arrow highlights, a jump button with a highlight, and touch areas
 * for zoom and pause. Every touch callback funnels into ccTouchesMoved, which walks the pointers
 * and keeps each finger's last point in prePoints by pointer id. It compares that point with the
 * current one to find presses, releases and slides into or out of the keypad and jump areas.
 * Directions and jump live as bits in keyPressed, which keyTouched mirrors onto highlight
 * visibility, while zoom and pause go to the PlayScene through touchDownEvent.
 */
package com.melrorix.daringraccoon.Play;

import android.view.MotionEvent;

import com.melrorix.daringraccoon.SceneManager;
import com.melrorix.daringraccoon.utils.Utils;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class ControlLayer extends CCLayer {
	PlayScene	playScene;
	
	/**
	 * Caps both the number of pointers read per event and the pointer ids tracked; prePoints is
	 * indexed by pointer id, so ids of 5 or more are skipped.
	 */
	static final int  MAX_TOUCHES		= 5;
	CGPoint[] 	prePoints;
	
	CCSprite    sprKP;		//KeyPad
	/**
	 * rectKP drives the highlight layout and the centre used by processKP, while rectKPInput is
	 * the separate hit area, here the same 300x300 square.
	 */
	CGRect	rectKP;
	CGRect	rectKPInput;
	/**
	 * Set whenever a keypad touch is processed and cleared when a keypad finger lifts or slides
	 * out of the hit area.
	 */
	boolean	isFingerInKP;
	CCSprite	sprKP_UP;		//Arrow-up
	CCSprite	sprKP_DOWN;	//Arrow-down
	CCSprite	sprKP_LEFT;	//Arrow-left
	CCSprite	sprKP_RIGHT;	//Arrow-right
	
	static final float  W_JUMPBUTTON	= 200;
	static final float  H_JUMPBUTTON	= 200;
	static final float	X_JUMPBUTTON = 760;
	static final float	Y_JUMPBUTTON = 0;
	CCSprite	sprJB;		//JumpButton
	CCSprite	sprJBS;	//JumpButton Select
	/**
	 * The hit area reaches 10 units further left and 10 taller than the button size, and is
	 * widened on the right by sceneAnchor.x.
	 */
	CGRect		rectJB;		//!!jumpbutton area
	
	/**
	 * Level flag set on press and cleared on release; isJumpPressed also clears it when read, so
	 * one press is reported once to a poller.
	 */
	public boolean	jumpPressed;
	CGRect	rectZoom;		//!!zoomTouch area
	CGRect	rectPause;		//!!PauseTouch area
	
	
	protected ControlLayer(Object scene){
		init(scene);
	}

	protected void	init(Object scene)	{
		playScene = (PlayScene)scene;
		// Stores the flag that ccTouchesMoved checks; while it is false, touches are swallowed
		// without effect.
		isTouchEnabled( true );
		
    	sprKP = CCSprite.sprite( "KeyPadArrow-150.png", true );
    	sprKP.setAnchorPoint( 0,0 );
    	addChild(sprKP,0);
    	// Left-side controls subtract offsetLR and right-side ones add it, pushing each group
    	// outward by the same amount.
    	sprKP.setPosition(-SceneManager.offsetLR, 0);
    	sprKP.setOpacity(255);
		sprKP.setScale(1);
		rectKP		= CGRect.make( 0-SceneManager.offsetLR, 0, 300, 300 );
		rectKPInput	= CGRect.make( 0-SceneManager.offsetLR, 0, 300, 300 );
		sprKP_UP	=  CCSprite.sprite( "KeyPadArrow-sel-48.png", true );
		sprKP_UP.setAnchorPoint(0,0);
		// The 48-unit highlights sit around the keypad centre with a 12-unit gap; with the 300
		// square the centre is 150, so up lands at x 102 - offsetLR, y 162.
		sprKP_UP.setPosition( rectKP.size.width/2.0f -48 + rectKP.origin.x, rectKP.size.height/2.0f + 12 + rectKP.origin.y);
		addChild(sprKP_UP,1);
		sprKP_LEFT =  CCSprite.sprite( "KeyPadArrow-sel-48.png", true );
		sprKP_LEFT.setAnchorPoint(0,0);
		sprKP_LEFT.setPosition( rectKP.size.width/2.0f -48*2 - 12 + rectKP.origin.x, rectKP.size.height/2.0f - 48 + rectKP.origin.y);
		addChild(sprKP_LEFT,1);
		sprKP_RIGHT =  CCSprite.sprite( "KeyPadArrow-sel-48.png", true );
		sprKP_RIGHT.setAnchorPoint(0,0);
		sprKP_RIGHT.setPosition( rectKP.size.width/2.0f + 12 + rectKP.origin.x, rectKP.size.height/2f - 48 + rectKP.origin.y);
		addChild(sprKP_RIGHT,1);
		sprKP_DOWN =  CCSprite.sprite( "KeyPadArrow-sel-48.png" , true);
		sprKP_DOWN.setAnchorPoint(0,0);
		sprKP_DOWN.setPosition( rectKP.size.width/2.0f - 48 + rectKP.origin.x, rectKP.size.height/2.0f - 48*2 - 12 + rectKP.origin.y);
		addChild(sprKP_DOWN,1);
		
		sprJB =  CCSprite.sprite( "JumpButton-100.png" , true);
		sprJB.setAnchorPoint(0,0);
		sprJB.setOpacity(220);
		sprJB.setPosition( X_JUMPBUTTON + SceneManager.offsetLR, Y_JUMPBUTTON );
		addChild(sprJB,0);
		rectJB		= CGRect.make( X_JUMPBUTTON-10 + SceneManager.offsetLR, Y_JUMPBUTTON, W_JUMPBUTTON+10+SceneManager.sceneAnchor.x, H_JUMPBUTTON+10 );
		// The jump highlight reuses the arrow highlight image at scale 2 and starts hidden;
		// keyTouched shows it while the jump bit is set.
		sprJBS =  CCSprite.sprite( "KeyPadArrow-sel-48.png", true );
		sprJBS.setAnchorPoint(0,0);
		sprJBS.setScale(2);
		sprJBS.setPosition( X_JUMPBUTTON+ SceneManager.offsetLR, Y_JUMPBUTTON );
		sprJBS.setVisible( false );
		addChild(sprJBS,1);
		
		CCSprite		spr;
		// Top-corner overlays: anchor (0,1) pins the first by its top-left corner, anchor (1,1)
		// the second by its top-right at x 959, both at y 639 and drawn above the controls.
		spr = Utils.createSprite_Chars(39);
		spr.setAnchorPoint(0,1);
		spr.setPosition( 0-SceneManager.offsetLR, 639 );
		spr.setOpacity(220);
		addChild( spr ,99);
		spr = Utils.createSprite_Chars(38);
		spr.setAnchorPoint(1,1);
		spr.setPosition( 959+SceneManager.offsetLR, 639 );
		spr.setOpacity(220);
		addChild( spr ,99);
		
		// -1 clears every bit of keyPressed and hides all highlights before the flags below are
		// reset.
		keyTouched(-1);
		jumpPressed		= false;
		isFingerInKP	= false;
		rectZoom		= CGRect.make(810 + SceneManager.offsetLR, 490, 200, 200);
		// Zoom and pause are 200x200 squares from y 490 in the upper corners; pause starts at x
		// -50, so part of it lies left of the layer origin.
		rectPause		= CGRect.make(-50 - SceneManager.offsetLR, 490, 200, 200);
		// Each finger starts at (0,0) so the first MOVE always has a previous point to compare
		// against.
		prePoints		= new CGPoint[MAX_TOUCHES];
		for (int i=0; i<MAX_TOUCHES; i+=1) {
			prePoints[i]	= CGPoint.zero();
		}
	}
	
	/**
	 * Resets input between stages by writing the fields directly, clearing every key bit and
	 * hiding every highlight without going through keyTouched.
	 */
	public void	prepareStage() {
		jumpPressed	= false;
		keyPressed=0;
		sprJBS.setVisible( false );
		sprKP_UP.setVisible( false );
		sprKP_DOWN.setVisible( false );
		sprKP_LEFT.setVisible( false );
		sprKP_RIGHT.setVisible( false );
	}
	
    @Override
    public void registerWithTouchDispatcher() {
            // Registers as a standard multi-touch delegate with priority 99 so the ccTouches
            // callbacks arrive; onExit removes it again.
            CCTouchDispatcher.sharedDispatcher().addDelegate(this, 99);
    }
    
    @Override
    public void		onExit() {
    	CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
    	// Cleared only after the delegate is removed, so the dispatcher stops delivering touches
    	// before the reference goes away.
    	playScene = null;
    	super.onExit();
    }
    
	/**
	 * Consuming read that returns true once per press and clears the flag; peekJumpPressed reads
	 * the flag without clearing it.
	 */
	public boolean isJumpPressed()
	{
		if (jumpPressed) {
			jumpPressed	= false;
			return true;
		}
		return false;
	}
	public boolean peekJumpPressed()
	{
		return jumpPressed;
	}
	public void	jumpButtonDown()
	{
		jumpPressed	= true;
	}
	public void	jumpButtonUp() 
	{
		jumpPressed	= false;
	}
	
	public void isTouchEnabled(boolean yn)
	{
		isTouchEnabled_ = yn;
	}
	
	
	/**
	 * Bit set of held inputs: keyTouched treats the low four bits (0x0f) as a group that each
	 * directional input replaces, and the high four bits (0xf0) as kept.
	 */
	public int keyPressed;
	public void	keyTouched(int vk) {
		if ((vk == -1)) {
			keyPressed	= 0;
			vk	= 0;
		}
		// vk 0, or any vk with low-nibble bits, replaces the low nibble, while a vk with only high
		// bits is ORed in. For example 0x12 with vk 0x04 gives 0x14, and 0x12 with vk 0 gives
		// 0x10.
		if ((vk == 0) || (vk & 0x0f) != 0) {
			keyPressed	&= 0xf0;
		}
		keyPressed	|= vk;
		
		// Every call resyncs all five highlight sprites with the current bits.
		if ((keyPressed & Utils.VK_UP) != 0) {
			sprKP_UP.setVisible( true );
		}
		else {
			sprKP_UP.setVisible( false );
		}
		if ((keyPressed & Utils.VK_DOWN) != 0) {
			sprKP_DOWN.setVisible( true );
		}
		else {
			sprKP_DOWN.setVisible( false );
		}
		if ((keyPressed & Utils.VK_LEFT) != 0) {
			sprKP_LEFT.setVisible( true );
		}
		else {
			sprKP_LEFT.setVisible( false );
		}
		if ((keyPressed & Utils.VK_RIGHT) != 0) {
			sprKP_RIGHT.setVisible( true );
		}
		else {
			sprKP_RIGHT.setVisible( false );
		}
		if ((keyPressed & Utils.VK_JUMP) != 0) {
			sprJBS.setVisible( true );
		}
		else {
			sprJBS.setVisible( false );
		}
	}
	
	public void  processKP(CGPoint point) {
		isFingerInKP	= true;
		
	    float xx,yy;
	    {	
	    	// Offset of the touch from the keypad centre, origin + size/2; with origin x -40 and
	    	// width 300 the centre x is (300 - 80)/2 = 110.
	    	xx = point.x - (rectKP.size.width+rectKP.origin.x*2)/2f;
	    	yy = point.y - (rectKP.size.height+rectKP.origin.y*2)/2f;
	        // Within 5 units of the centre nothing changes, so the previously held direction stays
	        // set.
	        if ( xx<5 && xx>-5 && yy<5 && yy>-5) {	//keep  stop position
	            
	        }
	        else {
	            // The lines y = ±0.8x and y = ±1.5x split the plane into eight sectors, tested in
	            // turn; a point exactly on a line matches none and leaves keyPressed as it was.
	            // For xx 10, yy 10, 15-10 > 0 and 8-10 < 0, so right-up; xx 20, yy 5 fails that
	            // (16-5 > 0) and lands on right.
	            if ((1.5f * xx - 1 * yy > 0) && (0.8f * xx - 1 * yy < 0)) {  		//right-up
	                keyTouched(Utils.VK_RIGHT | Utils.VK_UP);
	            }
	            else if ((0.8f * xx - 1 * yy > 0) && (-0.8f * xx - 1 * yy < 0)) { 	//right
	                keyTouched(Utils.VK_RIGHT);
	            }
	            else if ((-0.8f * xx - 1 * yy > 0) && (-1.5f * xx - 1 * yy < 0)) { 	//right-down
	                keyTouched(Utils.VK_RIGHT | Utils.VK_DOWN);
	            }
	            else if ((-1.5f * xx - 1 * yy > 0) && (1.5f * xx - 1 * yy > 0)) {	//down
	                keyTouched(Utils.VK_DOWN);
	            }
	            else if ((1.5f * xx - 1 * yy < 0) && (0.8f * xx - 1 * yy > 0)) { 	//left-down
	                keyTouched(Utils.VK_LEFT | Utils.VK_DOWN);
	            }
	            else if ((0.8f * xx - 1 * yy < 0) && (-0.8f * xx - 1 * yy > 0)) { 	//left
	                keyTouched(Utils.VK_LEFT);
	            }
	            else if ((-0.8f * xx - 1 * yy < 0) && (-1.5f * xx - 1 * yy > 0)) { 	//left-up
	                keyTouched(Utils.VK_LEFT | Utils.VK_UP);
	            }
	            else if ((-1.5f * xx - 1 * yy < 0) && (1.5f * xx - 1 * yy < 0)) { 	//up
	                keyTouched(Utils.VK_UP);
	            }
	        }
	    }
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) 
	{
		// Began, Ended and Cancelled all route here; the action inside the event decides the
		// handling.
		return	ccTouchesMoved(event);
	}
	
	public CGPoint	convertTouchToNodeSpaceEx(float px, float py)
	{
		// convertToGL flips view coordinates, where y grows downward, into GL coordinates before
		// they are mapped into this layer's space.
		CGPoint		cgp	= CCDirector.sharedDirector().convertToGL( CGPoint.make(px,py) );
		return 		convertToNodeSpace(cgp.x, cgp.y);
	}
	
	@Override
	public boolean ccTouchesMoved(MotionEvent event) 
	{
		if(isTouchEnabled_)
		{
		int act = event.getAction();
		int eAction = act&MotionEvent.ACTION_MASK;
		int eNo	= -1;
		int nP 	= event.getPointerCount();
		if (nP > MAX_TOUCHES) {
			nP	= MAX_TOUCHES;
		}
		switch(eAction)
		{
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// For pointer down or up the index of the changing pointer comes from the action's
			// upper bits; for other actions eNo stays -1 and every pointer gets the masked action.
			eNo	= (act>>MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			break;
		}
		
		for (int i=0; i<nP; i+=1) {
			int evmode	= eAction;
			if (eNo ==  i) {
			} else if (eNo != -1) {
				// other pointers are treated as moves
				evmode	= MotionEvent.ACTION_MOVE;
			}
			// The previous point is kept per finger (pointer id): indexes shift when a finger lifts.
			int pid	= event.getPointerId(i);
			if (pid >= MAX_TOUCHES) continue;
			CGPoint curPoint = convertTouchToNodeSpaceEx( event.getX(i), event.getY(i) );
			CGPoint prePoint = prePoints[pid];
			// prePoint is read before the array is overwritten, so MOVE compares the old and new
			// positions of the same finger.
			prePoints[pid]	= curPoint;
			switch(evmode)
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// Down tests the regions in this order and acts only on the first that contains
				// the point.
				if ( CGRect.containsPoint( rectJB, curPoint ) )		//JumpButton
				{
					jumpButtonDown();
					keyTouched(Utils.VK_JUMP);
				} else if ( CGRect.containsPoint( rectKPInput, curPoint ) )	//KeyPad
				{
					processKP(curPoint);
				} else if ( CGRect.containsPoint( rectZoom, curPoint ) )	//Zoom
				{
					playScene.touchDownEvent( 1 );
				} else if ( CGRect.containsPoint( rectPause, curPoint ) )	//Pause
				{
					playScene.touchDownEvent( 0 );
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				// Release tests each region on its own; zoom sends -1, and the pause area has no
				// release handling.
				if ( CGRect.containsPoint( rectJB, curPoint ) )		//JumpButton
				{
					// Clears only the jump bit, leaving direction bits alone, which keyTouched(0)
					// would not do.
					keyPressed	&= ~Utils.VK_JUMP;
					jumpButtonUp();
					sprJBS.setVisible(false);
				}
				if ( CGRect.containsPoint( rectKPInput, curPoint ) )	//KeyPad
				{
					keyTouched(0);
					isFingerInKP	= false;
				}
				if ( CGRect.containsPoint( rectZoom, curPoint ) )	//Zoom
				{
					playScene.touchDownEvent( -1 );
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// MOVE compares old and new containment: leaving the jump area releases it,
				// entering presses it, and staying re-asserts the jump bit.
				if ( !CGRect.containsPoint( rectJB, curPoint ) && CGRect.containsPoint( rectJB, prePoint ) ) {	//JumpButton
					keyPressed	&= ~Utils.VK_JUMP;
					jumpButtonUp();
					sprJBS.setVisible(false);
				} else if ( CGRect.containsPoint( rectJB, curPoint ) && ! CGRect.containsPoint( rectJB, prePoint ) ) {	//JumpButton
					jumpButtonDown();
					keyTouched(Utils.VK_JUMP);
				} else if ( CGRect.containsPoint( rectJB, curPoint ) && CGRect.containsPoint( rectJB, prePoint ) ) {	//JumpButton
					keyTouched(Utils.VK_JUMP);
				}
				
				// The keypad follows the same pattern: sliding out clears the directions, while
				// entering or moving inside re-reads the direction from the new point.
				if ( !CGRect.containsPoint( rectKPInput, curPoint ) && CGRect.containsPoint( rectKPInput, prePoint ) ) {	//KeyPad
					keyTouched(0);
					isFingerInKP	= false;
				} else if ( CGRect.containsPoint( rectKPInput, curPoint ) && ! CGRect.containsPoint( rectKPInput, prePoint ) ) {	//KeyPad
					processKP(curPoint);
				} else if ( CGRect.containsPoint( rectKPInput, curPoint ) && CGRect.containsPoint( rectKPInput, prePoint ) ) {	//KeyPad
					processKP(curPoint);
				}
				break;
			}
		}
		}
		// Always reports the touches as handled, even when input is disabled.
		return true;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) 
	{
		return	ccTouchesMoved(event);
	}

	@Override
	public boolean ccTouchesCancelled(MotionEvent event) 
	{
		return	ccTouchesMoved(event);
	}
}
