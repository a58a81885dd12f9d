/*
 * Stand-in for the billing SMS channel gocvn.microedition.io.Connector, which no registry serves.
 * open() gives an SMS MessageConnection. Nothing is ever charged here: send() refuses with an
 * IOException (unpaid) unless a test's own call has set paid to true. No run of the game sets it.
 */
package gocvn.microedition.io;

import java.io.IOException;
import java.util.Date;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class Connector {

	/** Whether a send goes through. Only a test sets it. */
	public static boolean paid = false;

	public static Connection open(String url) throws IOException {
		return new SmsConnection(url);
	}

	static final class SmsConnection implements MessageConnection {
		private final String address;

		SmsConnection(String address) {
			this.address = address;
		}

		public Message newMessage(String type) {
			return newMessage(type, address);
		}

		public Message newMessage(String type, String to) {
			if (!TEXT_MESSAGE.equals(type))
				throw new IllegalArgumentException(type);
			return new Text(to);
		}

		public int numberOfSegments(Message message) {
			return 1;
		}

		public Message receive() throws IOException {
			throw new IOException("receive is not supported");
		}

		public void send(Message message) throws IOException {
			if (!paid)
				throw new IOException("unpaid");
		}

		public void setMessageListener(MessageListener listener) {
		}

		public void close() {
		}
	}

	static final class Text implements TextMessage {
		private String address;
		private String payload;

		Text(String address) {
			this.address = address;
		}

		public String getPayloadText() {
			return payload;
		}

		public void setPayloadText(String text) {
			payload = text;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}
	}
}
