/*
 * Hosts an EventFeedbackFragment and a Skip control, keeping all state in the MyPrefs shared
 * preferences. countValue counts skips across launches. Once it reaches 3, Skip is hidden the next
 * time the screen is created. A skip sets keyValue and state to true and opens MapsActivity, while
 * every pause writes keyValue back to false. The fragment manager is published in a static field.
 */
package im.vtt.gamerz.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import im.vtt.gamerz.Fragments.EventFeedbackFragment;
import im.vtt.gamerz.R;

public class GameReviewActivity extends AppCompatActivity {

   /**
    * Reassigned on every onCreate, so as a static field it holds the most recently created
    * instance's manager.
    */
   public static FragmentManager fragmentManager;

   private SharedPreferences prefs;
    private RelativeLayout fragmentContainer;
    SharedPreferences.Editor prefsEditor;

    private static final String logTag = GameReviewActivity.class.getSimpleName();

    private int skipCount;

    private boolean pendingReview = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_review);

        fragmentContainer = findViewById(R.id.fragment_container);
        Toolbar toolbar = findViewById(R.id.toolbar_feedback);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.event_feedback);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        GameReviewActivity.fragmentManager =  getSupportFragmentManager();

        // After a rotation the fragment is restored, not added again; Skip is still set up below.
        if (findViewById(R.id.fragment_container) != null && savedInstanceState == null) {
            // mState is set to true only on a fresh start, not when the activity is recreated.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("mState",true);
            editor.apply();
            FragmentTransaction fragmentTransaction = GameReviewActivity.fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, new EventFeedbackFragment(), null);
            fragmentTransaction.commit();
        }
        // With three or more recorded skips the control is hidden. After the third skip, for
        // example, it is gone on the next launch.
        if (prefs.getInt("countValue", 0)>=3)
        {
            findViewById(R.id.tv_skip).setVisibility(View.GONE);
        }

        findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The count is read, increased and stored before the check. A tap at count 2 stores
               // 3 and still navigates.
               int  countValue = prefs.getInt("countValue", 0);
               countValue ++;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("countValue", countValue);
                Log.d(logTag,"Count Value "+countValue);
                editor.apply();
                skipCount = prefs.getInt("countValue",0);

                if (skipCount<=3)
                {
                    SharedPreferences.Editor feedbackEditor = prefs.edit();
                    feedbackEditor.putBoolean("keyValue",true);
                    feedbackEditor.putBoolean("state", true);
                    feedbackEditor.apply();
                    Intent intent = new Intent(GameReviewActivity.this,MapsActivity.class);
                    GameReviewActivity.this.startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including the one that follows finish() after a skip.
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("keyValue", false);
        prefsEditor.apply();
    }
}
