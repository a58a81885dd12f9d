package unnamed;

/**
 * The view on the map: (x, y) is its top left in map pixels, kept inside the map. It follows
 * (focusX, focusY), the point put in the middle of the screen, unless frozen.
 */
public class Camera {

	public static int		x;
	public static int		y;
	public static int		focusX;
	public static int		focusY;
	// the actor whose focusCamera sets the focus each frame instead of the hero's
	public static Actor		target;
	public static boolean	frozen;
	// x0, y0, x1, y1 of the view, for the spawn checks
	public static short[]	viewBounds	= new short[4];

	/**
	 * This puts the middle of the screen at (cx, cy) and makes it the focus.
	 */
	public static void setPosition(int cx, int cy) {
		focusX = cx;
		focusY = cy;
		moveTo(cx - Map.screenWidth / 2, cy - Map.screenHeight / 2);
	}

	/**
	 * This moves the view to the focus: at once, or a quarter of the way each frame when smooth.
	 */
	public static void update(boolean smooth) {
		if (frozen) {
			return;
		}
		int nx = focusX - Map.screenWidth / 2;
		int ny = focusY - Map.screenHeight / 2;
		if (smooth) {
			nx = x + step(nx - x);
			ny = y + step(ny - y);
		}
		moveTo(nx, ny);
	}

	private static int step(int d) {
		return d / 4 != 0 ? d / 4 : d;
	}

	// A map smaller than the screen is centred.
	private static void moveTo(int nx, int ny) {
		int maxX = Map.data.width - Map.screenWidth;
		int maxY = Map.data.height - Map.screenHeight;
		x = maxX < 0 ? maxX / 2 : Math.max(0, Math.min(maxX, nx));
		y = maxY < 0 ? maxY / 2 : Math.max(0, Math.min(maxY, ny));
		viewBounds[0] = (short) x;
		viewBounds[1] = (short) y;
		viewBounds[2] = (short) (x + Map.screenWidth);
		viewBounds[3] = (short) (y + Map.screenHeight);
	}
}
