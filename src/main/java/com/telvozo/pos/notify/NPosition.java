package com.telvozo.pos.notify;

/**
 * The corners of the screen where a notification can show.
 */
public enum NPosition {

	BOTTOM_RIGHT(1, 1);

	/** 0 puts the window at the left or top edge, 1 at the right or bottom edge. */
	final int column, row;

	NPosition(int column, int row) {
		this.column = column;
		this.row = row;
	}

}
