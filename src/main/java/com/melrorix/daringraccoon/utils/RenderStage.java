/*
 * Turns a stage string into a 30 by 11 tile grid with a wall border and paints that grid into an
 * offscreen render texture as one image. The grid lives in a row-major char array that
 * setStageString fills and that the neighbour tests read. printAll walks every row through
 * printOneLine, which picks a tile for each character and a brick shape from the cells on either
 * side, then adds a fixed column of bricks right of the grid. getStageImage wraps printAll in
 * rt.begin and rt.end, then nulls both source bitmaps, so drawing again needs init to reload them.
 * getStageImageData shrinks the result to 70 by 45 unless the big capture type is set.
 */
package com.melrorix.daringraccoon.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.melrorix.daringraccoon.AppData;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCRenderTexture;
import org.cocos2d.types.ccColor3B;

public class RenderStage {
	public static final int  MAX_STGWIDTH	= 30;
	public static final int  MAX_STGHEIGHT	= 11;
	/**
	 * Size of stg; the 30 by 11 grid only uses indexes 0 to 329, so the last ten slots are reached
	 * only by setSTG, getSTG and the getFruitCount scan.
	 */
	public static final int  MAX_STGARRAY	= 340;

	public static final int RENDERTYPE_RUN				= 0;
	public static final int RENDERTYPE_EDIT				= 1;
	public static final int RENDERTYPE_CAPTURESTAGE		= 2;
	public static final int RENDERTYPE_CAPTURESTAGE_BIG	= 3;
	
	/**
	 * Brick ids start at 1000 so printOneLine can tell brick tiles (charNo at or above BRICK_1)
	 * from character tile numbers; each id maps to one of nine shapes in the bricks sheet.
	 */
	static final int BRICK_1 = 1000;
	static final int BRICK_2 = 1001;
	static final int BRICK_3 = 1002;
	static final int BRICK_4 = 1003;
	static final int BRICK_5 = 1004;
	static final int BRICK_6 = 1005;
	static final int BRICK_7 = 1006;
	static final int BRICK_8 = 1007;
	static final int BRICK_9 = 1008;

	/**
	 * Cell (x, y) is stored at y * MAX_STGWIDTH + x.
	 */
	char[] stg;
	CCSprite sprChar;
	CCSprite sprBrick;
	Bitmap charsBM;
	Bitmap bricksBM;

	int renderType;
	int stageNo;
	
	public CCRenderTexture rt;		// for Image processing
	
	public RenderStage(String stgString, int renderType, int stgNo) {
		init(stgString, renderType, stgNo);
	}
	public void init(String stgString, int renderType, int stgNo) {
		// stg must be allocated before setStageString writes into it; a second init starts from a
		// fresh array.
		stg = new char[MAX_STGARRAY];
		setStageString(stgString);
		this.renderType = renderType;
		stageNo = stgNo;
		
		sprChar = CCSprite.sprite(Utils.getTexture_Chars());
		sprBrick = CCSprite.sprite(Utils.getTexture_Bricks());
		
		rt = CCRenderTexture.renderTexture(1024, 672);
		charsBM = CCRenderTexture.load("dr/ppkchars.png");
		bricksBM = CCRenderTexture.load("dr/ppkbricks.png");
	}
	
	/**
	 * Covers the border cells too, not just the interior.
	 */
	public void fillSTGWithChar(char a) {
		for (int j = 0; j < MAX_STGWIDTH; j++) {
			for (int i = 0; i < MAX_STGHEIGHT; i++) {
				setCharInStg(j, i, a);
			}
		}
	}
	
	/**
	 * Returns str unchanged when it already has max or more characters; for example "ab" with max
	 * 4 and pad ' ' gives "ab" plus two spaces.
	 */
	public static String padChar(String str, int max, char pad) {
	    String strTemp = new String(str);
	    for (int i = str.length(); i < max; i++) {
	    	strTemp += pad;
	    }

	    return strTemp;
	}
	
