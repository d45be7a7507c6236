/*
 * An immutable copy of one stored row. NotificationActivity builds it from the row's title, body,
 * event id and time.
 */
package im.vtt.gamerz.Model;

/**
 * A stored event notification as the notifications list shows it.
 */
public class NotificationData {
    private String title;
    private String body;
    private String eventId;
    private String time;

    /**
     * The four Strings go title, body, eventId, time, and this order is unchecked.
     */
    public NotificationData(String title, String body, String eventId, String time) {
        this.title = title;
        this.body = body;
        this.eventId = eventId;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getEventId() {
        return eventId;
    }

    public String getTime() {
        return time;
    }
}
