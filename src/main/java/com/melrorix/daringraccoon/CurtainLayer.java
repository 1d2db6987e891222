/*
 * When SceneManager.sceneAnchor.x is positive, covers both side margins with frame-41 sprites that
 * are sceneAnchor.x wide and screen-high; the left one ends at x 0, and the right one starts at
 * screen width minus twice sceneAnchor.x.
 */
package com.melrorix.daringraccoon;

import com.melrorix.daringraccoon.utils.Utils;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCSprite;

public class CurtainLayer extends CCLayer {

    public CurtainLayer() {
        if (SceneManager.sceneAnchor.x > 0) {
            CCSprite spr;

            spr = Utils.createSprite_Chars(41);
            spr.setScaleX(SceneManager.sceneAnchor.x / Utils.D_charWidth);
            spr.setScaleY(SceneManager.screenSize.height / Utils.D_charHeight);
            spr.setAnchorPoint(1, 0);
            spr.setPosition(0, 0);
            addChild(spr, 99);

            spr = Utils.createSprite_Chars(41);
            spr.setScaleX(SceneManager.sceneAnchor.x / Utils.D_charWidth);
            spr.setScaleY(SceneManager.screenSize.height / Utils.D_charHeight);
            spr.setAnchorPoint(0, 0);
            spr.setPosition(SceneManager.screenSize.width - SceneManager.sceneAnchor.x * 2, 0);
            addChild(spr, 99);
        }
    }

}