	public void setStageString(String str) {
		String strTemp;
		strTemp = padChar(str, MAX_STGARRAY, ' ');
		// Padding spaces and any spaces in the input become 'g', so a short string yields 'g'
		// cells, drawn as tile 45.
		strTemp = strTemp.replace(' ', 'g');
		
		int i, j;
		// Fills the 28 by 9 interior (x 1 to 28, y 1 to 9) from the first 252 characters; cell (x,
		// y) takes string index (y - 1) * 28 + (x - 1), so x = 1, y = 2 takes index 28, and
		// characters past 251 are ignored.
		for (i = 0; i < MAX_STGWIDTH - 2; i++) {
			for (j = 1; j < MAX_STGHEIGHT - 1; j++) {
				setCharInStg(i + 1, j, strTemp.charAt((j - 1) * (MAX_STGWIDTH - 2) + i));
			}
		}
		
		// The border loops run after the interior copy and overwrite the outer ring with 'a'
		// walls.
		for (i = 0; i < MAX_STGWIDTH; i++) {
			setCharInStg(i, 0, 'a');
			setCharInStg(i, MAX_STGHEIGHT - 1, 'a');
		}
		
		for (i = 0; i < MAX_STGHEIGHT; i++) {
			setCharInStg(0, i, 'a');
			setCharInStg(MAX_STGWIDTH - 1, i, 'a');
		}
		
		// last character!!
		setCharInStg(MAX_STGWIDTH - 1, MAX_STGHEIGHT - 2,'g');
	}
	/**
	 * Reads back the same 252 interior characters that setStageString wrote, row by row; padding
	 * comes back as 'g', not as spaces.
	 */
	public String getStageString() {
		String strTemp = new String("");	
		for (int i = 1; i < MAX_STGHEIGHT - 1; i++) {
			strTemp += String.valueOf(stg, i * (MAX_STGWIDTH) + 1, MAX_STGWIDTH - 2);
		}
		
		return strTemp;
	}
	
	public int getFruitCount() {
		int nCount = 0;
		// Scans the whole array, border and spare slots included.
		for (int i = 0; i < MAX_STGARRAY; i++) {
			if (stg[i] == 'o') {
				nCount++;
			}
		}
		return nCount;
	}
	
	/**
	 * Unchecked raw index; anything outside 0 to 339 throws ArrayIndexOutOfBoundsException.
	 */
	public void setSTG(int index, char a) {
		stg[index] = a;
	}
	public char getSTG(int index) {
		return stg[index];
	}
	/**
	 * Off-grid coordinates read as 'a', so neighbour tests at the edges treat outside the grid as
	 * wall.
	 */
	public char getCharInStg(int x, int y) {
		if (x < 0) {
			return 'a';
		}
		if (x >= MAX_STGWIDTH) {
			return 'a';
		}
		if (y < 0) {
			return 'a';
		}
		if (y >= MAX_STGHEIGHT) {
			return 'a';
		}
		return stg[y * MAX_STGWIDTH + x];
	}

	public void setCharInStg(int x, int y, char a) {
		// Writes outside the grid are dropped without error.
		if (x < 0 || x >= MAX_STGWIDTH || y < 0 || y >= MAX_STGHEIGHT) {
			return;
		}
		stg[y * MAX_STGWIDTH + x] = a;
	}

	public boolean isItem(int x, int y) {
		boolean bRet;
		switch (getCharInStg(x, y)) {
			case 'o':
			case 'b':
			case 's':
			case 't':
			case 'v':
			case 'u':
			case 'e':
			case 'l':
			case 'r':
				bRet = true;
				break;
			default:
				bRet = false;
		}

		return bRet;
	}
	public boolean isBrick(int x, int y) {
		char key = getCharInStg(x, y);
		
		// 'p' counts as a brick here, so bricks next to 'p' cells are shaped as if joined to them.
		return key == 'a' || key == 'p';
	}
	public boolean isBrickOnly(int x, int y) {
		return getCharInStg(x, y) == 'a';
	}
	
	/**
	 * Walks right from x, then left from x, across a run of 'p' cells and returns true if either
	 * run ends on an 'a'; for row "a p p g" with x = 2 the left walk passes two 'p' and reaches
	 * 'a'. If (x, y) itself is 'a' the first step returns true.
	 */
	public boolean isConnectedToBrick(int x, int y) {
		boolean bRet = false;
		for (int i = x; i < MAX_STGWIDTH; i++) {
			char key = getCharInStg(i, y);
			if (key == 'p') {
				continue;
			} else if (key == 'a') {
				return true;
			} else {
				break;
			}			
		}
		for (int i = x; i >= 0; i--) {
			char key = getCharInStg(i, y);
			if (key == 'p') {
				continue;
			} else if (key == 'a') {
				return true;
			} else {
				break;
			}			
		}
		
		return bRet;
	}
	
