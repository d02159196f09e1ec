/*
 * A vertical, horizontally centred layout that holds one ImageView whose drawable and
 * accessibility label follow the favorited flag. Clicks go to
 * FavoriteButton$InternalOnClickListener, which flips the flag, calls update and notifies the
 * listener. initialize and setFavorited change the flag from code and redraw without notifying
 * anyone.
 */
package com.soldavo.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldavo.android.R;
import com.soldavo.android.util.AccessibilityUtilKt;

public class FavoriteButton extends LinearLayout {

    /**
     * Package-private so FavoriteButton$InternalOnClickListener can read it. It stays null until
     * initialize is called.
     */
    FavoriteButton$FavoriteListener favoriteListener;
    /**
     * Starts false, which matches the outline icon and favorite label that setup applies first.
     */
    boolean favorited = false;
    private ImageView imageView;
    private String favoriteLabel = "";
    private String unfavoriteLabel = "";

    public FavoriteButton(Context context) {
        super(context);
        setup(context);
    }

    public FavoriteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public FavoriteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Both labels are loaded once here, so update can swap them without further resource
        // lookups.
        favoriteLabel = context.getString(R.string.action_favorite);
        unfavoriteLabel = context.getString(R.string.action_unfavorite);

        imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_favorite_outline);
        AccessibilityUtilKt.setAccessibilityRoleButton(imageView, favoriteLabel);

        addView(imageView);

        setClickable(true);
        // Each constructor installs a new listener bound to this button.
        setOnClickListener(new FavoriteButton$InternalOnClickListener(this));
    }

    /**
     * The label names the action the next click performs, so a favorited button announces the
     * unfavorite label.
     */
    final void update() {
        if (favorited) {
            imageView.setImageResource(R.drawable.ic_favorite);
            AccessibilityUtilKt.setAccessibilityRoleButton(imageView, unfavoriteLabel);
        } else {
            imageView.setImageResource(R.drawable.ic_favorite_outline);
            AccessibilityUtilKt.setAccessibilityRoleButton(imageView, favoriteLabel);
        }
    }

    /**
     * Sets the listener and the state together and redraws, but does not call the listener.
     */
    public void initialize(FavoriteButton$FavoriteListener favoriteListener, boolean favorited) {
        this.favoriteListener = favoriteListener;
        this.favorited = favorited;
        update();
    }

    /**
     * Changes the state and icon without notifying the listener.
     */
    public void setFavorited(boolean isFavorited) {
        this.favorited = isFavorited;
        update();
    }

    public boolean isFavorited() {
        return favorited;
    }
}
