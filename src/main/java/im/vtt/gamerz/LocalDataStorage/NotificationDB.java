/*
 * Holds one notificationTable row as plain fields that MyDao_Impl reads and writes. notificationId
 * maps to the id column, and an id of 0 marks a row not yet stored, so insert lets SQLite assign
 * its key.
 */
package im.vtt.gamerz.LocalDataStorage;

public class NotificationDB {
    private int notificationId;
    /**
     * Kept as a string to match the TEXT column it is stored in.
     */
    private String timeStampInMs;

    public String getTimeStampInMs() {
        return timeStampInMs;
    }

    public void setId(int id) {
        this.notificationId = id;
    }

    private String time;
    private String title;
    private String body;

    private String eventId;


    public void setTimeStampInMs(String timeStampInMs) {
        this.timeStampInMs = timeStampInMs;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getId() {
        return this.notificationId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return this.body;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return this.eventId;
    }
}
