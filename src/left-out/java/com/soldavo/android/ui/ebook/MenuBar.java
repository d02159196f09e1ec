/*
 * Horizontal bar of three icon buttons over the ebook reader, opening the navigation, search and
 * settings panels. Each panel is created on first use, then reused and added to the activity's
 * decor view. Navigation and search are refused with a snackbar until the reader reports its pages
 * calculated. toggleVisibility fades the bar in or out, and onBackPressed detaches an open panel
 * before it finishes the activity. setReflowableView must run before any button tap, since each
 * click handler dereferences the reader.
 */
package com.soldavo.android.ui.ebook;

import android.app.Activity;
import android.content.Context;
import com.google.android.material.snackbar.Snackbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldavo.android.analytics.GoogleAnalyticsHitBuilder;
import com.soldavo.android.bean.ebook.Theme;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.util.ViewUtil;

public class MenuBar extends LinearLayout {

    private ImageView navigation;
    private ImageView search;
    private ImageView fontSetting;
    private FrameworkService frameworkService;

    private ReflowableView reflowableView;
    private EbookNavigationView navigationView;
    private EbookSearchView searchView;
    private EbookSettingsView settingsView;

    /**
     * Panels are added here rather than to this bar, so they cover the whole window.
     */
    private ViewGroup decorView;

    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Flipped as soon as a fade starts; the listeners change the real visibility only when the
     * fade ends.
     */
    private boolean visible;

    public MenuBar(Context context) {
        super(context);
        setup(context);
    }

    public MenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public MenuBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public void setReflowableView(ReflowableView reflowableView) {
        this.reflowableView = reflowableView;
    }

    /**
     * A null theme falls back to Theme.WHITE, so the icons and background are always set.
     */
    public final void applyTheme(Theme theme) {
        if (theme == null) {
            theme = Theme.WHITE;
        }
        navigation.setImageResource(theme.getNavigationImageResourceId());
        search.setImageResource(theme.getSearchImageResourceId());
        fontSetting.setImageResource(theme.getFontSettingImageResourceId());
        setBackgroundColor(getResources().getColor(theme.getBackgroundColorResourceId()));
    }

    public final void toggleVisibility() {
        if (visible) {
            startAnimation(hideAnimation);
        } else {
            startAnimation(showAnimation);
        }
        visible = !visible;
    }

    public final void onBookmarksUpdated() {
        if (navigationView != null) {
            navigationView.onBookmarksUpdated();
        }
    }

    /**
     * The panel is created once and reused. A null or empty query reopens it with its previous
     * text and hits. The panel must not already be attached, since ViewGroup.addView rejects a
     * child that has a parent. The analytics call is guarded, so a missing reader only skips
     * logging.
     */
    public final void showSearch(String query) {
        if (searchView == null) {
            searchView = new EbookSearchView(getContext());
        }
        if (!TextUtils.isEmpty(query)) {
           searchView.search(query);
        }
        decorView.addView(searchView);

        try {
            frameworkService.logEvent(new GoogleAnalyticsHitBuilder()
                    .withCategory("Player")
                    .withAction("Ebook Controls")
                    .withLabel("Displayed Search")
                    .withContentId(reflowableView.getTitleContent().getId())
                    .withKindId(reflowableView.getTitleContent().getKindId())
                    .buildEvent()
            );
        } catch (Throwable ignored) {
        }
    }

    public final void onBackPressed(Activity activity) {
        // When the helper detaches nothing, no panel was open and back closes the reader.
        if (!ViewUtil.detachChildrenIfAttached(decorView, searchView, settingsView, navigationView)) {
            activity.finish();
        }
    }

    public final EbookSearchView getSearchView() {
        return searchView;
    }

    /**
     * Panels that were never created count as not attached.
     */
    public final boolean isMenuAttached() {
        return (navigationView != null && navigationView.isAttached())
                || (searchView != null && searchView.isAttached())
                || (settingsView != null && settingsView.isAttached());
    }

