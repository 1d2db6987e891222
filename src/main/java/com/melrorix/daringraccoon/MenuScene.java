/*
 * Builds and runs the title menu. The constructor stacks a scrolling background layer, sprites and
 * labels, then two menus that slide in from the left and right edges with a bounce. A top-right
 * leaderboard icon drops in with a pointing hand that wiggles and then leaves. Once the left menu
 * has settled, its finish callback adds two overlay sprites, and a top-level touch layer opens the
 * leaderboard when the icon's corner is tapped. Menu callbacks play a click, stop the title music
 * and hand control to SceneManager. Every x position is shifted by SceneManager.offsetLR:
 * left-side items subtract it and right-side items add it.
 */
package com.melrorix.daringraccoon;

import android.view.MotionEvent;

import com.openfeint.api.ui.Dashboard;
import com.melrorix.daringraccoon.Play.PostOFScore;
import com.melrorix.daringraccoon.utils.AudioController;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseBounceOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

import java.util.Locale;

/**
 * Title scene; it is built fully in the constructor and keeps no state beyond its child nodes.
 */
public class MenuScene extends CCScene {

    /***********************************************************************
     * Members
     **********************************************************************/
    CCMenu buyFullMenu;
    CCMenuItem buyFullMenuItem;
    CCSprite sprBuyFull;

    /***********************************************************************
     * Method
     **********************************************************************/

