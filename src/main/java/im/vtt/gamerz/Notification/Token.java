/*
 * Wraps one token string stored under Tokens/<uid>; the empty constructor allows deserialization.
 */
package im.vtt.gamerz.Notification;

public class Token {
    private String token;

    public Token() {

    }

    public Token(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
