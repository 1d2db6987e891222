/*
 * Holds shared game constants and static helpers: sprite-sheet lookups that cut fixed cells out of
 * cached textures, a rectangle overlap test, and a text codec for stages. compressStage packs an
 * owner name and stage string, deflates it with compress, turns the bytes into text with
 * convertUTF8 and appends a version character, a length character and a marker. deCompressTweet
 * reverses those steps through UTF8toData and decompress, while isStageTweet and getTitleOfStage
 * read the same trailer without inflating anything. preparePoints must run before m_points is
 * read, since the array is only created there.
 */
package com.melrorix.daringraccoon.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;

import com.melrorix.daringraccoon.AppData;

public class Utils {
	
	public static final int ITEMCHARS_MAX		= 30;
	public static final int ITEMCHARS_STARTNO	= 70;
	
	public static final float STAGELAYER_X = 164.0f;
	public static final float STAGELAYER_Y = 136.0f;
	public static final float STAGELAYER_SCALE_IN = 1.0f;
	public static final float STAGELAYER_SCALE_OUT = 0.8f;
	
	public static final int D_charWidth	 = 64;
	public static final int D_charHeight	 = 64;
	public static final int D_charWidth2	 = 32;
	public static final int D_charHeight2 = 32;
	public static final int D_char1Width	 = 68;
	public static final int D_char1Height = 68;
	public static final int D_charsX = 10;
	public static final int D_charsX_Brick = 9;
	
	public static final String FONT_SCOREBOARD = "dr/COONFont.png";
	public static final int FONTSIZE_SCOREBOARD = 20;
	
	public static final float ScreenWidth = 960.0f;
	public static final float ScreenHeight = 640.0f;
	public static final int IMAGE_SCALING_SIZE = 700;
	
	public static final String NSL_MSG_FONTNAME = "verdana";
	
	public static final int MAX_TIMERCOUNT = 12000;
	
	/**
	 * Each key code is a distinct power of two, so several held keys can be ORed into one int mask
	 * and tested with &.
	 */
	public final static int VK_LEFT		= 1;
	public final static int VK_RIGHT	= 2;
	public final static int VK_UP		= 4;
	public final static int VK_DOWN		= 8;
	public final static int VK_JUMP		= 16;
	
	public final static int MENU_NOTREADY	= 0;
	public final static int MENU_READYTOINPUT	= 1;
	public final static int MENU_CHOSEN	= 2;

	// メッセージ
	public static final int MAX_SYMBOLS_COUNT_IN_TEXT_VIEW_WITH_IMAGE = 100;
	public static final int MAX_SYMBOLS_COUNT_IN_TEXT_VIEW = 140;

	public static final int MAX_N_POINTS = 24;
	/**
	 * Stays null until preparePoints runs, so readers must come after that call.
	 */
	public static CCSpriteFrame m_points[];

	/**
	 * Uses strict comparisons, so rectangles that only share an edge do not count: t spanning x
	 * 0..10 and r starting at x 10 give 10 > 10, which is false.
	 */
	public static boolean IntersectsRect(CGRect t, CGRect r) {
		return (CGRect.maxX(t) > r.origin.x && t.origin.x < CGRect.maxX(r) && CGRect.maxY(t) > r.origin.y && t.origin.y < CGRect.maxY(r));
	}

	
	/**
	 * The shared texture cache keys on the file name, so every call after the first gets the
	 * texture already loaded.
	 */
	public static CCTexture2D getTexture_Bricks(){
		return CCTextureCache.sharedTextureCache().addImage("dr/ppkbricks.png");
	}

	/**
	 * Cell n sits in a 9-column grid with a 68-pixel pitch but is cut 64x64, leaving a 4-pixel
	 * gap; for n = 20 the column and row are both 2, giving x = 136, y = 136.
	 */
	public static CGRect getRect_Bricks(int n){
		return CGRect.make((n % Utils.D_charsX_Brick) * D_char1Width, (n / Utils.D_charsX_Brick) * D_char1Height, D_charWidth, D_charHeight);
	}

	/**
	 * Same grid position as the one-argument form, but the width and height from the cell's
	 * top-left corner are chosen by the caller.
	 */
	public static CGRect getRect_Bricks(int n, int w, int h){
		return CGRect.make((n % Utils.D_charsX_Brick) * D_char1Width, (n / Utils.D_charsX_Brick) * D_char1Height, w, h);
	}

	public static CCSprite createSprite_Bricks(int n){
		CCSprite spr = CCSprite.sprite(Utils.getTexture_Bricks());
		spr.setTexture(Utils.getTexture_Bricks());
		spr.setTextureRect(Utils.getRect_Bricks(n));
		return spr;
	}

	public static CCSprite createSprite_Bricks(int n, int w, int h){
		CCSprite spr = CCSprite.sprite(Utils.getTexture_Bricks());
		spr.setTextureRect(Utils.getRect_Bricks(n, w, h));
		return spr;
	}

