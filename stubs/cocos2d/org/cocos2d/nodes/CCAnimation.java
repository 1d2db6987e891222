// Stand-in for the cocos2d-android engine: a list of frames shown delay seconds each.
package org.cocos2d.nodes;

import java.util.ArrayList;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;

public class CCAnimation {
	private final ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
	private final float delay;

	private CCAnimation(float delay) {
		this.delay = delay;
	}

	/**
	 * This stub ignores the name, unlike cocos2d, whose animation keeps it.
	 */
	public static CCAnimation animation(String name, float delay) {
		return new CCAnimation(delay);
	}

	public void addFrame(CCTexture2D tex, CGRect rect) {
		frames.add(new CCSpriteFrame(tex, rect));
	}

	public ArrayList<CCSpriteFrame> frames() {
		return frames;
	}

	public float delay() {
		return delay;
	}
}
