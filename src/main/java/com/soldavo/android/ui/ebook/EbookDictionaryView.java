/*
 * Shows dictionary definitions for one term in a panel that sits on the Activity's decor view. The
 * caller sets the term and attaches the view. Attaching starts a background lookup, or shows an
 * offline message when there is no network. The lookup's result comes back through onResult, which
 * builds a heading row and a definition row for each entry. Closing removes the panel, and
 * detaching cancels the lookup and clears the term and rows, so each reuse needs a fresh
 * setSearchTerm before it is attached again.
 */
package com.soldavo.android.ui.ebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import com.soldavo.android.R;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.soldavo.android.bean.v4.Definition;
import com.soldavo.android.ebook.dictionary.DictionaryProvider;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.ui.CallbackHandler;
import com.soldavo.android.ui.widget.RegularTextView;
import com.soldavo.android.ui.widget.SemiboldTextView;
import com.soldavo.android.util.OpenSansTypeface;

import java.lang.ref.SoftReference;
import java.util.List;

public class EbookDictionaryView extends FrameLayout implements CallbackHandler {

    private final Context context;
    private final LinearLayout container;
    private String searchTerm;
    private final ViewGroup decorView;
    /**
     * True between detach and the next attach, so a result that arrives after the panel closed
     * adds nothing to the emptied container.
     */
    private boolean detached;
    private FetchDefinitionsTask fetchTask;

    public EbookDictionaryView(Context context) {
        super(context);

        this.context = context;

        inflate(context, R.layout.ebook_dictionary_view, this);

        this.container = (LinearLayout) findViewById(R.id.container);

        // The cast requires the context to be an Activity. The decor view is kept so the close
        // button can take this panel off the window.
        this.decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();

        setClickable(true);
        setBackgroundColor(getResources().getColor(R.color.ebook_panel_background));

        View closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Removal triggers onDetachedFromWindow, which cancels the pending lookup and
                // clears the panel.
                decorView.removeView(EbookDictionaryView.this);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Reset on every attach so a panel reused after a close accepts results again.
        detached = false;

        // Network state is checked on each attach. When offline, a single message is shown and no
        // task starts.
        if (FrameworkServiceFactory.getInstance().getNetworkState().isNetworkAvailable()) {
            fetchTask = new FetchDefinitionsTask(searchTerm, this);
            // THREAD_POOL_EXECUTOR lets this lookup run in parallel instead of queuing behind
            // other AsyncTasks on the default serial executor.
            fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            SemiboldTextView errorTextView = new SemiboldTextView(context);
            errorTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            errorTextView.setTextColor(Color.WHITE);
            errorTextView.setText(R.string.offline_dictionary_message);
            errorTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            container.addView(errorTextView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        detached = true;
        if (fetchTask != null) {
            // cancel(false) does not interrupt define() while it runs, but a cancelled AsyncTask
            // calls onCancelled instead of onPostExecute, so no result is delivered.
            fetchTask.cancel(false);
            fetchTask = null;
        }
        // The term is cleared here, so the next attach has no term unless setSearchTerm is called
        // again first.
        searchTerm = null;
        container.removeAllViews();
    }

    /**
     * Must come before attaching, because onAttachedToWindow hands this term to the lookup task.
     */
    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    @Override
    public final void onResult(Object data) {
        // Unchecked cast: the task delivers either a List of Definition or null.
        List<Definition> definitions = (List<Definition>) data;

        if (!detached) {
            // A null or empty list shows one "no definitions" message and stops.
            if (definitions == null || definitions.size() == 0) {
                SemiboldTextView errorTextView = new SemiboldTextView(context);
                errorTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                errorTextView.setTextColor(Color.WHITE);
                errorTextView.setText(R.string.no_word_definitions_message);
                errorTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                container.addView(errorTextView);
                return;
            }

            for (Definition definition : definitions) {
                String displayWord = null;
                if (TextUtils.isEmpty(displayWord)) {
                    displayWord = searchTerm;
                }

                // Each entry gets a heading such as "run | verb": the word in bold white at 20 sp,
                // then " | " and the part of speech in semibold italic, but only when that part is
                // non-empty.
                RegularTextView wordView = new RegularTextView(context);
                Spannable wordSpannable = Spannable.Factory.getInstance().newSpannable(displayWord);
                // The span covers the whole word, from 0 to its length. SPAN_EXCLUSIVE_EXCLUSIVE
                // keeps the text appended after it from taking on the bold style.
                wordSpannable.setSpan(new BoldSpan(context), 0, displayWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                wordView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                wordView.setTextColor(Color.WHITE);
                wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                wordView.append(wordSpannable);

                if (!TextUtils.isEmpty(definition.getPartOfSpeech())) {
                    Spannable partOfSpeechSpannable = Spannable.Factory.getInstance().newSpannable(definition.getPartOfSpeech());
                    partOfSpeechSpannable.setSpan(new SemiBoldItalicSpan(context), 0, definition.getPartOfSpeech().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    wordView.append(" | ");
                    wordView.append(partOfSpeechSpannable);
                }

                container.addView(wordView);

                RegularTextView definitionView = new RegularTextView(context);
                definitionView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                definitionView.setTextColor(Color.WHITE);
                // A bottom padding of 40 raw pixels, not dp, separates one entry from the next
                // heading.
                definitionView.setPadding(0, 0, 0, 40);
                definitionView.setText(definition.getDefinition());
                container.addView(definitionView);
            }
        }
    }

    /**
     * Static, and holds the panel only through a SoftReference, so a pending lookup does not keep
     * the view strongly reachable.
     */
    private static final class FetchDefinitionsTask extends AsyncTask<Object, Object, List<Definition>> {

        private final String searchTerm;
        private final SoftReference<CallbackHandler> softReference;

        public FetchDefinitionsTask(String searchTerm, CallbackHandler callback) {
            this.searchTerm = searchTerm;
            this.softReference = new SoftReference<>(callback);
        }

        @Override
        protected final List<Definition> doInBackground(Object[] params) {
            // Runs off the main thread, so a slow dictionary lookup does not block the UI.
            return DictionaryProvider.getDictionary().define(searchTerm);
        }

        @Override
        protected final void onPostExecute(List<Definition> definitions) {
            // Null when the panel has been reclaimed, in which case the result is dropped.
            CallbackHandler handler = softReference.get();

            if (handler != null) {
                handler.onResult(definitions);
            }
        }
    }

    /**
     * Used for styling only. super.updateDrawState applies the link color and underline, and the
     * overrides below replace both with the secondary text color, a transparent background and a
     * semibold italic typeface.
     */
    private static final class SemiBoldItalicSpan extends ClickableSpan {

        private final Context context;

        public SemiBoldItalicSpan(Context context) {
            super();
            this.context = context;
        }

        @Override
        public final void onClick(View widget) {
            // Clicking only resets the widget's background to transparent and takes no other
            // action.
            widget.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public final void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(R.color.secondary_text));
            ds.bgColor = Color.TRANSPARENT;
            ds.setTypeface(OpenSansTypeface.getInstance(context).semiboldItalic);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Same pattern as the part-of-speech span, but draws the word in white with the bold typeface.
     */
    private static final class BoldSpan extends ClickableSpan {

        private final Context context;

        public BoldSpan(Context context) {
            super();
            this.context = context;
        }

        @Override
        public final void onClick(View widget) {
            widget.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public final void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.WHITE);
            ds.bgColor = Color.TRANSPARENT;
            ds.setTypeface(OpenSansTypeface.getInstance(context).bold);
            ds.setUnderlineText(false);
        }
    }
}
