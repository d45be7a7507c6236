// Stand-in for SwitchMultiButton (not served): a row of tabs (TextViews) from setText; tapping another
// tab selects it and calls OnSwitchListener.onSwitch(position, tabText). Tab 0 starts selected.
package lib.kingja.switchbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * This is built from child TextViews, whereas the library's widget is a single View that draws its
 * tabs itself.
 */
public class SwitchMultiButton extends LinearLayout {
    private int selectedTab;
    private OnSwitchListener onSwitchListener;

    /**
     * XML attributes such as the tab list or colours are ignored here; the library reads them.
     */
    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public SwitchMultiButton setText(String... texts) {
        removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(texts[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == selectedTab) {
                        return;
                    }
                    selectedTab = position;
                    show();
                    if (onSwitchListener != null) {
                        onSwitchListener.onSwitch(position, ((TextView) v).getText().toString());
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selectedTab = 0;
        show();
        return this;
    }

    public SwitchMultiButton setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
        return this;
    }

    private void show() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == selectedTab);
            tab.setBackgroundColor(i == selectedTab ? Color.rgb(33, 150, 243) : Color.TRANSPARENT);
            tab.setTextColor(i == selectedTab ? Color.WHITE : Color.rgb(33, 150, 243));
        }
    }

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }
}
