package unnamed;

/**
 * A screen rectangle {x, y, width, height}, the box a label is drawn in.
 */
public class Attribute {

	public int	x;
	public int	y;
	public int	width;
	public int	height;

	public Attribute(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
