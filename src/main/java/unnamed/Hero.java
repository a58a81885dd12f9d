package unnamed;

/**
 * The player's hero.
 */
public class Hero extends Actor {

	// ---- controls, movement, fights, levels ----

	// set while something else takes the hero's keys; scene 4 clears it on entry
	public static boolean		controlLocked;
	// set at 0 life (GameCanvas.updateTurn then shows scene 23 or the revive offer)
	public boolean				dead;
	public long					gold;
	// stats[19] as the HUD draws it
	public String				levelText		= "1";
	// frames in which GameCanvas runs extraUpdate before update: the knock-back of a hit
	public int					extraUpdates;

	// the keys that attack: 0, *, #, 1, 3, 7, 9 (5 jumps, as the tips say)
	private static final int	KEY_ATTACK		= 16 | 32 | 64 | 128 | 256 | 512 | 1024;
	// the hero's box: HALF_W px each side of x, HEIGHT px above the feet
	static final int			HALF_W			= 10;
	static final int			HEIGHT			= 44;
	// speeds in 1/256 px a frame, gravity in 1/256 px a frame each frame
	private static final int	WALK			= 4 << 8;
	private static final int	JUMP			= 15 << 8;
	private static final int	DOUBLE_JUMP		= 13 << 8;
	static final int			GRAVITY			= 384;
	static final int			MAX_FALL		= 12 << 8;
	// frames of an attack, and the frame left at which it strikes
	private static final int	ATTACK_FRAMES	= 8;
	private static final int	ATTACK_HIT		= 4;
	// frames without hits after one, of which the first HURT_FRAMES - STUN_END take the keys
	private static final int	HURT_FRAMES		= 20;
	private static final int	STUN_END		= 14;

	private int					vx;
	private int					vy;
	private boolean				onGround;
	// jumps since the hero left the ground
	private int					jumps;
	private int					attackTimer;
	// the attack of the combo (action 5 + combo) and the frames in which the next one goes on with it
	private int					combo;
	private int					comboWindow;
	private int					hurtTimer;
	private int					knock;
	// the level levelText shows (a loaded game sets stats[19] directly)
	private int					shownLevel;

	/**
	 * A new game: level 1, no gold, no achievements, then the first inventory, with life and
	 * magic filled to the maximums it gives.
	 */
	public void initNew() {
		for (int i = 0; i < stats.length; i++) {
			stats[i] = 0;
		}
		stats[0] = stats[1] = 120;
		stats[2] = stats[3] = 40;
		stats[4] = 12;
		stats[5] = 4;
		stats[6] = 5;
		stats[19] = 1;
		stats[11] = expToNext(1);
		gold = 0;
		dead = false;
		game.StatUpdater.counts = new int[game.StatUpdater.counts.length];
		game.Achievements.completed = new boolean[game.Achievements.completed.length];
		onActivate();
		initItems();
		stats[0] = stats[1];
		stats[2] = stats[3];
	}

	// experience from level to the next: 40, 100, 200, 340...
	private static int expToNext(int level) {
		return 20 * level * level + 20;
	}

	/**
	 * This raises the hero to level (at most 255): each level adds life, magic, attack and defence,
	 * and life and magic are filled.
	 */
	public void setLevel(int level) {
		if (level > 255) {
			level = 255;
		}
		while (stats[19] < level) {
			stats[19]++;
			stats[1] += 20;
			stats[3] += 8;
			stats[4] += 3;
			stats[5] += 2;
		}
		stats[0] = stats[1];
		stats[2] = stats[3];
		stats[11] = expToNext(stats[19]);
		levelText = String.valueOf(stats[19]);
		game.StatUpdater.update(this, (byte) 6, stats[19]);
	}

