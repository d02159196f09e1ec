/*
 * Builds a tile for a title the user can resume: a thumbnail with a translucent resume banner over
 * its bottom edge, a single-line title, a parental-advisory label to the right of the title, and a
 * return-date line beneath. The constructor assembles the view tree once. loadView then fills it
 * from the Title's first Content and chooses banner visibility and return-date text by kind. The
 * banner paints a progress strip whose width follows the percent set in loadView, and for kinds
 * other than television its click listener is the ResumeTitleListener passed in.
 */
package com.soldavo.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import com.google.android.material.R;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldavo.android.bean.CircRecord;
import com.soldavo.android.bean.Content;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.bean.Title;
import com.soldavo.android.ui.listener.ResumeTitleListener;
import com.soldavo.android.util.DRMUtilsKt;
import com.soldavo.android.util.DeviceProfile;
import com.soldavo.android.util.OpenSansTypeface;
import com.soldavo.android.util.ViewUtil;
import com.soldavo.android.view.ThumbnailImageView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

public class ResumableView extends LinearLayout {

    private final DeviceProfile deviceProfile;

    private ThumbnailImageView imageView;
    private ResumeBannerView  resumeBannerView;
    private TextView          titleTextView;
    private TextView          paTextView;
    private TextView          returnDate;

