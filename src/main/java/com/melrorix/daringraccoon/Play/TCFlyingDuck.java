/*
 * Moves a sprite up and down between two heights while turning it toward the raccoon held by the
 * stage layer. init sets the texture, a random starting phase and a downward speed. Each moveAStep
 * call advances a 16-tick counter, picks an animation frame, mirrors the sprite toward the raccoon
 * and adds the current vertical step. collideWithRect tests an inset box against another
 * rectangle.
 */
package com.melrorix.daringraccoon.Play;

import com.melrorix.daringraccoon.utils.Utils;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class TCFlyingDuck extends TCDuck
{
	final static int FLYINGDUCK_MAX_ANIM = 7;

	final static float SPEED_UP = 1.6f;
	final static float SPEED_DOWN = -2.4f;
	float xinc, yinc; 
	
	/**
	 * Frame numbers for a flap cycle that runs out and back, so wrapping anim from 6 to 0 shows
	 * frame 34 twice in a row.
	 */
	int[] animNo = {34, 35, 36, 37, 36, 35, 34};


	final static int FlyingDuckSpriteNo = 34;

	StageLayer stageLayer;
	int anim;			// animation no index
	
	int heartBeat;
	
	TCFlyingDuck(StageLayer stgLayer, float spd, CGPoint point)
	{
		super(stgLayer, spd, point);
		init(stgLayer, spd, point);
	}
	
	public void init(StageLayer stgLayer, float spd, CGPoint point)
	{
		setTexture(Utils.getTexture_Chars());

        setTextureRect(Utils.getRect_Chars(FlyingDuckSpriteNo));
         
		// The starting phase is in 0..15, so ducks made in the same frame do not flap in step.
		heartBeat = (int)(Math.random() * 1000) % 16;
		anim = 0;
		
		yinc = SPEED_DOWN;
		
		
		//duck 스테이지레이어정보 세팅
		stageLayer = stgLayer;
	    
	    //위치 및 앵커포인트 설정
		setPosition(point);
		setAnchorPoint(0, 0);
	}
	
	public boolean collideWithRect(CGRect pOtherRect)
	{
		CGRect tr = CGRect.make(0, 0, 0, 0);
		// The hit box is inset by 1.5/8 on each side and spans 5/8 of the sprite. For example, a
		// 64-wide sprite gives a box offset by 12 with width 40.
		tr.origin.x = (float) (position_.x + getContentSize().width * 1.5 / 8);
		tr.origin.y = (float) (position_.y + getContentSize().height * 1.5 / 8);
		tr.size.width = (float) (getContentSize().width * 5.0 / 8);
		tr.size.height = (float) (getContentSize().height * 5.0 / 8);

		
		return Utils.IntersectsRect(tr, pOtherRect);
	}
		
	
	
	public void moveAStep()
	{
		heartBeat ++;
		heartBeat %= 16;
		// Frames advance every 8 ticks while falling and every 4 while rising, so the wings move
		// twice as fast going up.
		if(yinc < 0)
		{
			if(heartBeat % 8 == 0) anim ++;	
		}
		else
		{
			if(heartBeat % 4 == 0) anim ++;	
		}
		
		anim %= FLYINGDUCK_MAX_ANIM;

		int dir;
		
		// The sprite stays unflipped when the raccoon is at or left of the duck and is mirrored
		// when the raccoon is to its right.
		if(stageLayer.coon.getPosition().x <= position_.x)
		{
			dir = 0;
		}
		else
		{
			dir = 1;
		}
		
		if(yinc > 0)
		{
			 setTextureRect(Utils.getRect_Chars(animNo[anim]));
		      
			if(dir == 0)
			{
				setFlipX(false);
			}
			else
			{
				setFlipX(true);
			}
			
			// Bounds are checked before the step is added, so the duck can pass 576 by one step
			// for a frame. For example, y 575 rising becomes 576.6, and the next call clamps it to
			// 576, turns it down and leaves it at 573.6.
			if(position_.y > 9 * 64)
			{
				position_.y = 9 * 64;
				yinc = SPEED_DOWN;
			}
		}
		else
		{
			setTextureRect(Utils.getRect_Chars(animNo[anim]));
			if(dir == 0)
			{
				setFlipX(false);
			}
			else
			{
				setFlipX(true);
			}
			
			// At the bottom the duck is clamped to 48 and switched to rising at 1.6 per call.
			if(position_.y < 48)
			{
				position_.y = 48;
				yinc = SPEED_UP;
			}
		}
		
		position_.y += yinc;
		setPosition(position_.x, position_.y);
	}
	
	public void onExit()
	{
		stageLayer = null;
		this.unschedule("animateSome");
		super.onExit();
	}
}
