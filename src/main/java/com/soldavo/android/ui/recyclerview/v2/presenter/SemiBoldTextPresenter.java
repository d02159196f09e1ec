/*
 * Supplies RecyclerView holders, binding, span size and selection handling for four item kinds,
 * and every method branches on mode. Mode 0 shows one fixed string in a semi-bold text view. Mode
 * 1 shows collection, genre and subject labels, adds a trailing chevron on parent genres and
 * subjects, and passes selections to a callback. Mode 2 binds chat feedback text and thumbs-up and
 * thumbs-down listeners. Mode 3 shows artist thumbnails and names through Picasso and passes
 * selections on. The casts of viewHolderFactory and text in each method only hold for the types
 * that the matching constructor stored.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldavo.android.R;
import com.soldavo.android.bean.ArtistSummary;
import com.soldavo.android.bean.ChatMessage;
import com.soldavo.android.bean.Subject;
import com.soldavo.android.bean.v4.Collection;
import com.soldavo.android.bean.v4.Genre;
import com.soldavo.android.service.Framework;
import com.soldavo.android.ui.fragment.CategoriesSearchResultsFragment;
import com.soldavo.android.ui.fragment.ChatAssistantFragment;
import com.soldavo.android.ui.fragment.ChatAssistantViewHolder;
import com.soldavo.android.ui.fragment.ChatAssistantFragmentThumbClickListener;
import com.soldavo.android.ui.recyclerview.ArtistSummaryViewHolder;
import com.soldavo.android.ui.recyclerview.ObjectAdapter;
import com.soldavo.android.ui.widget.RoundedImageView;
import com.soldavo.android.util.DeviceConfiguration;
import com.squareup.picasso.Picasso;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * One class with four behaviours. mode is set only by the constructor used and picks the
 * behaviour; the shared fields hold different types in each.
 */
public final class SemiBoldTextPresenter implements ObjectAdapter.Presenter {

    /**
     * Set to 0 by the String constructor, 1 by (Context, Function1), 2 by (ChatAssistantFragment,
     * int) and 3 by (int, Function1); any other value would fall into the default branches, which
     * act as mode 3.
     */
    public final int mode;
    /**
     * Used as a span only in mode 1, where it is always 1; in modes 2 and 3 it is a width in
     * pixels applied to the inflated view.
     */
    public final int spanSize;
    /**
     * Holds a Function2 holder factory in mode 0, a Function1 selection callback in modes 1 and 3,
     * and a DeviceConfiguration in mode 2.
     */
    public final Object viewHolderFactory;
    /**
     * Holds the display String in mode 0, the chevron Drawable in mode 1, the
     * ChatAssistantFragment in mode 2 and the Picasso instance in mode 3.
     */
    public final Object text;

    /**
     * Mode 1: factory is the selection callback rather than a holder factory, and the chevron is
     * loaded once here and reused for every bound row.
     */
    public SemiBoldTextPresenter(Context context, Function1 factory) {
        this.mode = 1;
        this.spanSize = 1;
        Intrinsics.checkNotNullParameter(context, "context");
        this.viewHolderFactory = factory;
        this.text = ContextCompat.getDrawable(context, R.drawable.ic_chevron_right);
    }

