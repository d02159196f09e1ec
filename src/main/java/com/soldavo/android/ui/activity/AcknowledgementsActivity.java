/*
 * Builds a credits list when the activity is created: each section makes a new RegularTextView and
 * adds it to the container layout from the inflated content view. Each row holds a bold item name,
 * usually followed by a connector string resource and a bold owner name. Every row shares one
 * LayoutParams instance, horizontal centering and vertical padding of ten times the device profile
 * density. Each row gives its own web address to an OnLinkClickedListener, which handles clicks on
 * the whole view. The nested BoldSpan styles the names, and onResume calls the inherited
 * onTrackShow each time the activity comes back to the foreground.
 */
package com.soldavo.android.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import com.google.android.material.R;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldavo.android.ui.listener.OnLinkClickedListener;
import com.soldavo.android.ui.widget.RegularTextView;
import com.soldavo.android.util.OpenSansTypeface;

/**
 * Screen with an up arrow in the action bar; deviceProfile, onTrackShow and getSupportActionBar
 * come from BaseActivity and its parents.
 */
public class AcknowledgementsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass onCreate must run before the content view is set and the action bar is
        // touched, or the activity is not ready for either call.
        super.onCreate(savedInstanceState);
        // Inflates the screen by raw resource id; the container lookup below depends on this
        // running first, since the container lives in this layout.
        setContentView(2131558428);

        // Both action bar calls assume getSupportActionBar returns non-null; without a support
        // action bar in place they throw NullPointerException.
        getSupportActionBar().setTitle(2131820590);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Integer product, so the padding is in whole pixels: a density value of 3 gives 30 pixels
        // above and below every row, and 2 gives 20.
        final int tenDp = deviceProfile.getDensity() * 10;

        // One instance is passed to every row, so editing it later would change all rows at once;
        // width fills the container and height wraps the text.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The id comes from the R class imported at the top; if the inflated layout has no view
        // with that id the result is null and the first addView throws.
        LinearLayout container = (LinearLayout) findViewById(R.id.container);

        // These four locals are reassigned by the sections below, so any value a section does not
        // set again carries over from the section before it.
        RegularTextView regularTextView;
        String feature;
        String featurer;
        Spannable spannableString;

        // start section --------------------------------------------------------------------------
        regularTextView = new RegularTextView(this);
        // Each section follows the same steps: set the name and owner, wrap each in a span, style
        // the view, build the text, attach the click handler, then add the view.
        feature = "Commons IO";
        featurer = "Apache";
        // The span covers the name from index 0 up to its length and is exclusive at both ends.
        // Text appended later therefore falls outside it: a 10-character name is styled over
        // indices 0 to 9 only.
        spannableString = Spannable.Factory.getInstance().newSpannable(feature);
        spannableString.setSpan(new BoldSpan(this), 0, feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // apacheString is declared and built only here; later sections append this same Spannable
        // again instead of building their own owner span.
        Spannable apacheString = Spannable.Factory.getInstance().newSpannable(featurer);
        apacheString.setSpan(new BoldSpan(this), 0, featurer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regularTextView.setLayoutParams(layoutParams);
        regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        regularTextView.setPadding(0, tenDp, 0, tenDp);
        // setText must come before the appends, which add to its end. The result reads name,
        // space, connector, space, owner, and only the name and owner carry a BoldSpan.
        regularTextView.setText(spannableString);
        regularTextView.append(" ");
        // The connector is a plain string resource looked up by id, so it keeps the view's default
        // style between the two bold parts.
        regularTextView.append(getString(2131820639));
        regularTextView.append(" ");
        regularTextView.append(apacheString);
        // Marks the whole view as a click target, so a tap anywhere on the row, not just on the
        // bold text, reaches the listener set next.
        regularTextView.setClickable(true);
        // The listener receives the activity and this row's address; each row gets its own
        // listener instance carrying its own address.
        regularTextView.setOnClickListener(new OnLinkClickedListener(this, "https://commons.apache.org/proper/commons-io/"));
        // Rows are added to the end of the container, so the order of the sections is the order on
        // screen.
        container.addView(regularTextView);
        // end section ----------------------------------------------------------------------------

        // start section --------------------------------------------------------------------------
        regularTextView = new RegularTextView(this);
        // No owner string here: the name spannable itself is appended after the connector, so the
        // row shows the name bold at both its start and its end.
        feature = "Crashlytics";
        spannableString = Spannable.Factory.getInstance().newSpannable(feature);
        spannableString.setSpan(new BoldSpan(this), 0, feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regularTextView.setLayoutParams(layoutParams);
        regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        regularTextView.setPadding(0, tenDp, 0, tenDp);
        regularTextView.setText(spannableString);
        regularTextView.append(" ");
        regularTextView.append(getString(2131820639));
        regularTextView.append(" ");
        regularTextView.append(spannableString);
        regularTextView.setClickable(true);
        regularTextView.setOnClickListener(new OnLinkClickedListener(this, "https://try.crashlytics.com/"));
        container.addView(regularTextView);
        // end section ----------------------------------------------------------------------------

        // start section --------------------------------------------------------------------------
        regularTextView = new RegularTextView(this);
        // Builds the owner span in featurerString, a local declared in this section that later
        // sections reuse by reassignment.
        feature = "FlowLayout for Android";
        featurer = "Paul Lindqvist";
        spannableString = Spannable.Factory.getInstance().newSpannable(feature);
        spannableString.setSpan(new BoldSpan(this), 0, feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable featurerString = Spannable.Factory.getInstance().newSpannable(featurer);
        featurerString.setSpan(new BoldSpan(this), 0, featurer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regularTextView.setLayoutParams(layoutParams);
        regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        regularTextView.setPadding(0, tenDp, 0, tenDp);
        regularTextView.setText(spannableString);
        regularTextView.append(" ");
        regularTextView.append(getString(2131820639));
        regularTextView.append(" ");
        regularTextView.append(featurerString);
        regularTextView.setClickable(true);
        regularTextView.setOnClickListener(new OnLinkClickedListener(this, "https://github.com/example-user1/FlowLayout-for-Android"));
        container.addView(regularTextView);
        // end section ----------------------------------------------------------------------------

        // start section --------------------------------------------------------------------------
        regularTextView = new RegularTextView(this);
        // Builds no owner span of its own; it appends apacheString, which the first section built.
        feature = "Geronimo";
        spannableString = Spannable.Factory.getInstance().newSpannable(feature);
        spannableString.setSpan(new BoldSpan(this), 0, feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regularTextView.setLayoutParams(layoutParams);
        regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        regularTextView.setPadding(0, tenDp, 0, tenDp);
        regularTextView.setText(spannableString);
        regularTextView.append(" ");
        regularTextView.append(getString(2131820639));
        regularTextView.append(" ");
        regularTextView.append(apacheString);
        regularTextView.setClickable(true);
        regularTextView.setOnClickListener(new OnLinkClickedListener(this, "http://geronimo.apache.org/"));
        container.addView(regularTextView);
        // end section ----------------------------------------------------------------------------

        // start section --------------------------------------------------------------------------
        regularTextView = new RegularTextView(this);
        // Only the bold name is shown on this row: there is no connector or owner append before
        // the click handler is set.
        feature = "hoopla is Superpowered";
        spannableString = Spannable.Factory.getInstance().newSpannable(feature);
        spannableString.setSpan(new BoldSpan(this), 0, feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regularTextView.setLayoutParams(layoutParams);
        regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        regularTextView.setPadding(0, tenDp, 0, tenDp);
        regularTextView.setText(spannableString);
        regularTextView.setClickable(true);
        regularTextView.setOnClickListener(new OnLinkClickedListener(this, "http://superpowered.com/"));
        container.addView(regularTextView);
        // end section ----------------------------------------------------------------------------

        // start section --------------------------------------------------------------------------
        regularTextView = new RegularTextView(this);
        // Like the section just above that reuses apacheString, this row credits the owner built
        // in the first section.
        feature = "HTTPComponents";
        spannableString = Spannable.Factory.getInstance().newSpannable(feature);
        spannableString.setSpan(new BoldSpan(this), 0, feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regularTextView.setLayoutParams(layoutParams);
        regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        regularTextView.setPadding(0, tenDp, 0, tenDp);
        regularTextView.setText(spannableString);
        regularTextView.append(" ");
        regularTextView.append(getString(2131820639));
        regularTextView.append(" ");
        regularTextView.append(apacheString);
        regularTextView.setClickable(true);
        regularTextView.setOnClickListener(new OnLinkClickedListener(this, "https://hc.apache.org/"));
        container.addView(regularTextView);
        // end section ----------------------------------------------------------------------------

        // start section --------------------------------------------------------------------------
        regularTextView = new RegularTextView(this);
        // From here, rows with their own owner reassign featurerString with a fresh Spannable and
        // BoldSpan before appending it.
        feature = "Jetty";
        featurer = "Eclipse";
        spannableString = Spannable.Factory.getInstance().newSpannable(feature);
        spannableString.setSpan(new BoldSpan(this), 0, feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        featurerString = Spannable.Factory.getInstance().newSpannable(featurer);
        featurerString.setSpan(new BoldSpan(this), 0, featurer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regularTextView.setLayoutParams(layoutParams);
        regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        regularTextView.setPadding(0, tenDp, 0, tenDp);
        regularTextView.setText(spannableString);
        regularTextView.append(" ");
        regularTextView.append(getString(2131820639));
        regularTextView.append(" ");
        regularTextView.append(featurerString);
        regularTextView.setClickable(true);
        regularTextView.setOnClickListener(new OnLinkClickedListener(this, "http://www.eclipse.org/jetty/"));
        container.addView(regularTextView);
        // end section ----------------------------------------------------------------------------

        // start section --------------------------------------------------------------------------
        regularTextView = new RegularTextView(this);
        feature = "JSoup";
        featurer = "Oscar Brandt";
        spannableString = Spannable.Factory.getInstance().newSpannable(feature);
        spannableString.setSpan(new BoldSpan(this), 0, feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        featurerString = Spannable.Factory.getInstance().newSpannable(featurer);
        featurerString.setSpan(new BoldSpan(this), 0, featurer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regularTextView.setLayoutParams(layoutParams);
        regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        regularTextView.setPadding(0, tenDp, 0, tenDp);
        regularTextView.setText(spannableString);
        regularTextView.append(" ");
        regularTextView.append(getString(2131820639));
        regularTextView.append(" ");
        regularTextView.append(featurerString);
        regularTextView.setClickable(true);
        regularTextView.setOnClickListener(new OnLinkClickedListener(this, "http://jsoup.org/"));
        container.addView(regularTextView);
        // end section ----------------------------------------------------------------------------

        // start section --------------------------------------------------------------------------
        regularTextView = new RegularTextView(this);
        feature = "Material Design";
        featurer = "Google";
        spannableString = Spannable.Factory.getInstance().newSpannable(feature);
        spannableString.setSpan(new BoldSpan(this), 0, feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        featurerString = Spannable.Factory.getInstance().newSpannable(featurer);
        featurerString.setSpan(new BoldSpan(this), 0, featurer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regularTextView.setLayoutParams(layoutParams);
        regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        regularTextView.setPadding(0, tenDp, 0, tenDp);
        regularTextView.setText(spannableString);
        regularTextView.append(" ");
        regularTextView.append(getString(2131820639));
        regularTextView.append(" ");
        regularTextView.append(featurerString);
        regularTextView.setClickable(true);
        regularTextView.setOnClickListener(new OnLinkClickedListener(this, "https://design.google.com/"));
        container.addView(regularTextView);
        // end section ----------------------------------------------------------------------------

        // start section --------------------------------------------------------------------------
        regularTextView = new RegularTextView(this);
        // Reuses apacheString again; a change to that span's text or style would show up in every
        // row that appends it.
        feature = "Mina";
        spannableString = Spannable.Factory.getInstance().newSpannable(feature);
        spannableString.setSpan(new BoldSpan(this), 0, feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regularTextView.setLayoutParams(layoutParams);
        regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        regularTextView.setPadding(0, tenDp, 0, tenDp);
        regularTextView.setText(spannableString);
        regularTextView.append(" ");
        regularTextView.append(getString(2131820639));
        regularTextView.append(" ");
        regularTextView.append(apacheString);
        regularTextView.setClickable(true);
        regularTextView.setOnClickListener(new OnLinkClickedListener(this, "https://mina.apache.org/"));
        container.addView(regularTextView);
        // end section ----------------------------------------------------------------------------

        // start section --------------------------------------------------------------------------
        regularTextView = new RegularTextView(this);
        // Owner text with spaces is spanned as a whole, from 0 to its full length, so every word
        // of it is bold.
        feature = "Picasso";
        featurer = "Square Open Source";
        spannableString = Spannable.Factory.getInstance().newSpannable(feature);
        spannableString.setSpan(new BoldSpan(this), 0, feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        featurerString = Spannable.Factory.getInstance().newSpannable(featurer);
        featurerString.setSpan(new BoldSpan(this), 0, featurer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regularTextView.setLayoutParams(layoutParams);
        regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        regularTextView.setPadding(0, tenDp, 0, tenDp);
        regularTextView.setText(spannableString);
        regularTextView.append(" ");
        regularTextView.append(getString(2131820639));
        regularTextView.append(" ");
        regularTextView.append(featurerString);
        regularTextView.setClickable(true);
        regularTextView.setOnClickListener(new OnLinkClickedListener(this, "http://square.github.io/picasso/"));
        container.addView(regularTextView);
        // end section ----------------------------------------------------------------------------

        // start section --------------------------------------------------------------------------
        regularTextView = new RegularTextView(this);
        feature = "ShowcaseView";
        featurer = "Nina Forsberg";
        spannableString = Spannable.Factory.getInstance().newSpannable(feature);
        spannableString.setSpan(new BoldSpan(this), 0, feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        featurerString = Spannable.Factory.getInstance().newSpannable(featurer);
        featurerString.setSpan(new BoldSpan(this), 0, featurer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regularTextView.setLayoutParams(layoutParams);
        regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        regularTextView.setPadding(0, tenDp, 0, tenDp);
        regularTextView.setText(spannableString);
        regularTextView.append(" ");
        regularTextView.append(getString(2131820639));
        regularTextView.append(" ");
        regularTextView.append(featurerString);
        regularTextView.setClickable(true);
        regularTextView.setOnClickListener(new OnLinkClickedListener(this, "https://github.com/example-user2/ShowcaseView"));
        container.addView(regularTextView);
        // end section ----------------------------------------------------------------------------

        // start section --------------------------------------------------------------------------
        regularTextView = new RegularTextView(this);
        // Same layout as the other owner rows; only the name, owner and address differ.
        feature = "Subtitle Converter";
        featurer = "R. Tomas HALVERSEN";
        spannableString = Spannable.Factory.getInstance().newSpannable(feature);
        spannableString.setSpan(new BoldSpan(this), 0, feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        featurerString = Spannable.Factory.getInstance().newSpannable(featurer);
        featurerString.setSpan(new BoldSpan(this), 0, featurer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regularTextView.setLayoutParams(layoutParams);
        regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        regularTextView.setPadding(0, tenDp, 0, tenDp);
        regularTextView.setText(spannableString);
        regularTextView.append(" ");
        regularTextView.append(getString(2131820639));
        regularTextView.append(" ");
        regularTextView.append(featurerString);
        regularTextView.setClickable(true);
        regularTextView.setOnClickListener(new OnLinkClickedListener(this, "https://github.com/example-user3/subtitleConverter"));
        container.addView(regularTextView);
        // end section ----------------------------------------------------------------------------

        // start section --------------------------------------------------------------------------
        regularTextView = new RegularTextView(this);
        feature = "ViewPagerIndicator";
        featurer = "Eric Dunmore";
        spannableString = Spannable.Factory.getInstance().newSpannable(feature);
        spannableString.setSpan(new BoldSpan(this), 0, feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        featurerString = Spannable.Factory.getInstance().newSpannable(featurer);
        featurerString.setSpan(new BoldSpan(this), 0, featurer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regularTextView.setLayoutParams(layoutParams);
        regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        regularTextView.setPadding(0, tenDp, 0, tenDp);
        regularTextView.setText(spannableString);
        regularTextView.append(" ");
        regularTextView.append(getString(2131820639));
        regularTextView.append(" ");
        regularTextView.append(featurerString);
        regularTextView.setClickable(true);
        regularTextView.setOnClickListener(new OnLinkClickedListener(this, "http://viewpagerindicator.com/"));
        container.addView(regularTextView);
        // end section ----------------------------------------------------------------------------

        // start section --------------------------------------------------------------------------
        regularTextView = new RegularTextView(this);
        feature = "SimpleRatingBar";
        featurer = "Lukas Ferreira";
        spannableString = Spannable.Factory.getInstance().newSpannable(feature);
        spannableString.setSpan(new BoldSpan(this), 0, feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        featurerString = Spannable.Factory.getInstance().newSpannable(featurer);
        featurerString.setSpan(new BoldSpan(this), 0, featurer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regularTextView.setLayoutParams(layoutParams);
        regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        regularTextView.setPadding(0, tenDp, 0, tenDp);
        regularTextView.setText(spannableString);
        regularTextView.append(" ");
        regularTextView.append(getString(2131820639));
        regularTextView.append(" ");
        regularTextView.append(featurerString);
        regularTextView.setClickable(true);
        regularTextView.setOnClickListener(new OnLinkClickedListener(this, "http://github.com/example-user4/SimpleRatingBar"));
        container.addView(regularTextView);
        // end section ----------------------------------------------------------------------------

        // start section --------------------------------------------------------------------------
        regularTextView = new RegularTextView(this);
        // Rows for typefaces follow the same name, connector, owner pattern as the library rows
        // above.
        feature = "Open Sans Font";
        featurer = "Carl Whitby";
        spannableString = Spannable.Factory.getInstance().newSpannable(feature);
        spannableString.setSpan(new BoldSpan(this), 0, feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        featurerString = Spannable.Factory.getInstance().newSpannable(featurer);
        featurerString.setSpan(new BoldSpan(this), 0, featurer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regularTextView.setLayoutParams(layoutParams);
        regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        regularTextView.setPadding(0, tenDp, 0, tenDp);
        regularTextView.setText(spannableString);
        regularTextView.append(" ");
        regularTextView.append(getString(2131820639));
        regularTextView.append(" ");
        regularTextView.append(featurerString);
        regularTextView.setClickable(true);
        regularTextView.setOnClickListener(new OnLinkClickedListener(this, "http://twitter.com/example_user5"));
        container.addView(regularTextView);
        // end section ----------------------------------------------------------------------------

        // start section --------------------------------------------------------------------------
        regularTextView = new RegularTextView(this);
        feature = "Oxygen Mono Font";
        featurer = "Hugo Pellham";
        spannableString = Spannable.Factory.getInstance().newSpannable(feature);
        spannableString.setSpan(new BoldSpan(this), 0, feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        featurerString = Spannable.Factory.getInstance().newSpannable(featurer);
        featurerString.setSpan(new BoldSpan(this), 0, featurer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regularTextView.setLayoutParams(layoutParams);
        regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        regularTextView.setPadding(0, tenDp, 0, tenDp);
        regularTextView.setText(spannableString);
        regularTextView.append(" ");
        regularTextView.append(getString(2131820639));
        regularTextView.append(" ");
        regularTextView.append(featurerString);
        regularTextView.setClickable(true);
        regularTextView.setOnClickListener(new OnLinkClickedListener(this, "http://oxygenfonts.example/"));
        container.addView(regularTextView);
        // end section ----------------------------------------------------------------------------

        // start section --------------------------------------------------------------------------
        regularTextView = new RegularTextView(this);
        // featurerString is not rebuilt in this section, so the owner appended below is the span
        // built in the section just above.
        feature = "Pontano Sans Font";
        spannableString = Spannable.Factory.getInstance().newSpannable(feature);
        spannableString.setSpan(new BoldSpan(this), 0, feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regularTextView.setLayoutParams(layoutParams);
        regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        regularTextView.setPadding(0, tenDp, 0, tenDp);
        regularTextView.setText(spannableString);
        regularTextView.append(" ");
        regularTextView.append(getString(2131820639));
        regularTextView.append(" ");
        regularTextView.append(featurerString);
        regularTextView.setClickable(true);
        // This address is the same one the section just above passes, so both rows send their
        // clicks to that one address.
        regularTextView.setOnClickListener(new OnLinkClickedListener(this, "http://oxygenfonts.example/"));
        container.addView(regularTextView);
        // end section ----------------------------------------------------------------------------

        // start section --------------------------------------------------------------------------
        regularTextView = new RegularTextView(this);
        // Reassigns both featurer and featurerString, so this row's owner comes from this section
        // rather than from an earlier one.
        feature = "Quattrocento Font";
        featurer = "Impallari Type";
        spannableString = Spannable.Factory.getInstance().newSpannable(feature);
        spannableString.setSpan(new BoldSpan(this), 0, feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        featurerString = Spannable.Factory.getInstance().newSpannable(featurer);
        featurerString.setSpan(new BoldSpan(this), 0, featurer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regularTextView.setLayoutParams(layoutParams);
        regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        regularTextView.setPadding(0, tenDp, 0, tenDp);
        regularTextView.setText(spannableString);
        regularTextView.append(" ");
        regularTextView.append(getString(2131820639));
        regularTextView.append(" ");
        regularTextView.append(featurerString);
        regularTextView.setClickable(true);
        regularTextView.setOnClickListener(new OnLinkClickedListener(this, "http://www.impallari.com/"));
        container.addView(regularTextView);
        // end section ----------------------------------------------------------------------------

        // start section --------------------------------------------------------------------------
        regularTextView = new RegularTextView(this);
        feature = "Slabo Font";
        featurer = "Mark Ellery";
        spannableString = Spannable.Factory.getInstance().newSpannable(feature);
        spannableString.setSpan(new BoldSpan(this), 0, feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        featurerString = Spannable.Factory.getInstance().newSpannable(featurer);
        featurerString.setSpan(new BoldSpan(this), 0, featurer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regularTextView.setLayoutParams(layoutParams);
        regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        regularTextView.setPadding(0, tenDp, 0, tenDp);
        regularTextView.setText(spannableString);
        regularTextView.append(" ");
        regularTextView.append(getString(2131820639));
        regularTextView.append(" ");
        regularTextView.append(featurerString);
        regularTextView.setClickable(true);
        regularTextView.setOnClickListener(new OnLinkClickedListener(this, "http://www.tiro.com/"));
        container.addView(regularTextView);
        // end section ----------------------------------------------------------------------------

        // start section --------------------------------------------------------------------------
        regularTextView = new RegularTextView(this);
        // As in every section, the view gets the shared layout params and padding before its text
        // is set.
        feature = "Ubuntu Font";
        featurer = "Dalton Maag";
        spannableString = Spannable.Factory.getInstance().newSpannable(feature);
        spannableString.setSpan(new BoldSpan(this), 0, feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        featurerString = Spannable.Factory.getInstance().newSpannable(featurer);
        featurerString.setSpan(new BoldSpan(this), 0, featurer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regularTextView.setLayoutParams(layoutParams);
        regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        regularTextView.setPadding(0, tenDp, 0, tenDp);
        regularTextView.setText(spannableString);
        regularTextView.append(" ");
        regularTextView.append(getString(2131820639));
        regularTextView.append(" ");
        regularTextView.append(featurerString);
        regularTextView.setClickable(true);
        regularTextView.setOnClickListener(new OnLinkClickedListener(this, "https://www.daltonmaag.com/"));
        container.addView(regularTextView);
        // end section ----------------------------------------------------------------------------

        // start section --------------------------------------------------------------------------
        regularTextView = new RegularTextView(this);
        // Last section; a row added after it would appear at the bottom of the container.
        feature = "Vollkorn Font";
        featurer = "Henrik Solberg";
        spannableString = Spannable.Factory.getInstance().newSpannable(feature);
        spannableString.setSpan(new BoldSpan(this), 0, feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        featurerString = Spannable.Factory.getInstance().newSpannable(featurer);
        featurerString.setSpan(new BoldSpan(this), 0, featurer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regularTextView.setLayoutParams(layoutParams);
        regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        regularTextView.setPadding(0, tenDp, 0, tenDp);
        regularTextView.setText(spannableString);
        regularTextView.append(" ");
        regularTextView.append(getString(2131820639));
        regularTextView.append(" ");
        regularTextView.append(featurerString);
        regularTextView.setClickable(true);
        regularTextView.setOnClickListener(new OnLinkClickedListener(this, "http://vollkornfont.example/"));
        // The final addView ends onCreate; all rows are built once per creation and are not
        // refreshed on resume.
        container.addView(regularTextView);
        // end section ----------------------------------------------------------------------------
    }

    @Override
    protected void onResume() {
        // The superclass onResume is called before tracking, as the activity lifecycle requires.
        super.onResume();
        // Runs on every resume, not just the first, so coming back to this screen from another one
        // calls onTrackShow again.
        onTrackShow(this);
    }

    @Override
    public final String getScreenName() {
        return "Acknowledgements";
    }

    /**
     * The class is static, so it keeps no hidden reference to the enclosing activity; the only
     * context it holds is the one passed to the constructor. Each name and owner span gets its own
     * instance.
     */
    private static final class BoldSpan extends ClickableSpan {

        /**
         * Used at draw time to resolve the color resource and the shared typeface, so it must stay
         * valid while the text is on screen.
         */
        private final Context context;

        public BoldSpan(Context context) {
            this.context = context;
        }

        @Override
        public final void onClick(View view) {
            // Only clears the view's background to transparent; this span opens nothing, and the
            // row-level OnClickListener handles the address.
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public final void updateDrawState(TextPaint ds) {
            // The superclass call comes first, because ClickableSpan's default draw state sets the
            // link color and an underline. The lines after it override both, so moving the call
            // below them would bring the link look back.
            super.updateDrawState(ds);
            // The text color comes from a color resource id, looked up through the held context on
            // every redraw.
            ds.setColor(context.getResources().getColor(2131099922));
            // A transparent paint background means the span draws no highlight behind the styled
            // text.
            ds.bgColor = Color.TRANSPARENT;
            // The semibold face comes from the OpenSansTypeface instance for this context, so both
            // spanned parts use the same weight.
            ds.setTypeface(OpenSansTypeface.getInstance(context).semibold);
            // Removes the underline the superclass set, so names look like bold text rather than
            // links.
            ds.setUnderlineText(false);
        }
    }
}
