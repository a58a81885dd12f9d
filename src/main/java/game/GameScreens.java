package game;

import javax.microedition.lcdui.Graphics;

import unnamed.Animation;
import unnamed.Attribute;
import unnamed.GameData;
import unnamed.Hero;
import unnamed.InputState;
import unnamed.Panel;
import unnamed.Quest;
import unnamed.ResourceLoader;
import unnamed.Script;
import unnamed.SoundManager;
import unnamed.Startup;
import unnamed.StartupTask;
import unnamed.TextPainter;
import unnamed.TextResources;

/**
 * Menu screens: key handling, drawing and touch handling.
 */
public final class GameScreens {

    /**
     * The one ItemMenu shared by every list screen. Each load call replaces its rows, so its
     * cursor, scroll offset and current() refer to whichever list was loaded last, which is why
     * setScreen and every tab change reload it.
     */
    private static ItemMenu menu = ItemMenu.shared;

    /**
     * Screen that update dispatches on. setScreen sets it to the same id it leaves on top of
     * screenStack, which is what render reads.
     */
    private static int screenId;
    /**
     * Ids of open screens from bottom to top. setScreen pushes an id only when it is not already
     * present, so each id appears at most once and returning to a lower id discards everything
     * above it.
     */
    private static int[] screenStack = new int[15];
    /**
     * Index of the top entry in screenStack, -1 until the first setScreen. render reads
     * screenStack[stackTop], so setScreen must run before the first render.
     */
    private static int stackTop = -1;

    /**
     * Copied from GameCanvas.player by onEnter. Several screens read GameCanvas.player directly,
     * and both refer to the same hero only after onEnter.
     */
    public static Hero player;
    /**
     * Animation that drawItemSprite moves to each item icon. Draw methods that set it to null
     * after drawing make the next drawItemSprite build a new one.
     */
    public static Animation itemSprite;

    /**
     * Receives the key codes produced by handleTouch. It is taken from CMIDlet.screen on each
     * setScreen call, so handleTouch relies on setScreen having run.
     */
    private static GameCanvas canvas;

    // Main menu slide-in
    private static short scrollX = 0;
    private static short scrollY = 0;
    private static short scrollTargetX = 0;
    private static short scrollTargetY = 0;
    /**
     * Slide speed in pixels per frame and its per-frame increase. render adds scrollStep to
     * scrollSpeed before moving, so a step of 0 gives a constant speed.
     */
    private static short scrollSpeed = 0;
    private static short scrollStep = 0;
    /**
     * True while render is still moving scrollX toward scrollTargetX. update ignores main menu
     * keys until render clears it.
     */
    private static boolean scrolling = false;

    /**
     * Highlighted main menu row, 0 to 6. Selecting row n opens screen n + 1, and a touch on row n
     * is tested against hitBoxes[0][n].
     */
    public static int menuIndex = 0;
    /**
     * Set when the 8192 key starts the slide-out. update acts on it only after render has finished
     * the slide, and then switches the canvas to scene 4.
     */
    private static boolean pendingTransition = false;

    // Quest list
    private static String[][] listRows;
    /**
     * First quest row shown in the four-row window. listCursor is the row within that window, so
     * the selected quest is listOffset + listCursor.
     */
    private static int listOffset;
    private static int listCursor;

    // Equipment
    private static final String[] slotNames = {"Vũ khí", "Hộ giáp", "Trang sức"};

    /** Stat differences between the highlighted item and the equipped one. */
    private static short[] statDeltas = new short[5];

    /**
     * True while the equipment screen lists candidate items for one slot instead of the three
     * slots themselves.
     */
    private static boolean equipMode = false;
    private static int pendingItemId;
    private static boolean showEquipMessage;
    private static String noEquipMessage = "Cấp bậc chưa đủ, không trang bị được";

    // Gem setting
    private static Item[] equipList;
    /**
     * Position in equipList. It wraps at both ends when left or right cycles it.
     */
    private static int equipIndex;
    private static String equipName;
    private static String equipStats;
    private static String equipEffect;

    /**
     * Set by refreshEquipDetail for the item at equipIndex. When the enhance key is pressed,
     * update checks equipFull before noMaterial and shows showNoSlot or showNoGem instead of
     * rolling.
     */
    private static boolean equipFull;
    private static boolean noMaterial;
    private static boolean showSuccess;
    private static String successMessage = "Chúc mừng, khảm đá thành công!";
    private static boolean showNoSlot;
    private static String noSlotMessage = "Không còn chỗ trang bị";
    private static boolean showNoGem;
    private static String noGemMessage = "Không đủ bảo thạch";
    private static boolean showCraftFail;
    private static String craftFailMessage = "Rất tiếc, chế tạo thất bại!";

    // Item bag
    private static int bagTab = 0;
    private static boolean actionMenuOpen = false;
    private static int actionIndex;
    private static boolean sellMode = false;
    /**
     * Amount in the sell picker, kept between 1 and the item's getRank() value, with wrap-around
     * at both ends.
     */
    private static int sellAmount = 1;
    private static String sellLabel = "Bán ra";
    private static boolean showNoSell;
    private static String sellFailMessage = "Không bán được!";
    private static boolean confirmUse = false;
    private static String useConfirmMessage = "Bạn muốn sử dụng Hồi Thành Quyển?";

    // Skill upgrade
    private static boolean showSkillUp;
    private static String skillUpMessage = "Xin chúc mừng, kỹ năng đã tăng 1 cấp!";
    private static boolean showSkillNoPoints;
    private static String skillNoPointsMessage = "Không đủ điểm kỹ năng";
    private static boolean showSkillMaxed;
    private static String skillMaxedMessage = "Kỹ năng đã đạt đỉnh";

    // Options
    private static int optionIndex;
    private static final String[] optionLabels = {
            "Âm nhạc", "Bản đồ", "Trợ giúp", "Menu chính",
    };

    private static boolean helpOpen = false;
    private static boolean confirmMainMenu = false;
    private static String mainMenuPrompt = "Bạn muốn về menu chính?";
    /**
     * Read only by setScreen(18): a value of 1 opens the shop on tab 0, and any other value opens
     * it on tab 1.
     */
    private static byte difficulty = 0;

    // Shop
    private static int tabIndex = 0;
    private static boolean buyMode = false;
    /**
     * buyAmount is 0 while no purchase is open and set to 1 when one starts. Left never takes it
     * below 1, and right has no upper limit.
     */
    private static short buyAmount = 0;
    private static boolean showBuyDone = false;
    private static boolean showBuyConfirm = false;
    private static String buySuccessMessage = "Mua thành công";
    private static String buyConfirmMessage = "Không đủ kim tiền, bạn có muốn mua kim tiền không?";
    /** Scene to return to after the shop is opened. */
    public static int returnScene;

    // Exchange
    private static boolean showExchangeDone = false;
    private static boolean showExchangeFail = false;
    private static String exchangeSuccessMessage = "Đổi thành công";
    private static String exchangeFailMessage = "Đổi thất bại, không đủ vật phẩm";
    /**
     * Gold paid per exchange, indexed by absolute row in exchange list 12. Row 0 pays 200 and row
     * 9 pays 450.
     */
    private static final short[] exchangePrices = {200, 200, 250, 300, 300, 350, 350, 400, 400, 450};
    /**
     * Bag key of the material for the highlighted exchange row. drawExchangeScreen computes it
     * every frame, and update reads it when an exchange is confirmed.
     */
    private static int materialKey = 0;
    /**
     * Selects the touch layout handleTouch uses. setScreen sets it to the new screen id. Popups
     * switch it to 16 (bag action menu) or 19 (amount picker), and back to 3 or 18 when they
     * close.
     */
    private static int inputScreen;

    /** Absolute touch rects {x, y, w, h}. */
    private static final short[][][] hitBoxes = {
            {
                    {0, 76, 45, 27}, {0, 103, 45, 27}, {0, 130, 45, 27},
                    {0, 157, 45, 27}, {0, 184, 45, 27}, {0, 211, 45, 27},
                    {0, 238, 45, 27}
            },
            {
                    {62, 185, 33, 22}, {145, 185, 33, 22}
            },
            {
                    {0, 190, 45, 24}, {195, 190, 45, 24}
            },
            {
                    {195, 290, 45, 30}
            },
            {
                    {70, 290, 100, 30}
            }
    };

    // Crafting
    private static byte craftState = -1;
    /**
     * Crafting sub-state: 0 is the recipe list, 1 the three-option menu and 2 the ingredient
     * preview. It is -1 until setScreen(4) sets it to 0, and craftTab picks list 13 or 14.
     */
    private static byte craftTab = 0;
    private static boolean craftSucceeded = false;
    private static boolean craftFailed = false;
    private static String craftMessage = null;
    /**
     * Highlight shared by the crafting option menu (0 to 2), the forge socket grid (0 to 3), the
     * achievement rows (0 to 3) and the screen 25 action list. Each of these resets it when its
     * view opens.
     */
    private static int cursorIndex = 0;
    /**
     * Built by Item.buildSlots for the current recipe. Entries 0 and 1 are the type and id of the
     * result, and the pairs starting at 2, 4 and 6 are the three ingredients drawn by
     * drawCraftScreen.
     */
    private static short[] craftSelection = null;
    private static Item craftTarget = null;

    // Gem socket editor
    private static Item selectedItem = null;
    /**
     * Forge sub-state: 0 picks an equipped item, 1 edits its four gem sockets, and 2 picks a gem
     * for the socket at cursorIndex.
     */
    private static byte forgeState = 0;
    /**
     * Popups of forge state 1. While either is set, only the 8192 key (which closes both) and the
     * 20480 key (which destroys the gem when confirmDestroy is set) are handled.
     */
    private static boolean slotLocked = false;
    private static boolean confirmDestroy = false;

    /**
     * Frame counter for the forge preview animation. drawForgeScreen stores the value returned by
     * effectPlayer.animate, and entering state 1 resets it to 0.
     */
    private static int previewFrame = 0;
    private static String itemText = null;
    private static int pageOffset = 0;

    /**
     * Labels of screen 25. Options 0, 1 and 2 open shop items 4, 5 and 6, with option 0 subject to
     * the stat 19 limit in update.
     */
    private static final String[] actionLabels = {"Mua kim tiền", "Mua độ thuần thục",
            "Nhanh chóng tăng 1 cấp"};

    /** Red scroll bar for a list longer than its visible rows. */
    private static void drawGauge(Graphics g, int layer, int item, int total, int maxRows, int startIdx, int argb) {
        // Nothing is drawn when every row fits, for example 3 rows in a 4-row list.
        if (total <= maxRows) return;
        short[] box = StartupTask.layoutRect(layer, item);
        int x = box[0] - StartupTask.offsetX;
        int y = box[1] - StartupTask.offsetY;
        short w = box[2], h = box[3];
        int top, ext;
        // The thumb height is maxRows/total of the track, and its top moves from y to y + h - ext
        // as startIdx goes from 0 to total - 1. With h 100, total 8 and maxRows 4, ext is 50 and
        // startIdx 7 puts the top at y + 50.
        if (total <= maxRows) { top = y; ext = h; }
        else { ext = maxRows * h / total; top = y + startIdx * (h - ext) / (total - 1); }
        // The clip stays at the thumb rectangle after return. render resets it to the full 240x320
        // screen at the start of each frame.
        g.setClip(x, top, w, ext);
        g.setColor(16711680); g.fillRect(x, top, w, ext);
    }

    /**
     * Fills statDeltas with the candidate's stats minus those of the item equipped in the same
     * slot, comparing stat indices 1, 3, 4, 5 and 6. A null candidate zeroes all five, and with
     * nothing equipped the candidate's own values become the deltas.
     */
    private static void applyItemStats(Item candidate) {
        if (candidate == null) { for (int i = 0; i < statDeltas.length; i++) statDeltas[i] = 0; return; }
        short[] cv = candidate.getStats(); short[] ev = null;
        int eq = -1;
        // Item slots 0, 1 and 4 map to hero stat indices 20, 21 and 24, which hold the id of the
        // equipped item. equipTable is keyed by that id as a decimal string.
        switch (candidate.getSlot()) {
            case 0: eq = 20; break;
            case 1: eq = 21; break;
            case 4: eq = 24; break;
        }
        if (player.stats[eq] >= 0) {
            Item equipped = (Item) player.equipTable.get(String.valueOf(player.stats[eq]));
            if (equipped != null) ev = equipped.getStats();
        }
        // Example: candidate cv[1] 30 over equipped ev[1] 25 gives statDeltas[0] = 5, which
        // drawStatsScreen adds to hero stat 1.
        statDeltas[0] = (short) (cv[1] - (ev != null ? ev[1] : 0));
        statDeltas[1] = (short) (cv[3] - (ev != null ? ev[3] : 0));
        statDeltas[2] = (short) (cv[4] - (ev != null ? ev[4] : 0));
        statDeltas[3] = (short) (cv[5] - (ev != null ? ev[5] : 0));
        statDeltas[4] = (short) (cv[6] - (ev != null ? ev[6] : 0));
    }

