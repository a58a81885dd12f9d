package game;

import gocvn.microedition.io.Connector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.DeviceInfo;
import unnamed.InputState;
import unnamed.Panel;
import unnamed.SaveManager;
import unnamed.Script;
import unnamed.ServerConfig;
import unnamed.SimInfo;
import unnamed.SmsSender;
import unnamed.TextResources;

public final class GameShop {
    private static DeviceInfo deviceInfo;
    private static SimInfo simInfo;
    private static String[] tempParts;
    private static String[] keyParts;
    private static String[] encodedNames;
    private static String[] names;
    private static String[] prefixes;
    private static String[] messages;
    private static String[] fallback;
    private static int[] unitPrices;
    private static int[] amounts;
    private static int[] codes;
    public static int[][] tiers;
    public static boolean[] enabled;
    private static int[][][] stepTables;
    private static String[] suffixes;
    public static String[] labels;
    private static String[] templates;
    private static String[] config;
    public static int mode;
    private static String dataPath = "/bin/l1.bin";
    private static boolean demo = false;
    private static boolean compact = false;
    private static int confirmKey = 6;
    private static int cancelKey = 7;
    public static byte current = (byte) 0;
    public static boolean[] purchased = new boolean[9];
    // the two link rows: menu row 2 opens urlPrimary, Exit opens urlSecondary (PurchaseThread)
    public static final byte entryItem = (byte) 7;
    public static final byte exitItem = (byte) 8;
    private static byte[] sentCounts = new byte[9];
    private static String recordStoreName = "CL_GAME_FEE";
    private static int stateValue = 0;
    private static MessageConnection connection = null;
    public static String urlPrimary = null;
    public static String urlSecondary = null;
    private static boolean sending = false;
    private static boolean succeeded = false;
    private static boolean failed = false;
    private static byte dotTick = (byte) 0;
    private static String[] buttonLabels = new String[]{"Xác nhận", "Trở về"};
    private static final String[] successMessages = new String[]{"Chúc mừng bạn kích hoạt quan tạp thành công!", "Chúc mừng mở quan tạp thành công, lần nữa bắt đầu trò chơi này chức năng không hề nữa yêu cầu trả tiền !", "Chúc mừng mở quan tạp thành công, lần nữa bắt đầu trò chơi này chức năng không hề nữa yêu cầu trả tiền !", "Chúc mừng đã hồi sinh, chúc bạn chơi game vui vẻ!", "Chúc mừng bạn mua được 10000 kim tiền, mong bạn chơi game vui vẻ!", "Chúc mừng bạn, độ thuần thục tăng lên 100, mong bạn chơi game vui vẻ!", "Chúc mừng bạn, đẳng cấp tăng 5 bậc, mong bạn chơi game vui vẻ!"};
    private static short[] textArea = null;
    private static int lineHeight = TextResources.lineHeight;
    private static int reserved = 0;
    private static int scrollMax = 0;
    private static int scrollPos = 0;
    private static int highlightColor = 16776960;
    private static int busyColor = 16776960;
    private static int lastKey = 0;
    private static int buttonColor = 16776960;
    private static short panelWidth;
    private static short panelHeight;
    private static short panelX;
    private static short panelY;
    public static String[] ee;
    public static String[] gg;
    private static int[] nMsgs;
    private static String[] sr;

