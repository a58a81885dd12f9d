package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import game.Util;

/**
 * This reads one map of /bin/map.bin: its tiles, size, background colour and the foreground
 * pieces drawn in front of actors. Map.loadEvents reads the event areas of the same record later.
 *
 * The file is written with DataOutputStream (tools/MakeMaps.java):
 * <pre>
 * byte   tile size in pixels (16)
 * byte   n, then byte[n]: the kind of tiles 1..n of /img/tiles.png (0 passable, 1 solid); tile 0 is empty
 * byte   map count, then int[count]: the offset of each map's record from the start of the file
 * record:
 *   short  cols, rows
 *   int    background colour
 *   byte[cols * rows]  tiles, row by row, drawn behind the actors
 *   byte   piece count, then per piece: byte tile, short col, row, w, h (in tiles), short order
 *          (foreground pieces in ascending order; see Map.drawOverlay)
 *   byte   event count, then per event: short x0, y0, x1, y1 (pixels), short kind, a, b, c, d
 *          (kind 0 is an exit to map a at pixel (b, c) facing d, taken by the hero; kinds 1 and 2
 *          start script a, see Script.checkEvents)
 * </pre>
 * Map indexes follow GameCanvas.locationNames: 0 is the title map.
 */
public class MapLoader {

	private static MapLoader	instance;
	// the whole file, kept from load until GameCanvas.releaseResources drops it
	public static byte[]		cache;
	// the file the last load read, for Map.loadEvents
	static String				path;

	public int					tileSize;
	public byte[]				tileKinds;
	public int					cols;
	public int					rows;
	// size in pixels
	public int					width;
	public int					height;
	public int					background;
	public byte[]				tiles;
	// per piece: tile, col, row, w, h, order
	public short[][]			pieces;
	public Image				tileset;

	public static MapLoader getInstance() {
		if (instance == null) {
			instance = new MapLoader();
		}
		return instance;
	}

	/**
	 * This returns a stream at the start of the map's record, reading the file into cache first
	 * when it was dropped.
	 */
	static DataInputStream open(int mapId, String path) throws IOException {
		if (cache == null) {
			InputStream in = MapLoader.class.getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			cache = out.toByteArray();
		}
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(cache));
		dis.skip(1);
		dis.skip(dis.readByte());
		dis.readByte();
		dis.skip(mapId * 4);
		int offset = dis.readInt();
		dis = new DataInputStream(new ByteArrayInputStream(cache));
		dis.skip(offset);
		return dis;
	}

	public void load(int mapId, String path) {
		MapLoader.path = path;
		try {
			DataInputStream dis = open(mapId, path);
			DataInputStream head = new DataInputStream(new ByteArrayInputStream(cache));
			tileSize = head.readByte();
			tileKinds = new byte[head.readByte() + 1];
			head.readFully(tileKinds, 1, tileKinds.length - 1);

			cols = dis.readShort();
			rows = dis.readShort();
			width = cols * tileSize;
			height = rows * tileSize;
			background = dis.readInt();
			tiles = new byte[cols * rows];
			dis.readFully(tiles);
			pieces = new short[dis.readByte()][6];
			for (int i = 0; i < pieces.length; i++) {
				pieces[i][0] = dis.readByte();
				for (int k = 1; k < 6; k++) {
					pieces[i][k] = dis.readShort();
				}
			}
			if (tileset == null) {
				tileset = Util.loadImage("tiles");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This frees the tiles, and the tileset image too when images is true. The size stays for
	 * the callers that still read it.
	 */
	public void release(boolean images) {
		tiles = null;
		pieces = null;
		if (images) {
			tileset = null;
		}
	}
}
