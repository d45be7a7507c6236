/*
 * Wraps one string value, exposed only through its getter.
 */
package im.vtt.gamerz.Model;

public class LikeCount {
    private String value;

    public String getValue() {
        return value;
    }
}
