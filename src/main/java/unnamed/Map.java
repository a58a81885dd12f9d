package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameCanvas;

/**
 * This draws the loaded map (Map.data) through a screen-sized buffer that is drawn again when
 * the view moves or redraw is set, the foreground pieces between the actors, the mini-map in
 * the HUD and the overview of the whole map. It also holds the map's event areas.
 */
public class Map {

	public static int			screenWidth		= 240;
	public static int			screenHeight	= 320;
	public static boolean		redraw;
	public static MapLoader		data;
	// per area: x0, y0, x1, y1 (pixels), kind, a, b, c, d; kind 0 is an exit to map a at (b, c)
	// facing d (Hero), the other kinds start the map's scripts (Script.checkEvents)
	public static short[][]		events			= new short[0][];

	// the mini-map window in the HUD, under the smap frame
	private static final int	MINI_X			= 184;
	private static final int	MINI_Y			= 4;
	private static final int	MINI_W			= 52;
	private static final int	MINI_H			= 48;

	private static Image		buffer;
	private static int			bufferX;
	private static int			bufferY;
	private static Image		miniMap;
	private static Image		overview;
	private static int			overviewScale;
	private static boolean		overviewShown;
	private static int			markerX;
	private static int			markerY;

	// the last foreground piece drawn this frame
	public int					overlayIndex	= -1;

	public Map(MapLoader loader) {
		data = loader;
		redraw = true;
	}

	public static void init() {
		buffer = Image.createImage(screenWidth, screenHeight);
		reset();
	}

	public static void reset() {
		redraw = true;
		overviewShown = false;
	}

	/**
	 * This tells whether the pixel (x, y) of the loaded map is in a solid tile. Beside and below
	 * the map is solid, above it is open.
	 */
	public static boolean isSolid(int x, int y) {
		if (y < 0) {
			return false;
		}
		if (x < 0 || x >= data.width || y >= data.height) {
			return true;
		}
		int tile = data.tiles[(y / data.tileSize) * data.cols + x / data.tileSize];
		return tile > 0 && data.tileKinds[tile] == 1;
	}

	/**
	 * This returns the index in events of the first area holding the pixel (x, y), or -1.
	 */
	public static int eventAt(int x, int y) {
		for (int i = 0; i < events.length; i++) {
			short[] e = events[i];
			if (x >= e[0] && x < e[2] && y >= e[1] && y < e[3]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * This reads the event areas that follow the tiles and pieces of the map's record.
	 */
	public static void loadEvents(int mapId) {
		try {
			DataInputStream dis = MapLoader.open(mapId, MapLoader.path);
			int cols = dis.readShort();
			int rows = dis.readShort();
			dis.skip(4 + cols * rows);
			dis.skip(dis.readByte() * 11);
			events = new short[dis.readByte()][9];
			for (int i = 0; i < events.length; i++) {
				for (int k = 0; k < 9; k++) {
					events[i][k] = dis.readShort();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This builds the mini-map and the overview from the tiles (one pixel a tile, and as large as
	 * fits the screen), at the end of loading.
	 */
	public void prepare() {
		miniMap = tileImage(1);
		overviewScale = Math.max(1, Math.min((screenWidth - 40) / data.cols, (screenHeight - 80) / data.rows));
		overview = tileImage(overviewScale);
	}

	private static Image tileImage(int scale) {
		int w = data.cols * scale;
		int[] rgb = new int[w * data.rows * scale];
		for (int i = 0; i < rgb.length; i++) {
			int tile = data.tiles[(i / w / scale) * data.cols + (i % w) / scale];
			rgb[i] = tile > 0 && data.tileKinds[tile] == 1 ? 0xFFE0D0A0 : 0xA0203040;
		}
		return Image.createRGBImage(rgb, w, data.rows * scale, true);
	}

	/**
	 * This draws the tiles of the view at (x, y) into the buffer when the view has moved, on the
	 * first frame of a map, or when redraw is set.
	 */
	public void scroll(int x, int y, boolean first) {
		if (!first && !redraw && x == bufferX && y == bufferY) {
			return;
		}
		redraw = false;
		bufferX = x;
		bufferY = y;
		Graphics g = buffer.getGraphics();
		g.setColor(data.background);
		g.fillRect(0, 0, screenWidth, screenHeight);
		int size = data.tileSize;
		int col0 = Math.max(0, x / size);
		int row0 = Math.max(0, y / size);
		int col1 = Math.min(data.cols - 1, (x + screenWidth - 1) / size);
		int row1 = Math.min(data.rows - 1, (y + screenHeight - 1) / size);
		for (int row = row0; row <= row1; row++) {
			for (int col = col0; col <= col1; col++) {
				int tile = data.tiles[row * data.cols + col];
				if (tile > 0) {
					g.drawRegion(data.tileset, (tile - 1) * size, 0, size, size, 0, col * size - x, row * size - y, 20);
				}
			}
		}
	}

	public void draw(Graphics g, int x, int y) {
		scroll(x, y, false);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(buffer, 0, 0, 20);
	}

	/**
	 * This draws, in front of the actor just drawn, the foreground pieces not drawn yet whose order
	 * is not above the actor's drawOrder. Actors are drawn in ascending drawOrder, so a piece of
	 * order n covers the actors up to n and is covered by the later ones. It draws on the
	 * Graphics of the frame being painted.
	 */
	public void drawOverlay(Actor actor) {
		short[][] pieces = data.pieces;
		int size = data.tileSize;
		Graphics g = GameCanvas.graphics;
		g.setClip(0, 0, screenWidth, screenHeight);
		while (overlayIndex + 1 < pieces.length && pieces[overlayIndex + 1][5] <= actor.drawOrder) {
			short[] p = pieces[++overlayIndex];
			for (int r = 0; r < p[4]; r++) {
				for (int c = 0; c < p[3]; c++) {
					g.drawRegion(data.tileset, (p[0] - 1) * size, 0, size, size, 0, (p[1] + c) * size - Camera.x, (p[2] + r) * size - Camera.y, 20);
				}
			}
		}
	}

	/**
	 * This draws a dot at the pixel (x, y) of the map on the overview when it was drawn
	 * this frame, and keeps the point for the mini-map.
	 */
	public void drawMarker(int x, int y, Graphics g) {
		markerX = x / data.tileSize;
		markerY = y / data.tileSize;
		if (overviewShown) {
			overviewShown = false;
			int s = overviewScale;
			g.setColor(0xFF0000);
			g.fillRect((screenWidth - data.cols * s) / 2 + markerX * s - 1, (screenHeight - data.rows * s) / 2 + markerY * s - 1, s + 2, s + 2);
		}
	}

	/**
	 * This draws the part of the mini-map around the marker in the HUD's corner.
	 */
	public void drawMiniMap(Graphics g) {
		int x = Math.max(0, Math.min(data.cols - MINI_W, markerX - MINI_W / 2));
		int y = Math.max(0, Math.min(data.rows - MINI_H, markerY - MINI_H / 2));
		g.setClip(MINI_X, MINI_Y, MINI_W, MINI_H);
		g.drawImage(miniMap, MINI_X - x, MINI_Y - y, 20);
		g.setColor(0xFF0000);
		g.fillRect(MINI_X + markerX - x - 1, MINI_Y + markerY - y - 1, 3, 3);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * This draws the whole map in the middle of the screen.
	 */
	public static void drawOverview(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(overview, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		overviewShown = true;
	}
}