	public static CCTexture2D getTexture_Chars(){
		return CCTextureCache.sharedTextureCache().addImage("dr/ppkchars.png");
	}

	/**
	 * Same pitch as the brick sheet but 10 columns wide: n = 23 maps to column 3, row 2, so x =
	 * 204, y = 136.
	 */
	public static CGRect getRect_Chars(int n){
		return CGRect.make((n % Utils.D_charsX) * D_char1Width, (n / Utils.D_charsX) * D_char1Height, D_charWidth, D_charHeight);
	}

	public static CGRect getRect_Chars(int n, int w, int h){
		return CGRect.make((n % Utils.D_charsX) * D_char1Width, (n / Utils.D_charsX) * D_char1Height, w, h);
	}

	public static CCSprite createSprite_Chars(int n){
		CCSprite spr = CCSprite.sprite(Utils.getTexture_Chars());
		spr.setTextureRect(Utils.getRect_Chars(n));
		return spr;
	}

	public static CCSprite createSprite_Chars(int n, int w, int h){
		CCSprite spr = CCSprite.sprite(Utils.getTexture_Chars());
		spr.setTextureRect(Utils.getRect_Chars(n, w, h));
		return spr;
	}

	/**
	 * Allocates one slot more than it fills: indexes 0 to 23 get frames s1.png to s24.png and the
	 * last slot stays null. Frames are looked up, not loaded, so they need to be in the shared
	 * frame cache already.
	 */
	public static void preparePoints(){

		m_points = new CCSpriteFrame[MAX_N_POINTS + 1];
		for (int i = 0; i < MAX_N_POINTS; i++){
			m_points[i] = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(String.format("s%d.png", i + 1));
		}
	}


	public static CCTexture2D getTextureByFile(String fn){
		return CCTextureCache.sharedTextureCache().addImage(fn);
	}
	
	/*
	 *  Decodes text produced by convertUTF8 back into binary data; returns 0 on invalid input
	 */
	public static int UTF8toData(byte text[], byte []data, int maxbuf){
		
		// pos counts the bytes written and is the return value; each branch checks room for its
		// output plus the trailing zero, so a full buffer returns 0 rather than writing past the
		// end.
		int pos = 0;
		char c;
    	int inpos = 0;
    	while(text.length > inpos){
    		c = (char)(text[inpos] & 0x00ff);
    		
    		// bytes 0x00-0x07
    		if (c >= 'A' && c <= 'H'){
    			if (pos + 1 >= data.length) return 0;
    			data[pos] = (byte)(c - 'A');
    			inpos++;
    			pos++;
    			continue;
    		}
    		
    		// unicode ff
    		if (c == '@'){
    			if (pos + 2 >= data.length) return 0;
    			data[pos] = (byte)0xFE;
    			pos++;
    			data[pos] = (byte)0xFF;
    			pos++;
    			inpos++;
    			continue;
    		}
    		
    		// 特殊文字
    		if (c >= 'P' && c <= '_'){
    			if (pos + 1 >= data.length) return 0;
    			data[pos] = (byte)(c + 128);
    			pos++;
    			inpos++;
    			continue;
    		}
    		
    		// 2byte
            if( ((c & 0xe0) == 0xc0) )		/* 110x-xxxx */
            {
                if (inpos + 1 >= text.length || pos + 2 >= data.length) return 0;
                char c1 = (char)(text[inpos + 1] & 0x00ff);
                // Rebuilds two bytes from a two-byte sequence: the lead's bits 4 to 2 give the
                // first byte, and its low two bits join the continuation's six bits in the second.
                data[pos] = (byte)((c & 0x1f) >> 2);pos++;
                data[pos] = (byte)(((c & 0x03) << 6) | (c1 & 0x3f));pos++;
                inpos++;
                inpos++;
                continue;
            } else
	            // 3byte
	            if( ((c & 0xe0) == 0xe0) )		/* 111x-xxxx */
	            {
	                if (inpos + 2 >= text.length || pos + 2 >= data.length) return 0;
	                char c1 = (char)(text[inpos + 1] & 0x00ff);
	                char c2 = (char)(text[inpos + 2] & 0x00ff);
	
	                // Inverse of the three-byte form from convertUTF8: the lead's low nibble and
	                // the next byte's upper six bits give the high byte, and the rest give the low
	                // byte, so E1 88 B4 yields 0x12 then 0x34.
	                data[pos] = (byte)(((c << 4)  & 0xf0) + (( c1 & 0x3f) >> 2));pos++;
	                data[pos] = (byte)(((c1 & 0x03) << 6) + (c2 & 0x3f));pos++;
	                inpos++;
	                inpos++;
	                inpos++;
	                continue;
	            } else {
            		// Any other character, including ASCII outside A to H, @ and P to _, or a
            		// stray continuation byte, rejects the whole text.
            		return 0;
	            }
    	}		
    	// Empty text also ends with pos 0, so 0 means both failure and no data; the zero written
    	// after the last byte is a terminator and is not counted.
    	if (pos >= data.length) return 0;
    	data[pos] = 0;
    	return pos;
	}