    // Constructor
    public MenuScene() {
        // Clears every action held by the shared action manager before this scene queues its own
        // animations below.
        CCActionManager.sharedManager().removeAllActions();
        @SuppressWarnings("unused")
        CurtainLayer clyr = new CurtainLayer();

        // FlowBackLayerを作成
        FlowBackLayer fbLayer = new FlowBackLayer();
        // Moving the background left by offsetLR lines its origin up with the shifted left edge
        // used by the other left-side items.
        fbLayer.setPosition(0.0f - SceneManager.offsetLR, 0.0f);
        addChild(fbLayer, 0);

        CCSprite sprBody = CCSprite.sprite("Main-Body.png", true);
        // Anchor (1, 0) makes the position the sprite's bottom-right corner, so x = 960 + offsetLR
        // pins its right edge to the right side.
        sprBody.setAnchorPoint(1.0f, 0.0f);
        sprBody.setPosition(960.0f + SceneManager.offsetLR, 0.0f);
        addChild(sprBody, 0, 0);

        CCSprite imgTitle = CCSprite.sprite("title-248.png", true);
        imgTitle.setAnchorPoint(0.0f, 0.0f);
        imgTitle.setPosition(4.0f, 370.0f);
        addChild(imgTitle, 0, 0);

        // The version text comes from a string resource and is anchored bottom-right, in the same
        // corner as the body sprite.
        String str = SceneManager.sharedManager().getString(R.string.main_ver);
        CCLabel cpr = CCLabel.makeLabel(str, "serif", 24.0f);
        cpr.setAnchorPoint(1.0f, 0.0f);
        cpr.setPosition(960.0f + SceneManager.offsetLR, 0.0f);
        addChild(cpr, 0, 0);

        // The second label reuses cpr; it is anchored bottom-left at x = -offsetLR, the mirror of
        // the version label.
        cpr = CCLabel.makeLabel("GRAPHICS BY Mossfern", "serif", 20.0f);
        cpr.setAnchorPoint(0.0f, 0.0f);
        cpr.setPosition(0.0f - SceneManager.offsetLR, 0.0f);
        addChild(cpr, 0, 0);

        /**********************************************************************
         * 各種メニューの作成
         *********************************************************************/

        // メニューアイテムの作成

        // スプライト
        CCSprite spru_mp = CCSprite.sprite("btnUMAIN_PLAY.png", true);
        CCSprite sprd_mp = CCSprite.sprite("btnDMAIN_PLAY.png", true);
        CCSprite spru_mb = CCSprite.sprite("btnUMAIN_BUILD.png", true);
        CCSprite sprd_mb = CCSprite.sprite("btnDMAIN_BUILD.png", true);
        CCSprite spru_md = CCSprite.sprite("btnUMAIN_DOWNLOAD.png", true);
        CCSprite sprd_md = CCSprite.sprite("btnDMAIN_DOWNLOAD.png", true);

        // メニューアイテム
        CCMenuItem newGameMenuItem = CCMenuItemImage.item(spru_mp, sprd_mp, this, "newGameMenuCallBack");
        // Each selector string is looked up by name on this object, so it must match a public
        // method below that takes one Object; renaming either side breaks the button silently.
        CCMenuItem buildStageMenuItem = CCMenuItemImage.item(spru_mb, sprd_mb, this, "newGameMenuCallBack2");
        CCMenuItem twitStagesMenuItem = CCMenuItemImage.item(spru_md, sprd_md, this, "newGameMenuCallBack3");

        CCMenu menu = CCMenu.menu(newGameMenuItem, buildStageMenuItem, twitStagesMenuItem);

        // メニューの配置

        menu.alignItemsVertically(5.0f);
        // The menu starts off-screen at x -140 - offsetLR, eases to -100 in 0.5 s, then bounces to
        // 100 over 1.2 s, so it settles after 1.7 s. Only then does endMenuAnim run.
        menu.setPosition(-140.0f - SceneManager.offsetLR, 196.0f);
        addChild(menu, 1);

        // 左メニューのアニメーション処理をセット
        menu.runAction(CCSequence.actions(
                CCMoveTo.action(0.5f, CGPoint.ccp(-100.0f - SceneManager.offsetLR, 200.0f)),
                CCEaseBounceOut.action(CCMoveTo.action(1.2f, CGPoint.ccp(100.0f - SceneManager.offsetLR, 200.0f))),
                CCCallFunc.action(this, "endMenuAnim")
        ));

        // スプライト
        CCSprite spru_mc = CCSprite.sprite("btnUMAIN_CONFIG.png", true);
        CCSprite sprd_mc = CCSprite.sprite("btnDMAIN_CONFIG.png", true);

        // メニューアイテム
        CCMenuItem menuItem = CCMenuItemImage.item(spru_mc, sprd_mc, this, "configMenuCallBack");
        // menu is reused for the single config button; the left menu stays in the scene because it
        // was already added as a child.
        menu = CCMenu.menu(menuItem);

        // メニューの配置
        menu.setPosition(1100.0f + SceneManager.offsetLR, 200.0f);
        addChild(menu, 1);

        // 右メニューのアニメーション処理をセット
        menu.runAction(CCSequence.actions(
                CCMoveTo.action(0.5f, CGPoint.ccp(1060.0f + SceneManager.offsetLR, 200.0f)),
                CCEaseBounceOut.action(CCMoveTo.action(1.2f, CGPoint.ccp(860.0f + SceneManager.offsetLR, 200.0f)))
        ));

        // OpenFeint
        CCSprite btnOF = CCSprite.sprite("OF_UR64.png", true);
        btnOF.setAnchorPoint(0.0f, 0.0f);
        // Anchored bottom-left at (960 + offsetLR, 640), just past the top-right corner; the move
        // below brings it to (832, 512). The touch rectangle in menuSceneTouchLayer covers that
        // corner.
        btnOF.setPosition(960.0f + SceneManager.offsetLR, 640.0f);
        addChild(btnOF, 1, 0);

        // アクションをセット
        btnOF.runAction(CCMoveTo.action(0.2f, CGPoint.ccp(832.0f + SceneManager.offsetLR, 512.0f)));

        // クリック
        CCSprite clickOF = CCSprite.sprite("click-hand.png", true);
        clickOF.setAnchorPoint(0.0f, 0.0f);
        // The hand nudges right to 864 twice, then left to 800 eight times, each 0.4 s out and 0.2
        // s back. That takes 10 × 0.6 = 6.0 s, and a last 0.1 s move to x 1480 (without offsetLR)
        // sends it off-screen.
        clickOF.setPosition(832.0f + SceneManager.offsetLR, 576.0f);
        addChild(clickOF, 1);

        // アクションをセット
        clickOF.runAction(CCSequence.actions(
                CCMoveTo.action(0.4f, CGPoint.ccp(864.0f + SceneManager.offsetLR, 576.0f)),
                CCMoveTo.action(0.2f, CGPoint.ccp(832.0f + SceneManager.offsetLR, 576.0f)),
                CCMoveTo.action(0.4f, CGPoint.ccp(864.0f + SceneManager.offsetLR, 576.0f)),
                CCMoveTo.action(0.2f, CGPoint.ccp(832.0f + SceneManager.offsetLR, 576.0f)),
                CCMoveTo.action(0.4f, CGPoint.ccp(800.0f + SceneManager.offsetLR, 576.0f)),
                CCMoveTo.action(0.2f, CGPoint.ccp(832.0f + SceneManager.offsetLR, 576.0f)),
                CCMoveTo.action(0.4f, CGPoint.ccp(800.0f + SceneManager.offsetLR, 576.0f)),
                CCMoveTo.action(0.2f, CGPoint.ccp(832.0f + SceneManager.offsetLR, 576.0f)),
                CCMoveTo.action(0.4f, CGPoint.ccp(800.0f + SceneManager.offsetLR, 576.0f)),
                CCMoveTo.action(0.2f, CGPoint.ccp(832.0f + SceneManager.offsetLR, 576.0f)),
                CCMoveTo.action(0.4f, CGPoint.ccp(800.0f + SceneManager.offsetLR, 576.0f)),
                CCMoveTo.action(0.2f, CGPoint.ccp(832.0f + SceneManager.offsetLR, 576.0f)),
                CCMoveTo.action(0.4f, CGPoint.ccp(800.0f + SceneManager.offsetLR, 576.0f)),
                CCMoveTo.action(0.2f, CGPoint.ccp(832.0f + SceneManager.offsetLR, 576.0f)),
                CCMoveTo.action(0.4f, CGPoint.ccp(800.0f + SceneManager.offsetLR, 576.0f)),
                CCMoveTo.action(0.2f, CGPoint.ccp(832.0f + SceneManager.offsetLR, 576.0f)),
                CCMoveTo.action(0.4f, CGPoint.ccp(800.0f + SceneManager.offsetLR, 576.0f)),
                CCMoveTo.action(0.2f, CGPoint.ccp(832.0f + SceneManager.offsetLR, 576.0f)),
                CCMoveTo.action(0.4f, CGPoint.ccp(800.0f + SceneManager.offsetLR, 576.0f)),
                CCMoveTo.action(0.2f, CGPoint.ccp(832.0f + SceneManager.offsetLR, 576.0f)),
                CCMoveTo.action(0.1f, CGPoint.ccp(1480.0f, 576.0f))
        ));

        // Head
        CCSprite sprHead = CCSprite.sprite("Main-Head.png", true);
        addChild(sprHead, 0);

        // Anchor (0.5, 0.1) puts the pivot near the bottom, so rotation swings the head around its
        // base. The four rotations sum to zero, so each 0.88 s cycle ends at the start angle and
        // the head never drifts.
        sprHead.setAnchorPoint(0.5f, 0.1f);
        sprHead.setPosition(690.0f + SceneManager.offsetLR, 226.0f);
        sprHead.runAction(CCRepeatForever.action(CCSequence.actions(
                CCRotateBy.action(0.22f, -1.6f),
                CCRotateBy.action(0.22f, 1.6f),
                CCRotateBy.action(0.22f, 2.0f),
                CCRotateBy.action(0.22f, -2.0f)
        )));

        /** タッチ処理を行うレイヤを作成 **/
        menuSceneTouchLayer mstl = new menuSceneTouchLayer();
        // Tag 99 must match the removeChild(99) call in onExit; z 99 places the layer above the
        // menus.
        addChild(mstl, 99, 99);

    }


