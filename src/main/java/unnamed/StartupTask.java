package unnamed;

import game.Util;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The layouts of the menu screens and their drawing. A layer is one screen or popup; each of its
 * cells is a rect {x, y, w, h} in layout space, a picture and the place the picture is drawn
 * (-1 hides it), and a caption. Loaded from /bin/layout.bin (written by tools/MakeItems).
 * The pictures are plain boxes: 0 panel, 1 text box, 2 button, 3 glow (drawn twice, it shows
 * brighter), 4 highlight bar, 5 bar track; -1 none.
 */
public final class StartupTask {

    /** layout[layer][cell] = {x, y, w, h, picture, drawX, drawY}. */
    public static short[][][] layout;
    private static String[][] captions;

    /** Layout space is shifted by this much on screen (the layouts are made for 240x320: 0). */
    public static int offsetX;
    public static int offsetY;

    /** The label id whose too long text is scrolling, -1 none. */
    public static int focusIndex = -1;
    /** A pressed highlight; GameScreens clears it (0) when the finger lifts. */
    public static int pressedItem;
    private static long focusStart;
    private static long focusSeen;

    private static final int[] FILLS = {0x142848, 0x06101E, 0x2C4A78, 0xFFE080, 0x5078B0, 0x202020};
    private static final int[] BORDERS = {0x8CA8D8, 0x4A6088, 0xB0C8F0, -1, 0xC8D8F8, 0x505050};

