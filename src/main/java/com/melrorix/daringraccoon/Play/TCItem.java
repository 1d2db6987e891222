/*
 * Builds a still pickup sprite whose frame depends on its type and, for fruit, on the stage
 * number. It tests against other rectangles through a small hit box near the sprite's middle. init
 * chooses the frame and sets the texture and position; moveAStep only touches a counter.
 */
package com.melrorix.daringraccoon.Play;

import com.melrorix.daringraccoon.utils.Utils;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class TCItem extends CCSprite
{
	public final static int ITEM_POINT_POT = 46;
	public final static int ITEM_DUCK_POT = 47;
	public final static int ITEM_FRUIT = 48;
	public final static int ITEM_WING = 49;
	
	StageLayer stageLayer;

	int heartBeat;
	int itemType;
	
	TCItem(StageLayer sl, int iType, int stgNo, CGPoint point)
	{
		init(sl, iType, stgNo, point);
	}
	
	public void init(StageLayer sl, int iType, int stgNo, CGPoint point)
	{
		int sprNo;
		
		// The duck pot reuses the point pot's frame, and any other type falls back to type and
		// frame 74.
		switch(iType)
		{
			case ITEM_POINT_POT:
				itemType = iType;
				sprNo = itemType;
				break;
			case ITEM_DUCK_POT:
				itemType = iType;
				sprNo = ITEM_POINT_POT;
				break;
			case ITEM_FRUIT:
				// Fruit cycles through ITEMCHARS_MAX frames starting at ITEMCHARS_STARTNO. Stage 1
				// takes the first frame, and the list wraps after ITEMCHARS_MAX stages.
				sprNo = ((stgNo -1) % Utils.ITEMCHARS_MAX) + Utils.ITEMCHARS_STARTNO;
				itemType = iType;
				break;
			case ITEM_WING:
				itemType = iType;
				sprNo = itemType;
				break;
			default:
				itemType = 74;
				sprNo = itemType;				
				break;
		}	
		  super.setTexture(Utils.getTexture_Chars());
	    
		super.setTextureRect(Utils.getRect_Chars(sprNo));
		
		heartBeat = 0;
		
	    //위치 및 앵커포인트 설정
		setPosition(point);
		setAnchorPoint(0, 0);
	} 
	
	public boolean collideWithRect(CGRect pOtherRect) 
	{	
		CGRect tr =  CGRect.make (0 , 0, 0, 0);
		// The box starts 3/8 into the sprite and is 3/8 wide and tall. On a 64-pixel sprite that
		// covers 24..48, so only a hit near the middle counts.
		tr.origin.x = position_.x + getContentSize().width * 3/8;
		tr.origin.y = position_.y + getContentSize().height * 3/8;
		tr.size.width = getContentSize().width * 3/8;
		tr.size.height = (float) (getContentSize().height * 3.0 / 8);
		
		return Utils.IntersectsRect(tr, pOtherRect);
	}
	
	public void moveAStep()
	{
		// The increment and reset leave heartBeat at 0 after every call.
		heartBeat ++;
		if(heartBeat >= 1)
			heartBeat = 0;
	}
	
	public void onExit()
	{
		stageLayer = null;
		this.unschedule("animateSome");
		super.onExit();
	}
}
