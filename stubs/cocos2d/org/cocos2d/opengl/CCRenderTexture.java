// Stand-in for the cocos2d-android engine's render texture, in the form the game uses it: sprites'
// texture rects, cut from a source bitmap, are drawn into an off-screen Bitmap of its own.
package org.cocos2d.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class CCRenderTexture extends CCNode {
	private final Bitmap buffer;
	private final Canvas bufferCanvas;
	private Bitmap src;
	private boolean dark;
	private int renderMode;

	private CCRenderTexture(int w, int h) {
		buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(buffer);
		setContentSize(CGSize.make(w, h));
	}

	public static CCRenderTexture renderTexture(int w, int h) {
		return new CCRenderTexture(w, h);
	}

	/** A new bitmap decoded from an asset image. */
	public static Bitmap load(String path) {
		try (InputStream in = CCDirector.sharedDirector().openAsset(path)) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap b = BitmapFactory.decodeStream(in, null, o);
			if (b == null)
				throw new RuntimeException("Cannot decode image asset " + path);
			return b;
		} catch (IOException e) {
			throw new RuntimeException("Cannot read image asset " + path, e);
		}
	}

	/** Clears the buffer. */
	public void begin() {
		buffer.eraseColor(Color.TRANSPARENT);
	}

	public void end() {
	}

	public void setSrcBitmap(Bitmap b) {
		src = b;
	}

	/** Later visits draw the sprite multiplied by its colour (the bricks' shadow). */
	public void setDark(boolean d) {
		dark = d;
	}

	/** 1: the node shows its buffer when the scene is drawn. */
	public void setRenderMode(int mode) {
		renderMode = mode;
	}

	public Bitmap getBitmapFromBuffer() {
		return buffer.copy(Bitmap.Config.ARGB_8888, true);
	}

	/** Draws the sprite's texture rect, cut from the source bitmap, at its position (y up). */
	public void visit(CCSprite s) {
		CGRect r = s.getTextureRect();
		CGPoint p = s.getPosition(), a = s.getAnchorPoint();
		float w = r.size.width, h = r.size.height;
		float left = p.x - a.x * w, top = buffer.getHeight() - (p.y - a.y * h + h);
		Paint paint = new Paint();
		if (dark) {
			ccColor3B c = s.getColor();
			paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] { c.r / 255f, 0, 0, 0, 0,
					0, c.g / 255f, 0, 0, 0, 0, 0, c.b / 255f, 0, 0, 0, 0, 0, 1, 0 })));
		}
		bufferCanvas.save();
		if (s.getFlipX())
			bufferCanvas.scale(-1, 1, left + w / 2, 0);
		bufferCanvas.drawBitmap(src, new Rect((int) r.origin.x, (int) r.origin.y, (int) (r.origin.x + w), (int) (r.origin.y + h)),
				new RectF(left, top, left + w, top + h), paint);
		bufferCanvas.restore();
	}

	@Override
	protected void draw(Canvas c) {
		if (renderMode != 1)
			return;
		c.save();
		c.translate(0, buffer.getHeight());
		c.scale(1, -1);
		c.drawBitmap(buffer, 0, 0, paint());
		c.restore();
	}
}
