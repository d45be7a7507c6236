/*
 * Pairs a map coordinate with a text label, both fixed at construction; the no-argument
 * constructor leaves both null.
 */
package im.vtt.gamerz.Model;

import com.google.android.gms.maps.model.LatLng;

public class CreateMarker {
    private LatLng location;
    private String label;

    public CreateMarker() {

    }

    public CreateMarker(LatLng location, String label) {
        this.location = location;
        this.label = label;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getLabel() {
        return label;
    }
}
