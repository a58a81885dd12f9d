package unnamed;

import gocvn.microedition.io.Connector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The compact billing path of GameShop.sendPayment: one message through the billing SMS channel.
 */
public class SmsSender {

	/**
	 * Sends "command message amount" to the service number service + channel. The text is the
	 * offer that scene 24 has already shown on the canvas. Returns whether the channel took the
	 * message: false on any refusal (an unpaid channel refuses every message).
	 */
	public static boolean send(MIDlet midlet, Canvas canvas, String text, String service, String channel, String message, String command, int amount) {
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open(new StringBuffer("sms://").append(service).append(channel).toString());
			TextMessage sms = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			sms.setPayloadText(new StringBuffer(command).append(" ").append(message).append(" ").append(amount).toString());
			connection.send(sms);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
