package unnamed;

import javax.microedition.lcdui.Graphics;

import game.GameCanvas;

/**
 * An actor of the map: the hero, an enemy or an object. GameCanvas keeps 80 of them in its actor
 * table; an actor made from the template (archetype) id of the map being loaded reads its start
 * values from GameData.actorTemplates (the layout is in GameData's comment). Positions are in 1/256
 * pixel of the map. update() ticks the animation, think() decides, move() moves and draw(g) draws:
 * the base actor stands and plays its action, and Hero, Enemy and Menu override what they do.
 *
 * flags holds the template's type bits (GameData's comment), sign extended from the short they are
 * stored in: bit 15 marks an active actor, so the ints tested with hasFlag carry it as 0x80000000.
 */
public class Actor {

	// the template values that storeAllStates keeps and restoreState writes back: flags, x, y,
	// state and action; no stats
	private static final byte	SAVE_LAYOUT[][]	= { { 2, 8, 9, 7, 3 }, null };

	// the emote animation of /bin/animation.bin (tools/MakeRes.java): action = emote
	private static final int	EMOTE_ANIMATION	= 12;

	public static short			tempBounds[]	= new short[4];
	// the actors activated since the map was loaded (GameCanvas.resetActors sets it to 0)
	public static int			sequence;

	// template id in GameData.actorTemplates, -1 for an actor made without one
	public int					id				= -1;
	// index in GameCanvas.actors while active, else -1
	public int					slot			= -1;
	public int					flags;
	public int					stats[]			= new int[40];
	// the template values from index 14 on, copied at activation
	public short				params[]		= new short[0];
	public int					posX;
	public int					posY;
	public int					state;
	public int					action;
	// 1 faces right, -1 left (Animation.setDirection)
	public int					direction		= 1;
	// the colour spawnActor gives the actor's class
	public int					color;
	// ascending order of drawing; below 0 is not drawn
	public int					drawOrder;
	public Animation			sprite;
	// index of the actor in the path GameCanvas runs (scene 19), -1 none; and the frames it ran
	public int					pathSlot		= -1;
	public int					pathProgress;
	// set while the script moves the actor or talks with it
	public boolean				scripted;
	public boolean				talking;

	// the action playAction goes on with once the action played has ended, -1 none
	private int					nextAction		= -1;
	private Animation			emote;
	private int					emoteId			= -1;

	/**
	 * Facing 1 in the data (map exits, templates) is left; any other value right.
	 */
	public static int directionOf(int facing) {
		return facing == 1 ? -1 : 1;
	}

	public static void setTemplateValue(int actorId, int index, int value) {
		GameData.actorTemplates[GameData.actorOffsets[actorId] + index] = (short) value;
	}

	/**
	 * The template indexes and the stat indexes kept for an actor whose template has the type bits
	 * 4 and 0x10.
	 */
	public static byte[][] getSaveLayout() {
		return SAVE_LAYOUT;
	}

	/**
	 * This makes the actor the one of table slot slot, from template archetypeIndex when it is not
	 * negative. It refuses (false) a template removed for this visit of the map (bit 0x80), and one
	 * made only on request (bit 2) unless forceNew. Stats stay as they are: a fresh actor's are 0,
	 * the hero keeps its own, and deactivate clears those of a shell used again.
	 */
	public boolean activate(int slot, int archetypeIndex, boolean forceNew) {
		if (archetypeIndex >= 0) {
			short t[] = GameData.actorTemplates;
			int at = GameData.actorOffsets[archetypeIndex];
			if ((t[at + 2] & 0x80) != 0 || (t[at + 2] & 2) != 0 && !forceNew) {
				return false;
			}
			int end = archetypeIndex + 1 < GameData.actorCount ? GameData.actorOffsets[archetypeIndex + 1] : t.length;
			flags = (short) (t[at + 2] | 0x8000);
			action = t[at + 3];
			direction = directionOf(t[at + 4]);
			drawOrder = t[at + 5];
			state = t[at + 7];
			posX = t[at + 8] << 8;
			posY = t[at + 9] << 8;
			params = new short[end - at - 14];
			System.arraycopy(t, at + 14, params, 0, params.length);
			if (sprite != null) {
				sprite.release();
			}
			int anim = t[at + 1];
			sprite = anim >= 0 && GameData.animations[anim] != null ? new Animation(GameData.animations[anim], 0, 0, action) : null;
		} else {
			// made by the script (setPendingClass): shown, placed by the caller
			flags = (short) 0x8008;
			params = new short[0];
		}
		id = archetypeIndex;
		this.slot = slot;
		pathSlot = -1;
		nextAction = -1;
		scripted = false;
		talking = false;
		sequence++;
		return true;
	}

	/**
	 * This leaves the table: the actor is no longer active, and its sprite and stats are dropped.
	 * False when it was not active.
	 */
	public boolean deactivate() {
		if (slot < 0) {
			return false;
		}
		flags &= 0x7fff;
		slot = -1;
		pathSlot = -1;
		scripted = false;
		talking = false;
		for (int i = 0; i < stats.length; i++) {
			stats[i] = 0;
		}
		release();
		return true;
	}

	/**
	 * Called once the actor is linked into the table; the base actor needs nothing then.
	 */
	public void onActivate() {
	}

	/**
	 * Called once the actor has left the table; the base actor needs nothing then.
	 */
	public void onDeactivate() {
	}

