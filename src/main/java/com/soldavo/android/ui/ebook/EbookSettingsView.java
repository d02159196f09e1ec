/*
 * Builds a full-screen reader-settings panel with four paged tabs: font, format, theme and more.
 * Each tab edits one shared Settings object that is loaded from EbookReaderPrefsDao when the panel
 * is built. Three of the tabs show a WebView preview and push the current settings into it through
 * JavaScript calls. Every user choice writes to Settings at once and then logs an analytics event,
 * and any failure in the logging is swallowed. The close button removes the panel from the
 * activity's decor view and then passes the shared Settings to ReflowableView.applySettings.
 */
package com.soldavo.android.ui.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldavo.android.R;
import com.soldavo.android.analytics.GoogleAnalyticsHitBuilder;
import com.soldavo.android.bean.ebook.Font;
import com.soldavo.android.bean.ebook.LineHeight;
import com.soldavo.android.bean.ebook.Margin;
import com.soldavo.android.bean.ebook.PaginationType;
import com.soldavo.android.bean.ebook.Settings;
import com.soldavo.android.bean.ebook.TextAlignment;
import com.soldavo.android.bean.ebook.Theme;
import com.soldavo.android.dao.EbookReaderPrefsDao;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.ui.widget.SemiboldTextView;
import com.soldavo.android.ui8.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel view that owns the tab array and the shared Settings, and listens to its ViewPager so a
 * tab's preview is refreshed when that page is selected.
 */
public class EbookSettingsView extends RelativeLayout implements ViewPager.OnPageChangeListener {

    /**
     * Fixed at four tabs, in pager order; the index a page has in the ViewPager is the index into
     * this array.
     */
    private final Tab[] tabs;
    /**
     * The single Settings instance handed to every tab, so a change made in one tab is seen by the
     * others and by applySettings when the panel closes.
     */
    private final Settings settings;
    /**
     * Tracks whether the panel is in a window; it changes only through the attach and detach
     * callbacks.
     */
    private boolean attached;

    /**
     * The context must be an AppCompatActivity, because it is cast to one below; any other context
     * fails with ClassCastException during construction.
     */
    public EbookSettingsView(final Context context, final ReflowableView reflowableView) {
        super(context);
        // Inflates the layout straight into this RelativeLayout, so the findViewById calls below
        // search the panel's own children.
        inflate(context, R.layout.layout_ebook_settings, this);
        // Being clickable makes the panel consume touches, so taps do not fall through to the
        // reader underneath.
        setClickable(true);
        setBackgroundColor(getResources().getColor(R.color.white));

        FrameworkService frameworkService = FrameworkServiceFactory.getInstance();

        // Settings is read once here; the panel never reloads it, so every edit stays in memory
        // until the close button hands it to the reader.
        EbookReaderPrefsDao dao = new EbookReaderPrefsDao();
        settings = dao.getSettings();

        // All tabs get the same Settings, FrameworkService and ReflowableView, so their edits and
        // logged events refer to one state and one title.
        tabs = new Tab[] {
                new FontTab(context, settings, frameworkService, reflowableView),
                new FormatTab(context, settings, frameworkService, reflowableView),
                new ThemeTab(context, settings, frameworkService, reflowableView),
                new MoreTab(context, settings, frameworkService, reflowableView)
        };

        // The adapter wraps the same tab array that onPageSelected indexes, which keeps the page
        // positions and the tabs in step.
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new SettingsPagerAdapter(context, tabs));
        // Selecting a page calls that tab's onVisible, which re-sends the shared Settings to the
        // tab's preview.
        viewPager.addOnPageChangeListener(this);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // TabLayout takes its labels from SettingsPagerAdapter.getPageTitle, which returns each
        // tab's getTabTitle.
        tabLayout.setupWithViewPager(viewPager);

