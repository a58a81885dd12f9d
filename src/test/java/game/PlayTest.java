package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Enemy;
import unnamed.GameData;
import unnamed.Hero;
import unnamed.Menu;

/**
 * New game and play through GameCanvas: the hero walks, jumps and lands, fights, levels, dies,
 * and takes the map exits. The game is started behind the activation check: the title panel is
 * closed as "Bắt đầu chơi" does once GameTexts.canStart has passed.
 */
@RunWith(HostRunner.class)
public class PlayTest {

	private static Hero hero() {
		return GameCanvas.player;
	}

	// the start to the main menu, then a new game behind the check, through the title map's
	// script into map 1 and its opening (its dialogs read, its notice done, its challenge left)
	private static void newGame() {
		if (GameCanvas.sceneId == 4 && GameCanvas.currentMap > 0)
			GameCanvas.resetGame();
		for (int i = 0; i < 400 && GameCanvas.sceneId != 2; i++) {
			if (GameCanvas.sceneId == 22 || GameCanvas.sceneId == 23)
				Host.press(-7);
			else
				Host.frame();
		}
		Host.untilScene(2, 1);
		Host.frames(30);
		for (int a = GameCanvas.headActor; a >= 0; a = GameCanvas.actorNext[a])
			if (GameCanvas.actors[a] instanceof Menu && GameCanvas.actors[a].state == 1)
				GameCanvas.actors[a].setState(2);
		for (int i = 0, quiet = 0; i < 3000 && quiet < 30; i++) {
			int scene = GameCanvas.sceneId;
			quiet = scene == 4 && GameCanvas.currentMap == 1 && !GameCanvas.showingNotice ? quiet + 1 : 0;
			if (scene == 1 || scene == 15)
				Host.press(53);
			else if (scene == 18) {
				Host.press(-2);
				Host.press(53);
			} else if (GameCanvas.showingNotice) {
				Host.press(-3);
				Host.press(-4);
				Host.press(53);
				Host.press(49);
			} else
				Host.frame();
		}
		untilPlay(1);
	}

	private static void untilPlay(int map) {
		for (int i = 0; i < 800 && (GameCanvas.sceneId != 4 || GameCanvas.currentMap != map); i++)
			Host.frame();
		assertEquals("map", map, GameCanvas.currentMap);
		assertEquals("scene", 4, GameCanvas.sceneId);
	}

	// play on map 1, loaded again through an exit, with the hero standing at x
	private static void playAt(int x) {
		if (GameCanvas.sceneId != 4 || GameCanvas.currentMap == 0 || hero().dead)
			newGame();
		GameCanvas.activateMap(1, x, 432, 0, true);
		untilPlay(1);
		Host.frames(3);
	}

	private static void hold(int key, int frames) {
		CMIDlet.screen.keyPressed(key);
		Host.frames(frames);
		CMIDlet.screen.keyReleased(key);
	}

	private static Enemy enemy(int template) {
		return (Enemy) unnamed.Script.findActor(template);
	}

	private static int skins(Hero hero) {
		Item it = (Item) hero.bagTable.get(String.valueOf(0x1000 | 7));
		return it == null ? 0 : it.getRank();
	}

	@Test
	public void heroWalksJumpsAndLands() {
		newGame();
		Hero hero = hero();
		assertEquals(1, hero.stats[19]);
		assertEquals("1", hero.levelText);
		hero.setPosition(64, 432);
		Host.frames(3);
		assertEquals("stands on the ground", 432 << 8, hero.posY);
		hold(-4, 10);
		assertTrue("walks right", hero.posX >= (64 + 30) << 8);
		assertEquals(432 << 8, hero.posY);
		// a jump, then 5 again in the air: the double jump goes higher
		Host.press(53);
		int top = hero.posY;
		for (int i = 0; i < 8; i++) {
			Host.frame();
			top = Math.min(top, hero.posY);
		}
		assertTrue("in the air", top < (432 - 40) << 8);
		Host.press(53);
		int top2 = hero.posY;
		for (int i = 0; i < 12; i++) {
			Host.frame();
			top2 = Math.min(top2, hero.posY);
		}
		assertTrue("double jump", top2 < top - (20 << 8));
		Host.frames(40);
		assertEquals("lands on solid ground", 432 << 8, hero.posY);
		// a touch on the right of the screen walks right until the finger lifts
		int x = hero.posX;
		CMIDlet.screen.pointerPressed(220, 150);
		Host.frames(5);
		CMIDlet.screen.pointerReleased(220, 150);
		assertTrue("touch walks", hero.posX >= x + (16 << 8));
		x = hero.posX;
		Host.frames(3);
		assertEquals(x, hero.posX);
		// a wall stops the walk: the stone block at column 70 rises two tiles from row 25
		hero.setPosition(1100, 432);
		hold(-4, 20);
		assertEquals(432 << 8, hero.posY);
		assertTrue(hero.posX <= (70 * 16 - 10) << 8);
		// the right soft key opens the pause menu, whose back key returns; the left one the menus
		Host.press(-7);
		assertEquals(7, GameCanvas.sceneId);
		Host.press(-7);
		assertEquals(4, GameCanvas.sceneId);
		CMIDlet.screen.keyPressed(-6);
		Host.frame();
		CMIDlet.screen.keyReleased(-6);
		assertEquals(20, GameCanvas.sceneId);
		GameCanvas.setScreen(4);
	}

