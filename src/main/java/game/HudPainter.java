package game;

import javax.microedition.lcdui.Graphics;

import unnamed.Camera;

/**
 * What the fights put on the HUD layer: the damage, experience, gold and material gains that rise
 * over the actors for a moment. GameCanvas paints them over the panels and drops them with the map.
 */
public class HudPainter {

	// per number: map x, y (pixels), colour and frames left; texts holds what is shown
	private static int[][]		marks	= new int[12][4];
	private static String[]		texts	= new String[12];
	private static int			next;

	/**
	 * This shows text rising from the map point (x, y) for 16 frames. When all rows are taken the
	 * oldest is replaced.
	 */
	public static void add(String text, int x, int y, int color) {
		int i = next;
		next = (next + 1) % texts.length;
		texts[i] = text;
		marks[i][0] = x;
		marks[i][1] = y;
		marks[i][2] = color;
		marks[i][3] = 16;
	}

	/**
	 * This draws the numbers, 2 px higher each frame, and drops those that have run out.
	 */
	public static void paint(Graphics g) {
		g.setClip(0, 0, 240, 320);
		for (int i = 0; i < texts.length; i++) {
			if (texts[i] == null) {
				continue;
			}
			int[] m = marks[i];
			Util.drawString(g, texts[i], m[0] - Camera.x, m[1] - Camera.y - (16 - m[3]) * 2, Graphics.BOTTOM | Graphics.HCENTER, m[2], 0);
			if (--m[3] <= 0) {
				texts[i] = null;
			}
		}
	}

	public static void release() {
		for (int i = 0; i < texts.length; i++) {
			texts[i] = null;
		}
		next = 0;
	}
}
