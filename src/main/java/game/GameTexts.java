/*
 * Loads the help, about and list text tables from bundled binary resources and decides whether a
 * game may begin. load reads the help/about file, then a one-byte switch, then calls loadList, and
 * finally stores the result of a tracking ping in GameCanvas.exiting. canStart combines GameShop
 * purchase state with an emulator probe that the switch can turn off. load must therefore run
 * before canStart for the switch to take effect.
 */
package game;

import java.io.DataInputStream;

public final class GameTexts
{
    public static String[] help, about;
    private static String helpAboutPath = "/bin/help_about.bin";
    /**
     * Defaults to true, so the emulator check still applies when the switch file is missing or
     * cannot be read.
     */
    private static boolean checkPassed = true;
    
    private static String listPath = "/bin/list.bin";
    private static String[] list;
    private static String[] listShowInfo;
    
    static void load()
    {
        // File layout is an int count followed by that many UTF strings for help, then the same
        // for about. A failed read is printed and leaves the remaining entries null.
        DataInputStream dis = new DataInputStream("1".getClass().getResourceAsStream(helpAboutPath));
        try
        {
            help = new String[dis.readInt()];
            System.out.println("helps len =" + help.length);
            for (int i = 0; i < help.length; i++) {
                help[i] = dis.readUTF();
                System.out.println("helps[" + i + "]=" + help[i]);
            }
            about = new String[dis.readInt()];
            System.out.println("strAbout len =" + about.length);
            for (int i = 0; i < about.length; i++) {
                about[i] = dis.readUTF();
                System.out.println("strAbout[" + i + "]=" + about[i]);
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // the check stays on unless the switch file holds '9'
        try {
            DataInputStream ds = new DataInputStream("".getClass().getResourceAsStream("/bin/switch.bin"));
            byte unCheck = ds.readByte();
            checkPassed = unCheck != '9';
        } catch (Exception e) {
            // A failed switch read only prints, and checkPassed keeps the value it already had.
            System.out.println(">>ERROR!!!!! đạo vào kiểm trắc văn kiện dị thường!!!! kiểm tra này văn kiện ");
        }
        // Runs whether or not the help/about read above succeeded.
        loadList();
        
        GameCanvas.exiting = GameShop.sendTrackingPing((byte) 7);
    }
	
	/**
	 * Reports an emulator when either of two class names resolves through Class.forName, or when
	 * total runtime memory is exactly 8000000. A class that is not found just falls through to the
	 * next probe.
	 */
	private static boolean isEmulator() {       
       try {
           if (Class.forName(new String(new byte[]{'j', 'a', 'v', 'a', '.', 'a', 'p', 'p', 'l', 'e', 't', '.', 'A', 'p', 'p', 'l', 'e', 't'
                   })) != null) {
               return true;
           }
       } catch (ClassNotFoundException ex) {
       }
       boolean ok = false;
       try {
           if (!ok && Class.forName(new String(new byte[]{'e', 'm', 'u', 'l', 'a', 't', 'o', 'r', '.', 'E', 'm', 'u', 'l', 'a', 't', 'o', 'r'
                   })) != null) {
               ok = true;
           }
       } catch (ClassNotFoundException ex) {
       }
       if (!ok) {
           if (Runtime.getRuntime().totalMemory() == 8000000) {
               ok = true;
           }
       }
       return ok;
   }
   /**
    * Reads the same count-then-UTF layout as load into list and listShowInfo, returning true only
    * when both tables are read. A non-positive first count returns false at once and leaves both
    * arrays untouched. The finally block closes the stream on every path.
    */
   private static boolean loadList(){
       DataInputStream dis = new DataInputStream("1".getClass().getResourceAsStream(listPath));
        try
        {
            int len = dis.readInt();
            if(len <= 0)
                return false;
            list = new String[len];
            System.out.println("list len =" + list.length);
            for (int i = 0; i < list.length; i++) {
                list[i] = dis.readUTF();
                System.out.println("helps[" + i + "]=" + list[i]);
            }
            len = dis.readInt();
            listShowInfo = new String[len];
            System.out.println("listShowInfo =" + listShowInfo.length);
            for (int i = 0; i < listShowInfo.length; i++) {
                listShowInfo[i] = dis.readUTF();
                System.out.println("listShowInfo[" + i + "]=" + listShowInfo[i]);
            }
            dis.close();
            
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { dis.close(); } catch (Exception e) { }
        }
       return false;
   }
	/**
	 * The purchase check runs before the emulator probe. When item 0 is enabled but not purchased,
	 * it opens the GameShop selection for that item and returns false, whatever device the game
	 * runs on.
	 */
	public static  boolean canStart()
    {
		if (GameShop.enabled[0] && !GameShop.purchased[0])
        {
            GameShop.selectItem((byte) 0, true);
            return false;
        }
		// Blocks the start only when an emulator is detected and the switch byte did not turn the
		// check off.
		if(isEmulator() && checkPassed){
			System.out.println(" không thể ở mẫu khí thượng vận hành ");
			return false;
		}
		return true;
	}
}
