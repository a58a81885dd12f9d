package game;

/**
 * One confirm of scene 24, run off the game thread so the "sending" dots keep moving. A purchase
 * item sends one message through the billing channel; an item that needs more messages is
 * confirmed again for each (GameShop counts them). The two link rows send nothing: they hand
 * their link to the host, and Exit then ends the game.
 */
public class PurchaseThread extends Thread {

	public void run() {
		byte item = GameShop.current;
		if (item == GameShop.entryItem) {
			GameShop.openUrl(GameShop.urlPrimary, false);
			return;
		}
		if (item == GameShop.exitItem) {
			GameShop.openUrl(GameShop.urlSecondary, true);
			GameCanvas.running = false;
			return;
		}
		GameShop.setSending(true);
		boolean sent = GameShop.isCompact() ? GameShop.sendPayment(item) : GameShop.isPurchaseReady(item);
		if (sent) {
			GameShop.getSentCounts()[item]++;
			GameShop.setSucceeded(true);
		} else {
			GameShop.setFailed(true);
		}
		GameShop.setSending(false);
	}
}
