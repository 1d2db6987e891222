// Stand-in for the cocos2d-android engine: a menu entry showing a normal sprite, or its selected
// sprite while pressed.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCSprite;

public class CCMenuItemImage extends CCMenuItem {
	private final CCSprite normal, selected;

	private CCMenuItemImage(CCSprite normal, CCSprite selected, Object target, String selector) {
		super(target, selector);
		this.normal = normal;
		this.selected = selected;
		for (CCSprite s : new CCSprite[] { normal, selected }) {
			s.setAnchorPoint(0, 0);
			s.setPosition(0, 0);
			addChild(s);
		}
		selected.setVisible(false);
		setContentSize(normal.getContentSize());
	}

	public static CCMenuItemImage item(CCSprite normal, CCSprite selected, Object target, String selector) {
		return new CCMenuItemImage(normal, selected, target, selector);
	}

	@Override
	void selected() {
		normal.setVisible(false);
		selected.setVisible(true);
	}

	@Override
	void unselected() {
		normal.setVisible(true);
		selected.setVisible(false);
	}
}
