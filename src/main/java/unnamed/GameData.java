package unnamed;

/**
 * The game's shared tables.
 */
public class GameData {

	// ---- images and animations ----

	// The tables are sized by Loader.init from the heads of /bin/animation.bin and /bin/res.bin.
	// An animation id indexes the animation table of its file, and an image id the image table.
	public static Animation			animations[];
	public static ResourceLoader	images[];
	public static int				animationCount;
	public static Animation			cutsceneAnimations[];
	public static ResourceLoader	cutsceneImages[];
	// item pictures for the menus: sprites[currentSprite] draws from spriteLayer
	public static Animation			sprites[];
	public static ResourceLoader	spriteLayer[];
	public static short				currentSprite		= -1;
	// the dialog portraits, one action for each speaker
	public static short				portraitAnimation	= -1;
	// the effect animation of each actor class id, and the animation ids each map needs
	public static short				classAnimations[];
	public static short				mapAnimations[][];

	// ---- actor templates of the map being loaded ----

	// /bin/actor.bin (DataOutputStream, written by tools/MakeActors.java): a short class count and
	// the actor type of each class (classIds: the type GameCanvas.spawnActor makes, -1 none); a
	// byte map count (map ids as map.bin) and for each map a short of map flags, a short template
	// count and each template: a byte value count and that many shorts.
	//
	// Template values: 0 class, 1 animation id (-1 none), 2 type bits, 3 action, 4 facing (1 left),
	// 5 draw order (below 0 not drawn), 6 unused, 7 state, 8 x, 9 y (map pixels, at the feet),
	// 10..13 bounds x0, y0, x1, y1 (the box tested against the view), from 14 on the params of the
	// class (Actor.params); a monster's are 0 life, 1 attack, 2 defence, 3 experience, 4 gold, 5 patrol
	// half-width, 6 sight, 7 the material (gem index) it gives. Template 0 of every map is the hero.
	// Type bits: 2 made only on request, 4 active anywhere (else only in view), 8 drawn, 0x10 state
	// kept when the map is left (with 4), 0x40 with 2: bit 2 dropped once out of view, 0x80 removed
	// for this visit of the map, 0x8000 set on the live actor while active.
	// Map flags: 1 the hero enters with action 17 and no HUD.
	private static GameData			instance;
	public static short				classIds[];
	public static short				actorTemplates[];
	public static int				actorOffsets[];
	public static int				actorCount;
	public static int				flags;
	// every map's templates, offsets and flags, as loadActors read them
	private static short			mapTemplates[][];
	private static int				mapOffsets[][];
	private static short			mapFlags[];

	public static GameData getInstance() {
		if (instance == null) {
			instance = new GameData();
		}
		return instance;
	}

	private static java.io.DataInputStream openActors() {
		return new java.io.DataInputStream(GameData.class.getResourceAsStream("/bin/actor.bin"));
	}

	/**
	 * This reads the class table at the head of /bin/actor.bin.
	 */
	public void init() {
		try {
			java.io.DataInputStream in = openActors();
			classIds = Script.readShorts(in);
			in.close();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This reads the templates of every map of /bin/actor.bin, kept for loadScene.
	 */
	public static void loadActors() {
		try {
			java.io.DataInputStream in = openActors();
			in.skipBytes(in.readShort() * 2);
			int maps = in.readByte();
			mapTemplates = new short[maps][];
			mapOffsets = new int[maps][];
			mapFlags = new short[maps];
			for (int m = 0; m < maps; m++) {
				mapFlags[m] = in.readShort();
				int offsets[] = mapOffsets[m] = new int[in.readShort()];
				short values[] = new short[64];
				int length = 0;
				for (int a = 0; a < offsets.length; a++) {
					offsets[a] = length;
					int n = in.readByte();
					if (length + n > values.length) {
						short grown[] = new short[(length + n) * 2];
						System.arraycopy(values, 0, grown, 0, length);
						values = grown;
					}
					for (int k = 0; k < n; k++) {
						values[length++] = in.readShort();
					}
				}
				System.arraycopy(values, 0, mapTemplates[m] = new short[length], 0, length);
			}
			in.close();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This makes map's templates those of the map being loaded: a fresh copy, so the live state
	 * written into them (Actor.setTemplateValue) lasts until the map is loaded again, when
	 * GameCanvas.restoreState puts back what was kept. It sizes GameCanvas's tables by them.
	 */
	public void loadScene(int map) {
		actorOffsets = mapOffsets[map];
		actorCount = actorOffsets.length;
		actorTemplates = new short[mapTemplates[map].length];
		System.arraycopy(mapTemplates[map], 0, actorTemplates, 0, actorTemplates.length);
		flags = mapFlags[map];
		game.GameCanvas.actorSlot = new short[actorCount];
		game.GameCanvas.actorMask = new long[actorCount];
	}

	// ---- strings, options and paths ----

	// the dialog text styles {colour index of TextResources.colors (0 white), font kind 0 plain,
	// 1 bold, 2 large}; a sign of kind 2 picks a row, and row 3 colours the emote signs
	public static short				textStyles[][];
	// the question sets of scene 18: the question, its signs (as Script.textSigns), the choices,
	// and the choice last taken (-1 before), which the scripts branch on
	public static String			optionQuestions[];
	public static short				optionSignTable[][];
	public static String			optionChoices[][];
	public static int				optionResults[];
	// the paths of the loaded map (Script.loadMap). Path i moves pathLengths[i] actors, the actor
	// ids pathActors[i][j], for pathDurations[i] path steps (GameCanvas.advanceMapPath). Per actor
	// j, pathFlags[i][j * 3 .. j * 3 + 2] are {dx, dy, action}: Actor.followPath moves the actor
	// dx, dy pixels each step and plays the action from its first step (pathProgress 0).
	public static int				pathCount;
	public static short				pathLengths[];
	public static short				pathActors[][];
	public static short				pathDurations[];
	public static short				pathFlags[][];

	/**
	 * This reads /bin/text.bin (tools/MakeScripts.java), written with DataOutputStream:
	 * <pre>
	 * short  style count, then per style: short colour index, short font kind
	 * short  question count, then per question: UTF question, short n, short[n] signs,
	 *        byte choice count, UTF[count] choices
	 * </pre>
	 */
	public static void loadStrings() {
		try {
			java.io.DataInputStream in = new java.io.DataInputStream(GameData.class.getResourceAsStream("/bin/text.bin"));
			textStyles = new short[in.readShort()][2];
			for (int i = 0; i < textStyles.length; i++) {
				textStyles[i][0] = in.readShort();
				textStyles[i][1] = in.readShort();
			}
			int count = in.readShort();
			optionQuestions = new String[count];
			optionSignTable = new short[count][];
			optionChoices = new String[count][];
			optionResults = new int[count];
			for (int i = 0; i < count; i++) {
				optionQuestions[i] = in.readUTF();
				optionSignTable[i] = Script.readShorts(in);
				optionChoices[i] = new String[in.readByte()];
				for (int k = 0; k < optionChoices[i].length; k++) {
					optionChoices[i][k] = in.readUTF();
				}
				optionResults[i] = -1;
			}
			in.close();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}
}
