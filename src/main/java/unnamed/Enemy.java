package unnamed;

import javax.microedition.lcdui.Graphics;

import game.GameCanvas;
import game.HudPainter;
import game.Util;

/**
 * A monster (spawnActor's classes 4, 100, 101 and 111). It walks to and fro about where it was
 * made, turns to the hero in sight and goes for it, strikes when in reach, takes the hero's
 * strikes and dies, giving experience, gold and a crafting material. Template params
 * (tools/MakeActors.java): 0 life, 1 attack, 2 defence, 3 experience, 4 gold, 5 patrol half-width
 * and 6 sight in pixels, 7 the material (gem index).
 * Animation actions: 0 stand, 1 walk, 2 attack, 3 hurt, 4 die.
 */
public class Enemy extends Actor {

	// set while the monsters stand still (GameCanvas then skips their update)
	public static boolean		frozen;

	private static final int	PATROL		= 0;
	private static final int	ATTACK		= 1;
	private static final int	HURT		= 2;
	private static final int	DYING		= 3;

	// walking and chasing speeds in 1/256 px a frame
	private static final int	WALK		= 1 << 8;
	private static final int	CHASE		= 2 << 8;
	// frames of a strike and the frame left at which it lands; frames between strikes
	private static final int	ATTACK_FRAMES	= 10;
	private static final int	ATTACK_HIT	= 5;
	private static final int	COOLDOWN	= 30;

	private int					mode;
	private int					timer;
	private int					cooldown;
	private int					vx;
	private int					vy;
	private int					homeX;
	// the box: hw px each side of x, h px above the feet (from the template's bounds)
	private int					hw			= 12;
	private int					h			= 32;

	public boolean activate(int slot, int archetypeIndex, boolean forceNew) {
		if (!super.activate(slot, archetypeIndex, forceNew)) {
			return false;
		}
		stats[0] = stats[1] = param(0);
		stats[4] = param(1);
		stats[5] = param(2);
		if (archetypeIndex >= 0) {
			int at = GameData.actorOffsets[archetypeIndex];
			hw = Math.max(6, (GameData.actorTemplates[at + 12] - GameData.actorTemplates[at + 10]) / 2 - 4);
			h = GameData.actorTemplates[at + 13] - GameData.actorTemplates[at + 11];
		}
		homeX = posX >> 8;
		mode = PATROL;
		timer = 0;
		cooldown = 0;
		vx = 0;
		vy = 0;
		return true;
	}

	private int param(int i) {
		return i < params.length ? params[i] : 0;
	}

	public void update() {
		super.update();
		if (slot < 0) {
			return;
		}
		if (cooldown > 0) {
			cooldown--;
		}
		if (timer > 0) {
			timer--;
		}
		if (mode == DYING) {
			if (timer == 0) {
				// gone for this visit of the map (and for good when its state is kept)
				setActive(false);
			}
		} else if (mode == ATTACK) {
			if (timer == ATTACK_HIT) {
				Hero hero = GameCanvas.player;
				int dx = (hero.posX - posX >> 8) * direction;
				if (dx >= -hw && dx <= hw + 28 && Math.abs((hero.posY - posY) >> 8) < h) {
					hero.hurt(stats[4], this);
				}
			}
			if (timer == 0) {
				mode = PATROL;
			}
		} else if (mode == HURT && timer == 0) {
			mode = PATROL;
		}
	}

	/**
	 * In play (scene 4): patrols, or goes for the hero in sight and strikes when in reach.
	 */
	public void think() {
		vx = 0;
		if (slot < 0 || frozen || mode != PATROL || GameCanvas.sceneId != 4) {
			return;
		}
		Hero hero = GameCanvas.player;
		int dx = (hero.posX - posX) >> 8;
		if (!hero.dead && hero.stats[0] > 0 && Math.abs(dx) <= param(6) && Math.abs((hero.posY - posY) >> 8) < 64) {
			direction = dx < 0 ? -1 : 1;
			if (Math.abs(dx) <= hw + Hero.HALF_W + 12) {
				if (cooldown == 0) {
					mode = ATTACK;
					timer = ATTACK_FRAMES;
					cooldown = COOLDOWN;
					playAction(2, 0, true);
				}
				return;
			}
			vx = direction * CHASE;
		} else {
			int x = posX >> 8;
			if (x > homeX + param(5)) {
				direction = -1;
			} else if (x < homeX - param(5)) {
				direction = 1;
			}
			vx = direction * WALK;
		}
		// no walking off a ledge
		if (!Map.isSolid((posX >> 8) + direction * (hw + 1), posY >> 8)) {
			vx = 0;
			direction = -direction;
		}
	}

	public void move() {
		if (slot < 0 || frozen) {
			return;
		}
		if (vy < Hero.MAX_FALL) {
			vy += Hero.GRAVITY;
		}
		int hit = Hero.moveBody(this, vx, vy, hw, h);
		if ((hit & 6) != 0) {
			vy = 0;
		}
		if ((hit & 1) != 0) {
			direction = -direction;
		}
		if (mode == PATROL) {
			playAction(vx != 0 ? 1 : 0, -1, false);
		}
	}

	/**
	 * The monster, and over it once hurt its life bar in the colour of its class.
	 */
	public void draw(Graphics g) {
		super.draw(g);
		if (mode != DYING && stats[0] < stats[1]) {
			int x = (posX >> 8) - Camera.x - 12;
			int y = (posY >> 8) - Camera.y - h - 6;
			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			g.fillRect(x - 1, y - 1, 26, 4);
			g.setColor(color);
			g.fillRect(x, y, 24 * stats[0] / stats[1], 2);
		}
	}

	/**
	 * A strike of the hero over the box x0, y0, x1, y1 (map pixels) at percent of its attack: the
	 * attack less the defence, at least 1, twice with a critical hit (the hero's stats[6] %).
	 * At 0 life the monster dies and gives its experience, gold and one of its material.
	 */
	void hitBy(Hero hero, int x0, int y0, int x1, int y1, int percent) {
		int x = posX >> 8;
		int y = posY >> 8;
		if (mode == DYING || x + hw < x0 || x - hw > x1 || y <= y0 || y - h >= y1) {
			return;
		}
		int damage = hero.stats[4] * percent / 100 - stats[5];
		boolean critical = Util.random(0, 99) < hero.stats[6];
		if (critical) {
			damage *= 2;
		}
		damage = Math.max(1, damage);
		stats[0] -= damage;
		HudPainter.add(String.valueOf(damage), x, y - h, critical ? 0xFF2020 : 0xFFFFFF);
		if (stats[0] <= 0) {
			stats[0] = 0;
			mode = DYING;
			timer = 12;
			playAction(4, -1, true);
			hero.addExp(param(3));
			hero.addGold(param(4));
			HudPainter.add("+" + param(3) + " EXP", x, y - h - 14, 0x40FF40);
			HudPainter.add("+" + param(4), x, y - h - 28, 0xFFE000);
			game.Item material = game.Item.create((short) 1, (short) param(7));
			hero.addItem(material);
			HudPainter.add("+1 " + material.getName(), x, y - h - 42, 0xFFFFFF);
		} else {
			mode = HURT;
			timer = 6;
			direction = hero.posX < posX ? -1 : 1;
			Hero.moveBody(this, -direction * (6 << 8), 0, hw, h);
			playAction(3, 0, true);
		}
	}
}
