package game;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.TextResources;

/**
 * Images, random numbers, text and box drawing, and integer geometry shared by the screens.
 */
public final class Util {

	private static Random		rnd		= new Random();

	// sin of 0..90 degrees, times 1024
	private static final int[]	SIN		= new int[91];

	static {
		for (int i = 0; i <= 90; i++) {
			SIN[i] = (int) (Math.sin(Math.toRadians(i)) * 1024.0 + 0.5);
		}
	}

	/**
	 * This loads /img/NAME.png. A missing image gives a blank (transparent) 1x1 image, so the
	 * screens still draw.
	 */
	public static Image loadImage(String name) {
		try {
			InputStream in = Util.class.getResourceAsStream("/img/" + name + ".png");
			if (in != null) {
				try {
					return Image.createImage(in);
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
		}
		System.out.println("Image missing: " + name);
		return Image.createRGBImage(new int[1], 1, 1, true);
	}

	// a random number from a to b, both included
	public static int random(int a, int b) {
		return a + rnd.nextInt(b - a + 1);
	}

	/**
	 * This breaks text into lines no wider than width. Lines break at spaces, a word wider than
	 * the line is cut, and '&' or '\n' starts a new line.
	 */
	public static String[] wrapText(String text, Font font, int width) {
		Vector lines = new Vector();
		int len = text.length();
		int start = 0;
		while (start <= len) {
			int end = start;
			int lastSpace = -1;
			while (end < len) {
				char ch = text.charAt(end);
				if (ch == '&' || ch == '\n') {
					break;
				}
				if (end > start && font.substringWidth(text, start, end + 1 - start) > width) {
					break;
				}
				if (ch == ' ') {
					lastSpace = end;
				}
				end++;
			}
			if (end >= len || "&\n ".indexOf(text.charAt(end)) >= 0) {
				lines.addElement(text.substring(start, end));
				start = end + 1;
			} else if (lastSpace > start) {
				lines.addElement(text.substring(start, lastSpace));
				start = lastSpace + 1;
			} else {
				lines.addElement(text.substring(start, end));
				start = end;
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	// one line of text; the shadow is drawn 1 px down and right, -1 = none
	public static void drawString(Graphics g, String s, int x, int y, int anchor, int color, int shadowColor) {
		if (shadowColor != -1) {
			g.setColor(shadowColor);
			g.drawString(s, x + 1, y + 1, anchor);
		}
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	// a line centred in the box x, y, width, height, cut at its edges
	public static void drawStringInWidth(Graphics g, String s, int x, int y, int width, int height, int color, int shadowColor) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(x, y, width, height);
		drawString(g, s, x + width / 2, y, Graphics.TOP | Graphics.HCENTER, color, shadowColor);
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * This draws the digits of s from a strip image holding 0 to 9 side by side, each digitWidth
	 * px wide. Other characters leave a gap as wide as a digit.
	 */
	public static void drawNumber(Graphics g, Image strip, String s, int x, int y, int anchor, int digitWidth) {
		int h = strip.getHeight();
		int total = digitWidth * s.length();
		if ((anchor & Graphics.RIGHT) != 0) {
			x -= total;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			x -= total / 2;
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= h;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y -= h / 2;
		}
		for (int i = 0; i < s.length(); i++) {
			int d = s.charAt(i) - '0';
			if (d >= 0 && d <= 9 && (d + 1) * digitWidth <= strip.getWidth()) {
				g.drawRegion(strip, d * digitWidth, 0, digitWidth, h, 0, x + i * digitWidth, y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	// lines one under the other on the canvas's current Graphics, from y down
	public static void drawLines(String[] lines, int x, int y, int color, int shadowColor, int anchor) {
		Graphics g = GameCanvas.graphics;
		g.setFont(TextResources.plainFont);
		for (int i = 0; i < lines.length; i++) {
			drawString(g, lines[i], x, y + i * TextResources.lineHeight, anchor, color, shadowColor);
		}
	}

	/**
	 * This draws a message box across the screen, its bottom at y 214, with the message wrapped
	 * and the soft key labels in its lower corners (null = no label). The labels sit where the
	 * screens take the two-button touches (x 0..45 and 195..240, y 190..214).
	 */
	public static void drawMessageBox(Graphics g, String message, String leftKey, String rightKey, int color, int shadowColor) {
		g.setClip(0, 0, 240, 320);
		g.setFont(TextResources.plainFont);
		String[] lines = wrapText(message, TextResources.plainFont, 220);
		int lh = TextResources.lineHeight;
		int h = lines.length * lh + lh + 20;
		int top = 214 - h;
		fillAlphaRect(g, 0, top, 240, h, -1342177280);
		g.setColor(color);
		g.drawRect(0, top, 239, h - 1);
		for (int i = 0; i < lines.length; i++) {
			drawString(g, lines[i], 120, top + 8 + i * lh, Graphics.TOP | Graphics.HCENTER, color, shadowColor);
		}
		if (leftKey != null) {
			drawString(g, leftKey, 4, 212, Graphics.BOTTOM | Graphics.LEFT, color, shadowColor);
		}
		if (rightKey != null) {
			drawString(g, rightKey, 236, 212, Graphics.BOTTOM | Graphics.RIGHT, color, shadowColor);
		}
	}

	// a rectangle in an ARGB colour, blended over what is drawn, cut to the clip (drawRGB is not
	// clipped by the host)
	public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb) {
		int x0 = Math.max(x, g.getClipX());
		int y0 = Math.max(y, g.getClipY());
		int x1 = Math.min(x + w, g.getClipX() + g.getClipWidth());
		int y1 = Math.min(y + h, g.getClipY() + g.getClipHeight());
		if (x1 <= x0 || y1 <= y0) {
			return;
		}
		int[] row = new int[x1 - x0];
		for (int i = 0; i < row.length; i++) {
			row[i] = argb;
		}
		for (int j = y0; j < y1; j++) {
			g.drawRGB(row, 0, row.length, x0, j, row.length, 1, true);
		}
	}

	/**
	 * This gives the direction of (dx, dy) in degrees, 0..359: 0 points right and 90 down (y grows
	 * down the screen), as cos and sin take it.
	 */
	public static int angle(int dx, int dy) {
		long ax = Math.abs(dx);
		long ay = Math.abs(dy);
		// the smallest a in 0..90 whose tangent reaches ay / ax, or a - 1 when that is nearer
		int a = 0;
		while (a < 90 && ay * SIN[90 - a] > ax * SIN[a]) {
			a++;
		}
		if (a > 0 && ax * SIN[a] - ay * SIN[90 - a] > ay * SIN[91 - a] - ax * SIN[a - 1]) {
			a--;
		}
		if (dx >= 0) {
			return dy >= 0 ? a : (360 - a) % 360;
		}
		return dy >= 0 ? 180 - a : 180 + a;
	}

	// length * cos(angle), angle in degrees
	public static int cos(int length, int angle) {
		return sin(length, angle + 90);
	}

	// length * sin(angle), angle in degrees
	public static int sin(int length, int angle) {
		angle %= 360;
		if (angle < 0) {
			angle += 360;
		}
		int s;
		if (angle <= 90) {
			s = SIN[angle];
		} else if (angle <= 180) {
			s = SIN[180 - angle];
		} else if (angle <= 270) {
			s = -SIN[angle - 180];
		} else {
			s = -SIN[360 - angle];
		}
		return (int) ((long) length * s >> 10);
	}

	// the length of (dx, dy), rounded down
	public static int distance(int dx, int dy) {
		long n = (long) dx * dx + (long) dy * dy;
		long r = (long) Math.sqrt(n);
		while (r * r > n) {
			r--;
		}
		while ((r + 1) * (r + 1) <= n) {
			r++;
		}
		return (int) r;
	}

	// true when (px, py) lies in the rect {x0, y0, x1, y1}, x1 and y1 left out
	public static boolean contains(int px, int py, short[] rect) {
		return px >= rect[0] && px < rect[2] && py >= rect[1] && py < rect[3];
	}

	// true when the rects {x0, y0, x1, y1} overlap
	public static boolean intersects(short[] a, short[] b) {
		return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
	}
}
