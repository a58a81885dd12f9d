package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import game.Util;

/**
 * This loads animations and the images they draw from. An instance is one loaded image of an
 * image table; overlays is the table the next Animation drawn takes its images from.
 *
 * File layout of /bin/animation.bin and /bin/res.bin (DataOutputStream, written by
 * tools/MakeRes.java): a short image count and that many UTF names (image id = index, loaded as
 * /img/NAME.png); a short animation count and, for each animation (id = index), an int byte length
 * and the animation in the form Animation's reading constructor gives. /bin/animation.bin then has
 * the tables Loader.init reads: short portrait animation id, short item picture animation id, a
 * short class count and the effect animation id of each actor class, a short map count and, for
 * each map, a byte count and the animation ids that map needs.
 */
public class ResourceLoader {

	public static ResourceLoader	overlays[];

	public Image					image;

	/**
	 * This reads the animations listed in ids that are not loaded yet into animations[id], and the
	 * images they use that are not loaded yet into images[imageId].
	 */
	public static void load(String path, int ids[], Animation animations[], ResourceLoader images[]) {
		InputStream is = ResourceLoader.class.getResourceAsStream(path);
		if (is == null) {
			System.out.println("missing " + path);
			return;
		}
		DataInputStream in = new DataInputStream(is);
		try {
			String names[] = new String[in.readShort()];
			for (int i = 0; i < names.length; i++) {
				names[i] = in.readUTF();
			}
			int count = in.readShort();
			for (int id = 0; id < count; id++) {
				int length = in.readInt();
				boolean wanted = false;
				for (int k = 0; k < ids.length; k++) {
					wanted |= ids[k] == id;
				}
				if (!wanted || animations[id] != null) {
					in.readFully(new byte[length]);
					continue;
				}
				Animation anim = animations[id] = new Animation(in);
				for (int k = 0; k < anim.imageIds.length; k++) {
					short imageId = anim.imageIds[k];
					if (images[imageId] == null) {
						images[imageId] = new ResourceLoader();
						images[imageId].image = Util.loadImage(names[imageId]);
					}
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This releases the animations listed in ids, then every image that no animation left in the
	 * table uses.
	 */
	public static void unload(int ids[], Animation animations[], ResourceLoader images[]) {
		for (int k = 0; k < ids.length; k++) {
			if (animations[ids[k]] != null) {
				animations[ids[k]].release();
				animations[ids[k]] = null;
			}
		}
		for (int i = 0; i < images.length; i++) {
			boolean used = false;
			for (int a = 0; a < animations.length && !used; a++) {
				for (int k = 0; animations[a] != null && k < animations[a].imageIds.length; k++) {
					used |= animations[a].imageIds[k] == i;
				}
			}
			if (images[i] != null && !used) {
				images[i].release();
				images[i] = null;
			}
		}
	}

	public void release() {
		image = null;
	}
}
