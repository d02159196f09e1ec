/*
 * Leanback presenter that fills episode cards with the title, title info and synopsis. When the
 * content has a circulation record, it also shows a return label with the due date as month and
 * day.
 */
package o.com.soldavo.android.ui.leanback.presenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.Presenter;

import com.soldavo.android.R;
import com.soldavo.android.bean.BaseContent;
import com.soldavo.android.bean.Content;
import com.soldavo.android.view.leanback.EpisodeCardView;

import java.text.SimpleDateFormat;

public final class EpisodeCardPresenter extends Presenter {

    public final FragmentActivity context;
    public final String returnString;
    public final SimpleDateFormat dateFormat;

    public EpisodeCardPresenter(FragmentActivity context) {
        super();
        this.context = context;
        // Built once as the label text plus one space, so each bound due text is this prefix
        // followed by the formatted date.
        this.returnString = context.getString(R.string.returns_label) + ' ';
        // Two-digit month and day with no year, so a due date of March 7 formats as 03/07 in the
        // default locale.
        this.dateFormat = new SimpleDateFormat("MM/dd");
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        // The item must be a Content, or the cast throws ClassCastException.
        BaseContent content = (Content) item;
        ((TextView) holder.view.findViewById(R.id.primary_text)).setText(content.getTitle());
        View view = holder.view;
        ((TextView) view.findViewById(R.id.secondary_text)).setText(content.getTitleInfo());
        ((TextView) view.findViewById(R.id.content_text)).setText(content.getSynopsis());
        // With no circulation record, the due date is cleared so a reused view does not keep
        // another episode's date.
        if (content.getCircRecord() == null) {
            ((TextView) view.findViewById(R.id.due_date)).setText("");
            return;
        }
        ((TextView) view.findViewById(R.id.due_date)).setText(this.returnString + this.dateFormat.format(content.getCircRecord().due));
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new Presenter.ViewHolder(new EpisodeCardView(this.context));
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}
