// Stand-in for the cocos2d-android engine: a texture, here a Bitmap.
package org.cocos2d.opengl;

import android.graphics.Bitmap;

import org.cocos2d.types.CGSize;

public class CCTexture2D {
	private final Bitmap bitmap;

	public CCTexture2D(Bitmap b) {
		bitmap = b;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public CGSize getContentSize() {
		return CGSize.make(bitmap.getWidth(), bitmap.getHeight());
	}
}
