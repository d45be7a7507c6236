/*
 * Builds a horizontal strip of image circles from stored settings. The setters fill fields that
 * are read only when buildStackView runs, so a change after a build shows up only at the next
 * build. buildStackView works out how many URLs fit and how many are left over. It then passes
 * each child through addStackChild, which applies the gap. Each circle is a frame from
 * createCircularImage whose Glide listener switches the loader and placeholder. The leftover count
 * goes to a CountView configured in createCountView.
 */
package com.cyveza.stackimageview.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A row of overlapping round images loaded from URLs, at most a set number of them, with a
 * CountView for the images left over. The setters only store values (sizes in pixels); call
 * buildStackView() after them to create the child views.
 */
public class StackImageView extends LinearLayout {

  /** Count view position: before the images. Any other value puts it after them. */
  public static final int COUNT_VIEW_START = 1;
  /**
   * This is the default position, and any value other than COUNT_VIEW_START behaves the same way.
   */
  public static final int COUNT_VIEW_END = 2;

  /**
   * Starts empty, so a build before setImageUrlArrayList adds neither circles nor a count view.
   * The setter keeps the caller's list reference, so edits to that list appear at the next build.
   */
  private ArrayList<String> imageUrlArrayList = new ArrayList<>();
  /**
   * Defaults to 0; then every URL counts as remaining, so a non-empty list shows only the count
   * view.
   */
  private int maxVisibleCircularImage;
  /**
   * Pixels, truncated toward zero when used as a margin, e.g. -12.7 gives -12.
   */
  private float gapBetweenViews;
  /**
   * Pixel sizes, cast to int when applied; circularImageDimen also sizes the count view when
   * countViewDimen is 0.
   */
  private float circularImageDimen, circularImageBorderWidth;
  private int circularImageBorderColor;
  /**
   * Sets only the loader's starting visibility; the Glide listener hides it whether the load
   * succeeds or fails.
   */
  private boolean circularImageLoaderVisible;
  private float circularImageLoaderDimen;
  private int circularImageLoaderColor;
  private boolean circularImagePHVisible;
  private float circularImagePHDimen;
  /**
   * A drawable resource id, passed to setImageResource.
   */
  private int circularImagePH;
  private int circularImageLoadingFailedBgColor;
  private float countViewDimen, countViewBorderWidth, countViewTextSize, countViewImageDimen;
  private int countViewBorderColor, countViewBgColor, countViewTextColor, countViewTextFont, countViewImageSource;
  private boolean countViewImageInsteadOfText;
  private int countViewPosition = COUNT_VIEW_END;