	/**
	 * Experience from a beaten enemy or a quest's reward; enough of it raises the level.
	 */
	public void addExp(int exp) {
		stats[35] += exp;
		while (stats[35] >= stats[11] && stats[19] < 255) {
			stats[35] -= stats[11];
			setLevel(stats[19] + 1);
			game.HudPainter.add("Thăng cấp!", posX >> 8, (posY >> 8) - HEIGHT - 16, 0xFFFF00);
			if (onGround && attackTimer == 0) {
				playAction(15, 0, true);
			}
		}
	}

	public void addGold(int n) {
		gold += n;
		if (gold < 0) {
			gold = 0;
		}
		game.StatUpdater.update(this, (byte) 7, (int) Math.min(gold, 1000000));
	}

	/**
	 * Back from 0 life (GameShop item 3): full life and magic, and a moment without hits.
	 */
	public void revive() {
		dead = false;
		stats[0] = stats[1];
		stats[2] = stats[3];
		onActivate();
		hurtTimer = HURT_FRAMES * 2;
		playAction(18, 0, true);
	}

	/**
	 * A hit of attack from an enemy: less the defence, at least 1. At 0 life the hero is dead.
	 */
	void hurt(int attack, Actor from) {
		if (dead || hurtTimer > 0 || stats[0] <= 0) {
			return;
		}
		int damage = Math.max(1, attack - stats[5]);
		stats[0] = Math.max(0, stats[0] - damage);
		game.HudPainter.add("-" + damage, posX >> 8, (posY >> 8) - HEIGHT, 0xFF4040);
		hurtTimer = HURT_FRAMES;
		attackTimer = 0;
		knock = from.posX > posX ? -1 : 1;
		extraUpdates = 4;
		if (stats[0] == 0) {
			dead = true;
			playAction(12, 13, true);
		} else {
			playAction(11, 0, true);
		}
	}

	/**
	 * One more step of the knock-back of a hit.
	 */
	public void extraUpdate() {
		moveBody(this, knock * (3 << 8), 0, HALF_W, HEIGHT);
	}

	public void onActivate() {
		vx = 0;
		vy = 0;
		jumps = 0;
		attackTimer = 0;
		comboWindow = 0;
		hurtTimer = 0;
		extraUpdates = 0;
		levelText = String.valueOf(stats[19]);
	}

	public void setPosition(int x, int y) {
		super.setPosition(x, y);
		vx = 0;
		vy = 0;
	}

	/**
	 * The camera keeps the middle of the hero's body in the middle of the screen.
	 */
	public void focusCamera() {
		Camera.focusX = posX >> 8;
		Camera.focusY = (posY >> 8) - HEIGHT / 2;
	}

	public void update() {
		super.update();
		if (stats[19] != shownLevel) {
			shownLevel = stats[19];
			levelText = String.valueOf(shownLevel);
		}
		if (hurtTimer > 0) {
			hurtTimer--;
		}
		if (comboWindow > 0) {
			comboWindow--;
		}
		if (attackTimer > 0 && --attackTimer == ATTACK_HIT) {
			strike();
		}
	}

	/**
	 * The keys of scene 4: left and right walk, 5 jumps and again in the air jumps twice, the
	 * attack keys strike (three strikes in a row make a combo), the left soft key opens the game
	 * menus and the right soft key the pause menu.
	 */
	public void think() {
		vx = 0;
		if (game.GameCanvas.sceneId != 4 || controlLocked || dead || stats[0] <= 0) {
			return;
		}
		// (while a path runs in play, the left soft key hurries it on instead)
		if (InputState.isPressed(4096) && game.GameCanvas.pathMapIndex < 0) {
			game.GameScreens.setScreen(0);
			game.GameCanvas.setScreen(20);
			return;
		}
		if (InputState.isPressed(8192)) {
			game.GameCanvas.setScreen(7);
			return;
		}
		if (hurtTimer > STUN_END) {
			return;
		}
		int want = InputState.held(4) ? -1 : InputState.held(8) ? 1 : 0;
		if (want != 0) {
			direction = want;
			if (attackTimer == 0 || !onGround) {
				vx = want * WALK;
			}
		}
		if (InputState.isPressed(16384)) {
			if (onGround) {
				vy = -JUMP;
				jumps = 1;
				playAction(2, 3, true);
			} else if (jumps < 2) {
				vy = -DOUBLE_JUMP;
				jumps = 2;
				playAction(4, 3, true);
			}
		}
		if (attackTimer == 0 && InputState.isPressed(KEY_ATTACK)) {
			combo = comboWindow > 0 ? (combo + 1) % 3 : 0;
			attackTimer = ATTACK_FRAMES;
			comboWindow = ATTACK_FRAMES + 6;
			playAction(5 + combo, onGround ? 0 : 3, true);
		}
	}

