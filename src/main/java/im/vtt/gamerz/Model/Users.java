/*
 * Holds a user id string, exposed only through its getter.
 */
package im.vtt.gamerz.Model;

public class Users {
    private String uid;

    public Users() {

    }

    public String getUid() {
        return uid;
    }
}
