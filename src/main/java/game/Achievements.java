package game;

/**
 * The fourteen achievements of menu screen 6: what each asks (a StatUpdater kind and the value
 * to reach) and what it gives.
 */
public final class Achievements {

    public static boolean[] completed = new boolean[14];

    private static final String[] NAMES = {"Tân thủ", "Dũng sĩ", "Anh hùng", "Thợ rèn tập sự",
            "Thợ rèn lành nghề", "Khảm ngọc", "Ngọc đầy mình", "Cường hóa", "Thần binh", "Thầy thuốc",
            "Phú hộ", "Chuyên cần", "Kiên trì", "Lão luyện"};

    /** The StatUpdater kind each one is judged on, and the value to reach. */
    static final byte[] KINDS = {6, 6, 6, 2, 2, 4, 4, 3, 3, 5, 7, 1, 0, 0};
    static final int[] TARGETS = {5, 10, 20, 1, 5, 1, 3, 3, 6, 10, 5000, 200, 30, 120};
    static final int[] REWARDS = {1000, 2000, 100, 1000, 50, 1000, 3000, 1500, 100, 1000, 50, 3000, 1500, 100};
    /** True where the reward is proficiency points, false where it is gold. */
    static final boolean[] POINTS = {false, false, true, false, true, false, false, false, true, false, true, false, false, true};

    private static final String[] CONDITIONS = {"Đạt cấp bậc ", "Chế tạo thành công ", "Khảm bảo thạch trên một trang bị: ",
            "Trang bị đạt cấp ", "Sử dụng vật phẩm: ", "Có kim tiền: ", "Độ thuần thục đạt ", "Thời gian chơi (phút): "};
    /** CONDITIONS row of each kind. */
    private static final byte[] CONDITION_OF_KIND = {7, 6, 1, 3, 2, 4, 0, 5};

    public static String nameOf(byte i) {
        return NAMES[i];
    }

    public static String conditionOf(byte i) {
        String s = CONDITIONS[CONDITION_OF_KIND[KINDS[i]]] + TARGETS[i];
        return KINDS[i] == 2 ? s + " lần" : s;
    }

    public static String rewardOf(byte i) {
        return POINTS[i] ? "Độ thuần thục +" + REWARDS[i] : "Kim tiền +" + REWARDS[i];
    }
}
