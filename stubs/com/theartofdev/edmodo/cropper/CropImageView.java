// Stand-in for Android Image Cropper's CropImageView (not served): only its option enums are used here.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines {
        /**
         * The library's Guidelines also has OFF and ON_TOUCH.
         */
        ON
    }

    public enum CropShape {
        RECTANGLE
    }
}
