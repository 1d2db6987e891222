/*
 * Draws an orange colour layer with a tinted backdrop, then tiles a face sprite and a logo sprite
 * in a checkerboard that drifts diagonally. animateSome, scheduled in onEnter, advances the shared
 * offset x,y each frame and wraps it. visit then moves the same two sprites to every grid cell and
 * visits each one in turn. heartBeat swings back and forth between -HEAD_ROT and HEAD_ROT.
 */
package com.melrorix.daringraccoon;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class FlowBackLayer extends CCColorLayer {
    /**
     * Heartbeat swing limit.
     */
    public static final int HEAD_ROT = 13;

    /**
     * Spacing of the tiled sprites.
     */
    public static final int LOGO_WIDTH = 100;

    /**
     * FaceSprite.
     */
    CCSprite sprFace;

    /**
     * LogoSprite.
     */
    CCSprite sprLogo;

    /**
     * BackSprite.
     */
    CCSprite sprBack =CCSprite.sprite("greenback.png",true);

    /**
     * Variables for making animation flow movements.
     */
    float x, y, xinc, yinc;

    /**
     * Variables for making animation Header's movements.
     */
    float heartBeat, hbinc;

    /**
     * Builds the tiled background.
     */
    public FlowBackLayer() {

        // Width is 960 plus offsetLR on each side, matching the left shift ConfigScene applies;
        // height is 640.
        super(ccColor4B.ccc4(248, 148, 29, 255), SceneManager.offsetLR * 2 + 960.0f, 640.0f);


        sprBack.setPosition(CGPoint.ccp(0, 0));
        sprBack.setAnchorPoint(CGPoint.ccp(0, 0));
        sprBack.setScaleX(SceneManager.offsetLR * 2 + 960.0f);
        sprBack.setColor(ccColor3B.ccc3(255, 200, 200));
        addChild(sprBack, 0, 0);

        sprFace = CCSprite.sprite("raccoon-80.png",true);
        // Both tile sprites start off-screen; visit repositions them before every draw.
        sprFace.setPosition(CGPoint.ccp(1000, 1000));
        sprFace.setOpacity(150);

        addChild(sprFace, 1);

        sprLogo = CCSprite.sprite("title-80.png",true);
        sprLogo.setPosition(CGPoint.ccp(1000, 1000));
        sprLogo.setOpacity(150);

        addChild(sprLogo, 1);


        xinc = 0.8f;
        yinc = -0.8f;

        heartBeat = -HEAD_ROT;
        hbinc = 1f;
    }

    /**
     * Every frame animation flow movements.
     */
    public void animateSome(float dt) {

        float tx = x + xinc;
        float ty = y + yinc;
        // Truncated division keeps each offset strictly between -200 and 200, two cells wide, so
        // the checkerboard repeats without a seam; e.g. tx 200.4 becomes 0.4 and ty -200.8 becomes
        // -0.8.
        x = tx - (int) (tx / (LOGO_WIDTH * 2)) * LOGO_WIDTH * 2;
        y = ty - (int) (ty / (LOGO_WIDTH * 2)) * LOGO_WIDTH * 2;


        heartBeat += hbinc;
        // Starting at -13 with a step of +1, it reaches 13 after 26 frames and then reverses.
        if (heartBeat <= -HEAD_ROT || heartBeat >= HEAD_ROT) hbinc = -hbinc;

    }

    /**
     * Starts animation.
     */
    @Override
    public void onEnter() {
        super.onEnter();
        schedule("animateSome");
    }

    /**
     * Every frame Draws.
     */
    @Override
    public void visit(GL10 gl) {
        super.visit(gl);
        // Columns -3 to 15 and rows -2 to 11 at 100 px spacing overfill the 640-high area, so the
        // drift of up to 200 px never exposes an edge.
        for (int i = -3; i < 16; ++i) {
            for (int j = -2; j < 12; ++j) {

                boolean bRaccoon = true;
                // Java's % gives -1 for negative odd sums, which still fails the != 0 test, so the
                // checkerboard holds across negative indices.
                if ((i + j) % 2 != 0) bRaccoon = false;

                if (bRaccoon == true) {

                    sprFace.setPosition((x + (i * LOGO_WIDTH)), y + (j * LOGO_WIDTH));
                    sprFace.visit(CCDirector.gl);
                } else {
                    sprLogo.setPosition((x + (i * LOGO_WIDTH)), y + (j * LOGO_WIDTH));
                    sprLogo.visit(CCDirector.gl);
                }
            }
        }
    }
}