    public static void saveState() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordStoreName, false);
        } catch (Exception e) {
        }
        if (store == null) {
            try {
                store = RecordStore.openRecordStore(recordStoreName, true);
                store.addRecord(new byte[1], 0, 1);
            } catch (Exception e2) {
            }
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            int i = 0;
            try {
                while (i < 9) {
                    dos.writeBoolean(purchased[i]);
                    i++;
                }
                for (i = 0; i < 9; i++) {
                    dos.writeByte(sentCounts[i]);
                }
                dos.writeInt(stateValue);
            } catch (IOException e3) {
            }

            dos.close();
            byte[] buf = baos.toByteArray();
            store.setRecord(1, buf, 0, buf.length);
            store.closeRecordStore();
            baos.close();
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }

    private static void loadState() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordStoreName, false);
        } catch (Exception e) {
        }
        if (store != null) {
            try {
                byte[] buf = store.getRecord(1);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
                int i = 0;
                while (i < 9) {
                    purchased[i] = dis.readBoolean();
                    i++;
                }
                for (i = 0; i < 9; i++) {
                    sentCounts[i] = dis.readByte();
                }

                stateValue = dis.readInt();
                dis.close();
                store.closeRecordStore();
            } catch (Exception e2) {
            }
        }
    }

    public GameShop() {
        deviceInfo = new DeviceInfo(CMIDlet.midlet);
        demo = DeviceInfo.getBillingMode() == 1;
        loadConfig();
        initMessages();
        loadState();
        patchTemplates();
    }

    private static void initMessages() {
        int i;
        switch (mode) {
            case 0:
                if (!demo) {
                    for (int i2 = 0; i2 < messages.length; i2++) {
                        messages[i2] = new StringBuffer(String.valueOf(prefixes[0])).append(DeviceInfo.getVendor()).append(" ").append(DeviceInfo.getModel()).append(" ").append(DeviceInfo.getVersion()).append(" ").append(DeviceInfo.getPlatform()).append(" ").append(DeviceInfo.getDeviceId()).append(" ").append(messages[i2]).toString();
                    }
                    break;
                }
                break;
            case 3:
                simInfo = new SimInfo(CMIDlet.midlet);
                for (i = 0; i < messages.length; i++) {
                    messages[i] = new StringBuffer(String.valueOf(messages[0])).append(simInfo.getOperator()).append(" ").append(simInfo.getNetwork()).append(" ").append(simInfo.getRegion()).append(" ").append("381").append(" ").append(simInfo.getSubscriber()).append(" ").append(messages[i]).toString();
                }
                break;
            default:
                for (i = 0; i < messages.length; i++) {
                    if (compact) {
                        messages[i] = messages[i].substring(0, 2);
                    } else {
                        messages[i] = new StringBuffer(String.valueOf(prefixes[0])).append(messages[i]).toString();
                    }
                }
                break;
        }
    }

    private static void patchTemplates() {
        if (!compact && unitPrices[0] > 0) {
            for (int i = 0; i < templates.length; i++) {
                char s = new StringBuffer().append(amounts[i]).toString().charAt(0);
                String[] strArr = templates;
                strArr[i] = strArr[i].replace('S', s);
                int num = amounts[i] < unitPrices[0] ? 1 : demo ? 1 : amounts[i] / unitPrices[0];
                char n = new StringBuffer().append(num).toString().charAt(0);
                strArr = templates;
                strArr[i] = strArr[i].replace('N', n);
                tiers[i][0] = demo ? 1 : num;
                num = amounts[i] < unitPrices[0] ? amounts[i] : demo ? amounts[i] : unitPrices[0];
                char p = new StringBuffer().append(num).toString().charAt(0);
                tiers[i][1] = num;
                strArr = templates;
                strArr[i] = strArr[i].replace('P', p);
                strArr = templates;
                int i2 = i;
                strArr[i2] = new StringBuffer(String.valueOf(strArr[i2])).append(suffixes[0]).toString();
            }
        }
    }

    public static void refresh() {
        ServerConfig serverConfig = new ServerConfig();
        if (serverConfig.getKey() != null) {
            keyParts[0] = serverConfig.getKey();
            prefixes[0] = serverConfig.getPrefix();
            unitPrices[0] = serverConfig.getUnitPrice();
            suffixes[0] = serverConfig.getSuffix();
        }
        patchTemplates();
    }

    private void loadConfig() {
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(dataPath));
        int len;
        try {
            len = dis.readInt();
            keyParts = new String[len];
            for (int i = 0; i < len; i++) {
                keyParts[i] = dis.readUTF();
            }
            len = dis.readInt();
            encodedNames = new String[len];
            names = new String[len];
            for (int i2 = 0; i2 < len; i2++) {
                encodedNames[i2] = dis.readUTF();
                names[i2] = decodeName(keyParts[i2], encodedNames[i2]);
            }
            len = dis.readInt();
            prefixes = new String[len];
            for (int i3 = 0; i3 < len; i3++) {
                prefixes[i3] = dis.readUTF();
            }
            len = dis.readInt();
            messages = new String[len];
            fallback = new String[2];
            for (int i4 = 0; i4 < len; i4++) {
                messages[i4] = dis.readUTF();
            }
            len = dis.readInt();
            unitPrices = new int[len];
            for (int i5 = 0; i5 < len; i5++) {
                unitPrices[i5] = dis.readInt();
            }
            len = dis.readInt();
            amounts = new int[len];
            tiers = new int[len][2];
            for (int i6 = 0; i6 < len; i6++) {
                amounts[i6] = dis.readInt();
            }
            len = dis.readInt();
            codes = new int[len];
            for (int i7 = 0; i7 < len; i7++) {
                codes[i7] = dis.readInt();
            }
            len = dis.readInt();
            enabled = new boolean[len];
            for (int i8 = 0; i8 < len; i8++) {
                enabled[i8] = dis.readBoolean();
            }
            len = dis.readInt();
            stepTables = new int[len][][];
            for (int i9 = 0; i9 < len; i9++) {
                int m = dis.readInt();
                stepTables[i9] = new int[m][2];
                for (int j = 0; j < stepTables[i9].length; j++) {
                    for (int k = 0; k < stepTables[i9][j].length; k++) {
                        stepTables[i9][j][k] = dis.readInt();
                    }
                }
                System.out.println();
            }
            len = dis.readInt();
            suffixes = new String[len];
            for (int i10 = 0; i10 < len; i10++) {
                suffixes[i10] = dis.readUTF();
            }
            len = dis.readInt();
            labels = new String[len];
            for (int i11 = 0; i11 < len; i11++) {
                labels[i11] = dis.readUTF();
            }
            len = dis.readInt();
            templates = new String[len];
            for (int i12 = 0; i12 < len; i12++) {
                templates[i12] = dis.readUTF();
            }
            len = dis.readInt();
            config = new String[len];
            for (int i13 = 0; i13 < len; i13++) {
                config[i13] = dis.readUTF();
                if (config[i13].charAt(0) == '#') {
                    config[i13] = null;
                }
            }
            urlPrimary = config[1];
            urlSecondary = config[5];
            GameCanvas.menuItems[2] = config[0];
            mode = dis.readInt();
            mread(CMIDlet.midlet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // the XOR result is discarded, the key string is returned unchanged
    private static final String decodeName(String key, String encoded) {
        byte[] k = key.getBytes();
        byte[] e = encoded.getBytes();
        for (int i = 0; i < k.length; i++) {
            for (int j = 0; j < e.length; j++) {
                k[i] = (byte) (k[i] ^ e[j]);
            }
        }
        return new String(key);
    }

    public static boolean isPurchaseReady(int catIndex) {
        if (catIndex < messages.length) {
            String result;
            switch (mode) {
                case 0:
                    result = sendSms(names[0], messages[catIndex]);
                    if (result.equals(decodeName(keyParts[0], encodedNames[0]))) {
                        return true;
                    }
                    return false;
                case 3:
                    result = sendSms(names[0], messages[catIndex]);
                    if (result.equals(decodeName(keyParts[0], encodedNames[0]))) {
                        return true;
                    }
                    return false;
                default:
                    result = sendSms(names[0], messages[catIndex]);
                    if (result.equals(decodeName(keyParts[0], encodedNames[0]))) {
                        return true;
                    }
                    return false;
            }
        }
        if (sendSms(fallback[0], fallback[1]).equals("false")) {
            return false;
        }
        return true;
    }

    private static String sendSms(String dest, String body) {
        try {
            Thread.sleep(100);
            TextMessage textMessage;
            switch (mode) {
                case 0:
                    if (demo) {
                        tempParts = deviceInfo.buildCodeMessage(codes[current], 93);
                        connection = (MessageConnection) Connector.open(new StringBuffer(String.valueOf(dest)).append(tempParts[1]).toString());
                        textMessage = (TextMessage) connection.newMessage("text");
                        textMessage.setPayloadText(tempParts[0]);
                        break;
                    }
                    tempParts = DeviceInfo.buildPriceMessage(tiers[current][1]);
                    connection = (MessageConnection) Connector.open(new StringBuffer(String.valueOf(dest)).append(tempParts[1]).toString());
                    textMessage = (TextMessage) connection.newMessage("text");
                    textMessage.setPayloadText(new StringBuffer(String.valueOf(tempParts[0])).append(" ").append(body).toString());
                    break;
                case 3:
                    tempParts = simInfo.buildPriceMessage(tiers[current][1]);
                    connection = (MessageConnection) Connector.open(new StringBuffer(String.valueOf(dest)).append(tempParts[1]).toString());
                    textMessage = (TextMessage) connection.newMessage("text");
                    textMessage.setPayloadText(tempParts[0]);
                    break;
                default:
                    connection = (MessageConnection) Connector.open(dest);
                    textMessage = (TextMessage) connection.newMessage("text");
                    textMessage.setPayloadText(body);
                    break;
            }
            if (textMessage == null || connection == null) {
                return "false";
            }
            connection.send(textMessage);
            connection.close();
            return dest;
        } catch (Exception e) {
            return "false";
        }
    }

    public static void openUrl(String url, boolean confirm) {
        if (url != null && !"".equals(url)) {
            try {
                Thread.sleep(200);
                ((MIDlet) CMIDlet.midlet).platformRequest(url);
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // the game loop destroys the MIDlet once running is false, so the link goes first
            GameCanvas.running = false;
            InputState.clear();
        }
    }

    public static void selectItem(byte index, boolean confirm) {
        current = index;
        InputState.clear();
        GameCanvas.lastKey = 0;
        scrollPos = 0;
        failed = false;
        succeeded = false;
        sending = false;
        if (enabled[current]) {
            if (confirm) {
                if (!purchased[index]) {
                    GameCanvas.setScreen(24);
                }
            } else {
                sentCounts[current] = (byte) 0;
                GameCanvas.setScreen(24);
            }
        }
    }

    public static void onKeyPressed(int key) {
        if (key != 0) {
            boolean scroll = false;
            GameCanvas.lastKey = 0;
            if (scrollMax > 0) {
                key = Math.abs(key);
                scrollPos = scrollPos + 10 >= 0 ? 0 : scrollPos + 10;
                scrollPos = (-scrollPos) >= scrollMax + -10 ? -scrollMax : scrollPos - 10;
                switch (key) {
                    case 1:
                        scroll = true;
                        break;
                    case 2:
                        scroll = true;
                        break;
                    case 50:
                        scroll = true;
                        break;
                    case 56:
                        scroll = true;
                        break;
                    default:
                        scroll = false;
                        break;
                }
                if (scroll) {
                    return;
                }

            }
            key = Math.abs(key);
            if (succeeded) {
                if (key == confirmKey) {
                    succeeded = false;
                    if (sentCounts[current] >= tiers[current][0]) {
                        purchased[current] = true;
                        if (tiers[current][0] == 1) {
                            sentCounts[current] = (byte) 0;
                        }
                        saveState();
                        switch (current) {
                            case 0:
                                GameCanvas.playMillis = 0;
                                GameCanvas.setScreen(GameCanvas.prevSceneId);
                                break;
                            case 1:
                            case 2:
                                Script.flags[71] = 1;
                                GameCanvas.setScreen(GameCanvas.prevSceneId);
                                break;
                            case 3:
                                GameCanvas.player.revive();
                                GameCanvas.player.addGold(stepTables[current][1][1]);
                                GameCanvas.setScreen(4);
                                SaveManager.save("CL_GAME_RL", 1);
                                break;
                            case 4:
                                GameCanvas.player.addGold(stepTables[current][0][1]);
                                if (GameCanvas.prevSceneId == 20) {
                                    GameCanvas.setScreen(20);
                                    GameCanvas.prevSceneId = GameScreens.returnScene;
                                } else {
                                    GameCanvas.setScreen(GameCanvas.prevSceneId);
                                }
                                SaveManager.save("CL_GAME_RL", 1);
                                break;
                            case 5:
                                GameCanvas.player.stats[36] = GameCanvas.player.stats[36] + 100;
                                StatUpdater.update(GameCanvas.player, (byte) 1, GameCanvas.player.stats[36]);
                                SaveManager.save("CL_GAME_RL", 1);
                                if (GameCanvas.prevSceneId == 20) {
                                    GameCanvas.setScreen(20);
                                    GameCanvas.prevSceneId = GameScreens.returnScene;
                                } else {
                                    GameCanvas.setScreen(GameCanvas.prevSceneId);
                                }
                                break;
                            case 6:
                                GameCanvas.player.setLevel(GameCanvas.player.stats[19] + stepTables[current][0][1]);
                                SaveManager.save("CL_GAME_RL", 1);
                                GameCanvas.setScreen(GameCanvas.prevSceneId);
                                break;
                            default:
                                break;
                        }
                        InputState.clear();
                    }
                }
            } else if (failed) {
                if (key == cancelKey || key == confirmKey) {
                    failed = false;
                }
            } else {
                if (key == confirmKey && !sending) {
                    new PurchaseThread().start();
                }
                if (key == cancelKey && !sending) {
                    switch (current) {
                        case 0:
                            GameCanvas.setScreen(2);
                            break;
                        case 1:
                        case 2:
                            GameCanvas.setScreen(GameCanvas.prevSceneId);
                            break;
                        case 3:
                            if (!GameCanvas.player.dead && GameCanvas.player.stats[0] > 0) {
                                // the old man's offer over a living hero: back to play
                                GameCanvas.setScreen(4);
                                break;
                            }
                            GameCanvas.player.dead = true;
                            GameCanvas.releaseResources(true);
                            GameCanvas.resetGame();
                            break;
                        case 4:
                        case 5:
                            if (GameCanvas.prevSceneId == 20) {
                                GameCanvas.setScreen(20);
                                GameCanvas.prevSceneId = GameScreens.returnScene;
                            } else {
                                GameCanvas.setScreen(GameCanvas.prevSceneId);
                            }
                            break;
                        case 6:
                        case entryItem:
                        case exitItem:
                            GameCanvas.setScreen(GameCanvas.prevSceneId);
                            break;
                        default:
                            break;
                    }
                    InputState.clear();
                }
            }
        }
    }

    public static void paint(Graphics g, short w, short h) {
        if (compact) {
            panelWidth = w;
            panelHeight = h;
            panelX = (short) ((240 - panelWidth) / 2);
            panelY = (short) ((320 - panelHeight) / 2);
            g.setFont(TextResources.font);
            short[] t = new short[]{panelX, panelY, panelWidth, panelHeight};
            paintScrollBar(g);
            if (sending) {
                String s = "";
                dotTick = (byte) (dotTick + 1);
                g.setColor(busyColor);
                for (short i = (short) 0; i < dotTick % 4; i = (short) (i + 1)) {
                    s = new StringBuffer(String.valueOf(s)).append(".").toString();
                }
                Panel.drawText(g, "Xin đợi...", 120, 160, busyColor, 0, 33);
                g.drawString(s, 120 + (TextResources.charWidth << 1), 157, 33);
                return;
            }
            if (succeeded) {
                Panel.drawTextBox(g, sentCounts[current] >= tiers[current][0] ? successMessages[current] : "Mua thành công &Cảm ơn bạn ủng hộ &Chúc bạn chơi game vui vẻ!", 15, t, 17, highlightColor, 0);
                Panel.drawText(g, "Tiếp tục", panelX + 2, (panelY + panelHeight) - 2, buttonColor, 0, 36);
                return;
            }
            if (failed) {
                Panel.drawTextBox(g, "Mua thất bại!", 0, t, 17, highlightColor, 0);
                Panel.drawText(g, buttonLabels[1], (panelX + panelWidth) - 2, (panelY + panelHeight) - 2, buttonColor, 0, 40);
                return;
            }
            if (textArea == null) {
                textArea = new short[]{(short) (panelX + 10), (short) (panelY + 6), (short) (panelWidth - 20), (short) ((panelHeight - (TextResources.lineHeight << 1)) - 15)};
            }
            Panel.drawText(g, buttonLabels[0], panelX + 2, (panelY + panelHeight) - 2, highlightColor, 0, 36);
            scrollMax = Panel.drawTextBox(g, templates[current], scrollPos, textArea, 17, highlightColor, 0) - textArea[3];
            Panel.drawText(g, buttonLabels[1], (panelX + panelWidth) - 2, (panelY + panelHeight) - 2, highlightColor, 0, 40);
            return;
        }
        panelWidth = w;
        panelHeight = h;
        panelX = (short) ((240 - panelWidth) / 2);
        panelY = (short) ((320 - panelHeight) / 2);
        g.setFont(TextResources.font);
        short[] t = new short[]{panelX, panelY, panelWidth, panelHeight};
        paintScrollBar(g);
        if (sending) {
            String s = "";
            dotTick = (byte) (dotTick + 1);
            g.setColor(busyColor);
            for (short i = (short) 0; i < dotTick % 4; i = (short) (i + 1)) {
                s = new StringBuffer(String.valueOf(s)).append(".").toString();
            }
            Panel.drawText(g, "Đang gửi tin nhắn", 120, 160, busyColor, 0, 33);
            g.drawString(s, 120 + (TextResources.charWidth << 1), 157, 33);
        } else if (succeeded) {
            Panel.drawTextBox(g, sentCounts[current] == tiers[current][0] ? successMessages[current] : "Gửi tin nhắn thành công &Cảm ơn bạn đã ủng hộ &Chúc bạn chơi game vui vẻ", 15, t, 17, highlightColor, 0);
            Panel.drawText(g, "Tiếp tục", panelX + 2, (panelY + panelHeight) - 2, buttonColor, 0, 36);
        } else if (failed) {
            Panel.drawTextBox(g, "Gửi tin nhắn thất bại!", 0, t, 17, highlightColor, 0);
            Panel.drawText(g, buttonLabels[1], (panelX + panelWidth) - 2, (panelY + panelHeight) - 2, buttonColor, 0, 40);
        } else {
            g.setColor(highlightColor);
            if (tiers[current][0] > 1) {
                Panel.drawText(g, new StringBuffer("Đã gửi ").append(sentCounts[current]).append("/").append(tiers[current][0]).append(" tin").toString(), 120, ((panelY + panelHeight) - (TextResources.lineHeight << 1)) - 2, highlightColor, 0, 17);
            }
            if (sentCounts[current] == tiers[current][0]) {
                Panel.drawText(g, buttonLabels[1], panelX + 2, (panelY + panelHeight) - 2, buttonColor, 0, 36);
                return;
            }
            if (textArea == null) {
                textArea = new short[]{(short) (panelX + 10), (short) (panelY + 6), (short) (panelWidth - 20), (short) ((panelHeight - (TextResources.lineHeight << 1)) - 15)};
            }
            Panel.drawText(g, buttonLabels[0], panelX + 2, (panelY + panelHeight) - 2, highlightColor, 0, 36);
            scrollMax = Panel.drawTextBox(g, templates[current], scrollPos, textArea, 17, highlightColor, 0) - textArea[3];
            Panel.drawText(g, buttonLabels[1], (panelX + panelWidth) - 2, (panelY + panelHeight) - 2, highlightColor, 0, 40);
        }
    }

    private static void paintScrollBar(Graphics g) {
        GameScreens.drawRankScreen2(g);
        if (scrollMax > 0) {
            g.setColor(0);
            g.drawRect(textArea[0] + textArea[2], textArea[1], 3, textArea[3]);
            g.fillRect(textArea[0] + textArea[2], textArea[1] + Math.abs((scrollPos * (textArea[3] - lineHeight)) / scrollMax), 3, lineHeight);
        }
    }

    public static void onPointerPressed(int x, int y) {
        if (x > panelX && x < panelX + 40 && y > (panelY + panelHeight) - 30 && y < panelY + panelHeight) {
            onKeyPressed(6);
        }
        if (x > (panelX + panelWidth) - 40 && x < panelX + panelWidth && y > (panelY + panelHeight) - 30 && y < panelY + panelHeight) {
            onKeyPressed(7);
        }
    }

    static boolean setSending(boolean z) {
        sending = z;
        return z;
    }

    static boolean isCompact() {
        return compact;
    }

    static boolean sendPayment(int index) {
        return SmsSender.send(CMIDlet.midlet, CMIDlet.screen, templates[index], "191", "18", messages[index], "01", amounts[index] * 10);
    }

    static boolean setSucceeded(boolean z) {
        succeeded = true;
        return true;
    }

    static boolean setFailed(boolean z) {
        failed = true;
        return true;
    }

    static byte[] getSentCounts() {
        return sentCounts;
    }

    public static final boolean sendTrackingPing(int index) {
        boolean res = false;
        if (!(ee == null || gg == null)) {
            if (index >= gg.length) {
                return false;
            }
            String uid = ((MIDlet) CMIDlet.midlet).getAppProperty("uid");
            if (uid == null) {
                uid = "0";
            }
            String s = replace(gg[index], "%1", uid);
            String term = ((MIDlet) CMIDlet.midlet).getAppProperty("Term");
            if (term == null) {
                term = "";
            }
            s = replace(s, "%2", term);
            String refCode = ((MIDlet) CMIDlet.midlet).getAppProperty("RefCode");
            if (refCode == null) {
                refCode = "";
            }
            s = replace(s, "%cp", refCode).trim();
            s = replace(s, "  ", " ");
            if (sendSms(ee[index], s).equals(ee[index])) {
                res = true;
            }
            return res;
        }
        return false;
    }

    private static byte h2b(byte a) {
        if (a <= (byte) 57) {
            return (byte) (a - 48);
        }
        return (byte) ((a - 97) + 10);
    }

    public static byte[] dc(byte[] epstr) {
        int a = 0;
        int b = 0;
        int len = epstr.length;
        byte[] res = new byte[(len / 2)];
        while (a < len) {
            res[b] = (byte) (res[b] | h2b(epstr[a]));
            res[b] = (byte) (res[b] | (h2b(epstr[a + 1]) << 4));
            a += 2;
            b++;
        }
        return res;
    }

    public static String replace(String str, String r1, String r2) {
        StringBuffer sb = new StringBuffer();
        int fir = str.indexOf(r1);
        int a = 0;
        int len = r1.length();
        while (fir != -1) {
            sb.append(str.substring(a, fir)).append(r2);
            a = fir + len;
            fir = str.indexOf(r1, a);
        }
        sb.append(str.substring(a, str.length()));
        return sb.toString();
    }

    public static void mread(MIDlet md) {
        int k;
        int i;
        int i2;
        byte[] key;
        String srStr = md.getAppProperty("sr");
        boolean flg = true;
        String[] lines = (String[]) null;
        byte[] nkey;
        if (srStr == null) {
            try {
                DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/l2.bin"));
                byte[] rb = new byte[dis.available()];
                dis.read(rb);
                dis.close();
                lines = split(toUtf8String(rb), "\n");
                nkey = lines[0].trim().getBytes();
                flg = false;
            } catch (Exception e) {
                return;
            }
        } else {
            nkey = srStr.getBytes();
        }
        // the first and last three characters form the XOR key, the hex payload lies between them
        byte[] nk = new byte[6];
        k = nkey.length;
        System.arraycopy(nkey, 0, nk, 0, 3);
        System.arraycopy(nkey, k - 3, nk, 3, 3);
        key = new byte[(k - 6)];
        System.arraycopy(nkey, 3, key, 0, k - 6);
        key = dc(key);
        xorBytes(key, nk);
        // the last five bytes hold an XOR checksum of the payload
        byte[] md5 = new byte[]{(byte) 1, (byte) 2, (byte) 5, (byte) 7, (byte) 4};
        int s = key.length - 5;
        for (i = 0; i < s; i++) {
            i2 = i % 5;
            md5[i2] = (byte) (md5[i2] ^ key[i]);
        }
        for (i = 0; i < 5; i++) {
            if (md5[i] != key[s + i]) {
                return;
            }
        }
        i = 0;
        nk = new byte[s];
        while (i < s) {
            nk[i] = key[i];
            i++;
        }
        String[] res = split(toUtf8String(nk), "|");
        int count = Integer.parseInt(res[0]);
        ee = new String[count];
        gg = new String[count];
        nMsgs = new int[count];
        for (i2 = 0; i2 < count; i2++) {
            ee[i2] = res[i2 + 1];
            tiers[i2][0] = nMsgs[i2] = Integer.parseInt(res[i2 + count + 1]);
            gg[i2] = res[i2 + count + count + 1];
        }
        sr = new String[count];
        if (flg) {
            k = 0;
            while (k < count) {
                sr[k] = md.getAppProperty(new StringBuffer("sr").append(k + 1).toString());
                k++;
            }
            return;
        }
        k = 0;
        while (k < count) {
            sr[k] = lines[k + 1].trim();
            k++;
        }
    }

    private static final String decodeString(String key, String encoded) {
        byte[] k = key.getBytes();
        byte[] e = encoded.getBytes();
        for (int i = 0; i < k.length; i++) {
            for (int j = 0; j < e.length; j++) {
                k[i] = (byte) (k[i] ^ e[j]);
            }
        }
        return new String(k);
    }

    private static final void xorBytes(byte[] buf, byte[] key) {
        int bl = buf.length;
        int kl = key.length;
        for (int i = 0; i < bl; i++) {
            int kmax = kl - i % 3;
            for (int k = 0; k < kmax; k++) {
                buf[i] = (byte) (key[k] ^ buf[i]);
            }
        }
    }

    public static String toUtf8String(byte[] data) {
        String s = null;
        try {
            s = new String(data, "utf-8");
        } catch (Exception e) {
        }
        if (s == null) {
            try {
                s = new String(data, "UTF-8");
            } catch (Exception e2) {
            }
        }
        if (s == null) {
            s = new String(data);
        }
        return s;
    }

    public static final String[] split(String aStr, String aStrSpl) {
        boolean isExist;
        int i;
        if (aStr == null) {
            System.out.println(" split. aStr == null");
            return null;
        }
        String[] vecWord = (String[]) null;
        String aNewStr = aStr;
        String aStrSplit = aStrSpl;
        if (aNewStr.length() <= 0 || aStrSplit == null) {
            vecWord = new String[1];
            vecWord[0] = aStr;
            return vecWord;
        } else if (aStrSplit.length() <= 0) {
            vecWord = new String[1];
            vecWord[0] = aStr;
            return vecWord;
        } else {
            int[] startW = new int[aNewStr.length()];
            int[] endW = new int[aNewStr.length()];
            int lengSpl = aStrSplit.length();
            isExist = false;
            int wordNum = 0;
            i = 0;
            int k = 0;
            while (true) {
                isExist = false;
                if (i + lengSpl <= aNewStr.length() && aNewStr.substring(i, i + lengSpl).equals(aStrSplit)) {
                    isExist = true;
                }
                if (isExist) {
                    if (k != 0) {
                        k = 0;
                        endW[wordNum] = i;
                        wordNum++;
                    }
                    i += lengSpl;
                } else {
                    if (k == 0) {
                        k = 1;
                        startW[wordNum] = i;
                    }
                    i++;
                }
                if (i >= aNewStr.length()) {
                    break;
                }
            }
            if (k != 0) {
                endW[wordNum] = aNewStr.length();
                wordNum++;
            }
            if (wordNum <= 0) {
                return vecWord;
            }
            vecWord = new String[wordNum];
            for (int j = 0; j < wordNum; j++) {
                vecWord[j] = aStr.substring(startW[j], endW[j]);
            }
            return vecWord;
        }
    }
}
