/*
 * Stand-in for the Nokia UI API's DirectUtils (com.nokia.mid.ui), which no registry serves.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

	/** Gives the DirectGraphics that draws through g. */
	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public String toString() {
				return String.valueOf(g);
			}
		};
	}
}
