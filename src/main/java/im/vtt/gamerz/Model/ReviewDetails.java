/*
 * Holds one review. The event and player are fixed when it is built, while the two ratings and the
 * comment can be changed later through setters.
 */
package im.vtt.gamerz.Model;

/**
 * One player's review after a game. Gson sends a list of these as playersList, with the field
 * names as keys.
 */
public class ReviewDetails {
    private String eventId;
    private String playerId;
    private String playerName;
    private String skillRating;
    private String conductRating;
    private String comment;

    /**
     * Lets Gson or a caller build an empty review, in which all fields start as null.
     */
    public ReviewDetails() {

    }

    /**
     * All six parameters are Strings, in the order event, player id, player name, skill, conduct,
     * comment.
     */
    public ReviewDetails(String eventId, String playerId, String playerName, String skillRating,
                         String conductRating, String comment) {
        this.eventId = eventId;
        this.playerId = playerId;
        this.playerName = playerName;
        this.skillRating = skillRating;
        this.conductRating = conductRating;
        this.comment = comment;
    }

    public String getEventId() {
        return eventId;
    }

    public String getSkillRating() {
        return skillRating;
    }

    /**
     * Ratings are stored as text, so any string is accepted without a range check.
     */
    public void setSkillRating(String skillRating) {
        this.skillRating = skillRating;
    }

    public String getConductRating() {
        return conductRating;
    }

    public void setConductRating(String conductRating) {
        this.conductRating = conductRating;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
