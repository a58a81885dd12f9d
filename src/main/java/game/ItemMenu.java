package game;

import java.util.Enumeration;
import java.util.Vector;

import unnamed.Hero;
import unnamed.InputState;
import unnamed.Startup;

/**
 * The item list of the menu screens, loaded by list number from the hero, with a cursor that
 * scrolls through the visible rows. Lists: 0 equipped slots, 1 to 3 bag equipment of the weapon,
 * armour and trinket slots (a back row first), 4 to 7 bag tabs, 8 and 9 shop tabs, 10 skills,
 * 12 exchange materials, 13 and 14 recipes of tab 0 and 1, 15 socket gems.
 */
public final class ItemMenu {

    public static ItemMenu shared = new ItemMenu();

    /** Visible rows per list number, as many as the screen of the list has row cells. */
    private static final byte[] ROWS = {3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 2, 0, 7, 3, 3, 3};

    private Vector items = new Vector();
    private int list = -1;
    private int cursor;
    private int scroll;

    public void load(int list, boolean reset) {
        this.list = list;
        items.removeAllElements();
        Hero hero = GameCanvas.player;
        switch (list) {
            case 0:
                items.addElement(hero.worn(0));
                items.addElement(hero.worn(1));
                items.addElement(hero.worn(4));
                break;
            case 8:
            case 9:
                addAll(Item.createList((byte) 0, (byte) (list - 8)));
                break;
            case 10:
                addAll(hero.itemSlots);
                break;
            case 12:
                addAll(Item.createDefaultItems());
                break;
            default:
                // The equipment lists start with the back row.
                if (list <= 3) items.addElement(null);
                int first = items.size();
                for (Enumeration e = hero.bagTable.elements(); e.hasMoreElements(); ) {
                    Item it = (Item) e.nextElement();
                    if (!fits(it, list)) continue;
                    // Kept in key order, so a reload shows the rows where they were.
                    int at = first;
                    while (at < items.size() && ((Item) items.elementAt(at)).getKey() < it.getKey()) at++;
                    items.insertElementAt(it, at);
                }
                break;
        }
        if (reset) {
            cursor = 0;
            scroll = 0;
        }
        select(scroll + cursor);
    }

    private void addAll(Item[] all) {
        for (int i = 0; all != null && i < all.length; i++) {
            if (all[i] != null) items.addElement(all[i]);
        }
    }

    private static boolean fits(Item it, int list) {
        short type = it.state[0];
        short slot = it.getSlot();
        switch (list) {
            case 1:
                return type == 0 && slot == 0;
            case 2:
                return type == 0 && slot == 1;
            case 3:
                return type == 0 && slot == 4;
            case 4:
                return type == 0 && slot == 5;
            case 5:
                return type == 0 && slot != 5;
            case 6:
                return type == 1;
            case 7:
                return type == 2;
            case 13:
            case 14:
                return type == 2 && slot == 20
                        && Integer.parseInt(Startup.jobInfo[Integer.parseInt(it.getExtra().substring(1, 3))][1]) == list - 13;
            case 15:
                return type == 1 && it.getStat(2) == 0;
        }
        return false;
    }

    /** Moves the cursor with up and down, wrapping at the ends; true when it moved. */
    public boolean update() {
        int n = items.size();
        if (n == 0) return false;
        int sel = selectedIndex();
        if (InputState.isPressed(1)) {
            select(sel > 0 ? sel - 1 : n - 1);
        } else if (InputState.isPressed(2)) {
            select(sel < n - 1 ? sel + 1 : 0);
        }
        return sel != selectedIndex();
    }

    /** Puts the cursor on an absolute row, scrolling only as far as needed. */
    private void select(int sel) {
        int n = items.size();
        int rows = visibleRows();
        if (sel >= n) sel = n - 1;
        if (sel < 0) sel = 0;
        if (sel < scroll) scroll = sel;
        if (sel >= scroll + rows) scroll = sel - rows + 1;
        if (scroll > n - rows) scroll = Math.max(0, n - rows);
        cursor = sel - scroll;
    }

    public Item current() {
        return itemAt(selectedIndex());
    }

    public Item itemAt(int i) {
        return i >= 0 && i < items.size() ? (Item) items.elementAt(i) : null;
    }

    public int count() {
        return items.size();
    }

    public void remove(int i) {
        if (i < 0 || i >= items.size()) return;
        items.removeElementAt(i);
        select(selectedIndex());
    }

    /** Reloads the same list, keeping the cursor where it can stay. */
    public void refresh() {
        if (list >= 0) load(list, false);
    }

    /** Empties the list when its screen is left. */
    public void reset() {
        items.removeAllElements();
        list = -1;
        cursor = 0;
        scroll = 0;
    }

    public int cursorRow() {
        return cursor;
    }

    public void setCursorRow(int row) {
        if (row >= 0 && row < visibleRows() && scroll + row < items.size()) cursor = row;
    }

    public int scrollOffset() {
        return scroll;
    }

    public int selectedIndex() {
        return scroll + cursor;
    }

    public int visibleRows() {
        return list < 0 || list >= ROWS.length ? 1 : ROWS[list];
    }
}
