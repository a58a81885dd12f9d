import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the item tables /bin/items.bin (reader: unnamed/Startup.init) and the menu layouts
 * /bin/layout.bin (reader: the unnamed/StartupTask constructor).
 * Run from the project folder: java tools/MakeItems.java
 */
public class MakeItems {

	static final String DIR = "src/main/resources/bin/";

	// item pictures (actions of the item sprite): 0 weapon, 1 armour, 2 trinket, 3 life potion,
	// 4 magic potion, 5 scroll, 6 gem, 7 material, 8 upgrade gem, 9 recipe, 10 skill

	/** Equipment and usable items: sprite, price, level, slot (5 usable), open sockets, then life, magic, attack, defence, critical. */
	static final int[][] EQUIP = { { 0, 100, 1, 0, 1, 0, 0, 5, 0, 0 }, { 1, 100, 1, 1, 1, 20, 0, 0, 3, 0 }, { 2, 100, 1, 4, 1, 0, 10, 0, 0, 2 },
			{ 3, 20, 1, 5, 0, 50, 0, 0, 0, 0 }, { 4, 20, 1, 5, 0, 0, 30, 0, 0, 0 }, { 5, 50, 1, 5, 0, 0, 0, 0, 0, 0 },
			{ 0, 600, 5, 0, 2, 0, 0, 15, 0, 0 }, { 1, 600, 5, 1, 2, 60, 0, 0, 10, 0 }, { 2, 600, 5, 4, 2, 0, 30, 0, 0, 5 },
			{ 0, 2000, 10, 0, 3, 0, 0, 35, 0, 0 }, { 1, 2000, 10, 1, 3, 150, 0, 0, 25, 0 }, { 2, 2000, 10, 4, 3, 0, 80, 0, 0, 10 },
			{ 3, 60, 5, 5, 0, 200, 0, 0, 0, 0 }, { 4, 60, 5, 5, 0, 0, 120, 0, 0, 0 } };
	/** Name, description (equipment builds its own), effects (Item.parseEffects). */
	static final String[][] EQUIP_TEXTS = { { "Mộc Kiếm", "", "" }, { "Bố Y", "", "" }, { "Đồng Hộ Phù", "", "" },
			{ "Tiểu Hồi Huyết Đan", "", "" }, { "Tiểu Hồi Ma Đan", "", "" }, { "Hồi Thành Quyển", "", "" },
			{ "Thiết Kiếm", "", "Mục tiêu chảy máu010005030" }, { "Thiết Giáp", "", "" }, { "Ngọc Bội", "", "" },
			{ "Long Tuyền Kiếm", "", "Hút sinh mạng010005000" }, { "Long Lân Giáp", "", "Phòng ngự miễn thương010010000" },
			{ "Phượng Hoàng Bội", "", "Đạt được kinh nghiệm100010000" }, { "Đại Hồi Huyết Đan", "", "" }, { "Đại Hồi Ma Đan", "", "" } };