  public StackImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Children run left to right and are centred vertically, so a count view of a different height
    // lines up with the circles.
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);
  }

  /**
   * Removes what an earlier call built, so a recycled row shows only the current images, then adds
   * the visible images and, when some are left over, the count view before or after them.
   */
  public void buildStackView() {
    removeAllViews();
    // Example: 7 URLs with a maximum of 4 give 4 visible and 3 remaining, so the count view shows
    // "3". With 3 URLs, 3 are visible, 0 remain, and no count view is added.
    int visible = Math.min(imageUrlArrayList.size(), maxVisibleCircularImage);
    int remaining = imageUrlArrayList.size() - visible;
    // At the start, the count view is the first child and takes no margin, and the first circle is
    // shifted by the gap instead.
    if (remaining > 0 && countViewPosition == COUNT_VIEW_START) {
      addStackChild(createCountView(remaining));
    }
    for (int i = 0; i < visible; i++) {
      addStackChild(createCircularImage(imageUrlArrayList.get(i)));
    }
    if (remaining > 0 && countViewPosition != COUNT_VIEW_START) {
      addStackChild(createCountView(remaining));
    }
  }

  /**
   * Every child after the first is shifted by the gap; a negative gap makes them overlap.
   */
  private void addStackChild(View child) {
    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // Counts the children already present, so any child left from an earlier build would give the
    // new first child a margin too.
    if (getChildCount() > 0) {
      params.leftMargin = (int) gapBetweenViews;
    }
    addView(child, params);
  }

  /**
   * The round image with the placeholder and the loader centred over it. Both stay until the image
   * arrives; if it fails, the loader goes and the circle takes the failure colour behind the
   * placeholder.
   */
  private View createCircularImage(String url) {
    // A FrameLayout draws its children in the order they are added, so the placeholder and the
    // loader sit on top of the circle.
    FrameLayout frame = new FrameLayout(getContext());
    final CircleImageView image = new CircleImageView(getContext());
    image.setBorderWidth((int) circularImageBorderWidth);
    image.setBorderColor(circularImageBorderColor);
    // The frame wraps its content, so it takes the circle's size unless the placeholder or loader
    // is larger.
    frame.addView(image, new FrameLayout.LayoutParams((int) circularImageDimen, (int) circularImageDimen));

    final ImageView placeholder = new ImageView(getContext());
    placeholder.setImageResource(circularImagePH);
    placeholder.setVisibility(circularImagePHVisible ? VISIBLE : GONE);
    frame.addView(placeholder, centred(circularImagePHDimen));

    final ProgressBar loader = new ProgressBar(getContext());
    // setIndeterminateTintList needs API 21 or later.
    loader.setIndeterminateTintList(ColorStateList.valueOf(circularImageLoaderColor));
    loader.setVisibility(circularImageLoaderVisible ? VISIBLE : GONE);
    frame.addView(loader, centred(circularImageLoaderDimen));

    // Each circle starts its own request, bound to this view's context; dontAnimate turns off
    // Glide's animation of the loaded image.
    Glide.with(getContext())
        .load(url)
        .apply(new RequestOptions().dontAnimate())
        .listener(new RequestListener<Drawable>() {
          @Override
          public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            loader.setVisibility(GONE);
            image.setCircleBackgroundColor(circularImageLoadingFailedBgColor);
            // Returning false lets Glide carry on with its normal handling of the failure.
            return false;
          }

          @Override
          public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            loader.setVisibility(GONE);
            placeholder.setVisibility(GONE);
            // Returning false lets Glide set the drawable on the CircleImageView itself.
            return false;
          }
        })
        .into(image);
    // The frame is returned, not the circle, and the frame is what addStackChild lays out.
    return frame;
  }

  private FrameLayout.LayoutParams centred(float dimen) {
    // The cast truncates, e.g. 23.9 becomes 23 pixels, and Gravity.CENTER places the child over
    // the middle of the circle.
    return new FrameLayout.LayoutParams((int) dimen, (int) dimen, Gravity.CENTER);
  }

  /**
   * A count view dimension of 0 means the size of the images.
   */
  private View createCountView(int remaining) {
    CountView countView = new CountView(getContext());
    // Example: a countViewDimen of 0 and a circularImageDimen of 48 give a 48-pixel count view.
    countView.setCountViewDimen(countViewDimen != 0 ? countViewDimen : circularImageDimen);
    countView.setBorder(countViewBorderColor, countViewBorderWidth);
    countView.setCountViewBgColor(countViewBgColor);
    countView.setTextSizeAndColor(countViewTextSize, countViewTextColor);
    countView.setCountViewTextFont(countViewTextFont);
    // The text is the number of URLs not shown as circles, e.g. "3" for 7 URLs with a maximum of
    // 4.
    countView.setCountViewTextData(String.valueOf(remaining));
    countView.setCountViewImageInsteadOfText(countViewImageInsteadOfText);
    countView.setCountViewImageDimen(countViewImageDimen);
    countView.setCountViewImageSource(countViewImageSource);
    // Called only after every setter above.
    countView.inflateView();
    return countView;
  }

  /**
   * Stores the reference only; nothing on screen changes until buildStackView is called again.
   */
  public void setImageUrlArrayList(ArrayList<String> imageUrlArrayList) {
    this.imageUrlArrayList = imageUrlArrayList;
  }

  public void setMaxVisibleCircularImage(int maxVisibleCircularImage) {
    this.maxVisibleCircularImage = maxVisibleCircularImage;
  }

  public void setGapBetweenViews(float gapBetweenViews) {
    this.gapBetweenViews = gapBetweenViews;
  }

  public void setCircularImageDimen(float circularImageDimen) {
    this.circularImageDimen = circularImageDimen;
  }

  public void setCircularImageBorderWidth(float circularImageBorderWidth) {
    this.circularImageBorderWidth = circularImageBorderWidth;
  }

  public void setCircularImageBorderColor(int circularImageBorderColor) {
    this.circularImageBorderColor = circularImageBorderColor;
  }

  public void setCircularImageLoaderVisible(boolean circularImageLoaderVisible) {
    this.circularImageLoaderVisible = circularImageLoaderVisible;
  }

  public void setCircularImageLoaderDimen(float circularImageLoaderDimen) {
    this.circularImageLoaderDimen = circularImageLoaderDimen;
  }

  public void setCircularImageLoaderColor(int circularImageLoaderColor) {
    this.circularImageLoaderColor = circularImageLoaderColor;
  }

  public void setCircularImagePHVisible(boolean circularImagePHVisible) {
    this.circularImagePHVisible = circularImagePHVisible;
  }

  public void setCircularImagePHDimen(float circularImagePHDimen) {
    this.circularImagePHDimen = circularImagePHDimen;
  }

  public void setCircularImagePH(int circularImagePH) {
    this.circularImagePH = circularImagePH;
  }

  public void setCircularImageLoadingFailedBgColor(int circularImageLoadingFailedBgColor) {
    this.circularImageLoadingFailedBgColor = circularImageLoadingFailedBgColor;
  }

  public void setCountViewDimen(float countViewDimen) {
    this.countViewDimen = countViewDimen;
  }

  public void setCountViewBorderWidth(float countViewBorderWidth) {
    this.countViewBorderWidth = countViewBorderWidth;
  }

  public void setCountViewBorderColor(int countViewBorderColor) {
    this.countViewBorderColor = countViewBorderColor;
  }

  public void setCountViewBgColor(int countViewBgColor) {
    this.countViewBgColor = countViewBgColor;
  }

  /**
   * Only equality with COUNT_VIEW_START is tested, so any other int, including unknown ones, puts
   * the count view at the end.
   */
  public void setCountViewPosition(int countViewPosition) {
    this.countViewPosition = countViewPosition;
  }

  public void setCountViewTextSize(float countViewTextSize) {
    this.countViewTextSize = countViewTextSize;
  }

  public void setCountViewTextColor(int countViewTextColor) {
    this.countViewTextColor = countViewTextColor;
  }

  public void setCountViewTextFont(int countViewTextFont) {
    this.countViewTextFont = countViewTextFont;
  }

  public void setCountViewImageInsteadOfText(boolean countViewImageInsteadOfText) {
    this.countViewImageInsteadOfText = countViewImageInsteadOfText;
  }

  public void setCountViewImageDimen(float countViewImageDimen) {
    this.countViewImageDimen = countViewImageDimen;
  }

  public void setCountViewImageSource(int countViewImageSource) {
    this.countViewImageSource = countViewImageSource;
  }
}
