// Stand-in for the cocos2d-android engine: a node that draws a rectangle of a texture.
package org.cocos2d.nodes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCSprite extends CCNode {
	private CCTexture2D texture_;
	private CGRect rect_ = CGRect.make(0, 0, 0, 0);
	private boolean flipX_;

	public CCSprite() {
		setAnchorPoint(0.5f, 0.5f);
	}

	/** The whole of an asset image, e.g. "dr/BG1.jpg". */
	public static CCSprite sprite(String path) {
		return sprite(CCTextureCache.sharedTextureCache().addImage(path));
	}

	/** A frame of a loaded sprite sheet, or an asset image if isFrame is false. */
	public static CCSprite sprite(String name, boolean isFrame) {
		if (!isFrame)
			return sprite(name);
		CCSpriteFrame f = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(name);
		if (f == null)
			throw new RuntimeException("No sprite frame named " + name + " in the loaded sprite sheets");
		CCSprite s = new CCSprite();
		s.init(f);
		return s;
	}

	public static CCSprite sprite(CCTexture2D t) {
		CCSprite s = new CCSprite();
		s.setTexture(t);
		CGSize z = t.getContentSize();
		s.setTextureRect(CGRect.make(0, 0, z.width, z.height));
		return s;
	}

	public static CCSprite sprite(Bitmap b, String key) {
		return sprite(CCTextureCache.sharedTextureCache().addImage(b, key));
	}

	public void init(CCSpriteFrame f) {
		setDisplayFrame(f);
	}

	public void setDisplayFrame(CCSpriteFrame f) {
		texture_ = f.texture;
		setTextureRect(f.rect);
	}

	public CCSpriteFrame displayedFrame() {
		return new CCSpriteFrame(texture_, rect_);
	}

	public void setTexture(CCTexture2D t) {
		texture_ = t;
	}

	public CCTexture2D getTexture() {
		return texture_;
	}

	/** The rect in texture pixels (origin top left); it also becomes the content size. */
	public void setTextureRect(CGRect r) {
		rect_ = CGRect.make(r.origin.x, r.origin.y, r.size.width, r.size.height);
		setContentSize(r.size);
	}

	public CGRect getTextureRect() {
		return CGRect.make(rect_.origin.x, rect_.origin.y, rect_.size.width, rect_.size.height);
	}

	public void setFlipX(boolean f) {
		flipX_ = f;
	}

	public boolean getFlipX() {
		return flipX_;
	}

	/** Drops the texture from the texture cache; this sprite keeps drawing it. */
	public void removeTexture() {
		if (texture_ != null)
			CCTextureCache.sharedTextureCache().removeTexture(texture_);
	}

	@Override
	protected void draw(Canvas c) {
		if (texture_ == null)
			return;
		float w = rect_.size.width, h = rect_.size.height;
		c.save();
		c.translate(flipX_ ? w : 0, h);
		c.scale(flipX_ ? -1 : 1, -1);
		Rect src = new Rect((int) rect_.origin.x, (int) rect_.origin.y, (int) (rect_.origin.x + w), (int) (rect_.origin.y + h));
		c.drawBitmap(texture_.getBitmap(), src, new RectF(0, 0, w, h), paint());
		c.restore();
	}
}
