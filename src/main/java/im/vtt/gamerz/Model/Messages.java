/*
 * Firebase builds the object empty and sets the three values from the keys message, time and from;
 * nothing else writes them.
 */
package im.vtt.gamerz.Model;

/**
 * A chat message as stored under messages/<user>/<other user>/<push key>. Firebase fills it by
 * key, so it keeps the no-argument constructor and property names equal to the keys.
 */
public class Messages {
    private String message;
    private String time;
    private String from;

    public Messages() {

    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public String getFrom() {
        return from;
    }
}