	/**
	 * This hurts the enemies in reach in front of the hero; each strike of the combo reaches
	 * further and hits harder.
	 */
	private void strike() {
		int reach = 36 + combo * 6;
		int x = posX >> 8;
		int y = posY >> 8;
		int x0 = direction > 0 ? x : x - reach;
		for (int i = game.GameCanvas.headActor; i >= 0; i = game.GameCanvas.actorNext[i]) {
			Actor a = game.GameCanvas.actors[i];
			if (a instanceof Enemy) {
				((Enemy) a).hitBy(this, x0, y - HEIGHT, x0 + reach, y, 100 + combo * 25);
			}
		}
	}

	/**
	 * Falling and moving against the solid tiles, then the map's exits (event kind 0) and its
	 * other event areas (Script.checkEvents), and the action of the movement.
	 */
	public void move() {
		if (vy < MAX_FALL) {
			vy += GRAVITY;
		}
		int hit = moveBody(this, vx, vy, HALF_W, HEIGHT);
		onGround = (hit & 2) != 0;
		if (onGround) {
			jumps = 0;
		}
		if ((hit & 6) != 0) {
			vy = 0;
		}
		if (game.GameCanvas.sceneId == 4 && !dead) {
			int e = Map.eventAt(posX >> 8, (posY >> 8) - 1);
			if (e >= 0 && Map.events[e][4] == 0) {
				short[] exit = Map.events[e];
				game.GameCanvas.activateMap(exit[5], exit[6], exit[7], exit[8], true);
				return;
			}
			Script.checkEvents(e);
		}
		// actions that play out before walking or standing shows again
		boolean playing = sprite != null && !sprite.isFinished(4) && (action >= 4 && action <= 12 || action == 2 || action >= 15);
		if (!playing && attackTimer == 0) {
			playAction(onGround ? (vx != 0 ? 1 : 0) : 3, -1, false);
		}
	}

	/**
	 * This moves a by (dx, dy) in 1/256 px, a pixel at a time, stopping at the solid tiles of the
	 * map. The actor's box is hw px each side of its x and h px above its feet. It returns the
	 * bits 1 stopped at a wall, 2 stopped on the ground, 4 stopped by a ceiling.
	 */
	static int moveBody(Actor a, int dx, int dy, int hw, int h) {
		int hit = 0;
		int x = a.posX >> 8;
		int y = a.posY >> 8;
		a.posX += dx;
		for (int to = a.posX >> 8, s = to > x ? 1 : -1; x != to; x += s) {
			if (solidLine(s > 0 ? x + hw : x - hw - 1, y - h, true, h)) {
				a.posX = x << 8;
				hit |= 1;
				break;
			}
		}
		a.posY += dy;
		if (dy >= 0 && solidLine(x - hw, y, false, 2 * hw)) {
			// already on the ground
			a.posY = y << 8;
			return hit | 2;
		}
		for (int to = a.posY >> 8, s = to > y ? 1 : -1; y != to; y += s) {
			if (solidLine(x - hw, s > 0 ? y : y - h - 1, false, 2 * hw)) {
				a.posY = y << 8;
				hit |= s > 0 ? 2 : 4;
				break;
			}
		}
		return hit;
	}

