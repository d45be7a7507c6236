/*
 * Shows a description text, passed in the "Desc" intent extra, in a window sized to part of the
 * screen, with a toolbar whose white close icon finishes the activity.
 */
package im.vtt.gamerz.Activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.TextView;

import im.vtt.gamerz.BroadcastReceiver.Connection_check;
import im.vtt.gamerz.R;

public class Pop extends Connection_check {
    private TextView descriptionText;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop);
        descriptionText = findViewById(R.id.text);
        Toolbar mToolbar = findViewById(R.id.desc_toolbar);
        // The close icon is tinted white with SRC_ATOP before it replaces the toolbar's up arrow.
        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_close);
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.description);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        String descText = getIntent().getStringExtra("Desc");
        descriptionText.setText(descText);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The window takes 80% of the screen width and 40% of its height; on a 1080 x 1920 screen
        // that is 864 x 768 pixels.
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        getWindow().setLayout((int) (width * 0.8), (int) (height * 0.4));
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar's close icon arrives as the home item and closes the screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
