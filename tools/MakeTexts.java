import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the text data of the shop and the menus, in the forms their readers give:
 * /bin/l1.bin (GameShop.loadConfig), /bin/help_about.bin and /bin/list.bin (GameTexts).
 * Run from the project folder: java tools/MakeTexts.java
 * /bin/switch.bin and /l2.bin are not written: the emulator check stays on and l2 stays out.
 */
public class MakeTexts {

	static final String DIR = "src/main/resources/bin/";

	public static void main(String[] args) throws IOException {
		writeShop();
		writeHelpAbout();
		writeList();
	}

	/**
	 * Items: 0 activation, 1 and 2 level cards, 3 revive, 4 gold, 5 proficiency, 6 one level,
	 * 7 and 8 the links of menu row 2 and Exit (GameShop.entryItem, exitItem). Every item is
	 * enabled, so each purchase goes through scene 24 and the billing channel. Prices are in
	 * thousand dong; an item dearer than the unit price takes amount / unit messages. In the
	 * templates N becomes the number of messages and P the price of one, so no other capital N, P
	 * or S may stand in them.
	 */
	static void writeShop() throws IOException {
		DataOutputStream dos = open("l1.bin");
		// keyParts: the service address the step digit and tail are added to (DeviceInfo)
		strings(dos, new String[] { "sms://8" });
		// encodedNames: nothing is encoded here
		strings(dos, new String[] { "" });
		// prefixes: the keyword each message starts with
		strings(dos, new String[] { "MUA " });
		// messages: the code of each purchase item
		strings(dos, new String[] { "KH", "QT1", "QT2", "HS", "TIEN", "TT", "CAP" });
		// unitPrices: the price of one message
		ints(dos, new int[] { 5 });
		// amounts: the price of each item
		ints(dos, new int[] { 10, 5, 5, 3, 5, 5, 10, 0, 0 });
		// codes: the item codes of the test messages (billing mode 1)
		ints(dos, new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 });
		// enabled
		dos.writeInt(9);
		for (int i = 0; i < 9; i++) {
			dos.writeBoolean(true);
		}
		// stepTables: {kind, value} rows; read are 3 row 1 (gold with the revive), 4 row 0 (gold)
		// and 6 row 0 (levels). Kinds: 0 life in percent, 1 gold, 2 proficiency, 3 levels.
		int[][][] steps = { {}, {}, {}, { { 0, 100 }, { 1, 0 } }, { { 1, 10000 } }, { { 2, 100 } }, { { 3, 1 } }, {}, {} };
		dos.writeInt(steps.length);
		for (int i = 0; i < steps.length; i++) {
			dos.writeInt(steps[i].length);
			for (int j = 0; j < steps[i].length; j++) {
				dos.writeInt(steps[i][j][0]);
				dos.writeInt(steps[i][j][1]);
			}
		}
		// suffixes: added to every template after N and P are set
		strings(dos, new String[] { "&Bấm Xác nhận để đồng ý." });
		// labels: the intro of scene 26 (mode 2)
		strings(dos, new String[] { "Một số nội dung của trò chơi được mua bằng tin nhắn.&Bấm Xác nhận để cập nhật giá cước, Trở về để bỏ qua." });
		String price = "&Gửi N tin nhắn, mỗi tin P.000 đồng.";
		strings(dos, new String[] { "Kích hoạt trò chơi để chơi tiếp toàn bộ câu chuyện." + price, "Mở quan tạp để chơi tiếp các màn sau." + price,
				"Mở quan tạp để chơi tiếp các màn sau." + price, "Hồi sinh ngay tại chỗ và chơi tiếp." + price, "Mua 10000 kim tiền." + price,
				"Tăng 100 độ thuần thục." + price, "Tăng 1 cấp cho nhân vật." + price, "Mở trang web để tải thêm trò chơi hay. Trò chơi sẽ đóng lại.",
				"Cảm ơn bạn đã chơi! Mở trang web để tải thêm trò chơi hay?" });
		// config: 0 the label of menu row 2, 1 the link of row 2, 5 the link of Exit; '#' is none
		strings(dos, new String[] { "Thêm trò chơi", "http://example.com/", "#", "#", "#", "http://example.com/" });
		// mode 0: the messages carry the handset's data (DeviceInfo)
		dos.writeInt(0);
		dos.close();
	}

	static void writeHelpAbout() throws IOException {
		DataOutputStream dos = open("help_about.bin");
		strings(dos, new String[] { "Phím 4 và 6 để đi trái phải, phím 2 và 8 để lên xuống. Phím 5 để nhảy, đang nhảy nhấn tiếp phím 5 để nhảy kép. "
				+ "Phím mềm trái mở menu: túi đồ, trang bị, kỹ năng, nhiệm vụ và thành tựu. Phím mềm phải để trở về. "
				+ "Giết quái vật để nhận kinh nghiệm, kim tiền và vật phẩm. Mua bí kíp ở cửa hàng để chế tạo trang bị, khảm đá để tăng uy lực. "
				+ "Menu trong trò chơi: xem chỉ số nhân vật; thay vũ khí, áo giáp và trang sức; dùng hoặc bán vật phẩm trong túi đồ; "
				+ "chế tạo theo bí kíp khi đủ nguyên liệu và độ thuần thục; khảm đá vào ô trống của trang bị đang mặc; "
				+ "xem điều kiện và phần thưởng của thành tựu; bật tắt âm nhạc và bản đồ nhỏ. "
				+ "Nói chuyện với người trong làng để nhận nhiệm vụ, mua bán và lưu trò chơi." });
		strings(dos, new String[] { "Trò chơi nhập vai hành động. Phiên bản 1.0. Chúc bạn chơi game vui vẻ!" });
		dos.close();
	}

	/** The list is read by GameTexts but shown nowhere, so it ships empty (a count of 0). */
	static void writeList() throws IOException {
		DataOutputStream dos = open("list.bin");
		dos.writeInt(0);
		dos.close();
	}

	static DataOutputStream open(String name) throws IOException {
		return new DataOutputStream(new FileOutputStream(DIR + name));
	}

	static void strings(DataOutputStream dos, String[] s) throws IOException {
		dos.writeInt(s.length);
		for (int i = 0; i < s.length; i++) {
			dos.writeUTF(s[i]);
		}
	}

	static void ints(DataOutputStream dos, int[] v) throws IOException {
		dos.writeInt(v.length);
		for (int i = 0; i < v.length; i++) {
			dos.writeInt(v[i]);
		}
	}
}