	// true when a pixel of the line of length from (x, y), down or across, is in a solid tile
	private static boolean solidLine(int x, int y, boolean down, int length) {
		for (int i = 0; i < length; i += 8) {
			if (down ? Map.isSolid(x, y + i) : Map.isSolid(x + i, y)) {
				return true;
			}
		}
		return down ? Map.isSolid(x, y + length - 1) : Map.isSolid(x + length - 1, y);
	}

	/**
	 * A touch in play: the corners are the soft keys, the sides walk, the middle jumps (upper half)
	 * or attacks (lower half). In dialogs and scripts a touch confirms; among the choices of
	 * scene 18 a touch above or below the list moves the choice.
	 */
	public void onPointer(int x, int y) {
		int code;
		if (y >= 295 && x < 40) {
			code = 6;
		} else if (y >= 295 && x > 200) {
			code = 7;
		} else if (game.GameCanvas.sceneId == 18) {
			code = y < 120 ? 1 : y > 200 ? 2 : 5;
		} else if (game.GameCanvas.sceneId != 4) {
			code = 5;
		} else if (x < 80) {
			code = 3;
		} else if (x >= 160) {
			code = 4;
		} else {
			code = y < 200 ? 5 : 49;
		}
		game.CMIDlet.screen.keyPressed(code);
	}


	// ---- inventory: bag, equipment, crafting ----

	/** Bag items by String.valueOf(item.getKey()); a stack's count is its state[2]. */
	public java.util.Hashtable bagTable = new java.util.Hashtable();
	/** Worn items by key; stats[20 + slot] holds the key of the item in slot 0, 1 or 4, -1 none. */
	public java.util.Hashtable equipTable = new java.util.Hashtable();
	/** The skills; a skill's state[4] is its level. */
	public game.Item[] itemSlots;
	/** Plays effectData in the socket screen's preview (the hero itself, see animate). */
	public Hero effectPlayer = this;
	/** The preview animation, made from the item pictures on first use. */
	public Animation effectData;

	/** The stats each slot's item added, and the item they were read from. */
	private short[][] wornBonus = new short[5][];
	private game.Item[] wornOwner = new game.Item[5];

	/** A new game's inventory: two skills, potions, a scroll, gems, two recipes, the first three pieces worn. Runs after the stats are set. */
	public void initItems() {
		bagTable.clear();
		equipTable.clear();
		for (int s = 0; s < 5; s++) {
			wornBonus[s] = null;
			wornOwner[s] = null;
			if (s != 2 && s != 3) stats[20 + s] = -1;
		}
		itemSlots = new game.Item[] { game.Item.create((short) 2, (short) 0), game.Item.create((short) 2, (short) 3) };
		addItems(game.Item.create((short) 0, (short) 3), 3);
		addItems(game.Item.create((short) 0, (short) 4), 2);
		addItems(game.Item.create((short) 0, (short) 5), 1);
		addItems(game.Item.create((short) 1, (short) 0), 3);
		addItems(game.Item.create((short) 1, (short) 17), 1);
		addItems(game.Item.create((short) 2, (short) 6), 1);
		addItems(game.Item.create((short) 2, (short) 9), 1);
		for (short i = 0; i < 3; i++) equip(newItem((short) 0, i));
	}

	/** A fresh item; equipment sockets past the open count of its data row are locked (-2). */
	private static game.Item newItem(short type, short index) {
		game.Item it = game.Item.create(type, index);
		if (type == 0) {
			for (int k = Startup.equipData[index][4]; k < it.gems.length; k++) it.gems[k] = -2;
		}
		return it;
	}

	/**
	 * The item worn in slot 0, 1 or 4, or null. The stats it added are taken as its own when they
	 * were not recorded here (an item that came from a save).
	 */
	public game.Item worn(int slot) {
		game.Item it = stats[20 + slot] < 0 ? null : (game.Item) equipTable.get(String.valueOf(stats[20 + slot]));
		if (wornOwner[slot] != it) {
			wornOwner[slot] = it;
			wornBonus[slot] = it == null ? null : copyStats(it.stats);
		}
		return it;
	}

