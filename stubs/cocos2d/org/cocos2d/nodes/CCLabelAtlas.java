// Stand-in for the cocos2d-android engine: a label drawn from a char-map image of equal cells,
// laid out in rows, starting with startChar.
package org.cocos2d.nodes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import org.cocos2d.types.CGSize;

/**
 * Copies each character's char-map cell onto an Android Canvas, flipped so y points up, unlike
 * cocos2d-android, which renders it as quads of an OpenGL texture atlas.
 */
public class CCLabelAtlas extends CCNode {
	private final Bitmap map;
	private final int itemWidth, itemHeight;
	private final char startChar;
	private String text;

	private CCLabelAtlas(String text, String charMapFile, int w, int h, char start) {
		map = CCTextureCache.sharedTextureCache().addImage(charMapFile).getBitmap();
		itemWidth = w;
		itemHeight = h;
		startChar = start;
		setString(text);
	}

	public static CCLabelAtlas label(String text, String charMapFile, int itemWidth, int itemHeight, char startChar) {
		return new CCLabelAtlas(text, charMapFile, itemWidth, itemHeight, startChar);
	}

	public void setString(String s) {
		text = s;
		setContentSize(CGSize.make(s.length() * itemWidth, itemHeight));
	}

	/** Characters outside the map (e.g. '-' before '0') are left blank. */
	@Override
	protected void draw(Canvas c) {
		int cols = map.getWidth() / itemWidth, cells = cols * (map.getHeight() / itemHeight);
		Paint p = paint();
		c.save();
		c.translate(0, itemHeight);
		c.scale(1, -1);
		for (int i = 0; i < text.length(); i++) {
			int idx = text.charAt(i) - startChar;
			if (idx < 0 || idx >= cells)
				continue;
			int sx = idx % cols * itemWidth, sy = idx / cols * itemHeight;
			c.drawBitmap(map, new Rect(sx, sy, sx + itemWidth, sy + itemHeight),
					new RectF(i * itemWidth, 0, (i + 1) * itemWidth, itemHeight), p);
		}
		c.restore();
	}
}