	public void printOneLine(int y) {
		int posy;
		
		int blankNo;
		
		// Tiles with sx 64 cover two cells, so the loop skips the next x after drawing one; an 'o'
		// at x = 5 is drawn 64 pixels wide at pixel 160 and x = 6 is never read.
		for (int x = 0; x < MAX_STGWIDTH; x++) {
			boolean bNoPrint = false;
			int sx = 64;
			int charNo = 42;
			boolean bFlipX = false;
			char charStg = getCharInStg(x, y); 
			switch(charStg) {
				case 'a':
					sx = 32;
					// Edge columns pick their shape from the single inner neighbour, and the
					// bottom row of both edges is always BRICK_7.
					if (x == 0) {
						if (isBrick(x + 1, y)) {
							charNo = BRICK_1;
						} else {
							charNo = BRICK_2;
						}
						
						// if stage's end line
						if (y == MAX_STGHEIGHT - 1) {
							charNo = BRICK_7;
						}
					} else if (x == MAX_STGWIDTH - 1) {
						if (isBrick(x - 1, y)) {
							charNo = BRICK_1;
						} else {
							charNo = BRICK_2;
						}
						
						if (y == MAX_STGHEIGHT - 3 && isBrick(x - 1, y)) {
							charNo = BRICK_7;
						}
						if (y == MAX_STGHEIGHT - 3 && !isBrick(x - 1, y)) {
							charNo = BRICK_3;
						}						
						
						// if stage's end line
						if (y == MAX_STGHEIGHT - 1) {
							charNo = BRICK_7;
						}
					} else if (!isBrick(x - 1, y) && !isBrick(x + 1, y)) {
						charNo = BRICK_5;					
					} else if (isBrick(x - 1, y) && !isBrick(x + 1, y)) {
						charNo = BRICK_4;					
					} else if (!isBrick(x - 1, y) && isBrick(x + 1, y)) {
						charNo = BRICK_3;					
					} else if (isBrick(x - 1, y) && isBrick(x + 1, y)) {
						charNo = BRICK_7;				
					} else {
						charNo = BRICK_7;
					}
					
					break;
				case 'b':
					// In RENDERTYPE_RUN item cells are left undrawn; edit and capture types show
					// them.
					if (renderType == RENDERTYPE_RUN) {
						bNoPrint = true;
					}
					sx = 64;
					charNo = 49; 
					break;
				case 'e':
					if (renderType == RENDERTYPE_RUN) {
						bNoPrint = true;
					}
					sx = 64;
					charNo = 34;
					break;
				case 'o':
					if (renderType == RENDERTYPE_RUN) {
						bNoPrint = true;
					}
					sx = 64;
					// The fruit tile cycles with the stage: stage 1 gives ITEMCHARS_STARTNO and
					// stage ITEMCHARS_MAX + 1 wraps back to it.
					charNo = ((stageNo - 1) % Utils.ITEMCHARS_MAX) + Utils.ITEMCHARS_STARTNO; 
					break;
				case 'l':
					if (renderType == RENDERTYPE_RUN) {
						bNoPrint = true;
					}
					sx = 64;
					charNo = 46;
					break;
				case 'r':
					if (renderType == RENDERTYPE_RUN) {
						bNoPrint = true;
					}
					sx = 64;
					charNo = 0;
					
					if (renderType == RENDERTYPE_CAPTURESTAGE || renderType == RENDERTYPE_CAPTURESTAGE_BIG) {
						charNo = 46;
					}
					
					break;
				case 's':
					if (renderType == RENDERTYPE_RUN) {
						bNoPrint = true;
					}
					sx = 64;
					charNo = 24; 
					break;
				case 'p':
					if (isConnectedToBrick(x, y)) {
						charNo = BRICK_9;				
					} else {
						charNo = BRICK_8;
					}
					sx = 32;
					break;
				case 't':
					if (renderType == RENDERTYPE_RUN) {
						bNoPrint = true;
					}
					sx = 64;
					charNo = 24; 
					bFlipX = true;
					break;
				case 'v':
					if (renderType == RENDERTYPE_RUN) {
						bNoPrint = true;
					}
					sx = 64;
					charNo = 20;
					bFlipX = true;
					break;
				case 'u':
					if (renderType == RENDERTYPE_RUN) {
						bNoPrint = true;
					}
					sx = 64;
					charNo = 20;
					bFlipX = false;
					break;
				case 'g':
					charNo = 45;
					sx = 32;
					break;
				case 'h':
					charNo = 47;
					sx = 32;
					break;
				default:
					break;
			}
			
			// Flips the row so y = 0 lands at the top: row 0 gives 10 * 64 - 8 = 632 and row 10
			// gives -8; the horizontal pixel is x * 32.
			posy = (MAX_STGHEIGHT - 1) * 64 - y * 64 - 8;
			
			// Blank background tile
			if (renderType != RENDERTYPE_RUN) {
				if (renderType == RENDERTYPE_EDIT) {
					blankNo = 41;
				} else {
					blankNo = 41;
				}
					
				rt.setSrcBitmap(charsBM);
				sprChar.setTextureRect(Utils.getRect_Chars(blankNo, sx, 64));
				sprChar.setPosition(x * 64 / 2, posy);
				sprChar.setAnchorPoint(0, 0);
				rt.visit(sprChar);
			}
			
			if (!bNoPrint) {
				if (charNo < BRICK_1) {
					rt.setSrcBitmap(charsBM);
					sprChar.setTextureRect(Utils.getRect_Chars(charNo, sx, 64));
					sprChar.setAnchorPoint(0, 0);
					sprChar.setPosition(x * 64 / 2, posy);
					sprChar.setFlipX(bFlipX);
					rt.visit(sprChar);
					
				} else {
					rt.setSrcBitmap(bricksBM);
					// Adds a per-stage band offset of nine tiles: (stageNo - 1) / (MAX_STAGES /
					// 10) picks the band, so stage 1 uses offsets 0 to 8 and BRICK_7 becomes tile
					// 6.
					charNo = charNo - BRICK_1 + ((stageNo - 1) / (AppData.MAX_STAGES / 10)) * 9;
					sprBrick.setTextureRect(Utils.getRect_Bricks(charNo, sx, 64));
					sprBrick.setAnchorPoint(0, 0);

					// In run mode a darkened copy is drawn 10 pixels right and down first as a
					// shadow, then the normal brick goes over it; the color taken from sprChar is
					// put back on sprBrick.
					ccColor3B oldColor = sprChar.getColor();
					if (renderType == RENDERTYPE_RUN) {
						sprBrick.setPosition(x * 64 / 2 + 10, posy - 10);
						sprBrick.setColor(ccColor3B.ccc3(80, 80, 80));
						rt.setDark(true);
						rt.visit(sprBrick);
					}
					sprBrick.setColor(oldColor);
					rt.setDark(false);
					sprBrick.setPosition(x * 64 / 2, posy);
					sprBrick.setFlipX(bFlipX);
					rt.visit(sprBrick);
				}
			}
			if (sx == 64) {
				x += 1;
			}
		}
		
	}
	
