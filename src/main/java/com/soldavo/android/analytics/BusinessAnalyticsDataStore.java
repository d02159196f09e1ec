package com.soldavo.android.analytics;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what analytics events need from earlier screens: the carousel items shown on each view,
 * looked up again by id when one is clicked, and the source of the last title-details click.
 */
public interface BusinessAnalyticsDataStore {

    CarouselItem fetchCarouselItem(String tableName, String carouselItemId);

    SQLiteDatabase getWritableDatabase();

    void internalStoreCarouselItems(String tableName, List<CarouselItem> carouselItems, SQLiteDatabase database);

    void storeBrowseKindsViewCarouselItems(List<CarouselItem> carouselItems);

    void storeCuratedSearchViewCarouselItems(List<CarouselItem> carouselItems);

    void storeHomeViewCarouselItems(ArrayList<CarouselItem> carouselItems);

    /**
     * The carousel items of the home view.
     */
    List<CarouselItem> getCarouselItems();

    void setCarouselItems(List<CarouselItem> carouselItems);

    void setPDPSource(String source);

    void setPDPMainViewName(BusinessAnalyticsViewName viewName);

    void setScrollEventEmitted(boolean emitted);
}