	@Test
	public void strikesKillEnemyForExperienceGoldMaterialAndLevel() {
		playAt(560);
		Enemy small = enemy(3);
		assertNotNull("the monster at 600 is in view", small);
		Hero hero = hero();
		hero.stats[35] = hero.stats[11] - 1;
		long gold = hero.gold;
		int skins = skins(hero);
		int life = small.stats[0];
		hero.setPosition((small.posX >> 8) - 30, 432);
		hero.setDirection(1);
		Host.press(49);
		Host.frames(6);
		assertTrue("a strike in reach hurts", small.stats[0] < life);
		for (int i = 0; i < 20 && GameCanvas.actorSlot[3] >= 0; i++) {
			hero.stats[0] = hero.stats[1];
			hero.setPosition((small.posX >> 8) - 30, 432);
			hero.setDirection(1);
			Host.press(49);
			Host.frames(8);
		}
		assertEquals("the dead monster leaves the map", -1, GameCanvas.actorSlot[3]);
		assertEquals(gold + 5, hero.gold);
		assertEquals("the small monster's wolf skin", skins + 1, skins(hero));
		assertEquals("its experience raises the level", 2, hero.stats[19]);
		assertEquals("2", hero.levelText);
		assertEquals(9, hero.stats[35]);
		// a strike out of reach hurts nothing
		hero.setPosition(820, 432);
		Host.frames(20);
		Enemy other = enemy(4);
		life = other.stats[0];
		hero.setPosition((other.posX >> 8) - 120, 432);
		hero.setDirection(1);
		Host.press(49);
		Host.frames(6);
		assertEquals(life, other.stats[0]);
	}

	@Test
	public void exitLoadsNextMapAndKeptStateReturns() {
		playAt(1000);
		// the large monster is kept: beaten, it stays beaten on return
		Enemy large = enemy(5);
		assertNotNull(large);
		large.stats[0] = 1;
		Hero hero = hero();
		hero.setPosition((large.posX >> 8) - 30, 432);
		hero.setDirection(1);
		// the monsters stand still (no update, think or move) while the hero strikes
		Enemy.frozen = true;
		Host.press(49);
		Host.frames(6);
		Enemy.frozen = false;
		Host.frames(20);
		assertEquals(-1, GameCanvas.actorSlot[5]);
		hero.setPosition(1230, 432);
		hold(-4, 10);
		untilPlay(2);
		assertEquals("at the exit's place", 64 << 8, hero().posX);
		assertEquals(432 << 8, hero().posY);
		hero().setPosition(40, 432);
		hold(-3, 10);
		untilPlay(1);
		assertEquals(1200 << 8, hero().posX);
		assertEquals("the beaten monster stays beaten", -1, GameCanvas.actorSlot[5]);
		assertTrue((GameData.actorTemplates[GameData.actorOffsets[5] + 2] & 0x80) != 0);
		// one not kept is back
		hero().setPosition(580, 432);
		Host.frames(20);
		assertNotNull(enemy(3));
	}

	// map 2's west end: the hero walks under the ledge to the woodcutter, and up starts his talk
	@Test
	public void theWoodcutterTalksWhenTheHeroStepsUpToHim() {
		playAt(100);
		GameCanvas.activateMap(2, 64, 432, 0, true);
		untilPlay(2);
		for (int i = 0; i < 100 && hero().posX < 148 << 8; i++)
			hold(-4, 1);
		CMIDlet.screen.keyReleased(-4);
		Host.press(-1);
		Host.untilScene(15, 10);
		for (int i = 0; i < 20 && GameCanvas.sceneId != 4; i++)
			Host.press(53);
		assertEquals(4, GameCanvas.sceneId);
	}

	// the east end of map 2 offers the level card (GameShop item 1); declined, the way stays shut
	@Test
	public void levelCardIsOfferedAtTheEndOfMap2() {
		playAt(100);
		GameCanvas.activateMap(2, 960, 384, 0, true); // on the raised ground
		untilPlay(2);
		Host.press(-6); // the first arrival's path, hurried
		for (int i = 0; i < 100 && GameCanvas.sceneId == 4; i++)
			hold(-4, 1);
		CMIDlet.screen.keyReleased(-4);
		Host.untilScene(24, 10);
		assertEquals(1, GameShop.current);
		Host.press(-7);
		Host.untilScene(16, 10);
		assertEquals(0, unnamed.Script.flags[71]);
		Host.press(-5); // the message "Cần mở quan tạp..." closed, play goes on
		Host.untilScene(4, 10);
	}

	@Test
	public void heroAtZeroLifeDies() {
		playAt(820);
		Enemy small = enemy(4);
		Hero hero = hero();
		hero.stats[0] = 1;
		hero.setPosition((small.posX >> 8) - 24, 432);
		for (int i = 0; i < 100 && GameCanvas.sceneId == 4; i++)
			Host.frame();
		assertTrue(hero.dead);
		assertEquals(0, hero.stats[0]);
		assertEquals(23, GameCanvas.sceneId);
	}
}
