/*
 * Hosts the stage editor: an EditLayer showing the stage string, a ToolsLayer above it, and two
 * labels for tested and save status. The constructor takes a stored stage or builds a default one,
 * then prepareLayers builds the layers and enables input. Menu commands come in through doMenu,
 * which first copies the edited string into stage, then tests, hands off for saving, undoes,
 * redoes or exits. menuStatus gates doMenu, so once a test or an exit is chosen, later commands
 * are ignored. updateStatus ties the tested flag to the saved flag and refreshes both labels.
 */
package com.melrorix.daringraccoon.build;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.melrorix.daringraccoon.AppData;
import com.melrorix.daringraccoon.R;
import com.melrorix.daringraccoon.SceneManager;
import com.melrorix.daringraccoon.utils.AudioController;
import com.melrorix.daringraccoon.utils.Utils;
import com.melrorix.daringraccoon.utils.rowStage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCLabel;

public class BuildStageScene extends CCScene {
	ToolsLayer toolsLayer;
	EditLayer editLayer;
	rowStage stage;
	/**
	 * prepareLayers sets this to true, and undo or redo set it to false.
	 */
	boolean isSaved;
	/**
	 * Input is taken only while this equals Utils.MENU_READYTOINPUT; setting MENU_CHOSEN blocks
	 * further commands.
	 */
	public int menuStatus;
	int alertState;
	CCLabel lblTested;
	CCLabel lblSaved;

	public BuildStageScene(rowStage rStage) {
		if(rStage == null){
			// A null stage means a new one; initStage fills in a default stage before
			// prepareLayers reads stage.STAGE.
			initStage();
		} else {
			stage = rStage;
		}
        prepareLayers();
	}

	public void prepareLayers() {
		
        //　エディットレイヤー
		editLayer = new EditLayer(this, stage.STAGE);
		// Anchored bottom-left at (144,120) and scaled by ZOOM_EDITLAYER (0.75), at z-order 0
		// beneath the tools and labels at 1.
		editLayer.setAnchorPoint(0,0);
		editLayer.setPosition(144, 120);
		editLayer.setScale(EditLayer.ZOOM_EDITLAYER);
		addChild(editLayer, 0);

        //ツールレイヤー
        toolsLayer = new ToolsLayer(this);
        toolsLayer.setAnchorPoint(0, 1);
        toolsLayer.setPosition(0, 0);
        addChild(toolsLayer,1);

        //ラベル
        lblTested = CCLabel.makeLabel("TESTED:", "verdana", 32);
        lblTested.setAnchorPoint(0,0);
        lblTested.setPosition(200, 0);
        addChild(lblTested,1);
        lblSaved = CCLabel.makeLabel("SAVED:", "verdana", 32);
        lblSaved.setAnchorPoint(0,0);
        lblSaved.setPosition(512, 0);
        addChild(lblSaved,1);

        //その他
        isSaved = true;
        menuStatus = Utils.MENU_READYTOINPUT;
        // Runs after the labels exist, since it writes to them.
        updateStatus();

		AudioController.sharedAudioController().playMusic(AudioController.MUSIC_BGM4,-1);
	}

	@Override
	public void onEnter(){
		super.onEnter();
		AppData.sharedData().isOpenFeintNotiAllowed = true;
	}
	@Override
	public void onExit(){
		AppData.sharedData().isOpenFeintNotiAllowed = true;
		super.onExit();
	}
	
	@Override
	public void onEnterTransitionDidFinish(){
		super.onEnterTransitionDidFinish();
	}

	public void updateStatus(){
		// Example: a stage loaded with TEST 1 stays tested while isSaved is true; after an undo
		// sets isSaved false, the next call writes 0, and it stays 0 even if isSaved returns to
		// true, because the expression only keeps an existing 1.
		stage.TEST = (stage.TEST==1 && isSaved) ? 1 : 0; //セーブ済みじゃないとテスト済みにならない
		lblTested.setString(String.format("TESTED:%s",stage.TEST == 1 ? "YES" : "NO"));
		lblSaved.setString(String.format("NEED TO SAVE:%s",isSaved ? "NO" : "YES"));
	}

	public void initStage(){
		stage = new rowStage(-1);
		stage.TYPE = rowStage.ROWSTAGE_BUILTSTAGE;
		stage.TEST = 0;
		// Builds a 308-character default layout from eleven 28-character runs, alternating 'g' and
		// 'a'.
		stage.STAGE = "gggggggggggggggggggggggggggg"+"aaaaaaaaaaaaaaaaaaaaaaaaaaaa" +
					  "gggggggggggggggggggggggggggg"+"aaaaaaaaaaaaaaaaaaaaaaaaaaaa" +
				 	  "gggggggggggggggggggggggggggg"+"aaaaaaaaaaaaaaaaaaaaaaaaaaaa" +
					  "gggggggggggggggggggggggggggg"+"aaaaaaaaaaaaaaaaaaaaaaaaaaaa" +
				 	  "gggggggggggggggggggggggggggg"+"aaaaaaaaaaaaaaaaaaaaaaaaaaaa" +
					  "gggggggggggggggggggggggggggg";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZ");
		// CREATED uses the same pattern that BuildStageActivity parses when it lists stages.
		stage.CREATED = df.format(new Date()); 
		stage.TITLE = new String("");
		stage.OWNER = new String("YOU");
		menuStatus = Utils.MENU_NOTREADY;
	}

