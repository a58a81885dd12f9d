/*
 * Runs the whole game on one MIDP full-screen canvas. The constructor loads shared data and starts
 * a thread whose run loop repaints about every 50 ms, and paint, through drawState, switches on
 * sceneId. Each scene first updates, then draws only if the scene did not change meanwhile.
 * setScreen is how scenes change: it frees what the old scene held and prepares the new one, and
 * map loading in scene 3 is spread over a hundred frames. Up to 80 actors live in fixed slots
 * threaded into an active list and a free list; updateActorsView spawns and despawns map templates
 * as the camera view moves, and drawActors sorts the active ones by draw order. Key handlers turn
 * key codes into action bits in InputState, touch handlers mostly turn taps into key presses, and
 * scene code reads InputState during paint; nearly all state is static and shared with scripts and
 * other classes.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.Actor;
import unnamed.Animation;
import unnamed.Camera;
import unnamed.Enemy;
import unnamed.GameData;
import unnamed.Hero;
import unnamed.InputState;
import unnamed.Loader;
import unnamed.Map;
import unnamed.MapLoader;
import unnamed.Menu;
import unnamed.Panel;
import unnamed.Quest;
import unnamed.QuestTable;
import unnamed.ResourceLoader;
import unnamed.SaveManager;
import unnamed.Script;
import unnamed.SoundManager;
import unnamed.Startup;
import unnamed.StartupTask;
import unnamed.TextPainter;
import unnamed.TextResources;
import unnamed.UiPanel;

/**
 * Serves as both the screen and the game loop: the constructor hands this object to a new Thread,
 * and run drives repaint, so each frame's update and drawing both happen inside paint, which
 * serviceRepaints waits for.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

	/**
	 * The hero; resetActors keeps one instance across map loads and puts it in actor slot 0.
	 */
	public static Hero					player;
	/**
	 * Current scene number; every branch of drawState and many handlers key on it, and changing it
	 * through setScreen is what runs the teardown and setup steps.
	 */
	public static int					sceneId;
	/**
	 * Scene left by the last setScreen; teardown switches on it, the menu exit checks it for 7 and
	 * advanceMapPath returns to it from scene 19.
	 */
	public static int					prevSceneId;
	/**
	 * Graphics from the latest paint call; setScreen for scene 18 reads its font, so that scene
	 * can only be entered after a first paint.
	 */
	public static Graphics				graphics;
	public static DirectGraphics		directGraphics;
	public static boolean				loaded					= false;
	/**
	 * Frames spent in the current scene, reset by setScreen; the logo scene uses it to time the
	 * three logos.
	 */
	private static int					frameCounter;
	public static ImageDrawer			imageDrawer				= ImageDrawer.getInstance();
	public static GameData				data					= GameData.getInstance();
	public static Map					mapRenderer;
	private static String[]				textLines;
	private static GameCanvas			instance;
	/**
	 * Remaining time of a countdown in milliseconds, shown while showPlayTime is set; paintScene
	 * subtracts 50 per frame unless timePaused, and a negative value ends in scene 23.
	 */
	public static int					playMillis				= 0;
	public static boolean				showPlayTime			= false;
	public static boolean				timePaused				= false;

	/******************** Logo **********************/
	private static Image				currentLogo;
	private static Image				logo1;
	private static Image				logo2;
	private static Image				logo3;

	/******************** Main menu **********************/
	// Index of the currently selected menu item
	private static short				menuIndex				= 0;
	/**
	 * Menu entries by index, which the scene 2 switch turns into actions; null entries are skipped
	 * when moving, painting and hit-testing, and entry 2 is drawn as text while the others come
	 * from rows of menuImage.
	 */
	static String[]						menuItems				= { "Bắt đầu chơi", "Tiếp tục chơi", null, "Tùy chọn", "Trợ giúp", "Quay về", "Quay lại" };
	// Currently opened menu state
	private static byte					menuState				= 0;
	// Index of the selected menu item saved
	private static short				menuIndexSaved			= 0;
	/**
	 * Whether a save existed when the menu opened; starting a new game asks for overwrite
	 * confirmation only when it is set.
	 */
	private static boolean				hasSave					= false;
	/**
	 * Set when continuing fails to load; while set the menu only waits for 8192 and shows
	 * noSaveMessage.
	 */
	private static boolean				noSaveShown;
	private static String				noSaveMessage			= "Không có dữ liệu lưu!";
	private static Menu					currentPanel			= null;
	private static Image				menuImage				= null;
	private static Image				cursorImage				= null;
	/**
	 * Size of one item row in the menuImage strip; column 0 holds the selected look and the column
	 * at x itemWidth the normal look.
	 */
	private static byte					itemHeight				= 21;
	private static int					itemWidth				= 71;

	/**
	 * Text pages for the help and about screens, ten lines each; paintText recomputes pageCount
	 * every frame from textLines.
	 */
	private static int					pageCount;
	private static int					pageIndex				= 0;
	/**
	 * Progress of map loading in scene 3, from 0 to 100; particular values trigger particular
	 * loading steps.
	 */
	private static int					loadStep;

	/******************** Camera **********************/
	public static int					cameraSpeed				= 1280;
	/**
	 * Camera glide state for scene 17, in 1/256 pixel: per-step deltas, target and current
	 * position, and the steps left.
	 */
	private static int					cameraDx;
	private static int					cameraDy;
	public static int					cameraTargetX;
	public static int					cameraTargetY;
	private static int					cameraX;
	private static int					cameraY;
	private static int					cameraSteps;

	/**
	 * Chooses how scene 3 finishes loading: 0 starts a new game, 1 restores the loaded save, 2
	 * enters at the spawn point stored by activateMap.
	 */
	private static byte					nextState;

	/**
	 * Set on a map load when GameData flag bit 1 is on; drawHud draws nothing while it is set.
	 */
	public static boolean				inTransition			= false;

	/******************** Tips **********************/
	private static final String			TIP_TEXTS[]				= { "Trong lúc nhảy nhấn tiếp nút 5 để nhảy kép", "Khi có vũ khí, trang bị, trang sức, mua bí kíp tương ứng ở cửa hàng rồi vào menu để chế tạo",
			"Khảm đá để nâng cao uy lực của vũ khí, trang bị. Trang bị phải đang mặc mới có thể khảm đá.", "Vũ khí khác nhau có các kỹ năng khác nhau", "Khi được thăng cấp nên kịp thời đổi mới trang bị để có thể đạt được khả năng sát thương cao hơn",
			"Chế tạo vũ khí càng cao cấp thì yêu cầu độ thuần thục càng cao. Chế tạo liên tục có thể tăng độ thuần thục.", "Đạt được các thành tựu liệt kê trong mục Thành tựu sẽ có phần thưởng",
			"Trang bị được chế tạo từ các vật phẩm rơi ra lúc giết quái vật", "Nên mua tất cả các bí kíp của thợ rèn" };

	private static Image				loadingImage;
	private static Image				deathImage				= null;
	private static Image				needSoundImage;
	private static Image				yesImage;
	private static Image				noImage;
	private static Image				hintImage				= null;

	/******************** Dialog **********************/
	public static short					dialogType;
	/**
	 * Dialog parameters filled in before setScreen(15) or setScreen(1): speaker, portrait side and
	 * action, text index, and the cutscene animation and its action.
	 */
	public static short					dialogActorId;
	public static short					portraitSide;
	public static short					portraitAction;
	public static short					dialogIndex;
	public static short					cutsceneAnimId;
	public static short					cutsceneAction;

	private static Actor				dialogActor;
	private static String				dialogText;
	private static short				dialogSigns[];
	private static int					dialogTextColor;
	private static int					dialogColorSaved;
	/**
	 * Start and end character indexes of the page being shown; the drawing methods lower dialogEnd
	 * when the box runs out of lines, and the next page starts there.
	 */
	private static int					dialogStart;
	private static int					dialogEnd;
	/**
	 * Box rectangles hold an unused entry 0, then x, y, width and height.
	 */
	private static int					dialogBox[];
	private static int					textBox[];
	/**
	 * Frames counted by updateText before an automatic advance of a type 2 dialog.
	 */
	private static int					autoAdvanceCounter;
	public static int					turnIndex;

	/**
	 * Option menu for scene 18: selected row, choice texts, question text, the question's sign
	 * table, and below the visible row count, total rows and first shown row.
	 */
	private static int					optionIndex;
	private static String				optionTexts[];
	private static String				optionText;
	public static byte					optionSetIndex;
	private static short				optionSigns[];
	private static byte					optionVisible;
	private static byte					optionLast;
	private static byte					optionScroll;

	private static Animation			dialogPortrait;

	public static boolean				showingMessage			= false;
	public static boolean				exiting					= false;
	/**
	 * Raw key code of the key last pressed, cleared on release; the shop scene passes it on every
	 * frame.
	 */
	static int							lastKey;
	/**
	 * Run loop condition; once false the thread leaves its loop and destroys the MIDlet.
	 */
	public static boolean				running					= true;
	private static long					lastTickMillis			= 0L;

	/**
	 * Animation ids computed at load step 5: loadIds for the new map, loaded at step 59, and
	 * unloadIds for the previous map, freed at step 10.
	 */
	private static int					loadIds[];
	private static int					unloadIds[];
	/**
	 * Map whose animation ids were listed at the last load, or -1 after resetGame, in which case
	 * load step 5 builds no unload list.
	 */
	private static int					loadedMapId				= -1;
	/**
	 * Map that the next load in scene 3 builds; setSceneMap sets it before opening that scene.
	 */
	public static int					currentMap				= 0;
	public static String[]				noticeTexts;

	/******************** Actors **********************/
	public static int					actorNext[];
	private static int					prevActor[];
	public static int					headActor;
	private static int					freeActor;
	/**
	 * Links of the draw list built by drawActors each frame, kept apart from actorNext so sorting
	 * leaves the active list untouched.
	 */
	private static int[]				drawNext;
	/**
	 * Next slot to visit, read before an actor runs so that actor can leave the active list
	 * meanwhile; drawActors reuses it to walk the draw list.
	 */
	public static int					iterNext;
	/**
	 * Per map template, the slot of its spawned actor or -1.
	 */
	public static short[]				actorSlot;
	/**
	 * Per map template, the 512-pixel cell mask of its bounds from getMask, a quick filter before
	 * the exact view test.
	 */
	public static long[]				actorMask;
	public static Actor					actors[]				= new Actor[80];
	/**
	 * Class id for the next spawn with a negative template index, set by setPendingClass and
	 * cleared once spawnActor uses it; -1 when none.
	 */
	private static int					pendingClassId;
	public static boolean				showMinimap;

	private static String[]				locationNames;
	private static boolean				firstFrame;

	/**
	 * Running path sequence: index into the path tables or -1, the frame within it, a sub-frame
	 * counter, the actor whose slot clearMapTarget deactivates, and the actor the camera may
	 * follow.
	 */
	public static int					pathMapIndex;
	public static int					pathIndex;
	public static int					pathStep;
	public static int					pathActor;
	public static Actor					pathFocusActor;

	/**
	 * Spawn point and facing stored by activateMap for a load with nextState 2.
	 */
	private static int					spawnX;
	private static int					spawnY;
	private static int					spawnFacing;
	private static boolean				battleFlag;

	/**
	 * Saved actor states across maps, keyed by the decimal string of a packed id built in
	 * storeState.
	 */
	public static Hashtable				stateCache;

	/******************** HUD **********************/
	private static Image[]				hudImages;
	private static Image				smallNumImage;
	private static Image				goldNumImage;
	private static Image				goldImage;
	private static Image				arrowImage;
	private static Image				mapIcon;
	private static boolean				paused;
	private static Image				pauseImage;

	/**
	 * Touch rectangles as x0, y0, x1, y1 plus a fifth value that some touch branches copy into
	 * menuIndex.
	 */
	private static short				buttonRects[][];

	/******************** Quest ********************/
	public static int					questGroupIndex;
	/**
	 * Quest screen state: the group shown, the first listed quest and the highlighted row among
	 * three, plus flags that pick which popup or notice is current.
	 */
	private static QuestTable			questGroup;
	private static int					questPage;
	private static int					questRow;
	private static boolean				questAsking;
	// 0: accept, 1: decline
	private static int					questChoiceSel;
	private static boolean				questAcceptedNotice;
	private static boolean				questCompletedNotice;
	private static boolean				questPicking;
	private static boolean				questCompleteShown;
	private static boolean				questRewardShown;
	/**
	 * Quest layout boxes in the same unused-first layout as dialogBox: popup box, main text box
	 * and centered list box.
	 */
	private static int[]				questBoxRect;
	private static int[]				mainBoxRect;
	private static int[]				narrowBoxRect;
	/**
	 * Vertical offset of the scrolling quest text, lowered by 2 per frame and reset to the box
	 * height once the text has scrolled past.
	 */
	private static int					textScrollY;
	private static String				questPrompt;

	/******************** Font **********************/
	private static Font					smallFont;

	/**
	 * Overlay message drawn by paint over or instead of the scene; dialogKind picks timing and
	 * colors, dialogTimer counts frames and dialog_bounds holds x, y, width, height.
	 */
	private static boolean				dialogShown;
	private static String				dialogMessage;
	private static byte					dialogKind;
	private static byte					dialogTimer;
	private static short[]				dialog_bounds;

	/**
	 * Set while the menu asks whether to overwrite the save before a new game.
	 */
	private static boolean				confirmOverwrite;
	private static String				newGameWarning;

	/**
	 * Cutscene animation for scene 1, and one slot for a full-screen effect started by
	 * playClassEffect.
	 */
	private static Animation			cutsceneAnim;
	private static Animation			effectAnims[];
	/**
	 * Tutorial notice: while set, paint draws text from noticeActor and keyPressed may hold back
	 * keys the current step does not ask for.
	 */
	public static boolean				showingNotice;
	public static Actor					noticeActor;
	/**
	 * Flashing text color of the notice, toggled every few frames, and the frame counter for it.
	 */
	private static int					noticeColor;
	private static int					noticeTimer;
	/**
	 * Size passed to GameShop.paint in scene 24.
	 */
	private static short				shopPanelWidth;
	private static short				shopPanelHeight;
	/**
	 * Game-over menu position, option texts and whether the return-to-menu confirmation is shown.
	 */
	private static int					gameOverX;
	private static int					gameOverY;
	private static String				gameOverOptions[];
	private static boolean				gameOverShown;

	static {
		// The three link arrays match the 80 slots of actors.
		actorNext = new int[80];
		prevActor = new int[80];
		drawNext = new int[80];
		Map.init();
		pendingClassId = -1;
		showMinimap = false;
		locationNames = new String[] { "Đào Hoa Lâm Đạo", "Nhàn Hạc Hậu Sơn", "Nhàn Hạc Sơn", "Nhàn Hạc Quan", "Băng Tinh Động", "Cấm Kỵ Sâm Lâm", "Cấm Kỵ Sâm Lâm", "Cấm Kỵ Sâm Lâm", "Cấm Kỵ Sâm Lâm",
				"Tê Phượng Sơn", "Tê Phượng Sơn", "Tê Phượng Sơn", "Chú Động", "Chú Động", "Chú Động", "Phong Tuyết Cao nguyên", "Phong Tuyết Cao nguyên", "Phong Tuyết Cao nguyên", "Đào nguyên Tiên cảnh",
				" ", "Đại địa đồ" };
		firstFrame = true;
		stateCache = new Hashtable();
		smallNumImage = null;
		goldNumImage = null;
		goldImage = null;
		arrowImage = null;
		mapIcon = null;
		paused = false;
		pauseImage = null;
		// Rows 2 to 8 are the 22-pixel menu rows that pointerPressed matches against the visible
		// menu items, and rows 13 and 14 are the two message box buttons.
		buttonRects = new short[][] { { 0, 295, 40, 320, 0 }, { 200, 295, 240, 320, 0 }, { 60, 81, 180, 103, 0 }, { 60, 103, 180, 125, 0 }, { 60, 125, 180, 147, 0 }, { 60, 147, 180, 169, 0 },
				{ 60, 169, 180, 191, 0 }, { 60, 191, 180, 213, 0 }, { 60, 213, 180, 235, 0 }, { 100, 106, 139, 123, 0 }, { 98, 130, 142, 143, 1 }, { 85, 296, 120, 311, 0 },
				{ 123, 297, 150, 314, 1 }, { 11, 190, 42, 210, 0 }, { 196, 190, 230, 210, 0 } };
		questBoxRect = new int[] { 0, 45, 125, 150, 70 };
		mainBoxRect = new int[] { 0, 4, 236, 232, 80 };
		// Centered list box twelve characters wide, three lines plus 8 pixels tall but at least
		// 64, centered on y 160; with charWidth 12 that is x 48 and width 144.
		narrowBoxRect = new int[] { 0, (240 - 12 * TextResources.charWidth) / 2, 160 - Math.max(TextResources.lineHeight * 3 + 8, 64) / 2, 240 - (240 - 12 * TextResources.charWidth),
				Math.max(TextResources.lineHeight * 3 + 8, 64) };
		questPrompt = "Bạn có muốn nhận nhiệm vụ này?";
		dialogShown = false;
		dialogMessage = null;
		dialogKind = -1;
		dialogTimer = 0;
		dialog_bounds = new short[4];
		newGameWarning = "Tạo mới sẽ xóa hết dữ liệu đã lưu!";
		effectAnims = new Animation[1];
		showingNotice = false;
		noticeActor = null;
		noticeColor = 3143407;
		noticeTimer = 0;
		shopPanelWidth = 160;
		shopPanelHeight = 190;
		gameOverOptions = new String[] { "Tiếp tục chơi", "Trở về menu chính" };
		gameOverShown = false;
	}

	/**
	 * Loads shared data before starting the thread, and calls setScreen(0) first so the first
	 * frame shows the logos.
	 */
	public GameCanvas() {
		lastTickMillis = System.currentTimeMillis();
		data.init();
		setScreen(0);
		Script.init();
		GameData.loadStrings();
		GameData.loadActors();
		new StartupTask();
		Startup.init();
		SoundManager.enabled = false;
		instance = this;
		new GameShop();
		GameTexts.load();

		// From here run repaints every frame; Loader and SoundManager are initialized after the
		// thread is already running.
		new Thread(this).start();

		Loader.init();

		SoundManager.init();
	}

	/**
	 * Switches scenes in two steps, releasing what the old scene held and then setting up the new
	 * one, and finally asks the map to redraw. Ignored while exiting. frameCounter restarts so
	 * per-scene timers begin at zero.
	 */
	public static void setScreen(int screen) {
		if (exiting) {
			return;
		}
		prevSceneId = sceneId;
		frameCounter = 0;
		switch (prevSceneId) {
			case 0:
				logo1 = null;
				logo2 = null;
				logo3 = null;
				currentLogo = null;
				break;
			case 1:
				cutsceneAnim = null;
				ResourceLoader.unload(new int[] { cutsceneAnimId }, GameData.cutsceneAnimations, GameData.cutsceneImages);
				break;
			case 2:
				// Going from the menu to scene 24 keeps the menu images loaded and the panel
				// active.
				if (screen != 24) {
					menuImage = null;
					cursorImage = null;
					currentPanel.setActive(false);
				}
				break;
			case 3:
				// Leaving the loading scene restarts the sound that entering it stopped, and drops
				// the overlay message, the loading image and UI panels.
				if (SoundManager.enabled) {
					SoundManager.play();
				}
				hideDialog();
				loadingImage = null;
				UiPanel.release();
				break;
			case 7:
				gameOverShown = false;
				UiPanel.close(UiPanel.primary);
				break;
			case 14:
				InputState.clear();
				UiPanel.remove(UiPanel.primary);
				UiPanel.remove(UiPanel.secondary);
				break;
			case 15:
				if (dialogActor != null) {
					dialogActor = null;
				}
				dialogText = null;
				dialogSigns = null;
				dialogBox = null;
				if (dialogPortrait != null) {
					dialogPortrait.release();
					dialogPortrait = null;
				}
				break;
			case 16:
				Script.running = false;
				InputState.clear();
				break;
			case 18:
				InputState.clear();
				UiPanel.remove(UiPanel.primary);
				UiPanel.remove(UiPanel.secondary);
				break;
			case 20:
				GameScreens.onLeave();
				System.gc();
				break;
			case 24:
				// Leaving scene 24 points ResourceLoader.overlays back at GameData.images.
				ResourceLoader.overlays = GameData.images;
				break;
			default:
				break;
		}
		sceneId = screen;
		switch (screen) {
			case 0:
				logo1 = Util.loadImage("logo_1");
				logo2 = Util.loadImage("logo_2");
				logo3 = Util.loadImage("logo_3");
				currentLogo = logo1;
				break;
			case 1:
				// Cutscene setup: the whole text is one page range, then the cutscene animation is
				// loaded from the resource file and started on cutsceneAction.
				dialogText = Script.texts[dialogIndex];
				dialogSigns = Script.textSigns[dialogIndex];
				dialogStart = 0;
				dialogEnd = dialogText.length();
				dialogColorSaved = 16777215;
				dialogBox = new int[] { 0, 0, 260, 240, 55 };
				ResourceLoader.load("/bin/res.bin", new int[] { cutsceneAnimId }, GameData.cutsceneAnimations, GameData.cutsceneImages);
				(cutsceneAnim = new Animation(GameData.cutsceneAnimations[cutsceneAnimId])).setAction(cutsceneAction);
				break;
			case 2:
				menuImage = Util.loadImage("mm");
				cursorImage = Util.loadImage("ms");
				menuState = 0;
				// Preselects the second item when a save exists, so continuing is one confirm
				// away.
				menuIndex = (short) ((hasSave = SaveManager.hasSave()) ? 1 : 0);
				break;
			case 3: {
				if (SoundManager.enabled) {
					SoundManager.stop();
				}
				// A random tip, wrapped to 180 pixels, is shown during loading.
				int tipIndex = Util.random(0, TIP_TEXTS.length - 1);
				textLines = null;
				textLines = Util.wrapText(TIP_TEXTS[tipIndex], TextResources.plainFont, 180);
				// HUD images are loaded once and kept across map loads; only missing ones are
				// loaded again.
				if (hudImages == null) {
					hudImages = new Image[4];
				}
				if (arrowImage == null) {
					arrowImage = Util.loadImage("xiaojiantou");
				}
				if (smallNumImage == null) {
					smallNumImage = Util.loadImage("smallnum");
				}
				if (goldImage == null) {
					goldImage = Util.loadImage("gold");
				}
				if (goldNumImage == null) {
					goldNumImage = Util.loadImage("goldnum");
				}
				if (hudImages[0] == null) {
					hudImages[0] = Util.loadImage("hp");
				}
				if (hudImages[1] == null) {
					hudImages[1] = Util.loadImage("mp");
				}
				if (hudImages[2] == null) {
					hudImages[2] = Util.loadImage("exp");
				}
				if (hudImages[3] == null) {
					hudImages[3] = Util.loadImage("ui");
				}
				if (mapIcon == null) {
					mapIcon = Util.loadImage("smap");
				}
				loadStep = 0;
				if (loadingImage == null) {
					loadingImage = Util.loadImage("loading_1");
				}
				break;
			}
			case 4:
				// Entering play unlocks hero control and loads the hint image that drawHud shows.
				Hero.controlLocked = false;
				ResourceLoader.overlays = GameData.images;
				if (hintImage == null) {
					hintImage = Util.loadImage("tishi");
				}
				break;
			case 7:
				gameOverShown = false;
				menuIndex = 0;
				gameOverX = 60;
				// Centers the option box vertically: each option takes lineHeight + 5 pixels and
				// the box adds 10; with lineHeight 16 and two options the top is (320 - 42 - 20) /
				// 2 = 129.
				gameOverY = (320 - gameOverOptions.length * (TextResources.lineHeight + 5) - 20) / 2;
				UiPanel.primary = UiPanel.open(gameOverX, gameOverY, 120, gameOverOptions.length * (TextResources.lineHeight + 5) + 10, 1, -1879048192, 3);
				break;
			case 14:
				InputState.clear();
				// questGroupIndex counts from 1, so group 1 is QuestTable.groups[0].
				questGroup = QuestTable.groups[questGroupIndex - 1];
				questPage = 0;
				questRow = 0;
				UiPanel.primary = UiPanel.open(mainBoxRect[1], mainBoxRect[2], mainBoxRect[3], mainBoxRect[4], 6, UiPanel.frameColor, 3);
				// Starts the scroll with the text just below the box.
				textScrollY = mainBoxRect[4];
				UiPanel.secondary = UiPanel.open(narrowBoxRect[1], narrowBoxRect[2], narrowBoxRect[3], narrowBoxRect[4], 6, UiPanel.frameColor, 3);
				break;
			case 15: {
				// Dialog setup: the speaker actor is looked up, the text and its sign table come
				// from Script, and a portrait is created only if an action was given, a portrait
				// animation exists and none is already alive.
				dialogActor = Script.findActor(dialogActorId);
				dialogText = Script.texts[dialogIndex];
				dialogSigns = Script.textSigns[dialogIndex];
				short action;
				if ((action = portraitAction) != -1 && GameData.portraitAnimation >= 0) {
					short animId = GameData.portraitAnimation;
					int portraitX = 32;
					// Side 1 puts the portrait near the right edge instead of the left.
					if (portraitSide == 1) {
						portraitX = 208;
					}
					if (dialogPortrait == null && GameData.animations[animId] != null) {
						dialogPortrait = new Animation(GameData.animations[animId], portraitX, 247, action);
					}
				}
				dialogStart = 0;
				dialogEnd = dialogText.length();
				dialogTextColor = 16777215;
				// Types 0, 2 and 3 use a box at the bottom, type 1 a box in the middle; each
				// branch requests a redraw itself and returns.
				switch (dialogType) {
					case 0:
					case 2:
					case 3:
						UiPanel.primary = UiPanel.open(4, 248, 232, 64, 6, UiPanel.frameColor, 3);
						dialogBox = new int[] { 0, 4, 248, 232, 64 };
						Map.redraw = true;
						return;
					case 1:
						UiPanel.primary = UiPanel.open(8, 120, 224, 80, 6, UiPanel.frameColor, 3);
						dialogBox = new int[] { 0, 8, 120, 224, 80 };
						Map.redraw = true;
						return;
					default:
						Map.redraw = true;
						return;
				}
			}
			case 17: {
				// Camera.x and Camera.y are the top-left corner; adding half of the 240 by 320
				// screen gives the view center, shifted into 1/256 pixel.
				cameraX = Camera.x + 120 << 8;
				cameraY = Camera.y + 160 << 8;
				// Splits the step length into x and y parts along the direction to the target.
				int angle = Util.angle(cameraTargetX - cameraX, cameraTargetY - cameraY);
				cameraDx = Util.cos(cameraSpeed, angle);
				cameraDy = Util.sin(cameraSpeed, angle);
				if (cameraSpeed <= 0) {
					cameraSpeed = 1280;
				}
				// cameraSpeed is the step length in 1/256 pixel. For example, 100 px at 1280 (5 px
				// per step) takes 20 steps.
				cameraSteps = Util.distance(Math.abs(cameraX - cameraTargetX) >> 8, Math.abs(cameraY - cameraTargetY) >> 8) / (cameraSpeed >> 8);
				break;
			}
			case 18: {
				optionText = GameData.optionQuestions[optionSetIndex];
				optionSigns = GameData.optionSignTable[optionSetIndex];
				optionTexts = GameData.optionChoices[optionSetIndex];
				dialogStart = 0;
				dialogEnd = optionText.length();
				optionVisible = (byte) optionTexts.length;
				optionLast = (byte) optionTexts.length;
				optionIndex = 0;
				optionScroll = 0;
				UiPanel.primary = UiPanel.open(4, 236, 232, 80, 6, UiPanel.frameColor, 3);
				dialogBox = new int[] { 0, 4, 236, 232, 80 };
				// Option box height is four font lines plus 8, at least 64, centered on y 160; for
				// a 16-pixel font that is 72 high starting at y 124.
				int height = Math.max((graphics.getFont().getHeight() << 2) + 8, 64);
				int top = 160 - height / 2;
				UiPanel.secondary = UiPanel.open(20, top, 200, height, 6, UiPanel.frameColor, 3);
				textBox = new int[] { 0, 20, top, 200, height };
				InputState.clear();
				break;
			}
			case 20:
				GameScreens.onEnter();
				break;
			default:
				break;
		}
		Map.redraw = true;
	}

	/**
	 * Makes panel the menu panel, whose state and sprite drive the menu's opening and closing, and
	 * opens scene 2.
	 */
	public static void setPanel(Menu panel) {
		currentPanel = panel;
		setScreen(2);
	}

	/**
	 * Starts over from map 0 as a new game: flags whose mode is nonzero and all quest states are
	 * cleared, the countdown is stopped, stored map states are dropped and loadedMapId -1 means no
	 * unload list is built.
	 */
	public static void resetGame() {
		loadedMapId = -1;

		for (int i = 0; i < Script.flags.length; i++) {
			if (Script.flagModes[i] != 0) {
				Script.flags[i] = 0;
			}
		}

		for (int i = 0; i < Quest.all.length; i++) {
			if (Quest.all[i] != null) {
				Quest.all[i].state = 0;
			}
		}
		showPlayTime = timePaused = false;

		stateCache.clear();
		nextState = 0;
		setSceneMap(0);
	}

	/**
	 * Moves the selection by one with wrap-around when 10 or 5 is pressed, skipping null entries.
	 * With seven items and index 1, moving forward lands on 2, which is null, and then on 3.
	 */
	private static short selectMenuItem(String[] items, short currentIndex) {
		if (InputState.isPressed(10)) {
			currentIndex = (short) ((currentIndex + 1) % (items.length));

			while (items[currentIndex] == null) {
				currentIndex = (short) ((currentIndex + 1) % (items.length));
			}
		} else if (InputState.isPressed(5)) {
			currentIndex = (short) ((currentIndex - 1 + items.length) % (items.length));

			while (items[currentIndex] == null) {
				currentIndex = (short) ((currentIndex - 1) % items.length);
			}
		}

		return currentIndex;
	}

	private static void restoreMenuSelection() {
		menuState = 0;
		menuIndex = menuIndexSaved;
	}

	/**
	 * Wraps text to 220 pixels and switches the menu to the paged text view on its first page.
	 */
	static void showText(String text) {
		textLines = null;
		textLines = Util.wrapText(text, TextResources.plainFont, 220);
		menuState = 2;
		pageIndex = 0;
	}

	/**
	 * Leaves the text view and restores the menu selection saved when the item was chosen.
	 */
	static void closeText() {
		textLines = null;
		menuState = 0;
		menuIndex = menuIndexSaved;
		pageIndex = 0;
	}

	/**
	 * Reads one key per frame: 8192 closes, while 8 and 4 move a page forward or back within
	 * range.
	 */
	static void scrollText() {

		if (InputState.isPressed(8192)) {
			closeText();
		} else if (InputState.isPressed(8)) {
			if (pageIndex < pageCount - 1)
				pageIndex++;
		} else if (InputState.isPressed(4)) {
			if (pageIndex > 0)
				pageIndex--;
		}
	}

	static void paintText(Graphics g) {

		fillScreen(g, 0x000000);

		pageCount = (textLines.length - 1) / 10 + 1;

		// A page index out of range is wrapped back into it.
		if (pageIndex >= pageCount || pageIndex < 0)
			pageIndex = (pageIndex + pageCount) % pageCount;

		int lineIndex = pageIndex * 10;

		for (int row = 0; row < 10 && lineIndex + row < textLines.length; row++) {
			Util.drawString(g, textLines[lineIndex + row], 120, 60 + ((TextResources.lineHeight + 3) * row), 33, 16764672, -1);
		}

		if (pageIndex != 0) {
			Util.drawString(g, "<<", 105, 295, 17, 16764672, -1);
		}

		if (pageIndex != pageCount - 1) {
			Util.drawString(g, ">>", 135, 295, 17, 16764672, -1);
		}
		drawSoftKeys(g, null, TextResources.softKeys[1], 16764672, 0);
	}

	/**
	 * Draws softkey labels along the bottom edge, the left one anchored top-left at x 0 and the
	 * right one top-right at x 240; a null label is skipped.
	 */
	private static void drawSoftKeys(Graphics g, String leftKey, String rightKey, int fontColor, int shadowColor) {
		g.setClip(0, 0, 240, 320);
		if (leftKey != null) {
			Util.drawString(g, leftKey, 0, 320 - TextResources.lineHeight, 20, fontColor, shadowColor);
		}
		if (rightKey != null) {
			Util.drawString(g, rightKey, 240, 320 - TextResources.lineHeight, 24, fontColor, shadowColor);
		}
	}

	/**
	 * Advances the scene 17 camera glide by one step per frame and hands over to script scene 16
	 * once the step count computed by setScreen is used up.
	 */
	private static void moveCamera() {
		if (cameraSteps == 0) {
			setScreen(16);
			return;
		}

		cameraSteps--;
		cameraX += cameraDx;
		cameraY += cameraDy;
		Camera.setPosition(cameraX >> 8, cameraY >> 8);
		updateFrame();
	}

	/**
	 * Prepares the actor system for a freshly loaded map: each slot gets a new Actor after its old
	 * sprite is released, slot 0 holds the reused hero, all slots are chained into the free list
	 * in order and the active list is empty.
	 */
	private static void resetActors() {
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null && actors[i].sprite != null) {
				actors[i].sprite.release();
				actors[i].sprite = null;
			}
			actors[i] = new Actor();
		}

		if (player == null) {
			player = new Hero();
		}

		player.sprite = null;
		actors[0] = player;

		if (Debug.enabled) {
			Debug.activeActors = 0;
		}

		for (int i = 0; i < 80; i++) {
			actorNext[i] = i + 1;
			prevActor[i] = i - 1;
			actors[i].slot = -1;
		}

		prevActor[0] = -1;
		actorNext[79] = -1;
		headActor = -1;

		freeActor = 0;

		// Every template starts unspawned and its cell mask is computed once here from its bounds,
		// so actorSlot and actorMask must already be sized for GameData.actorCount.
		for (int i = 0; i < GameData.actorCount; i++) {
			actorSlot[i] = -1;
			copyActorBounds(i, Actor.tempBounds);
			actorMask[i] = getMask(Actor.tempBounds);
		}

		Actor.sequence = 0;
		Camera.frozen = false;

		UiPanel.init();
		// spawnActor takes the first free slot, slot 0, for template 0.
		spawnActor(0, true);

		player.onActivate();
		Script.running = false;
		player.focusCamera();
		Camera.update(false);
		Script.dialogCount = 0;
		Script.activeCount = 0;
		firstFrame = true;

		// Clears the UI panel stack and input so nothing from the previous map carries over.
		UiPanel.stackTop = 0;
		UiPanel.stackSize = 0;
		InputState.clear();

		Map.reset();
		System.gc();
		GameScreens.player = player;
		// Spawns whatever templates are in view of the new camera position.
		updateActorsView();
	}

	/**
	 * One frame of play in scene 4: a world update, then either a fast-forward or the death
	 * handling.
	 */
	private static void updateTurn() {

		boolean pathActive = pathMapIndex >= 0;
		updateFrame();

		if (!player.dead && player.stats[0] > 0) {
			// While a path sequence runs and its focus actor's property 16399 is 0, pressing 4096
			// runs whole frames in a loop until the sequence ends.
			if (pathFocusActor != null && pathFocusActor.getProperty(16399) == 0 && pathActive && InputState.isPressed(4096)) {
				while (pathMapIndex >= 0 && pathIndex >= 0) {
					updateFrame();
				}
			}
		} else {
			// On death, unless purchases 1 and 3 are both owned, everything is released and death
			// scene 23 opens; otherwise the hero goes back to action 0 and GameShop item 3 is
			// selected.
			if (!GameShop.purchased[3] || !GameShop.purchased[1]) {
				releaseResources(true);
				setScreen(23);
				InputState.clear();
				return;
			}
			player.playAction(0, -1, true);
			GameShop.selectItem((byte) 3, false);
		}
	}

	private static void paintGame(Graphics g) {
		paintScene(g);
	}

	/**
	 * Draw order is map, back panels, actors, HUD, full-screen effect, panels, HudPainter, then
	 * top panels, so each layer covers the ones before it.
	 */
	private static void paintScene(Graphics g) {
		fillScreen(g, 0x000000);
		UiPanel.update();

		mapRenderer.draw(g, Camera.x, Camera.y);
		UiPanel.paintBack(g);

		drawActors(g);

		drawHud(g);
		// The single effect slot is drawn at the view center and freed once its animation reports
		// finished.
		for (int i = 0; i <= 0; i++) {
			if (effectAnims[0] != null) {
				effectAnims[0].setPosition(Camera.x + 120, Camera.y + 160);
				effectAnims[0].render(g, null);
				effectAnims[0].update();
				if (effectAnims[0].isFinished(4)) {
					effectAnims[0].setFlag(4);
					effectAnims[0] = null;
				}
			}
		}
		UiPanel.paintPanels(g);
		HudPainter.paint(g);
		UiPanel.paintTop(g);

		if (showPlayTime) {

			g.setClip(0, 0, 240, 320);
			long millis = playMillis;
			String str = "";
			long seconds;

			// Formats the remaining time: 3725000 ms is 3725 s, giving 1 hour and 125 s left, then
			// 2 minutes and 5 s left, then 5 seconds.
			if ((seconds = millis / 1000L) / 3600L > 0L) {
				str += seconds / 3600L + " giờ";
				seconds %= 3600L;
			}
			if (seconds / 60L > 0L) {
				str += seconds / 60L + " phân ";
				seconds %= 60L;
			}

			str += seconds + " giây";
			TextPainter.drawText(g, str, 235, 10, 24, 16777215);

			// 50 ms matches the run loop's frame time, so the countdown follows real time as long
			// as frames keep pace.
			if (!timePaused)
				playMillis = playMillis - 50;

			if (playMillis < 0) {
				showPlayTime = false;
				setScreen(23);
			}
		}
	}

	/**
	 * Scene 19 drives the path sequence every frame through advanceMapPath, without the camera
	 * branch of updateFrame.
	 */
	private static void updateWorld() {

		updateActorsView();
		advanceMapPath();
		mapRenderer.scroll(Camera.x, Camera.y, firstFrame);
		firstFrame = false;
	}

	private static void paintWorld(Graphics g) {

		paintScene(g);
	}

	/**
	 * Input for the option menu in scene 18: 1 and 2 move the selection with wrap-around and keep
	 * it inside the visible window, 8 pages through the question text, and 16384 stores the choice
	 * and returns to the script scene.
	 */
	private static void updateDialog() {

		updateActors();

		if (!UiPanel.ready) {
			return;
		}
		if (InputState.isPressed(1)) {
			optionIndex--;
			// Moving above the window scrolls it up; wrapping from the top jumps to the last
			// option with the window at its end.
			if (optionIndex < optionLast - optionVisible && optionScroll >= optionLast - optionVisible) {
				optionScroll--;
			}

			if (optionIndex == -1) {
				optionIndex = optionTexts.length - 1;

				optionScroll = (byte) (optionLast - optionVisible);
			}

			InputState.clear();
		} else if (InputState.isPressed(2)) {

			optionIndex++;
			if (optionIndex >= optionVisible && optionIndex <= optionLast && optionScroll + optionVisible < optionLast) {
				optionScroll++;
			}

			if (optionIndex == optionTexts.length) {
				optionIndex = 0;
				optionScroll = 0;
			}

			InputState.clear();
		}

		if (InputState.isPressed(8)) {

			if (dialogEnd == optionText.length()) {
				dialogStart = 0;
				dialogEnd = optionText.length();
			} else {
				dialogStart = dialogEnd;
				dialogEnd = optionText.length();
			}

			InputState.clear();
		}
		if (InputState.isPressed(16384) && optionIndex != -1) {
			// The choice is kept per option set in GameData.optionResults.
			GameData.optionResults[optionSetIndex] = optionIndex;

			setScreen(16);
			InputState.clear();
		}
	}

	/**
	 * Draws the scene, then the question one character at a time, outlined by drawing it offset
	 * one pixel in four directions, and the options below. Signs come in triples of position, kind
	 * and value: kind 0 breaks the line, 2 applies text style value, 3 resets to style 0.
	 */
	private static void drawDialog(Graphics g) {

		paintScene(g);

		if (!UiPanel.ready) {
			return;
		}

		int[] box = dialogBox;
		short[] sign = optionSigns;
		String text = optionText;
		int xx = box[1];
		int yy = box[2] + 3;

		int lineIndex = 0;
		g.setColor(dialogTextColor);
		g.setFont(TextResources.plainFont);

		int lineWidth = box[1] + box[3];
		// keep a margin so a space near the edge starts a new line
		int adjustedLineWidth = lineWidth - (g.getFont().stringWidth("nhungw"));

		for (int i = dialogStart; i < dialogEnd; i++) {
			boolean hasNewLine = false;
			int signIndex = 0;
			// Each character scans the whole sign table for entries at its position.
			for (int j = 0; j < (sign.length / 3); j++) {

				if (i == sign[signIndex]) {
					switch (sign[signIndex + 1]) {
						case 0:
							hasNewLine = true;
							break;
						case 1:
							break;
						case 2:
							int style = sign[signIndex + 2];
							g.setColor(textColorOf(style));
							g.setFont(fontOf(style));
							break;
						case 3:
							g.setColor(textColorOf(0));
							g.setFont(fontOf(0));
							break;
						default:
							System.out.println("matchDialogSign():no match the dialog text sign = " + sign[signIndex + 1]);
							break;
					}
				}
				signIndex += 3;
			}

			char ch = text.charAt(i);
			int charWidth;
			int nextX = xx + (charWidth = g.getFont().charWidth(ch));

			// A line breaks on a sign, when the character would pass the right edge, or at a space
			// inside the right margin kept by the extra width.
			if (hasNewLine || nextX > lineWidth || ((ch == ' ') && (nextX > adjustedLineWidth))) {
				lineIndex++;

				xx = box[1];
				if (ch == ' ') {
					nextX = xx;
				} else {
					nextX = xx + charWidth;
				}
				yy += TextResources.lineHeight;

				// Past four lines dialogEnd becomes this index, which also ends the loop, so the
				// next page starts at the first character that did not fit.
				if (lineIndex >= 4) {
					dialogEnd = i;
					continue;
				}
			}
			dialogColorSaved = g.getColor();

			// outline first, then the glyph itself
			g.setColor(65535);

			if (ch != ' ') {
				g.drawChar(ch, xx + 1, yy, 20);
				g.drawChar(ch, xx - 1, yy, 20);
				g.drawChar(ch, xx, yy + 1, 20);
				g.drawChar(ch, xx, yy - 1, 20);
			}

			g.setColor(0x000000);
			if (ch != ' ') {
				g.drawChar(ch, xx, yy, 20);
			}
			xx = nextX;

			// Reaching the last character marks the page as final; updateDialog then restarts from
			// the top on 8.
			if (i == text.length() - 1) {
				dialogEnd = text.length();
			}

		}
		drawOptionRows(g, textBox, 16777215, 0);
	}

	/**
	 * Draws options from optionScroll for optionVisible rows, one line apart, the selected one in
	 * a different color.
	 */
	private static void drawOptionRows(Graphics g, int[] box, int textColor, int shadow) {

		int xx = box[1];
		int yy = box[2] + 3;
		int width = box[3];

		for (int i = optionScroll; i < optionVisible + optionScroll; i++) {

			if (optionIndex == i) {
				Util.drawStringInWidth(g, optionTexts[i], xx, yy + TextResources.lineHeight * (i - optionScroll), width, TextResources.lineHeight, 65535, 0);
			} else {
				Util.drawStringInWidth(g, optionTexts[i], xx, yy + TextResources.lineHeight * (i - optionScroll), width, TextResources.lineHeight, 16777215, 0);
			}
		}
	}

	/**
	 * Updates every active actor, starting from the head of the list.
	 */
	public static void updateActors() {
		for (int slotId = headActor; slotId >= 0; slotId = iterNext) {

			// The next link is read before update so the actor may despawn itself without breaking
			// the walk.
			iterNext = actorNext[slotId];

			Actor actor = actors[slotId];

			actor.update();
		}
	}

	/**
	 * Input for scene 15. Type 2 dialogs advance on their own: after 19 frames without 16384 the
	 * bit 0x4000, which equals 16384, is set in InputState.keys and read by the check below.
	 */
	private static void updateText() {
		updateActors();

		if (!UiPanel.ready) {
			return;
		}

		switch (dialogType) {
			case 2:
				// auto-advance after a short delay
				if (InputState.isPressed(16384)) {
					autoAdvanceCounter = 0;
					break;
				}
				if (++autoAdvanceCounter > 18) {
					autoAdvanceCounter = 0;
					InputState.keys |= 0x4000;
				}
				break;
			default:
				break;
		}

		if (InputState.isPressed(16384)) {

			// On the last page 16384 closes the box and returns to the script scene; otherwise the
			// next page starts where drawing stopped, in the color the text had there.
			if (dialogEnd == dialogText.length()) {

				UiPanel.close(UiPanel.primary);

				setScreen(16);
			} else {
				dialogStart = dialogEnd;
				dialogEnd = dialogText.length();
				dialogTextColor = dialogColorSaved;
			}

			InputState.clear();
		}
	}

	/**
	 * Types 0 and 3 draw the portrait first, on side 1 mirrored with setDirection(-1) and with an
	 * arrow that bobs by a random 1 to 3 pixels; types 1 and 2 draw only text. Nothing is drawn
	 * until the panel reports ready.
	 */
	private static void paintDialog(Graphics g) {

		paintScene(g);
		switch (dialogType) {
			case 0:
			case 3:

				if (portraitSide == 0) {
					if (UiPanel.ready) {
						if (dialogPortrait != null) {
							drawAnimationFrame(g, dialogPortrait);
						}

						drawWrappedLines(g, 2, -1, dialogBox, -1);
						return;
					}
					break;
				}
				if (UiPanel.ready) {

					if (dialogPortrait != null) {
						dialogPortrait.setDirection(-1);
						drawAnimationFrame(g, dialogPortrait);
					}
					drawWrappedLines(g, 2, -1, dialogBox, -1);
					g.drawImage(arrowImage, 236, 312 - Util.random(1, 3), 40);
					return;
				}
				break;

			case 1:
			case 2:

				if (UiPanel.ready) {
					drawWrappedLines(g, 2, -1, dialogBox, -1);
				}

				break;

			default:
				break;
		}
	}

	/**
	 * Same wrapping as drawDialog but inset by 4 pixels, with plain glyphs and a line limit from
	 * linesLimit. Sign kind 1 switches to style 3's color and makes dialogActor show emote value -
	 * 1.
	 */
	private static void drawWrappedLines(Graphics g, int linesLimit, int unused1, int dialogBox[], int unused2) {

		int xx = dialogBox[1] + 4;
		int yy = dialogBox[2] + 4;

		int lineIndex = 0;
		g.setColor(dialogTextColor);
		g.setFont(TextResources.plainFont);

		int lineWidth = dialogBox[1] + dialogBox[3];
		int adjustedLineWidth = lineWidth - (g.getFont().stringWidth("nhungw"));

		for (int i = dialogStart; i < dialogEnd; i++) {
			boolean hasNewLine = false;
			int signIndex = 0;

			for (int j = 0; j < (dialogSigns.length / 3); j++) {
				if (i == dialogSigns[signIndex]) {
					switch (dialogSigns[signIndex + 1]) {
						case 0:
							hasNewLine = true;
							break;

						case 1:
							g.setColor(textColorOf(3));

							if (dialogActor == null)
								break;
							dialogActor.showEmote(dialogSigns[signIndex + 2] - 1);
							break;
						case 2:
							int style = dialogSigns[signIndex + 2];
							g.setColor(textColorOf(style));
							g.setFont(fontOf(style));
							break;

						case 3:
							g.setColor(textColorOf(0));
							g.setFont(fontOf(0));
							break;

						default:
							System.out.println("matchDialogSign():no match the dialog text sign = " + dialogSigns[signIndex + 1]);
							break;
					}
				}
				signIndex += 3;
			}

			char ch = dialogText.charAt(i);
			int charWidth;
			int nextX = xx + (charWidth = g.getFont().charWidth(ch));

			if (hasNewLine || nextX > lineWidth || ((ch == ' ') && (nextX > adjustedLineWidth))) {
				lineIndex++;

				xx = dialogBox[1] + 4;
				if (ch == ' ') {
					nextX = xx;
				} else {
					nextX = xx + charWidth;
				}
				yy += TextResources.lineHeight;

				// Reaching linesLimit sets dialogEnd here and ends the loop, so the rest becomes
				// the next page.
				if (lineIndex >= linesLimit) {
					dialogEnd = i;
					continue;
				}
			}
			// The color in effect is remembered so the next page can resume with it.
			dialogColorSaved = g.getColor();
			g.setColor(dialogColorSaved);

			if (ch != ' ') {
				g.drawChar(ch, xx, yy, 20);
			}

			xx = nextX;

			if (i == dialogText.length() - 1) {

				dialogEnd = dialogText.length();
			}

		}
		dialogColorSaved = g.getColor();
	}

	/**
	 * Picks a font from column 1 of a text style: 1 gives boldFont, 2 largeFont, anything else
	 * plainFont.
	 */
	private static Font fontOf(int textIndex) {

		short style = GameData.textStyles[textIndex][1];
		switch (style) {
			case 0:
				return TextResources.plainFont;
			case 1:
				return TextResources.boldFont;
			case 2:
				return TextResources.largeFont;
			default:
				return TextResources.plainFont;
		}
	}

	/**
	 * Column 0 of a text style indexes TextResources.colors, except 0, which gives 16777215
	 * (0xFFFFFF).
	 */
	private static int textColorOf(int textIndex) {
		short colorIdx = GameData.textStyles[textIndex][0];

		switch (colorIdx) {
			case 0:
				return 16777215;
			default:
				return TextResources.colors[colorIdx];
		}
	}

	/**
	 * Size 0 maps to 20; other sizes come from TextResources.fontSizes.
	 */
	public static int getFontSize(int size) {
		switch (size) {
			case 0:
				return 20;
			default:
				return TextResources.fontSizes[size];
		}
	}

	/**
	 * Advances and renders anim; returns true once it reports finished with flag 4, and false for
	 * null.
	 */
	public static boolean drawAnimation(Graphics g, Animation anim) {
		if (anim == null)
			return false;

		anim.update();
		anim.render(g, null);
		if (anim.isFinished(4)) {

			return true;
		}
		return false;
	}

	/**
	 * Points overlays at the shared images before drawing, then draws and advances one frame; a
	 * null anim is ignored after that.
	 */
	public static void drawAnimationFrame(Graphics g, Animation anim) {

		ResourceLoader.overlays = GameData.images;
		if (anim == null)
			return;

		anim.draw(g);
		anim.update();
	}

	private static void paintBackdrop(Graphics g) {
		paintScene(g);
	}

	/**
	 * Runs one frame: either the pause screen, or the overlay dialog and the scene update and draw
	 * in drawState, then the tutorial notice strip on top.
	 */
	protected final void paint(Graphics g) {
		if (!running) {
			return;
		}
		graphics = g;
		directGraphics = DirectUtils.getDirectGraphics(g);

		if (paused) {
			fillScreen(g, 0x000000);

			// The pause image is loaded on the first paused frame and drawn from the next one.
			if (pauseImage == null) {
				pauseImage = Util.loadImage("pause");
			} else {
				g.drawImage(pauseImage, 120, 160, 3);
				TextPainter.drawText(g, "Trở về", 240, 318, 40, 39679);
			}

			// 8192 resumes: in scene 16 the hero goes back to action 0, and sound restarts if
			// enabled.
			if (InputState.isPressed(8192)) {
				InputState.clear();
				if (player != null && 16 == sceneId) {
					player.playAction(0, -1, true);
				}

				if (SoundManager.enabled)
					SoundManager.play();
				paused = false;
			}

			return;
		}
		UiPanel.active = UiPanel.isActive();

		g.setFont(TextResources.plainFont);

		if (dialogShown) {
			boolean coversScene;

			// Kind 1 counts frames only in scene 4 and hides after 30, about 1.5 s, while the
			// scene keeps running below; kind 2 closes on any key and falls through so, like other
			// kinds, it covers the scene that frame.
			switch (dialogKind) {

				case 1:

					if (sceneId == 4) {
						dialogTimer = (dialogTimer > 30 ? dialogTimer : ++dialogTimer);
					}

					if (dialogTimer > 30) {
						hideDialog();
					}
					coversScene = false;
					break;

				case 2:

					if (InputState.anyPressed()) {
						InputState.clear();
						hideDialog();
					}
				default:

					coversScene = true;
					break;
			}

			if (coversScene) {
				paintDialogBox(g);
				return;
			}

			drawState(g);
			// In scene 4 the kind 1 box is drawn over the game.
			if (sceneId == 4) {
				paintDialogBox(g);
			}
		} else {
			drawState(g);
		}

		// Notice layout in noticeActor: stats[0] is the current step, params[2] the step count,
		// params[3] a final text index, and each step has three entries from params[4 + 3 * step],
		// text index first. Step 1 reads its text index at params[7].
		if (showingNotice) {
			Util.fillAlphaRect(g, 0, 270, 240, 22, -1409286144);

			if (noticeActor.stats[0] < noticeActor.params[2]) {
				// Toggles between the two colors every seventh frame.
				if (noticeTimer++ > 5) {
					noticeTimer = 0;
					noticeColor = (noticeColor == 3143407) ? -1 : 3143407;
				}

				int textIndex = noticeActor.stats[0] * 3 + 4;
				TextPainter.drawText(g, noticeTexts[noticeActor.params[textIndex]], 120, 275, 17, noticeColor);

				return;
			}

			// After the last step the final text stays for about 16 frames if there is one, then
			// the notice actor is deactivated and the script scene resumes.
			if (noticeTimer++ <= 15 && noticeActor.params[3] > 0) {
				TextPainter.drawText(g, noticeTexts[noticeActor.params[3]], 120, 275, 17, noticeColor);
				return;
			}

			noticeActor.setActive(false);

			showingNotice = false;
			setScreen(16);
		}
	}

	/**
	 * Each case updates first and then checks sceneId again: the update may have switched scenes
	 * through setScreen, which frees the old scene's resources, so drawing only continues when the
	 * scene is unchanged. showingMessage replaces the whole scene with the GameShop entry item.
	 */
	private void drawState(Graphics g) {
		if (showingMessage) {
			GameShop.selectItem(GameShop.entryItem, false);
			return;
		}

		switch (sceneId) {
			case 0:
				// Logos take 20 frames each, about a second apiece, and a missing one is skipped;
				// after 60 frames the start goes to scene 26 in GameShop mode 2, otherwise to the
				// sound question in scene 22.
				if ((++frameCounter) < 20 && (logo1 != null)) {
					currentLogo = logo1;
				} else if (frameCounter < 40 && (logo2 != null)) {
					currentLogo = logo2;
				} else if (frameCounter < 60 && (logo3 != null)) {
					currentLogo = logo3;
				} else if (GameShop.mode == 2) {
					setScreen(26);
				} else {
					if (!SaveManager.hasSave()) {
						menuIndex = 0;
					}
					setScreen(22);
				}

				if (0 != sceneId) {
					break;
				}

				fillScreen(g, 0xFFFFFF);
				if (currentLogo != null) {
					g.drawImage(currentLogo, 120, 160, 3);
				}
				break;

			case 1:

				// Cutscene paging works like updateText.
				if (InputState.isPressed(16384)) {

					if (dialogEnd == dialogText.length()) {

						UiPanel.close(UiPanel.primary);

						setScreen(16);
					} else {
						dialogStart = dialogEnd;
						dialogEnd = dialogText.length();
						dialogTextColor = dialogColorSaved;
					}

					InputState.clear();
				}

				if (1 != sceneId) {
					break;
				}

				fillScreen(g, 0x000000);

				// The cutscene animation draws from cutsceneImages, so overlays are switched for
				// the draw and restored after.
				ResourceLoader.overlays = GameData.cutsceneImages;

				cutsceneAnim.setX(120);
				cutsceneAnim.setY(160);
				cutsceneAnim.draw(g);
				cutsceneAnim.update();

				drawWrappedLines(g, 3, -1, dialogBox, -1);
				ResourceLoader.overlays = GameData.images;
				break;

			case 2:

				// Menu input takes the first match: the no-save message, then overwrite
				// confirmation, then the panel's opening state 0 and closing state 2, which wait
				// for its sprite to finish, and only in other states the menu itself.
				if (noSaveShown) {
					if (InputState.isPressed(8192)) {
						noSaveShown = false;
					}
				} else if (confirmOverwrite) {
					if (InputState.isPressed(20480)) {

						try {
							// Both save stores are deleted, a failure being ignored, before
							// SaveManager.save(RL, 1) runs and the panel starts closing toward
							// scene 16.
							RecordStore.deleteRecordStore(SaveManager.TL);

							RecordStore.deleteRecordStore(SaveManager.RL);

						} catch (RecordStoreException e) {
						}
						SaveManager.save(SaveManager.RL, 1);

						confirmOverwrite = false;
						currentPanel.setState(2);
					} else if (InputState.isPressed(8192)) {
						confirmOverwrite = false;
					}
				} else if (currentPanel.state == 0) {
					if (currentPanel.sprite.isFinished(4)) {
						currentPanel.setState(1);
					}
				} else if (currentPanel.state == 2) {
					if (currentPanel.sprite.isFinished(4)) {
						currentPanel.setActive(false);
						setScreen(16);
					}
				} else {

					switch (menuState) {
						case 0:

							currentPanel.update();
							menuIndex = selectMenuItem(menuItems, menuIndex);
							if (InputState.isPressed(20480)) {
								// The selection is saved on confirm so closeText and
								// restoreMenuSelection can return to it.
								menuIndexSaved = menuIndex;

								switch (menuIndex) {

									case 0:
										// A new game needs GameTexts.canStart(); with a save
										// present it first asks to overwrite, otherwise the panel
										// starts closing.
										if (GameTexts.canStart()) {

											if (hasSave) {
												confirmOverwrite = true;
											} else {
												currentPanel.setState(2);
											}
										}
										break;
									case 1:
										// Continue loads TL and, only if that works, RL, then
										// loads the saved map with nextState 1.
										if (SaveManager.load(SaveManager.TL, 1)) {
											SaveManager.load(SaveManager.RL, 1);
											nextState = 1;
											setSceneMap(currentMap);
										} else {
											noSaveShown = true;
										}

										break;
									case 2:
										GameShop.selectItem(GameShop.entryItem, false);
										break;
									case 3:

										menuState = 3;

										// The sound screen opens on the option matching the
										// current setting, 0 for on and 1 for off.
										if (SoundManager.enabled) {
											menuIndex = 0;
										} else {
											menuIndex = 1;
										}

										break;
									case 4:
										showText(GameTexts.help[0]);
										break;
									case 5:
										showText(GameTexts.about[0]);
										break;

									case 6:
										menuState = 4;
										break;

									default:
										break;
								}
							}
							break;

						case 1:
						case 2:
							scrollText();
							break;
						case 3:
							menuIndex = selectMenuItem(TextResources.soundOptions, menuIndex);

							if (InputState.isPressed(20480)) {
								if (menuIndex == 0) {
									SoundManager.enabled = true;
									SoundManager.play();
								} else {
									SoundManager.enabled = false;
									SoundManager.stop();
								}
								restoreMenuSelection();
							} else if (InputState.isPressed(8192)) {
								restoreMenuSelection();
							}

							break;

						case 4:
							if (InputState.isPressed(20480)) {
								// Exiting when the previous scene was game over frees map
								// resources before the exit item runs.
								if (prevSceneId == 7) {
									releaseResources(true);
								}
								GameShop.selectItem(GameShop.exitItem, false);
							} else if (InputState.isPressed(8192)) {
								menuState = 0;
								menuIndex = menuIndexSaved;
							}
							break;

						default:
							break;
					}
				}
				if (2 != sceneId) {

					break;
				}

				switch (menuState) {

					case 0:

						// Keeps the panel at the view center in world coordinates.
						currentPanel.setPosition(Camera.x + 120, Camera.y + 160);

						paintScene(g);

						if (currentPanel.state == 1) {
							// row counts only drawn items, so the null entry leaves no gap; rows
							// are itemHeight + 1 = 22 pixels apart.
							byte row = 0;
							for (byte index = 0; index < menuItems.length; index++) {
								if (menuItems[index] != null) {
									switch (index) {

										case 0:
										case 1:

											if (index == menuIndex) {
												g.drawImage(cursorImage, 125, 97 + row * (itemHeight + 1), 3);
											}

											g.drawRegion(menuImage, (index == menuIndex) ? 0 : itemWidth, index * itemHeight, itemWidth, itemHeight, 0, 120, 94 + row * (itemHeight + 1), 3);
											break;

										case 2:

											if (index == menuIndex) {
												g.drawImage(cursorImage, 125, 97 + row * (itemHeight + 1), 3);
											}

											TextPainter.drawText(g, menuItems[2], 120, 88 + row * (itemHeight + 1), 17, 16711680);
											break;

										case 3:
										case 4:
										case 5:
										case 6:

											if (index == menuIndex) {
												g.drawImage(cursorImage, 125, 97 + row * (itemHeight + 1), 3);
											}

											// The strip has no image row for entry 2, which is
											// text, so entries 3 to 6 take strip rows 2 to 5.
											g.drawRegion(menuImage, (index == menuIndex) ? 0 : itemWidth, (index - 1) * itemHeight, itemWidth, itemHeight, 0, 120,
													94 + row * (itemHeight + 1), 3);
											break;

										default:
											break;
									}

									row++;
								}
							}
						}

						updateActors();
						break;

					case 1:
					case 2:
						paintText(g);
						break;
					case 3:
						fillScreen(g, 0x000000);

						for (int i = 0; i < TextResources.soundOptions.length; i++) {
							Util.drawString(g, TextResources.soundOptions[i], 120, 106 + (TextResources.lineHeight + 5) * i, 17, 16764672, -1);
						}

						// The current option is drawn again in another color over its plain copy.
						Util.drawString(g, TextResources.soundOptions[menuIndex], 120, 106 + (TextResources.lineHeight + 5) * menuIndex, 17, 16777215, -1);

						drawSoftKeys(g, "Xác nhận", "Quay lại", 16764672, -1);
						break;

					case 4:

						fillScreen(g, 0x000000);
						Util.drawString(g, "Bạn có muốn thoát khỏi trò chơi?", 120, 160, 33, 14089984, -1);

						drawSoftKeys(g, "Xác nhận", "Trở về", 14089984, 0);

						break;

					default:
						break;
				}
				if (noSaveShown) {
					Util.drawMessageBox(g, noSaveMessage, null, "Trở về", 13686171, 0);
				} else if (confirmOverwrite) {
					Util.drawMessageBox(g, newGameWarning, "Xác nhận", "Quay lại", 13686171, 0);
				}

				break;

			case 3:
				// Loading runs one step per frame over 100 frames so the progress screen keeps
				// updating: 5 computes animation lists, 10 frees the old map's animations, 15
				// loads the map, 25 its script, 59 the new animations, 80 scene data and events,
				// and most other values only collect garbage.
				if (loadStep >= 100) {
					switch (nextState) {
						case 0:
							// A new game enters scene 4 before resetActors and starts the hero
							// from initNew.
							setScreen(4);
							resetActors();
							player.initNew();
							break;

						case 1:
							// A continued game copies the saved hero, including position, and
							// reapplies stored states for this map before play.
							resetActors();
							player.copyFrom(SaveManager.savedPlayer);

							player.posX = SaveManager.savedPlayer.posX;

							player.posY = SaveManager.savedPlayer.posY;

							player.focusCamera();
							Camera.update(false);

							restoreState(currentMap);
							setScreen(4);
							break;

						case 2:

							// A map change places the hero at the spawn point from activateMap;
							// activateMap also sets battleFlag to true, so this path continues in
							// script scene 16.
							resetActors();
							player.setPosition(spawnX, spawnY);
							player.setDirection(Actor.directionOf(spawnFacing));
							player.playAction(0, -1, true);

							updateActorsView();

							restoreState(currentMap);

							player.focusCamera();
							Camera.update(false);
							if (battleFlag) {
								setScreen(16);
							} else {
								setScreen(4);
							}
							break;

						default:
							break;
					}

					// Common finish: camera onto the hero, first map scroll, hero no longer dead,
					// flags of mode 2 cleared, input cleared.
					player.focusCamera();
					Camera.update(false);

					mapRenderer.scroll(Camera.x, Camera.y, firstFrame);
					player.dead = false;

					for (int i = 0; i < Script.flags.length; i++) {
						if (Script.flagModes[i] == 2) {
							Script.flags[i] = 0;
						}
					}
					InputState.clear();
					Camera.update(false);

					// GameData flag bit 1 plays hero action 17 and sets inTransition, which hides
					// the HUD.
					if (hasFlag((byte) 1)) {
						player.playAction(17, -1, true);
						inTransition = true;
					} else {
						inTransition = false;
					}

					mapRenderer.prepare();

					// Script flag 71 mirrors the level cards, GameShop.purchased[1] or [2], on every map load.
					Script.flags[71] = (GameShop.purchased[1] || GameShop.purchased[2]) ? (short) 1 : (short) 0;

				} else {

					if (loadStep == 5) {
						releaseResources(true);

						// animations used by the previous map
						int mapId = loadedMapId;
						int[] oldIds;

						// Collects the old map's animation ids into a bitmask and lists them in
						// ascending order, dropping repeats: ids {70, 3, 70} set bit 6 of word 1
						// and bit 3 of word 0 and give {3, 70}. With loadedMapId -1 nothing is
						// unloaded.
						if (mapId == -1) {
							oldIds = null;
						} else {
							// animationCount / 64 + 1 words give one bit per animation id.
							long oldMask[] = new long[GameData.animationCount / 64 + 1];

							for (int k = GameData.mapAnimations[mapId].length - 1; k >= 0; k--) {
								short animId = GameData.mapAnimations[mapId][k];
								oldMask[animId / 64] |= 1L << animId % 64;
							}

							int[] oldList = new int[GameData.animationCount];
							int oldCount = 0;
							for (int k = 0; k < GameData.animationCount; k++) {
								int word = k / 64;
								int bit = k % 64;

								if ((oldMask[word] & 1L << bit) != 0L) {
									oldList[oldCount] = k;
									oldCount++;
								}
							}
							int result[] = new int[oldCount];
							System.arraycopy(oldList, 0, result, 0, oldCount);
							oldIds = result;
						}
						unloadIds = oldIds;

						// animations used by the map being loaded
						int newMapId = currentMap;

						// The new map's list is built the same way. An id used by both maps lands
						// in both lists, so it is freed at step 10 and loaded again at step 59.
						long newMask[] = new long[GameData.animationCount / 64 + 1];

						for (int k = 0; k < newMask.length; k++) {
							newMask[k] = 0L;
						}

						for (int k = GameData.mapAnimations[newMapId].length - 1; k >= 0; k--) {
							short animId = GameData.mapAnimations[newMapId][k];
							newMask[animId / 64] |= 1L << animId % 64;
						}

						int newCount = 0;
						for (int k = 0; k < GameData.animationCount; k++) {
							if ((newMask[k / 64] & 1L << k % 64) != 0L) {
								newCount++;
							}
						}
						int newIds[] = new int[newCount];

						int index = 0;
						for (int k = 0; k < GameData.animationCount; k++) {
							if ((newMask[k / 64] & 1L << k % 64) != 0L) {
								newIds[index] = k;
								index++;
							}
						}

						loadIds = newIds;

						// Records which map's animations are being loaded, for the next unload
						// list.
						loadedMapId = currentMap;
						System.gc();
					} else if (loadStep == 10) {

						if (unloadIds != null) {
							ResourceLoader.unload(unloadIds, GameData.animations, GameData.images);
							unloadIds = null;
						}

						System.gc();
					} else if (loadStep == 15) {
						long mem0 = Runtime.getRuntime().freeMemory();

						// Loads map currentMap from /bin/map.bin and wraps it in the Map renderer
						// that paintScene uses.
						MapLoader loader;
						(loader = MapLoader.getInstance()).load(currentMap, "/bin/map.bin");
						mapRenderer = new Map(loader);

						System.out.println("Map Mem  :" + (mem0 - Runtime.getRuntime().freeMemory()) / 1023L + "k");
					} else if (loadStep == 25) {

						Script.loadMap(currentMap);
						System.gc();
					} else if (loadStep == 50) {
						Runtime.getRuntime().freeMemory();
					} else if (loadStep == 59) {
						ResourceLoader.load("/bin/animation.bin", loadIds, GameData.animations, GameData.images);
					} else if (loadStep == 60) {

						ResourceLoader.overlays = GameData.images;
						System.out.println("Animation Mem  :" + (0L - Runtime.getRuntime().freeMemory()) / 1023L + "k");
						System.gc();
						loadIds = null;

					} else if (loadStep == 80) {
						long mem0 = Runtime.getRuntime().freeMemory();

						data.loadScene(currentMap);
						Map.loadEvents(currentMap);

						System.out.println("Scenes+Script Mem  :" + (mem0 - Runtime.getRuntime().freeMemory()) / 1023L + "k");

					} else if (loadStep == 90 || loadStep != 100) {
						// Inside loading this runs on every step not handled above, so those
						// frames only collect garbage.
						System.gc();
					}
					loadStep++;
				}

				if (3 != sceneId) {
					break;
				}

				// Progress shows loadStep as a number at the bottom right and the tip under a
				// heading.
				if (loadStep < 100) {
					fillScreen(g, 0x000000);
					g.drawImage(loadingImage, 120, 320, 33);

					Util.drawNumber(g, smallNumImage, loadStep + "", 240, 320, 40, 16);
					g.setColor(10180602);
					g.drawString("Mẹo chơi game", 120, 60, 33);
					Util.drawLines(textLines, 120, 60 + TextResources.lineHeight + 10, 4252415, -1, 33);
				}

				break;

			case 4:

				updateTurn();

				if (4 != sceneId) {
					break;
				}
				paintGame(g);
				break;

			case 7:

				// Game over: option 0 resumes play in scene 4 and option 1 asks to confirm;
				// confirming starts over through resetGame and 8192 backs out, while 8192 in the
				// option list also resumes.
				if (gameOverShown) {

					if (InputState.isPressed(20480)) {
						resetGame();
					} else if (InputState.isPressed(8192)) {
						gameOverShown = false;
					}
				} else {
					menuIndex = selectMenuItem(gameOverOptions, menuIndex);

					if (InputState.isPressed(20480)) {

						switch (menuIndex) {
							case 0:
								setScreen(4);
								break;

							case 1:
								gameOverShown = true;
								break;

							default:
								break;
						}

					} else if (InputState.isPressed(8192)) {
						setScreen(4);
					}
				}
				if (7 != sceneId) {
					break;
				}

				if (gameOverShown) {
					fillScreen(g, 0x000000);
					Util.drawString(g, "Trở về menu chính?", 120, 160, 33, 14089984, -1);
					drawSoftKeys(g, "Xác nhận", "Trở về", 14089984, 0);

				} else {
					paintScene(g);

					g.setClip(0, 0, 240, 320);

					if (UiPanel.ready) {
						for (int i = 0; i < gameOverOptions.length; i++) {
							int color = (menuIndex == i) ? 65292 : 16764672;
							Util.drawString(g, gameOverOptions[i], 120, gameOverY + 6 + (TextResources.lineHeight + 5) * i, 17, color, 0);
						}
					}
				}
				break;

			case 14:

				// Quest screen input, one mode at a time in this order: accept text, completion
				// text, reward text, two short notices, the accept question, and otherwise the
				// list.
				if (questPicking) {

					if (InputState.isPressed(16384)) {

						questPicking = false;
						UiPanel.remove(UiPanel.popup);

						UiPanel.primary = UiPanel.open(mainBoxRect[1], mainBoxRect[2], mainBoxRect[3], mainBoxRect[4], 6, UiPanel.frameColor, 3);
						UiPanel.secondary = UiPanel.open(narrowBoxRect[1], narrowBoxRect[2], narrowBoxRect[3], narrowBoxRect[4], 6, UiPanel.frameColor, 3);
					}
				} else if (questCompleteShown) {
					if (InputState.isPressed(16384)) {
						questCompleteShown = false;
						questRewardShown = true;
					}
				} else if (questRewardShown) {
					if (InputState.isPressed(16384)) {
						questRewardShown = false;
						UiPanel.remove(UiPanel.popup);

						UiPanel.primary = UiPanel.open(mainBoxRect[1], mainBoxRect[2], mainBoxRect[3], mainBoxRect[4], 6, UiPanel.frameColor, 3);
						UiPanel.secondary = UiPanel.open(narrowBoxRect[1], narrowBoxRect[2], narrowBoxRect[3], narrowBoxRect[4], 6, UiPanel.frameColor, 3);

						// The reward is granted when its screen is dismissed, for the quest at
						// questPage + questRow.
						Script.giveReward(questGroup.questIds[questPage + questRow]);
					}
				} else if (questAcceptedNotice) {
					if (InputState.isPressed(16384)) {
						questAcceptedNotice = false;
					}
				} else if (questCompletedNotice) {
					if (InputState.isPressed(16384)) {
						questCompletedNotice = false;
					}
				} else if (questAsking) {
					if (InputState.isPressed(1)) {
						questChoiceSel = 0;
					}
					if (InputState.isPressed(2)) {
						questChoiceSel = 1;
					}

					if (InputState.isPressed(16384)) {

						switch (questChoiceSel) {
							case 0:

								// Accepting moves the quest from state 0 to 1 and swaps the two
								// boxes for the popup showing its accept text.
								Quest.all[questGroup.questIds[questPage + questRow]].state = 1;

								questAsking = false;
								questChoiceSel = 0;
								questPicking = true;
								UiPanel.remove(UiPanel.primary);
								UiPanel.remove(UiPanel.secondary);
								UiPanel.popup = UiPanel.open(questBoxRect[1], questBoxRect[2], questBoxRect[3], questBoxRect[4], 6, UiPanel.frameColor, 3);
								break;

							case 1:

								questAsking = false;
								questChoiceSel = 0;
								break;

							default:
								break;
						}
					}
				} else {
					// The list shows three quests from questPage. Moving up changes the row, or on
					// the top row scrolls up one quest. Moving down scrolls once the row is 2:
					// with 5 quests, page 0 row 2 becomes page 1 row 2, selecting the fourth
					// quest. At the last quest moving down does nothing.
					if (InputState.isPressed(1)) {
						questCompletedNotice = false;
						questAcceptedNotice = false;
						if (questRow == 0) {
							if (questPage != 0) {
								questPage--;
							}
						} else {
							questRow--;
						}
					} else if (InputState.isPressed(2)) {
						questCompletedNotice = false;
						questAcceptedNotice = false;
						if (questPage + questRow + 1 < questGroup.count) {
							if (questRow < 2) {
								questRow++;
							} else {
								questPage++;
							}
						}
					}

					if (InputState.isPressed(16384)) {

						// Confirm depends on the quest state: 0 asks to accept, 99 becomes 100 and
						// opens the completion popup, 100 shows one notice and any other state the
						// other.
						if (Quest.all[questGroup.questIds[questPage + questRow]].state == 0) {

							questAsking = true;
						} else if (Quest.all[questGroup.questIds[questPage + questRow]].state == 99) {

							Quest.all[questGroup.questIds[questPage + questRow]].state = 100;

							questCompleteShown = true;
							UiPanel.remove(UiPanel.primary);
							UiPanel.remove(UiPanel.secondary);
							UiPanel.popup = UiPanel.open(questBoxRect[1], questBoxRect[2], questBoxRect[3], questBoxRect[4], 6, UiPanel.frameColor, 3);
						} else if (Quest.all[questGroup.questIds[questPage + questRow]].state == 100) {

							questCompletedNotice = true;
						} else {

							questAcceptedNotice = true;
						}
					}

					if (InputState.isPressed(8192)) {
						setScreen(16);
					}
				}

				if (14 != sceneId) {
					break;
				}
				paintScene(g);

				if (UiPanel.ready) {

					if (questPicking) {
						g.setColor(16711680);
						drawTaskText(g, Quest.all[questGroup.questIds[questPage + questRow]].acceptText, questBoxRect, 16776960, 16776960, false);
					} else if (questCompleteShown) {
						g.setColor(16711680);
						drawTaskText(g, Quest.all[questGroup.questIds[questPage + questRow]].completeText, questBoxRect, 16776960, 16776960, false);
					} else if (questRewardShown) {
						g.setColor(16711680);

						String rewardStr = "Được thưởng:" + describeReward(questGroup.questIds[questPage + questRow]);

						drawTaskText(g, rewardStr, questBoxRect, 16776960, 16776960, false);
					} else {
						drawTaskList(g, narrowBoxRect, 16777215, 65535);

						if (questAcceptedNotice) {
							g.setColor(65535);
							g.drawString("Đã nhận nhiệm vụ này!", mainBoxRect[1], mainBoxRect[2], 0);
						} else if (questCompletedNotice) {

							g.setColor(65535);
							g.drawString("Đã hoàn thành nhiệm vụ này!", mainBoxRect[1], mainBoxRect[2], 0);

						} else if (questAsking) {

							g.setColor(65535);
							g.drawString(questPrompt, mainBoxRect[1], mainBoxRect[2], 0);

							switch (questChoiceSel) {

								case 0:

									g.setColor(16777215);
									g.drawString(" là ", mainBoxRect[1], mainBoxRect[2] + 20, 0);

									g.setColor(65535);
									g.drawString("Không", mainBoxRect[1], mainBoxRect[2] + 40, 0);

									break;
								case 1:
									g.setColor(65535);
									g.drawString(" là ", mainBoxRect[1], mainBoxRect[2] + 20, 0);

									g.setColor(16777215);
									g.drawString("Không", mainBoxRect[1], mainBoxRect[2] + 40, 0);

									break;

								default:
									break;
							}
						} else {

							Quest quest = Quest.all[questGroup.questIds[questPage + questRow]];
							String desc = "";

							switch (quest.state) {

								case 0:
									desc = "Chưa nhận";
									break;
								case 1:
									desc = "Chưa hoàn thành";
									break;

								case 99:
									desc = "Đã hoàn thành, không giao nữa!";
									break;

								case 100:
									desc = "Đã hoàn thành";
									break;

								default:
									break;
							}
							String str;
							str = quest.description + "|";
							str += "Trạng thái nhiệm vụ: " + desc;
							str += "|Phần thưởng nhiệm vụ:|";
							str += describeReward(questGroup.questIds[questPage + questRow]);
							g.setColor(65535);
							int endScroll;

							textScrollY -= 2;
							// Scrolls by 2 each frame; once the text's lowest line has moved above
							// the box top, it restarts from the box bottom.
							endScroll = drawTextBlock(g, str, textScrollY, mainBoxRect, 20);

							if (-textScrollY > endScroll - mainBoxRect[2]) {

								textScrollY = mainBoxRect[4];
							}
						}
					}
				}

				break;

			case 15:
				updateText();
				if (15 != sceneId) {
					break;
				}

				paintDialog(g);
				break;

			case 16:
				// Scene 16 advances the running script; its drawing is the plain scene.
				Script.update();
				if (16 != sceneId) {
					break;
				}

				paintBackdrop(g);
				break;

			case 17:
				moveCamera();
				if (17 != sceneId) {
					break;
				}
				paintScene(g);
				break;

			case 18:

				updateDialog();

				if (18 != sceneId) {
					break;
				}
				drawDialog(g);
				break;

			case 19:

				updateWorld();

				if (19 != sceneId) {
					break;
				}
				paintWorld(g);
				break;

			case 20:

				// Scene 20 is driven by GameScreens, drawn on top of map, actors and HUD.
				GameScreens.update();

				if (20 != sceneId) {
					break;
				}
				fillScreen(g, 0x000000);
				ResourceLoader.overlays = GameData.images;
				mapRenderer.draw(g, Camera.x, Camera.y);
				drawActors(g);
				drawHud(g);
				GameScreens.render(g);
				break;

			case 22:
				// Either answer sets sound on or off and starts a new game from map 0.
				if (InputState.isPressed(20480)) {
					needSoundImage = null;
					yesImage = null;
					noImage = null;
					SoundManager.enabled = true;
					resetGame();
				} else if (InputState.isPressed(8192)) {
					needSoundImage = null;
					yesImage = null;
					noImage = null;
					SoundManager.enabled = false;
					resetGame();
				}

				if (22 != sceneId) {
					break;
				}
				fillScreen(g, 0x000000);

				if (needSoundImage == null) {

					needSoundImage = Util.loadImage("needSound");
					yesImage = Util.loadImage("yes");

					noImage = Util.loadImage("no");
				}

				g.drawImage(needSoundImage, 120, 130, 3);
				g.drawImage(yesImage, 0, 320, 36);
				g.drawImage(noImage, 240, 320, 40);
				break;

			case 23:

				// Death screen: 8192 starts over through resetGame.
				if (InputState.isPressed(8192)) {
					InputState.clear();
					deathImage = null;
					resetGame();
				}
				if (23 != sceneId) {
					break;
				}
				fillScreen(g, 0x000000);

				if (deathImage == null) {

					deathImage = Util.loadImage("die");
				}
				g.drawImage(deathImage, 120, 160, 3);

				Util.drawString(g, "Trở về menu chính", 240, 319, 40, 16764672, 9262607);

				break;

			case 24:

				// The shop receives the held key code every frame, not only on press.
				GameShop.onKeyPressed(lastKey);

				if (24 != sceneId) {
					break;
				}

				mapRenderer.draw(g, Camera.x, Camera.y);
				GameShop.paint(g, shopPanelWidth, shopPanelHeight);
				break;

			case 26:
				// Confirm refreshes GameShop before the sound question; the other key skips it.
				// Input is cleared every frame here.
				if (InputState.isPressed(20480)) {

					GameShop.refresh();

					setScreen(22);

				} else if (InputState.isPressed(8192)) {
					setScreen(22);
				}
				InputState.clear();
				if (26 != sceneId) {
					break;
				}

				fillScreen(g, 0x000000);

				short[] rect = { 0, 0, 240, (short) (320 - TextResources.lineHeight) };

				Panel.drawTextBox(g, GameShop.labels[0], 0, rect, 17, 16777215, -1);

				drawSoftKeys(g, TextResources.softKeys[0], TextResources.softKeys[1], 16777215, -1);
				break;

			default:
				break;
		}
	}

	/**
	 * Turns the device key code into action bits and ORs them into InputState.keys; lastKey keeps
	 * the raw code.
	 */
	public final void keyPressed(int keyCode) {
		int actionKey = InputState.toAction(keyCode);

		// while a tutorial notice is shown, only the keys it asks for are let through
		if (showingNotice) {
			boolean keyConsumed;

			// stats[2] of 1 means every step is done and all keys pass. Otherwise the step's key
			// mask sits at params[4 + 3 * step + 1]: a matching key clears its bits, an emptied
			// mask moves to the next step and reaching params[2] steps sets stats[2]. With mask
			// 12, pressing 4 leaves 8.
			if (noticeActor.stats[2] != 1) {
				int maskIndex = noticeActor.stats[0] * 3 + 4 + 1;
				if ((actionKey & noticeActor.params[maskIndex]) == 0) {
					keyConsumed = false;
				} else {
					noticeActor.params[maskIndex] &= ~actionKey;
					if (noticeActor.params[maskIndex] == 0) {
						noticeActor.stats[0]++;
						if (noticeActor.stats[0] == noticeActor.params[2]) {
							noticeActor.stats[2] = 1;
						}
					}
					keyConsumed = true;
				}
			} else {
				keyConsumed = true;
			}

			// Keys the step does not ask for are dropped only when params[0] is 1.
			if (!keyConsumed && noticeActor.params[0] == 1) {
				return;
			}
		}

		lastKey = keyCode;

		InputState.setKeys(InputState.keys |= actionKey);
	}

	/**
	 * Clears the released key's action bits and forgets the raw key code.
	 */
	public final void keyReleased(int keyCode) {
		lastKey = 0;
		int released = InputState.toAction(keyCode);
		InputState.setKeys(InputState.keys &= ~released);
	}

	/**
	 * Frame loop: ticks PlayClock with the elapsed milliseconds only in scene 4, ticks input,
	 * paints synchronously through serviceRepaints, then yields until 50 ms have passed since the
	 * frame began, about 20 frames per second. A frame that takes longer starts the next at once.
	 */
	@Override
	public final void run() {
		while (running) {

			long currentTime = System.currentTimeMillis();
			if (4 == sceneId) {

				PlayClock.tick((byte) 0, (int) (currentTime - lastTickMillis));
			}

			lastTickMillis = currentTime;
			long endTime = currentTime + 50L;

			InputState.tick();
			repaint();
			serviceRepaints();

			while (endTime > System.currentTimeMillis()) {
				Thread.yield();
			}
		}

		if (!running) {
			CMIDlet.midlet.destroyApp(true);
		}
	}

	/**
	 * Fills the 240 by 320 screen with color, resetting the clip first so earlier clipping does
	 * not limit the fill.
	 */
	public static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.setClip(0, 0, 240, 320);
		g.fillRect(0, 0, 240, 320);
	}

	/**
	 * Tests bits of GameData.flags against field.
	 */
	public static boolean hasFlag(byte field) {
		if ((GameData.flags & field) != 0) {
			return true;
		}

		return false;
	}

	/**
	 * Frees what belongs to the current map: HUD, actor templates and per-template arrays, map
	 * data, every animation and image, the map cache, the hero's resources, path tables and script
	 * data. Path state goes back to -1 so no sequence runs afterwards.
	 */
	public static void releaseResources(boolean isBoss) {

		HudPainter.release();
		GameData.actorTemplates = null;
		GameData.actorOffsets = null;
		actorSlot = null;
		actorMask = null;
		if (mapRenderer != null)
			Map.data.release(true);
		mapRenderer = null;

		if (true) {
			for (int i = 0; i < GameData.animationCount; ++i) {
				if (GameData.animations[i] != null) {

					GameData.animations[i].release();
					GameData.animations[i] = null;
					System.out.println("DEBUG >> release animation[" + i + "].");
				}
			}

			for (int i = 0; i < GameData.images.length; ++i) {

				if (GameData.images[i] != null) {
					GameData.images[i].release();
					GameData.images[i] = null;
				}
			}
			MapLoader.cache = null;
		}

		System.gc();
		if (player != null)
			player.release();
		GameData.pathDurations = null;
		GameData.pathLengths = null;
		GameData.pathActors = null;
		GameData.pathFlags = null;

		pathMapIndex = -1;
		pathIndex = -1;
		pathActor = -1;
		Script.scriptData = null;
		Script.scriptIndex = null;
		Script.texts = null;
		if (GameScreens.itemSprite != null) {
			GameScreens.itemSprite.release();
			GameScreens.itemSprite = null;
		}
		System.gc();
	}

	/**
	 * Looks up the class of template index for the next spawn without a template; a negative index
	 * clears it.
	 */
	public static void setPendingClass(int index) {
		pendingClassId = index < 0 ? -1 : GameData.classIds[GameData.actorTemplates[0 + GameData.actorOffsets[index]]];
	}

	/**
	 * Activates an actor in the first free slot. A template index of 0 or more uses that
	 * template's class, a negative one the pending class. Listed class ids put a new Menu or Enemy
	 * object in the slot, some with a color; other ids keep the Actor object already there.
	 * Returns null when no slot is free or activate fails.
	 */
	public static Actor spawnActor(int archetypeIndex, boolean forceNew) {

		Debug.assertTrue(freeActor >= 0, "No available actor shells!");
		Debug.assertTrue(archetypeIndex < 0 || actorSlot[archetypeIndex] < 0, "actor #" + archetypeIndex + " has been already activated.");

		short entryIndex = (short) freeActor;

		if (entryIndex < 0) {
			return null;
		}

		// Breaking out of create skips choosing a new object but still calls activate below.
		create: {
			if (archetypeIndex >= 0 || forceNew) {
				int newActorType;

				if (archetypeIndex >= 0) {

					// templates marked with bit 2 are only created on request
					if ((GameData.actorTemplates[2 + GameData.actorOffsets[archetypeIndex]] & 2) != 0 && !forceNew) {
						break create;
					}

					short classId = GameData.actorTemplates[0 + GameData.actorOffsets[archetypeIndex]];
					newActorType = GameData.classIds[classId];

				} else {
					newActorType = pendingClassId;
				}

				if (newActorType < 0) {
					Debug.log("ClassID không tồn tại ");
				} else {

					switch (newActorType) {

						case 3:
						case 7:
						case 8:
						case 103:
						case 150:
						case 151:
						case 152:
						case 154:
						case 300:
						case 301:
						case 500:
						case 666:
						case 1000:
							actors[entryIndex] = new Menu();
							break;

						case 4:
							actors[entryIndex] = new Enemy();
							actors[entryIndex].color = 16729344;
							break;

						case 9:
							actors[entryIndex] = new Menu();
							actors[entryIndex].color = 16776960;
							break;

						case 100:
						case 101:
							actors[entryIndex] = new Enemy();
							actors[entryIndex].color = 16725815;
							break;

						case 111:
							actors[entryIndex] = new Enemy();
							actors[entryIndex].color = 16711935;
							break;

						default:
							break;
					}

					actors[entryIndex].slot = -1;
					if (pendingClassId >= 0) {
						pendingClassId = -1;
					}
				}
			}
		}

		// On success the slot leaves the front of the free list and becomes the head of the active
		// list, and the template records its slot.
		if (actors[entryIndex].activate(entryIndex, archetypeIndex, forceNew)) {

			if (archetypeIndex >= 0) {
				actorSlot[archetypeIndex] = entryIndex;
			}

			if ((freeActor = actorNext[entryIndex]) >= 0) {
				prevActor[freeActor] = -1;
			}

			actorNext[entryIndex] = headActor;
			if (headActor >= 0) {
				prevActor[headActor] = entryIndex;
			}
			headActor = entryIndex;

			Debug.actorActivated();

			return actors[entryIndex];
		}
		return null;
	}

	public static void runGc() {

		System.gc();
	}

	/**
	 * Deactivates the actor in slotIndex and, if that succeeds, unlinks the slot from the doubly
	 * linked active list, moving headActor when it was first, and pushes it onto the front of the
	 * free list. The returned actor lets the caller run onDeactivate.
	 */
	public static Actor despawnActor(int slotIndex) {
		int archetypeIndex = actors[slotIndex].id;
		Debug.assertTrue(archetypeIndex < 0 || actorSlot[archetypeIndex] >= 0, "actor " + archetypeIndex + " has not been activated yet.");
		if (actors[slotIndex].deactivate()) {

			if (archetypeIndex >= 0) {
				actorSlot[archetypeIndex] = -1;
			}

			if (prevActor[slotIndex] >= 0) {
				actorNext[prevActor[slotIndex]] = actorNext[slotIndex];

			} else {
				headActor = actorNext[slotIndex];
			}

			if (actorNext[slotIndex] >= 0) {
				prevActor[actorNext[slotIndex]] = prevActor[slotIndex];
			}
			prevActor[slotIndex] = -1;

			actorNext[slotIndex] = freeActor;
			if (freeActor >= 0) {
				prevActor[freeActor] = slotIndex;
			}
			freeActor = slotIndex;

			Debug.activeActors--;
			if (Debug.enabled) {
				Debug.log(" -- _active_actors_count " + Debug.activeActors);
			}

			return actors[slotIndex];
		}
		return null;
	}

	/**
	 * Returns the actor of template actorId, spawning it forced and activating it if it has no
	 * slot yet.
	 */
	public static Actor getActor(int actorId) {

		if (actorSlot[actorId] < 0) {
			Actor actor = spawnActor(actorId, true);

			actor.onActivate();
		}

		return actors[actorSlot[actorId]];
	}

	/**
	 * Builds a draw list each frame by insertion into a singly linked list sorted by ascending
	 * drawOrder; an actor goes before any already listed with the same order. Negative orders are
	 * skipped, and the flag test does not apply to slot 0. Each actor is then drawn and followed
	 * by the map's overlay call for it.
	 */
	private static void drawActors(Graphics g) {
		// build a list of visible actors sorted by draw order
		int drawListHead = -1;
		for (int a = headActor; a >= 0; a = actorNext[a]) {
			int order;

			if ((order = actors[a].drawOrder) >= 0 && (actors[a].hasFlag(-2147483640) || a == 0)) {
				int b = drawListHead;
				int r = -1;
				for (; b >= 0 && actors[b].drawOrder < order; b = drawNext[b]) {
					r = b;
				}
				if (r < 0) {
					drawListHead = a;
				} else {
					drawNext[r] = a;
				}
				drawNext[a] = b;
			}
		}

		iterNext = drawListHead;
		mapRenderer.overlayIndex = -1;

		while (iterNext >= 0) {
			actors[iterNext].draw(g);
			mapRenderer.drawOverlay(actors[iterNext]);
			iterNext = drawNext[iterNext];
		}
	}

	/**
	 * One world step: update actors, then either advance the path sequence or update the camera,
	 * and scroll the map; Camera.update gets true only outside scene 17 with no active script.
	 */
	private static void updateFrame() {

		updateActorsView();

		if (pathMapIndex >= 0) {
			advanceMapPath();
		} else {
			Camera.update(sceneId != 17 && Script.activeCount <= 0);
		}

		mapRenderer.scroll(Camera.x, Camera.y, firstFrame);
		firstFrame = false;
	}

	/**
	 * Spawns and despawns templates against the camera view, then runs every active actor.
	 * Templates go from last to first, so each newly spawned one is pushed in front of those
	 * spawned before it.
	 */
	private static void updateActorsView() {

		long viewMask = getMask(Camera.viewBounds);

		for (int a = GameData.actorCount - 1; a >= 0; a--) {
			short type = GameData.actorTemplates[2 + GameData.actorOffsets[a]];
			// Bit 4 keeps a template active anywhere; otherwise it must share a cell with the view
			// and its bounds must intersect the view.
			boolean alwaysActive = (type & 4) == 4;
			boolean inCell = (actorMask[a] & viewMask) != 0L;
			boolean isInView = Util.intersects(Camera.viewBounds, copyActorBounds(a, Actor.tempBounds));
			boolean needsSpawn = alwaysActive || inCell && isInView;

			short actorSlotIndex = actorSlot[a];

			if (needsSpawn) {

				if (actorSlotIndex < 0) {
					Actor actor = spawnActor(a, false);
					if (actor != null) {
						actor.onActivate();
					}
				}
			} else {

				if (actorSlotIndex >= 0) {
					Actor actor = despawnActor(actorSlotIndex);
					if (actor != null) {
						actor.onDeactivate();
					}
				}

				// A template with both bits 2 and 64 loses bit 2 once out of view, so spawnActor
				// no longer skips creating its object.
				if ((type & 0x42) == 66) {
					Actor.setTemplateValue(a, 2, type & ~2);
				}
			}
		}

		// Each actor takes one path: path followers while a sequence runs, scripted actors while a
		// script is active, talking actors during dialog, or else the normal update, think and
		// move. Outside scene 19 a blocking script or dialog that cannot step switches to scene 16
		// and stops the walk.
		boolean moveView = pathIndex >= 0 && pathMapIndex >= 0;
		for (int actorId = headActor; actorId >= 0; actorId = iterNext) {
			iterNext = actorNext[actorId];

			Actor actor = actors[actorId];

			if (moveView && actor.pathSlot >= 0) {
				actor.update();
				actor.followPath();
			} else if (Script.activeCount > 0 && actor.scripted && sceneId != 19) {
				actor.update();
				actor.runScript();

				if (!Script.step() && Script.current != null && Script.current.blocking) {
					setScreen(16);
					return;
				}
			} else if (Script.dialogCount > 0 && actor.talking && sceneId != 19) {

				actor.runTalk();

				if (!Script.stepDialog() && Script.current != null && Script.current.blocking) {
					setScreen(16);
					return;
				}
			} else {

				if (!Enemy.frozen || !(actor instanceof Enemy)) {
					if (actor == player && player.extraUpdates-- > 0) {
						player.extraUpdate();
					}
					actor.update();
				}

				if (sceneId == 17) {
					if (actor != player) {
						actor.move();
					}
				} else {

					// While a script or dialog runs, reaching the hero stops the walk, so actors
					// after it in the list skip this frame.
					if ((Script.dialogCount > 0 || Script.activeCount > 0) && actor == player) {
						return;
					}

					actor.think();

					actor.move();

					// In scene 16 the walk stops after the first actor that gets here.
					if (sceneId == 16) {
						return;
					}

					// The camera follows Camera.target when set, otherwise the hero.
					if (Camera.target != null) {
						Camera.target.focusCamera();
					} else if (player == actor) {
						player.focusCamera();
					}
				}
			}
		}
	}

	// bitmask of the 512-pixel map cells covered by the given bounds
	private static long getMask(short[] bb) {
		// Cells are numbered row by row with stride columns, so cell (x, y) is bit y * stride + x.
		// On a map 1200 wide, xMax is 1199 >> 9 = 2 and stride 3; bounds from x 600 to 1100 and y
		// 0 to 300 cover cells 1 and 2, giving mask 6.
		long mask = 0L;

		int xMax = Map.data.width - 1 >> 9;
		int yMax = Map.data.height - 1 >> 9;

		int x2 = bb[2] >> 9;
		if (x2 > xMax) {
			x2 = xMax;
		}
		int y2 = bb[3] >> 9;
		if (y2 > yMax) {
			y2 = yMax;
		}

		int y0 = bb[1] >> 9;
		if (y0 < 0) {
			y0 = 0;
		}
		int x0 = bb[0] >> 9;
		if (x0 < 0) {
			x0 = 0;
		}

		int stride = xMax + 1;
		long rowBit = 1L << y0 * stride;
		for (int y = y0; y <= y2; y++) {
			for (int x = x0; x <= x2; x++) {
				mask |= rowBit << x;
			}
			rowBit <<= stride;
		}

		return mask;
	}

	/**
	 * Template words 10 to 13 hold the bounds x0, y0, x1, y1 that getMask and the view test read;
	 * dest is returned for chaining.
	 */
	private static short[] copyActorBounds(int archetypeIndex, short[] dest) {
		System.arraycopy(GameData.actorTemplates, GameData.actorOffsets[archetypeIndex] + 10, dest, 0, 4);
		return dest;
	}

	/**
	 * Returns the first path whose actor list contains actorId, or -1.
	 */
	public static int findPathIndex(int actorId) {
		for (int i = 0; i < GameData.pathCount; ++i) {
			for (int j = 0; j < GameData.pathLengths[i]; ++j) {
				if (GameData.pathActors[i][j] == actorId) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Ends the path sequence: path state back to -1, the path actor's slot deactivated if spawned,
	 * and a hero still on a path stopped, set to action 0, its flags masked with 0x300000ff and
	 * given 1077936128.
	 */
	public static void clearMapTarget() {

		pathMapIndex = -1;
		pathIndex = -1;
		pathStep = -1;

		short actorSlotIndex = actorSlot[pathActor];
		if (actorSlotIndex >= 0) {
			actors[actorSlotIndex].setActive(false);
		}
		pathActor = -1;
		pathFocusActor = null;
		if (player.pathSlot >= 0) {
			player.stopPath();

			player.playAction(0, -1, true);
			player.flags &= 0x300000ff;
			player.addFlags(1077936128);
		}
	}

	/**
	 * Runs the path sequence. The first call after a reset attaches every actor listed for the
	 * path, spawning missing ones through getActor, and returns. Later calls advance pathIndex
	 * once per frame, or once per three frames while UiPanel.busy, counted in pathStep: steps 1,
	 * 2, 3 advance it once at 3. At pathDurations the sequence ends and scene 19 returns to the
	 * previous scene.
	 */
	private static void advanceMapPath() {

		if (Camera.target == pathFocusActor) {
			Camera.target = null;
		}

		if (pathIndex < 0) {

			for (int i = headActor; i >= 0; i = actorNext[i]) {
				actors[i].pathSlot = -1;
			}
			pathIndex = 0;
			pathStep = 0;
			for (int i = 0; i < GameData.pathLengths[pathMapIndex]; i++) {

				Actor a = getActor(GameData.pathActors[pathMapIndex][i]);

				a.pathSlot = i;

				a.pathProgress = 0;

				a.followPath();
			}
			return;
		}

		if (UiPanel.busy) {
			if (++pathStep % 3 == 0) {
				pathIndex++;
			}
		} else {
			pathStep += 3;
			pathIndex++;
		}

		if (pathIndex >= GameData.pathDurations[pathMapIndex]) {

			clearMapTarget();

			if (sceneId == 19) {
				setScreen(prevSceneId);
				return;
			}

		} else if (pathFocusActor.getProperty(16399) != 2 && pathFocusActor.getProperty(16399) != 1) {
			// Here the focus actor's property 16399 is neither 1 nor 2, so the camera centers on
			// it; the branch below refocuses on the hero for property 1.
			Camera.focusX = pathFocusActor.posX >> 8;
			Camera.focusY = pathFocusActor.posY >> 8;

			if (pathFocusActor.pathProgress == 0) {
				Camera.update(true);
				return;
			}
			Camera.update(false);
		} else {

			Camera.update(true);
			if (pathFocusActor.getProperty(16399) == 1) {
				player.focusCamera();
				return;
			}
		}
	}

	/**
	 * Moves to another map: remembers the spawn point, writes flags, position, state and action of
	 * flagged live actors back into their templates, stores per-map states for the current map,
	 * then loads mapIndex with nextState 2.
	 */
	public static void activateMap(int mapIndex, int x, int y, int facing, boolean enter) {

		spawnX = x;
		spawnY = y;
		spawnFacing = facing;
		battleFlag = true;

		for (int i = headActor; i >= 0; i = actorNext[i]) {
			Actor actor = actors[i];
			if (actor != null && actor.hasFlag(-2147483628)) {

				// write the current state back into the actor template
				Actor.setTemplateValue(actor.id, 2, actor.flags);
				// Positions go into templates in whole pixels, dropping the 8 fraction bits.
				Actor.setTemplateValue(actor.id, 8, actor.posX >> 8);
				Actor.setTemplateValue(actor.id, 9, actor.posY >> 8);
				Actor.setTemplateValue(actor.id, 7, actor.state);
				Actor.setTemplateValue(actor.id, 3, actor.action);
			}
		}

		storeAllStates(currentMap);

		nextState = 2;

		setSceneMap(mapIndex);
	}

	/**
	 * Map changes made here go through loading scene 3, which reads currentMap.
	 */
	private static void setSceneMap(int mapIndex) {

		currentMap = mapIndex;

		setScreen(3);
	}

	/**
	 * For templates with bits 4 and 16, saves the template words named in layout row 0 and, when
	 * spawned, the live stats named in row 1, in that order, as state type 0 for mapId.
	 */
	public static final void storeAllStates(int mapId) {

		for (int i = GameData.actorCount - 1; i >= 0; i--) {

			short type = GameData.actorTemplates[2 + GameData.actorOffsets[i]];
			byte extra[][];

			if ((type & 4) == 4 && (type & 0x10) == 16 && (extra = Actor.getSaveLayout()) != null) {

				if (extra.length != 2) {
					System.out.println("ERROR:, đạt được bảo tồn tin tức xuất lỗi! ước định trở về vì 2 duy đếm tổ ");
				} else {
					int len = (extra[0] == null ? 0 : extra[0].length);
					short[] values = new short[len + (extra[1] == null ? 0 : extra[1].length)];
					int index = 0;

					if (extra[0] != null) {
						for (int k = 0; k < len; k++) {
							values[index++] = GameData.actorTemplates[(extra[0][k] & 0xFF) + GameData.actorOffsets[i]];
						}
					}
					if (extra[1] != null && actorSlot[i] >= 0) {
						for (int k = 0; k < extra[1].length; k++) {
							values[index++] = (short) actors[actorSlot[i]].stats[extra[1][k]];
						}
					}

					storeState(0, mapId, i, values);
				}
			}
		}
	}

	// key packs the state type (2 bits), map id (6 bits) and actor id (24 bits)
	public static final void storeState(int stateType, int mapId, int actorId, short[] values) {

		// Actor 17 on map 3 with type 0 packs to 3 << 24 | 17 = 50331665, stored under "50331665";
		// a later store with the same key replaces the earlier one.
		stateCache.put(String.valueOf((stateType & 3) << 30 | (mapId & 0x3F) << 24 | actorId & 0xFFFFFF), values);
	}

	/**
	 * Reapplies the stored type 0 states of mapId in the order storeAllStates wrote them: template
	 * words first, mirrored into the actor's fields for words 2, 8, 9, 7 and 3, then stats. An
	 * actor passing the -2147483520 flag test is deactivated instead of getting stats. A stored
	 * template without a slot ends the whole restore.
	 */
	private static final void restoreState(int mapId) {
		Enumeration states = stateCache.keys();

		while (states.hasMoreElements()) {

			String key = (String) states.nextElement();
			int stateId = Integer.parseInt(key);
			if (mapId == ((stateId >> 24) & 0x3F)) {
				int stateType = (stateId >> 30) & 0x3;
				int actorId = stateId & 0xffffff;
				short[] values = (short[]) stateCache.get(key);

				switch (stateType) {

					case 0: {

						if (actorSlot[actorId] < 0) {
							System.out.println("Permanent object does not have a global activation, actorId = " + actorId);
							return;
						}

						byte[][] extra;
						Actor actor = actors[actorSlot[actorId]];
						if (actor != null && actor.hasFlag(-2147483628) && (extra = Actor.getSaveLayout()) != null) {

							int index = 0;
							if (extra[0] != null) {
								int len = extra[0].length;
								for (int k = 0; k < len; k++) {

									short value = values[index++];

									Actor.setTemplateValue(actor.id, extra[0][k], value);

									if (extra[0][k] == 2) {
										actor.flags = value;
									} else if (extra[0][k] == 8) {
										// Stored positions are whole pixels; shifting by 8 turns
										// them back into 1/256 pixel.
										actor.posX = value << 8;
									} else if (extra[0][k] == 9) {
										actor.posY = value << 8;
									} else if (extra[0][k] == 7) {
										actor.state = value;
										actor.setState(actor.state);
									} else if (extra[0][k] == 3) {
										actor.action = value;
										actor.setAction(actor.action);
									}
								}
							}

							if (actor.hasFlag(-2147483520)) {
								actor.setActive(false);
								continue;
							}

							if (extra[1] != null) {
								int len = extra[1].length;
								for (int k = 0; k < len; k++) {
									actor.stats[extra[1][k]] = values[index++];
								}
							}
							System.out.println("Sửa đổi đối tượng, actorID = " + actor.id);
						}
						continue;
					}

					default:
						continue;
				}
			}
		}
	}

	/**
	 * Skipped on map 0 and during a transition. Each bar is clipped to its share of full width,
	 * the one from the "hp" image to 76 * stats[0] / stats[1] pixels, so 50 of 200 gives 19. Then
	 * come the frame, level, gold count, minimap, location name and hint.
	 */
	private static void drawHud(Graphics g) {

		if (currentMap <= 0 || inTransition) {
			return;
		}
		Hero hero = player;

		if (hudImages[3] != null) {
			g.setClip(55, 14, 76 * hero.stats[0] / hero.stats[1], 10);
			g.drawImage(hudImages[0], 55, 14, 0);

			g.setClip(55, 26, 62 * hero.stats[2] / hero.stats[3], 9);
			g.drawImage(hudImages[1], 55, 26, 0);

			g.setClip(55, 36, 55 * hero.stats[35] / hero.stats[11], 9);
			g.drawImage(hudImages[2], 55, 36, 0);

			g.setClip(0, 0, 240, 320);
			g.drawImage(hudImages[3], 0, 0, 20);

			Util.drawNumber(g, smallNumImage, hero.levelText, 80, 42, 17, 16);

			g.drawImage(goldImage, 5, 65, 20);

			Util.drawNumber(g, goldNumImage, hero.gold + "", 27, 68, 20, 10);
		}
		if (showMinimap && 4 == sceneId) {
			Map.drawOverview(g);
		}

		mapRenderer.drawMarker(Camera.focusX, Camera.focusY, g);
		mapRenderer.drawMiniMap(g);
		g.drawImage(mapIcon, 240, 0, 24);
		Util.drawString(g, locationNames[currentMap], 240, 59, 24, 16777215, 0);
		g.drawImage(hintImage, 120, 320, 33);
	}

	protected final void showNotify() {

	}

	/**
	 * When the app goes to the background, sound stops except while loading, and the game pauses
	 * unless in shop scene 24.
	 */
	public final void hideNotify() {
		if (SoundManager.enabled && sceneId != 3) {
			SoundManager.stop();
		}

		if (sceneId != 24) {
			paused = true;
		}
	}

	/**
	 * Turns taps into key presses or direct calls according to scene: paused screen, cutscene,
	 * shop, death screen, GameScreens, play scenes handled by the hero, the menu's text pages,
	 * message boxes, softkey screens and menu rows. Each branch returns, so a tap triggers at most
	 * one of them.
	 */
	public final void pointerPressed(int x, int y) {

		if (paused) {

			if (x < 50 && y > 280) {
				keyPressed(6);
			} else if (x > 190 && y > 280) {
				keyPressed(7);
			}
			playMillis++;
			return;
		}

		if (sceneId == 1) {
			// Any tap in a cutscene acts as key code 53, the standard code of the 5 key.
			keyPressed(53);
			return;
		}

		if (sceneId == 24) {
			GameShop.onPointerPressed(x, y);
			return;
		}
		if (sceneId == 23) {
			if (x > 180 && y > 290) {
				keyPressed(7);
			}
			return;
		}

		if (sceneId == 20) {
			GameScreens.handleTouch(x, y);
			return;
		}
		if (sceneId == 4 || sceneId == 16 || sceneId == 15 || sceneId == 18) {
			player.onPointer(x, y);
			return;
		}

		if (sceneId == 2 && (menuState == 2 || menuState == 1)) {

			// On text pages the bottom strip is split into left softkey, right softkey and the two
			// page arrows.
			if (y >= 280) {
				if (x < 45) {
					instance.keyPressed(6);
				} else if (x > 195) {
					instance.keyPressed(7);
				} else if (x > 120 && x < 145) {
					instance.keyPressed(4);
				} else if (x < 120 && x > 95) {
					instance.keyPressed(3);
				}
			}

			return;
		}

		if (confirmOverwrite || noSaveShown) {

			if (hitTest(x, y, buttonRects[13])) {
				instance.keyPressed(6);
			} else if (hitTest(x, y, buttonRects[14])) {
				instance.keyPressed(7);
			}

			return;
		}

		if (sceneId == 22 || sceneId == 21 || sceneId == 8 || sceneId == 26) {

			if (hitTest(x, y, buttonRects[0])) {
				instance.keyPressed(6);
			} else if (hitTest(x, y, buttonRects[1])) {
				instance.keyPressed(7);
			}
			return;
		}

		if (sceneId == 2) {
			switch (menuState) {

				case 3:

					if (hitTest(x, y, buttonRects[9])) {
						// A first tap selects an option, a second tap on the same option confirms
						// it.
						if (menuIndex == buttonRects[9][4]) {
							instance.keyPressed(5);
						} else {
							menuIndex = buttonRects[9][4];
						}

					} else if (hitTest(x, y, buttonRects[10])) {

						if (menuIndex == buttonRects[10][4]) {
							instance.keyPressed(5);
						} else {
							menuIndex = buttonRects[10][4];
						}
					}
					break;

				case 4:

					break;

				default:
					byte row = 0;
					for (byte i = 0; i < menuItems.length; i++) {
						if (menuItems[i] == null) {
							continue;
						}
						// The drawn row of item i uses buttonRects[row + 2], rows counting only the
						// items shown, as paint does. A first tap selects the item and a tap on the
						// selected item sends key code 5.
						if (hitTest(x, y, buttonRects[row++ + 2])) {

							if (menuIndex == i) {
								instance.keyPressed(5);
							} else {
								menuIndex = i;
							}
							return;
						}
					}
					return;
			}

			if (hitTest(x, y, buttonRects[0])) {
				instance.keyPressed(6);
			} else if (hitTest(x, y, buttonRects[1])) {
				instance.keyPressed(7);
			}
			return;
		}

		if (sceneId == 21) {

			if (hitTest(x, y, buttonRects[5])) {
				if (menuIndex == buttonRects[5][4]) {
					instance.keyPressed(5);
				} else {
					menuIndex = buttonRects[5][4];
				}

			} else if (hitTest(x, y, buttonRects[6])) {

				if (menuIndex == buttonRects[6][4]) {
					instance.keyPressed(5);
				} else {
					menuIndex = buttonRects[6][4];
				}
			}

			return;
		}
	}

	/**
	 * Releasing a touch clears all action bits, not only the ones the tap set.
	 */
	public final void pointerReleased(int x, int y) {

		InputState.clear();
	}

	/**
	 * Copies the first four entries so the fifth value of a buttonRects row stays out of the test.
	 */
	private static boolean hitTest(int px, int py, short[] rect) {

		return Util.contains(px, py, new short[] { rect[0], rect[1], rect[2], rect[3] });
	}

	/**
	 * Builds the reward text of quest index from two stat rewards, an item and an equipment, comma
	 * separated, each skipped when its field is -32768. Reward type 14 with value 500 plus two of
	 * an item gives "Kim tiền +500," followed by the item name and "x2".
	 */
	public static String describeReward(int index) {

		Quest quest = Quest.all[index];
		String str = "";

		if (quest.rewardType1 != -32768) {
			switch (quest.rewardType1) {

				case 1:
					str += "Max sinh mạng +" + (quest.rewardValue1);
					break;
				case 3:
					str += "Max ma pháp +" + (quest.rewardValue1);
					break;
				case 4:
					str += "Công kích + " + (quest.rewardValue1);
					break;
				case 5:
					str += "Phòng ngự + " + (quest.rewardValue1);
					break;
				case 14:
					str += "Kim tiền +" + (quest.rewardValue1);
					break;
				case 19:
					str += "Cấp bậc + " + (quest.rewardValue1);
					break;
				case 35:
					str += "Kinh nghiệm + " + (quest.rewardValue1);
					break;
				default:
					break;
			}
		}

		if (quest.rewardType2 != -32768) {
			if (str != "") {
				str += ",";
			}

			switch (quest.rewardType2) {

				case 1:
					str += "Max sinh mạng +" + (quest.rewardValue2);
					break;
				case 3:
					str += "Max ma pháp +" + (quest.rewardValue2);
					break;
				case 4:
					str += "Công kích + " + (quest.rewardValue2);
					break;
				case 5:
					str += "Phòng ngự + " + (quest.rewardValue2);
					break;
				case 14:
					str += "Kim tiền +" + (quest.rewardValue2);
					break;
				case 19:
					str += "Cấp bậc + " + (quest.rewardValue2);
					break;
				case 35:
					str += "Kinh nghiệm + " + (quest.rewardValue2);
					break;
				default:
					break;
			}
		}

		if (quest.itemId != -32768) {

			if (str != "") {
				str += ",";
			}

			Item item = Item.create((short) 1, quest.itemId);
			str += item.getName() + "x" + (quest.itemCount);
		}

		if (quest.equipId != -32768) {
			if (str != "") {
				str += ",";
			}
			Item item = Item.create((short) 0, quest.equipId);
			str += item.getName() + "x" + (quest.equipCount);
		}

		return str;
	}

	/**
	 * Lists up to three quests from questPage, 20 pixels apart and numbered from 1: the selected
	 * row in 0xffffff, state 100 in grey, others in 0xFFFF.
	 */
	private static void drawTaskList(Graphics g, int[] box, int color1, int shadowColor1) {

		for (int i = 0; i < 3; i++) {
			if (questPage + i >= questGroup.count) {
				return;
			}
			Quest quest = Quest.all[questGroup.questIds[questPage + i]];

			String str;
			if (quest.type == 0) {
				str = (questPage + i + 1) + "." + "Nhiệm vụ chính: " + (quest.title);
			} else {
				str = (questPage + i + 1) + "." + "Nhiệm vụ phụ:" + (quest.title);
			}

			if (questRow == i) {
				g.setColor(0xffffff);
				g.drawString(str, box[1], box[2] + (i * 20), 0);
			} else if (quest.state == 100) {
				g.setColor(125, 125, 125);
				g.drawString(str, box[1], box[2] + (i * 20), 0);
			} else {
				g.setColor(0xFFFF);
				g.drawString(str, box[1], box[2] + (i * 20), 0);
			}
		}
	}

	// '|' forces a line break; returns the y position below the last line
	private static int drawTextBlock(Graphics g, String text, int scrollY, int[] bb, int lineHeight2) {
		// Adds up character widths; when a line would pass the width the loop steps back one
		// character so it starts the next line. Lines are clipped to the box and drawn scrollY
		// lower; the returned y ignores scrollY, so the caller compares it with the scroll to find
		// the end.
		String line = null;
		int lineLength = 0;
		int x = bb[1];
		int y = bb[2];
		int width = bb[3];

		int bottom = 0;
		int startpos = 0;
		for (int i = 0; i < text.length(); i++) {
			lineLength += g.getFont().charWidth(text.charAt(i));

			if (text.charAt(i) == '|') {
				line = text.substring(startpos, i);
				startpos = i + 1;
				lineLength = 0;
			} else if (lineLength > width) {
				i--;
				line = text.substring(startpos, i + 1);
				lineLength = 0;
				startpos = i + 1;
			} else if (i == text.length() - 1) {
				line = text.substring(startpos, i + 1);
				lineLength = 0;
			}

			if (line != null) {
				g.setClip(bb[1], bb[2], bb[3], bb[4]);
				g.drawString(line, x, y + scrollY, 20);
				bottom = (y += g.getFont().getHeight() + 2);

				line = null;

				g.setClip(0, 0, 240, 320);
			}
		}
		return bottom;
	}

	// '#' forces a line break
	private static void drawTaskText(Graphics g, String text, int[] bb, int color1, int shadowColor1, boolean flash) {
		// Grows each line until it reaches width - 4 or meets '#', draws it in the small font, and
		// starts the next line after the '#'.
		smallFont = Font.getFont(0, 0, 8);
		int startpos = 0;
		int endpos = 0;
		int lineHeight = smallFont.getHeight();
		int xx = bb[1];
		int width = bb[3];
		int yy = bb[2];
		xx += 2;
		g.setClip(bb[1], bb[2], bb[3], bb[4]);
		g.setFont(smallFont);
		g.setColor(0xFFFF00);

		boolean atEnd = false;
		boolean atBreak = false;
		int row = 0;
		while (!atEnd) {
			while (smallFont.stringWidth(text.substring(startpos, endpos)) < width - 4) {
				endpos++;
				if (endpos > text.length()) {
					atEnd = true;
					break;
				}

				if (endpos < text.length() && text.charAt(endpos) == '#') {
					atBreak = true;
					break;
				}
			}

			if (!atBreak) {
				endpos--;
			}

			g.drawString(text.substring(startpos, endpos), xx, yy + row * lineHeight + 2, 20);

			if (atBreak) {
				endpos++;
			}

			startpos = endpos;
			row++;
			atBreak = false;
		}
	}

	/**
	 * Opens the overlay message: text wrapped to 230 pixels in a box 242 wide from x -1, tall
	 * enough for its lines plus 20 and centered on y 160. Three lines of 16 pixels give height 68
	 * at y 126.
	 */
	public static void showDialog(byte type, String text, short script) {

		dialogShown = true;
		dialogMessage = text;
		dialogKind = type;
		dialogTimer = 0;
		textLines = null;
		dialog_bounds[0] = -1;
		dialog_bounds[2] = 242;

		textLines = Util.wrapText(text, TextResources.plainFont, dialog_bounds[2] - 12);

		dialog_bounds[3] = (short) (textLines.length * TextResources.lineHeight + 20);
		dialog_bounds[1] = (short) (160 - dialog_bounds[3] / 2);
	}

	/**
	 * Clearing the message also stops paintDialogBox, which draws only while a message and kind
	 * are set.
	 */
	private static void hideDialog() {
		textLines = null;
		dialogShown = false;
		dialogMessage = null;
		dialogKind = -1;
	}

	/**
	 * Kind 1 draws a filled box with text in one color; kind 2 draws its box only while
	 * dialogTimer is at most 5, with text in another color.
	 */
	private static final void paintDialogBox(Graphics g) {

		if (dialogMessage != null && dialogKind != -1) {
			int textColor = 0;
			switch (dialogKind) {

				case 1:
					Panel.fillBox(g, dialog_bounds, -1879048192, 16776960);
					textColor = 16776960;
					break;

				case 2:
					if (dialogTimer <= 5) {
						Panel.fillBox(g, dialog_bounds, 1073741824, 11265340);
					}
					textColor = 11265340;
					break;

				default:
					break;
			}

			Util.drawLines(textLines, 120, dialog_bounds[1] + 10, textColor, -1, 17);
		}
	}

	/**
	 * Starts the animation of a template's class in the single effect slot unless an effect is
	 * already playing; paintScene draws it and clears the slot when it finishes.
	 */
	public static void playClassEffect(int archetypeIndex) {
		short classId = GameData.actorTemplates[0 + GameData.actorOffsets[archetypeIndex]];

		short animId = GameData.classAnimations[classId];

		for (int i = 0; i <= 0; ++i) {
			if (effectAnims[0] == null) {
				effectAnims[0] = new Animation(GameData.animations[animId]);

				return;
			}
		}
	}

	/**
	 * Sets the actor whose params drive the tutorial notice and returns to play in scene 4.
	 */
	public static void showEvent(Actor actor) {
		noticeActor = actor;
		setScreen(4);
	}
}
