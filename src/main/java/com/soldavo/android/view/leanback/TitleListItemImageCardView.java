/*
 * A leanback image card for a title list item whose cover image size follows the given aspect
 * ratio at a fixed width from resources. Each setup overload makes the card focusable, colors the
 * secondary text and sets the main image size; the second also shows or hides an overlay label.
 * The computed size is kept so that getImageWidth and getImageHeight report it after setup, and
 * both return 0 until setup has run.
 */
package com.soldavo.android.view.leanback;

import android.content.Context;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;

import com.soldavo.android.R;

import com.soldavo.android.bean.leanback.CoverArtDimensions;
import com.soldavo.android.bean.v4.Overlay;

public class TitleListItemImageCardView extends ImageCardView {

    /**
     * Width in pixels from resources; the height follows the cover art's aspect ratio.
     */
    private int imageWidth;
    private int imageHeight;

    private TextView overlayLabel;

    public TitleListItemImageCardView(Context context) {
        super(context);
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setup(CoverArtDimensions dimensions) {
        setFocusable(true);
        setFocusableInTouchMode(true);

        // set secondary text style
        TextView secondaryKeyText = findViewById(R.id.content_text);
        secondaryKeyText.setTextColor(0xFFCCCCCC);

        // use dimensions to set image view size
        imageWidth = getResources()
                .getDimensionPixelOffset(R.dimen.leanback_title_list_item_cover_art_width);

        // The multiplication happens before the division: a width of 300 with dimensions 2 wide
        // and 3 high gives 300 * 3 / 2 = 450.
        imageHeight = (int) (imageWidth * dimensions.height / dimensions.width);

        setMainImageDimensions(imageWidth, imageHeight);
    }

    public void setup(CoverArtDimensions dimensions, Overlay overlay) {
        setFocusable(true);
        setFocusableInTouchMode(true);

        // set secondary text style
        TextView secondaryKeyText = findViewById(R.id.content_text);
        secondaryKeyText.setTextColor(0xFFCCCCCC);


        overlayLabel = findViewById(R.id.overlay_label);
        // Stays 0 when there is no overlay, so the height matches the first overload.
        int overlayHeight = 0;
        // With an overlay, the label takes its text and colors from it and its height is reserved
        // from the image.
        if (overlay != null) {
            overlayHeight = (int) getContext().getResources().getDimension(R.dimen.overlay_label_height);
            overlayLabel.setVisibility(VISIBLE);
            overlayLabel.setText(overlay.getName());
            overlayLabel.setTextColor(overlay.getForeColor());
            overlayLabel.setBackgroundColor(overlay.getBackColor());
        } else {
            // GONE, so a label left over from an earlier bind does not take up space.
            overlayLabel.setVisibility(GONE);
        }

        // use dimensions to set image view size
        imageWidth = getResources()
                .getDimensionPixelOffset(R.dimen.leanback_title_list_item_cover_art_width);

        // The overlay height is subtracted from the image so the card's total height stays the
        // same: 450 with a 40 px label gives 410.
        imageHeight = (int) (imageWidth * dimensions.height / dimensions.width) - overlayHeight;

        setMainImageDimensions(imageWidth, imageHeight);
    }
}
