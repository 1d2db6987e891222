// Stand-in for the cocos2d-android engine: a rectangle (origin at its lower left in game space,
// upper left in texture space).
package org.cocos2d.types;

public class CGRect {
	public CGPoint origin;
	public CGSize size;

	public static CGRect make(float x, float y, float w, float h) {
		CGRect r = new CGRect();
		r.origin = CGPoint.make(x, y);
		r.size = CGSize.make(w, h);
		return r;
	}

	public static float maxX(CGRect r) {
		return r.origin.x + r.size.width;
	}

	public static float maxY(CGRect r) {
		return r.origin.y + r.size.height;
	}

	public static boolean containsPoint(CGRect r, CGPoint p) {
		return p.x >= r.origin.x && p.x < maxX(r) && p.y >= r.origin.y && p.y < maxY(r);
	}
}
