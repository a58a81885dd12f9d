package game;

/**
 * The play clock: GameCanvas.run hands it the real milliseconds of each frame spent in scene 4,
 * and each whole minute goes to StatUpdater as one more of the kind (0, minutes played).
 */
public class PlayClock {

	// milliseconds counted towards the next minute, per StatUpdater kind
	private static int[]	millis	= new int[8];

	public static void tick(byte kind, int ms) {
		if (ms <= 0 || GameCanvas.player == null) {
			return;
		}
		millis[kind] += ms;
		while (millis[kind] >= 60000) {
			millis[kind] -= 60000;
			StatUpdater.update(GameCanvas.player, kind, StatUpdater.counts[kind] + 1);
		}
	}
}
