/*
 * An immutable holder of ten strings, set once. Nothing is parsed, so distance and date stay in
 * the server's text form.
 */
package im.vtt.gamerz.Model;

/**
 * One nearby event card. getEventArea/getArea and getEventImageUrl/getImageUrl read the same values.
 */
public class ShowEventData {
    /**
     * Kept as text, not as a number, so sorting by it would compare strings.
     */
    private String distance;
    private String eventType;
    private String eventName;
    private String groundName;
    private String eventDate;
    private String eventId;
    private String eventTime;
    private String eventArea;
    private String eventDescription;
    private String eventImageUrl;

    /**
     * Takes ten String parameters in a fixed, unchecked order: distance first, then type, name,
     * ground, date, id, time, area, description and image URL.
     */
    public ShowEventData(String distance, String eventType, String eventName, String groundName, String eventDate,
                         String eventId, String eventTime, String eventArea, String eventDescription, String eventImageUrl) {
        this.distance = distance;
        this.eventType = eventType;
        this.eventName = eventName;
        this.groundName = groundName;
        this.eventDate = eventDate;
        this.eventId = eventId;
        this.eventTime = eventTime;
        this.eventArea = eventArea;
        this.eventDescription = eventDescription;
        this.eventImageUrl = eventImageUrl;
    }

    public String getDistance() {
        return distance;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventName() {
        return eventName;
    }

    public String getGroundName() {
        return groundName;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventTime() {
        return eventTime;
    }

    public String getEventArea() {
        return eventArea;
    }

    public String getArea() {
        return eventArea;
    }

    public String getEventImageUrl() {
        return eventImageUrl;
    }

    public String getImageUrl() {
        return eventImageUrl;
    }
}
