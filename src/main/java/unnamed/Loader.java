/*
 * init reads each file's head in a single forward pass, so the name and animation skips must run
 * before the tables that follow them can be read. Only after both files are read does it have
 * ResourceLoader load the one animation that currentSprite names into sprites and spriteLayer. A
 * read failure is printed, and that load still runs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This sizes GameData's image and animation tables from the heads of the two animation files,
 * reads the tables at the end of /bin/animation.bin, and loads what every map shares: the item
 * pictures of the menus.
 */
public class Loader {

	public static void init() {
		try {
			DataInputStream in = open("/bin/animation.bin");
			GameData.images = new ResourceLoader[in.readShort()];
			skipNames(in, GameData.images.length);
			GameData.animationCount = in.readShort();
			skipAnimations(in, GameData.animationCount);
			GameData.animations = new Animation[GameData.animationCount];
			GameData.sprites = new Animation[GameData.animationCount];
			GameData.spriteLayer = new ResourceLoader[GameData.images.length];
			GameData.portraitAnimation = in.readShort();
			GameData.currentSprite = in.readShort();
			GameData.classAnimations = new short[in.readShort()];
			for (int i = 0; i < GameData.classAnimations.length; i++) {
				GameData.classAnimations[i] = in.readShort();
			}
			GameData.mapAnimations = new short[in.readShort()][];
			for (int m = 0; m < GameData.mapAnimations.length; m++) {
				// Each map's list starts with a byte count, while the other counts here are
				// shorts.
				short ids[] = GameData.mapAnimations[m] = new short[in.readByte()];
				for (int k = 0; k < ids.length; k++) {
					ids[k] = in.readShort();
				}
			}
			in.close();

			in = open("/bin/res.bin");
			GameData.cutsceneImages = new ResourceLoader[in.readShort()];
			skipNames(in, GameData.cutsceneImages.length);
			GameData.cutsceneAnimations = new Animation[in.readShort()];
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ResourceLoader.load("/bin/animation.bin", new int[] { GameData.currentSprite }, GameData.sprites, GameData.spriteLayer);
	}

	private static DataInputStream open(String path) throws IOException {
		InputStream is = Loader.class.getResourceAsStream(path);
		// getResourceAsStream returns null for a missing resource; throwing IOException sends that
		// case to init's catch instead of failing later on a null stream.
		if (is == null) {
			throw new IOException("missing " + path);
		}
		return new DataInputStream(is);
	}

	private static void skipNames(DataInputStream in, int count) throws IOException {
		for (int i = 0; i < count; i++) {
			in.readUTF();
		}
	}

	private static void skipAnimations(DataInputStream in, int count) throws IOException {
		for (int i = 0; i < count; i++) {
			// Each animation is an int length followed by that many bytes, so readFully leaves the
			// stream at the next entry.
			in.readFully(new byte[in.readInt()]);
		}
	}
}
