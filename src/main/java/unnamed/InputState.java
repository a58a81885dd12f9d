package unnamed;

/**
 * Key state shared by every scene. The canvas turns each key code into action bits with toAction
 * and hands the keys now down to setKeys; tick() runs once a frame on the game thread.
 * Bits: 1 up, 2 down, 4 left, 8 right, 16 key 0, 4096 left soft, 8192 right soft (back),
 * 16384 fire/confirm. The other keypad keys get the bits 32 to 1024.
 */
public class InputState {

	// action bits of the keys down now (the canvas writes it, and a scene may add a bit to fake a
	// press)
	public static int		keys;
	// keys as last handed to setKeys; a bit in keys but not here was added by a scene
	private static int		down;
	// bits that went down since the last tick
	private static int		latched;
	// bits pressed in this frame
	private static int		pressed;
	// set when the input is cleared (a lifted finger clears it), until the next key goes down
	private static boolean	released;

	public static int toAction(int keyCode) {
		switch (keyCode) {
			case -1:
			case 1:
			case 50:
				return 1;
			case -2:
			case 2:
			case 56:
				return 2;
			case -3:
			case 3:
			case 52:
				return 4;
			case -4:
			case 4:
			case 54:
				return 8;
			case -5:
			case 5:
			case 53:
				return 16384;
			case -6:
			case 6:
				return 4096;
			case -7:
			case 7:
				return 8192;
			case 48:
				return 16;
			case 42:
				return 32;
			case 35:
				return 64;
			case 49:
				return 128;
			case 51:
				return 256;
			case 55:
				return 512;
			case 57:
				return 1024;
			default:
				return 0;
		}
	}

	/**
	 * This takes the keys now down. A bit that was not down before counts as pressed at the next
	 * tick, even when the key is let go before it.
	 */
	public static void setKeys(int k) {
		if ((k & ~down) != 0) {
			latched |= k & ~down;
			released = false;
		}
		down = k;
		keys = k;
	}

	public static void tick() {
		pressed = latched | (keys & ~down);
		latched = 0;
		down = keys;
	}

	/**
	 * This is true for one frame after a key in mask went down, or at once for a bit a scene added
	 * to keys.
	 */
	public static boolean isPressed(int mask) {
		return ((pressed | (keys & ~down)) & mask) != 0;
	}

	// true while a key in mask stays down
	public static boolean held(int mask) {
		return (keys & mask) != 0;
	}

	public static boolean anyPressed() {
		return (pressed | (keys & ~down)) != 0;
	}

	/**
	 * This drops the keys down and the presses of this frame, so a handled press is not seen again
	 * and a key still down must be pressed again. Presses that arrived after the last tick stay
	 * for the next frame (a tap sends its press and its clear between two frames).
	 */
	public static void clear() {
		keys = 0;
		down = 0;
		pressed = 0;
		released = true;
	}

	// true once the input has been cleared (the canvas clears it when the finger lifts) and no key
	// has gone down since
	public static boolean touchReleased() {
		return released;
	}
}
