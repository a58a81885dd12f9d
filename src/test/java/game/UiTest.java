package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.GameData;
import unnamed.InputState;
import unnamed.Panel;
import unnamed.Script;
import unnamed.TextResources;
import unnamed.UiPanel;

/**
 * Keys, touch, wrapped text and the framed boxes, through GameCanvas.
 */
@RunWith(HostRunner.class)
public class UiTest {

	// the phone hides the game, which pauses it; a tap on "Trở về" (touch code 7), pressed and
	// lifted between two frames, resumes it on the next frame
	private static void pauseAndResume() {
		CMIDlet.screen.hideNotify();
		CMIDlet.screen.pointerPressed(200, 300);
		CMIDlet.screen.pointerReleased(200, 300);
		assertTrue(InputState.touchReleased());
		Host.frame();
	}

	private static void playMap0() {
		pauseAndResume();
		GameCanvas.resetGame();
		Host.untilLoaded();
	}

	// a key is pressed for the one frame after it goes down, and held until it is let go
	@Test
	public void keyPressLastsOneFrameAndHeldWhileDown() {
		GameCanvas canvas = CMIDlet.screen;
		canvas.keyPressed(-1);
		InputState.tick();
		assertTrue(InputState.isPressed(1) && InputState.held(1));
		InputState.tick();
		assertFalse(InputState.isPressed(1));
		assertTrue(InputState.held(1));
		canvas.keyReleased(-1);
		assertFalse(InputState.held(1));
		// a key let go before the next frame still counts once
		canvas.keyPressed(52);
		canvas.keyReleased(52);
		InputState.tick();
		assertTrue(InputState.isPressed(4));
		InputState.tick();
		assertFalse(InputState.anyPressed());
		// touch sends the key codes without their sign, and 53 for fire
		for (int k = 3; k <= 7; k++) {
			assertTrue(InputState.toAction(k) != 0);
			assertEquals(InputState.toAction(-k), InputState.toAction(k));
		}
		assertEquals(InputState.toAction(-5), InputState.toAction(53));
	}

	// input reaches one layer at a time: a tap resumes the paused game, the next key closes a
	// notice (its box overhangs the screen edges), and only then a tap on the death screen's
	// label, pressed and lifted between two frames, goes back to the title map
	@Test
	public void tapsAndKeysReachOneLayerAtATime() {
		GameCanvas.setScreen(23);
		pauseAndResume();
		assertEquals(23, GameCanvas.sceneId);
		GameCanvas.showDialog((byte) 2, "Nhận được 100 vàng", (short) 0);
		Host.frame();
		Host.press(-7);
		assertEquals(23, GameCanvas.sceneId);
		CMIDlet.screen.pointerPressed(200, 300);
		CMIDlet.screen.pointerReleased(200, 300);
		Host.frame();
		assertEquals(3, GameCanvas.sceneId);
	}

	// the pause menu's box opens over 3 frames, a held key moves the cursor once, and leaving
	// closes the box
	@Test
	public void pauseMenuBoxOpensAndClosesAndHeldKeyActsOnce() {
		playMap0();
		GameCanvas.setScreen(7);
		assertTrue(UiPanel.isActive());
		assertFalse(UiPanel.ready);
		Host.frames(2);
		assertFalse(UiPanel.ready);
		Host.frame();
		assertTrue(UiPanel.ready);
		// down held for three frames moves to row 1 only, so fire opens the confirm page
		CMIDlet.screen.keyPressed(-2);
		Host.frames(3);
		CMIDlet.screen.keyReleased(-2);
		Host.press(-5);
		assertEquals(7, GameCanvas.sceneId);
		// back leaves the confirm page, back again leaves the menu (touch code 7)
		Host.press(7);
		assertEquals(7, GameCanvas.sceneId);
		Host.press(7);
		assertEquals(4, GameCanvas.sceneId);
		assertTrue(UiPanel.busy);
		Host.frames(3);
		assertFalse(UiPanel.isActive());
	}

	// a style sign ahead of the text's other signs (style 3, then back to 0): the question and the
	// dialog draw on; a dialog of type 2 shows its text and pages on its own
	@Test
	public void styledTextDrawsAndAutoDialogPages() {
		playMap0();
		short[] signs = { 0, 2, 3, 4, 3, 0 };
		short[] question = GameData.optionSignTable[0];
		GameData.optionSignTable[0] = signs;
		GameCanvas.optionSetIndex = 0;
		GameCanvas.setScreen(18);
		try {
			Host.frames(4);
		} finally {
			GameData.optionSignTable[0] = question;
		}
		assertEquals(18, GameCanvas.sceneId);
		playMap0();
		String tip = "Khi được thăng cấp nên kịp thời đổi mới trang bị để có thể đạt được khả năng sát thương cao hơn";
		Script.texts = new String[] { tip };
		Script.textSigns = new short[][] { signs };
		GameCanvas.dialogType = 2;
		GameCanvas.dialogActorId = -1;
		GameCanvas.portraitAction = -1;
		GameCanvas.dialogIndex = 0;
		GameCanvas.setScreen(15);
		Host.frames(4);
		int end = ((Integer) Host.field(GameCanvas.class, "dialogEnd")).intValue();
		assertTrue("the first page", end > 0 && end < tip.length());
		Host.frames(20);
		assertEquals(15, GameCanvas.sceneId);
		assertEquals(end, ((Integer) Host.field(GameCanvas.class, "dialogStart")).intValue());
	}

	// text wraps to the box, '&' breaks a line, and nothing is drawn outside the box
	@Test
	public void textBoxWrapsBreaksAndClips() {
		int lh = TextResources.lineHeight;
		Host.g.setFont(TextResources.font);
		short[] wide = { 0, 0, 240, 100 };
		assertEquals(lh, Panel.drawTextBox(Host.g, "Xin đợi...", 0, wide, 17, 16777215, 0));
		assertEquals(3 * lh, Panel.drawTextBox(Host.g, "Mua thành công &Cảm ơn bạn ủng hộ &Chúc bạn chơi game vui vẻ!", 0, wide, 17, 16777215, 0));

		String tip = "Khi được thăng cấp nên kịp thời đổi mới trang bị để có thể đạt được khả năng sát thương cao hơn";
		String[] lines = Util.wrapText(tip, TextResources.font, 100);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], TextResources.font.stringWidth(lines[i]) <= 100);
			joined.append(i > 0 ? " " : "").append(lines[i]);
		}
		assertEquals(tip, joined.toString());

		GameCanvas.fillScreen(Host.g, 0);
		short[] box = { 20, 20, 100, (short) (2 * lh) };
		int h = Panel.drawTextBox(Host.g, tip, 0, box, 20, 16777215, -1);
		assertEquals(lines.length * lh, h);
		assertTrue(h > 2 * lh);
		int[] px = new int[240 * 320];
		Host.screen.getRGB(px, 0, 240, 0, 0, 240, 320);
		boolean inside = false;
		for (int y = 0; y < 320; y++)
			for (int x = 0; x < 240; x++) {
				boolean lit = (px[y * 240 + x] & 0xFFFFFF) != 0;
				boolean in = x >= 20 && x < 120 && y >= 20 && y < 20 + 2 * lh;
				assertTrue("outside " + x + "," + y, in || !lit);
				inside |= lit;
			}
		assertTrue(inside);
	}
}
