/*
 * Robolectric tests for AccountSettings, built on AppTest's sign-in, view-text and polling
 * helpers. The main test walks a table of rows. For each row it checks the shown value, opens the
 * row's dialog and confirms the dialog preselects that value, then clicks another option. Finally
 * it compares each row's new value with what the back end stores for player 3. A second test makes
 * the player-info service fail and expects loading to stop with a retry toast.
 */
package im.vtt.gamerz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import im.vtt.gamerz.AppTest;
import im.vtt.gamerz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A player's privacy settings load, change row by row and stay changed on the back end. */
public class AccountSettingsTest extends AppTest {

    /**
     * Fetches player 3's record anew on each call, so polling it sees whatever the screen has
     * saved by then.
     */
    private static JSONObject privacy() throws Exception {
        return playerInfo("3").getJSONObject("userdetails").getJSONObject("privacysettings");
    }

    @Test
    public void changesEachPrivacySettingAndNotifications() throws Exception {
        // Player 3: picture and age Nobody; chat, location and interests My contacts.
        signIn("3", "Tom Baker");
        AccountSettings settings = Robolectric.buildActivity(AccountSettings.class).setup().get();
        SwitchCompat notifications = settings.findViewById(R.id.notification_state);
        // The settings arrive asynchronously, so the test waits until the first row shows its
        // loaded value before reading any row.
        until(() -> "Nobody".equals(text(settings, R.id.pic_privacy_option)));
        assertTrue(notifications.isChecked());

        // row, its value view, the value it shows, the one chosen in its dialog, the back end's name
        Object[][] rows = {
                {R.id.pic_container, R.id.pic_privacy_option, "Nobody", "Everyone", "pic_privacy"},
                {R.id.age_container, R.id.age_privacy_option, "Nobody", "My contacts", "age_privacy"},
                {R.id.Interest_container, R.id.interest_privacy_option, "My contacts", "Nobody", "interest_privacy"},
                {R.id.location_container, R.id.location_privacy_option, "My contacts", "Everyone", "location_privacy"},
                {R.id.message_container, R.id.message_privacy_option, "My contacts", "Nobody", "chat_privacy"},
                {R.id.distance_container, R.id.distance_privacy_option, "Km", "Miles", "metrics"}};
        for (Object[] row : rows) {
            TextView value = settings.findViewById((Integer) row[1]);
            assertEquals(row[2], value.getText().toString());
            settings.findViewById((Integer) row[0]).performClick();
            // Every row's dialog uses the same radio group id, so this one lookup works for all
            // six rows.
            RadioGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.mDistanceValue);
            RadioButton current = options.findViewById(options.getCheckedRadioButtonId());
            assertEquals(row[2], current.getText().toString());
            // Clicks the child whose label equals the target value; if no label matches, the
            // dialog stays open and the next assertion fails.
            for (int i = 0; i < options.getChildCount(); i++) {
                RadioButton option = (RadioButton) options.getChildAt(i);
                if (option.getText().toString().equals(row[3])) option.performClick();
            }
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The label may change only after the click returns, so the test polls for it instead
            // of asserting at once.
            until(() -> row[3].equals(value.getText().toString()));
        }
        notifications.setChecked(false);
        // Polls the stored record rather than the switch, so the test passes only once off has
        // actually been saved.
        until(() -> privacy().getString("notification_status").equals("off"));

        JSONObject stored = privacy();
        // Compares each row's chosen value with the stored field named in its last column; e.g.
        // metrics must now read Miles.
        for (Object[] row : rows) assertEquals(row[3], stored.getString((String) row[4]));
        assertFalse(notifications.isChecked());

        // Up returns to the profile below, not a second one.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        Intent profile = shadowOf(settings).getNextStartedActivity();
        // Testing equality with this flag alone also proves that no other flag, such as a new-task
        // flag, was added.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, profile.getFlags());
        assertEquals("3", profile.getStringExtra("Player_Id"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void settingsThatFailToLoadStopLoading() throws Exception {
        signIn("3");
        down("Player_Info.php");
        AccountSettings settings = Robolectric.buildActivity(AccountSettings.class).setup().get();
        until(() -> settings.findViewById(R.id.shimmerLayout).getVisibility() == View.GONE);
        assertEquals("Try again", ShadowToast.getTextOfLatestToast());
    }
}