    /** Positions the shared item sprite at the centre of a layout cell, creating it on first use. */
    private static void drawItemSprite(int layer, int item, int spriteType) {
        // -1 means no icon. The method returns before moving the sprite, so itemSprite keeps its
        // last position and frame.
        if (spriteType == -1) return;
        short[] box = StartupTask.layoutRect(layer, item);
        int x = box[0] + box[2] / 2 - StartupTask.offsetX;
        int y = box[1] + box[3] / 2 - StartupTask.offsetY;
        short sprite = GameData.currentSprite;
        // The Animation is built only when itemSprite is null, from the sheet
        // GameData.currentSprite names at that moment. Later calls only move it and set its frame.
        if (itemSprite == null) {
            itemSprite = new Animation(GameData.sprites[sprite], x, y, spriteType);
            ResourceLoader.overlays = GameData.spriteLayer;
        }
        itemSprite.setX(x);
        itemSprite.setY(y);
        itemSprite.setFrame(spriteType);
    }

    /**
     * player is read by every screen, so this must run before update or render.
     */
    public static void onEnter() {
        // Resumes sound only when it is enabled, then caches the hero that the screens read.
        if (SoundManager.enabled) SoundManager.resume();
        player = GameCanvas.player;
    }

    public static void onLeave() {
        // Pauses sound only when it is enabled, matching the resume in onEnter.
        if (SoundManager.enabled) SoundManager.pause();
    }

