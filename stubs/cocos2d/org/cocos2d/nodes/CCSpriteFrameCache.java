// Stand-in for the cocos2d-android engine: sprite-sheet frames read from cocos2d plist assets.
package org.cocos2d.nodes;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.xmlpull.v1.XmlPullParser;

public class CCSpriteFrameCache {
	private static final CCSpriteFrameCache shared = new CCSpriteFrameCache();
	private final HashMap<String, CCSpriteFrame> frames = new HashMap<String, CCSpriteFrame>();

	public static CCSpriteFrameCache sharedSpriteFrameCache() {
		return shared;
	}

	/** Null if no loaded sheet has the frame. */
	public CCSpriteFrame getSpriteFrame(String name) {
		return frames.get(name);
	}

	/**
	 * Reads each frame's "frame" rect {{x,y},{w,h}} and the metadata's textureFileName, an image
	 * in the plist's folder. Offsets and rotation are not used.
	 */
	@SuppressWarnings("unchecked")
	public void addSpriteFrames(String plist) {
		Map<String, Object> root;
		try (InputStream in = CCDirector.sharedDirector().openAsset(plist)) {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, "UTF-8");
			while (p.next() != XmlPullParser.START_TAG || !p.getName().equals("dict"))
				;
			root = (Map<String, Object>) read(p);
		} catch (Exception e) {
			throw new RuntimeException("Cannot read sprite sheet " + plist, e);
		}
		String dir = plist.substring(0, plist.lastIndexOf('/') + 1);
		CCTexture2D tex = CCTextureCache.sharedTextureCache()
				.addImage(dir + ((Map<String, Object>) root.get("metadata")).get("textureFileName"));
		for (Map.Entry<String, Object> e : ((Map<String, Object>) root.get("frames")).entrySet()) {
			String[] n = ((Map<String, Object>) e.getValue()).get("frame").toString().replaceAll("[{}\\s]", "").split(",");
			frames.put(e.getKey(), new CCSpriteFrame(tex, CGRect.make(Float.parseFloat(n[0]), Float.parseFloat(n[1]),
					Float.parseFloat(n[2]), Float.parseFloat(n[3]))));
		}
	}

	/** The value of the element the parser is on: a Map for dict, a List for array, else text. */
	private static Object read(XmlPullParser p) throws Exception {
		String tag = p.getName();
		if (tag.equals("dict")) {
			Map<String, Object> m = new HashMap<String, Object>();
			String key = null;
			while (p.nextTag() != XmlPullParser.END_TAG) {
				if (p.getName().equals("key"))
					key = p.nextText();
				else
					m.put(key, read(p));
			}
			return m;
		}
		if (tag.equals("array")) {
			ArrayList<Object> l = new ArrayList<Object>();
			while (p.nextTag() != XmlPullParser.END_TAG)
				l.add(read(p));
			return l;
		}
		if (tag.equals("true") || tag.equals("false")) {
			p.nextTag();
			return tag;
		}
		return p.nextText();
	}
}
