package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * What the handset says about itself, for the billing messages of GameShop (mode 0). Everything
 * is read from the host: the system properties of the phone and the properties of the MIDlet. A
 * value the host does not give is "0".
 */
public class DeviceInfo {

	private static MIDlet midlet;

	/** The properties that hold the handset's serial number (IMEI), by maker. */
	private static final String[] IMEI_KEYS = { "com.nokia.mid.imei", "com.sonyericsson.imei", "com.samsung.imei", "com.siemens.imei", "com.motorola.IMEI", "phone.imei", "IMEI" };

	/** The charged messages go to the service number 8x38: x is the index of the price below. */
	private static final String SERVICE_TAIL = "38";
	/** Price of each digit x of 8x38, in thousand dong. */
	private static final int[] PRICES = { 0, 1, 2, 3, 4, 5, 10, 15 };

	public DeviceInfo(MIDlet m) {
		midlet = m;
	}

	/** The MIDlet property Billing-Mode: 1 sends test messages (one per item), 0 or none the charged ones. */
	public static int getBillingMode() {
		try {
			return Integer.parseInt(midlet.getAppProperty("Billing-Mode").trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** microedition.platform gives "MakerModel/Version": the maker is the letters it starts with. */
	public static String getVendor() {
		String s = model();
		int i = 0;
		while (i < s.length() && (Character.isUpperCase(s.charAt(i)) || Character.isLowerCase(s.charAt(i)))) {
			i++;
		}
		return i == 0 ? "0" : s.substring(0, i);
	}

	public static String getModel() {
		String s = model();
		String vendor = getVendor();
		return s.length() > vendor.length() && s.startsWith(vendor) ? s.substring(vendor.length()) : s;
	}

	public static String getVersion() {
		String s = property("microedition.platform");
		int i = s.indexOf('/');
		return i < 0 || i == s.length() - 1 ? "0" : s.substring(i + 1);
	}

	/** The MIDP profile, such as MIDP-2.0. */
	public static String getPlatform() {
		return property("microedition.profiles");
	}

	public static String getDeviceId() {
		for (int i = 0; i < IMEI_KEYS.length; i++) {
			String s = System.getProperty(IMEI_KEYS[i]);
			if (s != null && s.length() > 0) {
				return s;
			}
		}
		return "0";
	}

	/**
	 * {text, address suffix} of a message charged price thousand dong: the text is the price, the
	 * suffix the digit and tail of the 8x38 number whose step is the highest not above the price.
	 */
	public static String[] buildPriceMessage(int price) {
		int x = PRICES.length - 1;
		while (x > 0 && PRICES[x] > price) {
			x--;
		}
		return new String[] { String.valueOf(price), new StringBuffer().append(x).append(SERVICE_TAIL).toString() };
	}

	/**
	 * {text, address suffix} of a test message (billing mode 1): the MIDlet's name and the item's
	 * code, sent to the lowest step 80nn of the service number nn.
	 */
	public String[] buildCodeMessage(int code, int service) {
		String name = midlet.getAppProperty("MIDlet-Name");
		return new String[] { new StringBuffer(name == null ? "0" : name).append(" ").append(code).toString(), new StringBuffer("0").append(service).toString() };
	}

	private static String model() {
		String s = property("microedition.platform");
		int i = s.indexOf('/');
		return i < 0 ? s : s.substring(0, i);
	}

	private static String property(String key) {
		String s = System.getProperty(key);
		return s == null || s.length() == 0 ? "0" : s;
	}
}
