package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * What the SIM card says, for the billing messages of GameShop (mode 3). The IMSI is read from
 * the host's system properties: its first three digits are the country (MCC), the next two the
 * operator (MNC), the rest the subscriber. A value the host does not give is "0".
 */
public class SimInfo {

	/** The properties that hold the IMSI, by maker. */
	private static final String[] IMSI_KEYS = { "com.nokia.mid.imsi", "com.sonyericsson.imsi", "com.samsung.imsi", "com.siemens.imsi", "IMSI" };

	private String imsi;
	private String network;

	public SimInfo(MIDlet midlet) {
		for (int i = 0; i < IMSI_KEYS.length && imsi == null; i++) {
			imsi = System.getProperty(IMSI_KEYS[i]);
		}
		if (imsi == null || imsi.length() < 6) {
			imsi = null;
		}
		network = System.getProperty("com.nokia.mid.networkid");
		if (network == null || network.length() == 0) {
			network = "0";
		}
	}

	public String getOperator() {
		return imsi == null ? "0" : imsi.substring(3, 5);
	}

	public String getNetwork() {
		return network;
	}

	public String getRegion() {
		return imsi == null ? "0" : imsi.substring(0, 3);
	}

	public String getSubscriber() {
		return imsi == null ? "0" : imsi.substring(5);
	}

	/**
	 * {text, address suffix}: the text carries the price and the whole IMSI, the suffix is the
	 * service number step of DeviceInfo.buildPriceMessage.
	 */
	public String[] buildPriceMessage(int price) {
		String[] parts = DeviceInfo.buildPriceMessage(price);
		parts[0] = new StringBuffer(parts[0]).append(" ").append(getRegion()).append(getOperator()).append(getSubscriber()).toString();
		return parts;
	}
}