	private static short[] copyStats(short[] s) {
		short[] c = new short[s.length];
		System.arraycopy(s, 0, c, 0, s.length);
		return c;
	}

	/** Swaps the stats slot added for those of add: life, magic, attack, defence and critical. */
	private void setBonus(int slot, game.Item add) {
		short[] old = wornBonus[slot];
		for (int i = 1; i <= 6; i++) {
			if (i != 2) stats[i] += (add == null ? 0 : add.stats[i]) - (old == null ? 0 : old[i]);
		}
		wornOwner[slot] = add;
		wornBonus[slot] = add == null ? null : copyStats(add.stats);
	}

	/**
	 * Wears a piece of equipment: refused (false) below its required level (data column 2). A
	 * piece from a bag stack leaves the stack; the piece worn before goes back to the bag. Wearing
	 * the worn item again takes in its changed stats.
	 */
	public boolean equip(game.Item item) {
		if (item == null || item.state[0] != 0 || stats[19] < item.getStat(2)) return false;
		int slot = item.getSlot();
		if (slot != 0 && slot != 1 && slot != 4) return false;
		game.Item old = worn(slot);
		if (old != item) {
			String key = String.valueOf(item.getKey());
			if (bagTable.get(key) == item) {
				if (item.state[2] > 1) {
					item.state[2]--;
					item = newItem(item.state[0], item.state[1]);
				} else bagTable.remove(key);
				item.state[2] = 1;
			}
			if (old != null) {
				unequip(old);
				String oldKey = String.valueOf(old.getKey());
				if (bagTable.get(oldKey) == null) {
					old.state[2] = 0;
					bagTable.put(oldKey, old);
				}
				addItems(old, 1);
			}
		}
		equipTable.put(String.valueOf(item.getKey()), item);
		stats[20 + slot] = item.getKey();
		setBonus(slot, item);
		if (stats[0] > stats[1]) stats[0] = stats[1];
		if (stats[2] > stats[3]) stats[2] = stats[3];
		int gemsSet = 0;
		for (int k = 0; k < item.gems.length; k++) if (item.gems[k] >= 0) gemsSet++;
		game.StatUpdater.update(this, (byte) 4, gemsSet);
		game.StatUpdater.update(this, (byte) 3, item.getLevel());
		return true;
	}

	/**
	 * Takes a worn item off, with the stats it added; it goes nowhere (the caller keeps it). Life
	 * and magic are clamped by the equip that follows, so a swap keeps what fits the new maximum.
	 */
	public void unequip(game.Item item) {
		int slot = item.getSlot();
		if (slot < 0 || slot > 4 || worn(slot) != item) return;
		setBonus(slot, null);
		equipTable.remove(String.valueOf(item.getKey()));
		stats[20 + slot] = -1;
	}

	public void addItem(game.Item item) {
		addItems(item, 1);
	}

	/** Adds n of the item to its bag stack, making the stack (a copy of the item) if there is none. */
	public void addItems(game.Item item, int n) {
		if (item == null || n <= 0) return;
		String key = String.valueOf(item.getKey());
		game.Item it = (game.Item) bagTable.get(key);
		if (it == null) {
			it = newItem(item.state[0], item.state[1]);
			bagTable.put(key, it);
		}
		it.state[2] += n;
	}

	public void removeItems(game.Item item, int n) {
		consume(item.getKey(), n);
	}

	/** Takes n from the bag stack keyed key; an emptied stack leaves the bag. */
	public void consume(int key, int n) {
		String k = String.valueOf(key);
		game.Item it = (game.Item) bagTable.get(k);
		if (it == null) return;
		it.state[2] -= n;
		if (it.state[2] <= 0) bagTable.remove(k);
	}

