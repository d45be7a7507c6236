/*
 * Tests Groundprofile, the form for adding a ground, both when reached from Newgame's add button
 * and when opened alone. A shadowed Geocoder answers every point with one fixed address, so the
 * area, city and address filled from a map pick or tap are predictable. The photo helper walks the
 * image pick and the cropper with a real PNG, which is why graphics run in native mode. After a
 * save the tests query the grounds endpoint as different players to check visibility, and the
 * first test follows the intent back to Newgame to create an event on the new ground.
 */
package im.vtt.gamerz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import im.vtt.gamerz.AppTest;
import im.vtt.gamerz.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a ground in Groundprofile and coming back to Newgame. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GroundprofileTest.BanksideGeocoder.class)
public class GroundprofileTest extends AppTest {

    /**
     * The one point used for every map pick or tap; its coordinates come back as the saved "lati"
     * and "long".
     */
    private static final LatLng BANKSIDE = new LatLng(51.5081, -0.0972);

    @Test
    public void addsGroundAndCreatesEventOnItBackInNewgame() throws Exception {
        Newgame game = NewgameTest.open();
        ((EditText) game.findViewById(R.id.title)).setText("Sunday league");
        // fill returns the chosen day, used at the end to check the event's saved date.
        Calendar day = NewgameTest.fill(game, "Southbank Sports Hall, South Bank", "Football", 15, 30);
        NewgameTest.time(game, R.id.ed_duration, 2, 0);
        ((EditText) game.findViewById(R.id.grp_ed_description)).setText("Five a side");
        // Camera permission is granted before the form opens.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        game.findViewById(R.id.btn_add).performClick();
        // Add finishes Newgame; its started intent opens Groundprofile with the form's state.
        assertTrue(game.isFinishing());
        final Groundprofile gp = Robolectric.buildActivity(Groundprofile.class, shadowOf(game).getNextStartedActivity()).setup().get();

        photo(gp);
        gp.findViewById(R.id.change_location).performClick();
        // The location pick runs as a result: the picker finishes on a map click, and its result
        // is handed back to gp by hand.
        ShadowActivity.IntentForResult pick = shadowOf(gp).getNextStartedActivityForResult();
        GroundLocationPicker picker = Robolectric.buildActivity(GroundLocationPicker.class, pick.intent).setup().get();
        map(picker, R.id.picker_map).performMapClick(BANKSIDE);
        assertTrue(picker.isFinishing());
        shadowOf(gp).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Area, city and latitude come from the shadowed geocoder and the picked point.
        assertEquals("Bankside", text(gp, R.id.grp_ed_area));
        assertEquals("London", text(gp, R.id.grp_ed_city));
        assertEquals("51.5081", text(gp, R.id.grp_tv_lat));
        ((EditText) gp.findViewById(R.id.grp_ed_groundName)).setText("Bankside Cage");
        ((ViewGroup) gp.findViewById(R.id.publicground)).getChildAt(1).performClick();
        ((ViewGroup) gp.findViewById(R.id.inout)).getChildAt(1).performClick();
        gp.findViewById(R.id.btn_save).performClick();
        // Save finishes only after the back end answers, so the test waits.
        until(() -> gp.isFinishing());
        assertEquals("Ground created", ShadowToast.getTextOfLatestToast());
        // The ground is private (switch "No"): its owner sees it with the uploaded thumbnail, player 3 does not.
        assertTrue(grounds("2").contains("\"lati\":\"51.5081\",\"long\":\"-0.0972\"") && grounds("2").contains("ground_7_thumb.jpg"));
        assertFalse(grounds("3").contains("Bankside Cage"));

        // Back in Newgame the new ground is chosen and the form as it was; Create uses all of it.
        final Newgame again = Robolectric.buildActivity(Newgame.class, shadowOf(gp).getNextStartedActivity()).setup().get();
        // The spinner must hold more than its first item before the selection is read.
        until(() -> NewgameTest.count(again, R.id.sp_groundName) > 1);
        settle(200);
        assertEquals("Bankside Cage, Bankside", ((Spinner) again.findViewById(R.id.sp_groundName)).getSelectedItem());
        assertEquals("Sunday league", text(again, R.id.title));
        again.findViewById(R.id.btn_create).performClick();
        until(() -> again.isFinishing());
        // The new event is expected under id 18.
        JSONObject e = NewgameTest.event(18);
        assertEquals("Bankside Cage", e.getString("Ground_Name"));
        assertEquals("Football", e.getString("Game"));
        // %tF formats the calendar as yyyy-MM-dd.
        assertEquals(String.format("%tF", day), e.getString("Date"));
        assertEquals("15:30:00", e.getString("Time"));
        // Two hours and no minutes are stored as "2:0", without zero padding.
        assertEquals("2:0", e.getString("Duration"));
    }

