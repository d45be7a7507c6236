/*
 * An immutable member row, built in one constructor call.
 */
package im.vtt.gamerz.Model;

/**
 * A member who joined an event, with the event's host id to mark the organiser.
 */
public class ListPlayers {
    private String playerId;
    private String name;
    private String imageUrl;
    private String userId;
    private String chatPrivacy;
    /**
     * Carries the event's host id alongside each member, so a row can be checked without looking
     * up the event.
     */
    private String hostId;

    /**
     * All six arguments are Strings, and hostId comes last.
     */
    public ListPlayers(String playerId, String name, String imageUrl, String userId, String chatPrivacy, String hostId) {
        this.playerId = playerId;
        this.name = name;
        this.imageUrl = imageUrl;
        this.userId = userId;
        this.chatPrivacy = chatPrivacy;
        this.hostId = hostId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getHostId() {
        return hostId;
    }
}