	/**
	 * Gems 0..6, materials 7..16 (the exchange's ten, each priced above a tenth of what its row of
	 * GameScreens.exchangePrices pays for ten), upgrade gems 17..19: sprite, price, kind (0 gem,
	 * 1 material, 2 upgrade), slot, then stats as EQUIP.
	 */
	static final int[][] GEMS = { { 6, 150, 0, 0, 0, 0, 4, 0, 0 }, { 6, 150, 0, 1, 0, 0, 0, 3, 0 }, { 6, 150, 0, 1, 30, 0, 0, 0, 0 },
			{ 6, 150, 0, 4, 0, 20, 0, 0, 0 }, { 6, 150, 0, 4, 0, 0, 0, 0, 2 }, { 6, 400, 0, 0, 0, 0, 6, 0, 0 }, { 6, 400, 0, 1, 0, 0, 0, 5, 0 },
			{ 7, 25, 1, -1 }, { 7, 25, 1, -1 }, { 7, 30, 1, -1 }, { 7, 35, 1, -1 }, { 7, 35, 1, -1 }, { 7, 40, 1, -1 }, { 7, 40, 1, -1 },
			{ 7, 45, 1, -1 }, { 7, 45, 1, -1 }, { 7, 50, 1, -1 }, { 8, 200, 2, 0 }, { 8, 200, 2, 1 }, { 8, 200, 2, 4 } };
	static final String M = "Nguyên liệu chế tạo; mười cái đổi được kim tiền", G = "Khảm vào trang bị: ", U = "Dùng để cường hóa ";
	static final String[][] GEM_TEXTS = { { "Hồng Ngọc", G + "Công kích + 4", "" }, { "Lam Ngọc", G + "Phòng ngự + 3", "" },
			{ "Lục Ngọc", G + "Sinh mạng + 30", "" }, { "Tử Ngọc", G + "Ma pháp + 20", "" }, { "Hoàng Ngọc", G + "Bạo kích + 2%", "" },
			{ "Huyết Ngọc", G + "Công kích + 6, hút sinh mạng", "Hút sinh mạng005003000" },
			{ "Băng Ngọc", G + "Phòng ngự + 5, làm mục tiêu suy yếu", "Mục tiêu suy yếu010003030" }, { "Da Sói", M, "" },
			{ "Nanh Heo Rừng", M, "" }, { "Lông Chim Ưng", M, "" }, { "Xương Thú", M, "" }, { "Quặng Sắt", M, "" }, { "Gỗ Lim", M, "" },
			{ "Tơ Nhện", M, "" }, { "Vảy Rắn", M, "" }, { "Sừng Trâu", M, "" }, { "Tinh Thể Lửa", M, "" }, { "Hồng Hổ Phách", U + "vũ khí", "" },
			{ "Lam Mã Não", U + "hộ giáp", "" }, { "Hắc Diệu Thạch", U + "trang sức", "" } };

	/** Skills 0..5 (kind 10, the next skill, the cap) and recipes 6..10 (kind 20, the price): sprite, kind, next, 0, 0, 0, price or cap, then stats as EQUIP. */
	static final int[][] MISC = { { 10, 10, 1, 0, 0, 0, 5, 0, 0, 10, 0, 0 }, { 10, 10, 2, 0, 0, 0, 5, 0, 0, 20, 0, 0 },
			{ 10, 10, -1, 0, 0, 0, 5, 0, 0, 35, 0, 0 }, { 10, 10, 4, 0, 0, 0, 5, 0, 0, 0, 5, 0 }, { 10, 10, 5, 0, 0, 0, 5, 0, 0, 0, 10, 0 },
			{ 10, 10, -1, 0, 0, 0, 5, 0, 0, 0, 18, 0 }, { 9, 20, -1, 0, 0, 0, 100 }, { 9, 20, -1, 0, 0, 0, 100 }, { 9, 20, -1, 0, 0, 0, 100 },
			{ 9, 20, -1, 0, 0, 0, 100 }, { 9, 20, -1, 0, 0, 0, 100 } };
	/** Name, description, extra: "M" and the two-digit job of a recipe. */
	static final String[][] MISC_TEXTS = { { "Kiếm Khí", "Chém ra kiếm khí, tổn thương kẻ địch ở xa", "" },
			{ "Kiếm Khí Tầng 2", "Kiếm khí mạnh hơn, bay xa hơn", "" }, { "Kiếm Khí Tầng 3", "Kiếm khí đã đạt đỉnh", "" },
			{ "Hộ Thể", "Tăng phòng ngự khi chiến đấu", "" }, { "Hộ Thể Tầng 2", "Phòng ngự tăng nhiều hơn", "" },
			{ "Hộ Thể Tầng 3", "Hộ thể đã đạt đỉnh", "" }, recipe("Long Tuyền Kiếm", 1), recipe("Long Lân Giáp", 2),
			recipe("Phượng Hoàng Bội", 3), recipe("Huyết Ngọc", 4), recipe("Băng Ngọc", 5) };

