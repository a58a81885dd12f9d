package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Hero;

/**
 * The in-game menus as scene 20 runs them: each test opens a GameScreens screen the way the
 * game does (GameScreens.setScreen, then scene 20) over the title map, with a new game's
 * inventory, and plays it with keys.
 */
@RunWith(HostRunner.class)
public class MenusTest {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;

	Hero hero;

	@Before
	public void newInventory() {
		// the first test goes on to the title menu; later ones start where the last left (20 or 24)
		if (GameCanvas.sceneId == 0) {
			Host.untilScene(22, 100);
			Host.press(BACK); // no sound
			Host.untilScene(2, 600);
		}
		hero = GameCanvas.player;
		hero.stats[19] = 1;
		hero.stats[0] = hero.stats[1] = 100;
		hero.stats[2] = hero.stats[3] = 50;
		hero.stats[4] = hero.stats[5] = hero.stats[6] = hero.stats[36] = 0;
		hero.gold = 0;
		hero.initItems();
		for (int i = 0; i < Achievements.completed.length; i++)
			Achievements.completed[i] = false;
		StatUpdater.counts = new int[8];
	}

	static void open(int screen) {
		GameScreens.setScreen(screen);
		GameCanvas.setScreen(20);
		Host.frames(2);
	}

	static void keys(int... codes) {
		for (int i = 0; i < codes.length; i++)
			Host.press(codes[i]);
	}

	Item bag(int key) {
		return (Item) hero.bagTable.get(String.valueOf(key));
	}

	@Test
	public void equipChangesStatsAndLowLevelIsRefused() {
		// the starting pieces are worn: wooden sword attack 5
		assertEquals(5, hero.stats[4]);
		hero.addItem(Item.create((short) 0, (short) 6));
		open(2);
		// weapon slot, then the iron sword (level 5) after the back row
		keys(FIRE, DOWN, FIRE);
		assertEquals(5, hero.stats[4]);
		assertEquals(0, hero.stats[20]);
		keys(BACK);
		hero.stats[19] = 5;
		keys(FIRE);
		assertEquals(15, hero.stats[4]);
		assertEquals(6, hero.stats[20]);
		assertNull(bag(6));
		assertEquals(1, bag(0).getRank());
	}

	@Test
	public void sellingAddsGoldAndRemovesTheEmptiedRow() {
		open(3);
		// the gems tab: three rubies (key 4096), one upgrade gem (4113, sells for 40)
		keys(RIGHT, RIGHT);
		assertEquals(2, ItemMenu.shared.count());
		keys(DOWN, FIRE, FIRE);
		assertEquals(40, hero.gold);
		assertNull(bag(4113));
		assertEquals(1, ItemMenu.shared.count());
		// an amount of two rubies
		keys(FIRE, RIGHT, FIRE);
		assertEquals(100, hero.gold);
		assertEquals(1, bag(4096).getRank());
	}

	@Test
	public void craftingNeedsMaterialsThenProficiency() {
		open(4);
		// recipe of the dragon sword: iron sword x1, wolf skin x3, iron ore x3, proficiency 50
		keys(FIRE, DOWN, FIRE);
		assertEquals("Chưa đủ tài liệu", field("craftMessage"));
		keys(BACK);
		hero.addItem(Item.create((short) 0, (short) 6));
		hero.addItems(Item.create((short) 1, (short) 7), 3);
		hero.addItems(Item.create((short) 1, (short) 11), 3);
		keys(FIRE);
		assertEquals("Chưa đủ độ thuần thục, bạn có muốn mua không?", field("craftMessage"));
		keys(BACK);
		hero.stats[36] = 60;
		keys(FIRE);
		assertEquals("Xin chúc mừng, hợp thành thành công!", field("craftMessage"));
		assertEquals(10, hero.stats[36]);
		assertEquals(1, bag(9).getRank());
		assertNull(bag(6));
		assertNull(bag(4096 + 7));
		assertNull(bag(0x2000 | 6));
		// the first craft is an achievement worth 1000 gold
		assertTrue(Achievements.completed[3]);
		assertEquals(1000, hero.gold);
	}

	@Test
	public void proficiencyShortfallOffersThePurchase() {
		hero.addItems(Item.create((short) 1, (short) 0), 3);
		hero.addItems(Item.create((short) 1, (short) 7), 3);
		hero.addItems(Item.create((short) 1, (short) 11), 3);
		open(4);
		// the gem recipes' tab
		keys(RIGHT, FIRE, DOWN, FIRE, FIRE);
		assertEquals(24, GameCanvas.sceneId);
	}

