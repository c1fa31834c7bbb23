/*
 * A FrameLayout that stacks a full-size stretched ImageView under a full-size TextView, with one
 * GradientDrawable as its styled background. The image is set from a Bitmap directly, or
 * downloaded from a URL on a worker thread and applied on the UI thread through post. setImageRect
 * moves and sizes the image by dp. The background setters all change the same drawable, and
 * setStrokeWidth only records a width that takes effect on the next setStrokeColor call.
 */
package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uzmap.pkg.uzkit.UZUtility;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * A custom style button: an image at its own place inside, a label over it, and a rounded
 * gradient background with a border.
 */
public class ImageTextButton extends FrameLayout {
    private final ImageView mImage;
    private final TextView mText;
    private final GradientDrawable mBackground = new GradientDrawable();
    private int mStrokeWidth;

    public ImageTextButton(Context context) {
        super(context);
        mImage = new ImageView(context);
        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
        mImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mText = new TextView(context);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Clickable by default; the player's thumb turns this off so taps reach the controller.
        setClickable(true);
    }

    public void setBackgroundImage(Bitmap bitmap) {
        mImage.setImageBitmap(bitmap);
    }

    /** Loads the image at url off the main thread. */
    public void setBackground(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any failure, such as a bad URL, a network error or a stream error, is swallowed
                // and leaves the current image. Data that cannot be decoded gives a null bitmap,
                // which is still posted and clears the image.
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // post runs the update on the UI thread, since views must not be touched from
                    // this worker.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setBackgroundImage(bitmap);
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setTextSize(int size) {
        mText.setTextSize(size);
    }

    public void setTextColor(int color) {
        mText.setTextColor(color);
    }

    /** A gradient from color to processColor at that alpha. */
    public void setBackgrundColor(String color, float alpha, String processColor) {
        mBackground.setColors(new int[]{Color.parseColor(color), Color.parseColor(processColor)});
        mBackground.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        // alpha is a 0 to 1 fraction scaled to 0 to 255, so 0.5 gives 127.
        mBackground.setAlpha((int) (alpha * 255));
        setBackground(mBackground);
    }

    /** The image's place inside the button, in dp; without w or h it fills the button. */
    public void setImageRect(JSONObject rect) {
        LayoutParams lp = new LayoutParams(size(rect, "w"), size(rect, "h"));
        lp.leftMargin = UZUtility.dipToPix(rect.optInt("x", 0));
        lp.topMargin = UZUtility.dipToPix(rect.optInt("y", 0));
        mImage.setLayoutParams(lp);
    }

    private static int size(JSONObject rect, String name) {
        return rect.has(name) ? UZUtility.dipToPix(rect.optInt(name)) : LayoutParams.MATCH_PARENT;
    }

    public TextView getTextView() {
        return mText;
    }

    public void setRadius(int radius) {
        mBackground.setCornerRadius(radius);
    }

    public void setStrokeWidth(int width) {
        mStrokeWidth = width;
    }

    public void setStrokeColor(int color) {
        // Uses the width last passed to setStrokeWidth, or 0 if none was set, so the width has to
        // be set first.
        mBackground.setStroke(mStrokeWidth, color);
    }
}
