import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Writes the story's event data, in the forms their readers give: /bin/text.bin (text styles and
 * questions, GameData.loadStrings), /bin/quest.bin (flags and quests, Script.init) and
 * /bin/script.bin (each map's texts, scripts and paths, Script.loadMap; the commands are listed in
 * unnamed/Script.java). Run from the project folder: java tools/MakeScripts.java
 *
 * Texts are written with marks that become signs: '|' breaks the line, '@n' shows emote n (the
 * actions of the emote animation, tools/MakeRes.java), '^n' takes text style n, '~' goes back to
 * style 0. In a script a String argument is a text of the map, except ":name", which is a jump to
 * the label ":name" (a command of that String alone).
 *
 * Actor ids are the templates of tools/MakeActors.java: map 1: 0 hero, 2 the old man, 3 a small
 * monster; map 2: 1 the woodcutter, 5 the monster that runs off. Event area 0 of map 1
 * (tools/MakeMaps.java, kind 1, a = 0) runs script 0 of map 1 as the hero steps up to the old
 * man. Script 1 of map 2 is the woodcutter's talk, for an area of kind 2 with a = 1, b = 1 around
 * him.
 * Flags: 1 map 1's opening seen, 2 the timed challenge running, 3 map 2's fleeing monster seen.
 * Path 0 of map 2 runs in play and follows the hero: the hero's template has no value 15, so its
 * camera mode (Actor.getProperty(16399)) is 0, which lets the left soft key fast-forward the path.
 */
public class MakeScripts {

	static final String	DIR	= "src/main/resources/bin/";

	static final int	END	= 0, DIALOG = 1, CUTSCENE = 2, PAN = 3, ASK = 4, IFASK = 5, GOTO = 6, IFFLAG = 7, FLAG = 8, PATH = 9, NOTICE = 10, MESSAGE = 11, TIMER = 12,
			BOARD = 13, QUEST = 14, IFQUEST = 15, MENU = 16, SAVE = 17, MAP = 18, RUN = 19, WAIT = 20, MOVE = 21, ACTION = 22, SHOP = 23;

	// the title map's script after "Bắt đầu chơi": no challenge left from a game before, into map 1
	static final Object	TITLE[][]	= { { TIMER, 3, 0 }, { MAP, 1, 64, 432, 0 } };