	/** Uses one usable item: a potion restores life and magic by its stats 1 and 3, the scroll (key 5) returns to town. */
	public void useItem(game.Item item) {
		if (item == null || item.getRank() <= 0 || item.getSlot() != 5) return;
		if (item.getKey() == 5) {
			game.GameCanvas.activateMap(TOWN[0], TOWN[1], TOWN[2], 0, true);
		} else {
			stats[0] = Math.min(stats[1], stats[0] + item.stats[1]);
			stats[2] = Math.min(stats[3], stats[2] + item.stats[3]);
		}
		consume(item.getKey(), 1);
		game.StatUpdater.update(this, (byte) 5, game.StatUpdater.counts[5] + 1);
	}

	/** The town the scroll returns to: map 1, entered on its ground at x 64, y 432 (pixels). */
	private static final short[] TOWN = { 1, 64, 432 };

	/**
	 * Crafts the target of a recipe from the three ingredient pairs after it in slots (type-1
	 * ingredients take three, others one) and the job's proficiency (stats[36]). Returns 0 when
	 * an ingredient is short, 1 when proficiency is, and 2 when done: the ingredients, one recipe
	 * and the proficiency are spent and the target joins the bag.
	 */
	public byte craft(game.Item recipe, game.Item target, short[] slots) {
		for (int i = 2; i + 1 < slots.length; i += 2) {
			game.Item have = (game.Item) bagTable.get(String.valueOf(slots[i] << 12 | slots[i + 1]));
			if (have == null || have.getRank() < (slots[i] == 1 ? 3 : 1)) return 0;
		}
		int cost = Integer.parseInt(Startup.jobInfo[Integer.parseInt(recipe.getExtra().substring(1, 3))][2]);
		if (stats[36] < cost) return 1;
		stats[36] -= cost;
		for (int i = 2; i + 1 < slots.length; i += 2) consume(slots[i] << 12 | slots[i + 1], slots[i] == 1 ? 3 : 1);
		consume(recipe.getKey(), 1);
		addItems(target, 1);
		game.StatUpdater.update(this, (byte) 2, game.StatUpdater.counts[2] + 1);
		return 2;
	}

	/** The worn pieces that gems can raise, or null when nothing is worn. */
	public game.Item[] enhanceableItems() {
		java.util.Vector v = new java.util.Vector();
		for (int s = 0; s < 5; s++) {
			if ((s == 0 || s == 1 || s == 4) && worn(s) != null) v.addElement(worn(s));
		}
		if (v.size() == 0) return null;
		game.Item[] list = new game.Item[v.size()];
		v.copyInto(list);
		return list;
	}

	/** How many of the upgrade gem for the item's slot (bag key 0x1000 | icon id) the bag holds. */
	public int gemCount(game.Item item) {
		game.Item it = (game.Item) bagTable.get(String.valueOf(0x1000 | item.getGemId()));
		return it == null ? 0 : it.getRank();
	}

	/**
	 * Draws data (made on first use from the item pictures) at x, y with the action, one frame
	 * per call, and returns the next frame.
	 */
	public int animate(javax.microedition.lcdui.Graphics g, int action, int frame, int x, int y, boolean flip, Animation data) {
		if (data == null) {
			if (GameData.currentSprite < 0) return frame;
			data = effectData = new Animation(GameData.sprites[GameData.currentSprite], x, y, action);
		}
		if (frame == 0) data.setAction(action);
		data.setX(x);
		data.setY(y);
		data.setDirection(flip ? -1 : 1);
		data.draw(g);
		data.update();
		return frame + 1;
	}

	/**
	 * Takes over what SaveManager loaded into saved: stats, gold, bag, equipment and item slots.
	 * The caller sets the position.
	 */
	public void copyFrom(Hero saved) {
		System.arraycopy(saved.stats, 0, stats, 0, stats.length);
		gold = saved.gold;
		bagTable = saved.bagTable;
		equipTable = saved.equipTable;
		itemSlots = saved.itemSlots;
	}
}
