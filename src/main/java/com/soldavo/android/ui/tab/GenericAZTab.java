/*
 * An A–Z browse tab built on the genre tab, adding analytics. Each time it becomes visible, it
 * logs a navigation event with its kind id after the base class starts loading. Title clicks are
 * logged through DefaultAZTitleObserver, which the base class hands to its adapter. Both logging
 * paths catch every Throwable, so an analytics failure does not affect loading or clicks.
 */
package com.soldavo.android.ui.tab;

import com.soldavo.android.R;
import com.soldavo.android.analytics.GoogleAnalyticsHitBuilder;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.task.v2.datafetcher.DataFetcher;
import com.soldavo.android.ui.activity.BaseActivity;
import com.soldavo.android.ui.listener.OnTitleClickedListener;

public class GenericAZTab extends GenericGenreTab {

    private final Long kindId;

    public GenericAZTab(BaseActivity activity, KindName kindName, DataFetcher<TitleListItem> fetcher, Long kindId) {
        // The tab title is always the az_label string, whatever kind is passed.
        super(activity, kindName, activity.getString(R.string.az_label), fetcher);
        this.kindId = kindId;
    }

    @Override
    public final void onVisible() {
        // The base call starts the fetch and show tracking before the event is built.
        super.onVisible();

        try {
            GoogleAnalyticsHitBuilder builder = new GoogleAnalyticsHitBuilder()
                    .withCategory("Browse")
                    .withAction("Navigation Item Selected")
                    .withLabel("Browse AZ")
                    .withKindId(kindId.longValue());

            // If kindId is null, unboxing it above throws inside the try, and no event is logged.
            FrameworkServiceFactory.getInstance().logEvent(builder.buildEvent());
        } catch (Throwable t) {
            // ignore
        }
    }

    @Override
    protected OnTitleClickedListener.Observer getTitleClickObserver() {
        // The base tab asks for a new observer on each successful fetch.
        return new DefaultAZTitleObserver();
    }

    public static class DefaultAZTitleObserver implements OnTitleClickedListener.Observer {

        @Override
        public void onTitleClicked(TitleListItem title) {
            try {
                GoogleAnalyticsHitBuilder builder = new GoogleAnalyticsHitBuilder()
                        .withCategory("Browse")
                        .withAction("Title Selected In View")
                        .withLabel("AZ Title Selected")
                        .withTitleId(title.id.longValue())
                        .withKindId(title.kindId.longValue());

                FrameworkServiceFactory.getInstance().logEvent(builder.buildEvent());
            } catch (Throwable t) {
                // ignore
            }
        }

    }
}
