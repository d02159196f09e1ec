/*
 * Builds a screen of credits by inflating a layout and filling its container with one centered
 * text row per credited project. Most rows read a linked name, a localized connector and a linked
 * author. All rows are made in inflateView from a few reused locals (the row, the name span and
 * the author span), plus one shared layout-params object and one shared color. A local that is not
 * reassigned for a row therefore keeps its value from the row before. onResume sets up the toolbar
 * for this screen, and the fragment declines the chat assistant icon.
 */
package com.soldavo.android.ui.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldavo.android.view.ClickableSpan;
import androidx.core.content.ContextCompat;

import com.soldavo.android.R;
import com.soldavo.android.ui.widget.RegularTextView;
import com.soldavo.android.util.AccessibilityUtilKt;

import com.soldavo.android.ui.listener.OnLinkClickedListener;

/**
 * Each overridden hook of BaseFragment is declared final, so a subclass cannot change this
 * screen's content, toolbar setup or icon choice.
 */
public class AcknowledgementsFragment extends BaseFragment {

    /**
     * Builds the whole view tree on each call and caches nothing in fields, so every recreation of
     * the view makes fresh rows and spans. Rows are added to the container in the order written
     * here, and that is the order in which they appear.
     */
    @Override
    public final View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the layout is not added to container here. The root
        // gets layout params from container and is attached by whoever calls inflateView and
        // receives it.
        View view = inflater.inflate(R.layout.acknowledgements, container, false);

        // The padding is in pixels, scaled by the integer density from the device configuration. A
        // density of 2 gives 20 pixels above and below each row, so two adjacent rows' texts sit
        // 40 pixels apart.
        int verticalPadding = 10 * getDeviceConfiguration().getDensity();

        // This one params object is handed to every row: full container width, and a height that
        // fits the wrapped text. Because it is shared, changing it after the rows are added would
        // affect all of them at once.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The rows go into the view with id container inside the inflated layout. findViewById
        // returns null when the id is absent, and the first addView would then fail, so the layout
        // must keep that id.
        LinearLayout linearLayout = view.findViewById(R.id.container);
        // The color is resolved once and reused for every row. requireContext throws
        // IllegalStateException when the fragment is not attached, so this method must run while
        // it is attached.
        int linkTextColor = ContextCompat.getColor(requireContext(), R.color.secondary_text);

