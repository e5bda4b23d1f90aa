// Stand-in for the xUtils 2 library class BitmapDisplayConfig, written for this project.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
