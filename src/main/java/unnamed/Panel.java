package unnamed;

import javax.microedition.lcdui.Graphics;

import game.Util;

/**
 * Text in boxes: single lines, wrapped text with '&' as a line break and a scroll offset, and
 * filled boxes. Rects are {x, y, width, height}; the layout rects of StartupTask are in scrolled
 * layout space and are shifted by its view offset here.
 */
public class Panel {

	// the colour of the menu labels
	private static final int	LABEL_COLOR	= 14089984;

	// a line at x, y with a shadow colour (-1 = none)
	public static void drawText(Graphics g, String s, int x, int y, int color, int shadowColor, int anchor) {
		Util.drawString(g, s, x, y, anchor, color, shadowColor);
	}

	/**
	 * This draws a label in a layout rect: the anchor's LEFT, HCENTER or RIGHT picks the side of
	 * the rect, and the line is centred in its height.
	 */
	public static void drawText(Graphics g, String s, int anchor, short[] rect) {
		int x = rect[0] - StartupTask.offsetX;
		if ((anchor & Graphics.HCENTER) != 0) {
			x += rect[2] / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x += rect[2];
		}
		int y = rect[1] - StartupTask.offsetY + (rect[3] - g.getFont().getHeight()) / 2;
		g.setColor(LABEL_COLOR);
		g.drawString(s, x, y, (anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP);
	}

	/**
	 * This draws s from the left of a layout rect, cut to maxWidth, and returns the width it
	 * used, so the caller can draw after it.
	 */
	public static int measureWidth(Graphics g, String s, int anchor, short[] rect, int maxWidth) {
		int end = s.length();
		while (end > 0 && g.getFont().substringWidth(s, 0, end) > maxWidth) {
			end--;
		}
		String shown = s.substring(0, end);
		drawText(g, shown, anchor, rect);
		return g.getFont().stringWidth(shown);
	}

	/**
	 * This wraps text in the current font to the rect's width ('&' breaks a line), draws it from
	 * scroll px below the rect's top, cut to the rect, and returns the height of the whole text.
	 */
	public static int drawTextBox(Graphics g, String text, int scroll, short[] rect, int anchor, int color, int shadowColor) {
		return drawWrapped(g, text, scroll, rect[0], rect[1], rect[2], rect[3], anchor, color, shadowColor);
	}

	public static int drawWrapped(Graphics g, String text, int scroll, int x, int y, int w, int h, int anchor, int color, int shadowColor) {
		String[] lines = Util.wrapText(text, g.getFont(), w);
		int lx = x;
		if ((anchor & Graphics.HCENTER) != 0) {
			lx += w / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			lx += w;
		}
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		int lh = TextResources.lineHeight;
		for (int i = 0; i < lines.length; i++) {
			int ly = y + scroll + i * lh;
			if (ly + lh > y && ly < y + h) {
				Util.drawString(g, lines[i], lx, ly, (anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP, color, shadowColor);
			}
		}
		g.setClip(cx, cy, cw, ch);
		return lines.length * lh;
	}

	// a box {x, y, width, height} filled with an ARGB colour and framed in border
	public static void fillBox(Graphics g, short[] box, int argb, int border) {
		Util.fillAlphaRect(g, box[0], box[1], box[2], box[3], argb);
		g.setColor(border);
		g.drawRect(box[0], box[1], box[2] - 1, box[3] - 1);
	}
}
