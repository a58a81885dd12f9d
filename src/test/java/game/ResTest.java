package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Animation;
import unnamed.Camera;
import unnamed.GameData;

/**
 * Animations and images through GameCanvas: the map loading steps, an action played out, and the
 * cutscene set of scene 1.
 */
@RunWith(HostRunner.class)
public class ResTest {

	private static boolean started;

	private static void load(int map, int x, int y) {
		if (!started) {
			started = true;
			GameCanvas.resetGame();
			loading();
		}
		GameCanvas.activateMap(map, x, y, 0, true);
		loading();
		GameCanvas.setScreen(4);
	}

	private static void loading() {
		Host.untilLoaded();
	}

	private static boolean listed(int map, int id) {
		for (int k = 0; k < GameData.mapAnimations[map].length; k++)
			if (GameData.mapAnimations[map][k] == id)
				return true;
		return false;
	}

	// every animation the map lists is loaded with its image, and no other
	private static void assertLoaded(int map) {
		for (int id = 0; id < GameData.animationCount; id++) {
			assertEquals("animation " + id, listed(map, id), GameData.animations[id] != null);
			assertEquals("image " + id, listed(map, id), GameData.images[id] != null);
		}
	}

	@Test
	public void mapLoadingLoadsListedAndUnloadsPrevious() {
		GameCanvas.resetGame();
		started = true;
		loading();
		assertLoaded(0);
		assertTrue(listed(0, 2) && !listed(2, 2) && listed(2, 5) && !listed(0, 5));
		load(2, 64, 432);
		assertLoaded(2);
		// the item pictures of the menus stay
		assertNotNull(GameData.sprites[GameData.currentSprite]);
	}

	@Test
	public void actionPlaysOutAndDrawsAtMapPosition() {
		load(2, 64, 432);
		// hero action 17 (map entry): 8 frames of 2 ticks
		Animation a = new Animation(GameData.animations[0], 0, 0, 17);
		a.setPosition(Camera.x + 120, Camera.y + 200);
		Image image = Image.createImage(240, 320);
		int calls = 1;
		while (!GameCanvas.drawAnimation(image.getGraphics(), a) && calls < 100)
			calls++;
		assertEquals(16, calls);
		int rgb[] = new int[1];
		image.getRGB(rgb, 0, 1, 120, 190, 1, 1);
		assertEquals(0x3060ff, rgb[0] & 0xffffff);
		// the hero stands on (120, 200): nothing drawn below its feet
		image.getRGB(rgb, 0, 1, 120, 201, 1, 1);
		assertTrue(0x3060ff != (rgb[0] & 0xffffff));
		// a looping action never finishes, and starting another clears the flag
		a.setAction(0);
		for (int i = 0; i < 100; i++)
			assertFalse(GameCanvas.drawAnimation(image.getGraphics(), a));
	}

	@Test
	public void cutsceneSetLoadsAndIsUnloadedOnLeavingScene1() {
		load(2, 64, 432);
		GameCanvas.cutsceneAnimId = 2;
		GameCanvas.cutsceneAction = 1;
		GameCanvas.dialogIndex = 0;
		GameCanvas.setScreen(1);
		for (int id = 0; id < GameData.cutsceneAnimations.length; id++) {
			assertEquals(id == 2, GameData.cutsceneAnimations[id] != null);
			assertEquals(id == 2, GameData.cutsceneImages[id] != null);
		}
		Host.frame();
		GameCanvas.setScreen(4);
		assertNull(GameData.cutsceneAnimations[2]);
		assertNull(GameData.cutsceneImages[2]);
		assertNotNull(GameData.animations[0]);
	}
}