    /***********************************************************************
     * @brief onEnter
     **********************************************************************/
    @Override
    public void onEnter() {
        super.onEnter();
        // Title music starts each time the scene is entered, after the base class has run its own
        // onEnter.
        AudioController.sharedAudioController().playMusic(AudioController.MUSIC_TITLE, -1);
    }


    /***********************************************************************
     * @brief onExit
     **********************************************************************/
    @Override
    public void onExit() {
        // Removing tag 99 with cleanup detaches the touch layer before the base exit runs; the
        // layer's own onExit then unregisters it from the touch dispatcher.
        removeChild(99, true);
        super.onExit();
    }

    /***********************************************************************
     * @brief 左メニューアニメの終了で呼び出される。
     **********************************************************************/

    public void endMenuAnim() {
        // Both overlays use the same image at x = 240 - offsetLR, at y 200 and 90, next to the
        // left menu once it rests at x 100. Z order 100 draws them above the menus at z 1.
        CCSprite free1 = CCSprite.sprite("free.png", true);
        CCSprite free2 = CCSprite.sprite("free.png", true);

        free1.setPosition(CGPoint.ccp(240.0f - SceneManager.offsetLR, 200.0f));
        free2.setPosition(CGPoint.ccp(240.0f - SceneManager.offsetLR, 90.0f));

        addChild(free1, 100);
        addChild(free2, 100);

    }

    /***********************************************************************
     * @brief cleanup
     **********************************************************************/
    @Override
    public void cleanup() {
        // Only delegates to the base cleanup.
        super.cleanup();
    }


