/*
 * Callback interface that receives a ScrollViewExt with its new and previous scroll positions.
 */
package com.raltaro.snapatt.classes;

public interface ScrollViewListener {
	void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);
}
