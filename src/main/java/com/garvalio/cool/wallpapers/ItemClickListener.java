/*
 * A callback handed the index of the item that was clicked.
 */
package com.garvalio.cool.wallpapers;

public interface ItemClickListener {

	void onItemClick(int index);
}
