import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes src/main/resources/bin/map.bin (format: the comment in unnamed/MapLoader.java) and the
 * blank placeholder tileset src/main/resources/img/tiles.png. Run from the project root:
 * java tools/MakeMaps.java
 */
public class MakeMaps {

	static final int	TILE	= 16;
	// tile 1 ground, 2 stone ledge (both solid), 3 foliage (passable, for foreground pieces)
	static final int[]	KINDS	= { 1, 1, 0 };
	static final int[]	COLOURS	= { 0xFF7A5230, 0xFF808890, 0xC0306830 };

	public static void main(String[] args) throws IOException {
		byte[][] maps = {
				// 0 title map: one screen with ground
				map(15, 20, 0x1A2A4A, new int[][] { { 1, 0, 18, 15, 2 } }, new int[0][], new int[0][]),
				// 1: ledges, a bush in front of the actors up to the hero's order (10, tools/MakeActors.java),
				// the old man's talk area (script 0, talk of actor 0, tools/MakeScripts.java), the exit
				// east to map 2, the west end where the later stages are offered (script 2)
				map(80, 30, 0x3A6A8A, new int[][] { { 1, 0, 27, 80, 3 }, { 2, 10, 23, 6, 1 }, { 2, 20, 20, 7, 1 }, { 2, 34, 23, 6, 1 }, { 2, 44, 21, 5, 1 }, { 2, 60, 23, 8, 1 },
						{ 1, 70, 25, 4, 2 } }, new int[][] { { 3, 28, 25, 4, 2, 10 } }, new int[][] { { 224, 352, 272, 432, 1, 0, 0, 0, 0 }, { 1248, 0, 1280, 480, 0, 2, 64, 432, 0 }, { 0, 0, 32, 480, 1, 2, -1, 0, 0 } }),
				// 2: ledges, a bush, the exit west back to map 1 (facing 1 is left, Actor.directionOf), the
				// woodcutter's talk area (script 1, talk of actor 1, tools/MakeScripts.java), the east end
				// where the later stages are offered (script 2)
				map(64, 30, 0x4A5A7A, new int[][] { { 1, 0, 27, 64, 3 }, { 2, 8, 23, 6, 1 }, { 2, 18, 21, 6, 1 }, { 2, 30, 23, 8, 1 }, { 2, 44, 20, 5, 1 }, { 1, 54, 24, 10, 3 } },
						new int[][] { { 3, 40, 25, 3, 2, 10 } }, new int[][] { { 0, 0, 32, 480, 0, 1, 1200, 432, 1 }, { 134, 384, 166, 432, 2, 1, 1, 0, 0 }, { 992, 0, 1024, 480, 1, 2, -1, 0, 0 } }) };

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(TILE);
		out.writeByte(KINDS.length);
		for (int k : KINDS) {
			out.writeByte(k);
		}
		out.writeByte(maps.length);
		int offset = bytes.size() + 4 * maps.length;
		for (byte[] m : maps) {
			out.writeInt(offset);
			offset += m.length;
		}
		for (byte[] m : maps) {
			out.write(m);
		}
		new File("src/main/resources/bin").mkdirs();
		try (FileOutputStream f = new FileOutputStream("src/main/resources/bin/map.bin")) {
			f.write(bytes.toByteArray());
		}

		// one plain colour a tile
		BufferedImage img = new BufferedImage(TILE * COLOURS.length, TILE, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < TILE; y++) {
				img.setRGB(x, y, COLOURS[x / TILE]);
			}
		}
		new File("src/main/resources/img").mkdirs();
		ImageIO.write(img, "png", new File("src/main/resources/img/tiles.png"));
	}

	/**
	 * blocks: tile, col, row, w, h filled in order; pieces: tile, col, row, w, h, order; events:
	 * x0, y0, x1, y1, kind, a, b, c, d.
	 */
	static byte[] map(int cols, int rows, int background, int[][] blocks, int[][] pieces, int[][] events) throws IOException {
		byte[] tiles = new byte[cols * rows];
		for (int[] b : blocks) {
			for (int r = b[2]; r < b[2] + b[4]; r++) {
				for (int c = b[1]; c < b[1] + b[3]; c++) {
					tiles[r * cols + c] = (byte) b[0];
				}
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(cols);
		out.writeShort(rows);
		out.writeInt(background);
		out.write(tiles);
		out.writeByte(pieces.length);
		for (int[] p : pieces) {
			out.writeByte(p[0]);
			for (int k = 1; k < 6; k++) {
				out.writeShort(p[k]);
			}
		}
		out.writeByte(events.length);
		for (int[] e : events) {
			for (int v : e) {
				out.writeShort(v);
			}
		}
		return bytes.toByteArray();
	}
}
