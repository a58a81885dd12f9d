import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes src/main/resources/bin/actor.bin, the actor classes and the actor templates of maps 0, 1
 * and 2 (the form and the template values are in the template comment of unnamed/GameData.java).
 * Run from the project folder: java tools/MakeActors.java
 *
 * Classes (GameData.classIds; 32 classes as GameData.classAnimations): 0 the hero (type 0, kept by
 * spawnActor), 1 the title panel (1000, Menu), 2 people (9, Menu), 3 signs (3, Menu), 4 small
 * monster (4, Enemy), 5 large monster (100, Enemy), 6 strong monster (101, Enemy), 7 boss (111,
 * Enemy); the others none.
 * Params of the monsters: 0 life, 1 attack, 2 defence, 3 experience, 4 gold given, 5 patrol
 * half-width and 6 sight in pixels, 7 the crafting material given (gem index of
 * tools/MakeItems.java). Animation ids and actions are those of tools/MakeRes.java.
 */
public class MakeActors {

	static final int	CLASSES[]	= { 0, 1000, 9, 3, 4, 100, 101, 111 };

	static final int	SMALL[]		= { 30, 8, 2, 10, 5, 48, 120, 7 };
	static final int	LARGE[]		= { 80, 14, 5, 30, 15, 64, 160, 8 };
	static final int	STRONG[]	= { 120, 18, 8, 45, 25, 64, 160, 9 };

	public static void main(String args[]) throws IOException {
		int maps[][][] = {
				// 0 title map: the hero out of sight, the title panel in the middle of the screen
				{ hero(40, 288, -1), actor(1, 2, 12, 0, 0, 20, 120, 160, 80, 100, 0, null) },
				// 1: a sign and a man at the start, two small monsters, a large one kept once beaten
				{ hero(64, 432, 10), actor(3, 7, 8, 4, 0, 4, 120, 432, 16, 32, 0, null), actor(2, 3, 8, 0, 1, 5, 300, 432, 16, 48, 0, null),
						actor(4, 4, 8, 0, 1, 6, 600, 432, 16, 32, 0, SMALL), actor(4, 4, 8, 0, 1, 6, 850, 432, 16, 32, 0, SMALL),
						actor(5, 5, 0x1c, 0, 1, 6, 1050, 432, 24, 48, 0, LARGE) },
				// 2: a man by the west exit, a small, a strong and a large monster on the raised ground,
				// and a small one made on request, which runs off on the first arrival (path 0 of map 2)
				{ hero(64, 432, 10), actor(2, 3, 8, 0, 0, 5, 150, 432, 16, 48, 0, null), actor(4, 4, 8, 0, 1, 6, 400, 432, 16, 32, 0, SMALL),
						actor(6, 5, 8, 0, 1, 6, 650, 432, 24, 48, 0, STRONG), actor(5, 5, 8, 0, 1, 6, 940, 384, 24, 48, 0, LARGE),
						actor(4, 4, 10, 0, 0, 6, 220, 432, 16, 32, 0, SMALL) } };

		DataOutputStream out = new DataOutputStream(new FileOutputStream("src/main/resources/bin/actor.bin"));
		out.writeShort(32);
		for (int i = 0; i < 32; i++) {
			out.writeShort(i < CLASSES.length ? CLASSES[i] : -1);
		}
		out.writeByte(maps.length);
		for (int m = 0; m < maps.length; m++) {
			out.writeShort(0);
			out.writeShort(maps[m].length);
			for (int a = 0; a < maps[m].length; a++) {
				out.writeByte(maps[m][a].length);
				for (int k = 0; k < maps[m][a].length; k++) {
					out.writeShort(maps[m][a][k]);
				}
			}
		}
		out.close();
	}

	// the hero: animation 0, active anywhere and drawn
	static int[] hero(int x, int y, int order) {
		return actor(0, 0, 12, 0, 0, order, x, y, 16, 48, 0, null);
	}

	/**
	 * A template at (x, y), the feet, with bounds w to each side and h up (the panel's h down too).
	 */
	static int[] actor(int cls, int anim, int type, int action, int facing, int order, int x, int y, int w, int h, int state, int params[]) {
		int p = params == null ? 0 : params.length;
		int t[] = new int[14 + p];
		int head[] = { cls, anim, type, action, facing, order, 0, state, x, y, x - w, y - h, x + w, cls == 1 ? y + h : y };
		System.arraycopy(head, 0, t, 0, 14);
		if (params != null) {
			System.arraycopy(params, 0, t, 14, p);
		}
		return t;
	}
}
