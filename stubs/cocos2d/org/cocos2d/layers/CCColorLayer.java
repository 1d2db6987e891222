// Stand-in for the cocos2d-android engine: a layer filled with a colour.
package org.cocos2d.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class CCColorLayer extends CCLayer {
	public CCColorLayer(ccColor4B color) {
		color_ = ccColor3B.ccc3(color.r, color.g, color.b);
		opacity_ = color.a;
	}

	public CCColorLayer(ccColor4B color, float w, float h) {
		this(color);
		setContentSize(CGSize.make(w, h));
	}

	/**
	 * Paints a Canvas rectangle, where cocos2d-android draws the layer with OpenGL ES.
	 */
	@Override
	protected void draw(Canvas c) {
		if (opacity_ <= 0)
			return;
		CGSize s = getContentSize();
		Paint p = new Paint();
		p.setColor(Color.argb(Math.min(255, opacity_), color_.r, color_.g, color_.b));
		c.drawRect(0, 0, s.width, s.height, p);
	}
}