	@Test
	public void settingAGemAndUpgradingConsumeTheGem() {
		open(5);
		// the sword's one open socket takes a ruby: attack 5 + 4
		keys(FIRE, FIRE, FIRE);
		Item sword = (Item) hero.equipTable.get("0");
		assertEquals(0, sword.gems[0]);
		assertEquals(2, bag(4096).getRank());
		assertEquals(9, hero.stats[4]);
		// the second socket is locked
		keys(RIGHT, FIRE);
		assertEquals(-2, sword.gems[1]);
		keys(BACK);
		// upgrade (nine in ten from level 1): the red amber is used up either way
		open(12);
		keys(FIRE);
		int level = Boolean.TRUE.equals(field("showSuccess")) ? 2 : 1;
		assertEquals(level, sword.getLevel());
		assertNull(bag(4113));
		keys(BACK, FIRE);
		assertEquals(Boolean.TRUE, field("showNoGem"));
		assertEquals(level, sword.getLevel());
	}

	@Test
	public void anUpgradeKeepsTheLevelBonusBesideTheGem() {
		open(5);
		keys(FIRE, FIRE, FIRE); // a ruby in the sword: attack 5 + 4
		hero.addItems(Item.create((short) 1, (short) 17), 30);
		open(12);
		Item sword = (Item) hero.equipTable.get("0");
		for (int i = 0; i < 30 && sword.getLevel() < 3; i++)
			keys(FIRE, BACK);
		// level 3 adds 4
		assertEquals(3, sword.getLevel());
		assertEquals(13, hero.stats[4]);
	}

	@Test
	public void swappingArmourKeepsTheLifeThatFits() {
		hero.addItem(Item.create((short) 0, (short) 1));
		assertEquals(120, hero.stats[1]);
		hero.stats[0] = 120;
		open(2);
		// the armour slot, then the second cloth armour (life + 20, as the worn one)
		keys(DOWN, FIRE, DOWN, FIRE);
		assertEquals(1, hero.stats[21]);
		assertEquals(1, bag(1).getRank());
		assertEquals(120, hero.stats[0]);
	}

	@Test
	public void aGemSetOnALoadedPieceAddsOnlyTheGem() {
		// a save brings its own worn objects, their stats already in the hero's: an iron sword at level 5
		Item iron = Item.create((short) 0, (short) 6);
		hero.equipTable.remove("0");
		hero.equipTable.put("6", iron);
		hero.stats[20] = 6;
		hero.stats[4] = 15;
		hero.stats[19] = 5;
		open(5);
		keys(FIRE, FIRE, FIRE);
		assertEquals(0, iron.gems[0]);
		assertEquals(19, hero.stats[4]);
	}

	@Test
	public void tenMaterialsExchangeForLessThanTheShopCharges() {
		hero.addItems(Item.create((short) 1, (short) 11), 10);
		open(20);
		// iron ore, the fifth row: 300 for ten
		keys(DOWN, DOWN, DOWN, DOWN, FIRE);
		assertEquals(300, hero.gold);
		assertNull(bag(4096 + 11));
		assertTrue(hero.gold < 10 * Item.create((short) 1, (short) 11).getPrice(false));
	}

	@Test
	public void buyingNeedsGoldElseOffersIt() {
		GameScreens.setDifficulty((byte) 1);
		hero.gold = 150;
		open(18);
		// equipment tab, first row: the wooden sword, 100
		keys(FIRE, FIRE);
		assertEquals(50, hero.gold);
		assertEquals(1, bag(0).getRank());
		keys(BACK, FIRE, FIRE);
		assertEquals(50, hero.gold);
		assertEquals(1, bag(0).getRank());
		keys(FIRE);
		assertEquals(24, GameCanvas.sceneId);
	}

	@Test
	public void anAchievementIsMarkedAndRewardedOnce() {
		hero.stats[19] = 5;
		StatUpdater.update(hero, (byte) 1, hero.stats[36]);
		assertTrue(Achievements.completed[0]);
		assertFalse(Achievements.completed[1]);
		assertEquals(1000, hero.gold);
		StatUpdater.update(hero, (byte) 1, hero.stats[36]);
		assertEquals(1000, hero.gold);
		assertNotNull(Achievements.conditionOf((byte) 0));
	}

	static Object field(String name) {
		return Host.field(GameScreens.class, name);
	}
}
