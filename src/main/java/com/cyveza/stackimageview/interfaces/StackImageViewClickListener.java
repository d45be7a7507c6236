package com.cyveza.stackimageview.interfaces;

/**
 * Listener interface for click events in the StackImageView.
 */
public interface StackImageViewClickListener {
    /**
     * Callback for click event on any image.
     */
    void onStackImageClick();
}
