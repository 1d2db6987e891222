/*
 * Runs the tool palette and the edit-menu buttons for a stage editor, drawn over the editor's
 * stage area. The constructor fills the ts table, then prepareMenu and prepareTools build the
 * sprites and the hit rectangles that the touch handler tests. Every touch callback funnels into
 * ccTouchesMoved, which routes each pointer: a press in the palette selects a tool, a press or
 * drag over the stage shows a snapped preview sprite through toolDown and toolMove, and a lift
 * over the stage places the tool through buildScene.editLayer.putCharOnStage. Menu presses go to
 * buildScene.doMenu, and animateSome pulses the opacity of the highlight and the preview each
 * scheduler tick.
 */
package com.melrorix.daringraccoon.build;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import com.melrorix.daringraccoon.utils.AudioController;
import com.melrorix.daringraccoon.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class ToolsLayer extends CCLayer {
	static final int MAX_TOUCHES=5;
	static final int TOOL_OFFSETX=36; // TOOL_WIDTH/2+2
	static final int TOOL_OFFSETY=36; // TOOL_HEIGHT/2+2
	/**
	 * Palette slots are 68 by 68, two per row; slot n sits at column n%2 and row n/2, with rows
	 * counted down from the top.
	 */
	static final int TOOL_WIDTH=68;
	static final int TOOL_HEIGHT=68;

	/**
	 * Tool numbers are both indexes into ts and palette slot numbers, so their order fixes where
	 * each tool is drawn and which slot selects it.
	 */
	static final int TOOL_BOTTOMBRICK=0;
	static final int TOOL_SPACE=1;
	static final int TOOL_LADDER=2;
	static final int TOOL_PIN=3;
	static final int TOOL_FRUIT=4;
	static final int TOOL_POINTPOT=5;
	static final int TOOL_WING=6;
	static final int TOOL_BUGSLOWLEFT=7;
	static final int TOOL_BUGSLOWRIGHT=8;
	static final int TOOL_BUGFASTLEFT=9;
	static final int TOOL_BUGFASTRIGHT=10;
	static final int TOOL_DUCKPOT=11;
	static final int TOOL_FLYINGDUCK=12;
	
	static final int MAX_TOOLS=13;
	int curTool;
	static final int TOOL_FINGERTIP=60;

	/**
	 * Character numbers handed to Utils.createSprite_Chars; the two slow bug tools share one
	 * number, as do the two fast ones, and they differ only by the flip flag set in the
	 * constructor.
	 */
	static final int CHAR_BOTTOMBRICK=54;
	static final int CHAR_SPACE=42;
	static final int CHAR_LADDER=57;
	static final int CHAR_PIN=47;
	static final int CHAR_FRUIT=48;
	static final int CHAR_POINTPOT=46;
	static final int CHAR_WINGITEM=49;
	static final int CHAR_BUGSLOWLEFT=24;
	static final int CHAR_BUGSLOWRIGHT=24;
	static final int CHAR_BUGFASTLEFT=20;
	static final int CHAR_BUGFASTRIGHT=20;
	static final int CHAR_DUCKPOT=1;
	static final int CHAR_FLYINGDUCK=34;
	static final int CHAR_SELECTEDBACK=43;
	
	static final int MAX_EDITMENU=6;
	CCSprite[] sprBTNU=new CCSprite[MAX_EDITMENU]; // up state
	CCSprite[] sprBTND=new CCSprite[MAX_EDITMENU]; // down state
	CGRect rectToolBox;
	CGRect rectStage;
	CGRect[] rectBTN=new CGRect[MAX_EDITMENU+1]; // Button region
	/**
	 * Index of the held menu button 0 to 4, or -1; button 5 is tracked by repeatDown instead and
	 * is never stored here.
	 */
	int pressedBTN;
	boolean touchDown;
	/**
	 * Stage pixels per grid cell, set in prepareTools: 672/28 = 24 across and 432/9 = 48 up.
	 */
	float editFactorX;
	float editFactorY;
	
    /**
     * Static, so the selection and the pulse phase below carry over from one ToolsLayer to the
     * next; a later layer's selectTool(0) call in prepareTools moves nothing if 0 was already
     * selected.
     */
    static int selectedTool=-1;
    static int heartbeat=10;
    static int inc=1;

	ToolsStruct[] ts=new ToolsStruct[MAX_TOOLS];
	CCSprite sprBG;
	CCSprite sprCurrentTool;
	
	BuildStageScene buildScene;
	/**
	 * Set by toolMove when putCharOnStage reports a change during the current stroke; cleared by
	 * toolDown.
	 */
	boolean isEdited;
	boolean repeatDown; // repeat button held: characters are placed while dragging
	
	public ToolsLayer(BuildStageScene bs) {
		// ts must be filled before prepareTools, which builds a palette sprite from every entry;
		// only the right-moving bugs are flipped.
		ts[TOOL_BOTTOMBRICK]=new ToolsStruct(CHAR_BOTTOMBRICK,32,64,"a ",false);
		ts[TOOL_SPACE]=new ToolsStruct(CHAR_SPACE,32,64,"g ",false);
		ts[TOOL_LADDER]=new ToolsStruct(CHAR_LADDER,32,64,"p ",false);
		ts[TOOL_PIN]=new ToolsStruct(CHAR_PIN,32,64,"h ",false);
		ts[TOOL_WING]=new ToolsStruct(CHAR_WINGITEM,64,64,"b ",false);
		ts[TOOL_FRUIT]=new ToolsStruct(CHAR_FRUIT,64,64,"o ",false);
		ts[TOOL_POINTPOT]=new ToolsStruct(CHAR_POINTPOT,64, 64,"l ",false);
		ts[TOOL_BUGSLOWLEFT]=new ToolsStruct(CHAR_BUGSLOWLEFT,64, 64,"s ",false);
		ts[TOOL_BUGSLOWRIGHT]=new ToolsStruct(CHAR_BUGSLOWRIGHT,64, 64,"t ",true);
		ts[TOOL_BUGFASTLEFT]=new ToolsStruct(CHAR_BUGFASTLEFT,64, 64,"u ",false);
		ts[TOOL_BUGFASTRIGHT]=new ToolsStruct(CHAR_BUGFASTRIGHT,64, 64,"v ",true);
		ts[TOOL_DUCKPOT]=new ToolsStruct(CHAR_DUCKPOT,64, 64,"r ",false);
		ts[TOOL_FLYINGDUCK]=new ToolsStruct(CHAR_FLYINGDUCK,64, 64,"e ",false);
		
		// Assigned before prepareTools, which reads buildScene.editLayer to place rectStage.
		buildScene=bs;
		
		isTouchEnabled_=true;
		
		prepareMenu();
		prepareTools();
	}
	/**
	 * Decodes an asset through the director's activity; returns null after printing the stack
	 * trace when opening or reading fails.
	 */
	public Bitmap loadImage(String name)
	{
	  Bitmap bmp = null;

	  try
	  {
	    // Get input stream
	    InputStream is = CCDirector.sharedDirector().getActivity().getAssets().open(name);

	    // Load image
	    bmp = BitmapFactory.decodeStream(is);

	    // Close stream
	    is.close();
	  }
	    catch(IOException e)
	  {
	    e.printStackTrace();
	    bmp = null;
	  }

	  return bmp;
	}
	
	public void prepareMenu() {
		// Indexes 0 to 4 form the right-hand column and 5 is the repeat toggle; the touch code and
		// menuDown rely on these positions.
		sprBTNU[0]=CCSprite.sprite("EDITBTNU-TEST.png",true);
		sprBTNU[1]=CCSprite.sprite("EDITBTNU-SAVE.png",true);
		sprBTNU[2]=CCSprite.sprite("EDITBTNU-REDO.png",true);
		sprBTNU[3]=CCSprite.sprite("EDITBTNU-UNDO.png",true);
		sprBTNU[4]=CCSprite.sprite("EDITBTNU-EXIT.png",true);
		sprBTNU[5]=CCSprite.sprite("EDITBTNU-REPEAT.png",true);
		
		sprBTND[0]=CCSprite.sprite("EDITBTND-TEST.png",true);
		sprBTND[1]=CCSprite.sprite("EDITBTND-SAVE.png",true);
		sprBTND[2]=CCSprite.sprite("EDITBTND-REDO.png",true);
		sprBTND[3]=CCSprite.sprite("EDITBTND-UNDO.png",true);
		sprBTND[4]=CCSprite.sprite("EDITBTND-EXIT.png",true);
		sprBTND[5]=CCSprite.sprite("EDITBTND-REPEAT.png",true);
		
		for(int i=0;i<MAX_EDITMENU;i++) {
			sprBTND[i].setVisible(false);
			sprBTNU[i].setVisible(true);

			sprBTND[i].setAnchorPoint(0, 0);
			sprBTNU[i].setAnchorPoint(0, 0);
			addChild(sprBTNU[i],1);
			addChild(sprBTND[i],1);
		}
		
		// Buttons 0 to 4 are stacked at the right edge, anchored bottom-left and 128 apart: button
		// 3 of width w starts at (960-w, 384). Each rect matches the up sprite's size.
		for(int i=0;i<MAX_EDITMENU-1;i++) {
			sprBTNU[i].setPosition(960-sprBTNU[i].getContentSize().width, i*64*2);
			sprBTND[i].setPosition(960-sprBTND[i].getContentSize().width, i*64*2);
			rectBTN[i]=CGRect.make(960-sprBTNU[i].getContentSize().width, i*64*2,sprBTNU[i].getContentSize().width, sprBTNU[i].getContentSize().height);
		}
		sprBTNU[5].setPosition(0,0);
		sprBTND[5].setPosition(0,0);
		
		sprBTND[5].setVisible(false);
		sprBTNU[5].setVisible(true);
		rectBTN[5]=CGRect.make(0,0, sprBTNU[5].getContentSize().width, sprBTNU[5].getContentSize().height);
		
		pressedBTN=-1; // none pressed
		
		repeatDown=false;
	}

	/**
	 * Button 5 only clears the repeat flag and leaves pressedBTN as it is; any other button is
	 * released and pressedBTN is reset to -1.
	 */
	public void menuUp(int nbtn) {
		if(nbtn==5) {
			repeatDown=false;
			sprBTND[nbtn].setVisible(false);
			sprBTNU[nbtn].setVisible(true);
			return;
		}
		sprBTND[nbtn].setVisible(false);
		sprBTNU[nbtn].setVisible(true);
		
		pressedBTN=-1;
	}
	
	/**
	 * Button 5 sets repeatDown without calling doMenu. For buttons 0 to 4, pressing a different
	 * one first releases all five, then the press is shown, recorded and passed to
	 * buildScene.doMenu; button 1 then pops straight back up.
	 */
	public void menuDown(int nbtn) {
		if(nbtn==5) {
			repeatDown=true;
			sprBTND[nbtn].setVisible(true);
			sprBTNU[nbtn].setVisible(false);
			return;
		}
		
		if(nbtn!=pressedBTN)
			for(int i=0;i<MAX_EDITMENU-1;i++) {
				sprBTND[i].setVisible(false);
				sprBTNU[i].setVisible(true);
			}
		
		sprBTND[nbtn].setVisible(true);
		sprBTNU[nbtn].setVisible(false);
		pressedBTN=nbtn;
		buildScene.doMenu(nbtn);
		
		if(nbtn==1) menuUp(1); // do not hold
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public void selectTool(int n) {
		// selectedTool is static and starts at -1, so the first selection ever plays no sound.
		// Reselecting the current tool plays the sound but does not move the highlight.
		if(selectedTool>=0) AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
		
		// Slot centre: n=3 gives x=36+68=104 and y=640-(36+68)=536. The highlight glides there in
		// 0.1 s, then swells to 1.2 and back.
		if(n!=selectedTool) {
			selectedTool=n;
			curTool=n;
			int x=TOOL_OFFSETX+(n%2)*TOOL_WIDTH;
			int y=TOOL_OFFSETY+(n/2)*TOOL_HEIGHT;
			y=480+160-(y);
			sprBG.runAction(CCSequence.actions(CCMoveTo.action(0.1f,CGPoint.ccp(x,y)),CCScaleTo.action(0.05f,1.2f),CCScaleTo.action(0.05f,1)));
		}
	}
	
	/**
	 * One palette entry: the character number and sprite size for Utils.createSprite_Chars, the
	 * two characters kept in saveChar, and whether the sprite is mirrored.
	 */
	public class ToolsStruct {
		int charNo;
		int width;
		int height;
		char saveChar[]=new char[2];
		boolean flip;
		
		public ToolsStruct(int n,int w,int h,String name,boolean f) {
			charNo=n;
			width=w;
			height=h;
			// name must have at least two characters; every name given here is a letter followed
			// by a space.
			saveChar[0]=name.charAt(0);
			saveChar[1]=name.charAt(1);
			flip=f;
		}
	}
	
	public void prepareTools() {
		// Sixteen backing sprites fill eight rows of two, so slots 13 to 15 stay empty; the touch
		// handler rejects them by index.
		for(int i=0;i<16;i++) {
			CCSprite spr=Utils.createSprite_Chars(44);
			
			spr.setScale(1.0f);
			spr.setAnchorPoint(0.5f,0.5f);
			spr.setPosition(TOOL_OFFSETX+(i%2)*TOOL_WIDTH, 480+160-(TOOL_OFFSETY+(i/2)*TOOL_HEIGHT));

			addChild(spr,0);
		}
		for(int i=0;i<MAX_TOOLS;i++) {
			CCSprite spr=Utils.createSprite_Chars(ts[i].charNo,ts[i].width,ts[i].height);
			
			spr.setScale(1.0f);
			spr.setAnchorPoint(0.5f,0.5f);
			spr.setPosition(TOOL_OFFSETX+(i%2)*TOOL_WIDTH, 480+160-(TOOL_OFFSETY+(i/2)*TOOL_HEIGHT));
			spr.setFlipX(ts[i].flip);
			
			addChild(spr,1);
		}
		
		// Two slots wide (136) and eight rows tall (544), from y=96 up to 640, matching the
		// backing grid.
		rectToolBox=CGRect.make(position_.x,96,136, 544);
		
		// The stage is a 28 by 9 grid whose origin is offset from the edit layer's position; this
		// must run after buildScene.editLayer exists.
		rectStage=CGRect.make(buildScene.editLayer.getPosition().x+24,buildScene.editLayer.getPosition().y-60,672,432);
		editFactorX=rectStage.size.width/28;
		editFactorY=rectStage.size.height/9;
		
		// Created before selectTool(0), which moves this sprite.
		sprBG=Utils.createSprite_Chars(CHAR_SELECTEDBACK);
		
		sprBG.setScale(1.0f);
		sprBG.setAnchorPoint(0.5f,0.5f);
		sprBG.setPosition(TOOL_OFFSETX,480+160-(TOOL_OFFSETY+(0/2)*TOOL_HEIGHT));
			
		addChild(sprBG,0);
		
		selectTool(0);
	
		touchDown=false;
		sprCurrentTool=null;
	}
    /**
     * disable touch
     */
    public void disableTouch(boolean yn) {
    	// Re-registers at priority 99, the same priority registerWithTouchDispatcher uses.
    	if(yn) {
 	    	isTouchEnabled_=false;
 	    	CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
    	} else {
 	    	isTouchEnabled_=true;
 	    	CCTouchDispatcher.sharedDispatcher().addDelegate(this,99);
    	}
    }
    
    /**
     * registerWithTouchDispatcher
     */
    @Override
    public void registerWithTouchDispatcher() {
        CCTouchDispatcher.sharedDispatcher().addDelegate(this,99);
    }
    
    /**
     * Last position per pointer id, for up to MAX_TOUCHES ids; ccTouchesMoved reads it to tell
     * when a drag crosses the edge of the stage or a button.
     */
    CGPoint[] prePoints=new CGPoint[MAX_TOUCHES];
    
    /**
     * Does nothing unless a stroke is active (touchDown).
     */
    public void toolMove(CGPoint p,boolean putchar) {
    	if(touchDown) {
    		// place the tool above the finger (a new point: the caller keeps the finger's)
    		p=CGPoint.ccp(p.x,p.y+60);
    		
    		// Cell under the raised point: with origin (ox,oy), a finger at (ox+100, oy+40) is
    		// raised to oy+100, giving cx=100/24=4 and cy=100/48=2.
    		int cx=(int)((p.x-rectStage.origin.x)/editFactorX);
    		int cy=(int)((p.y-rectStage.origin.y)/editFactorY);
    		
    		if(putchar) {
    			if(buildScene.editLayer.putCharOnStage(cx, cy, ts[curTool])) 
    				{
    					isEdited=true;
    					AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_LANDING);
    				}
    		}
    		
    		// Back to pixels: cx*32*0.75 is cx*24, and cy becomes (cy+1)*48, so the example draws
    		// at (ox+96, oy+144), with the preview's bottom-left corner on the top edge of the
    		// cell.
    		cx=(int)((cx*64/2)*0.75f);
    		cy=(int)(((cy+1)*64*0.75f));
    		
    		cx=(int)(cx+rectStage.origin.x);
    		cy=(int)(cy+rectStage.origin.y);
    		
    		sprCurrentTool.setPosition(cx,cy);
    	}
    }
    
    /**
     * Starts a stroke: clears isEdited and replaces any previous preview sprite with a fresh one
     * for the current tool, tagged 99 above the palette.
     */
    public void toolDown(CGPoint p) {
    	touchDown=true;
    	
    	isEdited=false;
    	if(sprCurrentTool!=null) {
    		removeChild(sprCurrentTool,true);
    		sprCurrentTool=null;
    	}
    	
		sprCurrentTool=Utils.createSprite_Chars(ts[curTool].charNo,ts[curTool].width,ts[curTool].height);
		
		sprCurrentTool.setVisible(true);
		sprCurrentTool.setFlipX(ts[curTool].flip);
		sprCurrentTool.setAnchorPoint(0,0);
		
		// Positioned before it is added; its 0.75 scale is the same factor toolMove uses for
		// snapping.
		toolMove(p,false);
		sprCurrentTool.setScale(0.75f);
		
		addChild(sprCurrentTool,3,99);
    }

    /**
     * With putchar false, this only hides the preview, as when a drag leaves the stage. With true,
     * the final cell is placed, and if anything changed during the stroke the edit layer's
     * clipboard is pushed and the scene is marked unsaved.
     */
    public void toolUp(CGPoint p,boolean putchar) {
    	if(putchar) {
        	toolMove(p,true);
        	if(isEdited) {
        		buildScene.editLayer.pushClipBoard();
        		buildScene.isSaved=false;
        		buildScene.updateStatus();
        	}	
    	}
    	
		touchDown=false;
		sprCurrentTool.setVisible(false);
    }
    
    /**
     * ccTouchesBegan
     */
    @Override
    public boolean ccTouchesBegan(MotionEvent event)
    {
    	// All four touch callbacks share ccTouchesMoved, which decides what to do from the event's
    	// action.
    	return ccTouchesMoved(event);
    }
    public CGPoint convertTouchToNodeSpaceEx(float x,float y)
    {
       // Flips the view coordinate into GL space before converting it into this layer's space.
       CGPoint point = CCDirector.sharedDirector().convertToGL(CGPoint.make(x, y));
       return this.convertToNodeSpace(point.x, point.y);
    }    	
    
    /**
     * ccTouchesMoved
     */
    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        if(isTouchEnabled_) {
            int act = event.getAction();
            int action = act & MotionEvent.ACTION_MASK;
            int pid = -1;
            
            int nP=event.getPointerCount();
            // At most MAX_TOUCHES pointers are read, one per prePoints slot; any further fingers
            // are ignored.
            if(nP>MAX_TOUCHES) nP=MAX_TOUCHES;
            
            // Only pointer down and up events carry which pointer changed; the shifted value is
            // compared with the loop index.
            if (action == MotionEvent.ACTION_POINTER_DOWN ||
               action == MotionEvent.ACTION_POINTER_UP ) {
                pid = act >> MotionEvent.ACTION_POINTER_ID_SHIFT;
            }
            
            // pointers other than the one that went down or up are treated as moving
            for (int i = 0; i < nP; i++) {
                int tAction=action;
                if (pid == i) {
                    tAction = action;
                } else if(pid!=-1) {
                	tAction = MotionEvent.ACTION_MOVE;
                }
            	
                CGPoint p = convertTouchToNodeSpaceEx(event.getX(i), event.getY(i));
                // prep is this finger's (pointer id's) position from the previous event, null before
                // the first one; indexes shift when a finger lifts. Cancel matches no case below, so
                // it only updates this history.
                int id=event.getPointerId(i);
                if(id>=MAX_TOUCHES) continue;
                CGPoint prep=prePoints[id];
                prePoints[id]=p;

                switch(tAction) {
                case MotionEvent.ACTION_DOWN://0
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Palette hit: with the layer at (0,0), a touch at (100,540) gives x=100/68=1
                    // and y=(640-540)/68=1, selecting tool 1*2+1=3.
                    if(CGRect.containsPoint(rectToolBox,p)) {
                    	int x=(int)(p.x-position_.x);
                    	int y=(int)(480+160-(p.y-position_.y));
                    	
                    	x=x/TOOL_WIDTH;
                    	y=y/TOOL_HEIGHT;
                    	
                    	// Empty slots return at once, so later pointers and the stage and menu
                    	// checks below are skipped for this event.
                    	if(y*2+x>=MAX_TOOLS) return true;
                    	if(y*2+x<0) return true;
                    	selectTool(y*2+x);
                    }
                    // A press is tested against the stage and every button independently, so one
                    // pass can trigger more than one.
                    if(CGRect.containsPoint(rectStage,p)) toolDown(p);
                	// Menu Button
                	for(int ii=0;ii<MAX_EDITMENU;ii++) {
                		if(CGRect.containsPoint(rectBTN[ii],p)) menuDown(ii);
                	}
                    break;
                case MotionEvent.ACTION_UP://1
                case MotionEvent.ACTION_POINTER_UP:
                    // Releasing over the stage places the tool and ends handling; releasing on a
                    // button raises it; anywhere else returns false. Either way, the remaining
                    // pointers are not examined.
                    if(CGRect.containsPoint(rectStage,p)) {
                    	toolUp(p,true);
                    	return true;
                    }
                	// Menu Button
                	for(int ii=0;ii<MAX_EDITMENU;ii++) {
                		if(CGRect.containsPoint(rectBTN[ii],p)) {
                			menuUp(ii);
                			return true;
                		}	
                	}
                	return false;
                case MotionEvent.ACTION_MOVE://2
                	// Entering the stage from outside starts a new preview, and while repeat is
                	// held each move also places a character. Leaving the stage hides the preview
                	// at its last inside point without placing.
                	if(CGRect.containsPoint(rectStage,p)) {
                        if(!CGRect.containsPoint(rectStage,prep)) toolDown(p);
                        toolMove(p,repeatDown);
                	}
                    else if(!CGRect.containsPoint(rectStage,p) && CGRect.containsPoint(rectStage,prep)) 
                    	toolUp(prep,false);
                    
                    // Menu Button
                    if(pressedBTN>=0) {
	                	// A held button is released only once the finger is outside it in both
	                	// this sample and the previous one.
	                	if(!CGRect.containsPoint(rectBTN[pressedBTN],p) && !CGRect.containsPoint(rectBTN[pressedBTN],prep)) menuUp(pressedBTN);
                    } else {
                    	// With no button 0 to 4 held, the repeat toggle is released when the
                    	// finger slides off it.
                    	if(repeatDown && !CGRect.containsPoint(rectBTN[5],p)  && CGRect.containsPoint(rectBTN[5],prep)) {
                        	menuUp(5);
                    	}
                    }
                	break;
                }
            }
            return true;
        }
        return true;
    }
    /**
     * ccTouchesEnded
     */
    @Override
    public boolean ccTouchesEnded(MotionEvent event)
    {
    	return ccTouchesMoved(event);
    }
    
    /**
     * ccTouchesCancelled
     */
    @Override
    public boolean ccTouchesCancelled(MotionEvent event)
    {
    	return ccTouchesMoved(event);
    }
	
	/**
	 * heartbeat moves one step per call between 10 and 20: reaching 20 flips inc to -1, and
	 * falling back to 10 flips it to +1. Opacity is heartbeat*255/20, so it ranges from 127 to
	 * 255.
	 */
	public void animateSome(float dt) {
		heartbeat+=inc;
		if(heartbeat>=20) inc=-inc;
		if(heartbeat<=10) inc=-inc;
		
		if(touchDown && sprCurrentTool!=null) sprCurrentTool.setOpacity((int)((double)heartbeat*255/20));
		sprBG.setOpacity((int)((double)heartbeat*255/20));
	}

    @Override
    public void onEnter() {
        super.onEnter();
        // Runs animateSome on every scheduler tick while the layer is on stage.
        schedule("animateSome");
    }
}
