import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the resources under src/main/resources: bin/animation.bin and bin/res.bin (the form
 * is in unnamed/ResourceLoader's comment), a blank placeholder PNG of the drawn size for every image
 * the game and the animations name (img/NAME.png, one plain colour or transparent), and the music
 * snd/music.mid. Run from the project folder: java tools/MakeRes.java
 *
 * Animation ids of /bin/animation.bin (GameData.animations[id]) and their actions:
 *  0 hero, 32x48, origin at the feet: 0 stand, 1 walk, 2 jump, 3 fall, 4 double jump,
 *    5..7 attack 1..3, 8..10 skill 1..3, 11 hurt, 12 die, 13 lying dead, 14 talk, 15 level up,
 *    16 land, 17 map entry (GameCanvas plays it on flag 1), 18 revive.
 *  1 portraits (GameData.portraitAnimation), 56x72, origin at the bottom centre: action = speaker
 *    0..15 (0 the hero), one frame each.
 *  2 title panel (the Menu of map 0), 160x200, centred: 0 opening, 1 shown, 2 closing.
 *  3 npc, 32x48: 0 stand, 1 walk, 2 talk.
 *  4 small monster 32x32, 5 large monster 48x48, 6 boss 64x80 (origin at the feet): 0 stand,
 *    1 walk, 2 attack, 3 hurt, 4 die, and for the boss 5 skill.
 *  7 objects, 32x32: 0 chest shut, 1 chest opening, 2 chest open, 3 portal, 4 sign, 5 save point,
 *    6 switch.
 *  8 drops, 16x16: 0 item on the ground, 1 gold, 2 picked up.
 *  9 class effect (GameData.classAnimations, GameCanvas.playClassEffect), 120x80, centred: 0 plays once.
 * 10 hits, 32x32, centred: 0 hit, 1 skill burst, 2 heal, 3 level up.
 * 11 item pictures of the menus (GameData.currentSprite), 24x24, centred: action and frame i =
 *    picture i, 0..63 (the column 0 of the item tables).
 * 12 emotes, 16x16, origin at the bottom centre: 0 '!', 1 '?', 2 '...', 3 heart, 4 anger.
 * Actions marked once (all but stand, walk, fall, lying dead, talk, portal, save point, shown,
 * portraits and drops 0, 1) set flag 4 (Animation.isFinished(4)) after their last frame.
 *
 * /bin/res.bin (GameData.cutsceneAnimations, GameCanvas.cutsceneAnimId/cutsceneAction): cutscenes
 * 0..3, 240x200, centred, each with actions 0..3 (shots, looping).
 */
public class MakeRes {

	static final String	RES		= "src/main/resources/";

	// name, colour (0 = transparent), width, height, origin dx, dy, frames a row, and for each
	// action {frames, ticks, loop}
	static final Object	ANIMS[][]	= {
			{ "hero", 0x3060ff, 32, 48, -16, -48, 0, new int[][] { { 4, 3, 1 }, { 4, 3, 1 }, { 3, 2, 0 }, { 2, 3, 1 }, { 3, 2, 0 }, { 4, 2, 0 }, { 4, 2, 0 }, { 4, 2, 0 },
					{ 6, 2, 0 }, { 6, 2, 0 }, { 6, 2, 0 }, { 2, 3, 0 }, { 6, 3, 0 }, { 1, 4, 1 }, { 2, 4, 1 }, { 6, 2, 0 }, { 2, 2, 0 }, { 8, 2, 0 }, { 6, 2, 0 } } },
			{ "portrait", 0x806040, 56, 72, -28, -72, 0, repeat(16, 1, 8, 1) },
			{ "panel", 0x202840, 160, 200, -80, -100, 0, new int[][] { { 6, 2, 0 }, { 1, 4, 1 }, { 6, 2, 0 } } },
			{ "npc", 0x30a030, 32, 48, -16, -48, 0, new int[][] { { 4, 3, 1 }, { 4, 3, 1 }, { 2, 4, 1 } } },
			{ "monster_s", 0xd03030, 32, 32, -16, -32, 0, monster(false) },
			{ "monster_l", 0xa02020, 48, 48, -24, -48, 0, monster(false) },
			{ "boss", 0x801010, 64, 80, -32, -80, 0, monster(true) },
			{ "object", 0xa08020, 32, 32, -16, -32, 0, new int[][] { { 1, 4, 0 }, { 4, 2, 0 }, { 1, 4, 0 }, { 4, 3, 1 }, { 1, 4, 0 }, { 4, 3, 1 }, { 2, 2, 0 } } },
			{ "drop", 0xe0c000, 16, 16, -8, -16, 0, new int[][] { { 2, 4, 1 }, { 2, 4, 1 }, { 3, 2, 0 } } },
			{ "effect", 0xffffff, 120, 80, -60, -40, 0, new int[][] { { 8, 2, 0 } } },
			{ "hit", 0xffa000, 32, 32, -16, -16, 0, repeat(4, 4, 2, 0) },
			{ "items", 0x909090, 24, 24, -12, -12, 8, repeat(64, 1, 1, 0) },
			{ "emote", 0xffffff, 16, 16, -8, -16, 0, repeat(5, 3, 4, 0) } };

	static final Object	CUTSCENES[][]	= {
			{ "cutscene_0", 0x402030, 240, 200, -120, -100, 0, repeat(4, 2, 8, 1) },
			{ "cutscene_1", 0x203040, 240, 200, -120, -100, 0, repeat(4, 2, 8, 1) },
			{ "cutscene_2", 0x304020, 240, 200, -120, -100, 0, repeat(4, 2, 8, 1) },
			{ "cutscene_3", 0x403020, 240, 200, -120, -100, 0, repeat(4, 2, 8, 1) } };

	// the images GameCanvas loads with Util.loadImage: name, colour (0 = transparent), size drawn
	static final Object	IMAGES[][]	= { { "logo_1", 0xc04000, 180, 120 }, { "logo_2", 0x0040c0, 180, 120 }, { "logo_3", 0x00a040, 180, 120 },
			// 2 columns (selected, normal) of 71 x 6 rows of 21 (GameCanvas itemWidth, itemHeight); the
			// selected column is lighter, as the menu cursor is drawn under the row
			{ "mm", 0x604020, 142, 126, 0xc08040 }, { "ms", 0xffff00, 10, 10 }, { "xiaojiantou", 0xffffff, 9, 7 },
			// digit strips for Util.drawNumber
			{ "smallnum", 0xffffff, 160, 16 }, { "goldnum", 0xffe000, 100, 10 }, { "gold", 0xffe000, 20, 16 },
			// the HUD bars at (55, 14), (55, 26), (55, 36) and the frame over them
			{ "hp", 0xe02020, 76, 10 }, { "mp", 0x2040e0, 62, 9 }, { "exp", 0xe0e020, 55, 9 }, { "ui", 0, 140, 84 }, { "smap", 0, 64, 58 },
			{ "loading_1", 0x303060, 240, 100 }, { "tishi", 0x202020, 240, 20 }, { "pause", 0x606060, 120, 60 }, { "needSound", 0x404080, 200, 80 },
			{ "yes", 0x20a020, 40, 20 }, { "no", 0xa02020, 40, 20 }, { "die", 0x600000, 200, 120 } };

	// the class count of GameData.classAnimations (every class plays effect 9)
	static final int	CLASSES		= 32;

	public static void main(String args[]) throws IOException {
		new File(RES + "bin").mkdirs();
		new File(RES + "img").mkdirs();
		new File(RES + "snd").mkdirs();
		ByteArrayOutputStream tables = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(tables);
		out.writeShort(1); // portraits
		out.writeShort(11); // item pictures
		out.writeShort(CLASSES);
		for (int i = 0; i < CLASSES; i++) {
			out.writeShort(9);
		}
		out.writeShort(21);
		for (int m = 0; m < 21; m++) {
			// every map: hero, portraits, npc, objects, drops, effect, hits, emotes
			String ids = "0 1 3 7 8 9 10 12";
			if (m == 0) {
				ids += " 2 4"; // the title panel, and the monsters of the opening
			} else if (m < 18 && m != 3) {
				ids += " 4 5";
			}
			if (m == 4 || m == 8 || m == 11 || m == 14 || m == 17) {
				ids += " 6";
			}
			String split[] = ids.split(" ");
			out.writeByte(split.length);
			for (int k = 0; k < split.length; k++) {
				out.writeShort(Integer.parseInt(split[k]));
			}
		}
		writeFile("bin/animation.bin", ANIMS, tables.toByteArray());
		writeFile("bin/res.bin", CUTSCENES, new byte[0]);
		for (int i = 0; i < IMAGES.length; i++) {
			Object row[] = IMAGES[i];
			writePng((String) row[0], (Integer) row[1], (Integer) row[2], (Integer) row[3], (Integer) row[row.length > 4 ? 4 : 1]);
		}
		writeMidi();
	}

	static int[][] repeat(int actions, int frames, int ticks, int loop) {
		int a[][] = new int[actions][];
		for (int i = 0; i < actions; i++) {
			a[i] = new int[] { frames, ticks, loop };
		}
		return a;
	}

	static int[][] monster(boolean boss) {
		int a[][] = { { 4, 3, 1 }, { 4, 3, 1 }, { 4, 2, 0 }, { 2, 3, 0 }, { 4, 3, 0 }, { 6, 2, 0 } };
		int b[][] = new int[boss ? 6 : 5][];
		System.arraycopy(a, 0, b, 0, b.length);
		return b;
	}

	/**
	 * One image an animation, frame f at column f % perRow, row f / perRow (perRow 0 = one row).
	 */
	static void writeFile(String name, Object anims[][], byte tables[]) throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(RES + name));
		out.writeShort(anims.length);
		for (int i = 0; i < anims.length; i++) {
			out.writeUTF((String) anims[i][0]);
		}
		out.writeShort(anims.length);
		for (int i = 0; i < anims.length; i++) {
			Object a[] = anims[i];
			int w = (Integer) a[2], h = (Integer) a[3], perRow = (Integer) a[6];
			int actions[][] = (int[][]) a[7];
			int frames = 0;
			for (int k = 0; k < actions.length; k++) {
				frames += actions[k][0];
			}
			if (perRow == 0) {
				perRow = frames;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(bytes);
			d.writeShort(frames);
			for (int f = 0; f < frames; f++) {
				d.writeByte(1);
				int piece[] = { i, f % perRow * w, f / perRow * h, w, h, (Integer) a[4], (Integer) a[5] };
				for (int k = 0; k < piece.length; k++) {
					d.writeShort(piece[k]);
				}
				d.writeByte(0);
			}
			d.writeShort(actions.length);
			int frame = 0;
			for (int k = 0; k < actions.length; k++) {
				d.writeByte(actions[k][2]);
				d.writeByte(actions[k][0]);
				for (int s = 0; s < actions[k][0]; s++) {
					d.writeShort(frame++);
					d.writeByte(actions[k][1]);
				}
			}
			out.writeInt(bytes.size());
			bytes.writeTo(out);
			writePng((String) a[0], (Integer) a[1], Math.min(frames, perRow) * w, (frames + perRow - 1) / perRow * h, (Integer) a[1]);
		}
		out.write(tables);
		out.close();
	}

	// left is the colour of the left half
	static void writePng(String name, int colour, int w, int h, int left) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = x < w / 2 ? left : colour;
				image.setRGB(x, y, c == 0 ? 0 : 0xff000000 | c);
			}
		}
		ImageIO.write(image, "png", new File(RES + "img/" + name + ".png"));
	}

	/**
	 * A short tune as a format 0 MIDI file: piano, 120 beats a minute, eight quarter notes.
	 */
	static void writeMidi() throws IOException {
		ByteArrayOutputStream track = new ByteArrayOutputStream();
		int notes[] = { 60, 64, 67, 72, 67, 64, 62, 60 };
		track.write(new byte[] { 0, (byte) 0xff, 0x51, 3, 0x07, (byte) 0xa1, 0x20, 0, (byte) 0xc0, 0 });
		for (int i = 0; i < notes.length; i++) {
			// delta 0, note on; delta 480 ticks (0x83 0x60), note off
			track.write(new byte[] { 0, (byte) 0x90, (byte) notes[i], 80, (byte) 0x83, 0x60, (byte) 0x80, (byte) notes[i], 0 });
		}
		track.write(new byte[] { 0, (byte) 0xff, 0x2f, 0 });
		DataOutputStream out = new DataOutputStream(new FileOutputStream(RES + "snd/music.mid"));
		out.writeBytes("MThd");
		out.writeInt(6);
		out.writeShort(0);
		out.writeShort(1);
		out.writeShort(480);
		out.writeBytes("MTrk");
		out.writeInt(track.size());
		track.writeTo(out);
		out.close();
	}
}
