/*
 * A plain immutable value. All seven parts are kept as the strings they were given, with no
 * parsing or checking.
 */
package im.vtt.gamerz.Model;

/**
 * One row of a player's event history.
 */
public class EventHistoryData {
    private String gameName;
    private String groundName;
    private String eventDate;
    private String eventTime;
    private String eventId;
    private String groundImage;
    private String gameStatus;

    /**
     * Every parameter is a String, so the compiler cannot catch arguments passed in the wrong
     * order. gameStatus comes last, after groundImage.
     */
    public EventHistoryData(String gameName, String groundName, String eventDate, String eventTime, String eventId,
                            String groundImage, String gameStatus) {
        this.gameName = gameName;
        this.groundName = groundName;
        this.eventDate = eventDate;
        this.eventTime = eventTime;
        this.eventId = eventId;
        this.groundImage = groundImage;
        this.gameStatus = gameStatus;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGroundName() {
        return groundName;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getEventTime() {
        return eventTime;
    }

    public String getEventId() {
        return eventId;
    }

    public String getGroundImage() {
        return groundImage;
    }

    public String getGameStatus() {
        return gameStatus;
    }
}
