/*
 * An immutable holder built in one constructor call; nothing changes its values afterwards.
 */
package im.vtt.gamerz.Model;

/**
 * A mutual contact: Firebase user id, name, PlayerID, image and phone number. Each value has two
 * getters (contact and user names), which read the same field.
 */
public class ContactItems {
    private String contactId;
    private String contactName;
    /**
     * Holds the contact's PlayerID, which both getContactType and getToPlayerId return.
     */
    private String contactType;
    private String imageUrl;
    private String phoneNumber;

    /**
     * All five arguments are Strings, so a swapped pair still compiles. The order must be id,
     * name, PlayerID, image, phone.
     */
    public ContactItems(String contactId, String contactName, String contactType, String imageUrl, String phoneNumber) {
        this.contactId = contactId;
        this.contactName = contactName;
        this.contactType = contactType;
        this.imageUrl = imageUrl;
        this.phoneNumber = phoneNumber;
    }

    public String getContactId() {
        return contactId;
    }

    public String getUserId() {
        return contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public String getUsername() {
        return contactName;
    }

    public String getContactType() {
        return contactType;
    }

    public String getToPlayerId() {
        return contactType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUserImage() {
        return imageUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
