// Stand-in for the cocos2d-android engine: textures loaded from asset images, kept by key.
package org.cocos2d.nodes;

import android.graphics.Bitmap;

import java.util.HashMap;

import org.cocos2d.opengl.CCRenderTexture;
import org.cocos2d.opengl.CCTexture2D;

public class CCTextureCache {
	private static final CCTextureCache shared = new CCTextureCache();
	private final HashMap<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

	public static CCTextureCache sharedTextureCache() {
		return shared;
	}

	/** The texture of an asset image (e.g. "dr/ppkchars.png"), loaded once. */
	public CCTexture2D addImage(String path) {
		CCTexture2D t = textures.get(path);
		if (t == null)
			textures.put(path, t = new CCTexture2D(CCRenderTexture.load(path)));
		return t;
	}

	/** A texture made from a copy of the bitmap (the caller may recycle it), kept under key. */
	public CCTexture2D addImage(Bitmap b, String key) {
		CCTexture2D t = textures.get(key);
		if (t == null)
			textures.put(key, t = new CCTexture2D(b.copy(Bitmap.Config.ARGB_8888, false)));
		return t;
	}

	public void removeTexture(String key) {
		textures.remove(key);
	}

	public void removeTexture(CCTexture2D t) {
		textures.values().removeIf(v -> v == t);
	}

	public void removeAllTextures() {
		textures.clear();
	}
}
