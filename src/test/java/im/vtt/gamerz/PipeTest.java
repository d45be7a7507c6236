package im.vtt.gamerz;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PipeTest {
    @Test
    public void name() {
        assertEquals("Gamerz", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
