package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The item tables that Item reads, loaded once from /bin/items.bin (written by tools/MakeItems).
 * Rows are indexed by the item index (Item.state[1]).
 */
public final class Startup {

    /** Equipment: sprite, price, required level, slot (0 weapon, 1 armour, 4 trinket, 5 usable), open sockets. */
    public static short[][] equipData;
    /** Equipment texts: name, description, effects (see Item.parseEffects). */
    public static String[][] equipTexts;
    /** Twelve stats per row: 1 life, 3 magic, 4 attack, 5 defence, 6 critical %. */
    public static short[][] equipBaseStats;

    /** Gems and other stackable items: sprite, price, kind (0 socket gem, 1 material, 2 upgrade stone), slot. */
    public static short[][] gemData;
    public static String[][] gemTexts;
    public static short[][] gemStats;

    /** Skills and recipes: sprite, kind (10 skill, 20 recipe), next skill, 0, 0, 0, price or skill cap. */
    public static short[][] miscData;
    /** Misc texts: name, description, extra ("M" and the two-digit job of a recipe). */
    public static String[][] miscTexts;
    public static short[][] miscBaseStats;

    /** Jobs (the shop is job 0, recipes name theirs): name, tab ("0" equipment first, "1" gems first), proficiency cost. */
    public static String[][] jobInfo;
    public static short[][] jobEquipIds;
    public static short[][] jobGemIds;
    public static short[][] jobMiscIds;

    /**
     * File layout: the short tables and string tables in the order of the fields above. A short
     * table is a short row count, then per row a byte length and that many shorts; a string table
     * is the same with UTF strings.
     */
    public static void init() {
        try {
            DataInputStream in = new DataInputStream(Startup.class.getResourceAsStream("/bin/items.bin"));
            equipData = readShorts(in);
            equipTexts = readStrings(in);
            equipBaseStats = readShorts(in);
            gemData = readShorts(in);
            gemTexts = readStrings(in);
            gemStats = readShorts(in);
            miscData = readShorts(in);
            miscTexts = readStrings(in);
            miscBaseStats = readShorts(in);
            jobInfo = readStrings(in);
            jobEquipIds = readShorts(in);
            jobGemIds = readShorts(in);
            jobMiscIds = readShorts(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static short[][] readShorts(DataInputStream in) throws IOException {
        short[][] t = new short[in.readShort()][];
        for (int i = 0; i < t.length; i++) {
            t[i] = new short[in.readByte()];
            for (int j = 0; j < t[i].length; j++) t[i][j] = in.readShort();
        }
        return t;
    }

    private static String[][] readStrings(DataInputStream in) throws IOException {
        String[][] t = new String[in.readShort()][];
        for (int i = 0; i < t.length; i++) {
            t[i] = new String[in.readByte()];
            for (int j = 0; j < t[i].length; j++) t[i][j] = in.readUTF();
        }
        return t;
    }
}
