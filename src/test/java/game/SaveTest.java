package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import unnamed.Hero;
import unnamed.Quest;
import unnamed.SaveManager;
import unnamed.Script;

/**
 * Save and continue through the main menu as GameCanvas runs it: a game saved on a map comes
 * back after a new start of the game state; without a save the menu says so.
 */
@RunWith(HostRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

	static Object canvas(String name) {
		return Host.field(GameCanvas.class, name);
	}

	// the title map's main menu, taking input
	static void toMenu() {
		if (GameCanvas.sceneId == 0) {
			Host.untilScene(22, 100);
			Host.press(-7); // no sound
		} else {
			GameCanvas.resetGame();
		}
		Host.untilScene(2, 600);
		Host.frames(40);
	}

	@Test
	public void aSavedGameContinuesOnItsMap() throws Exception {
		toMenu();
		GameCanvas.activateMap(2, 64, 432, 0, true);
		Host.untilLoaded();
		GameCanvas.setScreen(4);
		Hero hero = GameCanvas.player;
		hero.setLevel(7); // after the level's achievement, whose reward is gold
		hero.gold = 4321;
		hero.addItems(Item.create((short) 1, (short) 3), 2);
		hero.itemSlots[0].state[4] = 3;
		Quest.all[1].state = 99;
		int flag = 0;
		while (Script.flagModes[flag] == 0)
			flag++;
		Script.flags[flag] = 5;
		GameCanvas.storeState(0, 1, 3, new short[] { 7, 8 });
		int x = hero.posX, y = hero.posY;
		boolean[] done = (boolean[]) Achievements.completed.clone();
		assertTrue(done[0]); // level 5 reached
		// what the script's save point does
		SaveManager.save(SaveManager.TL, 1);
		SaveManager.save(SaveManager.RL, 1);

		// a new start: flags, quests, kept states and the hero are reset on the title map
		toMenu();
		assertEquals(0, GameCanvas.currentMap);
		assertEquals(0, Quest.all[1].state);
		assertEquals(1, ((Short) canvas("menuIndex")).intValue());
		Achievements.completed = new boolean[14]; // as a new start of the MIDlet has them
		Host.press(-6);
		Host.untilScene(4, 300);

		hero = GameCanvas.player;
		assertEquals(2, GameCanvas.currentMap);
		assertEquals(x, hero.posX);
		assertEquals(y, hero.posY);
		assertEquals(4321, hero.gold);
		assertEquals(7, hero.stats[19]);
		assertEquals(2, ((Item) hero.bagTable.get(String.valueOf(4096 | 3))).getRank());
		assertEquals(3, hero.itemSlots[0].state[4]);
		assertEquals(99, Quest.all[1].state);
		assertEquals(5, Script.flags[flag]);
		short[] kept = (short[]) GameCanvas.stateCache.get(String.valueOf(1 << 24 | 3));
		assertEquals(8, kept[1]);
		assertTrue(java.util.Arrays.equals(done, Achievements.completed));
	}

	@Test
	public void bContinueWithoutSaveShowsTheMessage() throws Exception {
		RecordStore.deleteRecordStore(SaveManager.TL);
		RecordStore.deleteRecordStore(SaveManager.RL);
		toMenu();
		assertEquals(0, ((Short) canvas("menuIndex")).intValue());
		Host.press(-2);
		Host.press(-6);
		assertEquals(2, GameCanvas.sceneId);
		assertTrue(((Boolean) canvas("noSaveShown")).booleanValue());
		Host.press(-7);
		assertFalse(((Boolean) canvas("noSaveShown")).booleanValue());
	}

	@Test
	public void cNewGameOverASaveDeletesIt() throws Exception {
		toMenu();
		SaveManager.save(SaveManager.TL, 1);
		assertTrue(SaveManager.hasSave());
		// behind the activation and emulator checks: "Bắt đầu chơi" with a save asks first
		java.lang.reflect.Field ask = GameCanvas.class.getDeclaredField("confirmOverwrite");
		ask.setAccessible(true);
		ask.setBoolean(null, true); // as canStart passing with a save sets it
		Host.press(-5);
		assertFalse(SaveManager.hasSave());
		assertTrue(SaveManager.load(SaveManager.RL, 1)); // a fresh one
		assertFalse(((Boolean) canvas("confirmOverwrite")).booleanValue());
	}

	@Test
	public void dANewGameStartsWithoutAchievementsAndFull() {
		toMenu();
		StatUpdater.update(GameCanvas.player, (byte) 2, 5); // five crafts
		assertTrue(Achievements.completed[4]);
		// back to the title map, where "Bắt đầu chơi" goes on with its hero
		toMenu();
		Hero hero = GameCanvas.player;
		assertFalse(Achievements.completed[4]);
		assertEquals(0, StatUpdater.counts[2]);
		assertEquals(140, hero.stats[0]);
		assertEquals(hero.stats[3], hero.stats[2]);
	}
}
