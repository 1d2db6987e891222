/*
 * Plain data row for one stage: its number, kinds, title, owner, stage string and an optional
 * image, with the ROWSTAGE constants naming the kinds. The constructor sets only the number and
 * defaults; callers such as deCompressTweet fill the rest.
 */
package com.melrorix.daringraccoon.utils;

import android.graphics.Bitmap;

public class rowStage {

	public final static int ROWSTAGE_TESTSTAGE = 0;
	public final static int ROWSTAGE_COONSTAGE = 1;
	public final static int ROWSTAGE_BUILTSTAGE = 2;
	public final static int ROWSTAGE_TWITTERSTAGE = 3;
	public final static int ROWSTAGE_ALL = 4;
	public final static int ROWSTAGE_BUILDINGSTAGE = 5;

	public int NUM;
	public int stageType;	// Rowのタイプ
	public int TYPE;
	public String TITLE;
	public int STGNO;
	public String CREATED;
	public String OWNER;
	public String STAGE;
	public int TS;
	public int BS;
	public int CU;
	public int	TEST;
	// ＋Bitmap, +フラグ
	public Bitmap BLOBIMG;
	public boolean isFilled;
	
	public rowStage(int n){
		NUM = n;
		stageType = ROWSTAGE_TESTSTAGE;
		BLOBIMG = null;
		isFilled = false;
	}
	
}