    /**
     * Binds the item into a holder made by onCreateViewHolder in the same mode; a holder or item
     * of another kind fails the casts with ClassCastException.
     */
    @Override // com.soldavo.android.ui.recyclerview.ObjectAdapter$Presenter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Object item, int position) {
        switch (this.mode) {
            // Mode 0 binds nothing here, because the text is set once when the holder is created.
            case 0:
                Intrinsics.checkNotNullParameter(viewHolder, "holder");
                Intrinsics.checkNotNullParameter(item, "item");
                return;
            case 1:
                CategoriesSearchResultsFragment.CategoryViewHolder categoryHolder = (CategoriesSearchResultsFragment.CategoryViewHolder) viewHolder;
                Intrinsics.checkNotNullParameter(categoryHolder, "holder");
                Intrinsics.checkNotNullParameter(item, "item");
                TextView textView = categoryHolder.getTextView();
                // Holders are recycled, so any chevron left from the previous item is cleared
                // first; otherwise a non-parent row could keep a parent's arrow.
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                if (item instanceof Collection) {
                    textView.setText(((Collection) item).label);
                    return;
                }
                Drawable drawable = (Drawable) this.text;
                if (item instanceof Genre) {
                    Genre genre = (Genre) item;
                    textView.setText(genre.labelWithAncestorNames);
                    // Only a parent genre gets the chevron on the end side, next to its label with
                    // ancestor names.
                    if (genre.parent) {
                        textView.setCompoundDrawablesRelativeWithIntrinsicBounds((Drawable) null, (Drawable) null, drawable, (Drawable) null);
                        return;
                    }
                    return;
                } else if (item instanceof Subject) {
                    Subject subject = (Subject) item;
                    textView.setText(subject.getLabelWithAncestorNames());
                    if (subject.isParent()) {
                        textView.setCompoundDrawablesRelativeWithIntrinsicBounds((Drawable) null, (Drawable) null, drawable, (Drawable) null);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 2:
                ChatAssistantViewHolder chatHolder = (ChatAssistantViewHolder) viewHolder;
                Intrinsics.checkNotNullParameter(chatHolder, "holder");
                Intrinsics.checkNotNullParameter(item, "item");
                // Mode 2 items must be ChatMessage.FeedbackData, and each thumbs listener gets the
                // holder, fragment, position and item, with 0 for thumbs up and 1 for thumbs down.
                ChatMessage.FeedbackData feedbackData = (ChatMessage.FeedbackData) item;
                TextView feedbackMessage = chatHolder.getFeedbackMessage();
                if (feedbackMessage != null) {
                    feedbackMessage.setText(feedbackData.getText());
                }
                ChatAssistantFragment chatAssistantFragment = (ChatAssistantFragment) this.text;
                View thumbsUp = chatHolder.getThumbsUp();
                if (thumbsUp != null) {
                    thumbsUp.setOnClickListener(new ChatAssistantFragmentThumbClickListener(chatHolder, chatAssistantFragment, position, item, 0));
                }
                View thumbsDown = chatHolder.getThumbsDown();
                if (thumbsDown != null) {
                    thumbsDown.setOnClickListener(new ChatAssistantFragmentThumbClickListener(chatHolder, chatAssistantFragment, position, item, 1));
                    return;
                }
                return;
            default:
                ArtistSummaryViewHolder artistHolder = (ArtistSummaryViewHolder) viewHolder;
                Intrinsics.checkNotNullParameter(artistHolder, "holder");
                Intrinsics.checkNotNullParameter(item, "item");
                ArtistSummary artistSummary = (ArtistSummary) item;
                // A blank thumbnail string, empty or all whitespace, loads the placeholder
                // drawable instead; Picasso loads into the rounded image either way.
                boolean isBlank = StringsKt.isBlank(artistSummary.getThumbnail());
                RoundedImageView thumbnail = artistHolder.thumbnail;
                if (isBlank) {
                    ((Picasso) this.text).load(R.drawable.ic_account_v4).into(thumbnail);
                } else {
                    ((Picasso) this.text).load(artistSummary.getThumbnail()).into(thumbnail);
                }
                TextView title = artistHolder.title;
                if (title != null) {
                    title.setText(artistSummary.getName());
                    return;
                }
                return;
        }
    }

    /**
     * Inflates a layout for each mode without attaching it to the parent, so the RecyclerView
     * attaches it itself.
     */
    @Override // com.soldavo.android.ui.recyclerview.ObjectAdapter$Presenter
    public final RecyclerView.ViewHolder onCreateViewHolder(Context context, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        int size = this.spanSize;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(viewGroup, "parent");
                View textItemView = layoutInflater.inflate(R.layout.semi_bold_text_view, viewGroup, false);
                Intrinsics.checkNotNullExpressionValue(textItemView, "layoutInflater.inflate(R…text_view, parent, false)");
                // Mode 0 hands the inflated view and the stored text to the factory built by the
                // String constructor, which sets the text and wraps the view.
                return (RecyclerView.ViewHolder) ((Function2) this.viewHolderFactory).invoke(textItemView, (String) this.text);
            case 1:
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(viewGroup, "parent");
                View categoryView = layoutInflater.inflate(R.layout.category_item_view, viewGroup, false);
                Intrinsics.checkNotNullExpressionValue(categoryView, "layoutInflater.inflate(R…item_view, parent, false)");
                return new CategoriesSearchResultsFragment.CategoryViewHolder(categoryView);
            case 2:
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(viewGroup, "parent");
                View thumbView = layoutInflater.inflate(R.layout.thumb_container, viewGroup, false);
                // On devices not counted as smartphones, the feedback container's width is set to
                // spanSize pixels; on smartphones the layout keeps its own width.
                if (!((DeviceConfiguration) this.viewHolderFactory).isSmartphone(true)) {
                    ViewGroup.LayoutParams layoutParams = thumbView.findViewById(R.id.feedback_container).getLayoutParams();
                    layoutParams.width = size;
                }
                Intrinsics.checkNotNullExpressionValue(thumbView, "view");
                return new ChatAssistantViewHolder(thumbView);
            default:
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(viewGroup, "parent");
                // Mode 3 makes the thumbnail square at spanSize by spanSize, so 120 gives a 120 x
                // 120 pixel image.
                View artistView = layoutInflater.inflate(R.layout.artist_list_item, viewGroup, false);
                View thumbnailView = artistView.findViewById(R.id.thumbnail);
                ViewGroup.LayoutParams thumbnailParams = thumbnailView.getLayoutParams();
                thumbnailParams.width = size;
                thumbnailParams.height = size;
                thumbnailView.setLayoutParams(thumbnailParams);
                return new ArtistSummaryViewHolder(artistView);
        }
    }

