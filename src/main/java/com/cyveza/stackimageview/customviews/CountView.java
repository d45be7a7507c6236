package com.cyveza.stackimageview.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveza.stackimageview.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A circular count badge that shows "+" followed by text, or an image instead. Plain setters only
 * store a value, so call them before inflateView(); the "Dynamically" setters store the value and
 * also apply it once the child views exist.
 */
public class CountView extends LinearLayout {

  private Context context;
  private RelativeLayout borderLayout, backgroundLayout, imageLayout;
  private TextView countText;
  private CircleImageView countImage;
  private int bgColor; // background color
  private int textColor;
  private float textSize, borderWidth, dimen, imageDimen;
  private int borderColor;
  private String textData;
  private int imageSource, textFont;
  private boolean imageInsteadOfText; // to know when to show image and when to show text

  public CountView(Context context) {
    super(context);
    this.context = context;
  }

  /**
   * Order matters: the outer size must be set before applyBorder() sizes the inner background from
   * it, and the text and image views must be found before their styles are applied. Every stored
   * value is applied here, including fields never set, which keep their Java defaults (0, false,
   * null).
   */
  private void initViews(View view) {

    borderLayout = view.findViewById(R.id.relLayoutCountViewBorder);
    backgroundLayout = view.findViewById(R.id.relLayoutCountViewBg);
    setCountViewDimenDynamically(dimen);

    countText = view.findViewById(R.id.txtCount);
    setTextDataString(textData);
    applyBorderAndTextStyle();

    imageLayout = view.findViewById(R.id.relCountViewImage);
    countImage = view.findViewById(R.id.countViewImage);
    applyImageStyle();
    setCountViewImageInsteadOfTextDynamically(imageInsteadOfText);
  }

  private void applyBorderAndTextStyle() {

    applyBorder(borderColor, borderWidth);
    setCountViewBgColorDynamically(bgColor);
    applyTextStyle();
    setCountViewTextFontDynamically(textFont);
  }

  private void applyTextStyle() {

    setCountViewTextSizeDynamically(textSize);
    setCountViewTextColorDynamically(textColor);
  }

  private void applyImageStyle() {

    setCountViewImageSourceDynamically(imageSource);
    setCountViewImageDimenDynamically(imageDimen);
  }

  public void inflateView() {

    // With this view as root, the layout is attached as a child and the returned view is this one,
    // so initViews() searches inside it.
    View view = LayoutInflater.from(context).inflate(R.layout.count_view, CountView.this);
    initViews(view);
  }

  /**
   * Call this function before inflating the custom view. It can be used for static setting of text size, and text color.
   * @param textSize pass the desired text size without using 'sp'; make sure it is in pixels; package it as float
   * @param textColor pass the desired color as int
   */
  public void setTextSizeAndColor(float textSize, int textColor) {

    this.textSize = textSize;
    this.textColor = textColor;
  }

  /**
   * Call this function before inflating the custom view. It can be used for static setting of border color, and width.
   * @param borderColor pass the desired border color as int
   * @param borderWidth this will be the border width of the CountView
   */
  public void setBorder(int borderColor, float borderWidth) {

    this.borderColor = borderColor;
    this.borderWidth = borderWidth;
  }

