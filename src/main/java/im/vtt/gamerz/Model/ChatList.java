/*
 * Each stored value has one field, read through one or two getters that differ only in name.
 * getUsername and getDisplayName both return username, and getPlayerId and getToPlayerId both
 * return playerID.
 */
package im.vtt.gamerz.Model;

/**
 * A chat partner as stored under ChatHistory/<user>/<partner uid> (keys username, image, uid,
 * playerID). Firebase fills it by key: the public fields carry the keys whose getters have other
 * names, and playerID is matched through getPlayerId, as Firebase ignores case when it pairs a
 * field with a getter.
 */
public class ChatList {
    private String username;
    public String image;
    public String uid;
    private String playerID;

    /**
     * Firebase needs this empty constructor to create the object before filling it by key.
     */
    public ChatList() {

    }

    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return username;
    }

    public String getImageUrl() {
        return image;
    }

    public String getUserId() {
        return uid;
    }

    public String getPlayerId() {
        return playerID;
    }

    public String getToPlayerId() {
        return playerID;
    }
}
