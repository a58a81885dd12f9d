package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.InputState;

/**
 * Steps the game the way GameCanvas.run does, one frame at a time, for tests run by HostRunner.
 */
public final class Host {

	public static final Image screen = Image.createImage(240, 320);
	public static final Graphics g = screen.getGraphics();

	private static Thread gameThread;

	/** Holds the game thread (GameCanvas.run), so that only the test steps the frames. */
	public static void freeze() {
		java.util.Enumeration e = new java.util.Vector(Thread.getAllStackTraces().keySet()).elements();
		while (e.hasMoreElements()) {
			Thread t = (Thread) e.nextElement();
			StackTraceElement[] stack = t.getStackTrace();
			for (int i = 0; i < stack.length; i++)
				if (stack[i].getClassName().equals("game.GameCanvas") && stack[i].getMethodName().equals("run"))
					gameThread = t;
		}
		gameThread.suspend();
	}

	/** Lets the game thread go on. */
	public static void thaw() {
		gameThread.resume();
	}

	/** Ends the game thread the way the game does (running false), before the next test class. */
	public static void end() throws InterruptedException {
		GameCanvas.running = false;
		thaw();
		gameThread.join(5000);
	}

	/** One frame of GameCanvas.run: the play clock in scene 4, the input tick, then paint. */
	public static void frame() {
		if (GameCanvas.sceneId == 4)
			PlayClock.tick((byte) 0, 50);
		InputState.tick();
		CMIDlet.screen.paint(g);
	}

	public static void frames(int n) {
		for (int i = 0; i < n; i++)
			frame();
	}

	/** Runs frames until the scene is reached; fails after max frames. */
	public static void untilScene(int scene, int max) {
		for (int i = 0; i < max && GameCanvas.sceneId != scene; i++)
			frame();
		org.junit.Assert.assertEquals("scene", scene, GameCanvas.sceneId);
	}

	/** Runs frames until the loading scene (3) has ended; fails after 200 frames. */
	public static void untilLoaded() {
		for (int i = 0; i < 200 && GameCanvas.sceneId == 3; i++)
			frame();
		org.junit.Assert.assertTrue("loading ends", GameCanvas.sceneId != 3);
	}

	/** A static field of a game class, private or not. */
	public static Object field(Class owner, String name) {
		try {
			java.lang.reflect.Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A key pressed for one frame, then released, then one more frame. */
	public static void press(int keyCode) {
		CMIDlet.screen.keyPressed(keyCode);
		frame();
		CMIDlet.screen.keyReleased(keyCode);
		frame();
	}
}
