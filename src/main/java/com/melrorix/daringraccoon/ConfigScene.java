/*
 * Puts FlowBackLayer behind ConfigLayer and shifts it left by offsetLR so that its wider width
 * covers both side margins; entering sets the AppData notification flag, and leaving plays a
 * click.
 */
package com.melrorix.daringraccoon;

import com.melrorix.daringraccoon.utils.AudioController;

import org.cocos2d.layers.CCScene;

public class ConfigScene extends CCScene {
    ConfigLayer configLayer;
    FlowBackLayer backLayer = new FlowBackLayer();

    ConfigScene() {
        backLayer.setPosition(0 - SceneManager.offsetLR, 0);
        addChild(backLayer, 0);

        configLayer = new ConfigLayer();
        addChild(configLayer, 1);

    }

    @Override
    public void onEnter() {
        super.onEnter();
        AppData.sharedData().isOpenFeintNotiAllowed = true;
    }

    @Override
    public void onExit() {
        super.onExit();
        AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
    }
}