    /**
     * Handles one frame of input for screenId. Each screen tests its popup flags first and breaks
     * out, so a visible message consumes the keys until it is closed, and the screen's normal
     * handling runs only when no popup is open.
     */
    public static void update() {
        switch (screenId) {
            case 0:
                // Keys are ignored while the slide animates. scrolling is cleared by render, so
                // this screen leaves its slide only after render has run.
                if (!scrolling) {
                    if (pendingTransition) {
                        pendingTransition = false;
                        GameCanvas.setScreen(4);
                    }
                    // Up and down wrap over the seven rows: up from 0 gives 6, and down from 6
                    // gives 0.
                    if (InputState.isPressed(1)) {
                        if (menuIndex > 0) menuIndex--;
                        else menuIndex = 6;
                    }
                    if (InputState.isPressed(2)) {
                        if (menuIndex < 6) menuIndex++;
                        else menuIndex = 0;
                    }
                    if (InputState.isPressed(20480)) {
                        setScreen(menuIndex + 1);
                    }
                    // The slide-out runs from x 0 to -45 at a fixed 9 pixels per frame (step 0),
                    // taking five frames. After that, the pendingTransition branch above switches
                    // to scene 4.
                    if (InputState.isPressed(8192)) {
                        pendingTransition = true;
                        startScroll((short) 0, (short) 67, (short) -45, (short) 67, (short) 9, (short) 0);
                    }
                }
                break;

            case 1:
                if (InputState.isPressed(8192)) setScreen(0);
                break;

            case 2: {
                // While the refusal message shows, only the 8192 key is handled, and it just
                // closes the message.
                if (showEquipMessage) {
                    if (InputState.isPressed(8192)) showEquipMessage = false;
                    break;
                }
                boolean changed = menu.update();
                Item current = menu.current();
                // Deltas are recomputed only when the highlight actually moved, so drawStatsScreen
                // shows the highlighted item compared with the equipped one.
                if (changed && equipMode) applyItemStats(current);
                if (equipMode) {
                    if (InputState.isPressed(8192)) {
                        equipMode = false;
                        applyItemStats(null);
                        menu.load(0, false);
                    }
                    if (InputState.isPressed(20480)) {
                        // Row 0 of a candidate list is the return entry, so selecting it leaves
                        // equip mode without equipping. A refused equip keeps the list open and
                        // shows noEquipMessage.
                        if (menu.selectedIndex() != 0 && !player.equip(current)) {
                            showEquipMessage = true;
                            break;
                        }
                        equipMode = false;
                        applyItemStats(null);
                        menu.load(0, false);
                    }
                    break;
                }
                if (InputState.isPressed(8192)) {
                    // Opened from scene 15, 16 or 18, the screen sends the canvas to scene 16.
                    // Otherwise it returns to menu screen 0 on the stack.
                    if (GameCanvas.prevSceneId != 15 && GameCanvas.prevSceneId != 16 && GameCanvas.prevSceneId != 18) {
                        setScreen(0);
                    } else GameCanvas.setScreen(16);
                    break;
                }
                if (InputState.isPressed(20480)) {
                    equipMode = true;
                    // Slot rows 0, 1 and 2 load candidate lists 1, 2 and 3 and record the equipped
                    // id from hero stats 20, 21 and 24.
                    switch (menu.selectedIndex()) {
                        case 0:
                            menu.load(1, true);
                            pendingItemId = player.stats[20];
                            break;
                        case 1:
                            menu.load(2, true);
                            pendingItemId = player.stats[21];
                            break;
                        case 2:
                            menu.load(3, true);
                            pendingItemId = player.stats[24];
                            break;
                    }
                }
                break;
            }

            case 3: {
                // Bag popups are checked in a fixed order: the no-sell message, the use
                // confirmation, the sell picker and then the action menu. The first one that is
                // open takes the frame.
                if (showNoSell) {
                    if (InputState.isPressed(8192)) showNoSell = false;
                    break;
                }
                if (confirmUse) {
                    if (InputState.isPressed(20480)) {
                        GameCanvas.player.useItem(menu.current());
                        confirmUse = false;
                        break;
                    }
                    if (InputState.isPressed(8192)) confirmUse = false;
                    break;
                }
                if (sellMode) {
                    if (InputState.isPressed(4)) {
                        // The amount wraps. Left from 1 jumps to getRank() and right from
                        // getRank() returns to 1, so with getRank() 3, pressing left from 1 gives
                        // 3, 2, 1.
                        if (sellAmount > 1) --sellAmount;
                        else sellAmount = menu.current().getRank();
                        break;
                    }
                    if (InputState.isPressed(8)) {
                        if (sellAmount < menu.current().getRank()) ++sellAmount;
                        else sellAmount = 1;
                        break;
                    }
                    if (InputState.isPressed(20480)) {
                        switch (bagTab) {
                            case 1:
                                // Both tabs remove the items the same way. The gold credited is
                                // sellAmount times getPrice(true), so 2 at 15 adds 30, and the row
                                // leaves the list only when getRank() has fallen to 0 or below.
                                player.removeItems(menu.current(), sellAmount);
                                break;
                            default:
                                player.removeItems(menu.current(), sellAmount);
                                break;
                        }
                        player.gold += sellAmount * menu.current().getPrice(true);
                        sellMode = false;
                        // Closing the picker returns touches to the bag layout 3.
                        inputScreen = 3;
                        if (menu.current().getRank() <= 0) menu.remove(menu.selectedIndex());
                        break;
                    }
                    if (InputState.isPressed(8192)) {
                        sellMode = false;
                        inputScreen = 3;
                    }
                    break;
                }
                if (actionMenuOpen) {
                    // With only two actions, up and down both toggle between use (0) and sell (1).
                    if (InputState.isPressed(1) || InputState.isPressed(2)) {
                        actionIndex = actionIndex == 0 ? 1 : 0;
                    }
                    if (InputState.isPressed(20480)) {
                        switch (actionIndex) {
                            case 0: {
                                actionMenuOpen = false;
                                Item item = menu.current();
                                // The item keyed "5" is not used at once. It is refused with a
                                // dialog while script flag 10 is set, and otherwise it waits for
                                // confirmUse.
                                if (item.getKey() == 5) {
                                    if (Script.flags[10] != 0) {
                                        GameCanvas.showDialog((byte) 2,
                                                "Chú ý: Hiện tại chưa thể sử dụng Hồi Thành Quyển!", (short) 242);
                                    } else {
                                        confirmUse = true;
                                    }
                                } else {
                                    // Any other item is used at once, and its row is removed when
                                    // getRank() drops to 0 or below.
                                    GameCanvas.player.useItem(item);
                                    inputScreen = 3;
                                    if (menu.current().getRank() <= 0) menu.remove(menu.selectedIndex());
                                }
                                break;
                            }
                            case 1:
                                actionMenuOpen = false;
                                sellMode = true;
                                // Sell from the action menu opens the picker at amount 1 and moves
                                // touches to picker layout 19.
                                inputScreen = 19;
                                sellAmount = 1;
                                break;
                        }
                    }
                    if (InputState.isPressed(8192)) {
                        actionMenuOpen = false;
                        inputScreen = 3;
                    }
                    break;
                }
                // The highlight moves only when the tab has rows.
                if (menu.count() > 0) menu.update();
                int prev = bagTab;
                if (InputState.isPressed(4)) {
                    if (bagTab > 0) {
                        bagTab--;
                    } else bagTab = 3;
                }
                if (InputState.isPressed(8)) {
                    if (bagTab < 3) {
                        bagTab++;
                    } else bagTab = 0;
                }
                // A tab change clears StartupTask.focusIndex and reloads the shared menu with list
                // 4 plus the tab number.
                if (prev != bagTab) {
                    StartupTask.focusIndex = -1;
                    switch (bagTab) {
                        case 0:
                            menu.load(4, true);
                            break;
                        case 1:
                            menu.load(5, true);
                            break;
                        case 2:
                            menu.load(6, true);
                            break;
                        case 3:
                            menu.load(7, true);
                            break;
                    }
                }
                if (InputState.isPressed(20480)) {
                    // Confirm does nothing on an empty tab.
                    if (menu.count() <= 0) break;
                    Item selected = menu.current();
                    switch (bagTab) {
                        case 0:
                            actionMenuOpen = true;
                            actionIndex = 0;
                            inputScreen = 16;
                            break;
                        case 1:
                        case 2:
                        case 3:
                            // On tabs 1 to 3, only an item with a positive getPrice(false), the
                            // value the shop charges, can be sold. Any other item shows
                            // sellFailMessage.
                            if (selected.getPrice(false) > 0) {
                                sellMode = true;
                                inputScreen = 19;
                                sellAmount = 1;
                            } else {
                                showNoSell = true;
                            }
                            break;
                    }
                }
                if (InputState.isPressed(8192)) setScreen(0);
                break;
            }

            case 4:
                // While a result message shows, the sub-states are skipped. The only things
                // handled are closing the message and accepting the offer in the proficiency
                // message.
                if (!craftSucceeded && !craftFailed) {
                    switch (craftState) {
                        case 0:
                            if (InputState.isPressed(4) || InputState.isPressed(8)) {
                                // Left and right both flip craftTab between 0 and 1 and load list
                                // 13 or 14.
                                craftTab = (byte) (++craftTab % 2);
                                menu.load(13 + craftTab, true);
                            } else if (InputState.isPressed(8192)) {
                                setScreen(0);
                            } else if (InputState.isPressed(20480) && menu.current() != null) {
                                craftState = 1;
                                cursorIndex = 0;
                            } else menu.update();
                            break;

                        case 1:
                            if (InputState.isPressed(1)) {
                                // The option cursor is clamped to 0..2 without wrap-around.
                                cursorIndex = cursorIndex > 0 ? --cursorIndex : 0;
                            } else if (InputState.isPressed(2)) {
                                cursorIndex = cursorIndex < 2 ? ++cursorIndex : 2;
                            } else if (InputState.isPressed(20480)) {
                                switch (cursorIndex) {
                                    case 0:
                                        // Option 0 only previews: it builds the ingredient table
                                        // and the result item and shows them in state 2 without
                                        // crafting.
                                        craftSelection = Item.buildSlots(menu.current());
                                        craftTarget = Item.create(craftSelection[0], craftSelection[1]);
                                        craftState = 2;
                                        break;
                                    case 1:
                                        craftSelection = Item.buildSlots(menu.current());
                                        craftTarget = Item.create(craftSelection[0], craftSelection[1]);
                                        // Option 1 crafts at once. Result 2 is success, 0 selects
                                        // the material message, and any other value selects the
                                        // proficiency message, which offers the shop.
                                        byte result = player.craft(menu.current(),
                                                craftTarget, craftSelection);
                                        if (result == 2) {
                                            // The recipe row leaves the list once its getRank()
                                            // reaches 0 or below.
                                            if (menu.current().getRank() <= 0) menu.remove(menu.selectedIndex());
                                            craftSucceeded = true;
                                            craftMessage = "Xin chúc mừng, hợp thành thành công!";
                                        } else {
                                            craftFailed = true;
                                            if (result == 0) {
                                                craftMessage = "Chưa đủ tài liệu";
                                            } else {
                                                craftMessage = "Chưa đủ độ thuần thục, bạn có muốn mua không?";
                                            }
                                        }
                                        break;
                                    case 2:
                                        craftState = 0;
                                        break;
                                }
                            }
                            break;

                        case 2:
                            if (InputState.isPressed(8192)) {
                                craftState = 0;
                            } else if (InputState.isPressed(20480)) {
                                InputState.clear();
                                byte result = player.craft(menu.current(),
                                        craftTarget, craftSelection);
                                if (result == 2) {
                                    if (menu.current().getRank() <= 0) menu.remove(menu.selectedIndex());
                                    craftSucceeded = true;
                                    craftMessage = "Xin chúc mừng, hợp thành thành công!";
                                    // Success returns to the recipe list, while a failure stays in
                                    // the preview state behind the message.
                                    craftState = 0;
                                } else {
                                    craftFailed = true;
                                    if (result == 0) {
                                        craftMessage = "Chưa đủ tài liệu";
                                    } else {
                                        craftMessage = "Chưa đủ độ thuần thục, bạn có muốn mua không?";
                                    }
                                }
                            }
                            break;
                    }
                } else if (InputState.isPressed(8192)) {
                    // The 8192 key clears both result flags without changing craftState.
                    craftSucceeded = false;
                    craftFailed = false;
                } else if (InputState.isPressed(20480) && "Chưa đủ độ thuần thục, bạn có muốn mua không?"
                        .equals(craftMessage)) {
                    // Reached only while the proficiency message is showing. craftMessage is
                    // matched by its text, so this literal, the two literals assigned in cases 1
                    // and 2, and the one in drawCraftScreen must stay identical. returnScene keeps
                    // the current scene so the shop can return to it.
                    returnScene = GameCanvas.prevSceneId;
                    GameShop.selectItem((byte) 5, false);
                    craftFailed = false;
                }
                break;

            case 5:
                switch (forgeState) {
                    case 0:
                        // Back leaves to screen 0. Confirm stores the highlighted equipment in
                        // selectedItem and opens its sockets with the cursor and preview frame
                        // reset.
                        if (InputState.isPressed(8192)) {
                            setScreen(0);
                        } else if (InputState.isPressed(20480) && menu.current() != null) {
                            selectedItem = menu.current();
                            forgeState = 1;
                            cursorIndex = 0;
                            previewFrame = 0;
                        } else menu.update();
                        break;

                    case 1:
                        if (!confirmDestroy && !slotLocked) {
                            if (InputState.isPressed(8192)) {
                                menu.load(0, true);
                                forgeState = 0;
                            } else if (InputState.isPressed(4)) {
                                // The four slots form a 2x2 grid. Left/right move by 1 and up/down
                                // by 2, modulo 4. Math.abs keeps the index non-negative, e.g. from
                                // 0 a left press gives 1; up, as down, gives 2 from 0 and 3 from 1.
                                cursorIndex = Math.abs(cursorIndex - 1) % 4;
                            } else if (InputState.isPressed(8)) {
                                // Right steps forward modulo 4, so 3 goes to 0.
                                cursorIndex = (cursorIndex + 1) % 4;
                            } else if (InputState.isPressed(1)) {
                                cursorIndex = (cursorIndex + 2) % 4;
                            } else if (InputState.isPressed(2)) {
                                cursorIndex = (cursorIndex + 2) % 4;
                            } else if (InputState.isPressed(20480)) {
                                InputState.clear();
                                // Socket values: -2 is a locked socket, -1 an empty one that opens
                                // gem list 15, and any other value a set gem, which asks for
                                // destruction.
                                if (selectedItem.gems[cursorIndex] == -2) {
                                    slotLocked = true;
                                } else if (selectedItem.gems[cursorIndex] == -1) {
                                    forgeState = 2;
                                    menu.load(15, true);
                                } else {
                                    confirmDestroy = true;
                                }
                            }
                        } else if (InputState.isPressed(8192)) {
                            slotLocked = false;
                            confirmDestroy = false;
                        } else if (InputState.isPressed(20480) && confirmDestroy) {
                            // The item is taken off before its socket is cleared and recalc runs,
                            // and is put back on afterwards, so the change goes through
                            // player.equip with the recalculated item.
                            player.unequip(selectedItem);
                            selectedItem.gems[cursorIndex] = -1;
                            selectedItem.recalc();
                            player.equip(selectedItem);
                            confirmDestroy = false;
                        }
                        break;

                    case 2:
                        if (InputState.isPressed(8192)) {
                            forgeState = 1;
                        } else if (InputState.isPressed(20480) && menu.current() != null) {
                            // The gem goes into socket cursorIndex and the item is recalculated.
                            // One gem is taken from the hero, the gem row is dropped when none are
                            // left, and the item is equipped again before returning to the socket
                            // view.
                            selectedItem.setGem(menu.current(), (byte) cursorIndex);
                            selectedItem.recalc();
                            player.removeItems(menu.current(), 1);
                            if (menu.current().getRank() <= 0) menu.remove(menu.selectedIndex());
                            player.equip(selectedItem);
                            forgeState = 1;
                        } else menu.update();
                        break;
                }
                break;

            case 6:
                if (InputState.isPressed(8192)) {
                    setScreen(0);
                } else if (InputState.isPressed(1)) {
                    // The cursor moves within four visible rows. At the top or bottom edge the
                    // page offset moves instead, between 0 and 10, so rows 0 to 13 can be reached.
                    if (cursorIndex > 0) {
                        cursorIndex--;
                    } else if (pageOffset > 0) {
                        pageOffset--;
                    }
                } else if (InputState.isPressed(2)) {
                    if (cursorIndex < 3) {
                        cursorIndex++;
                    } else if (pageOffset < 10) {
                        pageOffset++;
                    }
                }
                break;

            case 7:
                // helpOpen is set by the help option and shows scrolling text. While it is set,
                // only the back key and scrolling are handled.
                if (helpOpen) {
                    if (InputState.isPressed(8192)) {
                        helpOpen = false;
                        GameCanvas.closeText();
                    } else GameCanvas.scrollText();
                } else if (InputState.isPressed(1)) {
                    // Up and down wrap over the four options.
                    if (--optionIndex < 0) optionIndex = optionLabels.length - 1;
                } else if (InputState.isPressed(2)) {
                    if (++optionIndex > optionLabels.length - 1) optionIndex = 0;
                } else if (InputState.isPressed(20480)) {
                    // While the main menu prompt shows, confirm resets the game, and the 8192 key
                    // below only closes the prompt.
                    if (confirmMainMenu) {
                        confirmMainMenu = false;
                        GameCanvas.resetGame();
                    } else {
                        switch (optionIndex) {
                            case 0:
                                SoundManager.enabled = !SoundManager.enabled;
                                break;
                            case 1:
                                GameCanvas.showMinimap = !GameCanvas.showMinimap;
                                break;
                            case 2:
                                helpOpen = true;
                                // Help shows GameTexts.help[0] through the canvas text display,
                                // and helpOpen stays set until the 8192 key closes it.
                                GameCanvas.showText(GameTexts.help[0]);
                                break;
                            case 3:
                                confirmMainMenu = true;
                                break;
                        }
                    }
                } else if (InputState.isPressed(8192)) {
                    if (confirmMainMenu) {
                        confirmMainMenu = false;
                    } else setScreen(0);
                }
                break;

            case 12:
                // Enhancement messages are closed in this order: success, no gem, no slot,
                // failure. Closing a success or a failure rebuilds the detail text, because the
                // gem count, and on success the item level, has changed.
                if (showSuccess) {
                    if (InputState.isPressed(8192)) {
                        refreshEquipDetail();
                        showSuccess = false;
                    }
                    break;
                }
                if (showNoGem) {
                    if (InputState.isPressed(8192)) {
                        showNoGem = false;
                    }
                    break;
                }
                if (showNoSlot) {
                    if (InputState.isPressed(8192)) {
                        showNoSlot = false;
                    }
                    break;
                }
                if (showCraftFail) {
                    if (InputState.isPressed(8192)) {
                        refreshEquipDetail();
                        showCraftFail = false;
                    }
                    break;
                }
                if (InputState.isPressed(8192)) {
                    if (GameCanvas.prevSceneId != 15 && GameCanvas.prevSceneId != 16 && GameCanvas.prevSceneId != 18) {
                        setScreen(0);
                    } else GameCanvas.setScreen(16);
                }

                if (equipList != null) {
                    if (InputState.isPressed(20480)) {
                        // Confirm shows the no-slot message for a maxed item, then the no-gem
                        // message when no gem is held, and otherwise rolls.
                        if (equipFull) {
                            showNoSlot = true;
                        } else if (noMaterial) {
                            showNoGem = true;
                        } else if (Util.random(1, 100) <= Item.getThreshold(equipList[equipIndex]
                                .getLevel() + 1)) {
                            // On success the item is unequipped, upgraded and equipped again, so
                            // its new level passes through the hero's equip handling.
                            GameCanvas.player.unequip(equipList[equipIndex]);
                            equipList[equipIndex].upgrade();
                            GameCanvas.player.equip(equipList[equipIndex]);
                            // One gem with bag key 0x1000 | getGemId() is consumed on success and
                            // on failure alike.
                            GameCanvas.player.consume(0x1000 | equipList[equipIndex].getGemId(), 1);
                            showSuccess = true;
                        } else {
                            GameCanvas.player.consume(0x1000 | equipList[equipIndex].getGemId(), 1);
                            showCraftFail = true;
                            InputState.clear();
                        }
                    } else if (equipList.length >= 2) {
                        // Left and right cycle equipIndex only when there are at least two items,
                        // and each move rebuilds the detail text.
                        if (InputState.isPressed(4)) {
                            if (--equipIndex < 0) equipIndex = equipList.length - 1;
                            refreshEquipDetail();
                        } else if (InputState.isPressed(8)) {
                            if (++equipIndex >= equipList.length) equipIndex = 0;
                            refreshEquipDetail();
                        }
                    }
                }
                break;

            case 13: {
                Hero hero = GameCanvas.player;
                // While any skill message shows, it takes the frame. The 8192 key clears all three
                // flags and the input, and closing the level-up message also refreshes the list so
                // the replaced skill item shows.
                if (showSkillNoPoints || showSkillMaxed) {
                    if (InputState.isPressed(8192)) {
                        showSkillMaxed = false;
                        showSkillNoPoints = false;
                        showSkillUp = false;
                        InputState.clear();
                    }
                } else if (showSkillUp) {
                    if (InputState.isPressed(8192)) {
                        showSkillMaxed = false;
                        showSkillNoPoints = false;
                        showSkillUp = false;
                        InputState.clear();
                        menu.refresh();
                    }
                } else {
                    menu.update();
                    if (InputState.isPressed(8192)) {
                        if (GameCanvas.prevSceneId != 15 && GameCanvas.prevSceneId != 16 && GameCanvas.prevSceneId != 18) {
                            setScreen(0);
                        } else GameCanvas.setScreen(16);
                    } else if (InputState.isPressed(20480)
                            || InputState.held(20480)) {
                        // hero.stats[36] is the point pool. At 0 or below the no-points message
                        // shows, and a skill whose getNextSkill() is negative shows the maxed
                        // message.
                        if (hero.stats[36] <= 0) {
                            showSkillNoPoints = true;
                        } else if (menu.current().getNextSkill() < 0) {
                            showSkillMaxed = true;
                        } else {
                            // cap is column 6 of the skill's miscData row. Each upgrade spends one
                            // point and raises state[4]. When state[4] reaches cap, for example
                            // from 4 to 5 with cap 5, the skill in hero.itemSlots is replaced by a
                            // new type 2 item with the id in column 2, the level-up message shows
                            // and input is cleared.
                            short cap = Startup.miscData[menu.current().getIndex()][6];
                            hero.stats[36]--;
                            menu.current().state[4]++;
                            if (menu.current().state[4] >= cap) {
                                Item next = Item.create((short) 2,
                                        Startup.miscData[menu.current().getIndex()][2]);
                                for (int i = 0; i < hero.itemSlots.length; i++) {
                                    if (hero.itemSlots[i] == menu.current())
                                        hero.itemSlots[i] = next;
                                }
                                showSkillUp = true;
                                InputState.clear();
                            }
                        }
                    }
                }
                break;
            }

            case 14:
                if (InputState.isPressed(8192)) {
                    GameCanvas.setScreen(4);
                } else if (InputState.isPressed(1)) {
                    // Up moves the cursor, then scrolls the window once the cursor is at its top
                    // row. The detail list is refreshed for the absolute row.
                    if (listCursor > 0) {
                        listCursor--;
                    } else if (listOffset > 0) {
                        listOffset--;
                    }
                    StartupTask.refreshList(listCursor + listOffset);
                } else if (InputState.isPressed(2)) {
                    // Down moves the cursor to the last visible row and then scrolls while rows
                    // remain below. With 6 quests the cursor reaches 3 and the offset 2; with 3
                    // quests the offset stays 0, because 3 - 4 is negative.
                    int visible = Math.min(4, listRows.length);
                    if (listCursor < visible - 1) {
                        listCursor++;
                    } else if (listOffset < listRows.length - 4) {
                        listOffset++;
                    }
                    StartupTask.refreshList(listCursor + listOffset);
                }
                break;

            case 18:
                // Shop popups are checked in order: purchase done, not-enough-gold offer, amount
                // picker, and then the list itself.
                if (showBuyDone) {
                    if (InputState.isPressed(8192)) {
                        showBuyDone = false;
                    }
                } else if (showBuyConfirm) {
                    if (InputState.isPressed(20480)) {
                        // Accepting the offer records the scene to come back to and opens shop
                        // item 4 through GameShop.
                        returnScene = GameCanvas.prevSceneId;
                        GameShop.selectItem((byte) 4, false);
                        showBuyConfirm = false;
                    } else if (InputState.isPressed(8192)) {
                        showBuyConfirm = false;
                    }
                } else if (buyMode) {
                    if (InputState.isPressed(4) && buyAmount > 1) {
                        --buyAmount;
                    }

                    if (InputState.isPressed(8)) {
                        ++buyAmount;
                    }

                    // Total for the picker, so price 120 times 3 gives 360. It is computed on
                    // every frame the picker is open, which needs the list to have a current item.
                    int totalPrice = menu.current().getPrice(false) * buyAmount;

                    if (InputState.isPressed(20480)) {
                        // Too little gold switches to the offer instead of buying, and the picker
                        // stays open behind it.
                        if (totalPrice > player.gold) {
                            showBuyConfirm = true;
                            break;
                        }
                        buyMode = false;
                        showBuyDone = true;
                        player.addGold(-totalPrice);

                        // state[0] chooses how the purchase is stored: 0 adds the item once per
                        // unit, and 1 adds the whole amount in one call.
                        switch (menu.current().state[0]) {
                            case 0:
                                for (int i = 0; i < buyAmount; ++i) {
                                    player.addItem(menu.current());
                                }
                                break;
                            case 1:
                                player.addItems(menu.current(), buyAmount);
                                break;
                        }

                        inputScreen = 18;
                    }

                    if (InputState.isPressed(8192)) {
                        buyMode = false;
                        inputScreen = 18;
                        buyAmount = 0;
                    }
                } else {
                    // Left or right flips between shop tabs 0 and 1 and loads list 8 or 9.
                    if (InputState.isPressed(4) || InputState.isPressed(8)) {
                        tabIndex = tabIndex == 0 ? 1 : 0;
                        menu.load(tabIndex == 0 ? 8 : 9, true);
                    } else menu.update();

                    // The 8192 key and key 16 both leave, resetting the shared menu first. The
                    // canvas goes back to scene 16 when that scene opened the shop, and otherwise
                    // to scene 4.
                    if (InputState.isPressed(8192) || InputState.isPressed(16)) {
                        if (GameCanvas.prevSceneId == 16) {
                            menu.reset();
                            GameCanvas.setScreen(GameCanvas.prevSceneId);
                        } else {
                            menu.reset();
                            GameCanvas.setScreen(4);
                        }
                    }

                    if (InputState.isPressed(20480)) {
                        buyAmount = 1;
                        buyMode = true;
                        inputScreen = 19;
                    }
                }
                break;

            case 20:
                // While an exchange message shows, only the 8192 key is handled, and it closes the
                // message.
                if (showExchangeDone || showExchangeFail) {
                    if (InputState.isPressed(8192)) {
                        showExchangeDone = false;
                        showExchangeFail = false;
                    }
                } else {
                    if (InputState.isPressed(8192)) {
                        menu.reset();
                        GameCanvas.setScreen(GameCanvas.prevSceneId);
                    }
                    if (InputState.isPressed(20480)) {
                        // materialKey is written by drawExchangeScreen, not here. This lookup
                        // therefore uses the material of the row shown on the last rendered frame,
                        // so render has to run between a cursor move and a confirm.
                        Item hold = (Item) GameCanvas.player.bagTable
                                .get(new StringBuffer(String.valueOf(materialKey)).toString());
                        // Ten of the material are required. With fewer, or with no bag entry at
                        // all, the failure message shows.
                        if (hold == null) {
                            showExchangeFail = true;
                            break;
                        } else if (hold.getRank() >= 10) {
                            // Ten units are taken from state[2], and the gold for the absolute row
                            // is added, so row 3 pays 300. The bag entry is removed once getRank()
                            // is 0 or below.
                            hold.state[2] -= 10;
                            GameCanvas.player.addGold(exchangePrices[menu.cursorRow() + menu.scrollOffset()]);
                            if (hold.getRank() <= 0)
                                GameCanvas.player.bagTable
                                        .remove(new StringBuffer(
                                                String.valueOf(materialKey))
                                                .toString());
                            showExchangeDone = true;
                        } else showExchangeFail = true;
                    }
                    menu.update();
                }
                break;

            case 25:
                if (InputState.isPressed(8192)) {
                    GameCanvas.setScreen(4);
                } else if (InputState.isPressed(1)) {
                    // Up and down wrap over the three actions.
                    if (--cursorIndex < 0) cursorIndex = actionLabels.length - 1;
                } else if (InputState.isPressed(2)) {
                    if (++cursorIndex > actionLabels.length - 1) cursorIndex = 0;
                } else if (InputState.isPressed(20480)) {
                    switch (cursorIndex) {
                        case 0:
                            // Option 0 opens shop item 4 only while hero stat 19 is below 255. At
                            // 255 or more, a dialog shows instead.
                            if (GameCanvas.player.stats[19] < 255) {
                                GameShop.selectItem((byte) 4, false);
                            } else {
                                GameCanvas.showDialog((byte) 1,
                                        "Chú ý: cấp bậc của bạn đã đạt đỉnh!", (short) 242);
                            }
                            break;
                        case 1:
                            GameShop.selectItem((byte) 5, false);
                            break;
                        case 2:
                            GameShop.selectItem((byte) 6, false);
                            break;
                    }
                }
                break;

            default:
                break;
        }
        // On every screen, the pressed touch item is cleared on release, after the screen's own
        // handling.
        if (InputState.touchReleased()) {
            StartupTask.pressedItem = 0;
        }
    }

