/*
 * Holds a bitmap together with the name it was loaded under.
 */
package com.melrorix.daringraccoon.download;

import android.graphics.Bitmap;

public class resultC {
	public Bitmap bm;
	public String name;
}
