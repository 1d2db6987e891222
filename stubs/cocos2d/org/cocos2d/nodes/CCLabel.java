// Stand-in for the cocos2d-android engine: a text label drawn with a system typeface, optionally
// wrapped and aligned in a box of given dimensions.
package org.cocos2d.nodes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;

import org.cocos2d.types.CGSize;

public class CCLabel extends CCNode {
	public enum TextAlignment {
		LEFT, CENTER, RIGHT
	}

	private final Paint font = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final CGSize dimensions;
	private final TextAlignment alignment;
	private final ArrayList<String> lines = new ArrayList<String>();

	private CCLabel(String text, CGSize dim, TextAlignment align, String fontName, float size) {
		dimensions = dim;
		alignment = align;
		font.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
		font.setTextSize(size);
		setAnchorPoint(0.5f, 0.5f);
		setString(text);
	}

	public static CCLabel makeLabel(String text, String fontName, float size) {
		return new CCLabel(text, null, TextAlignment.CENTER, fontName, size);
	}

	public static CCLabel makeLabel(String text, CGSize dim, TextAlignment align, String fontName, float size) {
		return new CCLabel(text, dim, align, fontName, size);
	}

	/** Splits the text into lines (words wrapped at the box width) and sets the content size. */
	public void setString(String text) {
		lines.clear();
		float w = 0;
		for (String para : text.split("\n", -1)) {
			String cur = "";
			for (String word : para.split(" ")) {
				String t = cur.isEmpty() ? word : cur + " " + word;
				if (dimensions != null && !cur.isEmpty() && font.measureText(t) > dimensions.width) {
					lines.add(cur);
					cur = word;
				} else
					cur = t;
			}
			lines.add(cur);
		}
		for (String l : lines)
			w = Math.max(w, font.measureText(l));
		setContentSize(dimensions != null ? dimensions : CGSize.make(w, lines.size() * lineHeight()));
	}

	private float lineHeight() {
		Paint.FontMetrics fm = font.getFontMetrics();
		return fm.descent - fm.ascent;
	}

	/**
	 * Draws each line on the Canvas every frame, where cocos2d-android renders the label's text
	 * once into an OpenGL ES texture.
	 */
	@Override
	protected void draw(Canvas c) {
		CGSize s = getContentSize();
		font.setColor(Color.argb(Math.max(0, Math.min(255, opacity_)), color_.r, color_.g, color_.b));
		c.save();
		c.translate(0, s.height);
		c.scale(1, -1);
		for (int i = 0; i < lines.size(); i++) {
			float lw = font.measureText(lines.get(i));
			float x = alignment == TextAlignment.LEFT ? 0 : alignment == TextAlignment.CENTER ? (s.width - lw) / 2 : s.width - lw;
			c.drawText(lines.get(i), x, i * lineHeight() - font.getFontMetrics().ascent, font);
		}
		c.restore();
	}
}
