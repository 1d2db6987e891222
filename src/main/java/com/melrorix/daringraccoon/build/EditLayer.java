/*
 * Edits a stage held as a character grid in RenderStage and draws it into a render texture.
 * Placement goes through putCharOnStage, which converts touch rows and skips repeats, and then
 * putCharOnArray writes one or two cells. Undo history is a list of whole stage strings, and
 * clipPoint counts the entries up to and including the current one. pushClipBoard records a
 * snapshot, while undoClipBoard and redoClipBoard move clipPoint and redraw the whole stage.
 */
package com.melrorix.daringraccoon.build;

import com.melrorix.daringraccoon.utils.RenderStage;

import java.util.ArrayList;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.opengl.CCRenderTexture;

//stgCharsのchar表示
public class EditLayer extends CCLayer {
	/**
	 * Once the history reaches this size the oldest entry is dropped, so at most 19 strings are
	 * kept.
	 */
	static final int MAX_CLIPBOARDCLIPS = 20;
	static final float ZOOM_EDITLAYER = 0.75f;
	
	CCRenderTexture renderTexture;
	RenderStage renderStage; // renderStageのＳＴＧｖｓ文字列とストリング
	String stageString; // を一致させることで、アンドゥリドゥ対応手抜き
	ArrayList<String> clipBoard; // renderStageのクリップ用
	/**
	 * The current string is at index clipPoint - 1.
	 */
	int clipPoint;
	
	/**
	 * The last cell and tool handled by putCharOnStage, kept to ignore repeats.
	 */
	int lastX,lastY;
	ToolsLayer.ToolsStruct lastTool;

	//コンスチ
	public EditLayer(BuildStageScene bss, String stgString){
		stageString = stgString;
		isTouchEnabled_ = false;
		// The initial stage becomes the first history entry with clipPoint 1, so undo never goes
		// back past it.
		clipBoard = new ArrayList<String>();
		clipPoint = 0;
		renderStage = new RenderStage(stageString, RenderStage.RENDERTYPE_EDIT, 2);
		renderTexture = renderStage.rt;
		renderTexture.setRenderMode(1);
		renderTexture.setAnchorPoint(0,0);
		renderTexture.setPosition(0,0);
		renderTexture.setAnchorPoint(0,0);
		addChild(renderTexture,0);
		//ステージ画面
		prepareStageSprite();
		//クリップ用
		pushClipBoard();
	}

	////アンドゥリドゥ
	public void pushClipBoard(){
		renderStage.setSTG(339, '\0');
		// After an undo, clipPoint is below the size, so the entries past it are discarded before
		// appending; e.g. size 5 with clipPoint 3 drops two, appends one, and leaves size 4 with
		// clipPoint 4.
		if(clipPoint != clipBoard.size()){
			while(clipBoard.size()>clipPoint){
				clipBoard.remove(clipBoard.size()-1);
			}
			clipBoard.add(renderStage.getStageString());
			clipPoint = clipBoard.size();
		}else{
			clipBoard.add(renderStage.getStageString());
			// Checked after adding, so the 20th entry pushes out index 0 and 19 remain.
			if(clipBoard.size() >= MAX_CLIPBOARDCLIPS){
				clipBoard.remove(0);
			}
			clipPoint = clipBoard.size();
		}
	}
	public void undoClipBoard(){ //戻す
		if(clipBoard.size() >= 2 && clipPoint > 1){
			if(clipBoard.size() >= clipPoint){
				// With clipPoint 3 the current string is at index 2, so index 1 is loaded and
				// clipPoint becomes 2.
				String tmpString = clipBoard.get(clipPoint-2);
				--clipPoint;
				renderStage.setStageString(tmpString);
				renderTexture.begin();
				renderStage.printAll();
				renderTexture.end();
			}
		}
	}
	public void redoClipBoard(){ //進める
		if(clipBoard.size() >= 1 && clipBoard.size() > clipPoint){
			// Loads the entry after the current one; e.g. size 4 with clipPoint 2 loads index 2,
			// and clipPoint becomes 3.
			String tmpString = clipBoard.get(clipPoint);
			++clipPoint;
			renderStage.setStageString(tmpString);
			renderTexture.begin();
			renderStage.printAll();
			renderTexture.end();
		}
	}

