package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plain one-line text in the current font.
 */
public class TextPainter {

	public static void drawText(Graphics g, String s, int x, int y, int anchor, int color) {
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}
}
