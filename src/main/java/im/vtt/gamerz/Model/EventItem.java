/*
 * An immutable holder of eight strings, set once by the constructor and read through one getter
 * each.
 */
package im.vtt.gamerz.Model;

import java.io.Serializable;

/**
 * One joined or hosted event card. Serializable so lists of it travel in intent extras.
 */
public class EventItem implements Serializable {
    /**
     * Serialization works because every field is a String. Adding a field of a non-serializable
     * type would make writing this object into an intent fail.
     */
    private String eventImage;
    private String eventName;
    private String eventDate;
    private String groundName;
    private String eventTime;
    private String eventId;
    /**
     * Kept as text, exactly as given; nothing in this class computes it.
     */
    private String dayCount;
    private String status;

    /**
     * The order of the eight String arguments matters and is not checked: dayCount and status come
     * last.
     */
    public EventItem(String eventImage, String eventName, String eventDate, String groundName, String eventTime,
                     String eventId, String dayCount, String status) {
        this.eventImage = eventImage;
        this.eventName = eventName;
        this.eventDate = eventDate;
        this.groundName = groundName;
        this.eventTime = eventTime;
        this.eventId = eventId;
        this.dayCount = dayCount;
        this.status = status;
    }

    public String getEventImage() {
        return eventImage;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getGroundName() {
        return groundName;
    }

    public String getEventTime() {
        return eventTime;
    }

    public String getEventId() {
        return eventId;
    }

    public String getDayCount() {
        return dayCount;
    }

    public String getStatus() {
        return status;
    }
}