	/** Jobs: name, tab, proficiency. Job 0 is the shop; a recipe's job lists its target first. */
	static final String[][] JOBS = { { "Cửa hàng", "0", "0" }, { "Long Tuyền Kiếm", "0", "50" }, { "Long Lân Giáp", "0", "50" },
			{ "Phượng Hoàng Bội", "0", "50" }, { "Huyết Ngọc", "1", "30" }, { "Băng Ngọc", "1", "30" } };
	static final int[][] JOB_EQUIP = { { 0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 13 }, { 9, 6 }, { 10, 7 }, { 11, 8 }, {}, {} };
	static final int[][] JOB_GEMS = { { 0, 1, 2, 3, 4, 7, 11, 17, 18, 19 }, { 7, 11 }, { 8, 14 }, { 9, 15 }, { 5, 0, 7, 11 }, { 6, 1, 12, 16 } };

	static String[] recipe(String target, int job) {
		return new String[] { "Bí kíp " + target, "Công thức chế tạo " + target, "M0" + job };
	}

	public static void main(String[] args) throws IOException {
		writeItems();
		writeLayout();
	}

	static void writeItems() throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(DIR + "items.bin"));
		int[][][] tables = { EQUIP, GEMS, MISC };
		String[][][] texts = { EQUIP_TEXTS, GEM_TEXTS, MISC_TEXTS };
		int[] columns = { 5, 4, 7 };
		for (int t = 0; t < 3; t++) {
			int[][] rows = tables[t];
			out.writeShort(rows.length);
			for (int[] r : rows) shorts(out, java.util.Arrays.copyOf(r, columns[t]));
			strings(out, texts[t]);
			// twelve stats: 1 life, 3 magic, 4 attack, 5 defence, 6 critical
			out.writeShort(rows.length);
			for (int[] r : rows) {
				int[] s = java.util.Arrays.copyOfRange(r, columns[t], columns[t] + 5);
				shorts(out, new int[] { 0, s[0], 0, s[1], s[2], s[3], s[4], 0, 0, 0, 0, 0 });
			}
		}
		strings(out, JOBS);
		for (int[][] ids : new int[][][] { JOB_EQUIP, JOB_GEMS, new int[JOBS.length][0] }) {
			out.writeShort(ids.length);
			for (int[] r : ids) shorts(out, r);
		}
		out.close();
	}

	static void strings(DataOutputStream out, String[][] rows) throws IOException {
		out.writeShort(rows.length);
		for (String[] r : rows) {
			out.writeByte(r.length);
			for (String s : r) out.writeUTF(s);
		}
	}

	static void shorts(DataOutputStream out, int[] v) throws IOException {
		out.writeByte(v.length);
		for (int x : v) out.writeShort(x);
	}

	// ---- layouts: cells {x, y, w, h, picture, drawX, drawY} and a caption, by layer ----

	/** Pictures: 0 panel, 1 text box, 2 button, 3 glow, 4 highlight bar, 5 bar track, -1 none. */
	static final int PANEL = 0, BOX = 1, BTN = 2, GLOW = 3, BAR = 4, TRACK = 5, NONE = -1;

	static Object[][][] cells = new Object[26][60][];

	static void cell(int layer, int i, int x, int y, int w, int h, int pic, String caption) {
		cells[layer][i] = new Object[] { new int[] { x, y, w, h, pic, x, y }, caption };
	}

	static void cell(int layer, int i, int x, int y, int w, int h, int pic) {
		cell(layer, i, x, y, w, h, pic, "");
	}

	/** The two soft keys at the foot of the screen. */
	static void soft(int layer, int left, String leftCaption, int right) {
		if (left >= 0) cell(layer, left, 0, 292, 64, 28, BTN, leftCaption);
		cell(layer, right, 176, 292, 64, 28, BTN, "Trở về");
	}

	static void screen(int layer, String title) {
		cell(layer, 0, 0, 0, 240, 320, PANEL);
		cell(layer, 1, 0, 4, 240, 20, NONE, title);
	}

	static void writeLayout() throws IOException {
		// 0 the in-game menu, drawn 67 lower and slid in from the left; rows 1..7 glow, the chosen one twice
		cell(0, 0, 0, 0, 72, 200, PANEL);
		String[] rows = { "Nhân vật", "Trang bị", "Túi đồ", "Chế tạo", "Khảm ngọc", "Thành tựu", "Tùy chọn" };
		for (int i = 0; i < 7; i++) cell(0, 1 + i, 1, 9 + 27 * i, 70, 27, GLOW, rows[i]);
		cell(0, 8, 195, 223, 45, 30, BTN, "Trở về");

		// 1 the hero's stats; cells 11 and 12 are the soft keys every screen is touched with
		screen(1, "Nhân vật");
		String[] stats = { "Cấp bậc", "Sinh mạng", "Ma pháp", "Công kích", "Phòng ngự", "Bạo kích", "Kinh nghiệm", "Kim tiền" };
		int[] values = { 19, 17, 16, 15, 14, 20, 18, 13 };
		for (int i = 0; i < 8; i++) {
			cell(1, 2 + i, 10, 34 + 28 * i, 110, 24, NONE, stats[i]);
			cell(1, values[i], 130, 34 + 28 * i, 96, 24, BOX);
		}
		cell(1, 11, 0, 288, 64, 32, NONE);
		cell(1, 12, 176, 288, 64, 32, NONE);
		// 21 the soft keys of screens 1 and 13
		cell(21, 0, 0, 292, 64, 28, BTN, "Xác nhận");
		cell(21, 1, 176, 292, 64, 28, BTN, "Trở về");

		// 2 equipment: stats with the change a candidate brings, three slot rows, the description
		screen(2, "Trang bị");
		String[] attrs = { "Sinh mạng", "Ma pháp", "Công kích", "Phòng ngự", "Bạo kích" };
		int[] value = { 12, 11, 10, 9, 34 }, sign = { 32, 31, 30, 29, 35 };
		for (int i = 0; i < 5; i++) {
			cell(2, 2 + i, 10, 26 + 20 * i, 96, 20, NONE, attrs[i]);
			cell(2, value[i], 110, 26 + 20 * i, 80, 20, NONE);
			cell(2, sign[i], 196, 26 + 20 * i, 20, 20, NONE);
		}
		for (int i = 0; i < 3; i++) {
			cell(2, 15 + i, 8, 130 + 27 * i, 210, 27, BOX);
			cell(2, 18 + 3 * i, 12, 130 + 27 * i, 60, 27, NONE);
			cell(2, 19 + 3 * i, 72, 130 + 27 * i, 26, 27, NONE);
			cell(2, 20 + 3 * i, 100, 130 + 27 * i, 114, 27, NONE);
		}
		cell(2, 27, 222, 130, 8, 81, TRACK);
		cell(2, 14, 8, 214, 224, 74, BOX);
		soft(2, 36, "Xác nhận", 37);

		// 3 the bag: four tabs, four rows, the description; 16 the use/sell popup, 19 the amount popup
		screen(3, "Túi đồ");
		String[] tabs = { "Dùng", "Trang bị", "Bảo thạch", "Khác" };
		for (int i = 0; i < 4; i++) {
			cell(3, 5 + i, 4 + 58 * i, 26, 56, 22, BTN, tabs[i]);
			cell(3, 19 + i, 8, 52 + 30 * i, 210, 30, BOX);
			cell(3, 23 + 3 * i, 12, 52 + 30 * i, 28, 30, NONE);
			cell(3, 24 + 3 * i, 44, 52 + 30 * i, 130, 30, NONE);
			cell(3, 25 + 3 * i, 176, 52 + 30 * i, 38, 30, NONE);
		}
		cell(3, 36, 222, 52, 8, 120, TRACK);
		cell(3, 18, 8, 178, 224, 108, BOX);
		soft(3, 37, "Chọn", 38);
		cell(16, 0, 70, 120, 100, 76, PANEL);
		cell(16, 2, 74, 128, 92, 28, BAR);
		cell(16, 3, 74, 160, 92, 28, BAR);
		// the popup's highlight bars are hidden until GameScreens places the chosen one
		for (int i = 2; i <= 3; i++) ((int[]) cells[16][i][0])[5] = ((int[]) cells[16][i][0])[6] = -1;
		cell(16, 4, 74, 128, 92, 28, NONE, "Sử dụng");
		cell(16, 5, 74, 160, 92, 28, NONE, "Bán ra");
		cell(19, 0, 40, 90, 160, 126, PANEL);
		cell(19, 5, 40, 94, 160, 18, NONE);
		cell(19, 7, 44, 114, 152, 18, NONE);
		cell(19, 3, 60, 136, 28, 22, BTN, "<");
		cell(19, 4, 92, 136, 56, 22, BOX);
		cell(19, 2, 152, 136, 28, 22, BTN, ">");
		cell(19, 1, 44, 162, 50, 18, NONE, "Tổng");
		cell(19, 6, 96, 162, 100, 18, NONE);
		cell(19, 8, 48, 186, 62, 24, BTN, "Xác nhận");
		cell(19, 9, 130, 186, 62, 24, BTN, "Trở về");

		// 4 crafting: two recipe tabs, three rows, gold and proficiency, the recipe; 8 its three choices; 9 the preview
		screen(4, "Chế tạo");
		cell(4, 12, 4, 26, 114, 22, BTN, "Trang bị");
		cell(4, 13, 122, 26, 114, 22, BTN, "Bảo thạch");
		for (int i = 0; i < 3; i++) {
			cell(4, 14 + i, 8, 52 + 32 * i, 224, 32, BOX);
			cell(4, 19 + 2 * i, 12, 52 + 32 * i, 28, 32, NONE);
			cell(4, 20 + 2 * i, 44, 52 + 32 * i, 184, 32, NONE);
		}
		cell(4, 2, 10, 152, 116, 20, NONE, "Kim tiền");
		cell(4, 17, 130, 152, 100, 20, NONE);
		cell(4, 3, 10, 174, 116, 20, NONE, "Độ thuần thục");
		cell(4, 18, 130, 174, 100, 20, NONE);
		cell(4, 25, 8, 198, 224, 88, BOX);
		soft(4, 26, "Chọn", 27);
		cell(8, 0, 40, 100, 160, 130, PANEL);
		cell(8, 1, 40, 104, 160, 18, NONE, "Chế tạo");
		String[] choices = { "Xem trước", "Chế tạo", "Trở về" };
		for (int i = 0; i < 3; i++) cell(8, 5 + i, 50, 126 + 32 * i, 140, 28, BTN, choices[i]);
		screen(9, "Xem trước");
		cell(9, 9, 8, 26, 224, 22, NONE);
		cell(9, 2, 8, 50, 120, 20, NONE, "Độ thuần thục");
		cell(9, 10, 130, 50, 100, 20, NONE);
		cell(9, 3, 8, 72, 224, 20, NONE, "Nguyên liệu");
		for (int i = 0; i < 3; i++) {
			cell(9, 4 + i, 8, 94 + 30 * i, 224, 30, BOX);
			cell(9, 11 + 2 * i, 12, 94 + 30 * i, 28, 30, NONE);
			cell(9, 12 + 2 * i, 44, 94 + 30 * i, 184, 30, NONE);
		}
		cell(9, 17, 8, 190, 224, 96, BOX);
		soft(9, 18, "Chế tạo", 19);

		// 5 gem sockets: the three worn pieces and the sockets of the chosen one; 10 the socket popup; 11 the gem list
		screen(5, "Khảm ngọc");
		for (int i = 0; i < 3; i++) {
			cell(5, 21 + i, 8, 28 + 32 * i, 224, 32, BOX);
			cell(5, 5 + 2 * i, 12, 28 + 32 * i, 28, 32, NONE);
			cell(5, 6 + 2 * i, 44, 28 + 32 * i, 184, 32, NONE);
		}
		cell(5, 2, 8, 128, 224, 100, BOX);
		for (int i = 0; i < 4; i++) {
			cell(5, 11 + i, 16 + 110 * (i % 2), 136 + 44 * (i / 2), 32, 36, NONE);
			cell(5, 15 + i, 50 + 110 * (i % 2), 136 + 44 * (i / 2), 72, 36, NONE);
		}
		soft(5, 24, "Chọn", 25);
		cell(10, 0, 10, 40, 220, 252, PANEL);
		cell(10, 1, 10, 44, 220, 18, NONE, "Lỗ khảm");
		cell(10, 2, 80, 64, 80, 70, BOX);
		for (int i = 0; i < 4; i++) {
			cell(10, 3 + i, 30 + 100 * (i % 2), 142 + 62 * (i / 2), 80, 30, BOX);
			cell(10, 7 + i, 25 + 100 * (i % 2), 174 + 62 * (i / 2), 90, 20, NONE);
			cell(10, 13 + i, 22 + 100 * (i % 2), 139 + 62 * (i / 2), 96, 58, NONE);
		}
		cell(10, 12, 14, 266, 76, 22, BTN, "Xác nhận");
		cell(10, 11, 150, 266, 76, 22, BTN, "Trở về");
		cell(11, 0, 10, 40, 220, 252, PANEL);
		cell(11, 1, 10, 44, 220, 18, NONE, "Chọn bảo thạch");
		for (int i = 0; i < 3; i++) {
			cell(11, 7 + i, 16, 66 + 32 * i, 200, 32, BOX);
			cell(11, 10 + 2 * i, 20, 66 + 32 * i, 28, 32, NONE);
			cell(11, 11 + 2 * i, 52, 66 + 32 * i, 160, 32, NONE);
		}
		cell(11, 17, 218, 66, 6, 96, TRACK);
		cell(11, 16, 16, 168, 200, 92, BOX);
		cell(11, 6, 20, 266, 70, 22, BTN, "Khảm");
		cell(11, 5, 150, 266, 70, 22, BTN, "Trở về");

		// 6 achievements: four rows, the condition and reward
		screen(6, "Thành tựu");
		for (int i = 0; i < 4; i++) {
			cell(6, 6 + i, 8, 28 + 30 * i, 210, 30, BOX);
			cell(6, 11 + i, 12, 28 + 30 * i, 202, 30, NONE);
		}
		cell(6, 16, 222, 28, 8, 120, TRACK);
		cell(6, 15, 8, 156, 224, 130, BOX);
		soft(6, -1, null, 17);

		// 7 options
		cell(7, 0, 30, 60, 180, 200, PANEL);
		cell(7, 3, 30, 64, 180, 20, NONE);
		for (int i = 0; i < 4; i++) {
			cell(7, 4 + i, 40, 90 + 34 * i, 160, 30, BOX);
			cell(7, 8 + i, 44, 90 + 34 * i, 90, 30, NONE);
		}
		cell(7, 12, 134, 90, 62, 30, NONE);
		cell(7, 13, 134, 124, 62, 30, NONE);
		soft(7, 14, "Xác nhận", 15);

		// 12 gem upgrade of the worn pieces
		cell(12, 0, 0, 0, 240, 320, PANEL);
		cell(12, 3, 0, 4, 240, 20, NONE, "Cường hóa");
		cell(12, 8, 10, 40, 30, 30, BTN, "<");
		cell(12, 10, 90, 30, 60, 50, BOX);
		cell(12, 2, 200, 40, 30, 30, BTN, ">");
		cell(12, 9, 8, 84, 224, 20, NONE);
		cell(12, 12, 8, 108, 224, 80, BOX);
		cell(12, 11, 8, 192, 224, 22, NONE);
		cell(12, 1, 70, 240, 100, 30, BTN, "Cường hóa");
		soft(12, 13, "Xác nhận", 14);

		// 13 skills: points, two rows with their bars, the description; the soft keys are layer 21
		screen(13, "Kỹ năng");
		cell(13, 2, 8, 28, 120, 22, NONE, "Điểm kỹ năng");
		cell(13, 13, 130, 28, 100, 22, NONE);
		for (int i = 0; i < 2; i++) {
			cell(13, 6 + i, 8, 56 + 34 * i, 224, 34, BOX);
			cell(13, 9 + i, 14, 60 + 34 * i, 212, 26, NONE);
		}
		cell(13, 4, 8, 132, 224, 150, BOX);

		// 14 the quest list (touched rows 10..13); 17 the panel of the quest screen and of the purchase screen
		screen(14, "Nhiệm vụ");
		for (int i = 0; i < 4; i++) {
			cell(14, 10 + i, 8, 28 + 30 * i, 210, 30, BOX);
			cell(14, 14 + i, 12, 28 + 30 * i, 202, 30, NONE);
		}
		cell(14, 9, 222, 28, 8, 120, TRACK);
		cell(14, 8, 8, 156, 224, 90, BOX);
		cell(14, 18, 8, 250, 224, 36, BOX);
		cell(17, 0, 40, 65, 160, 190, PANEL);

		// 18 the shop: two tabs, five rows with prices, the description and the gold held
		screen(18, "Cửa hàng");
		cell(18, 6, 4, 26, 114, 22, BTN, "Trang bị");
		cell(18, 7, 122, 26, 114, 22, BTN, "Bảo thạch");
		for (int i = 0; i < 5; i++) {
			cell(18, 15 + i, 8, 52 + 32 * i, 210, 32, BOX);
			cell(18, 22 + 2 * i, 12, 52 + 32 * i, 28, 32, NONE);
			cell(18, 23 + 2 * i, 44, 52 + 32 * i, 120, 32, NONE);
			cell(18, 32 + i, 166, 52 + 32 * i, 48, 32, NONE);
		}
		cell(18, 21, 222, 52, 8, 160, TRACK);
		cell(18, 12, 8, 214, 224, 48, BOX);
		cell(18, 14, 8, 214, 224, 48, NONE);
		cell(18, 10, 8, 264, 80, 22, NONE, "Kim tiền");
		cell(18, 20, 90, 264, 110, 22, NONE);
		soft(18, 37, "Mua", 38);

		// 20 the exchange: seven rows of materials with their payout, the count held and the gold
		screen(20, "Đổi vật phẩm");
		for (int i = 0; i < 7; i++) {
			cell(20, 9 + i, 8, 26 + 26 * i, 210, 26, BOX);
			cell(20, 17 + i, 12, 26 + 26 * i, 24, 26, NONE);
			cell(20, 24 + i, 40, 26 + 26 * i, 120, 26, NONE);
			cell(20, 31 + i, 162, 26 + 26 * i, 52, 26, NONE);
			cell(20, 40 + i, 8, 26 + 26 * i, 4, 26, NONE);
		}
		cell(20, 6, 222, 26, 8, 182, TRACK);
		cell(20, 2, 8, 212, 60, 22, NONE, "Đang có");
		cell(20, 39, 70, 212, 60, 22, NONE);
		cell(20, 3, 8, 236, 80, 22, NONE, "Kim tiền");
		cell(20, 38, 90, 236, 110, 22, NONE);
		cell(20, 4, 8, 262, 224, 22, NONE, "Mười vật liệu đổi lấy kim tiền");
		soft(20, 47, "Đổi", 48);

		// 25 the purchase menu
		cell(25, 0, 30, 80, 180, 160, PANEL);
		cell(25, 1, 30, 84, 180, 20, NONE, "Mua");
		for (int i = 0; i < 3; i++) {
			cell(25, 4 + i, 40, 110 + 36 * i, 160, 32, BOX);
			cell(25, 8 + i, 40, 110 + 36 * i, 160, 32, NONE);
		}
		soft(25, 11, "Xác nhận", 12);

		DataOutputStream out = new DataOutputStream(new FileOutputStream(DIR + "layout.bin"));
		// layout space is the 240x320 screen
		out.writeShort(0);
		out.writeShort(0);
		out.writeByte(cells.length);
		for (Object[][] layer : cells) {
			int n = 0;
			for (int i = 0; i < layer.length; i++) if (layer[i] != null) n = i + 1;
			out.writeByte(n);
			for (int i = 0; i < n; i++) {
				int[] c = layer[i] == null ? new int[] { 0, 0, 0, 0, NONE, 0, 0 } : (int[]) layer[i][0];
				for (int v : c) out.writeShort(v);
				out.writeUTF(layer[i] == null ? "" : (String) layer[i][1]);
			}
		}
		out.close();
	}
}
