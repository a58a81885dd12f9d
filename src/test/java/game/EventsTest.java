package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import unnamed.Actor;
import unnamed.InputState;
import unnamed.Menu;
import unnamed.Quest;
import unnamed.Script;
import unnamed.UiPanel;

/**
 * The shipped story's events through scene 16 and the scenes its commands open: on map 1 the old
 * man's event area runs the opening (dialogs, the man walking up, a camera pan, a cutscene, a path,
 * a tutorial notice, a question), then his talk with the quest board. The tests follow the story in
 * order; the game is started behind the activation check, as PlayTest does.
 */
@RunWith(HostRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventsTest {

	// the old man and the monster of map 1 (tools/MakeActors.java)
	private static Actor actor(int template) {
		return Script.findActor(template);
	}

	private static int dialogStart() {
		return ((Integer) Host.field(GameCanvas.class, "dialogStart")).intValue();
	}

	private static String text() {
		return Script.texts[GameCanvas.dialogIndex];
	}

	private static void untilPlay(int map) {
		for (int i = 0; i < 800 && (GameCanvas.sceneId != 4 || GameCanvas.currentMap != map); i++) {
			if (GameCanvas.sceneId == 2) {
				for (int a = GameCanvas.headActor; a >= 0; a = GameCanvas.actorNext[a])
					if (GameCanvas.actors[a] instanceof Menu && GameCanvas.actors[a].state == 1)
						GameCanvas.actors[a].setState(2);
			}
			// keys close the messages that wait for one
			if (GameCanvas.sceneId == 22 || GameCanvas.sceneId == 16 && i % 10 == 9)
				Host.press(-5);
			else
				Host.frame();
		}
		assertEquals(map, GameCanvas.currentMap);
		assertEquals(4, GameCanvas.sceneId);
	}

	// the hero steps into the old man's event area of map 1, from outside it
	private static void stepIn() {
		GameCanvas.player.setPosition(200, 432);
		Host.frames(8);
		GameCanvas.player.setPosition(248, 432);
		Host.frames(2);
	}

	// the script goes on: dialogs and cutscenes are read to their end, the other scenes run
	private static void until(int scene) {
		for (int i = 0; i < 600 && GameCanvas.sceneId != scene; i++)
			next();
		assertEquals(scene, GameCanvas.sceneId);
	}

	private static void next() {
		if ((GameCanvas.sceneId == 15 || GameCanvas.sceneId == 1) && UiPanel.ready) {
			Host.frames(2);
			Host.press(-5);
		} else
			Host.frame();
	}

	@Test
	public void aDialogPagesAndReturnsToScript() throws Exception {
		untilPlay(1);
		stepIn();
		until(15);
		Actor man = actor(2);
		int manX = man.posX;
		assertTrue(text().startsWith("Ông lão: Chàng trai"));
		assertEquals("portrait on the right, the old man's", 1, GameCanvas.portraitSide);
		assertEquals(1, GameCanvas.portraitAction);
		for (int i = 0; i < 200 && !(GameCanvas.sceneId == 15 && text().startsWith("Ông lão: Đây là")); i++)
			next();
		// on the way the man walked up to the hero by his own script, the hero waiting
		assertEquals(manX - (40 << 8), man.posX);
		assertEquals(0, Script.activeCount);
		Host.frames(3);
		Host.press(-5);
		assertEquals("the next page", 15, GameCanvas.sceneId);
		assertTrue(dialogStart() > 0);
		Host.frames(2);
		Host.press(-5);
		assertEquals("the script goes on with the cutscene", 1, GameCanvas.sceneId);
		assertEquals(16, GameCanvas.prevSceneId);
	}

	@Test
	public void bPathMovesItsActorsAndReturns() throws Exception {
		until(19);
		Host.frame();
		Actor monster = actor(3);
		int x = monster.posX;
		for (int i = 0; i < 300 && GameCanvas.sceneId == 19; i++)
			Host.frame();
		assertEquals("back to the script's scene", 16, GameCanvas.sceneId);
		assertTrue("3 px a step, for 30 steps", monster.posX >= x + (29 * 3 << 8));
		assertEquals("the monster left the map", null, actor(3));
		assertEquals(-1, GameCanvas.pathMapIndex);
	}

	@Test
	public void cNoticeLetsThroughOnlyItsKeys() throws Exception {
		for (int i = 0; i < 300 && !GameCanvas.showingNotice; i++)
			next();
		assertTrue(GameCanvas.showingNotice);
		assertEquals(4, GameCanvas.sceneId);
		Actor notice = GameCanvas.noticeActor;
		CMIDlet.screen.keyPressed(-1);
		assertFalse("up is held back", InputState.held(1));
		CMIDlet.screen.keyReleased(-1);
		Host.press(-3);
		assertEquals("left alone does not end the step", 0, notice.stats[0]);
		CMIDlet.screen.keyPressed(-4);
		assertTrue("right goes through", InputState.held(8));
		CMIDlet.screen.keyReleased(-4);
		assertEquals(1, notice.stats[0]);
		Host.press(53);
		assertEquals(0, notice.stats[2]);
		Host.press(49);
		assertEquals(1, notice.stats[2]);
		until(18);
		assertFalse(GameCanvas.showingNotice);
	}

	@Test
	public void dChoiceTakesItsBranch() throws Exception {
		assertEquals(0, GameCanvas.optionSetIndex);
		Host.frames(3);
		Host.press(-5);
		until(15);
		assertEquals("the accepted challenge", 1, Script.flags[2]);
		assertTrue(text().startsWith("Ông lão: Tốt!"));
		until(4);
		assertTrue("the timer runs", GameCanvas.showPlayTime);
		assertTrue(GameCanvas.playMillis <= 90000 && GameCanvas.playMillis > 80000);
	}

	// the old man's talk, then the quest board with the cursor on quest 0
	private static void board() {
		stepIn();
		until(18);
		assertEquals(1, GameCanvas.optionSetIndex);
		Host.frames(3);
		Host.press(-5);
		until(14);
		Host.frames(4);
	}

	@Test
	public void eQuestAcceptedFinishedAndRewarded() throws Exception {
		board();
		Host.press(-5);
		Host.press(-5);
		assertEquals("taken", 1, Quest.all[0].state);
		Host.press(-5);
		Host.press(-7);
		until(4);
		// reaching map 2 finishes it, and ends the challenge
		GameCanvas.activateMap(2, 64, 432, 0, true);
		untilPlay(2);
		// the first arrival sends a monster off by a path in play, which the left soft key hurries
		assertEquals(0, GameCanvas.pathMapIndex);
		Host.press(-6);
		assertEquals(-1, GameCanvas.pathMapIndex);
		assertEquals("it left the map", null, actor(5));
		assertEquals(4, GameCanvas.sceneId);
		assertEquals(99, Quest.all[0].state);
		assertFalse(GameCanvas.showPlayTime);
		GameCanvas.activateMap(1, 150, 432, 0, true);
		untilPlay(1);
		int life = GameCanvas.player.stats[1];
		long gold = GameCanvas.player.gold;
		board();
		Host.press(-5);
		Host.press(-5);
		Host.press(-5);
		assertEquals("rewarded", 100, Quest.all[0].state);
		String reward = GameCanvas.describeReward(0);
		assertTrue(reward, reward.startsWith("Max sinh mạng +20,Kim tiền +100,"));
		assertEquals(life + 20, GameCanvas.player.stats[1]);
		assertEquals(gold + 100, GameCanvas.player.gold);
		Host.press(-7);
		until(4);
	}

	// the old man sells the revive (services, more, more); leaving his offer goes on in play;
	// with a level card, death offers it again, and leaving that one ends the game
	@Test
	public void fABoughtReviveRevivesOnDeath() throws Exception {
		gocvn.microedition.io.Connector.paid = true;
		try {
			int life = GameCanvas.player.stats[0];
			long gold = GameCanvas.player.gold;
			reviveOffer();
			Host.press(-7);
			assertEquals(4, GameCanvas.sceneId);
			assertEquals(1, GameCanvas.currentMap);
			assertEquals(life, GameCanvas.player.stats[0]);
			assertEquals(gold, GameCanvas.player.gold);
			assertFalse(GameShop.purchased[3]);
			reviveOffer();
			buy();
			assertTrue(GameShop.purchased[3]);
			// the talk has ended with the purchase: his event area answers again ("Không có gì")
			stepIn();
			until(18);
			Host.frames(3);
			for (int k = 0; k < 3; k++)
				Host.press(-2);
			Host.press(-5);
			GameShop.selectItem((byte) 1, true);
			buy();
			until(4);
			GameCanvas.player.stats[0] = 0;
			Host.frame();
			assertEquals(24, GameCanvas.sceneId);
			buy();
			assertEquals(4, GameCanvas.sceneId);
			assertFalse(GameCanvas.player.dead);
			assertEquals(GameCanvas.player.stats[1], GameCanvas.player.stats[0]);
			// the death offer left with the back key still ends the game
			GameCanvas.player.stats[0] = 0;
			Host.frame();
			assertEquals(24, GameCanvas.sceneId);
			Host.press(-7);
			assertTrue(GameCanvas.player.dead);
			assertEquals(3, GameCanvas.sceneId);
		} finally {
			gocvn.microedition.io.Connector.paid = false;
		}
	}

	// the old man's services, "Thêm nữa..." twice, "Mua hồi sinh": scene 24 with item 3
	private static void reviveOffer() {
		stepIn();
		int[][] rows = { { 1, -2 }, { 2, -2, -2, -2 }, { 3, -2, -2, -2 }, { 4 } };
		for (int q = 0; q < rows.length; q++) {
			until(18);
			assertEquals(rows[q][0], GameCanvas.optionSetIndex);
			Host.frames(3);
			for (int k = 1; k < rows[q].length; k++)
				Host.press(rows[q][k]);
			Host.press(-5);
		}
		Host.untilScene(24, 10);
		assertEquals(3, GameShop.current);
	}

	// confirm on scene 24, the purchase thread's answer, then the success closed
	private static void buy() throws Exception {
		Host.press(-6);
		for (int i = 0; i < 200 && !Boolean.TRUE.equals(Host.field(GameShop.class, "succeeded")); i++) {
			Thread.sleep(10);
			Host.frame();
		}
		Host.press(-6);
	}
}
