/*
 * A leanback title bar with a title, a subtitle and a search orb, exposed to browse screens
 * through TitleViewAdapter.Provider. The anonymous adapter forwards every call to the matching
 * public method of this view, so the view's own methods hold all the behaviour. Visibility comes
 * from two inputs: the flags passed to updateComponentsVisibility and whether a search click
 * listener is set; the orb is recomputed whenever either changes. Badges are not supported:
 * setBadgeDrawable ignores its drawable and getBadgeDrawable returns null.
 */
package com.soldavo.android.view.leanback;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.TitleViewAdapter;

import com.soldavo.android.R;

public class HooplaTitleView extends FrameLayout implements TitleViewAdapter.Provider {
    /**
     * Bit 2 controls the title and subtitle and bit 4 the search orb, as tested below; the
     * starting value 6 has both bits set.
     */
    private int flags = 6;
    /**
     * Set by setOnSearchClickedListener; the orb stays hidden until a non-null listener arrives.
     */
    private boolean mHasSearchListener = false;
    /**
     * Pure delegation: each override calls the outer view's method of the same name, except
     * setAnimationEnabled, which maps to enableAnimation.
     */
    private final TitleViewAdapter mTitleViewAdapter = new TitleViewAdapter() {
        @Override public View getSearchAffordanceView() { return HooplaTitleView.this.getSearchAffordanceView(); }
        @Override public void setOnSearchClickedListener(OnClickListener listener) { HooplaTitleView.this.setOnSearchClickedListener(listener); }
        @Override public void setAnimationEnabled(boolean enable) { enableAnimation(enable); }
        @Override public Drawable getBadgeDrawable() { return HooplaTitleView.this.getBadgeDrawable(); }
        @Override public SearchOrbView.Colors getSearchAffordanceColors() { return HooplaTitleView.this.getSearchAffordanceColors(); }
        @Override public CharSequence getTitle() { return HooplaTitleView.this.getTitle(); }
        @Override public void setBadgeDrawable(Drawable drawable) { HooplaTitleView.this.setBadgeDrawable(drawable); }
        @Override public void setSearchAffordanceColors(SearchOrbView.Colors colors) { HooplaTitleView.this.setSearchAffordanceColors(colors); }
        @Override public void setTitle(CharSequence title) { HooplaTitleView.this.setTitle(title); }
        @Override public void updateComponentsVisibility(int flags) { HooplaTitleView.this.updateComponentsVisibility(flags); }
    };
    private TextView mTitleTextView;
    private TextView mSubtitleTextView;
    private SearchOrbView mSearchOrbView;

    public HooplaTitleView(Context context) {
        this(context, (AttributeSet) null);
    }

    public HooplaTitleView(Context context, AttributeSet attrs) {
        // The default style attribute passed on to the three-argument constructor.
        this(context, attrs, R.attr.browseTitleViewStyle);
    }

    public HooplaTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.leanback_hoopla_title_view, this);
        this.mTitleTextView = root.findViewById(R.id.title_text);
        this.mSubtitleTextView = root.findViewById(R.id.subtitle_text);
        this.mSearchOrbView = root.findViewById(R.id.title_orb);
        // Clipping is turned off so children can draw beyond this view's padding and bounds.
        this.setClipToPadding(false);
        this.setClipChildren(false);
    }

    private void updateSearchOrbViewVisiblity() {
        int vis;
        // The orb is shown only when a listener exists and bit 4 is set; e.g. flags 2 with a
        // listener gives INVISIBLE, which keeps the orb's space in the layout.
        if (this.mHasSearchListener && (this.flags & 4) == 4) {
            vis = 0;
        } else {
            vis = 4;
        }

        // vis is only ever 0 or 4 here, so this passes VISIBLE (0) or INVISIBLE (4) to the orb.
        this.mSearchOrbView.setVisibility(vis != 0 ? (vis == 4 ? 4 : 8) : 0);
    }

    public void enableAnimation(boolean enable) {
        // Color animation runs only when it is enabled and the orb currently has focus.
        this.mSearchOrbView.enableOrbColorAnimation(enable && this.mSearchOrbView.hasFocus());
    }

    public SearchOrbView.Colors getSearchAffordanceColors() {
        return this.mSearchOrbView.getOrbColors();
    }

    public View getSearchAffordanceView() {
        return this.mSearchOrbView;
    }

    public CharSequence getTitle() {
        return this.mTitleTextView.getText();
    }

    public void setBadgeDrawable(Drawable drawable) {
        // The drawable is not stored; the call only makes the title and subtitle visible.
        this.mTitleTextView.setVisibility(View.VISIBLE);
        this.mSubtitleTextView.setVisibility(View.VISIBLE);
    }

    public void setOnSearchClickedListener(OnClickListener listener) {
        // Passing null clears the flag, which hides the orb on the recompute below.
        this.mHasSearchListener = listener != null;
        this.mSearchOrbView.setOnOrbClickedListener(listener);
        this.updateSearchOrbViewVisiblity();
    }

    public void setSearchAffordanceColors(SearchOrbView.Colors colors) {
        this.mSearchOrbView.setOrbColors(colors);
    }

    /**
     * Setting text forces both text views visible, even if an earlier flags value without bit 2
     * had set them GONE.
     */
    public void setSubtitle(CharSequence subtitle) {
        this.mSubtitleTextView.setText(subtitle);
        this.mTitleTextView.setVisibility(View.VISIBLE);
        this.mSubtitleTextView.setVisibility(View.VISIBLE);
    }

    public void setTitle(CharSequence title) {
        this.mTitleTextView.setText(title);
        this.mTitleTextView.setVisibility(View.VISIBLE);
        this.mSubtitleTextView.setVisibility(View.VISIBLE);
    }

    public void updateComponentsVisibility(int flags) {
        this.flags = flags;
        // Title and subtitle always share one visibility; GONE removes their space, unlike the
        // orb's INVISIBLE.
        if ((flags & 2) == 2) {
            this.mTitleTextView.setVisibility(View.VISIBLE);
            this.mSubtitleTextView.setVisibility(View.VISIBLE);
        } else {
            this.mTitleTextView.setVisibility(View.GONE);
            this.mSubtitleTextView.setVisibility(View.GONE);
        }

        this.updateSearchOrbViewVisiblity();
    }

    @Override
    public TitleViewAdapter getTitleViewAdapter() {
        return this.mTitleViewAdapter;
    }

    public Drawable getBadgeDrawable() {
        return null;
    }
}
