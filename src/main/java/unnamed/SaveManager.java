package unnamed;

import game.Achievements;
import game.GameCanvas;
import game.Item;
import game.StatUpdater;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * The saved game, in two record stores written with DataOutputStream:
 * <ul>
 * <li>CL_GAME_RL, what the shop changes: long gold, int n, n int hero stats (level, proficiency
 * and life are stats).</li>
 * <li>CL_GAME_TL, the rest: int map, int x, int y (the hero's position, 8 fraction bits), int n,
 * n short script flags, int n, n int quest states, the bag and the worn equipment (each int n,
 * then n times a UTF key and an item), int n, n skills (the hero's item slots, each an item), and
 * the kept actor states of GameCanvas.stateCache (int n, then n times a UTF key, int m, m short),
 * then the 8 int counts of StatUpdater and the 14 booleans of Achievements.completed.</li>
 * </ul>
 * An item is its six state shorts, then int m and m socket shorts (m is -1 without sockets).
 * load fills savedPlayer, which GameCanvas copies into the hero once the saved map is loaded.
 */
public class SaveManager {

	public static final String	TL			= "CL_GAME_TL";
	public static final String	RL			= "CL_GAME_RL";

	/** The hero as loaded, with its position. */
	public static Hero			savedPlayer;

	/** True when the game store holds a save, the one "Tiếp tục chơi" loads. */
	public static boolean hasSave() {
		try {
			RecordStore rs = RecordStore.openRecordStore(TL, false);
			int n = rs.getNumRecords();
			rs.closeRecordStore();
			return n > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** Writes the part of the game that store keeps into its record, adding records up to it. */
	public static void save(String store, int record) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			Hero hero = GameCanvas.player;
			if (RL.equals(store)) {
				dos.writeLong(hero.gold);
				dos.writeInt(hero.stats.length);
				for (int i = 0; i < hero.stats.length; i++) {
					dos.writeInt(hero.stats[i]);
				}
			} else {
				dos.writeInt(GameCanvas.currentMap);
				dos.writeInt(hero.posX);
				dos.writeInt(hero.posY);
				dos.writeInt(Script.flags.length);
				for (int i = 0; i < Script.flags.length; i++) {
					dos.writeShort(Script.flags[i]);
				}
				dos.writeInt(Quest.all.length);
				for (int i = 0; i < Quest.all.length; i++) {
					dos.writeInt(Quest.all[i] == null ? 0 : Quest.all[i].state);
				}
				writeItems(dos, hero.bagTable);
				writeItems(dos, hero.equipTable);
				dos.writeInt(hero.itemSlots.length);
				for (int i = 0; i < hero.itemSlots.length; i++) {
					writeItem(dos, hero.itemSlots[i]);
				}
				Hashtable states = GameCanvas.stateCache;
				dos.writeInt(states.size());
				for (Enumeration e = states.keys(); e.hasMoreElements();) {
					String key = (String) e.nextElement();
					short[] values = (short[]) states.get(key);
					dos.writeUTF(key);
					dos.writeInt(values.length);
					for (int i = 0; i < values.length; i++) {
						dos.writeShort(values[i]);
					}
				}
				for (int i = 0; i < StatUpdater.counts.length; i++) {
					dos.writeInt(StatUpdater.counts[i]);
				}
				for (int i = 0; i < Achievements.completed.length; i++) {
					dos.writeBoolean(Achievements.completed[i]);
				}
			}
			dos.close();
			byte[] buf = baos.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(store, true);
			while (rs.getNumRecords() < record) {
				rs.addRecord(new byte[0], 0, 0);
			}
			rs.setRecord(record, buf, 0, buf.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads what save wrote into savedPlayer, the game's flags, quests and kept states, and
	 * GameCanvas.currentMap. False when the store or record is missing or cannot be read.
	 */
	public static boolean load(String store, int record) {
		byte[] buf;
		try {
			RecordStore rs = RecordStore.openRecordStore(store, false);
			buf = rs.getRecord(record);
			rs.closeRecordStore();
		} catch (Exception e) {
			return false;
		}
		if (buf == null || buf.length == 0) {
			return false;
		}
		if (savedPlayer == null) {
			savedPlayer = new Hero();
		}
		Hero hero = savedPlayer;
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
			if (RL.equals(store)) {
				hero.gold = dis.readLong();
				int n = dis.readInt();
				for (int i = 0; i < n; i++) {
					hero.stats[i] = dis.readInt();
				}
			} else {
				int map = dis.readInt();
				hero.posX = dis.readInt();
				hero.posY = dis.readInt();
				int n = dis.readInt();
				for (int i = 0; i < n; i++) {
					Script.flags[i] = dis.readShort();
				}
				n = dis.readInt();
				for (int i = 0; i < n; i++) {
					int state = dis.readInt();
					if (Quest.all[i] != null) {
						Quest.all[i].state = state;
					}
				}
				hero.bagTable = readItems(dis);
				hero.equipTable = readItems(dis);
				n = dis.readInt();
				hero.itemSlots = new Item[n];
				for (int i = 0; i < n; i++) {
					hero.itemSlots[i] = readItem(dis);
				}
				Hashtable states = GameCanvas.stateCache;
				states.clear();
				n = dis.readInt();
				for (int i = 0; i < n; i++) {
					String key = dis.readUTF();
					short[] values = new short[dis.readInt()];
					for (int k = 0; k < values.length; k++) {
						values[k] = dis.readShort();
					}
					states.put(key, values);
				}
				for (int i = 0; i < StatUpdater.counts.length; i++) {
					StatUpdater.counts[i] = dis.readInt();
				}
				for (int i = 0; i < Achievements.completed.length; i++) {
					Achievements.completed[i] = dis.readBoolean();
				}
				GameCanvas.currentMap = map;
			}
			dis.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void writeItems(DataOutputStream dos, Hashtable items) throws java.io.IOException {
		dos.writeInt(items.size());
		for (Enumeration e = items.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			Item item = (Item) items.get(key);
			dos.writeUTF(key);
			writeItem(dos, item);
		}
	}

	private static void writeItem(DataOutputStream dos, Item item) throws java.io.IOException {
		for (int i = 0; i < item.state.length; i++) {
			dos.writeShort(item.state[i]);
		}
		dos.writeInt(item.gems == null ? -1 : item.gems.length);
		for (int i = 0; item.gems != null && i < item.gems.length; i++) {
			dos.writeShort(item.gems[i]);
		}
	}

	private static Hashtable readItems(DataInputStream dis) throws java.io.IOException {
		Hashtable items = new Hashtable();
		int n = dis.readInt();
		for (int i = 0; i < n; i++) {
			String key = dis.readUTF();
			items.put(key, readItem(dis));
		}
		return items;
	}

	/**
	 * Item.createFromArrays sets an equipment back to level 1, so the saved level is reached again
	 * through upgrade, which recomputes the stats on the way.
	 */
	private static Item readItem(DataInputStream dis) throws java.io.IOException {
		short[] state = new short[6];
		for (int k = 0; k < state.length; k++) {
			state[k] = dis.readShort();
		}
		int m = dis.readInt();
		short[] sockets = m < 0 ? null : new short[m];
		for (int k = 0; k < m; k++) {
			sockets[k] = dis.readShort();
		}
		short level = state[4];
		Item item = Item.createFromArrays(state, sockets);
		while (sockets != null && item.getLevel() < level) {
			item.upgrade();
		}
		return item;
	}
}
