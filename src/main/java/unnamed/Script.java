package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import game.GameCanvas;
import game.GameScreens;
import game.GameShop;
import game.Item;

/**
 * The event scripts of the maps, and the game's flags and quests.
 *
 * A map's scripts are lists of commands that GameCanvas runs in scene 16 (update): a command that
 * needs a scene sets the public fields of GameCanvas that the scene reads and opens it, and the
 * scene comes back to 16, where the script goes on. A script can also belong to an actor (a
 * thread): an actor with a script (scripted, activeCount) or in a talk (talking, dialogCount) is
 * driven in play (scene 4) through step and stepDialog once a frame, and meanwhile the hero waits.
 * Such a thread hands its scene commands to scene 16 (step returns false with the thread blocking)
 * and goes back to play for its frame commands. A script is started by the map's entry script (the
 * first visit of scene 16 after the map loads: after the title menu, or on arrival through
 * activateMap), by a command of another script (RUN), or by an event area of the map
 * (Map.events, checkEvents): kind 1 runs script a when the hero steps in, kind 2 when the hero
 * presses up inside, as the talk of actor b when b is not negative.
 *
 * /bin/script.bin (tools/MakeScripts.java), written with DataOutputStream:
 * <pre>
 * byte   map count, then int[count]: the offset of each map's record from the start of the file
 * record:
 *   short  entry script, -1 none
 *   short  text count, then per text: UTF text, short n, short[n] signs (texts, textSigns)
 *   short  script count, then per script: short n, short[n] commands (scriptData, scriptIndex)
 *   short  path count, then per path: short duration, short actor count, then per actor:
 *          short actor id, dx, dy, action (GameData.path*)
 * </pre>
 * Signs are triples (character position, kind, argument): kind 0 breaks the line before the
 * character, 1 shows emote argument - 1 over the speaker, 2 switches to text style argument (at
 * most one a text, stored last), 3 goes back to style 0.
 *
 * A command is a short opcode followed by its arguments (shorts). Jumps are to positions counted
 * from the start of the script. Actors are template ids of the map (0 the hero), texts indexes in
 * texts.
 * <pre>
 *  0 END                                  ends the script
 *  1 DIALOG type, actor, side, portrait, text   scene 15: box type (0 bottom, 1 middle, 2 a
 *                                         bottom box without text that pages by itself), the
 *                                         speaker for emotes, portrait on the left (0) or right (1)
 *                                         with portrait action (-1 none)
 *  2 CUTSCENE anim, action, text          scene 1: cutscene anim of /bin/res.bin with the text
 *  3 PAN x, y, speed                      scene 17: moves the view's middle to map pixel (x, y),
 *                                         speed pixels a frame
 *  4 ASK set                              scene 18: question set of GameData.option*
 *  5 IFASK set, choice, target            jumps when the choice taken in set was choice
 *  6 GOTO target
 *  7 IFFLAG flag, value, target           jumps when flags[flag] is value
 *  8 FLAG flag, value
 *  9 PATH path, actor, follow, wait       runs path of the map; actor leaves the map at its end;
 *                                         the camera follows actor follow (its template value 15,
 *                                         Actor.getProperty(16399), is the camera mode). wait 1 runs
 *                                         it in scene 19 and goes on after it; wait 0 lets it run
 *                                         in play, where the left soft key fast-forwards it
 * 10 NOTICE keep, final, steps, then steps x (text, keys)  a tutorial notice in play: each step
 *                                         shows its text until the keys (InputState bits) were all
 *                                         pressed; with keep 1 other keys are held back; the final
 *                                         text (0 none) shows last. Then scene 16 again. Not in an
 *                                         actor's script: the hero waits while one runs
 * 11 MESSAGE kind, text                   GameCanvas.showDialog: kind 1 a short note in play, 2 a
 *                                         box that a key closes, and then the script goes on
 * 12 TIMER mode, seconds                  the timed challenge: mode 0 starts the count down from
 *                                         seconds (at 0 comes scene 23), 1 pauses, 2 resumes, 3 ends
 * 13 BOARD group                          scene 14: the quest board of QuestTable group (1-based)
 * 14 QUEST quest                          a quest taken (1) is finished (99)
 * 15 IFQUEST quest, state, target         jumps when the quest's state is state
 * 16 MENU screen                          ends the script and opens GameScreens screen (the shop,
 *                                         the smith...) in scene 20
 * 17 SAVE                                 saves the game (SaveManager, both stores)
 * 18 MAP map, x, y, facing                ends every script and goes to map at pixel (x, y)
 * 19 RUN actor, script, wait              gives actor a script of its own; with wait 1 this script
 *                                         goes on once that one has ended
 * 20 WAIT frames                          a script of no actor waits in scene 16, an actor's in play
 * 21 MOVE dx, dy, frames                  moves the script's actor dx, dy pixels a frame
 * 22 ACTION actor, action                 the actor plays action
 * 23 SHOP item                            scene 24: offers GameShop item (unless bought), then the
 *                                         script goes on; before END the script ends first
 * </pre>
 * A thread that does not block skips the scene commands.
 */
