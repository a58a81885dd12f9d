package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Actor;
import unnamed.Camera;
import unnamed.Enemy;
import unnamed.Map;

/**
 * Maps and camera through GameCanvas: the loading scene, the camera following its target inside
 * the map, and the camera pan of scene 17.
 */
@RunWith(HostRunner.class)
public class MapTest {

	private static boolean started;

	// loads the map through scene 3, as an exit does, with the hero at (x, y)
	private static void load(int map, int x, int y) {
		if (!started) {
			GameCanvas.resetGame();
			loading();
			started = true;
		}
		GameCanvas.activateMap(map, x, y, 0, true);
		assertEquals(3, GameCanvas.sceneId);
		loading();
		GameCanvas.setScreen(4);
	}

	private static void loading() {
		Host.untilLoaded();
	}

	@Test
	public void loadingSetsSizeViewAndAreas() {
		load(2, 64, 432);
		assertEquals(2, GameCanvas.currentMap);
		assertEquals(1024, Map.data.width);
		assertEquals(480, Map.data.height);
		// the view is on the hero and inside the map
		short[] v = Camera.viewBounds;
		assertEquals(0, v[0]);
		assertEquals(160, v[1]);
		assertEquals(240, v[2]);
		assertEquals(480, v[3]);
		// the actors in view are spawned, those out of it not (tools/MakeActors.java, map 2)
		assertTrue("the man at x 150", GameCanvas.actorSlot[1] >= 0);
		assertTrue("the monster at x 940", GameCanvas.actorSlot[4] < 0);
		// ground under the hero, open above it; beside and below the map is solid, above open
		assertTrue(Map.isSolid(64, 440));
		assertFalse(Map.isSolid(64, 420));
		assertTrue(Map.isSolid(-1, 100));
		assertTrue(Map.isSolid(1024, 100));
		assertTrue(Map.isSolid(100, 480));
		assertFalse(Map.isSolid(100, -1));
		// the west exit leads back to map 1
		int e = Map.eventAt(10, 400);
		assertEquals(0, Map.events[e][4]);
		assertEquals(1, Map.events[e][5]);
		assertEquals(-1, Map.eventAt(500, 400));
	}

	// once every actor slot is taken, a spawn of the pending class gives null; a negative index
	// clears the pending class
	@Test
	public void aFullActorTableRefusesASpawn() {
		load(2, 64, 432);
		Actor a;
		int n = 0;
		do {
			GameCanvas.setPendingClass(4);
			a = GameCanvas.spawnActor(-1, true);
		} while (a != null && ++n < 100);
		assertEquals(null, a);
		assertEquals(-1, ((Number) Host.field(GameCanvas.class, "freeActor")).intValue());
		GameCanvas.setPendingClass(-1);
		assertEquals(-1, ((Number) Host.field(GameCanvas.class, "pendingClassId")).intValue());
	}

	@Test
	public void cameraFollowsTargetInsideMap() {
		load(1, 48, 432);
		Enemy.frozen = true;
		Camera.target = GameCanvas.player;
		// short of the exit at 1248
		GameCanvas.player.posX = 1200 << 8;
		Host.frames(40);
		assertEquals(1280 - 240, Camera.x);
		assertEquals(1280, Camera.viewBounds[2]);
		GameCanvas.player.posX = 40 << 8;
		Host.frame();
		assertTrue("smooth", Camera.x > 0 && Camera.x < 1040);
		Host.frames(40);
		assertEquals(0, Camera.x);
		assertEquals(480 - 320, Camera.y);
		Camera.target = null;
		Enemy.frozen = false;
	}

	@Test
	public void panReachesTargetAndReturns() {
		load(1, 48, 432);
		int x = Camera.x + 120 + 300, y = Camera.y + 160 - 40;
		GameCanvas.cameraTargetX = x << 8;
		GameCanvas.cameraTargetY = y << 8;
		GameCanvas.cameraSpeed = 1280;
		GameCanvas.setScreen(17);
		Host.untilScene(16, 100);
		assertTrue(Math.abs(Camera.x + 120 - x) <= 5);
		assertTrue(Math.abs(Camera.y + 160 - y) <= 5);
	}
}
