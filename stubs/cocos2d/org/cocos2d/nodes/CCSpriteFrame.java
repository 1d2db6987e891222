// Stand-in for the cocos2d-android engine: a rectangle of a texture (a sprite-sheet frame).
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;

public class CCSpriteFrame {
	final CCTexture2D texture;
	final CGRect rect;

	CCSpriteFrame(CCTexture2D texture, CGRect r) {
		this.texture = texture;
		rect = CGRect.make(r.origin.x, r.origin.y, r.size.width, r.size.height);
	}
}
