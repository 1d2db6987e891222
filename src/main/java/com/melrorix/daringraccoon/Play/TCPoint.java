/*
 * Shows a floating score label. setPoint picks a frame, places the label and reveals it;
 * animateSome, scheduled in onEnter, then plays a rise, a hold and a fade-out before hiding it
 * again. heartBeat -1 marks the idle state between uses.
 */
package com.melrorix.daringraccoon.Play;

import com.melrorix.daringraccoon.utils.Utils;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class TCPoint extends CCSprite
{
	StageLayer stageLayer;

	float xinc;
	
	int heartBeat;
	
	boolean isHarmful;
	
	TCPoint(StageLayer sl)
	{
		init(sl);
	}
	

	private void init(StageLayer sl)
	{
		super.init(Utils.m_points[0]);		
		
		stageLayer = sl;
		
		heartBeat = -1;
		setAnchorPoint(0.5f, 0.5f);
		setVisible(false);
	}
	
	public void setPoint(int n, CGPoint xy)
	{ 
		setDisplayFrame(Utils.m_points[n]);
		// Places the label at the given point plus 32 on each axis, with the centered anchor set
		// in init.
		setPosition(xy.x + 32, xy.y + 32);
		setScale(0.5f);
		setVisible(true);
		setOpacity(255);
		heartBeat = 0;
	}
	
	public void onEnter()
	{
		super.onEnter();

		this.schedule("animateSome");
	}

	public void onExit()
	{
		stageLayer = null;
		this.unschedule("animateSome");
		super.onExit();
	}
	
    
	public void animateSome(float dt)
	{
		if(heartBeat >= 0)
		{
			heartBeat ++;
			
			// Ticks 1-20 rise 2 pixels each and grow to 0.75 scale, and ticks 21-60 hold. Ticks
			// 61-70 fade and grow; for example, tick 65 gives opacity 127 and scale 1.5. Tick 71
			// hides the label and parks it off screen.
			if(heartBeat <= 20)	// 0 - 20
			{	
				position_.y += 2;
				setScale(0.5f + (heartBeat / 20.0f * 0.25f));
			}
			else if(heartBeat > 60)
			{
				if(heartBeat > 70)
				{
					if(heartBeat == 71)
					{
						setVisible(false);
						setPosition(-1000, -1000);
						heartBeat = -1;
					}
						
					return;
				}
				setOpacity((int) ((1.0 - ((float)heartBeat - 60.0) / 10.0) * 255));
				setScale(0.75f + (heartBeat -60.0f) / 10.0f * 1.5f);
			}
		
			setPosition(position_.x, position_.y);
		}
	}	
}