	/*
	 *  Encodes binary data as UTF-8 text that UTF8toData can read back
	 */
	public static int convertUTF8(byte[]data, byte []buffer, int len)
	{
		int b;
		char c, c2 = 0;
		int pos = 0;
		// Reads len bytes and writes to buffer with no size check, so buffer must hold up to about
		// 1.5 bytes per input byte plus a terminator.
		for (int i = 0; i < len; i++){
			b = data[i] & 255;
			c = (char)b;
			// Bytes 0 to 7 become the single letters A to H, each using one input byte.
			if (c >= 0 && c <= 7){
				buffer[pos] = (byte)(c + 'A');pos++;
				continue;
			}
    		// A byte 0xD8 to 0xDF would start a pair in the UTF-16 surrogate range, which cannot
    		// stand as text, so it is sent alone as X to _ (0x58 to 0x5F).
    		if (c >= 0xd8 && c <= 0xdf){
    			buffer[pos] = (byte)(c - 128);pos++;
    			continue;
    		}
			
    		// The next byte becomes the low half of a 16-bit pair; past the end of data the index
    		// error is swallowed and the pair takes 0, so an odd trailing byte is still encoded.
    		b = 0;
			try {
				b = data[i + 1] & 255;
			} catch (Exception e){
				
			}
			c2 = (char)((c << 8) + b);
			if (c2 >= 0x80 && c2 <= 0x7FF){
		       buffer[pos] = (byte)(0xC0 | ((c2 >> 6)&0x1F));pos++;
		       buffer[pos] = (byte)(0x80 | (c2 & 0x3F));pos++;
		       i++;
		       continue;
			}
			
			c2 = (char)((c << 8) + b);
			// The pair FE FF would give the byte-order mark character, so it is written as a
			// single @ instead.
			if (c2 == 0xFEFF) {
		        buffer[pos] = 0x40;pos++;
		        i++;
		        continue;
			}
			// Every remaining pair becomes a three-byte UTF-8 sequence: 0x12 0x34 gives c2 =
			// 0x1234, written as E1 88 B4, and both input bytes are consumed.
			if (c2 >= 0x0320 && c2 <= 0xFFff){
		          buffer[pos] = (byte)(0xE0 | ((c2 >> 12)&0x0F));pos++;
		          buffer[pos] = (byte)(0x80 | ((c2 >> 6)&0x3F));pos++;
		          buffer[pos] = (byte)(0x80 | (c2 & 0x3F));pos++;
		          i++;
		          continue;
		        }
    	}		
    	buffer[pos] = 0;
    	return pos;
	}

	
	/*
	 *  Checks whether the text carries an encoded stage
	 */
	public static boolean isStageTweet(String str) {

		int nr, dataLen;
		
		// The character just before the marker holds, as its code value, the length of the encoded
		// data; the text must be long enough for that data plus the trailer, so a length of 30
		// needs at least 45 characters.
		nr = str.lastIndexOf(" @DaringRaccoon");
		if (nr <= 0 || str.length() < 20)
			return false;
		
		dataLen = str.charAt(nr - 1);
		if (dataLen + 14 + 1 <= str.length()){
		} else return false;
			return true;
	}

	/*
	 *  タイトルを取得
	 */
	public static String getTitleOfStage(String str) {

		if (str == null) return null;
		if (str.length() > 300 || str.length() < 20) return null;
		// Reads the same layout that deCompressTweet reads: title, encoded data, version
		// character, length character, then the marker.
		int nr = str.lastIndexOf(" @DaringRaccoon");
		if (nr == -1)
			return null;
		if (nr <= 10) return null;
		
		int dataLen = str.charAt(nr - 1);
		
		// The version is stored as 'a' plus the number; a newer stage gets a fixed notice string
		// in place of a title, and an older one gets null.
		int ver = str.charAt(nr - 2) - 'a';
		if (ver > AppData.STAGE_VERSION) return "Higher Version. Upgrade this App!!";
		if (ver < AppData.STAGE_VERSION) return null;
		// The title runs up to the start of the data: with the marker at 50 and a length of 30,
		// data fills 18 to 47, the version is at 48, the length at 49, and the title is characters
		// 0 to 17. It must be 1 to 129 characters long.
		if (nr - dataLen - 2 < 1 || nr - dataLen - 2 >= 130) return null;
		return str.substring(0, nr - dataLen - 2);
	}
	