    /**
     * Modes 1 and 3 pass the selected item to the callback given to their constructor, and modes 0
     * and 2 ignore selection.
     */
    @Override // com.soldavo.android.ui.recyclerview.ObjectAdapter$Presenter
    public final void onItemSelected(Object item) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(item, "item");
                return;
            case 1:
                Intrinsics.checkNotNullParameter(item, "item");
                ((Function1) this.viewHolderFactory).invoke(item);
                return;
            case 2:
                Intrinsics.checkNotNullParameter(item, "item");
                return;
            default:
                Intrinsics.checkNotNullParameter(item, "item");
                ((Function1) this.viewHolderFactory).invoke((ArtistSummary) item);
                return;
        }
    }

    /**
     * Mode 0: the factory lambda needs the inflated view to be a TextView, sets the text on it and
     * wraps it in a plain ViewHolder subclass.
     */
    public SemiBoldTextPresenter(String text) {
        this.mode = 0;
        this.spanSize = 1;
        Function2<View, String, RecyclerView.ViewHolder> factory = (itemView, itemText) -> {
            ((TextView) itemView).setText(itemText);
            return new RecyclerView.ViewHolder(itemView) { };
        };
        this.viewHolderFactory = factory;
        this.text = text;
    }

    /**
     * Mode 3: spanSize is the thumbnail size in pixels, and the shared Picasso instance from
     * Picasso.get() loads the images.
     */
    public SemiBoldTextPresenter(int spanSize, Function1 viewHolderFactory) {
        this.mode = 3;
        this.spanSize = spanSize;
        this.viewHolderFactory = viewHolderFactory;
        this.text = Picasso.get();
    }

    /**
     * Only mode 1 reports spanSize, which its constructor sets to 1, so every mode reports a span
     * of 1.
     */
    @Override // com.soldavo.android.ui.recyclerview.ObjectAdapter$Presenter
    public final int getItemSpanSize() {
        if (this.mode != 1) {
            return 1;
        }
        return this.spanSize;
    }

    /**
     * Mode 2: the fragment receives thumb clicks, spanSize is the feedback container width on
     * devices that aren't smartphones, and the DeviceConfiguration is read from Framework.
     */
    public SemiBoldTextPresenter(ChatAssistantFragment chatAssistantFragment, int spanSize) {
        this.mode = 2;
        this.spanSize = spanSize;
        this.text = chatAssistantFragment;
        Framework.instance.getClass();
        this.viewHolderFactory = Framework.getDeviceConfiguration();
    }
}
