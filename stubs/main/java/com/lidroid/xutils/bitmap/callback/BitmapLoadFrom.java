// Stand-in for the xUtils 2 library class BitmapLoadFrom, written for this project.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	URI
}
