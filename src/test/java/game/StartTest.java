package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Menu;
import unnamed.SoundManager;

/**
 * The start of the game: logos, sound prompt, loading, the title map and its main menu, and the
 * menu's options, help and about.
 */
@RunWith(HostRunner.class)
public class StartTest {

	// the scenes the start went through, and the scene before the menu
	private static String scenes;
	private static int beforeMenu;
	private static boolean soundAfterPrompt;
	private static int firstRow;

	// starts the game once: the logos run out, the sound prompt is answered yes, the title map loads
	private static void start() throws Exception {
		if (scenes != null)
			return;
		scenes = "" + GameCanvas.sceneId;
		for (int i = 0; i < 400 && GameCanvas.sceneId != 2; i++) {
			if (GameCanvas.sceneId == 22) {
				Host.press(-6);
				soundAfterPrompt = SoundManager.enabled;
			} else
				Host.frame();
			if (!scenes.endsWith(" " + GameCanvas.sceneId) && !scenes.equals("" + GameCanvas.sceneId))
				scenes += " " + GameCanvas.sceneId;
		}
		beforeMenu = GameCanvas.prevSceneId;
		// the panel's opening plays, then the menu takes input
		Host.frames(30);
		firstRow = get("menuIndex");
	}

	private static int get(String name) {
		return ((Number) Host.field(GameCanvas.class, name)).intValue();
	}

	private static Menu panel() {
		for (int a = GameCanvas.headActor; a >= 0; a = GameCanvas.actorNext[a])
			if (GameCanvas.actors[a] instanceof Menu)
				return (Menu) GameCanvas.actors[a];
		return null;
	}

	// the cursor down to the row
	private static void toRow(int row) throws Exception {
		for (int i = 0; i < 8 && get("menuIndex") != row; i++)
			Host.press(-2);
		assertEquals(row, get("menuIndex"));
	}

	@Test
	public void startReachesMainMenuOnTitleMap() throws Exception {
		start();
		assertEquals("0 22 3 2", scenes);
		assertEquals("the menu opens over the title map", 4, beforeMenu);
		assertEquals(0, GameCanvas.currentMap);
		assertTrue("yes turns the sound on", soundAfterPrompt);
		Menu panel = panel();
		assertNotNull("the title panel is on the map", panel);
		assertEquals("shown, taking input", 1, panel.state);
		assertEquals(2, GameCanvas.sceneId);
		assertTrue(panel.hasFlag(0x80000008));
		// no save: the cursor starts on the first row
		assertEquals(0, firstRow);
	}

	@Test
	public void optionsTurnSoundOffAndBack() throws Exception {
		start();
		toRow(3);
		Host.press(-5);
		assertEquals(3, get("menuState"));
		assertEquals("the sound is on: its row is chosen", 0, get("menuIndex"));
		Host.press(-2);
		Host.press(-5);
		assertFalse(SoundManager.enabled);
		assertEquals(0, get("menuState"));
		assertEquals(3, get("menuIndex"));
		// the back key leaves the options unchanged
		Host.press(-5);
		Host.press(-1);
		Host.press(-7);
		assertFalse(SoundManager.enabled);
		assertEquals(0, get("menuState"));
		// without row 2 (no link in l1.bin) the options are the third row drawn: a tap there
		// takes them, a second tap opens them
		String link = GameCanvas.menuItems[2];
		GameCanvas.menuItems[2] = null;
		toRow(0);
		CMIDlet.screen.pointerPressed(120, 136);
		CMIDlet.screen.pointerReleased(120, 136);
		assertEquals(3, get("menuIndex"));
		CMIDlet.screen.pointerPressed(120, 136);
		CMIDlet.screen.pointerReleased(120, 136);
		Host.frame();
		GameCanvas.menuItems[2] = link;
		assertEquals(3, get("menuState"));
		Host.press(-7);
		assertEquals(0, get("menuState"));
	}

	@Test
	public void helpPagesAndBackReturnsToMenu() throws Exception {
		start();
		toRow(4);
		Host.press(-5);
		assertEquals("the help text shows", 2, get("menuState"));
		assertTrue("from help_about.bin", GameTexts.help[0].startsWith(((String[]) Host.field(GameCanvas.class, "textLines"))[0]));
		// >> goes to the next page
		assertTrue(get("pageCount") > 1);
		Host.press(-4);
		assertEquals(1, get("pageIndex"));
		Host.press(-3);
		assertEquals(0, get("pageIndex"));
		Host.press(-7);
		assertEquals(0, get("menuState"));
		assertEquals(4, get("menuIndex"));
		// about pages the same way, and a tap on the back key returns
		Host.press(-2);
		Host.press(-5);
		assertEquals(2, get("menuState"));
		CMIDlet.screen.pointerPressed(220, 300);
		Host.frame();
		CMIDlet.screen.pointerReleased(220, 300);
		assertEquals(0, get("menuState"));
		assertEquals(5, get("menuIndex"));
	}

	@Test
	public void newGameIsHeldAtActivationPurchase() throws Exception {
		start();
		toRow(0);
		Host.press(-5);
		assertEquals("the activation purchase stays in force", 24, GameCanvas.sceneId);
		assertEquals("the panel does not close", 1, panel().state);
		Host.press(-7);
		assertEquals(2, GameCanvas.sceneId);
		assertEquals(1, panel().state);
	}
}