	/**
	 * Rows are drawn first, then a column just right of the grid at pixel 960 (30 * 32).
	 */
	public void printAll() {
		
		for (int i = 0; i < MAX_STGHEIGHT; i++) {
			printOneLine(i);
		}
		
		rt.setSrcBitmap(charsBM);
		// Bottom right box
		if (renderType != RENDERTYPE_RUN) {
			sprChar.setTextureRect(Utils.getRect_Chars(41, 64, 64));
			sprChar.setPosition(30 * 64 / 2, 64 * 2 -  8);
			rt.visit(sprChar);
	
			sprChar.setPosition(30 * 64 / 2, 64 -  8);
			rt.visit(sprChar);
			sprChar.setPosition(30 * 64 / 2, 0 -  8);
			rt.visit(sprChar);
		}
		
		rt.setSrcBitmap(bricksBM);
		// Each of the five extra bricks follows the same pattern as printOneLine: an optional
		// run-mode shadow offset by 10, then the brick at full white color.
		sprBrick.setTextureRect(Utils.getRect_Bricks(BRICK_7 - BRICK_1 + ((stageNo - 1) / (AppData.MAX_STAGES / 10)) * 9, 64, 64));
		if (renderType == RENDERTYPE_RUN) {
			sprBrick.setPosition(30 * 64 / 2 + 10, 2 * 64 - 18);
			sprBrick.setColor(ccColor3B.ccc3(80, 80, 80));
			rt.setDark(true);
			rt.visit(sprBrick);
		}
		sprBrick.setPosition(30 * 64 / 2, 2 * 64 - 8);
		sprBrick.setColor(ccColor3B.ccc3(255, 255, 255));
		rt.setDark(false);
		rt.visit(sprBrick);

		sprBrick.setTextureRect(Utils.getRect_Bricks(BRICK_7 - BRICK_1 + ((stageNo - 1) / (AppData.MAX_STAGES / 10)) * 9, 64, 64));
		if (renderType == RENDERTYPE_RUN) {
			sprBrick.setPosition(30 * 64 / 2 + 10, 0 * 64 - 18);
			sprBrick.setColor(ccColor3B.ccc3(80, 80, 80));
			rt.setDark(true);
			rt.visit(sprBrick);
		}
		sprBrick.setPosition(30 * 64 / 2, 0 * 64 - 8);
		sprBrick.setColor(ccColor3B.ccc3(255, 255, 255));
		rt.setDark(false);
		rt.visit(sprBrick);
		
		sprBrick.setTextureRect(Utils.getRect_Bricks(BRICK_1 - BRICK_1 + ((stageNo - 1) / (AppData.MAX_STAGES / 10)) * 9, 64, 64));
		if (renderType == RENDERTYPE_RUN) {
			sprBrick.setPosition(30 * 64 / 2 + 32 + 10, 2 * 64 - 18);
			sprBrick.setColor(ccColor3B.ccc3(80, 80, 80));
			rt.setDark(true);
			rt.visit(sprBrick);
		}
		sprBrick.setPosition(30 * 64 / 2 + 32, 2 * 64 - 8);
		sprBrick.setColor(ccColor3B.ccc3(255, 255, 255));
		rt.setDark(false);
		rt.visit(sprBrick);

		sprBrick.setTextureRect(Utils.getRect_Bricks(BRICK_2 - BRICK_1 + ((stageNo - 1) / (AppData.MAX_STAGES / 10)) * 9, 64, 64));
		if (renderType == RENDERTYPE_RUN) {
			sprBrick.setPosition(30 * 64 / 2 + 32 + 10, 1 * 64 - 18);
			sprBrick.setColor(ccColor3B.ccc3(80, 80, 80));
			rt.setDark(true);
			rt.visit(sprBrick);
		}
		sprBrick.setPosition(30 * 64 / 2 + 32, 1 * 64 - 8);
		sprBrick.setColor(ccColor3B.ccc3(255, 255, 255));
		rt.setDark(false);
		rt.visit(sprBrick);

		sprBrick.setTextureRect(Utils.getRect_Bricks(BRICK_7 - BRICK_1 + ((stageNo - 1) / (AppData.MAX_STAGES / 10)) * 9, 64, 64));
		if (renderType == RENDERTYPE_RUN) {
			sprBrick.setPosition(30 * 64 / 2 + 32 + 10, 0 * 64 - 18);
			sprBrick.setColor(ccColor3B.ccc3(80, 80, 80));
			rt.setDark(true);
			rt.visit(sprBrick);
		}
		sprBrick.setPosition(30 * 64 / 2 + 32, 0 * 64 - 8);
		sprBrick.setColor(ccColor3B.ccc3(255, 255, 255));
		rt.setDark(false);
		rt.visit(sprBrick);
	}
	