    public static void render(Graphics g) {
        // Restores the full 240x320 clip, since drawGauge leaves the clip narrowed to its thumb,
        // and sets the shared font.
        g.setClip(0, 0, 240, 320);
        g.setFont(TextResources.font);
        // Draws the top of screenStack, which setScreen keeps equal to screenId.
        switch (screenStack[stackTop]) {
            case 0:
                if (scrolling) {
                    // Each frame the speed grows by scrollStep before moving. The slide-in from
                    // -45, with speed 9 and step 3, moves by 12, 15 and 18 and is clamped to 0 on
                    // the third frame.
                    scrollSpeed += scrollStep;
                    if (scrollX < scrollTargetX) {
                        scrollX += scrollSpeed;
                        if (scrollX >= scrollTargetX) scrollX = scrollTargetX;
                    } else {
                        scrollX -= scrollSpeed;
                        if (scrollX <= scrollTargetX) scrollX = scrollTargetX;
                    }

                    // Both startScroll calls keep y at 67, so this part only clamps y back to 67
                    // each frame.
                    if (scrollY < scrollTargetY) {
                        scrollY += scrollSpeed;
                        if (scrollY >= scrollTargetY) scrollY = scrollTargetY;
                    } else {
                        scrollY -= scrollSpeed;
                        if (scrollY <= scrollTargetY) scrollY = scrollTargetY;
                    }

                    drawBackground(g, 0, scrollX, scrollY);
                    // Only x decides when the slide ends, and update waits on this flag.
                    scrolling = scrollX != scrollTargetX;
                } else {
                    drawBackground(g, 0, 0, 67);
                    // At rest, the highlight for menuIndex is drawn from layout cell 1 + menuIndex
                    // at the same offset.
                    StartupTask.drawSlotOffset(g, 0, 1 + menuIndex, 0, 67);
                }
                return;

            case 1: {
                Hero hero = GameCanvas.player;
                drawLayer(g, 1);
                StartupTask.drawLabel(g, new StringBuffer(String.valueOf(hero.stats[5])).toString(),
                        1, 14, 0, 14089984, -1, 14);
                StartupTask.drawLabel(g, new StringBuffer(String.valueOf(hero.stats[4])).toString(),
                        1, 15, 0, 14089984, -1, 15);
                StartupTask.drawLabel(g, new StringBuffer(String.valueOf(hero.stats[6])).append("%").toString(),
                        1, 20, 0, 14089984, -1, 20);
                StartupTask.drawLabel(g,
                        new StringBuffer(String.valueOf(hero.stats[2])).append("/").append(hero.stats[3]).toString(),
                        1, 16, 0, 14089984, -1, 16);
                StartupTask.drawLabel(g,
                        new StringBuffer(String.valueOf(hero.stats[0])).append("/").append(hero.stats[1]).toString(),
                        1, 17, 0, 14089984, -1, 17);
                // Hero stat 35 as a percentage of stat 11 in integer arithmetic, so 30 of 120
                // gives 25%.
                StartupTask.drawLabel(g,
                        new StringBuffer(String.valueOf(100 * hero.stats[35] / hero.stats[11])).append("%").toString(),
                        1, 18, 0, 14089984, -1, 18);
                StartupTask.drawLabel(g, new StringBuffer(String.valueOf(hero.stats[19])).toString(),
                        1, 19, 0, 14089984, -1, -1);
                StartupTask.drawLabel(g, new StringBuffer(String.valueOf(hero.gold)).toString(),
                        1, 13, 0, 14089984, -1, -1);
                drawOverlay(g);
                return;
            }

            case 2:
                drawStatsScreen(g);
                return;

            case 3:
                drawItemMenu(g);
                return;

            case 4:
                drawCraftScreen(g);
                return;

            case 5:
                drawForgeScreen(g);
                return;

            case 6:
                drawAchievements(g);
                return;

            case 7:
                drawOptions(g);
                return;

            case 12:
                // Screen 12 draws nothing when the hero had no enhanceable items on entry.
                if (equipList != null) {
                    drawLayer(g, 12);
                    if (equipList != null) {
                        ResourceLoader.overlays = GameData.spriteLayer;
                        drawItemSprite(12, 10, equipList[equipIndex].getSpriteId());
                        GameCanvas.drawAnimation(g, itemSprite);
                        StartupTask.drawLabel(g, equipName, 12, 9, 17, 14089984, -1, 9);
                        short[] statsBox = StartupTask.layoutRect(12, 12);
                        Panel.drawWrapped(g, equipStats, 0, statsBox[0] - StartupTask.offsetX,
                                statsBox[1] - StartupTask.offsetY, statsBox[2], statsBox[3], 17, 14089984, -1);
                        StartupTask.drawLabel(g, equipEffect, 12, 11, 17, 14089984, -1, 11);

                        if (showSuccess) {
                            Util.drawMessageBox(g, successMessage, null, "Trở về", 14089984, 0);
                        }
                        if (showNoGem) {
                            Util.drawMessageBox(g, noGemMessage, null, "Trở về", 14089984, 0);
                        }
                        if (showNoSlot) {
                            Util.drawMessageBox(g, noSlotMessage, null, "Trở về", 14089984, 0);
                        }
                        if (showCraftFail) {
                            Util.drawMessageBox(g, craftFailMessage, null, "Trở về", 14089984, 0);
                        }
                    }
                }
                return;

            case 13:
                drawSkillScreen(g);
                return;

            case 14:
                drawQuestList(g);
                return;

            case 18:
                drawBuyScreen(g);
                return;

            case 20:
                drawExchangeScreen(g);
                return;

            case 25:
                drawMenuList(g);
                break;

            default:
                break;
        }
    }

