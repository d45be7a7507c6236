/*
 * Hosts the profile-setup steps in a single container. onCreate adds the first step once, and
 * later steps are swapped in through the shared static fragment manager.
 */
package im.vtt.gamerz.Activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import im.vtt.gamerz.Fragments.InterestFragment;
import im.vtt.gamerz.R;

/**
 * A new player's profile steps: InterestFragment, then CompleteFragment. The fragments set the
 * toolbar's title and drive the tv_next button themselves.
 */
public class NewProfileActivity extends AppCompatActivity {

    /**
     * Public and static so fragments and other classes can reach this activity's manager. Each
     * onCreate replaces it with the current instance's manager.
     */
    public static FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_profile);

        NewProfileActivity.fragmentManager = getSupportFragmentManager();

        if (findViewById(R.id.fragment_container) != null) {
            // After a recreation the system restores the fragments that were already added, so
            // adding another here would stack a second InterestFragment on top.
            if (savedInstanceState != null) {
                return;
            }
            FragmentTransaction fragmentTransaction = NewProfileActivity.fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, new InterestFragment(), null);
            fragmentTransaction.commit();
        }
    }
}