	// map 1, event area 0 by the old man: the opening the first time, then his talk. The old man's
	// portrait is speaker 1, the woodcutter's 2, the hero's 0.
	static final Object	OLD_MAN[][]	= {
			{ IFFLAG, 1, 1, ":talk" },
			{ FLAG, 1, 1 },
			{ DIALOG, 0, 2, 1, 1, "Ông lão: @0Chàng trai, cuối cùng ngươi cũng tỉnh lại rồi!" },
			{ DIALOG, 0, 0, 0, 0, "Ta... @2đây là đâu? Ta không nhớ gì cả." },
			{ RUN, 2, 1, 1 },
			{ DIALOG, 0, 2, 1, 1, "Ông lão: Đây là ^1Nhàn Hạc Hậu Sơn~. Yêu quái đã tràn xuống từ Cấm Kỵ Sâm Lâm." },
			{ CUTSCENE, 1, 0, "Năm trăm năm trước, yêu vương bị phong ấn dưới Cấm Kỵ Sâm Lâm.|Nay phong ấn đã yếu dần, yêu quái lại tràn xuống các thôn làng..." },
			{ PAN, 600, 320, 6 },
			{ DIALOG, 1, -1, 0, -1, "Phía trước, một con yêu quái đang rình rập." },
			{ DIALOG, 0, 2, 1, 1, "Ông lão: @4Để lão đuổi nó đi! Cút mau!" },
			{ PATH, 0, 3, 3, 1 },
			{ DIALOG, 0, 2, 1, 1, "Ông lão: Nó chạy mất rồi.|Ngươi hãy tập luyện trước đã." },
			{ NOTICE, 1, "Tốt lắm, ngươi đã sẵn sàng!", 3, "Nhấn 4 và 6 để đi sang trái, phải", 12, "Nhấn 5 để nhảy", 16384, "Nhấn 1 để tấn công", 128 },
			{ ASK, 0 },
			{ IFASK, 0, 1, ":note" },
			{ FLAG, 2, 1 },
			{ DIALOG, 0, 2, 1, 1, "Ông lão: Tốt! Hãy tới cổng phía đông trước khi hết giờ!" },
			{ TIMER, 0, 90 },
			{ ":note" },
			{ MESSAGE, 1, "Hãy nói chuyện với ông lão để nhận nhiệm vụ." },
			{ END },
			{ ":talk" },
			{ IFQUEST, 0, 99, ":done" },
			{ DIALOG, 0, 2, 1, 1, "Ông lão: Ngươi cần lão giúp gì?" },
			{ ":menu" },
			{ ASK, 1 },
			{ IFASK, 1, 0, ":board" },
			{ IFASK, 1, 1, ":services" },
			{ IFASK, 1, 2, ":save" },
			{ END },
			{ ":board" },
			{ BOARD, 1 },
			{ END },
			{ ":services" },
			{ ASK, 2 },
			{ IFASK, 2, 0, ":shop" },
			{ IFASK, 2, 1, ":gem" },
			{ IFASK, 2, 2, ":skill" },
			{ ASK, 3 },
			{ IFASK, 3, 0, ":exchange" },
			{ IFASK, 3, 1, ":list" },
			{ IFASK, 3, 2, ":diamond" },
			{ ASK, 4 },
			{ IFASK, 4, 0, ":revive" },
			{ END },
			{ ":shop" }, { MENU, 18 },
			{ ":gem" }, { MENU, 12 },
			{ ":skill" }, { MENU, 13 },
			{ ":exchange" }, { MENU, 20 },
			{ ":list" }, { MENU, 14 },
			{ ":diamond" }, { MENU, 25 },
			{ ":revive" }, { SHOP, 3 }, { END },
			{ ":save" },
			{ SAVE },
			{ MESSAGE, 2, "Đã lưu trò chơi." },
			{ END },
			{ ":done" },
			{ DIALOG, 0, 2, 1, 1, "Ông lão: @0Ngươi đã tới Nhàn Hạc Sơn rồi sao? Hãy xem bảng nhiệm vụ mà nhận thưởng." },
			{ GOTO, ":menu" } };

	// the old man walks up to the hero (npc actions: 0 stand, 1 walk)
	static final Object	WALK[][]	= { { ACTION, 2, 1 }, { MOVE, -2, 0, 20 }, { ACTION, 2, 0 }, { END } };

	// map 2 on arrival: the end of the timed challenge, and the quests that reaching it finishes
	static final Object	ARRIVAL[][]	= {
			{ IFFLAG, 2, 0, ":quest" },
			{ TIMER, 3, 0 },
			{ FLAG, 2, 0 },
			{ MESSAGE, 2, "Thử thách thành công!" },
			{ ":quest" },
			{ IFQUEST, 0, 1, ":done" },
			{ GOTO, ":meet" },
			{ ":done" },
			{ QUEST, 0 },
			{ MESSAGE, 2, "Hoàn thành nhiệm vụ: Đến Nhàn Hạc Sơn" },
			{ ":meet" },
			{ IFQUEST, 1, 1, ":woodcutter" },
			{ GOTO, ":flee" },
			{ ":woodcutter" },
			{ DIALOG, 0, 1, 1, 2, "Tiều phu: @1Hiếm khi thấy người lạ tới Nhàn Hạc Sơn..." },
			{ DIALOG, 0, 0, 0, 0, "Ông lão ở Nhàn Hạc Hậu Sơn bảo ta tới đây." },
			{ DIALOG, 0, 1, 1, 2, "Tiều phu: Vậy thì hãy cẩn thận, yêu quái trên núi mạnh hơn nhiều." },
			{ QUEST, 1 },
			// the first time, a monster runs off while the hero plays (the left soft key hurries it)
			{ ":flee" },
			{ IFFLAG, 3, 1, ":end" },
			{ FLAG, 3, 1 },
			{ PATH, 0, 5, 0, 0 },
			{ ":end" },
			{ END } };

