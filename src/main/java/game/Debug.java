package game;

/**
 * Debug switches and the count of active actors. Messages go to the console; a failed check
 * stops the game only while enabled is on.
 */
public final class Debug {

	public static boolean	enabled	= false;
	public static int		activeActors;

	public static void actorActivated() {
		activeActors++;
		if (enabled) {
			log(" ++ _active_actors_count " + activeActors);
		}
	}

	public static void assertTrue(boolean condition, String message) {
		if (!condition) {
			log("assert: " + message);
			if (enabled) {
				throw new RuntimeException(message);
			}
		}
	}

	public static void log(String message) {
		System.out.println(message);
	}
}
