/*
 * Each key has one field, and the getters are aliases. getUsername, getUserName and getName all
 * return username, and getPushKey and getCommentKey both return pushKey.
 */
package im.vtt.gamerz.Model;

/**
 * A comment or reply as stored under event_discussion/<event id>/<push key> (replies under its
 * Replies child). Firebase fills it by key: the public fields carry the keys whose getters have
 * other names, and EventID is matched through getEventId, as Firebase ignores case when it pairs a
 * field with a getter. For a reply, PreviousKey is the key of the comment it answers.
 */
public class GroupComment {
    private String message;
    private String from;
    public String date;
    private String time;
    private String username;
    public String image;
    private String pushKey;
    private String EventID;
    /**
     * Declared as a primitive long, so it stays 0 when the stored record lacks the key.
     */
    public long fav_count;
    /**
     * Stays null when the stored record has no such key.
     */
    public String PreviousKey;

    /**
     * Firebase creates the object through this empty constructor before it sets the fields.
     */
    public GroupComment() {

    }

    public String getMessage() {
        return message;
    }

    public String getFrom() {
        return from;
    }

    public String getTimeStamp() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getUsername() {
        return username;
    }

    public String getUserName() {
        return username;
    }

    public String getName() {
        return username;
    }

    public String getUserImage() {
        return image;
    }

    public String getPushKey() {
        return pushKey;
    }

    public String getCommentKey() {
        return pushKey;
    }

    public String getEventId() {
        return EventID;
    }

    public long getFavCount() {
        return fav_count;
    }

    public String getParentKey() {
        return PreviousKey;
    }
}
