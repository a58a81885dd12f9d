package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import game.ImageDrawer;

/**
 * An animation is a table of frames and a table of actions. A frame is a list of pieces, each a
 * region of an image of the set it draws from, placed relative to the origin (x, y). An action is
 * a run of frames, each shown for a number of ticks; update() is one tick (one 50 ms game frame).
 * ResourceLoader reads the tables (its comment gives the file form), and new Animation(data)
 * shares them with its own action, frame, position and direction.
 */
public class Animation {

	// 8 shorts a piece: image id, region x, y, w, h, offset dx, dy from the origin, flip 0..7
	short					frames[][];
	// actions[a][0] is 1 for a looping action, then frame id and ticks for each step
	short					actions[][];
	// the image ids the frames use
	short					imageIds[];

	// The set is taken from ResourceLoader.overlays on the first draw and kept, so a sprite keeps
	// its images while other sets are drawn between its frames.
	private ResourceLoader	set[];
	private int				x;
	private int				y;
	private int				action;
	private int				step;
	private int				tick;
	private int				frame;
	private int				flags;
	private int				direction	= 1;

	// the flip index that draws a piece mirrored left to right (ImageDrawer's flip indices)
	private static final byte	MIRRORED[]	= { 4, 6, 5, 7, 0, 2, 1, 3 };

	/**
	 * This reads one animation: a short frame count, each frame a byte piece count and 7 shorts
	 * and a byte flip a piece; then a short action count, each action a byte loop flag, a byte step
	 * count and a short frame id and a byte tick count a step.
	 */
	Animation(DataInputStream in) throws IOException {
		short used[] = new short[64];
		int usedCount = 0;
		frames = new short[in.readShort()][];
		for (int f = 0; f < frames.length; f++) {
			short p[] = frames[f] = new short[in.readByte() * 8];
			for (int i = 0; i < p.length; i += 8) {
				for (int k = 0; k < 7; k++) {
					p[i + k] = in.readShort();
				}
				p[i + 7] = in.readByte();
				int k = 0;
				while (k < usedCount && used[k] != p[i]) {
					k++;
				}
				if (k == usedCount) {
					if (usedCount == used.length) {
						short grown[] = new short[usedCount * 2];
						System.arraycopy(used, 0, grown, 0, usedCount);
						used = grown;
					}
					used[usedCount++] = p[i];
				}
			}
		}
		actions = new short[in.readShort()][];
		for (int a = 0; a < actions.length; a++) {
			byte loop = in.readByte();
			short s[] = actions[a] = new short[1 + in.readByte() * 2];
			s[0] = loop;
			for (int i = 1; i < s.length; i += 2) {
				s[i] = in.readShort();
				s[i + 1] = in.readByte();
			}
		}
		imageIds = new short[usedCount];
		System.arraycopy(used, 0, imageIds, 0, usedCount);
	}

	public Animation(Animation data) {
		this(data, 0, 0, 0);
	}

	public Animation(Animation data, int x, int y, int action) {
		frames = data.frames;
		actions = data.actions;
		imageIds = data.imageIds;
		this.x = x;
		this.y = y;
		setAction(action);
	}

	/**
	 * This starts an action from its first frame and clears the finished flag 4.
	 */
	public void setAction(int action) {
		this.action = action;
		step = 0;
		tick = 0;
		flags &= ~4;
		frame = actions[action][1];
	}

	/**
	 * This shows frame f of the frame table until the action moves on. An action of one step that
	 * does not loop never moves on, so the item pictures are picked this way.
	 */
	public void setFrame(int f) {
		frame = f;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	/**
	 * This places the origin at a map position: the screen position is the map position less the
	 * camera.
	 */
	public void setPosition(int mapX, int mapY) {
		x = mapX - Camera.x;
		y = mapY - Camera.y;
	}

	/**
	 * -1 draws the frames mirrored left to right, 1 as they are.
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setFlag(int flag) {
		flags |= flag;
	}

	/**
	 * Flag 4 is set once an action that does not loop has shown its last frame for its ticks.
	 */
	public boolean isFinished(int flag) {
		return (flags & flag) != 0;
	}

	public void update() {
		if (actions == null || (flags & 4) != 0) {
			return;
		}
		short s[] = actions[action];
		if (++tick < s[2 + step * 2]) {
			return;
		}
		tick = 0;
		if (3 + ++step * 2 > s.length) {
			if (s[0] == 0) {
				step--;
				flags |= 4;
				return;
			}
			step = 0;
		}
		frame = s[1 + step * 2];
	}

	public void draw(Graphics g) {
		render(g, null);
	}

	/**
	 * This draws the current frame at (x, y) on screen. When box is not null it receives the
	 * screen box (x, y, w, h) of the pieces drawn.
	 */
	public void render(Graphics g, int box[]) {
		if (frames == null) {
			return;
		}
		if (set == null) {
			set = ResourceLoader.overlays;
		}
		int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
		short p[] = frames[frame];
		for (int i = 0; i < p.length; i += 8) {
			ResourceLoader r = set != null && p[i] < set.length ? set[p[i]] : null;
			if (r == null || r.image == null) {
				continue;
			}
			int flip = p[i + 7];
			// flips 1, 3, 6 and 7 turn the region a quarter, so its width and height swap
			boolean turned = flip == 1 || flip == 3 || flip > 5;
			int w = turned ? p[i + 4] : p[i + 3];
			int h = turned ? p[i + 3] : p[i + 4];
			int dx = p[i + 5];
			if (direction < 0) {
				dx = -dx - w;
				flip = MIRRORED[flip];
			}
			ImageDrawer.drawClipped(g, r.image, p[i + 1], p[i + 2], p[i + 3], p[i + 4], x + dx, y + p[i + 6], 20, flip);
			left = Math.min(left, x + dx);
			top = Math.min(top, y + p[i + 6]);
			right = Math.max(right, x + dx + w);
			bottom = Math.max(bottom, y + p[i + 6] + h);
		}
		if (box != null && right > left) {
			box[0] = left;
			box[1] = top;
			box[2] = right - left;
			box[3] = bottom - top;
		}
	}

	/**
	 * This drops the tables. A released animation draws nothing and counts as finished.
	 */
	public void release() {
		frames = null;
		actions = null;
		imageIds = null;
		set = null;
		flags |= 4;
	}
}