    /**
     * Switches to screen newId, reusing its stack slot when it is already open, then resets the
     * screen's entry state. For example, with stack [0, 3], setScreen(0) drops 3 and returns to 0,
     * and setScreen(4) then pushes 4.
     */
    public static void setScreen(int newId) {
        canvas = CMIDlet.screen;
        // Touches follow the new screen at once, even when it was already on the stack.
        inputScreen = newId;
        boolean found = false;
        // An id already on the stack becomes the top, and everything above it is discarded.
        for (int i = 0; i <= stackTop; i++) {
            if (screenStack[i] == newId) {
                found = true;
                stackTop = i;
                screenId = screenStack[stackTop];
                break;
            }
        }

        // A new id is pushed on top. The stack has room for 15 entries.
        if (!found) {
            screenId = newId;
            stackTop++;
            screenStack[stackTop] = screenId;
        }

        switch (screenId) {
            case 0:
                // Entering screen 0 starts the slide-in from x -45 to 0, speeding up by 3 per
                // frame.
                startScroll((short) -45, (short) 67, (short) 0, (short) 67, (short) 9, (short) 3);
                return;

            case 1:
                return;

            case 2:
                equipMode = false;
                applyItemStats(null);
                menu.load(0, true);
                return;

            case 3:
                sellMode = false;
                actionMenuOpen = false;
                bagTab = 0;
                menu.load(4, true);
                return;

            case 4:
                craftSucceeded = false;
                craftFailed = false;
                craftTab = 0;
                menu.load(13, true);
                craftState = 0;
                return;

            case 5:
                menu.load(0, true);
                forgeState = 0;
                return;

            // Screen 6 resets its page, then falls through to the cursor reset it shares with
            // screen 25.
            case 6:
                pageOffset = 0;
            case 25:
                cursorIndex = 0;
                break;

            case 7:
                return;

            case 12:
                // A null list leaves equipIndex and the detail text as they were, and update and
                // render then skip the screen's content.
                equipList = GameCanvas.player.enhanceableItems();
                if (equipList != null) {
                    equipIndex = 0;
                    noMaterial = false;
                    equipFull = false;
                    refreshEquipDetail();
                }
                return;

            case 13:
                menu.load(10, true);
                InputState.clear();
                return;

            case 14: {
                // One row per id from Script.getIds(): the title with a suffix chosen by whether
                // the quest state is 99, the description, and the reward text from
                // GameCanvas.describeReward.
                int[] ids = Script.getIds();
                listRows = new String[ids.length][3];
                for (int i = 0; i < ids.length; i++) {
                    listRows[i][0] = Quest.all[ids[i]].title;
                    if (Quest.all[ids[i]].state == 99) {
                        listRows[i][0] = new StringBuffer(String.valueOf(listRows[i][0])).append("(chưa giao)")
                                .toString();
                    } else
                        listRows[i][0] = new StringBuffer(String.valueOf(listRows[i][0])).append("(chưa h.thành)")
                                .toString();
                    listRows[i][1] = Quest.all[ids[i]].description;
                    listRows[i][2] = GameCanvas.describeReward(ids[i]);
                }
                listOffset = 0;
                listCursor = 0;
                StartupTask.focusIndex = -1;
                // The window starts at the first quest, and the detail list is refreshed for row
                // 0.
                StartupTask.refreshList(0);
                return;
            }

            case 18:
                showBuyConfirm = false;
                showBuyDone = false;
                buyAmount = 0;
                buyMode = false;
                tabIndex = difficulty == 1 ? 0 : 1;
                menu.load(tabIndex == 0 ? 8 : 9, true);
                return;

            case 20:
                menu.load(12, true);
                return;

            default:
                break;
        }
    }

    /**
     * Draws every cell of one layout layer, in order.
     */
    private static void drawLayer(Graphics g, int layerSlot) {
        for (int i = 0; i < StartupTask.layout[layerSlot].length; i++) {
            StartupTask.drawSlot(g, layerSlot, i);
        }
    }

    /** Starts the horizontal slide; row, target row and start speed are fixed. */
    private static void startScroll(short x, short y, short tx, short ty, short speed, short step) {
        scrollX = x;
        scrollY = 67;
        scrollTargetX = tx;
        scrollTargetY = 67;
        scrollSpeed = 9;
        scrollStep = step;
        scrolling = true;
    }

    /** Draws the main menu layer shifted by an offset. */
    private static void drawBackground(Graphics g, int layerSlot, int xPos, int yPos) {
        for (int r = 0; r < StartupTask.layout[0].length; r++) {
            StartupTask.drawSlotOffset(g, 0, r, xPos, yPos);
        }
    }

    /**
     * Draws the quest window: the frame at cell 10 + listCursor and up to four titles in cells 14
     * to 17, then the selected quest's description in cell 8 and its reward in cell 18.
     */
    private static void drawQuestList(Graphics g) {
        drawLayer(g, 14);
        // With no quests, nothing is framed and the gauge is skipped.
        if (listRows.length > 0) {
            StartupTask.drawFrame(g, 14, 10 + listCursor);
        }

        int visible = Math.min(4, listRows.length);
        if (listRows.length > 0) {
            drawGauge(g, 14, 9, listRows.length, 4, listOffset, 16711680);
        }
        for (int i = 0; i < visible; i++) {
            short[] r = StartupTask.layoutRect(14, i + 14);
            Attribute b = new Attribute(
                    r[0] - StartupTask.offsetX,
                    r[1] - StartupTask.offsetY,
                    r[2], r[3]);
            StartupTask.drawLabelRect(g, listRows[listOffset + i][0],
                    b, 14089984, -1, i + listOffset);
        }

        // The bounds check keeps the detail cells empty when there are no quests, since 0 < 0
        // fails.
        if (listCursor + listOffset < listRows.length) {
            StartupTask.drawLabel(g,
                    listRows[listCursor + listOffset][1],
                    14, 8, StartupTask.rowY(14, 8),
                    14089984, -1, listCursor + listOffset);
        }
        if (listCursor + listOffset < listRows.length) {
            short[] r = StartupTask.layoutRect(14, 18);
            Attribute b = new Attribute(
                    r[0] - StartupTask.offsetX,
                    r[1] - StartupTask.offsetY,
                    r[2], r[3]);
            StartupTask.drawLabelRect(g,
                    listRows[listCursor + listOffset][2],
                    b, 14089984, -1, listCursor + listOffset);
        }
    }

    /**
     * Draws the equipment screen: the five stats with the highlighted item's deltas applied, then
     * either the candidate list or the three equipped slots, and finally the gauge, the
     * description and the refusal message.
     */
    private static void drawStatsScreen(Graphics g) {
        drawLayer(g, 2);
        for (int i = 0; i < statDeltas.length; i++) {
            int layoutIndex = 0;
            // Delta i belongs to hero stat 1, 3, 4, 5 or 6, the same indices that applyItemStats
            // compares.
            switch (i) {
                case 0:
                    layoutIndex = 1;
                    break;
                case 1:
                    layoutIndex = 3;
                    break;
                case 2:
                    layoutIndex = 4;
                    break;
                case 3:
                    layoutIndex = 5;
                    break;
                case 4:
                    layoutIndex = 6;
                    break;
                default:
                    break;
            }

            String textToShow = "";
            int textColor;
            // A positive delta draws in one colour with a + marker, a negative one in another
            // colour with a - marker, and zero in the normal text colour with no marker. The value
            // drawn is the stat plus the delta, so 100 with -5 gives 95.
            if (statDeltas[i] > 0) {
                textColor = 65280;
                textToShow = "+";
            } else if (statDeltas[i] < 0) {
                textColor = 16711680;
                textToShow = "-";
            } else {
                textColor = 14089984;
            }

            // The fifth stat gets a percent sign and cells 34 and 35. The others use cells 12 - i
            // and 32 - i, so stat 0 sits in cells 12 and 32.
            if (i == 4) {
                StartupTask.drawLabel(g,
                        new StringBuffer(String
                                .valueOf(GameCanvas.player
                                        .stats[layoutIndex]
                                        + statDeltas[i]))
                                .append("%").toString(),
                        2, 34, 0, textColor, -1, 12 - i);
                StartupTask.drawLabel(g, textToShow,
                        2, 35, 0, textColor, -1, 32 - i);
            } else {
                StartupTask.drawLabel(g,
                        new StringBuffer(String
                                .valueOf(GameCanvas.player
                                        .stats[layoutIndex]
                                        + statDeltas[i]))
                                .toString(),
                        2, 12 - i, 0, textColor, -1, 12 - i);
                StartupTask.drawLabel(g, textToShow,
                        2, 32 - i, 0, textColor, -1, 32 - i);
            }
        }

        if (equipMode) {
            int itemCount = Math.min(menu.visibleRows(),
                    menu.count());

            StartupTask.drawFrame(g, 2, 15 + menu.cursorRow());

            Item e;
            for (int i = 0; i < itemCount; i++) {
                // Absolute row 0 is the return entry, and every other row shows the item name
                // after the equip prefix.
                if (i + menu.scrollOffset() == 0) {
                    StartupTask.drawLabel(g, "Trở về",
                            2, 15, 0, 14089984,
                            -1, 15);
                } else {
                    e = menu.itemAt(i + menu.scrollOffset());
                    StartupTask.drawLabel(g,
                            new StringBuffer("Trang bị")
                                    .append(e.getName())
                                    .toString(),
                            2, i + 15, 0, 14089984,
                            -1, 15);
                }
            }
        } else {
            StartupTask.drawFrame(g, 2, 15 + menu.cursorRow());

            Item e;
            // Each slot uses three cells from 18: label, icon and name, so slot 1 uses 21, 22 and
            // 23. slotNames is indexed by idx plus scrollOffset.
            for (int idx = 0; idx < menu.visibleRows(); idx++) {
                StartupTask.drawLabel(g,
                        slotNames[idx + menu.scrollOffset()],
                        2, 18 + idx * 3, 0,
                        14089984, -1, 18);

                e = menu.itemAt(idx + menu.scrollOffset());
                if (e != null) {
                    StartupTask.drawLabel(g, e.getName(),
                            2, 20 + idx * 3, 0,
                            14089984, -1, 20);
                    drawItemSprite(2,
                            19 + idx * 3,
                            e.getSpriteId());
                    GameCanvas.drawAnimation(g, itemSprite);
                } else {
                    StartupTask.drawLabel(g, "Chưa có",
                            2, 20 + idx * 3, 0,
                            14089984, -1, 20);
                }
            }
        }

        if (menu.count() > 0) {
            drawGauge(g, 2, 27, menu.count(), menu.visibleRows(), menu.selectedIndex(), 16711680);
        }
        if (menu.current() != null) {
            StartupTask.drawLabel(g,
                    menu.current().getDescription(), 2, 14, 17,
                    14089984, -1,
                    15 + menu.selectedIndex());
        }

        if (showEquipMessage) {
            Util.drawMessageBox(g, noEquipMessage, null, "Trở về", 14089984, 0);
        }
    }

    /**
     * Rebuilds the name, stat text and effect text for equipList[equipIndex], and updates
     * equipFull and noMaterial, which the enhance key in update reads.
     */
    private static void refreshEquipDetail() {
        if (equipList == null) {
            return;
        }

        StartupTask.focusIndex = -1;

        Item item = equipList[equipIndex];
        equipName = item.getName();

        // A maxed item gets the no-slot text and no effect, and equipFull makes the next confirm
        // show showNoSlot.
        if (item.isMaxLevel()) {
            equipStats = "Không còn chỗ trang bị";
            equipEffect = "";
            equipFull = true;
            return;
        }

        int nextLevel = item.getLevel() + 1;
        // The gem name shown follows the item slot: slots 1 and 0 each have their own name, and
        // any other slot a third one.
        short gemType = item.getSlot();
        String gemName = "Lam Mã Não";
        if (gemType == 1) {
            gemName = "Lam Mã Não";
        } else if (gemType == 0) {
            gemName = "Hồng Hổ Phách";
        } else {
            gemName = "Hắc Diệu Thạch";
        }

        int current = GameCanvas.player
                .gemCount(item);

        if (current <= 0) {
            noMaterial = true;
        } else {
            noMaterial = false;
        }

        // The socket line shows getLevel() - 1 against state[5] - 1, so a level 3 item with
        // state[5] 6 shows 2/5.
        int maxGems = item.state[5] - 1;

        // Displayed success percentage, indexed by the next level: next level 3 shows 85 and next
        // level 10 shows 30. The roll in update uses Item.getThreshold, not this table.
        int[] successRate = {100, 100, 90, 85, 80, 75, 65, 60, 50, 40, 30};

        equipStats = new StringBuffer("Có ").append(gemName).append(current).append("&")
                .append("Đã khảm bảo thạch").append(item.getLevel() - 1).append("/").append(maxGems)
                .append("&Tỷ lệ thành công: ").append(successRate[nextLevel]).append("%").toString();

        // The effect line shows the bonus of the next level: nextAttrs[4] for slot 0, nextAttrs[5]
        // for slot 1, and nextAttrs[6] with a percent sign for any other slot.
        short[] nextAttrs = item.getLevelBonus(
                (short) (item.getLevel() + 1));
        short attr4 = nextAttrs[4];
        short attr5 = nextAttrs[5];
        short attr6 = nextAttrs[6];

        if (gemType == 0) {
            equipEffect = new StringBuffer("Công kích+").append(attr4).toString();
        } else if (gemType == 1) {
            equipEffect = new StringBuffer("Phòng ngự+").append(attr5).toString();
        } else {
            equipEffect = new StringBuffer("Bạo kích+").append(attr6)
                    .append("%").toString();
        }

        equipFull = false;
    }