	public void doExit(){
		SceneManager.sharedManager().changeActivity("BACKTO_BUILDSTAGE");
	}

	public void doTest(){
    	AudioController.sharedAudioController().stopMusic();
		// Marks the stage as a test run starting at stage number 1, then passes the same object to
		// the play scene.
		stage.stageType = rowStage.ROWSTAGE_TESTSTAGE;
		stage.STGNO = 1;
		//そのまま（マイステージ）ヘ
		SceneManager.sharedManager().changeScene("TO_PLAYSCENE",stage);
	}

	public void doMenu(int cmd){
		if(menuStatus==Utils.MENU_READYTOINPUT){
	    	AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
			// Copied before the switch so test and save see the current edit; undo and redo change
			// editLayer afterwards, so stage.STAGE keeps the earlier string until the next
			// command.
			stage.STAGE = editLayer.getStageString();
			switch (cmd) {
			case 0: //test
				alertState = 100;
				// A test needs at least one fruit; with none, only an informational dialog appears
				// and menuStatus stays ready.
				if(editLayer.getFruitCount()<=0){
					// Android dialogs must be built on the UI thread, so the builder runs inside
					// runOnUiThread on the SceneManager activity.
					SceneManager.sharedManager().runOnUiThread(
							new Runnable() {
								public void run() {
									AlertDialog.Builder builder = new AlertDialog.Builder(SceneManager.sharedManager());
									String str = SceneManager.sharedManager().getString(R.string._build_onefruit);
									String strok = SceneManager.sharedManager().getString(R.string.ok);
									builder.setMessage(str).setTitle("TEST").setCancelable(true).setPositiveButton(strok,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
											}});
									AlertDialog ad = builder.create();
									ad.show();
								}} 
							); //runOnUiThread
										
				}else{
					alertState = 101;
					// An unsaved stage cannot be tested; the player is told to save first.
					if(isSaved==false){
						SceneManager.sharedManager().runOnUiThread(
								new Runnable() {
									public void run() {
										AlertDialog.Builder builder = new AlertDialog.Builder(SceneManager.sharedManager());
										String str = SceneManager.sharedManager().getString(R.string.build_savefirst);
										String strok = SceneManager.sharedManager().getString(R.string.ok);
										builder.setMessage(str).setTitle("TEST").setCancelable(true).setPositiveButton(strok,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
												}});
										AlertDialog ad = builder.create();
										ad.show();
									}} 
								); //runOnUiThread
					}else{
						// Marking the menu as chosen before doTest stops further commands during
						// the scene change.
						menuStatus = Utils.MENU_CHOSEN;
						doTest();
					}
				}
				break;
			case 1: //save
				// The scene and stage are left in AppData fields and the save activity is
				// requested; isSaved is not changed here.
				AppData.sharedData().bss = this;
				AppData.sharedData().rS = stage;
				SceneManager.sharedManager().changeActivity("TO_SAVEANDTWEET");
				break;
			case 2: //redo
				editLayer.redoClipBoard();
				// Undo and redo both make the stage need saving, which also clears the tested flag
				// in updateStatus.
				isSaved = false;
				break;
			case 3: //undo
				editLayer.undoClipBoard();
				isSaved = false;
				break;
			case 4: //exit
				alertState = 140;
				// With unsaved changes the player is asked first; only the discard button sets
				// MENU_CHOSEN and leaves, while the other closes the dialog with input still
				// enabled.
				if(isSaved==false){
					SceneManager.sharedManager().runOnUiThread(
								new Runnable() {
									public void run() {
									AlertDialog.Builder builder = new AlertDialog.Builder(SceneManager.sharedManager());
									String str = SceneManager.sharedManager().getString(R.string.build_discard);
									String strtitle = SceneManager.sharedManager().getString(R.string.confirmexit);
									String strdsc = SceneManager.sharedManager().getString(R.string.ok_discard);
									String strgoback = SceneManager.sharedManager().getString(R.string.nope);
									builder.setMessage(str)
											.setTitle(strtitle)
											.setCancelable(true)
											.setPositiveButton(strdsc,
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int id) {
															menuStatus = Utils.MENU_CHOSEN;
												    		doExit();
														}
													})
											.setNegativeButton(strgoback,
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int id) {
														}
													});
									AlertDialog ad = builder.create();
									ad.show();
									}} 
								); //runOnUiThread
				}else{
					menuStatus = Utils.MENU_CHOSEN;
		    		doExit();
				}
				break;
			default:
				break;
			}
			// Runs for every command taken while ready, before any dialog button is pressed, so
			// the labels show the state at the time of the command.
			updateStatus();
		}
	}
}
