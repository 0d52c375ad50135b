/*
 * Stand-in for the SMS gateway that the app's server sends its validation codes through. It
 * reaches no phone: it keeps each message and prints it on the server's output.
 */
package medadserver;

import java.util.ArrayList;
import java.util.List;

public class SmsGateway {
    public static class Message {
        public final String from, to, text;

        Message(String from, String to, String text) {
            this.from = from;
            this.to = to;
            this.text = text;
        }
    }

    private final List<Message> sent = new ArrayList<>();

    public synchronized void send(String from, String to, String text) {
        sent.add(new Message(from, to, text));
        System.out.println("SMS from " + from + " to " + to + ": " + text);
    }

    /** The last message sent to that number, or null. */
    public synchronized Message last(String to) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).to.equals(to)) {
                return sent.get(i);
            }
        }
        return null;
    }
}