    public void buyFullMenuCallBack(Object sender) {
        // Plays effect index 0, then passes control to SceneManager.gotoStore.
        AudioController.sharedAudioController().soundEffect(0);

        SceneManager.sharedManager().gotoStore();

    }


    /***********************************************************************
     * @brief newGameメニューコールバック
     **********************************************************************/
    public void newGameMenuCallBack(Object sender) {
        // The click plays before the music stops, so the switch to stage selection is still heard.
        AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
        AudioController.sharedAudioController().stopMusic();
        // ステージ選択画面へ移行
        SceneManager.sharedManager().changeActivity("TO_SELECTSTAGE");

    }
    /***********************************************************************
     * @brief BUILD STAGEメニューコールバック
     **********************************************************************/
    public void newGameMenuCallBack2(Object sender) {
        AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);

        // Same shared SceneManager instance the other callbacks fetch inline.
        SceneManager sceneManager = SceneManager.sharedManager();
        AudioController.sharedAudioController().stopMusic();

        // ステージ作成画面へ移行
        sceneManager.changeActivity("TO_BUILDSTAGE");
    }

    /***********************************************************************
     * @brief DOWNLOADメニューコールバック
     **********************************************************************/
    public void newGameMenuCallBack3(Object sender){
        // Same sequence as the other buttons: click, stop music, then switch using the download
        // key.
        AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
        AudioController.sharedAudioController().stopMusic();

        // ステージダウンロード画面へ移行
        SceneManager.sharedManager().changeActivity("TO_DOWNLOAD");

    }

    /***********************************************************************
     * @brief configメニューコールバック
     **********************************************************************/
    public void configMenuCallBack(Object sender) {
        // Unlike the three left buttons, this one switches through changeScene with a null second
        // argument instead of changeActivity.
        AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
        AudioController.sharedAudioController().stopMusic();
        // Configへ移行
        SceneManager.sharedManager().changeScene("TO_CONFIG", null);
    }

    /***********************************************************************
     * @brief タッチ処理を行うレイヤクラス
     **********************************************************************/
    public class menuSceneTouchLayer extends CCLayer {

        /**
         * Full-screen layer that handles touches for the leaderboard corner; every other tap is
         * answered without any action.
         */
        public menuSceneTouchLayer() {
            super();
            // Enabling touches is what makes the layer call registerWithTouchDispatcher when it
            // enters the scene.
            this.setIsTouchEnabled(true);
        }

        // レイヤ登録
        public void registerWithTouchDispatcher() {
            // Registers as a standard delegate with priority 0, so it receives ccTouchesBegan and
            // the other multi-touch callbacks below.
            CCTouchDispatcher.sharedDispatcher().addDelegate(this, 0);
        }

        // 終了
        public void onExit() {
            // Unregisters before the base exit, so the dispatcher no longer holds this layer once
            // the scene leaves.
            CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
            super.onExit();
        }

        public boolean ccTouchesBegan(MotionEvent event) {
            // Converts the screen touch into this layer's coordinates, the same space the sprite
            // positions use.
            CGPoint curPoint = this.convertTouchToNodeSpace(event);
            // Square with origin (840 + offsetLR, 520) and size 120, reaching to (960 + offsetLR,
            // 640). With offsetLR 0, a tap at (900, 600) is inside; one at (830, 600) is outside.
            CGRect rect = CGRect.make(960.0f - 120.0f + SceneManager.offsetLR, 640.0f - 120.0f, 120.0f, 120.0f);

            // 120ピクセルの矩形の中にあるか
            boolean inRect = CGRect.containsPoint(rect, curPoint);

            // Only taps inside the corner square play a click and open the leaderboard; other taps
            // do nothing here.
            if (inRect == true) {
                // 効果音再生
                AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
                // openLeaderboard takes the leaderboard id as a String, so the number is formatted
                // as a decimal string, in ASCII digits whatever the locale.
                Dashboard.openLeaderboard(String.format(Locale.US, "%d", PostOFScore.TotalScoreLBID));
            }

            // Returns true for every touch, whether or not it landed in the rectangle.
            return true;
        }

        public boolean ccTouchesMoved(MotionEvent event) {
            return true;
        }

        public boolean ccTouchesEnded(MotionEvent event) {
            return true;
        }

        public boolean ccTouchesCancelled(MotionEvent event) {
            // Cancelled touches return false, unlike the other three handlers.
            return false;
        }

    }

}