    /**
     * Draws the bag: the tab frame and up to visibleRows items with name, count and icon, then the
     * description and gauge, and finally whichever popup or message is open.
     */
    private static void drawItemMenu(Graphics g) {
        drawLayer(g, 3);
        StartupTask.drawFrame(g, 3, 5 + bagTab);

        int itemCount = Math.min(menu.count(),
                menu.visibleRows());
        Item e = null;

        StartupTask.drawFrame(g, 3, 19 + menu.cursorRow());

        if (itemCount != 0) {
            for (int i = 0; i < itemCount; i++) {
                e = menu.itemAt(i + menu.scrollOffset());
                if (e == null) {
                    return;
                }

                // Each row uses three cells from 23: icon, name and count, so row 2 uses 29, 30
                // and 31.
                StartupTask.drawLabel(g, e.getName(),
                        3, 24 + i * 3, 0,
                        14089984, -1, 24);
                StartupTask.drawLabel(g,
                        new StringBuffer(String
                                .valueOf(e.getRank()))
                                .toString(),
                        3, 25 + i * 3, 0,
                        14089984, -1, 25);

                drawItemSprite(3,
                        23 + i * 3, e.getSpriteId());
                GameCanvas.drawAnimation(g, itemSprite);
            }

            if (menu.current() != null) {
                StartupTask.drawLabel(g,
                        menu.current().getDescription(), 3, 18, 17,
                        14089984, -1, menu.selectedIndex());
            }

            if (menu.count() > 0) {
                drawGauge(g, 3, 36, menu.count(), menu.visibleRows(), menu.selectedIndex(), 16711680);
            }
        } else {
            // An empty tab shows the placeholder text in cell 27 instead of rows.
            Panel.drawText(g, "Chưa có", 33,
                    StartupTask.layoutRect(
                            3, 27));
        }
        if (actionMenuOpen) {
            StartupTask.setCellX(16,
                    2 + actionIndex,
                    StartupTask.getCellX(16,
                            2 + actionIndex));
            StartupTask.setCellY(16,
                    2 + actionIndex,
                    StartupTask.getCellY(16,
                            2 + actionIndex));
            drawLayer(g, 16);

            StartupTask.setCellX(16,
                    2 + actionIndex, (short) -1);
            StartupTask.setCellY(16,
                    2 + actionIndex, (short) -1);
        } else if (sellMode) {
            // The sell picker shows the label, the item name, the amount and the total at
            // getPrice(true), the same price that update credits.
            drawLayer(g, 19);
            StartupTask.drawLabel(g, sellLabel,
                    19, 5, 17, 240895,
                    -1, 5);
            StartupTask.drawLabel(g, menu.current().getName(),
                    19, 7, 17, 14089984, -1,
                    7);

            StartupTask.drawLabel(g,
                    new StringBuffer(String
                            .valueOf(sellAmount))
                            .toString(),
                    19, 4, 17, 14089984, -1,
                    4);

            StartupTask.drawLabel(g,
                    new StringBuffer(String
                            .valueOf(sellAmount
                                    * menu.current()
                                            .getPrice(true)))
                            .toString(),
                    19, 6, 17, 14089984, -1,
                    6);
        }

        // Only one message box is drawn, and the no-sell message wins over the use confirmation.
        if (showNoSell) {
            Util.drawMessageBox(g,
                    sellFailMessage, null, "Trở về", 14089984, 0);
        } else if (confirmUse) {
            Util.drawMessageBox(g,
                    useConfirmMessage, "Xác nhận",
                    "Quay lại", 14089984, 0);
        }
    }

    /** Skill list with progress bars. */
    private static void drawSkillScreen(Graphics g) {
        // Draws the skill list: the point pool and frame, a bar and level text for each skill,
        // then the overlay layer, the description and any skill message.
        drawLayer(g, 13);
        StartupTask.drawLabel(g,
                new StringBuffer(String
                        .valueOf(player.stats[36]))
                        .toString(),
                13, 13, 17, 14089984, -1, 13);

        StartupTask.drawFrame(g, 13,
                6 + menu.cursorRow());

        // Loops over menu.count() rather than the visible rows, with rows in cells 9 onward.
        for (int i = 0; i < menu.count(); i++) {
            short[] r = StartupTask.layoutRect(13,
                    i + 9);
            Attribute b = new Attribute(
                    r[0] - StartupTask.offsetX,
                    r[1] - StartupTask.offsetY,
                    r[2], r[3]);
            // Progress bar width is r[2]*lv/cap. For example, width 100, level 3 and cap 5 give 60.
            // The cap>0 check avoids dividing by zero.
            short cap = Startup.miscData[menu.itemAt(i + menu.scrollOffset()).getIndex()][6];
            short lv = menu.itemAt(i + menu.scrollOffset()).state[4];
            if (cap > 0) {
                int w = r[2] * lv
                        / cap;
                g.setClip(0, 0, 240, 320);
                g.setColor(16763648);
                g.fillRoundRect(
                        r[0] - StartupTask.offsetX,
                        r[1] - StartupTask.offsetY + 1,
                        w, r[3] - 2, 3, 3);
            }
            // The label reads name, level and cap, such as 3/5. Its last argument is 0 for the
            // cursor row and 1 for the others.
            StartupTask.drawLabelRect(g,
                    new StringBuffer(String.valueOf(menu.itemAt(
                            i + menu.scrollOffset()).getName()))
                            .append(" ")
                            .append(lv)
                            .append("/").append(cap)
                            .toString(),
                    b, 14089984, -1,
                    (i == menu.cursorRow() ? 0 : 1));
        }
        drawOverlay(g);

        StartupTask.drawLabel(g,
                menu.current().getDescription(), 13, 4, 17,
                14089984, -1, menu.selectedIndex());

        if (showSkillUp) {
            Util.drawMessageBox(g,
                    skillUpMessage, null, "Trở về", 14089984, 0);
        } else if (showSkillNoPoints) {
            Util.drawMessageBox(g,
                    skillNoPointsMessage, null, "Trở về", 14089984, 0);
        } else if (showSkillMaxed) {
            Util.drawMessageBox(g, skillMaxedMessage, null, "Trở về", 14089984, 0);
        }
    }

    private static void drawOverlay(Graphics g) {
        drawLayer(g, 21);
    }

    /**
     * While helpOpen is set, the help text replaces the options screen entirely.
     */
    private static void drawOptions(Graphics g) {
        if (helpOpen) {
            GameCanvas.paintText(g);
            return;
        }
        drawLayer(g, 7);

        // While confirmMainMenu is set, the main menu prompt replaces the option list.
        if (confirmMainMenu) {
            TextPainter.drawText(g,
                    mainMenuPrompt,
                    120, 160, 33, 14089984);
        } else {
            StartupTask.drawLabel(g, "Tùy chọn", 7, 3,
                    17, 240895, 0, 0);
            StartupTask.drawFrame(g, 7,
                    4 + optionIndex);
            for (int i = 0; i < optionLabels.length; i++) {
                StartupTask.drawLabel(g,
                        optionLabels[i],
                        7, i + 8, 17, 14089984,
                        -1, 0);
            }

            // Cells 13 and 12 show the minimap and sound toggles as on or off labels.
            StartupTask.drawLabel(g,
                    GameCanvas.showMinimap ? "Mở" : "Đóng",
                    7, 13, 17, 14089984, -1, 0);
            StartupTask.drawLabel(g,
                    SoundManager.enabled ? "Mở" : "Đóng",
                    7, 12, 17, 14089984, -1, 0);
        }
    }

    /**
     * Stores the value that setScreen(18) uses to pick the first shop tab.
     */
    public static void setDifficulty(byte value) {
        difficulty = value;
    }

    public static byte getDifficulty() {
        return difficulty;
    }

    /**
     * Draws the shop: the tab frame, the gold, up to visibleRows items with name, icon and price,
     * then the gauge, the description, the amount picker and any message.
     */
    private static void drawBuyScreen(Graphics g) {
        drawLayer(g, 18);
        StartupTask.drawFrame(g, 18,
                6 + tabIndex);
        StartupTask.drawSlot(g, 18, 10);
        StartupTask.drawSlot(g, 18, 12);
        StartupTask.drawLabel(g, new StringBuffer(String.valueOf(player.gold))
                .toString(), 18, 20, 17, 14089984, -1, 20);
        int itemCount = Math.min(menu.visibleRows(), menu.count());

        StartupTask.drawFrame(g, 18,
                15 + menu.cursorRow());
        Item e = null;
        for (int i = 0; i < itemCount; i++) {
            e = menu.itemAt(i + menu.scrollOffset());

            // Rows take two cells each, with the icon at 22 + 2i and the name at 23 + 2i, so row 1
            // uses 24 and 25. Prices use one cell each from 32.
            StartupTask.drawLabel(g, e.getName(),
                    18, 23 + (i << 1), 0,
                    14089984, -1, 29);
            drawItemSprite(18,
                    22 + (i << 1), e.getSpriteId());
            GameCanvas.drawAnimation(g, itemSprite);

            StartupTask.drawLabel(g,
                    new StringBuffer(String
                            .valueOf(e.getPrice(
                                    false)))
                            .toString(),
                    18, i + 32, 0, 14089984, -1, 32);
        }
        if (menu.count() > 0) {
            drawGauge(g, 18, 21, menu.count(), menu.visibleRows(), menu.selectedIndex(), 16711680);
        }

        if (menu.current() != null) {
            StartupTask.drawLabel(g,
                    menu.current().getDescription(), 18, 14, 17,
                    14089984, -1,
                    menu.selectedIndex());
        }

        if (buyMode) {
            drawLayer(g, 19);
            StartupTask.drawLabel(g, "Mua",
                    19, 5, 17, 240895, -1, 5);
            StartupTask.drawLabel(g, menu.current().getName(),
                    19, 7, 17, 14089984, -1, 7);

            StartupTask.drawLabel(g,
                    new StringBuffer(String
                            .valueOf(buyAmount))
                            .toString(),
                    19, 4, 17, 14089984, -1,
                    4);

            // The picker total uses getPrice(false), the same value that update charges.
            StartupTask.drawLabel(g,
                    new StringBuffer(String
                            .valueOf(menu.current()
                                    .getPrice(false)
                                    * buyAmount))
                            .toString(),
                    19, 6, 17, 14089984, -1,
                    6);
        }

        if (showBuyDone) {
            Util.drawMessageBox(g,
                    buySuccessMessage, null, "Trở về", 14089984, 0);
        } else if (showBuyConfirm) {
            Util.drawMessageBox(g,
                    buyConfirmMessage, "Xác nhận", "Trở về", 14089984, 0);
        }
    }

    /**
     * Draws the exchange list, with a x10 suffix on each name and its gold from exchangePrices,
     * then the held count of the highlighted row's material and the hero's gold.
     */
    private static void drawExchangeScreen(Graphics g) {
        drawLayer(g, 20);

        StartupTask.drawFrame(g, 20,
                9 + menu.cursorRow());

        StartupTask.drawSlot(g, 20,
                40 + menu.cursorRow());

        Item e = null;
        int itemCount = Math.min(menu.visibleRows(),
                menu.count());

        for (int i = 0; i < itemCount; i++) {
            e = menu.itemAt(i + menu.scrollOffset());

            StartupTask.drawLabel(g, new StringBuffer(String.valueOf(e.getName())).append("x10").toString(),
                    20, i + 24, 0,
                    14089984, -1, -1);

            // Prices use the absolute row, the same index update pays out with.
            StartupTask.drawLabel(g,
                    new StringBuffer(String
                            .valueOf(exchangePrices[(i + menu.scrollOffset())]))
                            .toString(),
                    20, i + 31, 0, 14089984, -1, -1);

            drawItemSprite(20,
                    i + 17, e.getSpriteId());
            GameCanvas.drawAnimation(g, itemSprite);
        }

        // Material key: 0x1000 marks the bag entry for the item's material id.
        materialKey = 0x1000 | menu.current().state[1];
        // The held count uses the same decimal string key that update uses for the exchange, and
        // shows 0 when there is no bag entry.
        Item material = (Item) GameCanvas.player.bagTable
                .get(
                        new StringBuffer(String
                                .valueOf(materialKey))
                        .toString());
        short held = 0;
        if (material != null) {
            held = material.getRank();
        }

        StartupTask.drawLabel(g,
                new StringBuffer(String
                        .valueOf(held))
                        .toString(),
                20, 39, 0, 14089984, -1, -1);

        StartupTask.drawLabel(g,
                new StringBuffer(String
                        .valueOf(GameCanvas.player.gold))
                        .toString(),
                20, 38, 0, 14089984, -1, -1);

        if (menu.count() > 0) {
            drawGauge(g, 20, 6, menu.count(),
                    menu.visibleRows(), menu.selectedIndex(), 16711680);
        }

        if (showExchangeDone) {
            Util.drawMessageBox(g,
                    exchangeSuccessMessage, null, "Trở về", 14089984, 0);
        } else if (showExchangeFail) {
            Util.drawMessageBox(g,
                    exchangeFailMessage, null, "Trở về", 14089984, 0);
        }

    }