    /**
     * File layout: short offsetX, short offsetY, byte layer count; per layer a byte cell count;
     * per cell seven shorts and a UTF caption ("" none).
     */
    public StartupTask() {
        try {
            DataInputStream in = new DataInputStream(StartupTask.class.getResourceAsStream("/bin/layout.bin"));
            offsetX = in.readShort();
            offsetY = in.readShort();
            layout = new short[in.readByte()][][];
            captions = new String[layout.length][];
            for (int l = 0; l < layout.length; l++) {
                layout[l] = new short[in.readByte()][7];
                captions[l] = new String[layout[l].length];
                for (int c = 0; c < layout[l].length; c++) {
                    for (int k = 0; k < 7; k++) layout[l][c][k] = in.readShort();
                    captions[l][c] = in.readUTF();
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A copy of the cell's rect {x, y, w, h} in layout space; callers may change it. */
    public static short[] layoutRect(int layer, int cell) {
        short[] c = layout[layer][cell];
        return new short[] {c[0], c[1], c[2], c[3]};
    }

    /** The anchor the rows of text in a cell are laid with: from the top for a cell of several rows. */
    public static int rowY(int layer, int cell) {
        return layout[layer][cell][3] >= 2 * Font.getDefaultFont().getHeight() ? Graphics.TOP | Graphics.LEFT : 0;
    }

    public static short getCellX(int layer, int cell) {
        return layout[layer][cell][0];
    }

    public static short getCellY(int layer, int cell) {
        return layout[layer][cell][1];
    }

    /** Places the cell's picture; -1 hides it. */
    public static void setCellX(int layer, int cell, short x) {
        layout[layer][cell][5] = x;
    }

    public static void setCellY(int layer, int cell, short y) {
        layout[layer][cell][6] = y;
    }

    /** Restarts the scrolling of too long text on the label with this id. */
    public static void refreshList(int id) {
        focusIndex = id;
        focusStart = focusSeen = System.currentTimeMillis();
    }

    public static void drawSlot(Graphics g, int layer, int cell) {
        drawSlotOffset(g, layer, cell, 0, 0);
    }

    /** Draws the cell's picture and caption moved by dx, dy. */
    public static void drawSlotOffset(Graphics g, int layer, int cell, int dx, int dy) {
        short[] c = layout[layer][cell];
        if (c[5] == -1 || c[6] == -1) return;
        int x = c[5] + dx - offsetX;
        int y = c[6] + dy - offsetY;
        g.setClip(0, 0, 240, 320);
        int pic = c[4];
        if (pic == 3) {
            Util.fillAlphaRect(g, x, y, c[2], c[3], 0x50000000 | FILLS[3]);
        } else if (pic >= 0) {
            g.setColor(FILLS[pic]);
            g.fillRect(x, y, c[2], c[3]);
            g.setColor(BORDERS[pic]);
            g.drawRect(x, y, c[2] - 1, c[3] - 1);
        }
        if (captions[layer][cell].length() > 0) {
            drawText(g, captions[layer][cell], x, y, c[2], c[3], Graphics.HCENTER, 0xFFFFFF, 0, -1);
        }
    }

    /** The highlight frame around a cell. */
    public static void drawFrame(Graphics g, int layer, int cell) {
        short[] c = layout[layer][cell];
        g.setClip(0, 0, 240, 320);
        g.setColor(0xFFD040);
        g.drawRect(c[0] - offsetX, c[1] - offsetY, c[2] - 1, c[3] - 1);
        g.drawRect(c[0] - offsetX + 1, c[1] - offsetY + 1, c[2] - 3, c[3] - 3);
    }

    /** Text in a cell; see drawLabelRect. */
    public static void drawLabel(Graphics g, String text, int layer, int cell, int anchor, int color, int outline, int id) {
        short[] c = layout[layer][cell];
        drawText(g, text, c[0] - offsetX, c[1] - offsetY, c[2], c[3], anchor, color, outline, id);
    }

    /**
     * Text in a screen rect, left, with a shadow in the outline colour
     * (-1 none). '&' breaks a line. Text too long for the rect scrolls while its id is the focused
     * one: a label of id 0 or more takes the focus when the focused label is no longer drawn.
     */
    public static void drawLabelRect(Graphics g, String text, Attribute r, int color, int outline, int id) {
        drawText(g, text, r.x, r.y, r.width, r.height, 0, color, outline, id);
    }

    private static void drawText(Graphics g, String text, int x, int y, int w, int h, int anchor, int color, int outline, int id) {
        if (text == null) return;
        Font f = g.getFont();
        int lh = f.getHeight();
        String[] lines;
        int over;
        if (h < 2 * lh) {
            lines = new String[] {text.replace('&', ' ')};
            over = f.stringWidth(lines[0]) - w;
        } else {
            lines = Util.wrapText(text, f, w);
            over = lines.length * lh - h;
        }
        int shift = over > 0 && id >= 0 ? scrolled(id, over) : 0;
        int tx = (anchor & Graphics.HCENTER) != 0 ? x + w / 2 : (anchor & Graphics.RIGHT) != 0 ? x + w : x;
        // one line sits in the middle of its cell, several from the top when the anchor says so
        int ty = lines.length > 1 && ((anchor & Graphics.TOP) != 0 || over > 0) ? y : y + (h - lines.length * lh) / 2;
        if (lines.length == 1 && over > 0) {
            tx = x - shift;
            anchor = Graphics.LEFT;
        } else ty -= shift;
        int a = (anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0 ? anchor & (Graphics.HCENTER | Graphics.RIGHT) : Graphics.LEFT;
        g.setClip(x, y, w, h);
        for (int i = 0; i < lines.length; i++) {
            Util.drawString(g, lines[i], tx, ty + i * lh, a | Graphics.TOP, color, outline);
        }
        g.setClip(0, 0, 240, 320);
    }

    /** How far the focused text has scrolled: one pixel a frame, with a pause at each end. */
    private static int scrolled(int id, int over) {
        long now = System.currentTimeMillis();
        if (id != focusIndex) {
            if (focusIndex >= 0 && now - focusSeen < 200) return 0;
            refreshList(id);
        }
        focusSeen = now;
        int t = (int) ((now - focusStart) / 50 % (over + 40)) - 20;
        return t < 0 ? 0 : t > over ? over : t;
    }
}
