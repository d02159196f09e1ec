/*
 * One presenter class serves three card kinds, chosen by presenterType: settings shown as themed
 * image cards, artist name cards, and see-more cards. The constructor picks the context each kind
 * needs, either a themed wrapper or the activity itself. onCreateViewHolder, onBindViewHolder and
 * onUnbindViewHolder each switch on the same type, so a new kind must be added to all three
 * switches and to the constructor.
 */
package o.com.soldavo.android.ui.leanback.presenter;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import androidx.preference.Preference$1;

import com.soldavo.android.R;
import com.soldavo.android.bean.ContentArtist;
import com.soldavo.android.util.ResourceCache;
import com.soldavo.android.view.leanback.PlainTextCardView;

import o.com.soldavo.android.bean.leanback.LeanbackSetting;

public final class SettingPresenter extends Presenter {

    // 0: settings cards, 1: content artists, otherwise: "see more" card
    public final int presenterType;
    /**
     * Holds a ContextThemeWrapper for every type except 1, and the FragmentActivity for type 1.
     * Each branch casts it back to the type it expects, and the no-argument constructor leaves it
     * null.
     */
    public Object context;

    /**
     * Type 2 falls into every default branch, which is the see-more card, and no context is set
     * here.
     */
    public SettingPresenter() {
        this.presenterType = 2;
    }

    public SettingPresenter(FragmentActivity activity, int i) {
        this.presenterType = i;
        // Only type 1 keeps the activity as is; every other type, 0 included, gets the activity
        // wrapped in the icon card theme.
        switch (i) {
            case 1:
                this.context = activity;
                break;
            default:
                this.context = new ContextThemeWrapper(activity, R.style.IconCardTheme);
                break;
        }
    }

    private final void onUnbindContentArtistViewHolder(Presenter.ViewHolder holder) {
    }

    private final void onUnbindSeeMoreTitleViewHolder(Presenter.ViewHolder holder) {
    }

    private final void onUnbindSettingViewHolder(Presenter.ViewHolder holder) {
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        switch (this.presenterType) {
            case 0:
                ImageCardView setting = (ImageCardView) holder.view;
                LeanbackSetting leanbackSetting = (LeanbackSetting) item;
                // The setting is kept as the card's tag, so it can be read back from the view
                // later.
                setting.setTag(leanbackSetting);
                Context context = (ContextThemeWrapper) this.context;
                setting.setTitleText(context.getString(leanbackSetting.labelResourceId));
                setting.setMainImage(ContextCompat.getDrawable(context, leanbackSetting.iconResourceId));
                // A new listener is created on each bind and replaces any listener a recycled card
                // already had.
                setting.setOnClickListener(new Preference$1(7, this));
                return;
            case 1:
                ((TextView) holder.view.findViewById(R.id.primary_text)).setText(((ContentArtist) item).name);
                return;
            default:
                View view = holder.view;
                ((TextView) ((ResourceCache) this.context).getViewById(R.id.primary_text, view)).setText(R.string.see_more_label);
                return;
        }
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        switch (this.presenterType) {
            case 0:
                ContextThemeWrapper context = (ContextThemeWrapper) this.context;
                ImageCardView setting = new ImageCardView(context);
                setting.setBackgroundColor(ContextCompat.getColor(context, R.color.settings_card_background));
                return new Presenter.ViewHolder(setting);
            case 1:
                return new Presenter.ViewHolder(new PlainTextCardView((FragmentActivity) this.context));
            default:
                // Inflated with a null parent, so the layout params of the XML root are not
                // applied at inflation time.
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.leanback_see_more_title_view, null);
                return new Presenter.ViewHolder(inflate);
        }
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder holder) {
        switch (this.presenterType) {
            case 0:
                onUnbindSettingViewHolder(holder);
                return;
            case 1:
                onUnbindContentArtistViewHolder(holder);
                return;
            default:
                onUnbindSeeMoreTitleViewHolder(holder);
                return;
        }
    }
}
