/*
 * Plays a timed intro cutscene as a state machine driven by animState and stateTime. The
 * constructor loads the images as hidden child sprites parked off-screen, and onEnter schedules
 * animateSome every frame. Each launch state starts cocos2d actions and moves straight to a wait
 * state, which polls stateTime until a threshold passes and then picks the next launch state. The
 * chain ends at animState 2000, which IntroScene watches before it shows its Continue button,
 * while the three lights keep flickering from state 1211 onward.
 */
package com.melrorix.daringraccoon.Play;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRepeat;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class IntroLayer extends CCLayer {
	
	//Constants for images
	static final int ISPR_bugs = 0;
	static final int ISPR_daddy = 1;
	static final int ISPR_planet = 2;
	static final int ISPR_qmark = 3;
	static final int ISPR_pmark = 4;
	static final int ISPR_raccoon_smile1 = 5;
	static final int ISPR_raccoon_smile2 = 6;
	static final int ISPR_diamond = 7;
	static final int ISPR_apples = 8;
	static final int ISPR_raccoon_raged = 9;
	static final int ISPR_raccoon_surprised = 10;
	/**
	 * The three light slots are indices 11 to 13, which all load light.png; light1 only flickers,
	 * while light2 and light3 also tilt in opposite directions in state 1212.
	 */
	static final int ISPR_light1 = 13;
	static final int ISPR_light2 = 11;
	static final int ISPR_light3 = 12;
	static final int ISPR_txtattacked = 14;
	static final int ISPR_txthelp = 15;
	static final int ISPR_txtmom = 16;
	static final int ISPR_txtmyson = 17;
	static final int ISPR_txtp = 18;
	static final int ISPR_txtplanet = 19;
	static final int ISPR_txtq = 20;
	/**
	 * Sizes the sprite array; slots the constructor loop does not fill stay null.
	 */
	static final int MAX_ISPR = 30;
	CCSprite sprBG;

	/**
	 * Indexed by the ISPR constants, and each sprite is also added as a child whose tag equals its
	 * index, which the tag-based removeChild in state 1230 relies on.
	 */
	CCSprite[] sprites;

	/**
	 * Static, so every IntroLayer instance shares it and it keeps its value between instances;
	 * state 1000 zeroes it before the first wait.
	 */
	static float stateTime = 0;
	int heartBeat;
	/**
	 * Starts at 1000 and is read by IntroScene, which waits for 2000.
	 */
	int animState;

	IntroLayer() {
		
		//Load sprites for each image
	    final String[] imgs = {
    		       "bugs.png",
    		       "daddy.png",
    		       "planet.png",
    		       "qmark.png",
    		       "pmark.png",
    		       "raccoon-smile1.png",
    		       "raccoon-smile2.png",
    		       "diamond.png",
    		       "apples.png",
    		       "raccoon-raged.png",
    		       "raccoon-surprised.png",
    		       "light.png",
    		       "light.png",
    		       "light.png",
    		       "txtattacked.png",
    		       "txthelp.png",
    		       "txtmom.png",
    		       "txtmyson.png",
    		       "txtp.png",
    		       "txtplanet.png",
    		       "txtq.png"
	    };		
		
		sprites = new CCSprite[MAX_ISPR];
		// Each image gets z order i+1, so it stays above the background at z 0, and tag i; it
		// waits hidden at x -1000 until a state positions and shows it.
		for(int i=0;i<20;i++){
			sprites[i] = CCSprite.sprite(imgs[i],true);
			sprites[i].setAnchorPoint(0, 0);
			sprites[i].setPosition(-1000, 0);
			addChild(sprites[i], i + 1, i);
			sprites[i].setVisible(false);
		}

		//==>Basic objects
		// bg
		sprBG = CCSprite.sprite("dr/BG3.jpg");
		sprBG.setScale(1.15f);
		sprBG.setAnchorPoint(0, 0);
		sprBG.setPosition(0, 0);
		addChild(sprBG, 0);
		// Apples and diamond
		sprites[ISPR_apples].setPosition(0, 0);
		sprites[ISPR_apples].setVisible(true);
		sprites[ISPR_diamond].setPosition(500, -40);
		sprites[ISPR_diamond].setVisible(true);

		// Lights
		sprites[ISPR_light1].setAnchorPoint(0.5f, 0f);
		sprites[ISPR_light2].setAnchorPoint(0.5f, 0f);
		sprites[ISPR_light3].setAnchorPoint(0.5f, 0f);

		animState = 1000;

		heartBeat = 0;

	}
	
	//Animation for the intro graphics.
	public void animateSome(float dt) {

		heartBeat++;
		// dt is the frame time in seconds, so stateTime measures seconds since the last state
		// reset.
		stateTime += dt;

		// ==>Animation
		switch (animState) {
		case 1000: { // Raccoon Run
			
			//Move raccoon image
			CCAnimation anim = CCAnimation.animation("smile", 1.0f);
			anim.addFrame(sprites[ISPR_raccoon_smile1].getTexture(),
					sprites[ISPR_raccoon_smile1].getTextureRect());
			anim.addFrame(sprites[ISPR_raccoon_smile2].getTexture(),
					sprites[ISPR_raccoon_smile2].getTextureRect());

			sprites[ISPR_raccoon_smile1].setVisible(true);
			sprites[ISPR_raccoon_smile1].setPosition(-400, 0);
			sprites[ISPR_raccoon_smile1].runAction(CCRepeatForever
					.action(CCAnimate.action(anim)));
			// Slides from x -400 to 0 in 0.7 s; the single-item CCSequence and CCSpawn wrappers
			// just run the one move.
			sprites[ISPR_raccoon_smile1].runAction(CCSequence.actions(
					CCSpawn.actions(CCMoveTo.action(0.7f, CGPoint.ccp(0, 0)))
					));
			stateTime = 0;
			animState = 1001;
			break;
		}
		case 1001: {
			// Holds the raccoon on screen for 5 s after its slide-in starts.
			if (stateTime > 5) {
				animState = 1100;
				stateTime = 0;
			}
			break;
		}
		case 1100: {
			
			//Remove raccoon image
			sprites[ISPR_raccoon_smile1].runAction(CCSequence.actions(
					CCSpawn.actions(CCMoveTo.action( 0.7f, CGPoint.ccp(-400, 0)))
					));

			animState = 1101;
			stateTime = 0;
			break;
		}
		case 1101: {
			if (stateTime > 2) {
				animState = 1200;
				stateTime = 0;
				// Waiting 2 s lets the 0.7 s slide-out finish before the sprite is removed with
				// cleanup.
				removeChild(sprites[ISPR_raccoon_smile1], true);
			}
			break;
		}
		case 1200: {
			
			//Shake diamond image
			sprites[ISPR_diamond]
					.runAction(CCSequence.actions(

							CCRepeat.action(CCSequence.actions(CCMoveBy.action(
									0.05f, CGPoint.ccp(8, 0)), CCMoveBy
									.action(0.05f, CGPoint.ccp(-8, 0))), 5),
							CCMoveBy.action(0.25f, CGPoint.ccp(0, 0)),
							CCRepeat.action(CCSequence.actions(CCMoveBy.action(
									0.05f, CGPoint.ccp(8, 0)), CCMoveBy
									.action(0.05f, CGPoint.ccp(-8, 0))), 5),
							CCMoveBy.action(0.25f, CGPoint.ccp(0, 0)),
							CCRepeat.action(CCSequence.actions(CCMoveBy.action(
									0.05f, CGPoint.ccp(8, 0)), CCMoveBy
									.action(0.05f, CGPoint.ccp(-8, 0))), 5)));

			// The shake queued above runs three bursts of five 8-pixel jitters, 0.1 s per jitter,
			// with 0.25 s pauses made by zero-offset CCMoveBy, so 0.5+0.25+0.5+0.25+0.5 = 2.0 s;
			// the 1.2 s wait in 1201 starts the lights while it is still shaking.
			animState = 1201;
			stateTime = 0;
			break;
		}
		case 1201: {
			if (stateTime > 1.2) {
				animState = 1210;
				stateTime = 0;
			}
			break;
		}
		case 1210: {
			
			//Show Lights
			sprites[ISPR_light1].setPosition(600, 100);
			sprites[ISPR_light1].setVisible(true);
			sprites[ISPR_light1].setScaleX(0.5f);
			sprites[ISPR_light1].setScaleY(0.01f);
			sprites[ISPR_light1].runAction(CCScaleTo.action(1, 1, 1));
			sprites[ISPR_light2].setPosition(600, 100);
			sprites[ISPR_light2].setVisible(true);
			sprites[ISPR_light2].setScaleX(0.5f);
			sprites[ISPR_light2].setScaleY(0.01f);
			sprites[ISPR_light2].runAction(CCScaleTo.action(1, 1, 1));
			sprites[ISPR_light3].setPosition(600, 100);
			sprites[ISPR_light3].setVisible(true);
			sprites[ISPR_light3].setScaleX(0.5f);
			sprites[ISPR_light3].setScaleY(0.01f);
			sprites[ISPR_light3].runAction(CCScaleTo.action(1, 1, 1));

			
			animState = 1211;
			stateTime = 0;
			break;
		}
		case 1211: {
			if (stateTime > 1.0) {
				animState = 1212;
				stateTime = 0;
			}
			break;
		}
		case 1212: {
			
			//Show raccoon image
			sprites[ISPR_raccoon_surprised].setVisible(true);
			// The surprised raccoon slides from x -200 to 0 in 0.5 s while lights 2 and 3 tilt 15
			// degrees each way over 1 s.
			sprites[ISPR_raccoon_surprised].setPosition(-200, 0);
			sprites[ISPR_raccoon_surprised].runAction(CCSequence.actions(
					CCSpawn.actions(CCMoveTo.action( 0.5f, CGPoint.ccp(0, 0)))
				));
			
									

			sprites[ISPR_light2].runAction(CCRotateBy.action(1.0f, 15));
			sprites[ISPR_light3].runAction(CCRotateBy.action(1.0f, -15));
			
			animState = 1213;
			stateTime = 0;
			break;
		}
		case 1213: {
			if (stateTime > 1.0) {
				animState = 1220;
				stateTime = 0;
			}
			break;
		}
		case 1220: {
			
			//Show question mark image
			sprites[ISPR_qmark].setVisible(true);
			// A centre anchor makes the scale of 2 grow around (200,270).
			sprites[ISPR_qmark].setAnchorPoint(0.5f, 0.5f);
			sprites[ISPR_qmark].setPosition(200, 270);
			sprites[ISPR_qmark].setScale(2);
			
			//Show Daddy image			
			sprites[ISPR_daddy]
					.runAction(CCSequence.actions(
							CCSpawn.actions(CCScaleTo.action( 1.0f, 1))
							));
			// Opacity 0 plus the sequence below fades daddy in over 1 s, holds 7 s, fades out over
			// 1 s, waits 10 s and fades in again, 20 s in all; zero-offset CCMoveBy steps serve as
			// the delays.
			sprites[ISPR_daddy].setVisible(true);
			sprites[ISPR_daddy].setOpacity(0);
			sprites[ISPR_daddy].setPosition(450, 300);
			
			//Daddy image flashing			
			sprites[ISPR_daddy]
					.runAction(CCSequence.actions(
							CCSpawn.actions( CCFadeIn.action(1.0f)),
							CCMoveBy.action(7.0f, CGPoint.ccp(0, 0)), CCFadeOut.action(1.0f),
							CCMoveBy.action(10.0f, CGPoint.ccp(0, 0)), CCFadeIn.action(1.0f)
							));
			
			

			stateTime = 0;
			animState = 1221;
			break;
		}
		case 1221: {
			if (stateTime > 1) {
				animState = 1230;
				stateTime = 0;
			}
			break;
		}
		case 1230: {
			
			//Hide question mark image
			removeChild(ISPR_qmark, true);
			
			//Show mom image
			sprites[ISPR_txtmom].setVisible(true);
			// The question mark went away above through its tag 3, set in the constructor loop.
			// The mom text pops from scale 0.01 to 1.5 in 1 s, holds 3 s through a same-value
			// CCScaleTo, then fades out in 1 s.
			sprites[ISPR_txtmom].setPosition(160, 230);
			sprites[ISPR_txtmom].setScale(0.01f);
			sprites[ISPR_txtmom].runAction(CCSequence.actions(
					CCScaleTo.action(1.0f, 1.5f),
					CCScaleTo.action(3.0f, 1.5f),
					CCFadeOut.action(1.0f)));
			
			
			animState = 1231;
			stateTime = 0;
			
			break;
		}
		case 1231: {
			if (stateTime > 2) {
				animState = 1240;
				stateTime = 0;
			}
			break;
		}
		case 1240: {
						
			//Show son image			
			sprites[ISPR_txtmyson].setVisible(true);
			// Same pop, hold and fade pattern as the mom text, with a 2 s hold.
			sprites[ISPR_txtmyson].setPosition(450, 500);
			sprites[ISPR_txtmyson].setScale(0.01f);
			sprites[ISPR_txtmyson].runAction(CCSequence.actions(
					CCScaleTo.action(1.0f, 1.5f),
					CCScaleTo.action(2.0f, 1.5f),
					CCFadeOut.action(1.0f)));			
			
			
					
			//Show Text help image					
			sprites[ISPR_txthelp].setVisible(true);
			// The help text pops and fades like the others, waits 12 s, fades back in, then pulses
			// three times to scale 2 and back to 1.5 at 0.3 s each: 1+2+1+12+1+0.9 = 17.9 s.
			sprites[ISPR_txthelp].setPosition(760, 460);
			sprites[ISPR_txthelp].setScale(0.01f);
			sprites[ISPR_txthelp].runAction(CCSequence.actions(
					CCScaleTo.action(1.0f, 1.5f),
					CCScaleTo.action(2.0f, 1.5f),
					CCFadeOut.action(1.0f),
					CCMoveBy.action(12.0f, CGPoint.ccp(0, 0)),
					CCFadeIn.action(1.0f),
					CCRepeat.action(CCSequence.actions(
							CCScaleTo.action(0.1f, 2f),
							CCScaleTo.action(0.1f, 2f),
							CCScaleTo.action(0.1f, 1.5f)
							), 3)
					));
			

			
			animState = 1241;
			stateTime = 0;
			
			break;
		}
		case 1241: {
			if (stateTime > 4) {
				animState = 1250;
				stateTime = 0;
			}
			break;
		}
		case 1250: {
			
			//Show planet image
			sprites[ISPR_planet].setVisible(true);
			// The planet fades in from opacity 0 over 1 s, holds 7 s and fades out.
			sprites[ISPR_planet].setOpacity(0);			
			sprites[ISPR_planet].setPosition(510, 300);
			sprites[ISPR_planet]
					.runAction(CCSequence.actions(
							CCSpawn.actions( CCFadeIn.action(1f)),
							CCMoveBy.action(7f, CGPoint.ccp(0, 0)), CCFadeOut.action(1f)
							));
			
			//Show text planet
			sprites[ISPR_txtplanet].setVisible(true);
			sprites[ISPR_txtplanet].setPosition(640, 360);
			sprites[ISPR_txtplanet].setScale(0.01f);
			sprites[ISPR_txtplanet].runAction(CCSequence.actions(
					CCScaleTo.action(1.0f, 1.5f),
					CCScaleTo.action(2.0f, 1.5f),
					CCFadeOut.action(1.0f)));
			

											
			stateTime = 0;
			animState = 1251;
			break;
		}
		case 1251: {
			if (stateTime > 3) {
				animState = 1260;
				stateTime = 0;
			}
			break;
		}
		case 1260: {
			
			//Show bugs image
			sprites[ISPR_bugs].setVisible(true);
			// The bugs fade in and stay, while the attacked text does the usual pop, hold and
			// fade.
			sprites[ISPR_bugs].setOpacity(0);
			sprites[ISPR_bugs].setPosition(360, 400);
			sprites[ISPR_bugs]
					.runAction(CCSequence.actions(
							CCSpawn.actions(CCFadeIn.action(1f))
							));
			
			//Show image attacked
			sprites[ISPR_txtattacked].setVisible(true);
			sprites[ISPR_txtattacked].setPosition(450, 460);
			sprites[ISPR_txtattacked].setScale(0.01f);
			sprites[ISPR_txtattacked].runAction(CCSequence.actions(
					CCScaleTo.action(1.0f, 1.5f),
					CCScaleTo.action(2.0f, 1.5f),
					CCFadeOut.action(1f)));
			
			
			
			stateTime = 0;
			animState = 1261;

			break;
		}
		case 1261: {
			if (stateTime > 3) {
				animState = 1270;
				stateTime = 0;
			}
			break;
		}
		case 1270: {
			
			//Show raccoon_raged image
			sprites[ISPR_raccoon_raged].setVisible(true);
			// The raged raccoon takes the surprised one's position and replaces it, jittering 2
			// pixels each way every 0.1 s forever.
			sprites[ISPR_raccoon_raged].setPosition(sprites[ISPR_raccoon_surprised].getPosition());
			sprites[ISPR_raccoon_surprised].setVisible(false);
			sprites[ISPR_raccoon_raged].runAction(CCRepeatForever.action(CCSequence
					.actions(CCMoveBy.action( 0.1f, CGPoint.ccp(2, 0)),
							CCMoveBy.action( 0.1f, CGPoint.ccp(-2, 0)))));

			// stateTime is not reset here, so the 8 s wait in 1271 counts from the reset made when
			// leaving 1261.
			animState = 1271;
			break;
		}
		case 1271: {
			if (stateTime > 8) {
				// No case handles 2000 or the 2001 that IntroScene then sets, so the switch does
				// nothing from here on.
				animState = 2000;
				stateTime = 0;
			}
			break;
		}
		default:
			break;
		}

		// Also true for 2000 and 2001, so the flicker continues until the layer is unscheduled.
		if (animState >= 1211) {
			
			//Show lights
			sprites[ISPR_light1].setVisible((Math.random() * 1000)%50 > 1);
			sprites[ISPR_light2].setVisible((Math.random() * 1000)%30 > 1);
			sprites[ISPR_light3].setVisible((Math.random() * 1000)%30 > 1);
			// Each channel is (r % 55) + 200, so it lands in 200 to 254 after truncation, giving a
			// new pale tint every frame.
			sprites[ISPR_light1].setColor(ccColor3B.ccc3(
					(int) ((Math.random() * 1000)%55 + 200),
					(int) ((Math.random() * 1000)%55 + 200),
					(int) ((Math.random() * 1000)%55 + 200)
					));
			sprites[ISPR_light2].setColor(ccColor3B.ccc3(
					(int) ((Math.random() * 1000)%55 + 200),
					(int) ((Math.random() * 1000)%55 + 200),
					(int) ((Math.random() * 1000)%55 + 200)
					));
			sprites[ISPR_light3].setColor(ccColor3B.ccc3(
					(int) ((Math.random() * 1000)%55 + 200),
					(int) ((Math.random() * 1000)%55 + 200),
					(int) ((Math.random() * 1000)%55 + 200)
					));

		}

	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Scheduling by name calls animateSome every frame; onExit unschedules it before
		// super.onExit.
		schedule("animateSome");

	}

	@Override
	public void onExit() {
		unschedule("animateSome");
		super.onExit();
	}

}
