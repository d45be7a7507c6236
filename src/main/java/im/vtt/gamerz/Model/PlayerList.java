/*
 * An immutable four-string holder, set by one constructor.
 */
package im.vtt.gamerz.Model;

/**
 * A participant of an event to be reviewed. getName/getPlayerName and getImage/getImageUrl read the
 * same values.
 */
public class PlayerList {
    private String playerName;
    private String playerId;
    private String imageUrl;
    /**
     * Carries the event the review belongs to on every participant, so a row needs no outside
     * lookup.
     */
    private String eventId;

    /**
     * The arguments go name, id, image, event id, and all are Strings.
     */
    public PlayerList(String playerName, String playerId, String imageUrl, String eventId) {
        this.playerName = playerName;
        this.playerId = playerId;
        this.imageUrl = imageUrl;
        this.eventId = eventId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getName() {
        return playerName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImage() {
        return imageUrl;
    }

    public String getEventId() {
        return eventId;
    }
}