    @Test
    public void clearsAsksForFieldsAndPhotoAndTakesMapTap() throws Exception {
        NewgameTest.signIn();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Opened alone, with no form carried from Newgame.
        final Groundprofile gp = Robolectric.buildActivity(Groundprofile.class).setup().get();
        ((EditText) gp.findViewById(R.id.grp_ed_groundName)).setText("Bankside Cage");
        ((EditText) gp.findViewById(R.id.grp_ed_description)).setText("Caged pitch");
        // Clear asks for confirmation; the check below concatenates both fields, so it passes only
        // if both are empty.
        gp.findViewById(R.id.btn_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(gp, R.id.grp_ed_groundName) + text(gp, R.id.grp_ed_description));

        ((EditText) gp.findViewById(R.id.grp_ed_groundName)).setText("Bankside Cage");
        // A name alone fails the mandatory-field check.
        save(gp, "Please fill the mandatory fields");
        // Area, city and address typed but no point picked: the back end's refusal shows, Save works again.
        ((EditText) gp.findViewById(R.id.grp_ed_area)).setText("Bankside");
        ((EditText) gp.findViewById(R.id.grp_ed_city)).setText("London");
        ((EditText) gp.findViewById(R.id.grp_ed_address)).setText("Bankside");
        // With area, city and address filled but no image, the next check refuses.
        save(gp, "Upload a ground image");
        photo(gp);
        gp.findViewById(R.id.btn_save).performClick();
        // Save is disabled while the back end answers and comes back once the refusal arrives.
        until(() -> gp.findViewById(R.id.btn_save).isEnabled());
        assertEquals("Pick the ground location", ShadowToast.getTextOfLatestToast());
        // Tapping the form's own map sets the point and fills the address through the geocoder.
        map(gp, R.id.map).performMapClick(BANKSIDE);
        assertEquals("Bankside, London SE1 9TG", text(gp, R.id.grp_tv_address));
        gp.findViewById(R.id.btn_save).performClick();
        until(() -> gp.isFinishing());
        // A public ground (the switch's default) at the tapped point, seen by player 3 as well.
        assertTrue(grounds("3").contains("\"Ground\":\"Bankside Cage\",\"lati\":\"51.5081\",\"long\":\"-0.0972\",\"Area\":\"Bankside\""));
    }

    /**
     * A refused save shows its toast right away and leaves Save enabled.
     */
    private static void save(Groundprofile gp, String message) {
        gp.findViewById(R.id.btn_save).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertTrue(gp.findViewById(R.id.btn_save).isEnabled());
    }

    private static String grounds(String player) throws Exception {
        // Asks for the grounds near LAT and LNG as player and returns the whole answer as text for
        // contains checks.
        return php("Newgame.php?player_id=" + player + "&lat=" + LAT + "&long=" + LNG).toString();
    }

    /** Picks a PNG written to the cache dir and runs the cropper on it. */
    private static void photo(Groundprofile gp) throws Exception {
        File png = new File(gp.getCacheDir(), "pitch.png");
        // A 320x240 RGB image, all black, written as the picked file.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", png);
        gp.findViewById(R.id.bg_circle).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(gp).getNextStartedActivityForResult();
        // The pick must use request code 200 and ACTION_GET_CONTENT.
        assertEquals(200, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // RESULT_OK with the file's Uri as data leads gp to start the cropper.
        shadowOf(gp).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ShadowActivity.IntentForResult crop = shadowOf(gp).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // Only created; its result code and intent are handed back to gp as the crop result.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadowOf(gp).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** The device's geocoder: every point lies on Bankside, London. */
    @Implements(Geocoder.class)
    public static class BanksideGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The arguments are ignored; one address comes back whatever maxResults is.
            Address address = new Address(Locale.UK);
            address.setSubLocality("Bankside");
            address.setLocality("London");
            address.setAddressLine(0, "Bankside, London SE1 9TG");
            return Collections.singletonList(address);
        }
    }
}