  /**
   * Call this function to apply border or to change its color and width dynamically.
   * A border width of 0 makes the border transparent.
   * @param borderColor pass the desired border color as int
   * @param borderWidth this will be the border width of the CountView
   */
  public void applyBorder(int borderColor, float borderWidth) {

    this.borderColor = borderColor;
    this.borderWidth = borderWidth;
    if(borderLayout != null) {
      // The layout background must be a GradientDrawable, or this cast throws a
      // ClassCastException.
      GradientDrawable circle = (GradientDrawable) borderLayout.getBackground();
      if(circle != null)
        circle.setColor(borderWidth != 0 ? this.borderColor : Color.TRANSPARENT);
      Log.e("CountView Dimension : ", "" + dimen);
      Log.e("CountView Border Width : ", "" + borderWidth);
      // The inner circle is smaller than the outer one by the border width, so the ring shows
      // around it, e.g. dimen 100 and borderWidth 6 give a 94 px background. The float result is
      // truncated to whole pixels.
      int bgDimen = (int) (dimen - borderWidth);
      Log.e("borderWidth : ", "" + bgDimen);
      RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) backgroundLayout.getLayoutParams();
      relParams.width = bgDimen;
      relParams.height = bgDimen;
      backgroundLayout.setLayoutParams(relParams);
    }
  }

  /**
   * Call this function before inflating the custom view. It can be used for static setting of background color.
   * @param bgColor pass the desired background color as int
   */
  public void setCountViewBgColor(int bgColor) {

    this.bgColor = bgColor;
  }

  /**
   * Call this function to change background color dynamically.
   * @param bgColor pass the desired background color as int
   */
  public void setCountViewBgColorDynamically(int bgColor) {

    this.bgColor = bgColor;
    // borderLayout stands in as the "inflated" check; initViews() assigns backgroundLayout right
    // after it and before any styling runs.
    if(borderLayout != null) {
      GradientDrawable circle = (GradientDrawable) backgroundLayout.getBackground();
      circle.setColor(this.bgColor);
    }
  }

  /**
   * Call this function before inflating the custom view. It can be used for static setting of custom view dimension in pixels.
   * @param dimen pass the desired rectangular dimension for the custom view in pixels; pass this value as float
   */
  public void setCountViewDimen(float dimen) {

    this.dimen = dimen;
  }

  /**
   * Call this function to change custom view's dimension dynamically.
   * @param dimen pass the desired rectangular dimension for the custom view in pixels; pass this value as float
   */
  public void setCountViewDimenDynamically(float dimen) {

    this.dimen = dimen;
    // Before inflation the value is only stored and is applied later by initViews().
    if(borderLayout != null) {
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) borderLayout.getLayoutParams();
      if(params != null) {
        params.width = (int) this.dimen;
        params.height = (int) this.dimen;
        borderLayout.setLayoutParams(params);
      }

      // This repeats the inner-size rule from applyBorder(), so a new outer size keeps the same
      // ring width.
      int bgDimen = (int) (this.dimen - this.borderWidth);
      RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) backgroundLayout.getLayoutParams();
      relParams.width = bgDimen;
      relParams.height = bgDimen;
      backgroundLayout.setLayoutParams(relParams);
    }
  }

  /**
   * Call this function before inflating the custom view. It can be used for static setting of image dimension in pixels.
   * @param imageDimen use this function to set the desired rectangular dimension for the image in pixels; pass this value as float
   */
  public void setCountViewImageDimen(float imageDimen) {

    this.imageDimen = imageDimen;
  }

  /**
   * Call this function to change image dimension dynamically.
   * @param imageDimen use this function to set the desired rectangular dimension for the image in pixels; pass this value as float
   */
  public void setCountViewImageDimenDynamically(float imageDimen) {

    this.imageDimen = imageDimen;
    if(countImage != null) {
      RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) countImage.getLayoutParams();
      if(relParams != null) {
        relParams.width = (int) this.imageDimen;
        relParams.height = (int) this.imageDimen;
        countImage.setLayoutParams(relParams);
      }
    }
  }

  /**
   * Call this function before inflating the custom view. It can be used to statically set whether the image will be used instead of the text of the count. When True, image will be used.
   * @param imageInsteadOfText use this function to set whether the image will be used instead of the text of the count. When True, image will be used.
   */
  public void setCountViewImageInsteadOfText(boolean imageInsteadOfText) {

    this.imageInsteadOfText = imageInsteadOfText;
  }

  /**
   * Call this function to dynamically set whether the image will be used instead of the text of the count. When True, image will be used.
   * @param imageInsteadOfText use this function to set whether the image will be used instead of the text of the count. When True, image will be used.
   */
  public void setCountViewImageInsteadOfTextDynamically(boolean imageInsteadOfText) {

    this.imageInsteadOfText = imageInsteadOfText;
    // Exactly one of the text and the image container is shown; GONE also removes the hidden one
    // from the layout.
    if(countText != null && imageLayout != null) {
      if(this.imageInsteadOfText) {
        countText.setVisibility(GONE);
        imageLayout.setVisibility(VISIBLE);
      }
      else {
        countText.setVisibility(VISIBLE);
        imageLayout.setVisibility(GONE);
      }
    }
  }

  /**
   * Call this function before inflating the custom view. It can be used for static setting of image source in form of drawable file id.
   * @param imageSource use this function to set the source for the image.
   */
  public void setCountViewImageSource(int imageSource) {

    this.imageSource = imageSource;
  }

  /**
   * Call this function to change image source dynamically based on drawable file id.
   * @param imageSource use this function to set the source for the image.
   */
  public void setCountViewImageSourceDynamically(int imageSource) {

    this.imageSource = imageSource;
    if(countImage != null)
      countImage.setImageResource(this.imageSource);
  }

  /**
   * Call this function to change text color dynamically.
   * @param textColor pass the desired color as int
   */
  public void setCountViewTextColorDynamically(int textColor) {

    this.textColor = textColor;
    if(countText != null)
      countText.setTextColor(this.textColor);
  }

  /**
   * Call this function before inflating the custom view.
   * @param textData pass the text data as String
   */
  public void setCountViewTextData(String textData) {

    this.textData = textData;
  }

  /**
   * Call this function before inflating the custom view.
   * @param textFont pass the font id from Android project resource files as int
   */
  public void setCountViewTextFont(int textFont) {

    this.textFont = textFont;
  }

  /**
   * Call this function to change the font dynamically on Android 8.0 devices or above.
   * @param textFont pass the desired font resource file id
   */
  public void setCountViewTextFontDynamically(int textFont) {

    this.textFont = textFont;
    if(countText != null) {
      // Below Android 8.0 the font is stored but never applied. initViews() always calls this, so
      // a font id of 0 (none set) keeps the default font.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.textFont != 0) {
        Typeface typeface = getResources().getFont(this.textFont);
        countText.setTypeface(typeface);
      }
    }
  }

  /**
   * Call this function to change text size dynamically.
   * @param textSize pass the desired text size without using 'sp'; make sure it is in pixels; package it as float
   */
  public void setCountViewTextSizeDynamically(float textSize) {

    this.textSize = textSize;
    if(countText != null)
      countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
  }

  /**
   * Call this function to set text data in string format dynamically. The text is shown prefixed with "+".
   * @param textDataString pass the text data as String.
   */
  public void setTextDataString(String textDataString) {

    this.textData = textDataString;
    if(countText != null)
      countText.setText(new StringBuilder().append("+").append(this.textData));
  }
}
