/*
 * Six strings set once by the constructor. The values stay as the server's text, with no mapping
 * to flags.
 */
package im.vtt.gamerz.Model;

/**
 * A member's privacy choices as the server sends them.
 */
public class PrivacySettings {
    private String playerId;
    private String picPrivacy;
    private String agePrivacy;
    private String interestPrivacy;
    private String locationPrivacy;
    private String chatPrivacy;

    /**
     * playerId comes first, then the pic, age, interest, location and chat settings, in that
     * unchecked order.
     */
    public PrivacySettings(String playerId, String picPrivacy, String agePrivacy, String interestPrivacy,
                           String locationPrivacy, String chatPrivacy) {
        this.playerId = playerId;
        this.picPrivacy = picPrivacy;
        this.agePrivacy = agePrivacy;
        this.interestPrivacy = interestPrivacy;
        this.locationPrivacy = locationPrivacy;
        this.chatPrivacy = chatPrivacy;
    }
}
