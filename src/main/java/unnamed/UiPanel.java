package unnamed;

import javax.microedition.lcdui.Graphics;

import game.Util;

/**
 * The boxes the scenes open behind their text (dialog, options, quest board, pause menu). A box
 * opens by growing from its middle line over a number of frames and closes the same way; open
 * returns its id, and close or remove take it by that id. style & 3 is the layer it is drawn in
 * (0 paintBack over the map, 1 paintPanels over the actors, 2 and 3 paintTop over the HUD);
 * style & 4 gives a dark box framed in the colour, otherwise the box is filled with the ARGB
 * colour.
 */
public class UiPanel {

	// ids of the boxes the scenes hold
	public static int				primary		= -1;
	public static int				secondary	= -1;
	public static int				popup		= -1;
	// true when no box is still opening
	public static boolean			ready		= true;
	// true while a box opens or closes
	public static boolean			busy;
	// true while any box is on screen (the canvas sets it each frame from isActive)
	public static boolean			active;
	public static int				frameColor	= 16764672;
	// the id the next box gets
	public static int				stackTop;
	// the number of boxes on screen, oldest first
	public static int				stackSize;

	private static final int		MAX			= 8;
	private static final int[]		ids			= new int[MAX];
	private static final int[][]	rects		= new int[MAX][4];
	private static final int[]		styles		= new int[MAX];
	private static final int[]		colors		= new int[MAX];
	private static final int[]		steps		= new int[MAX];
	// frames done of the opening; counts down again while closing
	private static final int[]		progress	= new int[MAX];
	private static final boolean[]	closing		= new boolean[MAX];

	// an empty stack, ids from 0
	public static void init() {
		stackSize = 0;
		stackTop = 0;
		refresh();
	}

	// takes every box away at once
	public static void release() {
		stackSize = 0;
		refresh();
	}

	/**
	 * This opens a box that grows to full size in the given number of frames and returns its id.
	 * With MAX boxes on screen the oldest goes.
	 */
	public static int open(int x, int y, int w, int h, int style, int color, int frames) {
		if (stackSize == MAX) {
			removeAt(0);
		}
		int i = stackSize++;
		ids[i] = stackTop++;
		rects[i][0] = x;
		rects[i][1] = y;
		rects[i][2] = w;
		rects[i][3] = h;
		styles[i] = style;
		colors[i] = color;
		steps[i] = frames < 1 ? 1 : frames;
		progress[i] = 0;
		closing[i] = false;
		refresh();
		return ids[i];
	}

	// the box shrinks away over its frames, then goes
	public static void close(int id) {
		int i = indexOf(id);
		if (i >= 0) {
			closing[i] = true;
			refresh();
		}
	}

	public static void remove(int id) {
		int i = indexOf(id);
		if (i >= 0) {
			removeAt(i);
			refresh();
		}
	}

	// one frame of the opening and closing
	public static void update() {
		for (int i = stackSize - 1; i >= 0; i--) {
			if (closing[i]) {
				if (--progress[i] <= 0) {
					removeAt(i);
				}
			} else if (progress[i] < steps[i]) {
				progress[i]++;
			}
		}
		refresh();
	}

	public static boolean isActive() {
		return stackSize > 0;
	}

	public static void paintBack(Graphics g) {
		paintLayer(g, 0);
	}

	public static void paintPanels(Graphics g) {
		paintLayer(g, 1);
	}

	public static void paintTop(Graphics g) {
		paintLayer(g, 2);
	}

	private static void paintLayer(Graphics g, int layer) {
		g.setClip(0, 0, 240, 320);
		for (int i = 0; i < stackSize; i++) {
			if (Math.min(styles[i] & 3, 2) != layer) {
				continue;
			}
			int[] r = rects[i];
			int h = r[3] * progress[i] / steps[i];
			int y = r[1] + (r[3] - h) / 2;
			if ((styles[i] & 4) != 0) {
				Util.fillAlphaRect(g, r[0], y, r[2], h, -1073741824);
				g.setColor(colors[i]);
				g.drawRect(r[0], y, r[2] - 1, h - 1);
			} else {
				Util.fillAlphaRect(g, r[0], y, r[2], h, colors[i]);
			}
		}
	}

	private static int indexOf(int id) {
		for (int i = 0; i < stackSize; i++) {
			if (ids[i] == id) {
				return i;
			}
		}
		return -1;
	}

	private static void removeAt(int i) {
		stackSize--;
		for (int j = i; j < stackSize; j++) {
			ids[j] = ids[j + 1];
			int[] r = rects[j];
			rects[j] = rects[j + 1];
			rects[j + 1] = r;
			styles[j] = styles[j + 1];
			colors[j] = colors[j + 1];
			steps[j] = steps[j + 1];
			progress[j] = progress[j + 1];
			closing[j] = closing[j + 1];
		}
	}

	private static void refresh() {
		ready = true;
		busy = false;
		for (int i = 0; i < stackSize; i++) {
			if (closing[i] || progress[i] < steps[i]) {
				busy = true;
				if (!closing[i]) {
					ready = false;
				}
			}
		}
	}
}
