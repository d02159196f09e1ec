/*
 * One presenter class for three leanback card kinds, picked by kind. Kind 0 shows a setting as a
 * themed image card that opens its screen on click, kind 1 shows a content artist's name on a
 * plain text card, and any other value shows a see-more title. The context field holds the
 * activity for kind 1 and a themed wrapper of it otherwise, and bind and create cast it to match.
 * Unbinding does nothing for any kind.
 */
package com.soldavo.android.ui.leanback.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.soldavo.android.R;
import com.soldavo.android.bean.ContentArtist;
import com.soldavo.android.bean.leanback.LeanbackSetting;
import com.soldavo.android.view.leanback.EpisodeCardView;

import com.soldavo.android.ui.activity.leanback.LeanbackKidsModeSettingActivity;
import com.soldavo.android.ui.activity.leanback.LeanbackLogOutActivity;
import com.soldavo.android.util.ResourceCache;

public final class SettingPresenter extends Presenter {

    public final int kind;
    /**
     * Typed Object because it holds either the activity or a ContextThemeWrapper; the no-argument
     * constructor leaves it null.
     */
    public Object context;

    public SettingPresenter() {
        super();

        // Kind 2 reaches the default branches, which produce the see-more title.
        kind = 2;
    }

    public SettingPresenter(FragmentActivity activity, int kind) {
        super();

        this.kind = kind;

        // Any kind but 1 gets the IconCardTheme wrapper, so kinds 0 and 2 both do; kind 0's bind
        // and create rely on that cast.
        switch (kind) {
            default:
                context = new ContextThemeWrapper((Context) activity, R.style.IconCardTheme);
                break;
            case 1:
                context = activity;
                break;
        }
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        switch (kind) {
            case 0:
                ImageCardView cardView = (ImageCardView) viewHolder.view;
                LeanbackSetting setting = (LeanbackSetting) item;
                // The setting rides on the view's tag so onSettingClicked can read it back without
                // keeping per-card state.
                cardView.setTag(setting);

                Context context = (ContextThemeWrapper) this.context;
                cardView.setTitleText(context.getString(setting.labelResourceId));
                cardView.setMainImage(context.getDrawable(setting.iconResourceId));
                cardView.setOnClickListener(this::onSettingClicked);
                break;
            case 1:
                ((TextView) viewHolder.view.findViewById(R.id.primary_text)).setText(((ContentArtist) item).name);
                break;
            default:
                View view = viewHolder.view;
                ((TextView) ((ResourceCache) this.context).getViewById(
                        R.id.primary_text, view)).setText(R.string.see_more_label);
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        switch (kind) {
            case 0:
                Context themedContext = (ContextThemeWrapper) this.context;
                ImageCardView imageCardView = new ImageCardView(themedContext);
                imageCardView.setBackgroundColor(themedContext.getColor(R.color.settings_card_background));
                return new Presenter.ViewHolder(imageCardView);

            case 1:
                // Kind 1's context is the activity itself, so this cast matches the constructor.
                EpisodeCardView cardView = new EpisodeCardView((FragmentActivity) this.context, R.style.Widget_Leanback_BaseCardViewStyle);
                LayoutInflater.from(cardView.getContext()).inflate(R.layout.leanback_plain_text_card, cardView);
                cardView.setFocusable(true);
                return new Presenter.ViewHolder(cardView);

            default:
                // Inflated with a null root, so the layout's root layout params are not applied at
                // inflate time.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leanback_see_more_title_view, null);
                return new Presenter.ViewHolder(view);
        }
    }

    /**
     * A setting card opens its own screen: id 1 the kids mode setting, any other id log out.
     */
    private void onSettingClicked(View view) {
        LeanbackSetting setting = (LeanbackSetting) view.getTag();
        // For example, id 1 opens the kids mode screen, while ids 0 or 3 both open log out.
        Class<?> screen = setting.id == 1 ? LeanbackKidsModeSettingActivity.class : LeanbackLogOutActivity.class;
        view.getContext().startActivity(new Intent(view.getContext(), screen));
    }

    private void onUnbindViewHolderContentArtist(Presenter.ViewHolder viewHolder) {
        /* no-op */
    }

    private void onUnbindViewHolderSeeMoreTitle(Presenter.ViewHolder viewHolder) {
        /* no-op */
    }

    private void onUnbindViewHolderSetting(Presenter.ViewHolder viewHolder) {
        /* no-op */
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // Each branch goes to a no-op, so a recycled card keeps its text, image, tag and click
        // listener until the next bind replaces them.
        switch (kind) {
            case 0:
                onUnbindViewHolderSetting(viewHolder);
                break;
            case 1:
                onUnbindViewHolderContentArtist(viewHolder);
                break;
            default:
                onUnbindViewHolderSeeMoreTitle(viewHolder);
                break;
        }
    }
}