        // The activity is captured for the close handler, which removes the panel from this
        // activity's decor view.
        final AppCompatActivity activity = (AppCompatActivity) context;
        // The panel is detached first and the settings are applied second, so the reader re-lays
        // out its content after the overlay is gone.
        findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) activity.getWindow().getDecorView()).removeView(EbookSettingsView.this);
                reflowableView.applySettings(settings);
            }
        });

        // Starts as false; onAttachedToWindow sets it when the panel is added to the decor view.
        this.attached = false;
    }

    /**
     * Marks the panel as shown, so isAttached reports true while it is in a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
    }

    /**
     * Clears the flag when the close handler, or anything else, takes the panel out of its window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attached = false;
    }

    /**
     * Reports the flag kept by the attach and detach callbacks; it is false before the first
     * attach and after each detach.
     */
    public final boolean isAttached() {
        return attached;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * A tab whose page has not been inflated yet has no WebView, so onVisible simply returns for
     * it.
     */
    @Override
    public void onPageSelected(int position) {
        // Position comes from the ViewPager and runs from 0 to tabs.length - 1, because getCount
        // returns tabs.length.
        tabs[position].onVisible();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Contract between the pager adapter and the tabs: a title for the tab strip, a factory for
     * the page view, and a hook called when the page is selected.
     */
    private interface Tab {

        /**
         * Read by the adapter's getPageTitle, which the TabLayout uses to label each tab.
         */
        String getTabTitle();
        /**
         * Must return a view that is not yet attached, because the adapter adds it to the
         * container itself.
         */
        View inflate(LayoutInflater inflater, ViewGroup container);
        /**
         * Called on page selection and after a preview page loads, to re-send the current settings
         * to the tab's preview.
         */
        void onVisible();

    }

    /**
     * Holds what the tabs share: font-size scaling read from resources, the grey used for
     * unselected options, and the preview WebView that onVisible drives.
     */
    private abstract static class AbstractTab implements Tab {

        /**
         * Colour given to unselected option labels, while the selected option is painted white.
         */
        protected final int greyColor;
        protected final Context context;
        protected final Resources resources;
        protected final Settings settings;
        /**
         * Number of steps on the font-size seek bar; the font multiplier counts these steps above
         * the minimum size.
         */
        protected final int numIntervals;
        /**
         * Font size sent to the preview for a multiplier of 0.
         */
        protected final float smallestFontSize;
        /**
         * Size added per seek-bar step, so the maximum size is reached at numIntervals steps.
         */
        protected final float fontSizeIncrement;
        protected final FrameworkService frameworkService;
        /**
         * Null until the subclass inflates its page; MoreTab never sets it, so onVisible does
         * nothing for that tab.
         */
        protected WebView webView;
        protected ReflowableView reflowableView;

        /**
         * Reads the font-size resources once per tab, so each of the four tabs computes the same
         * three values.
         */
        public AbstractTab(Context context,
                           Settings settings,
                           FrameworkService frameworkService,
                           ReflowableView reflowableView) {
            this.context = context;
            this.frameworkService = frameworkService;
            this.settings = settings;
            this.reflowableView = reflowableView;

            this.resources = context.getResources();
            // Resolves the Material grey resource once, so the click handlers reuse one colour
            // int.
            greyColor = resources.getColor(com.google.android.material.R.color.material_grey_600);

            // One TypedValue is reused for both reads; the minimum is copied into smallestFontSize
            // before the second read overwrites it.
            TypedValue outValue = new TypedValue();

            // This must be positive: 0 makes the float division below give an infinite or NaN
            // increment instead of throwing.
            numIntervals = resources.getInteger(R.integer.ebook_font_size_num_intervals);
            resources.getValue(R.dimen.ebook_font_size_min, outValue, true);
            smallestFontSize = outValue.getFloat();

            resources.getValue(R.dimen.ebook_font_size_max, outValue, true);
            // Worked example: with a minimum of 12, a maximum of 24 and 6 intervals, each step
            // adds 2, so a multiplier of 3 gives 18.
            fontSizeIncrement = (outValue.getFloat() - smallestFontSize) / numIntervals;
        }

        /**
         * Pushes all six settings into the preview with separate javascript: URLs, in a fixed
         * order: font, size, justification, margin, line spacing and theme.
         */
        @Override
        public final void onVisible() {
            // The guard covers tabs whose page was never inflated, as well as MoreTab, which has
            // no preview.
            if (webView == null) {
                return;
            }

            // The theme's colour resources are turned into CSS hex strings before being passed to
            // setTheme.
            Theme theme = settings.getTheme();
            // Masking with 0xFFFFFF drops the alpha byte and %06X pads to six digits, so
            // 0xFF336699 becomes "#336699".
            String textColor = String.format("#%06X", resources.getColor(theme.getTextColorResourceId()) & 0xFFFFFF);
            String backgroundColor = String.format("#%06X", resources.getColor(theme.getBackgroundColorResourceId()) & 0xFFFFFF);

            // Values are concatenated into the script text, so the CSS name is placed inside
            // single quotes as a JavaScript string.
            webView.loadUrl("javascript:setFont('" + settings.getFont().getCSSName() + "');");
            // Same formula as the seek-bar handler, smallest + increment × multiplier, so the
            // preview matches what the slider shows.
            webView.loadUrl("javascript:setFontSize(" + (smallestFontSize + (fontSizeIncrement * settings.getFontMultiplier())) + ");");
            webView.loadUrl("javascript:setJustification('" + settings.getTextAlignment().getAlignment() + "')");
            // The margin enum holds an integer resource id, which is resolved here to the number
            // passed to setMargin.
            webView.loadUrl("javascript:setMargin(" + context.getResources().getInteger(settings.getMargin().getMarginResource()) + ")");
            webView.loadUrl("javascript:setLineSpacing(" + settings.getLineHeight().getHeight() + ")");
            webView.loadUrl("javascript:setTheme('" + textColor + "', '" + backgroundColor + "');");
        }

        // Rounds the progress to the nearest multiple of 5.
        protected static int calculatePercentOfMax(int progress) {
            // The remainder picks the direction: 12 has remainder 2 and is lowered to 10, while 13
            // has remainder 3 and is raised by 2 to 15.
            int error = progress % 5;
            // A remainder of 0 to 2 rounds down by subtracting it; a remainder of 3 or 4 rounds up
            // by adding the gap to the next multiple.
            if (error <= 2) {
                error = error * -1;
            } else {
                // For a remainder of 4, as with 99, this adds 1 and gives 100.
                error = 5 - error;
            }
            // Exact multiples such as 0, 50 and 100 are returned unchanged.
            return progress + error;
        }

    }

    /**
     * Pager adapter that delegates to the tab array: its count, titles and page views all come
     * from the tabs.
     */
    private static final class SettingsPagerAdapter extends PagerAdapter {

        private final Tab[] tabs;
        private final LayoutInflater inflater;

        /**
         * Holds the same array the panel indexes in onPageSelected, and a LayoutInflater created
         * once from the context.
         */
        public SettingsPagerAdapter(Context context, Tab[] tabs) {
            this.tabs = tabs;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position].getTabTitle();
        }

        /**
         * Each call inflates a fresh page, so when the ViewPager recreates an off-screen page the
         * tab's webView field, and for FontTab its textViews list, are replaced by the new views.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = tabs[position].inflate(inflater, container);
            container.addView(view);
            return view;
        }

        /**
         * Removes the page view that instantiateItem returned, which is the only object this
         * adapter hands out.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Identity check, because instantiateItem returns the page view itself as the key.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Font tab: a preview, one tappable label per Font value in a FlowLayout, and a seek bar for
     * the size multiplier.
     */
    private static final class FontTab extends AbstractTab {

        /**
         * Every font label from the latest inflate; the click handlers walk this list to make only
         * the tapped label white.
         */
        private List<TextView> textViews;

        public FontTab(Context context, Settings settings, FrameworkService frameworkService, ReflowableView reflowableView) {
            super(context, settings, frameworkService, reflowableView);
        }

        @Override
        public String getTabTitle() {
            return context.getString(R.string.ebook_reader_settings_font_title);
        }

        @Override
        public View inflate(LayoutInflater inflater, ViewGroup container) {
            // Inflated without attaching, because the adapter adds the returned view to the
            // container.
            View view = inflater.inflate(R.layout.layout_ebook_settings_text, container, false);

            SeekBar fontSizeSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
            FlowLayout fontsFlowLayout = (FlowLayout) view.findViewById(R.id.flowLayout);

            // Captured once to choose each label's starting colour; later taps do not change this
            // local.
            final Font selectedFont = settings.getFont();

            // Storing the preview in the shared field lets onVisible and the click handlers drive
            // it.
            webView = (WebView) view.findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            // JavaScript is enabled on the line above so the javascript: URLs sent later can call
            // functions on this preview page.
            webView.loadUrl("file:///android_asset/ebooks/settings-preview.html");
            // Pushing the settings is deferred by 200 ms so the preview page has begun loading
            // before its functions are called.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onVisible();
                }
            }, 200L);

            // A new list on each inflate, so handlers built here never recolour labels from an
            // earlier, destroyed page.
            textViews = new ArrayList<>();

            // One label is made for each enum constant, in declaration order.
            for (int i = 0; i < Font.values().length; i++) {
                final Font font = Font.values()[i];

                final SemiboldTextView textView = new SemiboldTextView(context);
                textView.setText(font.getLabel());
                textView.setPadding(20, 20, 20, 20);
                textView.setClickable(true);
                // The handler updates the preview, recolours the labels, stores the font, and only
                // then logs, so a logging failure cannot undo the choice.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.loadUrl("javascript:setFont('" + font.getCSSName() + "');");

                        // The tapped label is matched by identity, so exactly one label ends up
                        // white.
                        for (TextView view : textViews) {
                            if (view == textView) {
                                view.setTextColor(Color.WHITE);
                            } else {
                                view.setTextColor(greyColor);
                            }
                        }

                        // Writes to the shared Settings, which the reader receives through
                        // applySettings when the panel is closed.
                        settings.setFont(font);
                        // Any Throwable from building or sending the analytics event is swallowed,
                        // because logging must never break a settings change.
                        try {
                            frameworkService.logEvent(new GoogleAnalyticsHitBuilder()
                                    .withCategory("Player")
                                    .withAction("Ebook Controls")
                                    .withLabel(String.format("Font %s Selected", font.getLabel()))
                                    .withContentId(reflowableView.getTitleContent().getId())
                                    .withKindId(reflowableView.getTitleContent().getKindId())
                                    .buildEvent());
                        } catch (Throwable e) {
                            // ignore
                        }
                    }
                };
                // The listener captures this label and this font, so each label always selects its
                // own font.
                textView.setOnClickListener(onClickListener);

                textViews.add(textView);

                // Starting colours mirror the stored font: the matching label is white and all the
                // others are grey.
                if (selectedFont.equals(font)) {
                    textView.setTextColor(Color.WHITE);
                } else {
                    textView.setTextColor(greyColor);
                }

                fontsFlowLayout.addView(textView);
            }

            // Set before the listener is attached, so this programmatic change triggers no
            // handler.
            fontSizeSeekBar.setProgress(settings.getFontMultiplier());
            // Progress is the font multiplier itself, in steps from 0, so it feeds the same
            // formula that onVisible uses.
            fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Changes that are not from the user are ignored, so the preview and Settings
                    // change only by dragging.
                    if (!fromUser) {
                        return;
                    }
                    // Example: with a smallest size of 12 and steps of 2, progress 4 sends
                    // setFontSize(20.0).
                    webView.loadUrl("javascript:setFontSize(" + (smallestFontSize + (fontSizeIncrement * progress)) + ");");
                    settings.setFontMultiplier(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Logs once per drag, on release, with progress rounded to the nearest
                    // multiple of 5 by calculatePercentOfMax.
                    try {
                        FrameworkServiceFactory.getInstance().logEvent(new GoogleAnalyticsHitBuilder()
                                .withCategory("Player")
                                .withAction("Ebook Controls")
                                .withLabel(String.format("%s Percent Of Max Font Size", calculatePercentOfMax(seekBar.getProgress())))
                                .withContentId(reflowableView.getTitleContent().getId())
                                .withKindId(reflowableView.getTitleContent().getKindId())
                                .buildEvent());
                    } catch (Throwable e) {
                        // ignore
                    }
                }

            });

            return view;
        }

    }

    /**
     * Format tab: justification, margin, line spacing and, when the layout has them, column count.
     * Each option is a text label that turns white when selected.
     */
    private static final class FormatTab extends AbstractTab {

        public FormatTab(Context context, Settings settings, FrameworkService frameworkService, ReflowableView reflowableView) {
            super(context, settings, frameworkService, reflowableView);
        }

        @Override
        public String getTabTitle() {
            return context.getString(R.string.ebook_reader_settings_format_title);
        }

        @Override
        public View inflate(LayoutInflater inflater, ViewGroup container) {
            // Inflated without attaching; the adapter attaches the returned view.
            View view = inflater.inflate(R.layout.layout_ebook_settings_format, container, false);

            final TextView alignLeftTextView = (TextView) view.findViewById(R.id.alignLeft);
            final TextView alignRightTextView = (TextView) view.findViewById(R.id.alignRight);
            final TextView marginThinTextView = (TextView) view.findViewById(R.id.thin);
            final TextView marginNormalTextView = (TextView) view.findViewById(R.id.normal);
            final TextView marginThickTextView = (TextView) view.findViewById(R.id.thick);
            final TextView spacingCompactTextView = (TextView) view.findViewById(R.id.compact);
            final TextView spacingNormalTextView = (TextView) view.findViewById(R.id.normalSpacing);
            final TextView spacingDoubleTextView = (TextView) view.findViewById(R.id.doubleSpacing);
            final TextView columnsSingleView = (TextView) view.findViewById(R.id.colSingle);
            final TextView columnsDoubleView = (TextView) view.findViewById(R.id.colDouble);

            // The three margin resources are resolved once, so the click handlers send plain
            // integers to setMargin.
            final int thinMargin = resources.getInteger(Margin.THIN.getMarginResource());
            final int normalMargin = resources.getInteger(Margin.NORMAL.getMarginResource());
            final int thickMargin = resources.getInteger(Margin.THICK.getMarginResource());

            // Same preview setup as the font tab: JavaScript enabled, the preview page loaded, and
            // settings pushed after 200 ms.
            webView = (WebView) view.findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl("file:///android_asset/ebooks/settings-preview.html");
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onVisible();
                }
            }, 200L);

            // Only CENTER counts as aligned; any other stored alignment starts with the alignLeft
            // label white.
            boolean alignedCenter = settings.getTextAlignment().equals(com.soldavo.android.bean.ebook.TextAlignment.CENTER);

            // The alignLeft label selects TextAlignment.NONE and paints itself white and
            // alignRight grey.
            alignLeftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl("javascript:setJustification('" + com.soldavo.android.bean.ebook.TextAlignment.NONE.getAlignment() + "')");
                    alignLeftTextView.setTextColor(Color.WHITE);
                    alignRightTextView.setTextColor(greyColor);
                    settings.setTextAlignment(com.soldavo.android.bean.ebook.TextAlignment.NONE);
                    try {
                        frameworkService.logEvent(new GoogleAnalyticsHitBuilder()
                                .withCategory("Player")
                                .withAction("Ebook Controls")
                                .withLabel("Not Justified Selected")
                                .withContentId(reflowableView.getTitleContent().getId())
                                .withKindId(reflowableView.getTitleContent().getKindId())
                                .buildEvent());
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });
            // The starting colour is set after the listener and depends only on alignedCenter.
            alignLeftTextView.setTextColor(alignedCenter ? greyColor : Color.WHITE);

            alignRightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl("javascript:setJustification('" + com.soldavo.android.bean.ebook.TextAlignment.CENTER.getAlignment() + "')");
                    alignLeftTextView.setTextColor(greyColor);
                    alignRightTextView.setTextColor(Color.WHITE);
                    settings.setTextAlignment(com.soldavo.android.bean.ebook.TextAlignment.CENTER);
                    try {
                        frameworkService.logEvent(new GoogleAnalyticsHitBuilder()
                                .withCategory("Player")
                                .withAction("Ebook Controls")
                                .withLabel("Justified Selected")
                                .withContentId(reflowableView.getTitleContent().getId())
                                .withKindId(reflowableView.getTitleContent().getKindId())
                                .buildEvent());
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });
            // White only when the stored alignment is CENTER, which is the value the alignRight
            // handler writes.
            alignRightTextView.setTextColor(alignedCenter ? Color.WHITE : greyColor);

            // Each margin handler follows the same order: preview update, white on the tapped
            // label and grey on the other two, write to Settings, then logging.
            marginThinTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl("javascript:setMargin(" + thinMargin + ")");
                    marginThinTextView.setTextColor(Color.WHITE);
                    marginNormalTextView.setTextColor(greyColor);
                    marginThickTextView.setTextColor(greyColor);
                    settings.setMargin(Margin.THIN);
                    try {
                        frameworkService.logEvent(new GoogleAnalyticsHitBuilder()
                                .withCategory("Player")
                                .withAction("Ebook Controls")
                                .withLabel("Thin Margin Selected")
                                .withContentId(reflowableView.getTitleContent().getId())
                                .withKindId(reflowableView.getTitleContent().getKindId())
                                .buildEvent());
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });
            // Starting colours of the three margin labels compare the stored Margin with each
            // constant, so exactly one is white when it holds one of them.
            marginThinTextView.setTextColor(settings.getMargin().equals(Margin.THIN) ? Color.WHITE : greyColor);

            marginNormalTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl("javascript:setMargin(" + normalMargin + ")");
                    marginThinTextView.setTextColor(greyColor);
                    marginNormalTextView.setTextColor(Color.WHITE);
                    marginThickTextView.setTextColor(greyColor);
                    settings.setMargin(Margin.NORMAL);
                    try {
                        frameworkService.logEvent(new GoogleAnalyticsHitBuilder()
                                .withCategory("Player")
                                .withAction("Ebook Controls")
                                .withLabel("Normal Margin Selected")
                                .withContentId(reflowableView.getTitleContent().getId())
                                .withKindId(reflowableView.getTitleContent().getKindId())
                                .buildEvent());
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });
            marginNormalTextView.setTextColor(settings.getMargin().equals(Margin.NORMAL) ? Color.WHITE : greyColor);

            marginThickTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl("javascript:setMargin(" + thickMargin + ")");
                    marginThinTextView.setTextColor(greyColor);
                    marginNormalTextView.setTextColor(greyColor);
                    marginThickTextView.setTextColor(Color.WHITE);
                    settings.setMargin(Margin.THICK);
                    try {
                        frameworkService.logEvent(new GoogleAnalyticsHitBuilder()
                                .withCategory("Player")
                                .withAction("Ebook Controls")
                                .withLabel("Thick Margin Selected")
                                .withContentId(reflowableView.getTitleContent().getId())
                                .withKindId(reflowableView.getTitleContent().getKindId())
                                .buildEvent());
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });
            marginThickTextView.setTextColor(settings.getMargin().equals(Margin.THICK) ? Color.WHITE : greyColor);

            // Line-spacing handlers send the LineHeight value to setLineSpacing and store the
            // matching enum constant.
            spacingCompactTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl("javascript:setLineSpacing(" + LineHeight.COMPACT.getHeight() + ")");
                    spacingCompactTextView.setTextColor(Color.WHITE);
                    spacingNormalTextView.setTextColor(greyColor);
                    spacingDoubleTextView.setTextColor(greyColor);
                    settings.setLineHeight(LineHeight.COMPACT);
                    try {
                        frameworkService.logEvent(new GoogleAnalyticsHitBuilder()
                                .withCategory("Player")
                                .withAction("Ebook Controls")
                                .withLabel("Compact Spacing Selected")
                                .withContentId(reflowableView.getTitleContent().getId())
                                .withKindId(reflowableView.getTitleContent().getKindId())
                                .buildEvent());
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });
            // Starting colours for spacing work like those for margins, with one label per
            // LineHeight constant.
            spacingCompactTextView.setTextColor(settings.getLineHeight().equals(LineHeight.COMPACT) ? Color.WHITE : greyColor);

            spacingNormalTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl("javascript:setLineSpacing(" + LineHeight.NORMAL.getHeight() + ")");
                    spacingCompactTextView.setTextColor(greyColor);
                    spacingNormalTextView.setTextColor(Color.WHITE);
                    spacingDoubleTextView.setTextColor(greyColor);
                    settings.setLineHeight(LineHeight.NORMAL);
                    try {
                        frameworkService.logEvent(new GoogleAnalyticsHitBuilder()
                                .withCategory("Player")
                                .withAction("Ebook Controls")
                                .withLabel("Normal Spacing Selected")
                                .withContentId(reflowableView.getTitleContent().getId())
                                .withKindId(reflowableView.getTitleContent().getKindId())
                                .buildEvent());
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });
            spacingNormalTextView.setTextColor(settings.getLineHeight().equals(LineHeight.NORMAL) ? Color.WHITE : greyColor);

            spacingDoubleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl("javascript:setLineSpacing(" + LineHeight.DOUBLE.getHeight() + ")");
                    spacingCompactTextView.setTextColor(greyColor);
                    spacingNormalTextView.setTextColor(greyColor);
                    spacingDoubleTextView.setTextColor(Color.WHITE);
                    settings.setLineHeight(LineHeight.DOUBLE);
                    try {
                        frameworkService.logEvent(new GoogleAnalyticsHitBuilder()
                                .withCategory("Player")
                                .withAction("Ebook Controls")
                                .withLabel("Double Spacing Selected")
                                .withContentId(reflowableView.getTitleContent().getId())
                                .withKindId(reflowableView.getTitleContent().getKindId())
                                .buildEvent());
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });
            spacingDoubleTextView.setTextColor(settings.getLineHeight().equals(LineHeight.DOUBLE) ? Color.WHITE : greyColor);

            // The column controls are only present in some layouts.
            if (columnsSingleView != null && columnsDoubleView != null) {
                // Column choices are stored as the integers 1 and 2; no preview call is made for
                // them.
                columnsSingleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        columnsSingleView.setTextColor(Color.WHITE);
                        columnsDoubleView.setTextColor(greyColor);
                        settings.setColumns(1);
                        try {
                            frameworkService.logEvent(new GoogleAnalyticsHitBuilder()
                                    .withCategory("Player")
                                    .withAction("Ebook Controls")
                                    .withLabel("1 Column Selected")
                                    .withContentId(reflowableView.getTitleContent().getId())
                                    .withKindId(reflowableView.getTitleContent().getKindId())
                                    .buildEvent());
                        } catch (Throwable e) {
                            // ignore
                        }
                    }
                });
                // A stored column count other than 1 or 2 leaves both labels grey.
                columnsSingleView.setTextColor(settings.getColumns() == 1 ? Color.WHITE : greyColor);

                columnsDoubleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        columnsSingleView.setTextColor(greyColor);
                        columnsDoubleView.setTextColor(Color.WHITE);
                        settings.setColumns(2);
                        try {
                            frameworkService.logEvent(new GoogleAnalyticsHitBuilder()
                                    .withCategory("Player")
                                    .withAction("Ebook Controls")
                                    .withLabel("2 Columns Selected")
                                    .withContentId(reflowableView.getTitleContent().getId())
                                    .withKindId(reflowableView.getTitleContent().getKindId())
                                    .buildEvent());
                        } catch (Throwable e) {
                            // ignore
                        }
                    }
                });
                columnsDoubleView.setTextColor(settings.getColumns() == 2 ? Color.WHITE : greyColor);
            }

            return view;
        }

    }

    /**
     * Theme tab: a 0 to 100 brightness slider that drives the window brightness, a preview, and
     * five buttons that each apply one Theme.
     */
    private static final class ThemeTab extends AbstractTab {

        public ThemeTab(Context context, Settings settings, FrameworkService frameworkService, final ReflowableView reflowableView) {
            super(context, settings, frameworkService, reflowableView);
        }

        @Override
        public String getTabTitle() {
            return context.getString(R.string.ebook_reader_theme);
        }

        @Override
        public View inflate(LayoutInflater inflater, ViewGroup container) {
            View view = inflater.inflate(R.layout.layout_ebook_settings_theme, container, false);

            // A stored brightness of 0 or less starts the slider at 50; otherwise the 0 to 1 value
            // is scaled and truncated, so 0.375 gives 37.
            int brightness = settings.getBrightness() > 0 ? (int) (100.0 * settings.getBrightness()) : 50;

            // The context is cast to Activity to reach its window; this tab only works inside an
            // activity.
            Activity activity = (Activity) context;
            final Window window = activity.getWindow();
            // The window's attribute object is captured once and changed in place by the slider
            // handler.
            final WindowManager.LayoutParams params = window.getAttributes();

            final SeekBar brightnessSeekBar = (SeekBar) view.findViewById(R.id.brightnessSeekBar);

            // The maximum is set to 100 before the progress, so a progress of up to 100 is not
            // clamped by a smaller default maximum.
            brightnessSeekBar.setMax(100);
            brightnessSeekBar.setProgress(brightness);
            // Unlike the font slider, this handler runs for programmatic changes too, since it
            // does not check fromUser.
            brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 0 to 100 maps to a screen brightness of 0.0 to 1.0, so 40 gives
                    // 0.4.
                    float brightness = (float) progress / 100;
                    params.screenBrightness = brightness;
                    // setAttributes must be called again for the changed screenBrightness to take
                    // effect on the window.
                    window.setAttributes(params);
                    settings.setBrightness(brightness);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Logs on release, with the 0 to 100 progress rounded to the nearest multiple
                    // of 5.
                    try {
                        FrameworkServiceFactory.getInstance().logEvent(new GoogleAnalyticsHitBuilder()
                                .withCategory("Player")
                                .withAction("Ebook Controls")
                                .withLabel(String.format("%s Percent Of Max Brightness", calculatePercentOfMax(seekBar.getProgress())))
                                .withContentId(reflowableView.getTitleContent().getId())
                                .withKindId(reflowableView.getTitleContent().getKindId())
                                .buildEvent());
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });

            webView = (WebView) view.findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl("file:///android_asset/ebooks/settings-preview.html");
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onVisible();
                }
            }, 200L);

            // The view with id whiteButton applies Theme.BLACK; each theme button formats that
            // theme's colours the same way onVisible does.
            view.findViewById(R.id.whiteButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The alpha byte is masked off and the colour padded to six hex digits, giving
                    // a CSS colour such as "#1A2B3C".
                    String textColor = String.format("#%06X", resources.getColor(Theme.BLACK.getTextColorResourceId()) & 0xFFFFFF);
                    String backgroundColor = String.format("#%06X", resources.getColor(Theme.BLACK.getBackgroundColorResourceId()) & 0xFFFFFF);
                    webView.loadUrl("javascript:setTheme('" + textColor + "', '" + backgroundColor + "')");
                    settings.setTheme(Theme.BLACK);
                    try {
                        frameworkService.logEvent(new GoogleAnalyticsHitBuilder()
                                .withCategory("Player")
                                .withAction("Ebook Controls")
                                .withLabel(String.format("Theme %s Selected", Theme.BLACK.name()))
                                .withContentId(reflowableView.getTitleContent().getId())
                                .withKindId(reflowableView.getTitleContent().getKindId())
                                .buildEvent());
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });

            // The view with id greyButton applies Theme.GREY, with the same steps as the other
            // theme buttons.
            view.findViewById(R.id.greyButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String textColor = String.format("#%06X", resources.getColor(Theme.GREY.getTextColorResourceId()) & 0xFFFFFF);
                    String backgroundColor = String.format("#%06X", resources.getColor(Theme.GREY.getBackgroundColorResourceId()) & 0xFFFFFF);
                    webView.loadUrl("javascript:setTheme('" + textColor + "', '" + backgroundColor + "')");
                    settings.setTheme(Theme.GREY);
                    try {
                        frameworkService.logEvent(new GoogleAnalyticsHitBuilder()
                                .withCategory("Player")
                                .withAction("Ebook Controls")
                                .withLabel(String.format("Theme %s Selected", Theme.GREY.name()))
                                .withContentId(reflowableView.getTitleContent().getId())
                                .withKindId(reflowableView.getTitleContent().getKindId())
                                .buildEvent());
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });

            // The view with id greenButton applies Theme.MINT.
            view.findViewById(R.id.greenButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String textColor = String.format("#%06X", resources.getColor(Theme.MINT.getTextColorResourceId()) & 0xFFFFFF);
                    String backgroundColor = String.format("#%06X", resources.getColor(Theme.MINT.getBackgroundColorResourceId()) & 0xFFFFFF);
                    webView.loadUrl("javascript:setTheme('" + textColor + "', '" + backgroundColor + "')");
                    settings.setTheme(Theme.MINT);
                    try {
                        frameworkService.logEvent(new GoogleAnalyticsHitBuilder()
                                .withCategory("Player")
                                .withAction("Ebook Controls")
                                .withLabel(String.format("Theme %s Selected", Theme.MINT.name()))
                                .withContentId(reflowableView.getTitleContent().getId())
                                .withKindId(reflowableView.getTitleContent().getKindId())
                                .buildEvent());
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });

            // The view with id yellowButton applies Theme.SEPIA.
            view.findViewById(R.id.yellowButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String textColor = String.format("#%06X", resources.getColor(Theme.SEPIA.getTextColorResourceId()) & 0xFFFFFF);
                    String backgroundColor = String.format("#%06X", resources.getColor(Theme.SEPIA.getBackgroundColorResourceId()) & 0xFFFFFF);
                    webView.loadUrl("javascript:setTheme('" + textColor + "', '" + backgroundColor + "')");
                    settings.setTheme(Theme.SEPIA);
                    try {
                        frameworkService.logEvent(new GoogleAnalyticsHitBuilder()
                                .withCategory("Player")
                                .withAction("Ebook Controls")
                                .withLabel(String.format("Theme %s Selected", Theme.SEPIA.name()))
                                .withContentId(reflowableView.getTitleContent().getId())
                                .withKindId(reflowableView.getTitleContent().getKindId())
                                .buildEvent());
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });

            // The view with id blackButton applies Theme.WHITE, the last of the five theme
            // buttons.
            view.findViewById(R.id.blackButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String textColor = String.format("#%06X", resources.getColor(Theme.WHITE.getTextColorResourceId()) & 0xFFFFFF);
                    String backgroundColor = String.format("#%06X", resources.getColor(Theme.WHITE.getBackgroundColorResourceId()) & 0xFFFFFF);
                    webView.loadUrl("javascript:setTheme('" + textColor + "', '" + backgroundColor + "')");
                    settings.setTheme(Theme.WHITE);
                    try {
                        frameworkService.logEvent(new GoogleAnalyticsHitBuilder()
                                .withCategory("Player")
                                .withAction("Ebook Controls")
                                .withLabel(String.format("Theme %s Selected", Theme.WHITE.name()))
                                .withContentId(reflowableView.getTitleContent().getId())
                                .withKindId(reflowableView.getTitleContent().getKindId())
                                .buildEvent());
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });

            return view;
        }

    }

    /**
     * More tab: on/off switches with no preview; its webView stays null, so onVisible returns
     * early for it.
     */
    private static final class MoreTab extends AbstractTab {

        public MoreTab(Context context, Settings settings, FrameworkService frameworkService, ReflowableView reflowableView) {
            super(context, settings, frameworkService, reflowableView);
        }

        @Override
        public String getTabTitle() {
            return context.getString(R.string.ebook_reader_settings_more_title);
        }

        @Override
        public View inflate(LayoutInflater inflater, ViewGroup container) {
            View view = inflater.inflate(R.layout.layout_ebook_settings_more, container, false);

            // Each switch has its checked state set before its listener is attached, so the
            // initial state fires no handler and logs nothing.
            SwitchCompat multiVolumeSwitch = (SwitchCompat) view.findViewById(R.id.multiVolumeSwitch);
            multiVolumeSwitch.setChecked(settings.isVolumePagination());
            // Stores the volume-pagination flag in Settings and logs the new state.
            multiVolumeSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The setting is stored before the logging, so a swallowed logging failure
                    // still leaves the change in place.
                    settings.setVolumePagination(isChecked);
                    try {
                        FrameworkServiceFactory.getInstance().logEvent(new GoogleAnalyticsHitBuilder()
                                .withCategory("Player")
                                .withAction("Ebook Controls")
                                .withLabel(isChecked ? "Changed To Volume Pagination On" : "Changed To Volume Pagination Off")
                                .withContentId(reflowableView.getTitleContent().getId())
                                .withKindId(reflowableView.getTitleContent().getKindId())
                                .buildEvent());
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });

            // Declared final for the listener below; it is wired only when the reader reports a
            // light sensor.
            final SwitchCompat lightSensorSwitch = (SwitchCompat) view.findViewById(R.id.lightSensorSwitch);
            // Without a light sensor, the whole row is hidden and the switch keeps its default
            // state and gets no listener.
            if (reflowableView.isLightSensorSupported()) {
                lightSensorSwitch.setChecked(settings.isNightModeEnabled());
                lightSensorSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        settings.setNightModeEnabled(isChecked);
                        try {
                            FrameworkServiceFactory.getInstance().logEvent(new GoogleAnalyticsHitBuilder()
                                    .withCategory("Player")
                                    .withAction("Ebook Controls")
                                    .withLabel(isChecked ? "Changed To Night Mode On" : "Changed To Night Mode Off")
                                    .withContentId(reflowableView.getTitleContent().getId())
                                    .withKindId(reflowableView.getTitleContent().getKindId())
                                    .buildEvent());
                        } catch (Throwable e) {
                            // ignore
                        }
                    }
                });
            } else {
                // GONE removes the row from layout as well as hiding it, so the other rows close
                // the gap.
                view.findViewById(R.id.lightSensorLayout).setVisibility(View.GONE);
            }

            // Despite its id, the switch is checked when PAGES_LEFT_IN_CHAPTER is selected.
            SwitchCompat pageInBooksSwitch = (SwitchCompat) view.findViewById(R.id.pageInBookSwitch);
            // The constant's equals is called, so a null pagination type simply leaves the switch
            // unchecked.
            pageInBooksSwitch.setChecked(PaginationType.PAGES_LEFT_IN_CHAPTER.equals(settings.getPaginationType()));
            pageInBooksSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only two values are written: checked gives PAGES_LEFT_IN_CHAPTER and
                    // unchecked gives PAGE_IN_BOOK.
                    settings.setPaginationType(isChecked ? PaginationType.PAGES_LEFT_IN_CHAPTER : PaginationType.PAGE_IN_BOOK);
                    try {
                        FrameworkServiceFactory.getInstance().logEvent(new GoogleAnalyticsHitBuilder()
                                .withCategory("Player")
                                .withAction("Ebook Controls")
                                .withLabel(isChecked ? "Changed To Pages Left In Chapter" : "Changed To Pages In Book")
                                .withContentId(reflowableView.getTitleContent().getId())
                                .withKindId(reflowableView.getTitleContent().getKindId())
                                .buildEvent());
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });

            // The publisher-defaults flag is stored as is, with no preview update, like the other
            // switches on this tab.
            SwitchCompat publisherSettingsSwitch = (SwitchCompat) view.findViewById(R.id.publisherSettingsSwitch);
            publisherSettingsSwitch.setChecked(settings.isPublisherDefaultsEnabled());
            publisherSettingsSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settings.setPublisherDefaultsEnabled(isChecked);
                    try {
                        FrameworkServiceFactory.getInstance().logEvent(new GoogleAnalyticsHitBuilder()
                                .withCategory("Player")
                                .withAction("Ebook Controls")
                                .withLabel(isChecked ? "Changed To Publisher Settings On" : "Changed To Publisher Settings Off")
                                .withContentId(reflowableView.getTitleContent().getId())
                                .withKindId(reflowableView.getTitleContent().getKindId())
                                .buildEvent());
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });

            return view;
        }

    }

}