public class Script {

	static final int			END			= 0, DIALOG = 1, CUTSCENE = 2, PAN = 3, ASK = 4, IFASK = 5, GOTO = 6, IFFLAG = 7, FLAG = 8, PATH = 9, NOTICE = 10, MESSAGE = 11,
			TIMER = 12, BOARD = 13, QUEST = 14, IFQUEST = 15, MENU = 16, SAVE = 17, MAP = 18, RUN = 19, WAIT = 20, MOVE = 21, ACTION = 22, SHOP = 23;
	// the argument count of each command; NOTICE has 3 + 2 * steps
	static final byte			ARGS[]		= { 0, 5, 3, 3, 1, 3, 1, 3, 2, 4, 3, 2, 2, 1, 1, 3, 1, 0, 4, 3, 1, 3, 2, 1 };

	// the game's flags, kept in the save; flagModes: 0 kept, 2 cleared on every map load, others
	// cleared by a new game
	public static short			flags[];
	public static byte			flagModes[];
	// the texts of the loaded map and their signs
	public static String		texts[];
	public static short			textSigns[][];
	// the commands of the loaded map's scripts, and where each script starts in them
	public static short			scriptData[];
	public static short			scriptIndex[];
	// true while scene 16 runs a script
	public static boolean		running;
	// the script stepped last
	public static Script		current;
	// the actors with a script of their own, and those in a talk
	public static int			activeCount;
	public static int			dialogCount;

	// the script scene 16 runs, and the map's entry script still to run there (-1 none)
	static Script				main;
	static int					entry		= -1;
	// the scripts of actors
	static Vector				threads		= new Vector();
	// the event area the hero stood in at the last check
	static int					lastArea	= -1;

	// this script hands its scene commands to scene 16 and, when it ends there, lets its parent
	// go on
	public boolean				blocking;
	Actor						owner;
	boolean						talk;
	int							base;
	int							pc;
	// the frames done of a WAIT or MOVE
	int							frame;
	Script						parent;
	Script						child;