	public void setFruitNo(int stageNo) {
		// Wraps stage numbers above MAX_STAGES: MAX_STAGES + 1 becomes 2; this drives both the
		// fruit tile and the brick band.
		if (stageNo > AppData.MAX_STAGES) {
			stageNo = (stageNo % (AppData.MAX_STAGES)) + 1;
		}
		this.stageNo = stageNo;
	}
	
	public Bitmap getStageImage() {
		rt.begin();
		printAll();
		rt.end();

		// Both source bitmaps are recycled and nulled once the image is in the buffer.
		bricksBM.recycle();
		bricksBM = null;
		charsBM.recycle();
		charsBM = null;
		
		return rt.getBitmapFromBuffer();
	}
	
	public Bitmap getStageImageData() {
		int targetImageWidth = 70;
		int targetImageHeight = 45;
		
		Bitmap tempBM = getStageImage();
		
		// Scales the whole buffer into 70 by 45 over a black fill; the full-size bitmap is
		// recycled and the small one is returned in its place.
		if (renderType != RENDERTYPE_CAPTURESTAGE_BIG) {
			Bitmap outputBM = Bitmap.createBitmap(targetImageWidth, targetImageHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(outputBM);
			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawARGB(255, 0, 0, 0);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
			Rect rectSrc = new Rect();
			Rect rectDst = new Rect();
			rectSrc.left = 0;
			rectSrc.top = 0;
			rectSrc.right = tempBM.getWidth();
			rectSrc.bottom = tempBM.getHeight();
			rectDst.left = 0;
			rectDst.top = 0;
			rectDst.right = targetImageWidth;
			rectDst.bottom = targetImageHeight;
			canvas.drawBitmap(tempBM, rectSrc, rectDst, paint);
			
			tempBM.recycle();
			tempBM = outputBM;
		}
		
		return tempBM;
	}
}