    /**
     * The kindName int only chooses the placeholder icon through ViewUtil.getKindIconId; loadView
     * reads the kind again from the content.
     */
    public ResumableView(Context context, DeviceProfile deviceProfile, int kindName) {
        super(context);

        this.deviceProfile = deviceProfile;

        setClickable(true);
        setGravity(Gravity.BOTTOM);

        RelativeLayout container = new RelativeLayout(context);
        FrameLayout imageContainer = new FrameLayout(context);
        container.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(container);
        
        // This id is the anchor that lets the title and advisory labels sit BELOW the image
        // through their RelativeLayout rules.
        imageContainer.setId(R.id.container);
        imageContainer.setLayoutParams(
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(imageContainer);

        imageView = new ThumbnailImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setThumbnailDrawableConfig(ViewUtil.getKindIconId(kindName));
        imageContainer.addView(imageView);

        resumeBannerView = new ResumeBannerView(context);
        resumeBannerView.setClickable(true);
        imageContainer.addView(resumeBannerView);

        RelativeLayout.LayoutParams tlp =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        tlp.addRule(RelativeLayout.BELOW, R.id.container);
        // The title spans the width but stops LEFT_OF the advisory label, so a long title
        // ellipsizes before it instead of overlapping; this rule depends on paTextView carrying
        // the pa id set further down.
        tlp.addRule(RelativeLayout.LEFT_OF, com.soldavo.android.R.id.pa);
        titleTextView = new SemiboldTextView(context);
        titleTextView.setId(com.appboy.ui.R.id.title);
        titleTextView.setLayoutParams(tlp);
        // Padding values here are raw pixels, not dp.
        titleTextView.setPadding(12, 6, 12, 0);
        titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleTextView.setTextColor(context.getResources().getColor(com.soldavo.android.R.color.primary_text));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleTextView.setSingleLine();
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        container.addView(titleTextView);

        RelativeLayout.LayoutParams paLp =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        paLp.addRule(RelativeLayout.BELOW, R.id.container);
        // Pinned to the right edge and sized to its text, so when its text is empty it shrinks to
        // its padding and the title gets almost the full width.
        paLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paTextView = new SemiboldTextView(context);
        paTextView.setId(com.soldavo.android.R.id.pa);
        paTextView.setLayoutParams(paLp);
        paTextView.setPadding(0, 6, 12, 0);
        paTextView.setTextColor(Color.RED);
        paTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        container.addView(paTextView);

        RelativeLayout.LayoutParams tlp2 =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // The return date is stacked under the title by way of the title's id.
        tlp2.addRule(RelativeLayout.BELOW, com.appboy.ui.R.id.title);
        returnDate = new SemiboldTextView(context);
        returnDate.setLayoutParams(tlp2);
        returnDate.setGravity(Gravity.CENTER_HORIZONTAL);
        returnDate.setTextColor(context.getResources().getColor(com.soldavo.android.R.color.secondary_text));
        returnDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        container.addView(returnDate);
    }

    public final void loadView(Title title, ResumeTitleListener resumeTitleListener) {
        // Precondition: the title must have at least one content, or get(0) throws.
        Content content = title.getContents().get(0);
        KindName kindName = content.getKindName();
        imageView.setSashVisible(title.isDemo());

        // deviceProfile turns the art key into a thumbnail address, and Picasso loads it into
        // imageView asynchronously.
        Picasso.get().load(deviceProfile.getThumbnail(content.getArtKey())).into(imageView);

        // The banner is shown for every kind except music and television.
        if (!KindName.MUSIC.equals(kindName) && !KindName.TELEVISION.equals(kindName)) {
            resumeBannerView.setVisibility(View.VISIBLE);
        }
        else {
            resumeBannerView.setVisibility(View.GONE);
        }

        // The banner is already gone for television, so its progress and click listener are left
        // as they were.
        if (KindName.TELEVISION.equals(kindName)) {
            returnDate.setText("");
        }
        else {
            // Music also reaches this branch: the banner stays hidden, but its percent and
            // listener are still set and a return date is still built.
            resumeBannerView.setPercentComplete(content.percentComplete);
            resumeBannerView.setOnClickListener(resumeTitleListener);
            // Any failure getting the circ record or formatting its due date is ignored, and
            // returnDate is cleared.
            try {
                CircRecord circRecord = DRMUtilsKt.getBackwardsCompatibleCircRecord(content);
                // The MM/dd pattern gives a two-digit month and day with no year, which follows
                // the returns label after a space.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
                returnDate.setText(getContext().getString(com.soldavo.android.R.string.returns_label) + " " + sdf.format(circRecord.due));
            } catch (Throwable ignored) {
                returnDate.setText("");
            }
        }

        titleTextView.setText(title.getTitle());
        // The label text is cleared when the flag is off, so the right-hand label holds no text
        // and takes no text width.
        if (title.isPa()) {
            paTextView.setText(com.soldavo.android.R.string.parental_advisory_label);
        } else {
            paTextView.setText("");
        }
    }

    /**
     * A TextView carrying the resume label on a translucent black background, anchored to the
     * bottom of the image container, with a progress strip drawn over its lower edge.
     */
    private static final class ResumeBannerView extends TextView {

        private Paint resumePaint;
        private int   percentComplete;

        public ResumeBannerView(Context context) {
            super(context);

            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            setLayoutParams(layoutParams);

            setGravity(Gravity.CENTER);
            setTextColor(getResources().getColor(android.R.color.white));
            // The text size comes in pixels and the banner is three times that tall, so 20 px text
            // gives a 60 px banner.
            int textSize = getResources().getDimensionPixelOffset(com.soldavo.android.R.dimen.resume_banner_text_size);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            setTypeface(OpenSansTypeface.getInstance(context).bold);
            setText(getResources().getString(com.soldavo.android.R.string.resume_label));
            setHeight(textSize * 3);
            // The alpha byte 0x8F (143 of 255) makes the black roughly 56 percent opaque, so the
            // thumbnail shows through.
            setBackgroundColor(Color.parseColor("#8F000000"));

            resumePaint = new Paint();
            resumePaint.setColor(getResources().getColor(com.soldavo.android.R.color.primary_color));
            percentComplete = 0;
        }

        /**
         * After the normal text drawing, paints a 7-pixel strip along the bottom edge whose width
         * is percentComplete read as 0–100; for example, 40 on a 300 px canvas gives a 120 px
         * strip.
         */
        @Override
        public final void draw(Canvas canvas) {
            super.draw(canvas);
            int height = canvas.getHeight();
            int resumeWidth = (int) ((percentComplete / 100d) * canvas.getWidth());
            canvas.drawRect(0, height - 7, resumeWidth, height, resumePaint);
        }

        /**
         * This only stores the value, so the new width shows on the next draw pass.
         */
        public final void setPercentComplete(int percentComplete) {
            this.percentComplete = percentComplete;
        }
    }
}
