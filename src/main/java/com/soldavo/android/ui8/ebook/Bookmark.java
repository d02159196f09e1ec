/*
 * A bookmark toggle shown over an e-book page. A click flips the checked state, swaps to the
 * theme's selected or unselected image and matching content description, and reports the new state
 * to the listener after 300 ms. Rapid clicks collapse into a single report of the final state.
 * Until the ReflowableView has calculated its pages, a click instead toggles the menu and bookmark
 * and shows a snackbar. toggleVisibility hides the bookmark by sliding it up by its measured
 * height and shows it by sliding back to zero.
 */
package com.soldavo.android.ui8.ebook;

import android.app.Activity;
import android.content.Context;
import com.google.android.material.snackbar.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.soldavo.android.bean.ebook.Theme;
import com.soldavo.android.ui.ebook.ReflowableView;

public class Bookmark extends ImageView implements Animation.AnimationListener {

    private OnBookmarkSelectedListener onBookmarkSelectedListener;

    private ReflowableView reflowableView;

    private Theme theme;
    /**
     * Starts true. applyTheme and setChecked change the background only while this is true, and
     * showing again reapplies the current state.
     */
    private boolean visible;
    private boolean checked;
    private ViewGroup decorView;
    private NotifyRunnable runnable;

    /**
     * The most recently measured height, used as the hide distance; before the first measure it is
     * 0, so hiding then does not move the view.
     */
    private int height;

    public Bookmark(Context context) {
        super(context);

        setup(context);
    }

    public Bookmark(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public Bookmark(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getMeasuredHeight();
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Chooses between two fixed backgrounds by checked state, regardless of the current theme.
        setBackgroundResource(checked ? 2131230817 : 2131230823);
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public void setOnBookmarkSelectedListener(OnBookmarkSelectedListener onBookmarkSelectedListener) {
        this.onBookmarkSelectedListener = onBookmarkSelectedListener;
    }

    public void setReflowableView(ReflowableView reflowableView) {
        this.reflowableView = reflowableView;
    }

    public final void toggleVisibility() {
        if (visible) {
            visible = false;
            // Moves the view up by its full height, so a 48 px bookmark gets translationY -48 and
            // slides above its laid-out spot.
            animate().translationY(height * -1).start();
        }
        else {
            visible = true;
            animate().translationY(0f).start();
            // Changes made through setChecked or applyTheme while hidden were stored but not
            // drawn, so showing reapplies the background and description.
            setBackgroundResource(checked ? theme.getSelectedBookmarkImageResourceId() : theme.getUnSelectedBookmarkImageResourceId());
            updateContentDescription(checked);
        }
    }

    public final void applyTheme(Theme theme) {
        this.theme = theme;
        if (visible) {
            setBackgroundResource(checked ? theme.getSelectedBookmarkImageResourceId() : theme.getUnSelectedBookmarkImageResourceId());
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (visible) {
            setBackgroundResource(checked ? theme.getSelectedBookmarkImageResourceId() : theme.getUnSelectedBookmarkImageResourceId());
            updateContentDescription(checked);
        }
    }

    private void updateContentDescription(boolean checked) {
        if (checked) {
            setContentDescription(getContext().getString(2131821234));
        } else {
            setContentDescription(getContext().getString(2131820599));
        }
    }

    private void setup(Context context) {
        // Runs before the edit-mode check so the layout preview also shows a background.
        setBackgroundResource(2131230823);

        if (isInEditMode()) {
            return;
        }

        visible = true;
        checked = false;
        theme = Theme.WHITE;
        updateContentDescription(checked);

        // The context must be an Activity or this cast fails; the decor view is where the snackbar
        // is anchored.
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        runnable = new NotifyRunnable();

        // setReflowableView must be called before the first click, because this handler reads the
        // view without a null check.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!reflowableView.isPagesCalculated()) {
                    reflowableView.toggleMenuAndBookmark();
                    // we'll have to provide user feedback if the indexer has not yet done its work so
                    // we'll borrow the snackbar here
                    Snackbar.make(decorView, 2131821150, Snackbar.LENGTH_LONG).show();
                    return;
                }
                setChecked(!checked);
                // Cancelling the pending report before posting a new one debounces clicks: clicks
                // at 0 and 100 ms set checked to true and then false, and only one report, false,
                // fires at 400 ms.
                removeCallbacks(runnable);
                runnable.checked = checked;
                postDelayed(runnable, 300L);
            }
        });
    }

    private final class NotifyRunnable implements Runnable {

        /**
         * A copy of the checked state taken at click time, separate from the outer field.
         */
        private boolean checked;

        @Override
        public final void run() {
            // Without a listener, the delayed report does nothing.
            if (onBookmarkSelectedListener != null) {
                onBookmarkSelectedListener.onBookmarkSelected(checked);
            }
        }
    }

    public interface OnBookmarkSelectedListener {

        void onBookmarkSelected(boolean on);

    }
}
