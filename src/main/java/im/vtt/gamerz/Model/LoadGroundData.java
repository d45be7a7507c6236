/*
 * An immutable name-and-position triple, read through three getters.
 */
package im.vtt.gamerz.Model;

/**
 * A nearby ground's name and position, the coordinates kept as the server's strings.
 */
public class LoadGroundData {
    private String name;
    private String latitude;
    private String longitude;

    /**
     * Latitude comes before longitude. Both are unchecked text, and any caller that needs numbers
     * must parse them.
     */
    public LoadGroundData(String name, String latitude, String longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