	/**
	 * This reads /bin/quest.bin (tools/MakeScripts.java), written with DataOutputStream:
	 * <pre>
	 * short  flag count, then byte[count] flag modes
	 * short  quest count, then per quest: byte type, UTF title, description, acceptText,
	 *        completeText, short rewardType1, rewardValue1, rewardType2, rewardValue2, itemId,
	 *        itemCount, equipId, equipCount
	 * short  group count, then per group: short n, short[n] quest ids (QuestTable)
	 * </pre>
	 */
	public static void init() {
		try {
			DataInputStream in = new DataInputStream(Script.class.getResourceAsStream("/bin/quest.bin"));
			flags = new short[in.readShort()];
			flagModes = new byte[flags.length];
			in.readFully(flagModes);
			Quest.all = new Quest[in.readShort()];
			for (int i = 0; i < Quest.all.length; i++) {
				Quest q = Quest.all[i] = new Quest();
				q.type = in.readByte();
				q.title = in.readUTF();
				q.description = in.readUTF();
				q.acceptText = in.readUTF();
				q.completeText = in.readUTF();
				q.rewardType1 = in.readShort();
				q.rewardValue1 = in.readShort();
				q.rewardType2 = in.readShort();
				q.rewardValue2 = in.readShort();
				q.itemId = in.readShort();
				q.itemCount = in.readShort();
				q.equipId = in.readShort();
				q.equipCount = in.readShort();
			}
			QuestTable.groups = new QuestTable[in.readShort()];
			for (int i = 0; i < QuestTable.groups.length; i++) {
				QuestTable t = QuestTable.groups[i] = new QuestTable();
				short ids[] = readShorts(in);
				t.count = ids.length;
				t.questIds = new int[ids.length];
				for (int k = 0; k < ids.length; k++) {
					t.questIds[k] = ids[k];
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// short n, then short[n]
	static short[] readShorts(DataInputStream in) throws IOException {
		short a[] = new short[in.readShort()];
		for (int i = 0; i < a.length; i++) {
			a[i] = in.readShort();
		}
		return a;
	}

	/**
	 * This reads the texts, scripts and paths of the map (loading step 25) and drops every script
	 * of the map before; the entry script waits for scene 16.
	 */
	public static void loadMap(int mapId) {
		main = null;
		current = null;
		threads.removeAllElements();
		activeCount = 0;
		dialogCount = 0;
		lastArea = -1;
		entry = -1;
		texts = new String[0];
		textSigns = new short[0][];
		scriptData = new short[0];
		scriptIndex = new short[0];
		GameData.pathCount = 0;
		try {
			DataInputStream in = new DataInputStream(Script.class.getResourceAsStream("/bin/script.bin"));
			int count = in.readByte();
			if (mapId >= count) {
				in.close();
				return;
			}
			in.skipBytes(mapId * 4);
			// the record's offset, skipped to from where the stream is now
			in.skipBytes(in.readInt() - 1 - (mapId + 1) * 4);
			entry = in.readShort();
			int n = in.readShort();
			texts = new String[n];
			textSigns = new short[n][];
			for (int i = 0; i < n; i++) {
				texts[i] = in.readUTF();
				textSigns[i] = readShorts(in);
			}
			short scripts[][] = new short[in.readShort()][];
			scriptIndex = new short[scripts.length];
			int size = 0;
			for (int i = 0; i < scripts.length; i++) {
				scripts[i] = readShorts(in);
				scriptIndex[i] = (short) size;
				size += scripts[i].length;
			}
			scriptData = new short[size];
			for (int i = 0; i < scripts.length; i++) {
				System.arraycopy(scripts[i], 0, scriptData, scriptIndex[i], scripts[i].length);
			}
			n = GameData.pathCount = in.readShort();
			GameData.pathDurations = new short[n];
			GameData.pathLengths = new short[n];
			GameData.pathActors = new short[n][];
			GameData.pathFlags = new short[n][];
			for (int i = 0; i < n; i++) {
				GameData.pathDurations[i] = in.readShort();
				int len = GameData.pathLengths[i] = in.readShort();
				GameData.pathActors[i] = new short[len];
				GameData.pathFlags[i] = new short[len * 3];
				for (int k = 0; k < len; k++) {
					GameData.pathActors[i][k] = in.readShort();
					for (int j = 0; j < 3; j++) {
						GameData.pathFlags[i][k * 3 + j] = in.readShort();
					}
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scene 16: this runs the script there is (the map's entry script when none is), until a
	 * command opens a scene or wants frames in play; with none left, play goes on (scene 4).
	 */
	public static void update() {
		running = true;
		if (main == null) {
			if (entry < 0) {
				GameCanvas.setScreen(4);
				return;
			}
			main = start(null, entry, false, true);
			entry = -1;
		}
		run(main, true);
	}

	/**
	 * One frame of the script of the actor GameCanvas just gave runScript: false when the script
	 * ended, or hands a scene command to scene 16 (then current.blocking is set).
	 */
	public static boolean step() {
		return run(select(false), false);
	}

	/**
	 * As step, for the actor in a talk (runTalk).
	 */
	public static boolean stepDialog() {
		return run(select(true), false);
	}

	/**
	 * The thread of the actor that GameCanvas.updateActorsView is at: the active actor whose next
	 * in the table's list is iterNext.
	 */
	private static Script select(boolean talk) {
		for (int i = 0; i < threads.size(); i++) {
			Script t = (Script) threads.elementAt(i);
			if (t.talk == talk && t.owner.slot >= 0 && GameCanvas.actorNext[t.owner.slot] == GameCanvas.iterNext && GameCanvas.actors[t.owner.slot] == t.owner) {
				return current = t;
			}
		}
		return current = null;
	}

	/**
	 * The event area i of the map at the hero's place (Map.eventAt, -1 none), checked by the hero
	 * once a frame in play. Nothing starts while a script runs.
	 */
	public static void checkEvents(int i) {
		boolean entered = i != lastArea;
		lastArea = i;
		if (i < 0 || main != null || activeCount + dialogCount > 0) {
			return;
		}
		short e[] = Map.events[i];
		if (e[4] == 1 && entered || e[4] == 2 && InputState.isPressed(1)) {
			entry = -1;
			if (e[4] == 2 && e[6] >= 0) {
				start(GameCanvas.getActor(e[6]), e[5], true, true);
			} else {
				main = start(null, e[5], false, true);
				GameCanvas.setScreen(16);
			}
		}
	}

	private static Script start(Actor owner, int id, boolean talk, boolean blocking) {
		Script t = new Script();
		t.base = t.pc = scriptIndex[id];
		t.owner = owner;
		t.talk = talk;
		t.blocking = blocking;
		if (owner != null) {
			threads.addElement(t);
			if (talk) {
				owner.talking = true;
				dialogCount++;
			} else {
				owner.scripted = true;
				activeCount++;
			}
		}
		return t;
	}

	// the script leaves its actor, and its parent goes on
	private static void finish(Script t) {
		if (t.owner != null && threads.removeElement(t)) {
			if (t.talk) {
				t.owner.talking = false;
				dialogCount--;
			} else {
				t.owner.scripted = false;
				activeCount--;
			}
		}
		if (t.parent != null) {
			t.parent.child = null;
		}
		if (t.blocking) {
			main = t.parent;
		}
	}

	/**
	 * This runs t's commands until one opens a scene or takes frames. In scene 16 (scene16) it
	 * opens the scenes; stepped in play it hands them to scene 16 by returning false with main
	 * set, and returns false when t ended too.
	 */
	private static boolean run(Script t, boolean scene16) {
		current = t;
		while (t != null) {
			if (t.child != null) {
				return true;
			}
			short d[] = scriptData;
			int pc = t.pc;
			int op = d[pc];
			int next = pc + 1 + (op == NOTICE ? 3 + 2 * d[pc + 3] : ARGS[op]);
			boolean scene = op == DIALOG || op == CUTSCENE || op == PAN || op == ASK || op == PATH && d[pc + 4] != 0 || op == NOTICE || op == BOARD || op == MENU || op == MAP || op == SHOP;
			if (scene && !scene16) {
				if (t.blocking) {
					main = t;
					return false;
				}
				t.pc = next;
				continue;
			}
			if ((op == WAIT || op == MOVE) && scene16 && t.owner != null) {
				// the frames pass in play, where the actor is driven
				main = null;
				GameCanvas.setScreen(4);
				return true;
			}
			t.pc = next;
			switch (op) {
				case END:
					finish(t);
					if (!scene16) {
						return false;
					}
					if (main == null) {
						GameCanvas.setScreen(4);
						return true;
					}
					t = current = main;
					continue;
				case DIALOG:
					GameCanvas.dialogType = d[pc + 1];
					GameCanvas.dialogActorId = d[pc + 2];
					GameCanvas.portraitSide = d[pc + 3];
					GameCanvas.portraitAction = d[pc + 4];
					GameCanvas.dialogIndex = d[pc + 5];
					GameCanvas.setScreen(15);
					return true;
				case CUTSCENE:
					GameCanvas.cutsceneAnimId = d[pc + 1];
					GameCanvas.cutsceneAction = d[pc + 2];
					GameCanvas.dialogIndex = d[pc + 3];
					GameCanvas.setScreen(1);
					return true;
				case PAN:
					GameCanvas.cameraTargetX = d[pc + 1] << 8;
					GameCanvas.cameraTargetY = d[pc + 2] << 8;
					GameCanvas.cameraSpeed = d[pc + 3] << 8;
					GameCanvas.setScreen(17);
					return true;
				case ASK:
					GameCanvas.optionSetIndex = (byte) d[pc + 1];
					GameCanvas.setScreen(18);
					return true;
				case IFASK:
					if (GameData.optionResults[d[pc + 1]] == d[pc + 2]) {
						t.pc = t.base + d[pc + 3];
					}
					continue;
				case GOTO:
					t.pc = t.base + d[pc + 1];
					continue;
				case IFFLAG:
					if (flags[d[pc + 1]] == d[pc + 2]) {
						t.pc = t.base + d[pc + 3];
					}
					continue;
				case FLAG:
					flags[d[pc + 1]] = d[pc + 2];
					continue;
				case PATH:
					GameCanvas.pathMapIndex = d[pc + 1];
					GameCanvas.pathIndex = -1;
					GameCanvas.pathActor = d[pc + 2];
					GameCanvas.pathFocusActor = GameCanvas.getActor(d[pc + 3]);
					if (d[pc + 4] == 0) {
						continue;
					}
					GameCanvas.setScreen(19);
					return true;
				case NOTICE: {
					// the notice's steps are kept in an actor of its own (GameCanvas.keyPressed)
					Actor a = new Actor();
					int steps = d[pc + 3];
					a.params = new short[4 + steps * 3];
					a.params[0] = d[pc + 1];
					a.params[2] = (short) steps;
					a.params[3] = d[pc + 2];
					for (int s = 0; s < steps; s++) {
						a.params[s * 3 + 4] = d[pc + 4 + s * 2];
						a.params[s * 3 + 5] = d[pc + 5 + s * 2];
					}
					GameCanvas.noticeTexts = texts;
					GameCanvas.showingNotice = true;
					GameCanvas.showEvent(a);
					return true;
				}
				case MESSAGE:
					GameCanvas.showDialog((byte) d[pc + 1], texts[d[pc + 2]], (short) 0);
					if (d[pc + 1] != 2) {
						continue;
					}
					// the box stops the frames until a key closes it
					return true;
				case TIMER:
					if (d[pc + 1] == 0) {
						GameCanvas.playMillis = d[pc + 2] * 1000;
						GameCanvas.showPlayTime = true;
					} else if (d[pc + 1] == 3) {
						GameCanvas.showPlayTime = false;
					}
					GameCanvas.timePaused = d[pc + 1] == 1;
					continue;
				case BOARD:
					GameCanvas.questGroupIndex = d[pc + 1];
					GameCanvas.setScreen(14);
					return true;
				case QUEST:
					if (Quest.all[d[pc + 1]].state == 1) {
						Quest.all[d[pc + 1]].state = 99;
					}
					continue;
				case IFQUEST:
					if (Quest.all[d[pc + 1]].state == d[pc + 2]) {
						t.pc = t.base + d[pc + 3];
					}
					continue;
				case MENU:
					finish(t);
					main = null;
					GameScreens.setScreen(d[pc + 1]);
					GameCanvas.setScreen(20);
					return true;
				case SHOP:
					if (d[t.pc] == END) {
						// the last command hands over as MENU does (a bought revive returns to play)
						finish(t);
						main = null;
					}
					GameShop.selectItem((byte) d[pc + 1], true);
					return true;
				case SAVE:
					SaveManager.save(SaveManager.TL, 1);
					SaveManager.save(SaveManager.RL, 1);
					continue;
				case MAP:
					main = null;
					GameCanvas.activateMap(d[pc + 1], d[pc + 2], d[pc + 3], d[pc + 4], true);
					return true;
				case RUN: {
					Script c = start(GameCanvas.getActor(d[pc + 1]), d[pc + 2], false, d[pc + 3] != 0);
					if (!c.blocking) {
						continue;
					}
					c.parent = t;
					t.child = c;
					if (scene16) {
						main = null;
						GameCanvas.setScreen(4);
					}
					return true;
				}
				case WAIT:
				case MOVE:
					if (op == MOVE && t.owner != null) {
						t.owner.posX += d[pc + 1] << 8;
						t.owner.posY += d[pc + 2] << 8;
					}
					if (++t.frame < d[next - 1]) {
						t.pc = pc;
					} else {
						t.frame = 0;
					}
					return true;
				case ACTION:
					GameCanvas.getActor(d[pc + 1]).playAction(d[pc + 2], -1, true);
					continue;
				default:
					continue;
			}
		}
		return true;
	}

	/**
	 * The actor of template id when it is on the map now, else null.
	 */
	public static Actor findActor(int id) {
		if (id < 0 || GameCanvas.actorSlot[id] < 0) {
			return null;
		}
		return GameCanvas.actors[GameCanvas.actorSlot[id]];
	}

	/**
	 * The quests taken and not yet rewarded (states 1 and 99), for the quest list.
	 */
	public static int[] getIds() {
		int n = 0;
		for (int i = 0; i < Quest.all.length; i++) {
			if (Quest.all[i].state == 1 || Quest.all[i].state == 99) {
				n++;
			}
		}
		int ids[] = new int[n];
		n = 0;
		for (int i = 0; i < Quest.all.length; i++) {
			if (Quest.all[i].state == 1 || Quest.all[i].state == 99) {
				ids[n++] = i;
			}
		}
		return ids;
	}

	/**
	 * The quest's reward goes to the hero, as GameCanvas.describeReward lists it.
	 */
	public static void giveReward(int questId) {
		Quest q = Quest.all[questId];
		Hero hero = GameCanvas.player;
		reward(hero, q.rewardType1, q.rewardValue1);
		reward(hero, q.rewardType2, q.rewardValue2);
		if (q.itemId != -32768) {
			hero.addItems(Item.create((short) 1, q.itemId), q.itemCount);
		}
		if (q.equipId != -32768) {
			for (int i = 0; i < q.equipCount; i++) {
				hero.addItem(Item.create((short) 0, q.equipId));
			}
		}
	}

	private static void reward(Hero hero, int type, int value) {
		switch (type) {
			case -32768:
				break;
			case 14:
				hero.addGold(value);
				break;
			case 19:
				hero.setLevel(hero.stats[19] + value);
				break;
			case 35:
				hero.addExp(value);
				break;
			default:
				// 1 max HP, 3 max MP, 4 attack, 5 defence
				hero.stats[type] += value;
				break;
		}
	}
}
