/*
 * Plays the ending: a background and a text image that scrolls up from below, followed by an exit
 * button that returns to the main menu. onEnter starts the music and schedules animateSome every
 * frame; animateSome moves the text and adds the button once, and mainmenuCallBack changes the
 * scene.
 */
package com.melrorix.daringraccoon.Play;

import com.melrorix.daringraccoon.R;
import com.melrorix.daringraccoon.SceneManager;
import com.melrorix.daringraccoon.utils.AudioController;

import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCSprite;

public class EndingScene extends CCScene {
	/**
	 * Text y at which the exit button is created.
	 */
	static final int TXT_UPPOS	= 20;

	int	heartBeat;
	float y;
	int	fade;
	boolean	menuSelected;
	boolean	menuDisplayed;
	CCMenuItem mainmenuMenuItem;
	CCSprite sprTxt;
	
	public EndingScene()
	{
		CCSprite		backGround;
		backGround = CCSprite.sprite( "dr/EndingHome.jpg" );
		backGround.setAnchorPoint( 0.0f, 0.0f );
		backGround.setPosition( 0f, 0f );
		addChild( backGround , 0, 0);
		
		heartBeat	= 0;
		y			= -800;		
		fade		= 255;
		menuSelected	= false;
		menuDisplayed	= false;
		// The image name of the scrolling text comes from a string resource.
		sprTxt = CCSprite.sprite( SceneManager.sharedManager().getString(R.string.endingtext) );
		sprTxt.setAnchorPoint(0,0);
		sprTxt.setPosition(0, y);
		addChild( sprTxt , 0, 0);
	}
	
	/**
	 * y grows by a fixed 0.2 per call and ignores dt, so the pace follows the frame rate: from
	 * -800 it takes 4100 calls to reach 20 and show the button, and 5500 to stop at 300.
	 */
	public void animateSome( float dt ) {
		heartBeat++;
		heartBeat	%= 10;
		y	+= 0.2f;
		if (y > 300) {
			y	= 300;
		}
		sprTxt.setPosition(0, y);
		if ( !menuDisplayed && y >= TXT_UPPOS	)
		{
			CCSprite ue = CCSprite.sprite("btnPSU_EXIT.png", true);
			CCSprite de = CCSprite.sprite("btnPSD_EXIT.png", true);
			mainmenuMenuItem = 	CCMenuItemImage.item( ue, de, this, "mainmenuCallBack");
			CCMenu	menu;
			menu	= CCMenu.menu( mainmenuMenuItem );
			menu.setPosition( 860, 200 );
			menu.setAnchorPoint( 0f, 0f );
			addChild( menu  , 1);
			
			menuDisplayed	= true;
		}
	}
	
	@Override
	public void onEnter(){
		super.onEnter();
		AudioController.sharedAudioController().playMusic( AudioController.MUSIC_BGM3, -1 );
	    schedule("animateSome");
	}
	
	// menu callback
	public void mainmenuCallBack( Object sender )
	{
		// menuSelected ignores repeat taps, so the click sound and scene change run only once.
		if ( !menuSelected ) {
			menuSelected	= true;
			AudioController.sharedAudioController().soundEffect( AudioController.AUDIO_CLICK );
			SceneManager.sharedManager().changeScene("TO_MAINMENU", null );
		}
	}
}
