/*
 * Builds a full-screen page layout in code. A single-line, centered, capitalized title sits at the
 * top, and the ebook web view fills the space between the title and a bottom info bar. That bar
 * holds the pagination text on the left and the percentage text on the right. A loading label is
 * added last so it covers the whole page. Every constructor goes through setup, and each text view
 * is semibold or regular according to a boolean resource.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldavo.android.R;
import com.soldavo.android.ui.ebook.WebView;
import com.soldavo.android.ui.widget.RegularTextView;
import com.soldavo.android.ui.widget.SemiboldTextView;

/**
 * View to display title, content and page numbers for reflowable content
 *
 * @see ReflowableEbookPresenter
 */
public class ReflowablePageView extends RelativeLayout {

    /**
     * Package-private, so other classes in this package can set these texts and reach the web view
     * directly.
     */
    TextView title;
    WebView webView;
    TextView pagination;
    TextView percentage;
    TextView loading;

    public ReflowablePageView(Context context) {
        super(context);
        setup(context);
    }

    public ReflowablePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public ReflowablePageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        boolean useSemibold = context.getResources().getBoolean(R.bool.use_semibold_font);

        // Margins are 20 dp, scaled by the full screen density before converting to pixels.
        int leftMargin = (int) (20 * context.getResources().getDisplayMetrics().density);
        // The cast truncates, so at density 2.625 the 52.5 px margin becomes 52 px; all four sides
        // share that one value.
        int rightMargin = leftMargin;
        int topMargin = leftMargin;
        int bottomMargin = leftMargin;
        // This padding from a dimension resource is used below the title and above the page texts,
        // spacing both from the web view.
        int bottomPadding = context.getResources().getDimensionPixelOffset(R.dimen.ebook_page_info_padding);

        RelativeLayout.LayoutParams layoutParams;

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        {
            title = useSemibold ? new SemiboldTextView(context) : new RegularTextView(context);
            title.setId(R.id.ebook_title);
            title.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            title.setPadding(leftMargin, topMargin, rightMargin, bottomPadding);
            title.setAllCaps(true);

            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            title.setMaxLines(1);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            addView(title);
        }

        {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The ABOVE rule names page_info, which is added later; RelativeLayout resolves the
            // rule by id at layout time, so adding the bar afterwards still works.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.ebook_title);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.page_info);
            webView = new WebView(context);
            webView.setId(R.id.ebook_content);
            webView.setLayoutParams(layoutParams);
            addView(webView);
        }

        {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout linearLayout = new LinearLayout(context);
            // The bar is pinned to the parent's bottom and its height wraps its texts, which sets
            // where the web view ends.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            linearLayout.setId(R.id.page_info);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setPadding(leftMargin, bottomPadding, rightMargin, bottomMargin);
            addView(linearLayout);

            {
                // Zero width with weight 1 gives pagination all the width that percentage leaves
                // after taking what its text needs, which pushes percentage to the right edge.
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayoutParams.weight = 1;
                pagination = useSemibold ? new SemiboldTextView(context) : new RegularTextView(context);
                pagination.setLayoutParams(linearLayoutParams);
                pagination.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                linearLayout.addView(pagination);
            }

            {
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                percentage = useSemibold ? new SemiboldTextView(context) : new RegularTextView(context);
                percentage.setLayoutParams(linearLayoutParams);
                percentage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                linearLayout.addView(percentage);
            }
        }

        {
            loading = useSemibold ? new SemiboldTextView(context) : new RegularTextView(context);
            loading.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            loading.setGravity(Gravity.CENTER);
            loading.setText(R.string.page_loading_label);
            // Added after the other children, the label is drawn above them and fills the whole
            // page with the loading text centered.
            addView(loading);
        }
    }
}