	// map 2, the woodcutter's talk, for an event area of kind 2 with b = 1 around him
	static final Object	WOODCUTTER[][]	= { { DIALOG, 0, 1, 1, 2, "Tiều phu: Vậy thì hãy cẩn thận, yêu quái trên núi mạnh hơn nhiều." }, { QUEST, 1 }, { END } };

	// the ends of the road: the later stages need a level card (GameShop item 1 at the east end of
	// map 2, item 2 at the west end of map 1; either sets flag 71)
	static final Object	GATE[][]	= gate(1), GATE_WEST[][] = gate(2);

	static Object[][] gate(int item) {
		return new Object[][] { { IFFLAG, 71, 1, ":open" }, { SHOP, item }, { IFFLAG, 71, 1, ":open" },
				{ MESSAGE, 2, "Cần mở quan tạp để đi tiếp các màn sau." }, { END }, { ":open" }, { MESSAGE, 2, "Quan tạp đã mở." }, { END } };
	}

	public static void main(String[] args) throws IOException {
		writeTexts();
		writeQuests();
		writeScripts();
	}

	/**
	 * Styles {colour index, font kind}: 0 white, 1 yellow bold (names, places), 2 red, 3 cyan (the
	 * colour of the emote signs). Questions: 0 the timed challenge, 1 the old man's talk, 2 and 3
	 * his services (GameScreens screens), 4 the revive (GameShop item 3, which death then offers).
	 */
	static void writeTexts() throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(DIR + "text.bin"));
		int styles[][] = { { 0, 0 }, { 4, 1 }, { 1, 0 }, { 6, 0 } };
		out.writeShort(styles.length);
		for (int[] s : styles) {
			out.writeShort(s[0]);
			out.writeShort(s[1]);
		}
		String questions[][] = { { "Thử thách: chạy tới cổng phía đông trong ^190 giây~?", "Đồng ý", "Để sau" },
				{ "Ngươi muốn làm gì?", "Bảng nhiệm vụ", "Dịch vụ", "Lưu trò chơi", "Không có gì" },
				{ "Dịch vụ nào?", "Cửa hàng", "Khảm đá", "Kỹ năng", "Thêm nữa..." },
				{ "Còn có:", "Đổi vật liệu", "Nhiệm vụ đã nhận", "Đổi kim cương", "Thêm nữa..." }, { "Còn có:", "Mua hồi sinh", "Thôi" } };
		out.writeShort(questions.length);
		for (String[] q : questions) {
			writeText(out, q[0]);
			out.writeByte(q.length - 1);
			for (int i = 1; i < q.length; i++) {
				out.writeUTF(q[i]);
			}
		}
		out.close();
	}

	/**
	 * 128 flags, all cleared by a new game (mode 1) but 71, which mirrors the level cards on every map
	 * load. Quests of board 1: 0 the main quest, finished on reaching map 2; 1 a side quest, finished
	 * by meeting the woodcutter. '#' breaks the lines of the accept and complete texts.
	 */
	static void writeQuests() throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(DIR + "quest.bin"));
		out.writeShort(128);
		for (int i = 0; i < 128; i++) {
			out.writeByte(i == 71 ? 0 : 1);
		}
		Object quests[][] = {
				{ 0, "Đến Nhàn Hạc Sơn", "Đi qua cổng phía đông của Nhàn Hạc Hậu Sơn để tới Nhàn Hạc Sơn.", "Hãy đi về phía đông,#qua cổng tới#Nhàn Hạc Sơn.",
						"Ngươi đã tới được#Nhàn Hạc Sơn!", new int[] { 1, 20, 14, 100, 0, 2, -32768, 0 } },
				{ 1, "Gặp tiều phu", "Tìm người tiều phu ở Nhàn Hạc Sơn và nói chuyện với ông ta.", "Người tiều phu sống#ở Nhàn Hạc Sơn.", "Tiều phu đã kể cho#ngươi về yêu quái.",
						new int[] { 4, 3, 35, 50, -32768, 0, 6, 1 } } };
		out.writeShort(quests.length);
		for (Object[] q : quests) {
			out.writeByte((Integer) q[0]);
			for (int i = 1; i < 5; i++) {
				out.writeUTF((String) q[i]);
			}
			for (int v : (int[]) q[5]) {
				out.writeShort(v);
			}
		}
		out.writeShort(1);
		out.writeShort(2);
		out.writeShort(0);
		out.writeShort(1);
		out.close();
	}

	static void writeScripts() throws IOException {
		// path 0 of map 1: the monster in view after the pan runs off east (walk, action 1) and
		// leaves the map. An actor whose template's place goes out of view leaves the path, so it
		// runs no further than the camera following it keeps that place in view.
		byte maps[][] = { map(0, new Object[][][] { TITLE }, new int[0][]), map(-1, new Object[][][] { OLD_MAN, WALK, GATE_WEST }, new int[][] { { 30, 1, 3, 3, 0, 1 } }),
				map(0, new Object[][][] { ARRIVAL, WOODCUTTER, GATE }, new int[][] { { 40, 1, 5, 3, 0, 1 } }) };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(maps.length);
		int offset = 1 + 4 * maps.length;
		for (byte[] m : maps) {
			out.writeInt(offset);
			offset += m.length;
		}
		for (byte[] m : maps) {
			out.write(m);
		}
		try (FileOutputStream f = new FileOutputStream(DIR + "script.bin")) {
			f.write(bytes.toByteArray());
		}
	}

	/**
	 * A map's record: its entry script, the texts its scripts name, the scripts, and the paths
	 * {duration, actor count, then per actor id, dx, dy, action}.
	 */
	static byte[] map(int entry, Object scripts[][][], int paths[][]) throws IOException {
		List<String> texts = new ArrayList<>();
		List<short[]> code = new ArrayList<>();
		for (Object[][] s : scripts) {
			code.add(assemble(s, texts));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(entry);
		out.writeShort(texts.size());
		for (String t : texts) {
			writeText(out, t);
		}
		out.writeShort(code.size());
		for (short[] c : code) {
			out.writeShort(c.length);
			for (short v : c) {
				out.writeShort(v);
			}
		}
		out.writeShort(paths.length);
		for (int[] p : paths) {
			for (int v : p) {
				out.writeShort(v);
			}
		}
		return bytes.toByteArray();
	}

	// commands to shorts: texts become their index in texts, ":name" the label's position
	static short[] assemble(Object script[][], List<String> texts) {
		HashMap<String, Integer> labels = new HashMap<>();
		int pc = 0;
		for (Object c[] : script) {
			if (c[0] instanceof String) {
				labels.put((String) c[0], pc);
			} else {
				pc += c.length;
			}
		}
		short out[] = new short[pc];
		pc = 0;
		for (Object c[] : script) {
			if (c[0] instanceof String) {
				continue;
			}
			for (Object a : c) {
				if (a instanceof Integer) {
					out[pc++] = (short) (int) (Integer) a;
				} else if (((String) a).startsWith(":")) {
					out[pc++] = (short) (int) labels.get(a);
				} else {
					if (!texts.contains(a)) {
						texts.add((String) a);
					}
					out[pc++] = (short) texts.indexOf(a);
				}
			}
		}
		return out;
	}

	// UTF text without its marks, then short n and the n shorts of its signs
	static void writeText(DataOutputStream out, String marked) throws IOException {
		StringBuilder text = new StringBuilder();
		List<Integer> signs = new ArrayList<>();
		for (int i = 0; i < marked.length(); i++) {
			char c = marked.charAt(i);
			int pos = text.length();
			if (c == '|') {
				signs.add(pos);
				signs.add(0);
				signs.add(0);
			} else if (c == '@') {
				signs.add(pos);
				signs.add(1);
				signs.add(marked.charAt(++i) - '0' + 1);
			} else if (c == '^') {
				signs.add(pos);
				signs.add(2);
				signs.add(marked.charAt(++i) - '0');
			} else if (c == '~') {
				signs.add(pos);
				signs.add(3);
				signs.add(0);
			} else {
				text.append(c);
			}
		}
		out.writeUTF(text.toString());
		out.writeShort(signs.size());
		for (int v : signs) {
			out.writeShort(v);
		}
	}
}