    /** Maps a touch to the key presses of the current screen. */
    public static void handleTouch(int x, int y) {
        // While a single-button message shows, any tap sends key code 5, wherever it lands.
        if (showNoSlot || showNoGem || showSuccess
                || showSkillNoPoints || showSkillUp || showEquipMessage) {
            canvas.keyPressed(5);
            return;
        }

        // While a two-button dialog shows, only taps in the absolute boxes hitBoxes[2] count: left
        // sends key code 6 and right key code 7, and other taps are ignored.
        if (confirmDestroy || craftSucceeded || craftFailed || showBuyConfirm
                || craftFailed
                || showExchangeFail || showExchangeDone || showNoSell || showBuyDone) {
            if (hitTest(x, y, hitBoxes[2][0], true)) {
                canvas.keyPressed(6);
            } else if (hitTest(x, y, hitBoxes[2][1],
                    true)) {
                canvas.keyPressed(7);
            }

            return;
        }

        // While help text shows on the options screen, only the bottom strip from y 280 counts.
        // The left edge, right edge and two middle zones send codes 6, 7, 4 and 3.
        if (helpOpen && inputScreen == 7) {
            if (y < 280) {
                return;
            } else if (x < 45) {
                canvas.keyPressed(6);
            } else if (x > 195) {
                canvas.keyPressed(7);
            } else {
                if (x > 120 && x < 145) {
                    canvas.keyPressed(4);
                } else {
                    if (x < 120 && x > 95) {
                        canvas.keyPressed(3);
                    }
                }
            }

            return;
        }

        // Outside the main menu, layer 1 cells 12 and 11 act as soft keys sending codes 7 and 6
        // before the screen's own cells are tested. The main menu uses the absolute box
        // hitBoxes[3][0] instead.
        if (inputScreen != 0) {
            if (hitTest(x, y, StartupTask.layoutRect(
                    1, 12), false)) {
                canvas.keyPressed(7);
                return;
            } else if (hitTest(x, y,
                    StartupTask
                            .layoutRect(1, 11),
                    false)) {
                canvas.keyPressed(6);
                return;
            }
        } else {
            if (hitTest(x, y,
                    hitBoxes[3][0], true)) {
                canvas.keyPressed(7);
                return;
            }
        }

        // Screen 25 is matched on screenId. Tapping the highlighted row sends code 5, and tapping
        // another row only moves the highlight; this two-tap rule recurs below.
        if (screenId == 25) {
            for (int i = 0; i < 3; i++) {
                if (hitTest(x, y,
                        StartupTask
                                .layoutRect(25, 8 + i),
                        false)) {
                    if (cursorIndex == i) canvas.keyPressed(5);
                    else cursorIndex = i;
                    return;
                }
            }
            return;
        }

        int i;
        // The remaining screens dispatch on inputScreen, so popups with their own layouts (16, 19)
        // receive the taps meant for them.
        switch (inputScreen) {
            case 0:
                // Applies the two-tap rule to the seven absolute main menu boxes.
                for (i = 0; i < 7; i++) {
                    if (hitTest(x, y, hitBoxes[0][i], true)) {
                        if (menuIndex == i) {
                            canvas.keyPressed(5);
                        } else {
                            menuIndex = i;
                        }
                    }
                }
                return;

            case 1:
                return;

            case 2:
                for (i = 0; i < 3; i++) {
                    if (hitTest(x, y, StartupTask
                            .layoutRect(
                                    2, i + 15),
                            false)) {
                        if (menu.cursorRow() == i) {
                            canvas.keyPressed(5);
                        } else {
                            menu.setCursorRow(i);
                        }
                    }
                }
                // Deltas are recomputed for the highlighted row after every tap on this screen.
                applyItemStats(menu.current());
                return;

            case 3:
                // A tab tap selects that tab and reloads list 4 + i, even when the tab is already
                // selected.
                for (i = 0; i < 4; i++) {
                    if (hitTest(x, y, StartupTask
                            .layoutRect(
                                    3, i + 5),
                            false)) {
                        bagTab = i;

                        switch (i) {
                            case 0:
                                menu.load(4, true);
                                break;
                            case 1:
                                menu.load(5, true);
                                break;
                            case 2:
                                menu.load(6, true);
                                break;
                            case 3:
                                menu.load(7, true);
                                break;
                        }
                    }
                }
                // Item rows are cells 19 to 22, with the two-tap rule.
                for (i = 0; i < 4; i++) {
                    if (hitTest(x, y, StartupTask
                            .layoutRect(3,
                                    i + 19),
                            false)) {
                        if (menu.cursorRow() == i) {
                            canvas.keyPressed(5);
                        } else {
                            menu.setCursorRow(i);
                        }
                    }
                }
                return;

            case 4:
                if (craftState == 0) {
                    for (int idx = 0; idx < 2; idx++) {
                        if (hitTest(x, y, StartupTask
                                .layoutRect(4,
                                        idx + 12),
                                false)) {
                            // Tapping a tab sends code 3 when it is already the current tab, and
                            // code 4 otherwise.
                            canvas.keyPressed(craftTab == idx ? 3 : 4);
                            return;
                        }
                    }

                    for (i = 0; i < Math.min(menu.visibleRows(),
                            menu.count()); i++) {
                        if (hitTest(x, y,
                                StartupTask
                                        .layoutRect(4,
                                                20 + (i << 1)),
                                false)) {
                            if (menu.cursorRow() == i) {
                                canvas.keyPressed(5);
                            } else {
                                menu.setCursorRow(i);
                            }
                            return;
                        }
                    }
                } else if (craftState == 1) {
                    // The state 1 option menu is tested against layer 8 cells 5 to 7, the same
                    // layer that drawCraftScreen shows.
                    for (i = 0; i < 3; i++) {
                        if (hitTest(x, y,
                                StartupTask
                                        .layoutRect(8, i + 5),
                                false)) {
                            if (cursorIndex == i) {
                                canvas.keyPressed(5);
                            } else {
                                cursorIndex = i;
                            }
                            return;
                        }
                    }
                }
                return;

            case 5:
                if (forgeState == 0) {
                    for (i = 0; i < Math.min(menu.visibleRows(),
                            menu.count()); i++) {
                        if (hitTest(x, y,
                                StartupTask
                                        .layoutRect(5,
                                                6 + (i << 1)),
                                false)) {
                            if (menu.cursorRow() == i) {
                                canvas.keyPressed(5);
                            } else {
                                menu.setCursorRow(i);
                            }
                            return;
                        }
                    }
                } else if (forgeState == 1) {
                    // In the socket view, layer 10 cells 11 and 12 send codes 7 and 6, and the
                    // sockets in cells 3 onward follow the two-tap rule.
                    if (hitTest(x, y, StartupTask
                            .layoutRect(10, 11),
                            false)) {
                        canvas.keyPressed(7);
                        return;
                    } else if (hitTest(x, y, StartupTask
                            .layoutRect(10, 12),
                            false)) {
                        canvas.keyPressed(6);
                        return;
                    }

                    for (i = 0; i < selectedItem.gems.length; i++) {
                        if (hitTest(x, y,
                                StartupTask
                                        .layoutRect(10, i + 3),
                                false)) {
                            if (cursorIndex == i)
                                canvas.keyPressed(5);
                            else cursorIndex = i;
                            return;
                        }
                    }
                } else if (forgeState == 2) {
                    // The gem list uses layer 11: cells 5 and 6 send codes 7 and 6, and rows start
                    // at cell 11 and step by 2.
                    if (hitTest(x, y,
                            StartupTask
                                    .layoutRect(11, 5),
                            false)) {
                        canvas.keyPressed(7);
                        return;
                    } else if (hitTest(x, y,
                            StartupTask
                                    .layoutRect(11, 6),
                            false)) {
                        canvas.keyPressed(6);
                        return;
                    }

                    for (i = 0; i < Math.min(menu.visibleRows(),
                            menu.count()); i++) {
                        if (hitTest(x, y,
                                StartupTask
                                        .layoutRect(11,
                                                11 + (i << 1)),
                                false)) {
                            if (menu.cursorRow() == i) {
                                canvas.keyPressed(5);
                            } else menu.setCursorRow(i);
                            return;
                        }
                    }
                }
                return;

            case 6:
                // Achievement rows only move the cursor, and a row is accepted only while its
                // absolute index i + pageOffset is below 14.
                for (i = 0; i < 4; i++) {
                    if (hitTest(x, y, StartupTask
                            .layoutRect(
                                    6, i + 11),
                            false) && i + pageOffset < 14) {
                        cursorIndex = i;
                        return;
                    }
                }
                return;

            case 7:
                for (i = 0; i < optionLabels.length; i++) {
                    if (hitTest(x, y, StartupTask
                            .layoutRect(
                                    7, i + 8),
                            false)) {
                        if (optionIndex == i) {
                            canvas.keyPressed(5);
                        } else optionIndex = i;
                    }
                }
                return;

            case 12:
                // Enhancement screen cells 1, 2 and 8 send codes 5, 4 and 3.
                if (hitTest(x, y, StartupTask
                        .layoutRect(12, 1),
                        false)) {
                    canvas.keyPressed(5);
                } else if (hitTest(x, y,
                        StartupTask
                                .layoutRect(12, 2),
                        false)) {
                    canvas.keyPressed(4);
                } else if (hitTest(x, y,
                        StartupTask
                                .layoutRect(12, 8),
                        false)) {
                    canvas.keyPressed(3);
                }
                return;

            case 13:
                // Only the first two skill rows are tested, and the detail list is refreshed for
                // the selected index after any tap.
                for (i = 0; i < 2; i++) {
                    if (hitTest(x, y, StartupTask
                            .layoutRect(
                                    13,
                                    i + 9),
                            false)) {
                        if (menu.cursorRow() == i) {
                            canvas.keyPressed(5);
                        } else menu.setCursorRow(i);
                    }
                }
                StartupTask.refreshList(menu.selectedIndex());
                return;

            case 14:
                for (i = 0; i < Math.min(4, listRows.length); i++) {
                    if (hitTest(x, y, StartupTask
                            .layoutRect(
                                    14,
                                    i + 10),
                            false)) {
                        // listCursor gets the visible row, while the detail is refreshed for the
                        // absolute row i+listOffset.
                        listCursor = i;
                        StartupTask.refreshList(i + listOffset);
                    }
                }
                return;

            case 16:
                for (i = 0; i < 2; i++) {
                    if (hitTest(x, y, StartupTask
                            .layoutRect(
                                    16,
                                    i + 2),
                            false)) {
                        if (actionIndex == i) canvas.keyPressed(5);
                        else actionIndex = i;
                    }
                }
                return;

            case 18:
                // Shop tab cells 6 and 7 switch tabIndex and reload list 8 or 9. Item rows are
                // cells 15 to 19.
                for (i = 0; i < 2; i++) {
                    if (hitTest(x, y, StartupTask
                            .layoutRect(
                                    18,
                                    i + 6),
                            false)) {
                        tabIndex = i;
                        menu.load(
                                tabIndex == 0 ? 8 : 9,
                                true);
                    }
                }

                for (i = 0; i < 5; i++) {
                    if (hitTest(x, y, StartupTask
                            .layoutRect(
                                    18,
                                    i + 15),
                            false)) {
                        if (menu.cursorRow() == i) {
                            canvas.keyPressed(5);
                        } else {
                            menu.setCursorRow(i);
                        }
                    }
                }
                return;

            case 19:
                // Amount picker: the absolute boxes hitBoxes[1] send codes 6 and 7, and layer 19
                // cells 3 and 2 send codes 3 and 4.
                if (hitTest(x, y,
                        hitBoxes[1][0], true)) {
                    canvas.keyPressed(6);
                } else if (hitTest(x, y,
                        hitBoxes[1][1], true)) {
                    canvas.keyPressed(7);
                } else if (hitTest(x, y, StartupTask
                        .layoutRect(
                                19, 3),
                        false)) {
                    canvas.keyPressed(3);
                } else if (hitTest(x, y,
                        StartupTask
                                .layoutRect(
                                        19, 2),
                        false)) {
                    canvas.keyPressed(4);
                }
                return;

            case 20:
                // Exchange rows are cells 24 onward, with the two-tap rule.
                for (i = 0; i < Math.min(menu.visibleRows(),
                        menu.count()); i++) {
                    if (hitTest(x, y,
                            StartupTask
                                    .layoutRect(
                                            20,
                                            i + 24),
                            false)) {
                        if (menu.cursorRow() == i) {
                            canvas.keyPressed(5);
                        } else {
                            menu.setCursorRow(i);
                        }
                        return;
                    }
                }
                return;

            default:
                break;
        }
    }

