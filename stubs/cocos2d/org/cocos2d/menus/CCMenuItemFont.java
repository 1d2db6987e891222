// Stand-in for the cocos2d-android engine: the game only declares fields of this menu-item type.
package org.cocos2d.menus;

public class CCMenuItemFont extends CCMenuItem {
	private CCMenuItemFont() {
		super(null, null);
	}
}
