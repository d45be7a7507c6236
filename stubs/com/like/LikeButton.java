// Stand-in for LikeButton (not served): a round patch that toggles on click, filled when liked and
// grey when not, and tells its OnLikeListener.
package com.like;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class LikeButton extends FrameLayout implements View.OnClickListener {
    private boolean isChecked;
    private OnLikeListener likeListener;

    /**
     * XML attributes are ignored, and the library's heart icon and animation are a plain coloured
     * circle here.
     */
    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setOnClickListener(this);
        show();
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled()) {
            return;
        }
        isChecked = !isChecked;
        show();
        if (likeListener != null) {
            if (isChecked) {
                likeListener.liked(this);
            } else {
                likeListener.unLiked(this);
            }
        }
    }

    public void setOnLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    public void setLiked(Boolean status) {
        isChecked = status;
        show();
    }

    public boolean isLiked() {
        return isChecked;
    }

    private void show() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(isChecked ? Color.rgb(33, 150, 243) : Color.LTGRAY);
        setBackground(shape);
    }
}
