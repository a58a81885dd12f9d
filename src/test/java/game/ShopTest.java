package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gocvn.microedition.io.Connector;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import unnamed.SaveManager;
import unnamed.Script;

/**
 * Purchases through scene 24 as the game opens it from the main menu, over the billing stand-in:
 * unpaid unless the test sets it paid. The last test leaves the game through Exit.
 */
@RunWith(HostRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

	static boolean flag(String name) {
		return ((Boolean) Host.field(GameShop.class, name)).booleanValue();
	}

	// the main menu of the title map, taking input
	@Before
	public void atMenu() {
		Connector.paid = false;
		if (GameCanvas.sceneId != 2) {
			Host.untilScene(22, 100);
			Host.press(-7); // no sound
			Host.untilScene(2, 600);
		}
		Host.frames(40);
	}

	@After
	public void unpaid() {
		Connector.paid = false;
	}

	// confirm on scene 24, then frames until the purchase thread has answered
	static void confirm() throws Exception {
		Host.press(-6);
		for (int i = 0; i < 200 && (flag("sending") || !(flag("failed") || flag("succeeded"))); i++) {
			Thread.sleep(10);
			Host.frame();
		}
	}

	@Test
	public void aBillingPathAnswersOnlyWhenPaid() {
		assertFalse(GameShop.isPurchaseReady(4));
		Connector.paid = true;
		assertTrue(GameShop.isPurchaseReady(4));
	}

	@Test
	public void bUnpaidPurchaseFails() throws Exception {
		long gold = GameCanvas.player.gold;
		GameShop.selectItem((byte) 4, false);
		assertEquals(24, GameCanvas.sceneId);
		confirm();
		assertTrue(flag("failed"));
		assertFalse(flag("succeeded"));
		assertFalse(GameShop.purchased[4]);
		assertEquals(gold, GameCanvas.player.gold);
		// back from the failure text, then cancel returns to the menu
		Host.press(-7);
		assertFalse(flag("failed"));
		Host.press(-7);
		assertEquals(2, GameCanvas.sceneId);
	}

	@Test
	public void cPaidGoldIsAddedAndSaved() throws Exception {
		Connector.paid = true;
		long gold = GameCanvas.player.gold;
		GameShop.selectItem((byte) 4, false);
		confirm();
		assertTrue(flag("succeeded"));
		Host.press(-6);
		assertTrue(GameShop.purchased[4]);
		assertEquals(gold + 10000, GameCanvas.player.gold);
		assertEquals(2, GameCanvas.sceneId);
		assertTrue(SaveManager.load("CL_GAME_RL", 1));
		assertEquals(gold + 10000, SaveManager.savedPlayer.gold);
	}

	// the activation costs two messages: the first success is not yet the purchase
	@Test
	public void dActivationNeedsEachMessageThenCanStartPassesIt() throws Exception {
		Connector.paid = true;
		assertFalse(GameTexts.canStart());
		assertEquals(24, GameCanvas.sceneId);
		confirm();
		Host.press(-6);
		assertFalse(GameShop.purchased[0]);
		assertEquals(24, GameCanvas.sceneId);
		confirm();
		assertTrue(flag("succeeded"));
		Host.press(-6);
		assertTrue(GameShop.purchased[0]);
		assertEquals(2, GameCanvas.sceneId);
		// past the purchase test, only the emulator check of this host is left: no scene 24
		GameTexts.canStart();
		assertEquals(2, GameCanvas.sceneId);
	}

	// "Nhanh chóng tăng 1 cấp" (two messages) gives one level
	@Test
	public void eAPaidLevelIsOneLevel() throws Exception {
		Connector.paid = true;
		int level = GameCanvas.player.stats[19];
		GameShop.selectItem((byte) 6, false);
		confirm();
		Host.press(-6);
		confirm();
		assertTrue(flag("succeeded"));
		Host.press(-6);
		assertEquals(level + 1, GameCanvas.player.stats[19]);
	}

	// level card 2 (the west gate's): the next map load keeps the gates open (flag 71)
	@Test
	public void fLevelCard2StaysAfterAMapLoad() throws Exception {
		Connector.paid = true;
		GameShop.selectItem((byte) 2, true);
		confirm();
		Host.press(-6);
		assertTrue(GameShop.purchased[2]);
		GameCanvas.resetGame();
		Host.untilScene(2, 600);
		assertEquals(1, Script.flags[71]);
	}

	// "Quay lại", confirm, then confirm the link of Exit: the host gets it and the MIDlet ends
	@Test
	public void zExitEndsTheMidlet() throws Exception {
		Host.press(-1);
		assertEquals(6, ((Short) Host.field(GameCanvas.class, "menuIndex")).intValue());
		Host.press(-6);
		Host.press(-6);
		assertEquals(24, GameCanvas.sceneId);
		assertEquals(GameShop.exitItem, GameShop.current);
		// cancel goes back to the menu, and the same rows offer the link again
		Host.press(-7);
		assertEquals(2, GameCanvas.sceneId);
		Host.press(-1);
		Host.press(-6);
		Host.press(-6);
		assertEquals(24, GameCanvas.sceneId);
		CMIDlet.screen.keyPressed(-6);
		Host.frame();
		// the game thread ends the MIDlet once running is false
		Host.thaw();
		for (int i = 0; i < 300 && CMIDlet.midlet != null; i++)
			Thread.sleep(10);
		assertFalse(GameCanvas.running);
		assertNull(CMIDlet.midlet);
	}
}
