/*
 * Gson serializes its data and to fields as the request body.
 */
package im.vtt.gamerz.Notification;

public class Sender {
    private Data data;
    private String to;

    public Sender(Data data, String to) {
        this.data = data;
        this.to = to;
    }
}
