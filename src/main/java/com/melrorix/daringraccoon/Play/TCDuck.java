/*
 * Moves an enemy sprite horizontally between x = 32 and x = 864, reversing its direction at either
 * wall. For its first 200 ticks it blinks and does no harm; collideWithRect reports hits only
 * after that, using a hitbox smaller than the sprite.
 */
package com.melrorix.daringraccoon.Play;

import com.melrorix.daringraccoon.utils.Utils;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class TCDuck extends CCSprite{
	public static final int		DuckSpriteNo				= 0;
	float	xinc;
	int					heartBeat;
	/** blinking spawn phase; the duck becomes harmful once it reaches 200 */
	int					breeding;
	boolean						isHarmful;
	StageLayer stageLayer;
	
	TCDuck(StageLayer stgLayer, float spd, CGPoint point){
		init(stgLayer, spd, point);
	}
	
	public void init(StageLayer stgLayer, float spd, CGPoint point){
		setTexture(Utils.getTexture_Chars());
		setTextureRect(Utils.getRect_Chars(DuckSpriteNo));

		// A random phase from 0 to 15 keeps ducks from animating in step.
		heartBeat = (int) (Math.random() * 1000) % 16;
		breeding = 0;
		isHarmful = false;
		xinc = spd;
		if (spd > 0)
			setTextureRect(Utils.getRect_Chars(DuckSpriteNo + 4));
		
		setPosition(point);
		setAnchorPoint(0,0);
	}

	public boolean collideWithRect(CGRect rect) {
		CGRect tr = CGRect.make(0, 0, 0, 0);
		// The hitbox is the inner 20/32 of the sprite, inset by 6/32; on a 32x32 sprite that spans
		// 6 to 26 on each axis.
		tr.origin.x = position_.x + getContentSize().width * 6.0f / 32.0f;
		tr.origin.y = position_.y + getContentSize().height * 6.0f / 32.0f;
		tr.size.width = getContentSize().width * 20.0f / 32.0f;
		tr.size.height = getContentSize().height * 20.0f / 32.0f;
		return Utils.IntersectsRect(tr, rect) && isHarmful;

	}

	public void moveAStep() {
		heartBeat++;
		if (heartBeat >= 16)
			heartBeat = 0;

		breeding %= 1000;
		// The counter climbs to 200 and then stays there. While it climbs, the sprite is hidden
		// two ticks out of every four.
		if (breeding < 200) {
			breeding++;
			if (breeding % 4 >= 2)
				setVisible(false);
			else setVisible(true);
		} else {
			isHarmful = true;
			setVisible(true);
		}

		if (xinc > 0) {
			setTextureRect(Utils.getRect_Chars(DuckSpriteNo + 0 + (heartBeat / 4)));
			setFlipX(true);

			// The position is clamped before the reversal, so it never goes past the wall.
			if (position_.x > 864) {
				position_.x = 864;
				xinc = -xinc;
			}
		} else {
			setTextureRect(Utils.getRect_Chars(DuckSpriteNo + 0 + (heartBeat / 4)));
			setFlipX(false);
			if (position_.x <= 32) {
				position_.x = 32;
				xinc = -xinc;
			}
		}
		position_.x += xinc;

		setPosition(position_.x, position_.y);
	}

	@Override
	public void onExit() {

		stageLayer = null;

		unschedule("animateSome");
		super.onExit();
	}

}
