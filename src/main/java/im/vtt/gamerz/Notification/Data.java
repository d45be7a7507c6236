/*
 * Holds the eight values of one push message's data payload; the constructor fixes them all and
 * the class has no setters, so they never change after construction.
 */
package im.vtt.gamerz.Notification;

/**
 * The data payload of a push message. Gson writes the field names as keys, which
 * ChatMessagingServices reads back from the message's data.
 */
public class Data {
    private String user;
    private int icon;
    private String body;
    private String title;
    private String sented;
    private String eventId;
    private String previousKey;
    private String playerID;

    /**
     * Arguments map to fields in the same order, so swapping two String arguments, such as eventId
     * and previousKey, still compiles but stores each value under the other key.
     */
    public Data(String user, int icon, String body, String title, String sented, String eventId, String previousKey,
                String playerID) {
        this.user = user;
        this.icon = icon;
        this.body = body;
        this.title = title;
        this.sented = sented;
        this.eventId = eventId;
        this.previousKey = previousKey;
        this.playerID = playerID;
    }
}
