package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fonts, text colours and the fixed UI labels shared by the screens.
 */
public class TextResources {

	public static Font		plainFont	= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static Font		boldFont	= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static Font		largeFont	= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	// the font of the menu screens and the shop
	public static Font		font		= plainFont;
	public static short		lineHeight	= (short) plainFont.getHeight();
	// the width of a wide letter; boxes that must hold n letters are n of these wide
	public static short		charWidth	= (short) plainFont.charWidth('W');
	// colours of the dialog text styles (GameData.textStyles column 0); 0 is white
	public static int[]		colors		= { 16777215, 16711680, 65280, 3381759, 16776960, 16750848, 65535, 16711935 };
	// line heights of the font kinds 0 plain, 1 bold, 2 large
	public static int[]		fontSizes	= { plainFont.getHeight(), boldFont.getHeight(), largeFont.getHeight() };
	// left and right soft key labels
	public static String[]	softKeys	= { "Xác nhận", "Trở về" };
	// the sound setting rows: 0 turns the sound on, 1 off
	public static String[]	soundOptions	= { "Bật âm thanh", "Tắt âm thanh" };
}
