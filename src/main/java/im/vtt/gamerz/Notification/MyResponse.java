/*
 * Receives the integer success field that Gson parses from the send response.
 */
package im.vtt.gamerz.Notification;

public class MyResponse {

    public int success;
}