    /** Point-in-rect test; layout rects are shifted by the view offset unless absolute. */
    private static boolean hitTest(int x, int y, short[] box, boolean fullscreen) {
        // Layout rects are in layout space, so the tap is shifted by the view offset for them.
        // hitBoxes are already in screen coordinates.
        int dx;
        int dy;
        if (fullscreen) {
            dx = x;
            dy = y;
        } else {
            dx = x + StartupTask.offsetX;
            dy = y + StartupTask.offsetY;
        }
        // Edges are excluded: for {0, 76, 45, 27}, a tap at (10, 80) hits, but one at (0, 80) or
        // (10, 76) does not.
        return dx > box[0] && dx < box[0] + box[2] && dy > box[1] && dy < box[1] + box[3];
    }

    /**
     * Draws the crafting sub-state, which is the recipe list with gold and point pool, the option
     * menu, or the ingredient preview. Any result message is drawn on top.
     */
    private static void drawCraftScreen(Graphics g) {
        Item e = null;
        short[] r = null;
        switch (craftState) {
            case 0:
                drawLayer(g, 4);
                StartupTask.drawFrame(g, 4,
                        12 + craftTab);

                r = StartupTask.layoutRect(
                        4, 17);
                Panel.drawText(g,
                        new StringBuffer(String
                                .valueOf(player.gold))
                                .toString(),
                        33, r);

                r = StartupTask.layoutRect(4,
                        18);
                Panel.drawText(g,
                        new StringBuffer(String
                                .valueOf(player.stats[36]))
                                .toString(),
                        33, r);

                int itemCount = Math.min(menu.visibleRows(),
                        menu.count());

                if (menu.count() > 0) {
                    StartupTask.drawFrame(g, 4,
                            14 + menu.cursorRow());
                }

                for (int i = 0; i < itemCount; i++) {
                    e = menu.itemAt(i + menu.scrollOffset());

                    r = StartupTask.layoutRect(4,
                            20 + (i << 1));
                    // The count goes right after the measured name. With a measured width of 50,
                    // the count rectangle starts 53 pixels into the cell and is 53 pixels
                    // narrower.
                    int textWidth = Panel.measureWidth(g,
                            e.getName(), 36, r,
                            r[2] - g.getFont().stringWidth("90"));
                    textWidth += 3;
                    r[0] += textWidth;
                    r[2] -= textWidth;
                    Panel.drawText(g, String.valueOf(e.getRank()),
                            40, r);

                    drawItemSprite(4,
                            19 + (i << 1), e.getSpriteId());
                    GameCanvas.drawAnimation(g, itemSprite);
                    // itemSprite is cleared after each icon, so every row builds its own Animation
                    // in drawItemSprite.
                    itemSprite =
                            null;
                }

                e = menu.current();
                if (e == null) {
                    break;
                }

                StartupTask.drawLabel(g,
                        new StringBuffer(String
                                .valueOf(e.getName()))
                                .append("&")
                                .append(e.getDescription())
                                .toString(), 4,
                        25, 0, 14089984, -1,
                        17);
                break;

            case 1:
                drawLayer(g, 8);

                StartupTask.drawFrame(g, 8,
                        5 + cursorIndex);
                break;

            case 2:
                e = menu.current();
                drawLayer(g, 9);

                itemSprite = null;

                r = StartupTask.layoutRect(9,
                        9);
                Panel.drawText(g, e.getName(), 33, r);
                r = StartupTask.layoutRect(9,
                        10);
                Panel.drawText(g,
                        new StringBuffer(String
                                .valueOf(player.stats[36]))
                                        .toString(),
                        33, r);

                // Ingredient i reads its type and id from craftSelection at 2i + 2 and 2i + 3, so
                // ingredient 2 uses 6 and 7. Its row uses cell 12 + 2i for text and cell 11 + 2i
                // for the icon.
                for (int i = 0; i < 3; i++) {
                    r = StartupTask.layoutRect(9,
                            12 + (i << 1));
                    int textWidth = Panel.measureWidth(g,
                            Item.getNameOf(
                                    craftSelection[(i + 1) << 1],
                                    craftSelection[((i + 1) << 1) + 1]),
                            36, r, r[2] - 40);
                    textWidth += 3;
                    r[0] += textWidth;
                    r[2] -= textWidth;

                    // Type 1 ingredients are labelled x3, and all others x1.
                    if (craftSelection[(i + 1) << 1] == 1)
                        Panel.drawText(g, "x3", 40, r);
                    else Panel.drawText(g, "x1", 40, r);

                    drawItemSprite(9,
                            11 + (i << 1),
                            Item.getBase(
                                    craftSelection[(i + 1) << 1],
                                    craftSelection[((i + 1) << 1) + 1]));
                    GameCanvas.drawAnimation(g, itemSprite);
                }

                StartupTask.drawLabel(g,
                        new StringBuffer(
                                String.valueOf(
                                        craftTarget.getName()))
                                                .append("&")
                                                .append(craftTarget.getDescription())
                                                .toString(),
                        9, 17, 0, 14089984, -1, 17);
                break;

            default:
                break;
        }

        // The second button is offered only with the proficiency message, where confirming opens
        // the shop in update.
        if (craftSucceeded || craftFailed) {
            Util.drawMessageBox(g, craftMessage,
                    "Chưa đủ độ thuần thục, bạn có muốn mua không?"
                            .equals(craftMessage) ? "Xác nhận"
                            : null,
                    "Trở về", 14089984, 0);
        }
    }

    /**
     * Draws the forge sub-state: the equipped items with their sockets, the socket editor with its
     * preview animation and popups, or the gem list.
     */
    private static void drawForgeScreen(Graphics g) {
        switch (forgeState) {
            case 0: {
                drawLayer(g, 5);
                int itemCount = Math.min(menu.visibleRows(),
                        menu.count());
                if (menu.count() > 0) {
                    StartupTask.drawFrame(g, 5,
                            21 + menu.cursorRow());
                }
                for (int i = 0; i < itemCount; i++) {
                    // selectedItem serves as the loop variable here and is reset to menu.current()
                    // after the loop.
                    selectedItem = menu.itemAt(i + menu.scrollOffset());
                    short[] r = StartupTask.layoutRect(5,
                            6 + (i << 1));
                    int textWidth = Panel.measureWidth(g,
                            slotNames[i], 36, r, r[2] - 30);
                    textWidth += 3;
                    r[0] += textWidth;
                    r[2] -= textWidth;
                    if (selectedItem == null) {
                        Panel.drawText(g, "Chưa có", 40, r);
                    } else {
                        Panel.drawText(g,
                                selectedItem.getName(), 40, r);
                        drawItemSprite(5,
                                5 + (i << 1),
                                selectedItem.getSpriteId());
                        GameCanvas.drawAnimation(g, itemSprite);
                        itemSprite = null;
                    }
                }
                selectedItem = menu.current();
                if (selectedItem == null) {
                    break;
                }
                // The sockets of the highlighted item show their icons in cells 11 onward and
                // their names in cells 15 onward.
                for (int i = 0; i < selectedItem.gems.length; i++) {
                    drawItemSprite(5,
                            i + 11,
                            Item.getBase(
                                    (short) 1,
                                    selectedItem.gems[i]));
                    GameCanvas.drawAnimation(g, itemSprite);
                    itemSprite = null;
                    short[] r = StartupTask.layoutRect(
                            5, i + 15);
                    Panel.drawText(g,
                            Item.getNameOf(
                                    (short) 1,
                                    selectedItem.gems[i]),
                            36, r);
                }
                return;
            }

            case 1: {
                drawLayer(g, 5);
                drawLayer(g, 10);
                if (selectedItem != null) {
                    for (int i = 0; i < selectedItem.gems.length; i++) {
                        // Locked sockets (-2) get no frame or icon, only their name.
                        if (selectedItem.gems[i] != -2) {
                            StartupTask.drawFrame(g, 10,
                                    i + 3);
                            drawItemSprite(10,
                                    i + 3,
                                    Item.getBase(
                                            (short) 1,
                                            selectedItem.gems[i]));
                            GameCanvas.drawAnimation(g, itemSprite);
                            itemSprite = null;
                        }
                        short[] r = StartupTask.layoutRect(10,
                                i + 7);
                        Panel.drawText(g,
                                Item.getNameOf(
                                        (short) 1,
                                        selectedItem.gems[i]),
                                36, r);
                    }
                }
                StartupTask.drawFrame(g, 10,
                        13 + cursorIndex);

                ResourceLoader.overlays = GameData.spriteLayer;
                short[] r = StartupTask.layoutRect(10, 2);
                // effectPlayer.animate returns the next frame, which previewFrame keeps for the
                // following render. The animation is centred horizontally on the bottom edge of
                // cell 2.
                previewFrame = player.effectPlayer.animate(g,
                        3, previewFrame,
                        r[0] + (r[2] >> 1) - StartupTask.offsetX,
                        r[1] + r[3] - StartupTask.offsetY,
                        false, player.effectData);

                if (confirmDestroy) {
                    Util.drawMessageBox(g,
                            "Nhất định phá hủy bảo thạch sao?",
                            "Xác nhận", "Trở về", 14089984, 0);
                } else if (slotLocked) {
                    Util.drawMessageBox(g, "Hang này chưa mở được!",
                            null, "Trở về", 14089984, 0);
                }
                break;
            }

            case 2: {
                drawLayer(g, 5);
                drawLayer(g, 11);
                int itemCount2 = Math.min(menu.visibleRows(),
                        menu.count());
                drawGauge(g, 11, 17,
                        menu.count(),
                        menu.visibleRows(),
                        menu.selectedIndex(), 16711680);
                if (menu.count() > 0) {
                    StartupTask.drawFrame(g, 11,
                            7 + menu.cursorRow());
                }
                if (itemCount2 != 0) {
                    for (int i = 0; i < itemCount2; i++) {
                        Item e = menu.itemAt(i + menu.scrollOffset());
                        short[] r = StartupTask.layoutRect(
                                11, 11 + (i << 1));
                        int textWidth = Panel.measureWidth(g,
                                e.getName(), 36, r,
                                r[2] - 40);
                        textWidth += 3;
                        r[0] += textWidth;
                        r[2] -= textWidth;
                        Panel.drawText(g,
                                new StringBuffer(String.valueOf(e.getRank())).toString(),
                                40, r);
                        drawItemSprite(11,
                                10 + (i << 1),
                                e.getSpriteId());
                        GameCanvas.drawAnimation(g, itemSprite);
                        itemSprite = null;
                    }
                } else {
                    // An empty gem list shows the no-gem text in cell 13.
                    Panel.drawText(g,
                            "Không đủ bảo thạch",
                            33, StartupTask.layoutRect(11, 13));
                }
                if (menu.current() == null) {
                    break;
                }
                StartupTask.drawLabel(g,
                        menu.current().getDescription(), 11,
                        16, 0, 14089984, -1,
                        16);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Draws four achievements from pageOffset, each with a completed or pending suffix, then the
     * condition and reward of the highlighted one in cell 15.
     */
    private static void drawAchievements(Graphics g) {
        drawLayer(g, 6);
        // The gauge is given pageOffset rather than the selected row, so it follows the page.
        drawGauge(g, 6, 16, Achievements.completed.length,
                4, pageOffset, 16711680);
        StartupTask.drawFrame(g, 6,
                6 + cursorIndex);
        for (int i = 0; i < 4; i++) {
            int index = i + pageOffset;
            itemText = Achievements.nameOf((byte) index);
            short[] r = StartupTask.layoutRect(6,
                    i + 11);
            Panel.drawText(g,
                    new StringBuffer(String
                            .valueOf(itemText))
                            .append(
                                    Achievements.completed[index]
                                            ? "(đã h.thành)"
                                            : "(chưa h.thành)")
                            .toString(),
                    36, r);
        }
        itemText = new StringBuffer("Điều kiện hoàn thành: ")
                .append(Achievements.conditionOf((byte) (pageOffset + cursorIndex)))
                .append("&phần thưởng: ")
                .append(Achievements.rewardOf((byte) (pageOffset + cursorIndex)))
                .toString();
        StartupTask.drawLabel(g, itemText,
                6, 15, 20, 62203,
                -1, 0);
    }

    public static void drawRankScreen2(Graphics g) {
        drawLayer(g, 17);
    }

    /**
     * Draws layer 25 with the frame at cell 4 + cursorIndex and the three labels in cells 8 to 10,
     * the same cells that handleTouch tests.
     */
    private static void drawMenuList(Graphics g) {
        drawLayer(g, 25);
        StartupTask.drawFrame(g, 25,
                4 + cursorIndex);
        for (int i = 0; i < actionLabels.length; i++) {
            StartupTask.drawLabel(g,
                    actionLabels[i], 25,
                    i + 8, 17, 14089984, -1, 0);
        }
    }
}