    private void setup(final Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        float density = context.getResources().getDisplayMetrics().density;

        // Adding 0.5f rounds to the nearest pixel. At density 1.5, the width is 40 * 1.5 + 0.5 =
        // 60.5, giving 60 px, and the padding is 5 * 1.5 + 0.5 = 8.0, giving 8 px.
        LayoutParams layoutParams = new LayoutParams((int) (40 * density + 0.5f), LayoutParams.MATCH_PARENT);

        int padding = (int) (5 * density + 0.5f);

        // One LayoutParams object is shared by all three icons, so each gets the same width and
        // right margin.
        layoutParams.rightMargin = padding;
        navigation = new ImageView(context);
        navigation.setLayoutParams(layoutParams);
        navigation.setPadding(padding, padding, padding, padding);
        navigation.setBackgroundResource(2131230937);
        navigation.setClickable(true);
        navigation.setContentDescription(context.getString(2131821089));
        addView(navigation);

        search = new ImageView(context);
        search.setLayoutParams(layoutParams);
        search.setPadding(padding, padding, padding, padding);
        search.setBackgroundResource(2131230937);
        search.setClickable(true);
        search.setContentDescription(context.getString(2131821287));
        addView(search);

        fontSetting = new ImageView(context);
        fontSetting.setLayoutParams(layoutParams);
        fontSetting.setPadding(padding, padding, padding, padding);
        fontSetting.setBackgroundResource(2131230937);
        fontSetting.setClickable(true);
        fontSetting.setContentDescription(context.getString(2131820908));
        addView(fontSetting);

        // Applied before the edit-mode return, so layout previews still show the icons.
        applyTheme(Theme.WHITE);

        // In the layout editor, setup stops here: no service, animations, decor view or click
        // handlers are set up.
        if (isInEditMode()) {
            return;
        }
        frameworkService = FrameworkServiceFactory.getInstance();

        visible = true;

        showAnimation = new AlphaAnimation(0f, 1f);
        showAnimation.setInterpolator(new AccelerateInterpolator());
        showAnimation.setDuration(400);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MenuBar.this.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        hideAnimation = new AlphaAnimation(1f, 0f);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation.setDuration(400);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MenuBar.this.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Outside edit mode the context must be an Activity, or this cast throws.
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();

        navigation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before pages are calculated, the tap only toggles the menu and bookmark UI and
                // shows a snackbar.
                if (!reflowableView.isPagesCalculated()) {
                    reflowableView.toggleMenuAndBookmark();
                    Snackbar.make(decorView, 2131821150, Snackbar.LENGTH_LONG)
                            .show();
                } else {
                    if (navigationView == null) {
                        navigationView = new EbookNavigationView(context, reflowableView);
                    }
                    // The selection is cleared before the panel covers the page.
                    reflowableView.clearTextSelection();
                    decorView.addView(navigationView);

                    try {
                        frameworkService.logEvent(new GoogleAnalyticsHitBuilder()
                                .withCategory("Player")
                                .withAction("Ebook Controls")
                                .withLabel("Displayed Navigation")
                                .withContentId(reflowableView.getTitleContent().getId())
                                .withKindId(reflowableView.getTitleContent().getKindId())
                                .buildEvent()
                        );
                    } catch (Throwable ignored) {
                    }
                }
            }
        });

        search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!reflowableView.isPagesCalculated()) {
                    reflowableView.toggleMenuAndBookmark();
                    Snackbar.make(decorView, 2131821150, Snackbar.LENGTH_LONG)
                            .show();
                } else {
                    showSearch(null);
                }
            }
        });

        fontSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike navigation and search, settings opens without waiting for page
                // calculation.
                if (settingsView == null) {
                    settingsView = new EbookSettingsView(context, reflowableView);
                }
                reflowableView.clearTextSelection();
                decorView.addView(settingsView);

                try {
                    frameworkService.logEvent(new GoogleAnalyticsHitBuilder()
                            .withCategory("Player")
                            .withAction("Ebook Controls")
                            .withLabel("Displayed Settings")
                            .withContentId(reflowableView.getTitleContent().getId())
                            .withKindId(reflowableView.getTitleContent().getKindId())
                            .buildEvent()
                    );
                } catch (Throwable ignored) {
                }
            }
        });
    }

}