    /**
     * Returns null on any failure, including truncated or malformed input, rather than throwing.
     */
    public final static byte[] decompress(byte[] input) {  

        Inflater inflator = new Inflater();  

        inflator.setInput(input);  
  
        ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);  
  
        byte retbuf[] = null;  
        byte[] buf = new byte[1024];  
  
        try {  
            while (true) {  
                int count = inflator.inflate(buf);  
  
                // Stops only when the stream reports finished; a zero count without that means
                // more input or a dictionary is needed, and the thrown exception turns this into a
                // null result.
                if (count == 0 && inflator.finished()) {  
                    retbuf = bos.toByteArray();  
                    break;  
                }  
  
                if (count == 0) {  
                    throw new RuntimeException("bad zip data, size:" + input.length);  
                }  
                bos.write(buf, 0, count);  
            }  
  
        } catch (Throwable e) {
        	retbuf = null;
        } finally {  
            // end frees the inflater's native memory on every path.
            inflator.end();  
        }  
        return retbuf;  

    }  
    
    public final static byte[] compress(byte[] input) {
        Deflater d = new Deflater();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
        DeflaterOutputStream dout = new DeflaterOutputStream(bos, d);

        byte retbuf[] = null;

        try {
	        dout.write(input);
	        // close finishes the deflate stream, so the final block is written before bos is read.
	        dout.close();
	        retbuf = bos.toByteArray();
        } catch (IOException e){
        	retbuf = null;
        }
        // A Deflater passed to DeflaterOutputStream is not ended by its close, so it is ended
        // here.
        d.end();
        
        return retbuf;
    }
    
	/*
	 *  Decodes a stage (title, owner and data) from the text
	 */
	public static rowStage deCompressTweet(String str) {

		int nr;
		
		if (str == null) return null;
		if (str.length() > 300 || str.length() < 20) return null;
		
		rowStage aStage = new rowStage(-1);
		aStage.TYPE = rowStage.ROWSTAGE_TWITTERSTAGE;
		byte[]comptxt = new byte[900];
		
		nr = str.lastIndexOf(" @DaringRaccoon");
		if (nr == -1)
			return null;
		if (nr <= 10) return null;
		
		int dataLen = str.charAt(nr - 1);
		
		int ver = str.charAt(nr - 2) - 'a';
		if (ver > AppData.STAGE_VERSION) return null;
		if (ver < AppData.STAGE_VERSION) return null;
		if (nr - dataLen - 2 < 1 || nr - dataLen - 2 >= 130) return null;
		aStage.TITLE = str.substring(0, nr - dataLen - 2);
		
		// Only the data section is decoded: its UTF-8 bytes go back through UTF8toData into the
		// 900-byte buffer, and a zero result rejects the text.
		String s = str.substring(nr - dataLen - 2, nr - 2);
		int ret;
		try {
			ret = UTF8toData(s.getBytes("UTF-8"), comptxt, 400);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}
		if (ret == 0) return null;
		byte []comp = new byte[ret];
		for (int cc = 0; cc < ret; cc++)
			comp[cc] = comptxt[cc];
		byte []decomp = decompress(comp);
		if (decomp == null) return null;
		int decompLength = decomp.length;
		if (decompLength == 0) return null;
		
		// The inflated bytes start with 'a' plus the owner name length, then the name, then the
		// stage string; lengths 1 to 15 that fit inside the data are accepted. Both strings use
		// the platform default charset.
		int ownerlen = decomp[0] - 'a';
		if (ownerlen > 15 || ownerlen <= 0 || ownerlen >= decompLength) return null;
		aStage.OWNER = new String(decomp, 1, ownerlen);
		aStage.STAGE = new String(decomp, ownerlen + 1, decompLength - ownerlen - 1);
		
		return aStage;
	}
	
	public static String compressStage(rowStage aStage, String sName){
		byte[]data=null;
		if (aStage == null) return null;
		// Builds the payload that deCompressTweet reads back: for a three-letter owner name the
		// first character is 'd', since 'a' + 3 is 'd'.
		String strData = String.format("%c%s%s", sName.length() + 'a', sName, aStage.STAGE);
		
		int n;
		byte[]utf8txt = new byte[1000];
		String str;
		try {
			 data = compress(strData.getBytes("UTF-8"));
			 // utf8txt holds 1000 bytes, and pairs expand to three bytes, so deflated data beyond
			 // roughly 660 bytes does not fit.
			 n = convertUTF8(data, utf8txt, data.length);
			 str = new String(utf8txt, 0, n, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} 
		// The length character is str.length(), a count of chars rather than bytes, because the
		// reader slices by char index; the version character is 'a' plus the current stage
		// version, and a suffix follows the marker after a space.
		return String.format("%s%c%c%s %s", str, 'a' + AppData.STAGE_VERSION, str.length(), " @DaringRaccoon", "http://bit.ly/PDyQKB");

	}

}
