package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * This plays the game's music, /snd/music.mid, looping, through MIDP's Manager. A device without
 * sound gives no player, and then every call does nothing.
 */
public class SoundManager {

	// set by the sound prompt and the options
	public static boolean	enabled;

	private static Player	player;

	public static void init() {
		try {
			InputStream in = SoundManager.class.getResourceAsStream("/snd/music.mid");
			player = Manager.createPlayer(in, "audio/midi");
			player.setLoopCount(-1);
			player.realize();
			player.prefetch();
		} catch (Exception e) {
			System.out.println("no music: " + e);
			player = null;
		}
	}

	/**
	 * This plays the music from its start.
	 */
	public static void play() {
		stop();
		resume();
	}

	/**
	 * This stops the music and winds it back to its start.
	 */
	public static void stop() {
		pause();
		try {
			if (player != null) {
				player.setMediaTime(0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * This stops the music where it is.
	 */
	public static void pause() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * This plays the music on from where it stopped.
	 */
	public static void resume() {
		try {
			if (player != null) {
				player.start();
			}
		} catch (Exception e) {
		}
	}
}
