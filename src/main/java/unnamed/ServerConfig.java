package unnamed;

import game.CMIDlet;

/**
 * The billing settings that replace those of /bin/l1.bin when GameShop.refresh runs (mode 2).
 * They come from the MIDlet's properties Billing-Key (the service address), Billing-Prefix,
 * Billing-Price (the price of one message) and Billing-Suffix; no server is asked. Without a
 * Billing-Key, getKey is null and GameShop keeps its own values.
 */
public class ServerConfig {

	private String key;
	private String prefix;
	private int unitPrice;
	private String suffix;

	public ServerConfig() {
		key = CMIDlet.midlet.getAppProperty("Billing-Key");
		prefix = CMIDlet.midlet.getAppProperty("Billing-Prefix");
		suffix = CMIDlet.midlet.getAppProperty("Billing-Suffix");
		try {
			unitPrice = Integer.parseInt(CMIDlet.midlet.getAppProperty("Billing-Price").trim());
		} catch (Exception e) {
			unitPrice = 0;
		}
		if (prefix == null) {
			prefix = "";
		}
		if (suffix == null) {
			suffix = "";
		}
	}

	public String getKey() {
		return key;
	}

	public String getPrefix() {
		return prefix;
	}

	public int getUnitPrice() {
		return unitPrice;
	}

	public String getSuffix() {
		return suffix;
	}
}