        // Each entry shows the linked project name followed by the localized "by" part and its author.
        RegularTextView textView = new RegularTextView(getActivity());
        // The name becomes a Spannable so that a span can be set on it. The factory returns a new
        // object on each call, which lets every row get its own name span.
        Spannable link1Span = Spannable.Factory.getInstance().newSpannable("Commons IO");
        // The end index must equal the text length, here 10 for the 10-character name, so the span
        // covers the whole name. An end past the length makes setSpan throw
        // IndexOutOfBoundsException, so changing the name string means changing this number too.
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
        link1Span.setSpan(new ClickableSpan(getActivity(), 1), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This author span is built once, before any row needs it. Later rows crediting the same
        // author append this very object instead of creating a new one.
        Spannable apacheSpan = Spannable.Factory.getInstance().newSpannable("Apache");
        // End 6 matches the 6-character author text, so the span covers all of it.
        apacheSpan.setSpan((new ClickableSpan(getActivity(), 1)), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLayoutParams(layoutParams);
        // Centering depends on the full-width params: the row is as wide as the container, and
        // CENTER_HORIZONTAL places each wrapped line in the middle of that width.
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Only top and bottom padding is set. Left and right stay 0, so the centered text can use
        // the full row width before it wraps.
        textView.setPadding(0, verticalPadding, 0, verticalPadding);
        // setText must come before the appends because it replaces whatever the view held. The
        // appends then add the space, the connector and the author after the name.
        textView.setLinkTextColor(linkTextColor); textView.setText(link1Span); textView.append(" ");
        // The connector comes from a string resource, so it follows the device language. The
        // trailing space is added in code, giving the order name, space, connector, space, author.
        textView.append(getString(R.string.by_sentence_part) + " "); textView.append(apacheSpan);
        // The whole row is made clickable, not only its spans. A tap anywhere on the text reaches
        // the listener that holds this row's address.
        textView.setClickable(true);
        // Each row gets its own listener instance bound to that row's address, so rows never share
        // click targets.
        textView.setOnClickListener(new OnLinkClickedListener(getActivity(), "https://commons.apache.org/proper/commons-io/"));
        // Gives the row the link role through the shared accessibility helper; every row below
        // repeats this call after its listener is set.
        AccessibilityUtilKt.setAccessibilityRoleLink(textView);
        // addView appends at the end of the container's children, so this row comes first and each
        // later row lands below the one before it.
        linearLayout.addView(textView);

        // The local is reassigned for each row. Each added view keeps its own object, so reusing
        // the variable does not disturb rows already in the container.
        textView = new RegularTextView(getActivity());
        link1Span = Spannable.Factory.getInstance().newSpannable("Crashlytics");
        // 11 is the length of this 11-character name.
        link1Span.setSpan(new ClickableSpan(getActivity(), 1), 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, verticalPadding, 0, verticalPadding);
        textView.setLinkTextColor(linkTextColor); textView.setText(link1Span); textView.append(" ");
        // This row has no separate author span: link1Span is appended a second time as the author,
        // so the same name appears on both sides of the connector.
        textView.append(getString(R.string.by_sentence_part) + " "); textView.append(link1Span);
        textView.setClickable(true);
        textView.setOnClickListener(new OnLinkClickedListener(getActivity(), "https://try.crashlytics.com/"));
        AccessibilityUtilKt.setAccessibilityRoleLink(textView);
        linearLayout.addView(textView);

        textView = new RegularTextView(getActivity());
        // A 22-character name, so its span ends at 22.
        link1Span = Spannable.Factory.getInstance().newSpannable("FlowLayout for Android");
        link1Span.setSpan(new ClickableSpan(getActivity(), 1), 0, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // link2Span is declared here and reassigned by each later row that has an author of its
        // own. Rows crediting the shared author use apacheSpan instead.
        Spannable link2Span = Spannable.Factory.getInstance().newSpannable("Ralph Denton");
        // End 12 equals the length of the 12-character author text.
        link2Span.setSpan((new ClickableSpan(getActivity(), 1)), 0, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, verticalPadding, 0, verticalPadding);
        textView.setLinkTextColor(linkTextColor); textView.setText(link1Span); textView.append(" ");
        textView.append(getString(R.string.by_sentence_part) + " "); textView.append(link2Span);
        textView.setClickable(true);
        textView.setOnClickListener(new OnLinkClickedListener(getActivity(), "https://flowlayout.example/"));
        AccessibilityUtilKt.setAccessibilityRoleLink(textView);
        linearLayout.addView(textView);

        textView = new RegularTextView(getActivity());
        link1Span = Spannable.Factory.getInstance().newSpannable("Geronimo");
        link1Span.setSpan(new ClickableSpan(getActivity(), 1), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, verticalPadding, 0, verticalPadding);
        textView.setLinkTextColor(linkTextColor); textView.setText(link1Span); textView.append(" ");
        // Reuses apacheSpan from the first row rather than building a new author span.
        textView.append(getString(R.string.by_sentence_part) + " "); textView.append(apacheSpan);
        textView.setClickable(true);
        textView.setOnClickListener(new OnLinkClickedListener(getActivity(), "http://geronimo.apache.org/"));
        AccessibilityUtilKt.setAccessibilityRoleLink(textView);
        linearLayout.addView(textView);

        // This row breaks the pattern: it has no connector and no author, only a single name span.
        textView = new RegularTextView(getActivity());
        link1Span = Spannable.Factory.getInstance().newSpannable("medley is Superpowered");
        // 22 again matches the text length, so the span covers the full phrase.
        link1Span.setSpan(new ClickableSpan(getActivity(), 1), 0, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, verticalPadding, 0, verticalPadding);
        // This row calls setTextColor instead of setLinkTextColor. The secondary color therefore
        // becomes the color of the text itself rather than the link color the other rows set.
        textView.setTextColor(linkTextColor);
        // No append follows, so the row shows only the name.
        textView.setText(link1Span);
        // The row is still clickable and has a listener with its own address, like every other
        // row.
        textView.setClickable(true);
        textView.setOnClickListener(new OnLinkClickedListener(getActivity(), "http://superpowered.com/"));
        AccessibilityUtilKt.setAccessibilityRoleLink(textView);
        linearLayout.addView(textView);

        textView = new RegularTextView(getActivity());
        link1Span = Spannable.Factory.getInstance().newSpannable("HTTPComponents");
        // Name of 14 characters, span end 14. The author below is again the shared apacheSpan.
        link1Span.setSpan(new ClickableSpan(getActivity(), 1), 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, verticalPadding, 0, verticalPadding);
        textView.setLinkTextColor(linkTextColor); textView.setText(link1Span); textView.append(" ");
        // Third row to append the shared apacheSpan.
        textView.append(getString(R.string.by_sentence_part) + " "); textView.append(apacheSpan);
        textView.setClickable(true);
        textView.setOnClickListener(new OnLinkClickedListener(getActivity(), "https://hc.apache.org/"));
        AccessibilityUtilKt.setAccessibilityRoleLink(textView);
        linearLayout.addView(textView);

        // Both spans are rebuilt for this row: the name span ends at 5 and the author span at 7,
        // each the length of its text.
        textView = new RegularTextView(getActivity());
        link1Span = Spannable.Factory.getInstance().newSpannable("Jetty");
        link1Span.setSpan(new ClickableSpan(getActivity(), 1), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Reassigning link2Span here replaces the author from the earlier row. Rows already added
        // are not changed, because each view holds its own text.
        link2Span = Spannable.Factory.getInstance().newSpannable("Eclipse");
        link2Span.setSpan((new ClickableSpan(getActivity(), 1)), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, verticalPadding, 0, verticalPadding);
        textView.setLinkTextColor(linkTextColor); textView.setText(link1Span); textView.append(" ");
        textView.append(getString(R.string.by_sentence_part) + " "); textView.append(link2Span);
        textView.setClickable(true);
        textView.setOnClickListener(new OnLinkClickedListener(getActivity(), "http://www.eclipse.org/jetty/"));
        AccessibilityUtilKt.setAccessibilityRoleLink(textView);
        linearLayout.addView(textView);

        // Name of 5 characters, so the span ends at 5.
        textView = new RegularTextView(getActivity());
        link1Span = Spannable.Factory.getInstance().newSpannable("JSoup");
        link1Span.setSpan(new ClickableSpan(getActivity(), 1), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        link2Span = Spannable.Factory.getInstance().newSpannable("Marcus Pellston");
        // Author of 15 characters, so the span ends at 15.
        link2Span.setSpan((new ClickableSpan(getActivity(), 1)), 0, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, verticalPadding, 0, verticalPadding);
        textView.setLinkTextColor(linkTextColor); textView.setText(link1Span); textView.append(" ");
        textView.append(getString(R.string.by_sentence_part) + " "); textView.append(link2Span);
        textView.setClickable(true);
        textView.setOnClickListener(new OnLinkClickedListener(getActivity(), "http://jsoup.org/"));
        AccessibilityUtilKt.setAccessibilityRoleLink(textView);
        linearLayout.addView(textView);

        // Name span end 15 and author span end 6, each equal to its text length.
        textView = new RegularTextView(getActivity());
        link1Span = Spannable.Factory.getInstance().newSpannable("Material Design");
        link1Span.setSpan(new ClickableSpan(getActivity(), 1), 0, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        link2Span = Spannable.Factory.getInstance().newSpannable("Google");
        link2Span.setSpan((new ClickableSpan(getActivity(), 1)), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, verticalPadding, 0, verticalPadding);
        textView.setLinkTextColor(linkTextColor); textView.setText(link1Span); textView.append(" ");
        textView.append(getString(R.string.by_sentence_part) + " "); textView.append(link2Span);
        textView.setClickable(true);
        textView.setOnClickListener(new OnLinkClickedListener(getActivity(), "https://design.google.com/"));
        AccessibilityUtilKt.setAccessibilityRoleLink(textView);
        linearLayout.addView(textView);

        // At 4 characters this is the shortest name, and its span ends at 4.
        textView = new RegularTextView(getActivity());
        link1Span = Spannable.Factory.getInstance().newSpannable("Mina");
        link1Span.setSpan(new ClickableSpan(getActivity(), 1), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, verticalPadding, 0, verticalPadding);
        textView.setLinkTextColor(linkTextColor); textView.setText(link1Span); textView.append(" ");
        // Fourth and last row to append the shared apacheSpan.
        textView.append(getString(R.string.by_sentence_part) + " "); textView.append(apacheSpan);
        textView.setClickable(true);
        textView.setOnClickListener(new OnLinkClickedListener(getActivity(), "https://mina.apache.org/"));
        AccessibilityUtilKt.setAccessibilityRoleLink(textView);
        linearLayout.addView(textView);

        textView = new RegularTextView(getActivity());
        link1Span = Spannable.Factory.getInstance().newSpannable("Picasso");
        link1Span.setSpan(new ClickableSpan(getActivity(), 1), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The author text has 18 characters, so the span ends at 18.
        link2Span = Spannable.Factory.getInstance().newSpannable("Square Open Source");
        link2Span.setSpan((new ClickableSpan(getActivity(), 1)), 0, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, verticalPadding, 0, verticalPadding);
        textView.setLinkTextColor(linkTextColor); textView.setText(link1Span); textView.append(" ");
        textView.append(getString(R.string.by_sentence_part) + " "); textView.append(link2Span);
        textView.setClickable(true);
        textView.setOnClickListener(new OnLinkClickedListener(getActivity(), "http://square.github.io/picasso/"));
        AccessibilityUtilKt.setAccessibilityRoleLink(textView);
        linearLayout.addView(textView);

        textView = new RegularTextView(getActivity());
        link1Span = Spannable.Factory.getInstance().newSpannable("ShowcaseView");
        link1Span.setSpan(new ClickableSpan(getActivity(), 1), 0, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // End 11 matches the 11-character author text.
        link2Span = Spannable.Factory.getInstance().newSpannable("Tom Barrows");
        link2Span.setSpan((new ClickableSpan(getActivity(), 1)), 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, verticalPadding, 0, verticalPadding);
        textView.setLinkTextColor(linkTextColor); textView.setText(link1Span); textView.append(" ");
        textView.append(getString(R.string.by_sentence_part) + " "); textView.append(link2Span);
        textView.setClickable(true);
        textView.setOnClickListener(new OnLinkClickedListener(getActivity(), "https://showcaseview.example/"));
        AccessibilityUtilKt.setAccessibilityRoleLink(textView);
        linearLayout.addView(textView);

        textView = new RegularTextView(getActivity());
        link1Span = Spannable.Factory.getInstance().newSpannable("Subtitle Converter");
        link1Span.setSpan(new ClickableSpan(getActivity(), 1), 0, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The author text is 16 characters, counting the period and both spaces, so the span ends
        // at 16.
        link2Span = Spannable.Factory.getInstance().newSpannable("K. Simon FARRELL");
        link2Span.setSpan((new ClickableSpan(getActivity(), 1)), 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, verticalPadding, 0, verticalPadding);
        textView.setLinkTextColor(linkTextColor); textView.setText(link1Span); textView.append(" ");
        textView.append(getString(R.string.by_sentence_part) + " "); textView.append(link2Span);
        textView.setClickable(true);
        textView.setOnClickListener(new OnLinkClickedListener(getActivity(), "https://subtitleconverter.example/"));
        AccessibilityUtilKt.setAccessibilityRoleLink(textView);
        linearLayout.addView(textView);


        textView = new RegularTextView(getActivity());
        // An 18-character name without spaces; its span ends at 18.
        link1Span = Spannable.Factory.getInstance().newSpannable("ViewPagerIndicator");
        link1Span.setSpan(new ClickableSpan(getActivity(), 1), 0, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        link2Span = Spannable.Factory.getInstance().newSpannable("Paul Kessler");
        link2Span.setSpan((new ClickableSpan(getActivity(), 1)), 0, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, verticalPadding, 0, verticalPadding);
        textView.setLinkTextColor(linkTextColor); textView.setText(link1Span); textView.append(" ");
        textView.append(getString(R.string.by_sentence_part) + " "); textView.append(link2Span);
        textView.setClickable(true);
        textView.setOnClickListener(new OnLinkClickedListener(getActivity(), "http://viewpagerindicator.com/"));
        AccessibilityUtilKt.setAccessibilityRoleLink(textView);
        linearLayout.addView(textView);

        textView = new RegularTextView(getActivity());
        // Name of 15 characters, span end 15.
        link1Span = Spannable.Factory.getInstance().newSpannable("SimpleRatingBar");
        link1Span.setSpan(new ClickableSpan(getActivity(), 1), 0, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        link2Span = Spannable.Factory.getInstance().newSpannable("Hugo Lindqvist");
        link2Span.setSpan((new ClickableSpan(getActivity(), 1)), 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, verticalPadding, 0, verticalPadding);
        textView.setLinkTextColor(linkTextColor); textView.setText(link1Span); textView.append(" ");
        textView.append(getString(R.string.by_sentence_part) + " "); textView.append(link2Span);
        textView.setClickable(true);
        textView.setOnClickListener(new OnLinkClickedListener(getActivity(), "http://simpleratingbar.example/"));
        AccessibilityUtilKt.setAccessibilityRoleLink(textView);
        linearLayout.addView(textView);

        // From here on, most rows credit fonts. The pattern is unchanged: a name span, an author
        // span, the connector, and a listener with the row's address.
        textView = new RegularTextView(getActivity());
        link1Span = Spannable.Factory.getInstance().newSpannable("Open Sans Font");
        link1Span.setSpan(new ClickableSpan(getActivity(), 1), 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        link2Span = Spannable.Factory.getInstance().newSpannable("Brian Holcombe");
        link2Span.setSpan((new ClickableSpan(getActivity(), 1)), 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, verticalPadding, 0, verticalPadding);
        textView.setLinkTextColor(linkTextColor); textView.setText(link1Span); textView.append(" ");
        textView.append(getString(R.string.by_sentence_part) + " "); textView.append(link2Span);
        textView.setClickable(true);
        textView.setOnClickListener(new OnLinkClickedListener(getActivity(), "http://bholcombe.example/"));
        AccessibilityUtilKt.setAccessibilityRoleLink(textView);
        linearLayout.addView(textView);

        textView = new RegularTextView(getActivity());
        // A 16-character name, so its span ends at 16.
        link1Span = Spannable.Factory.getInstance().newSpannable("Oxygen Mono Font");
        link1Span.setSpan(new ClickableSpan(getActivity(), 1), 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        link2Span = Spannable.Factory.getInstance().newSpannable("Gordon Blake");
        link2Span.setSpan((new ClickableSpan(getActivity(), 1)), 0, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, verticalPadding, 0, verticalPadding);
        textView.setLinkTextColor(linkTextColor); textView.setText(link1Span); textView.append(" ");
        textView.append(getString(R.string.by_sentence_part) + " "); textView.append(link2Span);
        textView.setClickable(true);
        textView.setOnClickListener(new OnLinkClickedListener(getActivity(), "http://gblake.example/"));
        AccessibilityUtilKt.setAccessibilityRoleLink(textView);
        linearLayout.addView(textView);

        // Only the name span is rebuilt for this row, and link2Span is not reassigned.
        textView = new RegularTextView(getActivity());
        link1Span = Spannable.Factory.getInstance().newSpannable("Pontano Sans Font");
        link1Span.setSpan(new ClickableSpan(getActivity(), 1), 0, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, verticalPadding, 0, verticalPadding);
        textView.setLinkTextColor(linkTextColor); textView.setText(link1Span); textView.append(" ");
        // Because link2Span was not reassigned, the author appended here is the same span object
        // shown in the row before.
        textView.append(getString(R.string.by_sentence_part) + " "); textView.append(link2Span);
        textView.setClickable(true);
        // This row's listener gets the same address as the row before, so both rows lead to one
        // destination.
        textView.setOnClickListener(new OnLinkClickedListener(getActivity(), "http://gblake.example/"));
        AccessibilityUtilKt.setAccessibilityRoleLink(textView);
        linearLayout.addView(textView);

        // Name of 17 characters, so the span ends at 17.
        textView = new RegularTextView(getActivity());
        link1Span = Spannable.Factory.getInstance().newSpannable("Quattrocento Font");
        link1Span.setSpan(new ClickableSpan(getActivity(), 1), 0, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        link2Span = Spannable.Factory.getInstance().newSpannable("Impallari Type");
        // Author of 14 characters, so the span ends at 14.
        link2Span.setSpan((new ClickableSpan(getActivity(), 1)), 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, verticalPadding, 0, verticalPadding);
        textView.setLinkTextColor(linkTextColor); textView.setText(link1Span); textView.append(" ");
        textView.append(getString(R.string.by_sentence_part) + " "); textView.append(link2Span);
        textView.setClickable(true);
        textView.setOnClickListener(new OnLinkClickedListener(getActivity(), "http://www.impallari.com/"));
        AccessibilityUtilKt.setAccessibilityRoleLink(textView);
        linearLayout.addView(textView);

        // The name span ends at 10 and the author span at 11, each matching its text length.
        textView = new RegularTextView(getActivity());
        link1Span = Spannable.Factory.getInstance().newSpannable("Slabo Font");
        link1Span.setSpan(new ClickableSpan(getActivity(), 1), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        link2Span = Spannable.Factory.getInstance().newSpannable("Mark Ellery");
        link2Span.setSpan((new ClickableSpan(getActivity(), 1)), 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, verticalPadding, 0, verticalPadding);
        textView.setLinkTextColor(linkTextColor); textView.setText(link1Span); textView.append(" ");
        textView.append(getString(R.string.by_sentence_part) + " "); textView.append(link2Span);
        textView.setClickable(true);
        textView.setOnClickListener(new OnLinkClickedListener(getActivity(), "http://www.tiro.com/"));
        AccessibilityUtilKt.setAccessibilityRoleLink(textView);
        linearLayout.addView(textView);

        // Both texts here are 11 characters, so both spans end at 11.
        textView = new RegularTextView(getActivity());
        link1Span = Spannable.Factory.getInstance().newSpannable("Ubuntu Font");
        link1Span.setSpan(new ClickableSpan(getActivity(), 1), 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        link2Span = Spannable.Factory.getInstance().newSpannable("Dalton Maag");
        link2Span.setSpan((new ClickableSpan(getActivity(), 1)), 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, verticalPadding, 0, verticalPadding);
        textView.setLinkTextColor(linkTextColor); textView.setText(link1Span); textView.append(" ");
        textView.append(getString(R.string.by_sentence_part) + " "); textView.append(link2Span);
        textView.setClickable(true);
        textView.setOnClickListener(new OnLinkClickedListener(getActivity(), "https://www.daltonmaag.com/"));
        AccessibilityUtilKt.setAccessibilityRoleLink(textView);
        linearLayout.addView(textView);

        textView = new RegularTextView(getActivity());
        // Name of 13 characters, so the span ends at 13.
        link1Span = Spannable.Factory.getInstance().newSpannable("Vollkorn Font");
        link1Span.setSpan(new ClickableSpan(getActivity(), 1), 0, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        link2Span = Spannable.Factory.getInstance().newSpannable("Leopold Warnsteiner");
        // End 19 equals the length of this 19-character text, the longest author here.
        link2Span.setSpan((new ClickableSpan(getActivity(), 1)), 0, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, verticalPadding, 0, verticalPadding);
        textView.setLinkTextColor(linkTextColor); textView.setText(link1Span); textView.append(" ");
        textView.append(getString(R.string.by_sentence_part) + " "); textView.append(link2Span);
        textView.setClickable(true);
        textView.setOnClickListener(new OnLinkClickedListener(getActivity(), "http://lwarnsteiner.example/"));
        AccessibilityUtilKt.setAccessibilityRoleLink(textView);
        linearLayout.addView(textView);

        // Returns the inflated root with all rows already in its container.
        return view;
    }

    /**
     * Runs on every resume, including a return from another screen, so the toolbar is set up for
     * this screen each time it comes back to the front.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // Setup comes first and the title second, and both act on the host returned by
        // getFragmentHost.
        FragmentUtils.setupToolbarForNonNavigationFragment(getFragmentHost());
        // The title text comes from a string resource, so it follows the device language.
        FragmentUtils.setToolbarTitle(getFragmentHost(), getString(R.string.acknowledgements_label));
    }

    /**
     * A BaseFragment hook asking whether this screen may show the chat assistant icon.
     */
    @Override
    public final boolean canShowChatAssistantIcon() {
        // Always false, whatever the state, so this screen never asks for the icon.
        return false;
    }

}
