/*
 * Holds three strings, set once in the constructor.
 */
package im.vtt.gamerz.Model;

/**
 * An event id with its marker position, the coordinates kept as the server's strings.
 */
public class LatLong {
    private String eventId;
    private String latitude;
    private String longitude;

    /**
     * The arguments go id, latitude, longitude. All are Strings, so their order is unchecked.
     */
    public LatLong(String eventId, String latitude, String longitude) {
        this.eventId = eventId;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