	/**
	 * One frame of the animation, and of the emote over the actor.
	 */
	public void update() {
		if (sprite != null) {
			sprite.update();
			if (nextAction >= 0 && sprite.isFinished(4)) {
				int next = nextAction;
				nextAction = -1;
				setAction(next);
			}
		}
		if (emote != null) {
			emote.update();
			if (emote.isFinished(4)) {
				showEmote(-1);
			}
		}
	}

	/**
	 * The decisions of one frame: the base actor stands and makes none.
	 */
	public void think() {
	}

	/**
	 * The movement of one frame: the base actor stays where it is.
	 */
	public void move() {
	}

	public void draw(Graphics g) {
		int x = posX >> 8;
		int y = posY >> 8;
		if (sprite != null) {
			sprite.setPosition(x, y);
			sprite.setDirection(direction);
			sprite.draw(g);
		}
		if (emote != null) {
			// over the head: the height of the template's bounds, or the hero's 48
			emote.setPosition(x, y - (id >= 0 ? GameData.actorTemplates[GameData.actorOffsets[id] + 13] - GameData.actorTemplates[GameData.actorOffsets[id] + 11] : 48));
			emote.draw(g);
		}
	}

	/**
	 * One frame of the path GameCanvas runs (scene 19, GameData's path comment): from its first
	 * step the actor plays the path's action for it, and it moves the path's dx, dy pixels for each
	 * step the path has gone on (GameCanvas.pathIndex) since; pathProgress counts the steps moved.
	 */
	public void followPath() {
		short f[] = GameData.pathFlags[GameCanvas.pathMapIndex];
		int k = pathSlot * 3;
		if (pathProgress == 0) {
			playAction(f[k + 2], -1, false);
		}
		while (pathProgress < GameCanvas.pathIndex) {
			posX += f[k] << 8;
			posY += f[k + 1] << 8;
			pathProgress++;
		}
	}

	public void stopPath() {
		pathSlot = -1;
		pathProgress = 0;
	}

	/**
	 * One frame while the script drives the actor (scripted): the actor does not decide, it moves
	 * as the script set it going.
	 */
	public void runScript() {
		move();
	}

	/**
	 * One frame of a talk (talking): the actor turns to the hero.
	 */
	public void runTalk() {
		Hero hero = GameCanvas.player;
		if (hero != null && hero != this && hero.posX != posX) {
			setDirection(hero.posX < posX ? -1 : 1);
		}
		update();
	}

	/**
	 * This shows emote e (an action of the emote animation) over the actor until it has played;
	 * a negative e takes it away.
	 */
	public void showEmote(int e) {
		if (e == emoteId && emote != null) {
			return;
		}
		if (emote != null) {
			emote.release();
			emote = null;
		}
		emoteId = -1;
		if (e >= 0 && GameData.animations != null && GameData.animations[EMOTE_ANIMATION] != null) {
			emote = new Animation(GameData.animations[EMOTE_ANIMATION], 0, 0, e);
			emoteId = e;
		}
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setAction(int action) {
		this.action = action;
		if (sprite != null) {
			sprite.setAction(action);
		}
	}

	/**
	 * This plays action, from its start when restart is set or when another action is playing, and
	 * goes on with then (when not -1) once it has ended.
	 */
	public void playAction(int action, int then, boolean restart) {
		if (restart || this.action != action) {
			setAction(action);
		}
		nextAction = then;
	}

	/**
	 * A property of the actor: key & 0x4000 reads value key & 0xfff of the actor's template (0 for
	 * an actor without one, and for a value past the end of its template), any other key stats[key].
	 */
	public int getProperty(int key) {
		if ((key & 0x4000) != 0) {
			int at = id < 0 ? -1 : GameData.actorOffsets[id] + (key & 0xfff);
			int end = id + 1 < GameData.actorCount ? GameData.actorOffsets[id + 1] : GameData.actorTemplates.length;
			return at < 0 || at >= end ? 0 : GameData.actorTemplates[at];
		}
		return stats[key];
	}

	/**
	 * True when all the bits of mask are set.
	 */
	public boolean hasFlag(int mask) {
		return (flags & mask) == mask;
	}

	public void addFlags(int mask) {
		flags |= mask;
	}

	/**
	 * setActive(false) removes the actor for this visit of the map: it gets bit 0x80, its template
	 * too (so it is not made again, and the bit is kept with the state of a kept actor), and it
	 * leaves the table. setActive(true) clears the bit and makes the actor of the template again
	 * when it is not in the table.
	 */
	public void setActive(boolean active) {
		if (active) {
			flags &= ~0x80;
			if (id >= 0) {
				setTemplateValue(id, 2, GameData.actorTemplates[GameData.actorOffsets[id] + 2] & ~0x80);
				if (GameCanvas.actorSlot[id] < 0) {
					GameCanvas.getActor(id);
				}
			}
			return;
		}
		flags |= 0x80;
		if (id >= 0) {
			setTemplateValue(id, 2, flags);
		}
		if (slot >= 0 && GameCanvas.actors[slot] == this && GameCanvas.despawnActor(slot) != null) {
			onDeactivate();
		}
	}

	/**
	 * x and y in map pixels.
	 */
	public void setPosition(int x, int y) {
		posX = x << 8;
		posY = y << 8;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * The camera follows the actor's position.
	 */
	public void focusCamera() {
		Camera.focusX = posX >> 8;
		Camera.focusY = posY >> 8;
	}

	public void release() {
		if (sprite != null) {
			sprite.release();
			sprite = null;
		}
		showEmote(-1);
	}
}
