/*
 * Builds a settings screen with two speaker toggles (background music and sound effects), an
 * account button, an exit button and a help message. The constructor lays out every sprite and
 * stores a hit rectangle for each speaker. onEnter reads the stored "musicOn" and "effectOn"
 * values to show the muted overlays and adds a label with the stored account name. Every touch
 * callback goes through ccTouchesMoved, which hit-tests the rectangles on finger-down and calls
 * musicOnOff or effectOnOff. The two menu callbacks act only while menuStatus is ready, which is
 * set only after the entry transition finishes and is blocked by the first choice.
 */
package com.melrorix.daringraccoon;

import android.view.MotionEvent;

import com.melrorix.daringraccoon.utils.AudioController;
import com.melrorix.daringraccoon.utils.Utils;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class ConfigLayer extends CCLayer {

    /**
     * Line height used for label boxes; NSL_MSG_FONTSIZE is used for the account label.
     */
    final static int NSL_MSG_LINEHEIGHT = 44;
    final static int NSL_MSG_FONTSIZE = 36;
    final static int NSL_MSG_WIDTH = 800;
    final static String NSL_MSG_FONTNAME = "verdana";

    /**
     * Set to ready only in onEnterTransitionDidFinish and set to chosen by either menu callback,
     * so at most one menu action runs per entry.
     */
    int menuStatus;

    /**
     * Each Off sprite is placed at the same spot as its On sprite and added after it at the same
     * z, so making it visible covers the On image to show the muted state.
     */
    CCSprite spkMusicOn, spkMusicOff;
    /**
     * Tap area in layer space, centred on the music speaker and sized from the On sprite.
     */
    CGRect rectMusic;

    CCSprite spkEffectOn, spkEffectOff;
    CGRect rectEffect;


    ConfigLayer() {


        // enable touch
        isTouchEnabled_ = true;

        CCSprite lbl;
        lbl = CCSprite.sprite("soundsetting.png",true);
        lbl.setAnchorPoint(0, 0);
        lbl.setPosition(70, 570);
        addChild(lbl, 1);


        // Two translucent frame-40 panels, the second 10 px right and 10 px lower, back the sound
        // section; anchor (0,1) makes the position the panel's top-left corner.
        CCSprite spr;
        spr = Utils.createSprite_Chars(40);
        spr.setScaleX(9.5f);
        spr.setScaleY(2.5f);
        spr.setOpacity(200);
        spr.setAnchorPoint(0, 1.0f);
        spr.setPosition(60, 580);
        addChild(spr, 1);

        spr = Utils.createSprite_Chars(40);
        spr.setScaleX(9.5f);
        spr.setScaleY(2.5f);
        spr.setOpacity(200);
        spr.setAnchorPoint(0, 1.0f);
        spr.setPosition(70, 570);
        addChild(spr, 1);


        // Speaker centres: music at x 200, effects at x 520, both at y 500.
        float spk1x = 200, spk2x = 520, spky = 500;

        spkMusicOn = CCSprite.sprite("SPK_ON.png", true);
        addChild(spkMusicOn, 2, 5);
        spkMusicOn.setPosition(spk1x, spky);
        spkMusicOn.setVisible(true);

        spkMusicOff = CCSprite.sprite("SPK_OFF.png", true);
        addChild(spkMusicOff, 2, 6);
        spkMusicOff.setPosition(spk1x, spky);
        spkMusicOff.setVisible(false);

        // Centre minus half size gives the lower-left corner; for a 100x80 sprite this is x 150 to
        // 250 and y 460 to 540.
        rectMusic = CGRect.make(spk1x - spkMusicOn.getContentSize().width / 2, spky - spkMusicOn.getContentSize().height / 2, spkMusicOn.getContentSize().width, spkMusicOn.getContentSize().height);


        spkEffectOn = CCSprite.sprite("SPK_ON.png", true);
        addChild(spkEffectOn, 2, 5);
        spkEffectOn.setPosition(spk2x, spky);
        spkEffectOn.setVisible(true);

        spkEffectOff = CCSprite.sprite("SPK_OFF.png", true);
        addChild(spkEffectOff, 2, 6);
        spkEffectOff.setPosition(spk2x, spky);
        spkEffectOff.setVisible(false);

        rectEffect = CGRect.make(spk2x - spkEffectOn.getContentSize().width / 2, spky - spkEffectOn.getContentSize().height / 2, spkEffectOn.getContentSize().width, spkEffectOn.getContentSize().height);


        // Config Msg
        CCLabel clbl;
        clbl = CCLabel.makeLabel("Background Music", CGSize.make(400, NSL_MSG_LINEHEIGHT), CCLabel.TextAlignment.CENTER, NSL_MSG_FONTNAME, 24);
        clbl.setColor(ccColor3B.ccc3(255, 255, 255));
        // Places the caption centre 12 px below the speaker's bottom edge, horizontally centred
        // under it.
        clbl.setPosition(spk1x, spky - 12 - spkMusicOn.getContentSize().height / 2);
        addChild(clbl, 2);

        // No colour is set here, so this caption keeps the label's default colour.
        clbl = CCLabel.makeLabel("Sound Effect", CGSize.make(400, NSL_MSG_LINEHEIGHT), CCLabel.TextAlignment.CENTER, NSL_MSG_FONTNAME, 24);
        clbl.setPosition(spk2x, spky - 12 - spkEffectOn.getContentSize().height / 2);
        addChild(clbl, 2);


        // Same heading-plus-two-panels layout for the account section, with panels scaled 2.0 high
        // instead of 2.5.
        lbl = CCSprite.sprite("twittersetting.png",true);
        lbl.setAnchorPoint(0, 0);
        lbl.setPosition(70, 350);
        addChild(lbl, 1);


        spr = Utils.createSprite_Chars(40);
        spr.setScaleX(9.5f);
        spr.setScaleY(2.0f);
        spr.setOpacity(200);
        spr.setAnchorPoint(0, 1.0f);
        spr.setPosition(60, 360);
        addChild(spr, 1);

        spr = Utils.createSprite_Chars(40);
        spr.setScaleX(9.5f);
        spr.setScaleY(2.0f);
        spr.setOpacity(200);
        spr.setAnchorPoint(0, 1.0f);
        spr.setPosition(70, 350);
        addChild(spr, 1);


        // twitter account button
        CCSprite csu_ca = CCSprite.sprite("btnUCS_CONFIGACCOUNT.png",true);
        CCSprite csd_ca = CCSprite.sprite("btnDCS_CONFIGACCOUNT.png",true);
        // The callback is given by method name, so twitterMenuCallBack must stay public and take
        // one Object argument.
        CCMenuItem AccountButtonItem = CCMenuItemImage.item(csu_ca,csd_ca, this, "twitterMenuCallBack");

        CCMenu menu = CCMenu.menu(AccountButtonItem);
        menu.alignItemsVertically(10);
        menu.setPosition(380, 260);
        addChild(menu, 1);
        menu.setVisible(true);

        // exit menu button
        CCSprite exitu = CCSprite.sprite("btnPSU_EXIT.png", true);
        CCSprite exitd = CCSprite.sprite("btnPSD_EXIT.png", true);
        CCMenuItem exitMenuItem = CCMenuItemImage.item(exitu, exitd, this, "exitMenuCallBack");

        menu = CCMenu.menu(exitMenuItem);
        menu.setAnchorPoint(0, 0);
        menu.alignItemsVertically(10);
        // Shifted right by SceneManager.offsetLR, the same offset ConfigScene uses to move the
        // background.
        menu.setPosition(860 + SceneManager.offsetLR, 200);

        addChild(menu, 1);
        menu.setVisible(true);

        // Help text comes from the string resource and is anchored at its bottom-left corner in a
        // 640x132 box.
        String str = SceneManager.sharedManager().getString(R.string.config_tweetmsg);
        CCLabel tMessage = CCLabel.makeLabel(str, CGSize.make(640, 132), CCLabel.TextAlignment.CENTER, "verdana", 30);
        tMessage.setAnchorPoint(0, 0);
        tMessage.setColor(ccColor3B.ccc3(255, 255, 255));
        tMessage.setPosition(70, 120);
        addChild(tMessage, 2);

    }

    @Override
    public void onEnterTransitionDidFinish() {

        // Unlocking only after the transition ends means buttons tapped during the transition do
        // nothing.
        menuStatus = Utils.MENU_READYTOINPUT;
    }

    public void twitterMenuCallBack(Object sender) {
        if (menuStatus == Utils.MENU_READYTOINPUT) {
            // block MENU
            menuStatus = Utils.MENU_CHOSEN;

            // Music is stopped before control moves to the authorization activity.
            AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);

            AudioController.sharedAudioController().stopMusic();

            SceneManager.sharedManager().changeActivity("TO_TWITTER_AUTH");
        }
    }

    public void exitMenuCallBack(Object sender) {
        if (menuStatus == Utils.MENU_READYTOINPUT) {
            // block MENU
            menuStatus = Utils.MENU_CHOSEN;

            AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);

            // Returns to the main menu scene with no extra argument; menuStatus stays chosen, so
            // further taps are ignored.
            SceneManager.sharedManager().changeScene("TO_MAINMENU", null);
        }
    }


    @Override
    public void onEnter() {
        super.onEnter();


        // ConfigScene also sets this flag when it enters.
        AppData.sharedData().isOpenFeintNotiAllowed = true;

        AudioController.sharedAudioController().playMusic(AudioController.MUSIC_BGM4, -1);


        // Shows the stored account name or "No Account" when none is stored; the "%s" format
        // leaves the text unchanged.
        String str = String.format("%s", AppData.sharedData().getString("twitterUser") != null ? AppData.sharedData().getString("twitterUser") : "No Account");
        CCLabel tAccount = CCLabel.makeLabel(str, CGSize.make(800, NSL_MSG_LINEHEIGHT), CCLabel.TextAlignment.CENTER, "verdana", NSL_MSG_FONTSIZE);
        tAccount.setColor(ccColor3B.ccc3(255, 255, 255));
        tAccount.setPosition(380, 320);
        addChild(tAccount, 2);


        // These lines only turn the Off overlays on; when a setting is not 0, the overlay keeps
        // the hidden state set in the constructor.
        if (AppData.sharedData().getInt("musicOn") == 0)
            spkMusicOff.setVisible(true);
        if (AppData.sharedData().getInt("effectOn") == 0)
            spkEffectOff.setVisible(true);

    }

    @Override
    public void onExit() {
        super.onExit();

    }

    // CCTouchDispatcher에 자신을 등록하기 위해서...
    @Override
    public void registerWithTouchDispatcher() {
        // Registers as a multi-touch delegate with priority 99, which routes the events below to
        // this layer.
        CCTouchDispatcher.sharedDispatcher().addDelegate(this, 99);
    }

    /**
     * Toggles "musicOn": a stored 1 becomes 0, muting music and showing the Off overlay; any other
     * value becomes 1, re-enabling music, hiding the overlay and restarting this screen's track.
     */
    public void musicOnOff() {

        if (AppData.sharedData().getInt("musicOn") == 1) {
            AppData.sharedData().setInt("musicOn", 0);
            AudioController.sharedAudioController().enableMusic(false);
            spkMusicOff.setVisible(true);
        } else {
            AppData.sharedData().setInt("musicOn", 1);
            AudioController.sharedAudioController().enableMusic(true);
            spkMusicOff.setVisible(false);
            AudioController.sharedAudioController().playMusic(AudioController.MUSIC_BGM4, -1);
        }

    }

    /**
     * Same toggle for "effectOn"; the wing sound is requested after the new setting is applied, so
     * it goes through AudioController with that setting.
     */
    public void effectOnOff() {
        if (AppData.sharedData().getInt("effectOn") == 1) {
            AppData.sharedData().setInt("effectOn", 0);
            AudioController.sharedAudioController().enableEffect(false);
            spkEffectOff.setVisible(true);
        } else {
            AppData.sharedData().setInt("effectOn", 1);
            AudioController.sharedAudioController().enableEffect(true);
            spkEffectOff.setVisible(false);
        }

        AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_ITEMWING);

    }

    /**
     * Raw view coordinates have y pointing down; convertToGL flips them into GL space before
     * conversion to this layer's space, where the hit rectangles are defined.
     */
    public CGPoint convertTouchToNodeSpaceEx(float fx, float fy) {
        // get the touch location
        CGPoint p1 = CCDirector.sharedDirector().convertToGL(CGPoint.make(fx, fy));

        // convert the touch to node space
        return convertToNodeSpace(p1.x, p1.y);
    }


    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
        // Began, ended and cancelled all go through ccTouchesMoved, which acts only on down
        // actions, so each tap toggles once however the gesture ends.
        return ccTouchesMoved(event);
    }


    @Override
    public boolean ccTouchesMoved(MotionEvent event) {

        // Choose one of the touches to work with

        CGPoint curPoint;
        // isTouchEnabled_ is set in the constructor, so this check passes unless something clears
        // it later.
        if (isTouchEnabled_) {
            // ACTION_MASK strips the pointer-index bits so a second finger's POINTER_DOWN matches.
            // The coordinates are those of the finger the event is about (index 0 but for
            // POINTER_DOWN and POINTER_UP).
            int action = (event.getAction() & MotionEvent.ACTION_MASK);
            // The action index picks the finger that caused the event, so a second finger's tap is
            // tested at its own position.
            curPoint = convertTouchToNodeSpaceEx(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:

                    // The two checks are independent; with speakers 320 px apart, a single tap
                    // falls in at most one rectangle.
                    if (CGRect.containsPoint(rectMusic, curPoint)) {
                        musicOnOff();
                    }
                    if (CGRect.containsPoint(rectEffect, curPoint)) {
                        effectOnOff();
                    }
                    break;
            }
        }

        // Returns true in every case, including when touch is disabled or nothing was hit.
        return true;
    }


    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
        return ccTouchesMoved(event);
    }


    @Override
    public boolean ccTouchesCancelled(MotionEvent event) {
        return ccTouchesMoved(event);
    }

}