	public String getStageString(){
		return renderStage.getStageString();
	}
	public int getFruitCount(){
		return renderStage.getFruitCount();
	}
	
	///////文字判定
	public boolean putCharOnArray(int x, int y, ToolsLayer.ToolsStruct toolsStruct) {
		// 文字単位でｒＳに置く
		boolean ret = false;
		switch (toolsStruct.charNo) {
			case ToolsLayer.CHAR_DUCKPOT:
			case ToolsLayer.CHAR_BUGFASTLEFT:
			case ToolsLayer.CHAR_BUGSLOWLEFT:
			case ToolsLayer.CHAR_FLYINGDUCK:
			case ToolsLayer.CHAR_POINTPOT:
			case ToolsLayer.CHAR_FRUIT:
			case ToolsLayer.CHAR_WINGITEM:
				// Two-cell tools write saveChar[0] and saveChar[1] into x and x+1 only when both
				// cells hold 'g', the cell to the left is not an item, and x does not already hold
				// saveChar[0].
				if(renderStage.isItem(x-1,y)==false){
					if (renderStage.getCharInStg(x, y) == 'g' && renderStage.getCharInStg(x + 1, y) == 'g') {
						if (renderStage.getCharInStg(x, y) != toolsStruct.saveChar[0]) {
							renderStage.setCharInStg(x, y, toolsStruct.saveChar[0]);
							renderStage.setCharInStg(x + 1, y, toolsStruct.saveChar[1]);
							ret = true;
						}
					}
				}
				break;
			case ToolsLayer.CHAR_SPACE:
			case ToolsLayer.CHAR_PIN:
			case ToolsLayer.CHAR_BOTTOMBRICK:
			case ToolsLayer.CHAR_LADDER:
				// 隣にアイテムあるならアイテムを消す
				if (renderStage.isItem(x - 1, y)) {
					renderStage.setCharInStg(x - 1, y, 'g');
					ret = true;
				}
				// 自分が空なら隣も空に
				if (renderStage.getCharInStg(x, y) == ' ') {
					renderStage.setCharInStg(x - 1, y, 'g');
					ret = true;
				}
				if (renderStage.getCharInStg(x + 1, y) == ' ') {
					renderStage.setCharInStg(x + 1, y, 'g');
					ret = true;
				}
				// The tool's first save character is written last, after any neighbour has been
				// reset to 'g'.
				if (renderStage.getCharInStg(x, y) != toolsStruct.saveChar[0]) {
					renderStage.setCharInStg(x, y, toolsStruct.saveChar[0]);
					ret = true;
				}
				break;
			default:
				break;
		}
		// True only if some cell changed.
		return ret;
	}

	public boolean putCharOnStage(int x, int y, ToolsLayer.ToolsStruct toolsStruct) {
		boolean ret = false;
		// The same cell with the same tool object means the touch only moved within a cell, so
		// nothing is redrawn.
		if (x == lastX && y == lastY && lastTool == toolsStruct) {
			ret = false; // 移動しかしていない（長押し）
		} else {
			lastX = x;
			lastY = y;
			lastTool = toolsStruct;
			// Only y below 10 lands on the map, yet lastX and lastY are updated either way; y is
			// flipped, so y=3 becomes row 7, and x is shifted by one.
			if (y < 10) {
				y = 10 - y;
				ret = putCharOnArray(x + 1, y, toolsStruct); // マップの幅が１０ｘｘｘ…なのでそのぶんずらす
				// マップ上
				renderStage.printOneLine(y);
			}
		}
		return ret;
	}

	public void prepareStageSprite(){
		// The grid is reset to 'g' before stageString is applied and the whole stage is drawn.
		renderStage.fillSTGWithChar('g');
		//renderStage を ステージ文字列からの文字で再構築してから、renderTextureの描画
		renderStage.setStageString(stageString);
		renderTexture.begin();
		renderStage.printAll();
		renderTexture.end();
	}
}
