package com.soldavo.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.soldavo.android.R;

/**
 * Screen-based sizes, memory flags and image URL suffixes, all fixed once at construction. A later
 * rotation or resize needs a new instance.
 */
public final class DeviceProfile {

    private final int infiniteScrollLimit;
    private final int itemsPerRow;
    private final int recommendedTitleCount;
    private final String thumbnailPostfix;
    private final String musicCoverArtPostfix;
    private final String videoCoverArtPostfix;
    private final String audiobookCoverArtPostfix;
    private final String comicCoverArtPostfix;
    private final String ebookCoverArtPostfix;
    private final int density;
    private final int thumbnailWidth;
    private final int audiobookThumbnailHeight;
    private final int ebookThumbnailHeight;
    private final int comicThumbnailHeight;
    private final int videoThumbnailHeight;
    private final int screedWidth;
    private final int screenHeight;
    private final int promoHeight;
    private final int promoWidthTablet;
    private final int promoHeightTablet;
    private final boolean smartphone;
    private final boolean portrait;
    private final boolean lowMemoryDevice;
    private final boolean belowEbookRequirements;

    /**
     * Requires the smartphone, itemsPerRow, recommendedTitleCount and infiniteScrollLimit
     * resources. itemsPerRow must be non-zero because the thumbnail width divides by it.
     */
    public DeviceProfile(Context context) {
        // get the required system services
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        android.app.ActivityManager.MemoryInfo memoryInfo = new android.app.ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // find out if we're on a smartphone or a tablet and what our density is
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The cast truncates the scale factor, so 1.5 becomes 1 and 0.75 becomes 0. A density of 0
        // removes all margins from the sizes below.
        this.density = (int) metrics.density;
        this.smartphone = context.getResources().getBoolean(R.bool.smartphone);

        this.portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // find out how many items there are per row and record that
        this.itemsPerRow = context.getResources().getInteger(R.integer.itemsPerRow);
        this.recommendedTitleCount = context.getResources().getInteger(R.integer.recommendedTitleCount);
        this.infiniteScrollLimit = context.getResources().getInteger(R.integer.infiniteScrollLimit);

        // determine if this device can take large pictures or if we should throttle back
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is in bytes, and dividing by 1048576 gives whole megabytes. For example, 1499
        // MB counts as low memory and 1500 MB does not.
        lowMemoryDevice = ((memoryInfo.totalMem / 1048576L) < 1500);

        // total memory in MB below 2000 counts as below the ebook requirements
        belowEbookRequirements = ((memoryInfo.totalMem / 1048576L) < 2000);

        // determine the screen width, all sizes are based on that
        display.getSize(size);
        // These are pixel sizes of the default display when the profile is built.
        this.screedWidth = size.x;
        this.screenHeight = size.y;

        // determine thumbnail sizes with a base width to hold the number of items and with very small margins
        this.thumbnailWidth = (size.x - (this.itemsPerRow * 10 * this.density)) / this.itemsPerRow;

        // The thumbnail width reserves 10 * density per item, then splits the rest evenly. With
        // width 1080, 3 per row and density 3, that is (1080 - 90) / 3 = 330. Each height
        // multiplies before dividing by 270 to keep precision: 330 * 224 / 270 = 273.
        this.audiobookThumbnailHeight = this.thumbnailWidth * 224 / 270;

        this.comicThumbnailHeight = this.thumbnailWidth * 415 / 270;

        this.ebookThumbnailHeight = this.thumbnailWidth * 432 / 270;

        this.videoThumbnailHeight = this.thumbnailWidth * 385 / 270;

        // on a smartphone only the promo height is derived from the screen width
        if (this.smartphone) {
            // Uses a 1680x720 banner ratio. For example, width 1080 gives 777600 / 1680 = 462.
            this.promoHeight = size.x * 720 / 1680;
            this.promoWidthTablet = -1;
            this.promoHeightTablet = -1;
        }

        // this is a tablet, size the promos by orientation
        else {
            // -1 marks the promo sizes that do not apply to this device type.
            this.promoHeight = -1;
            // portrait is assigned earlier in the constructor, so this call is valid here.
            if (isPortrait()) {
                // The shift by 2 multiplies by 4, giving four fifths of the width after margin.
                // For example, 1200 with density 2 gives (1190 / 5) * 4 = 952, with height 408.
                this.promoWidthTablet = ((size.x - (5 * this.density)) / 5) << 2;
                this.promoHeightTablet = this.promoWidthTablet * 720 / 1680;
            } else {
                // This gives five elevenths of the width after margin. For example, 1920 with
                // density 2 gives (1900 / 11) * 5 = 860, with height 368.
                this.promoWidthTablet = ((size.x - (10 * this.density)) / 11) * 5;
                this.promoHeightTablet = this.promoWidthTablet * 720 / 1680;
            }
        }

        // get the appropriate thumbnails and cover art
        if (lowMemoryDevice) {
            // Low-memory devices request the smaller 180 and 270 variants for every kind of image.
            this.thumbnailPostfix = "_180.jpeg";
            this.musicCoverArtPostfix = "_270.jpeg";
            this.videoCoverArtPostfix = "_270.jpeg";
            this.audiobookCoverArtPostfix = "_270.jpeg";
            this.ebookCoverArtPostfix = "_270.jpeg";
            this.comicCoverArtPostfix = "_270.jpeg";
        } else {
            this.thumbnailPostfix = "_270.jpeg";
            this.musicCoverArtPostfix = "_916.jpeg";
            this.videoCoverArtPostfix = "_640.jpeg";
            this.audiobookCoverArtPostfix = "_1080.jpeg";
            this.ebookCoverArtPostfix = "_320.jpeg";
            this.comicCoverArtPostfix = "_640.jpeg";
        }


    }

    public final boolean isSmartphone() {
        return smartphone;
    }

    public final boolean isPortrait() {
        return portrait;
    }

    public final boolean isLowMemoryDevice() {
        return lowMemoryDevice;
    }

    /**
     * Gets the screen width
     */
    public final int getScreedWidth() {
        return screedWidth;
    }

    /**
     * Gets the screen height
     */
    public final int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Gets the device density
     */
    public final int getDensity() {
        return density;
    }

    /**
     * Gets the amount of items per row
     */
    public final int getItemsPerRow() {
        return itemsPerRow;
    }

    /**
     * Gets the recommended number of titles
     */
    public final int getRecommendedTitleCount() {
        return recommendedTitleCount;
    }

    /**
     * Gets the infinite scroll limit
     */
    public final int getInfiniteScrollLimit() {
        return infiniteScrollLimit;
    }

    /**
     * Gets a suggested width for item thumnails taking into account screen width and item number per row
     */
    public final int getThumbnailWidth() {
        return thumbnailWidth;
    }

    /**
     * Gets a suggested height for audiobook thumnails taking into account screen width and item number per row
     */
    public final int getAudiobookThumbnailHeight() {
        return audiobookThumbnailHeight;
    }

    /**
     * Gets a suggested height for comic thumnails taking into account screen width and item number per row
     */
    public final int getComicThumbnailHeight() {
        return comicThumbnailHeight;
    }

    /**
     * Gets a suggested height for ebook thumnails taking into account screen width and item number per row
     */
    public final int getEbookThumbnailHeight() {
        return ebookThumbnailHeight;
    }

    /**
     * Gets a suggested height for video thumnails taking into account screen width and item number per row
     */
    public final int getVideoThumbnailHeight() {
        return videoThumbnailHeight;
    }

    /**
     * Gets a suggested height for promo banner, only set on smartphones
     */
    public final int getPromoHeight() {
        return promoHeight;
    }

    /**
     * Gets a suggested width for promo banner on tablet
     */
    public final int getPromoWidthTablet() {
        return promoWidthTablet;
    }

    /**
     * Gets a suggested height for promo banner on tablet
     */
    public final int getPromoHeightTablet() {
        return promoHeightTablet;
    }

    /**
     * Gets the promo banner url, using the low variant on low memory devices
     */
    public final String getPromoUrl(String landingPage) {
        // The "/low/" path is chosen only when lowMemoryDevice is set.
        String url = "promo.media.example";
        if (lowMemoryDevice) {
            return "http://" + url + "/low/" + landingPage + ".jpg";
        } else {
            return "http://" + url + "/" + landingPage + ".jpg";
        }
    }

    /**
     * Gets an artist profile thumbnail
     */
    public static String getArtistThumbnail(String artistId) {
        return DeviceConfiguration.coverHost("https://artists.media.example") + "/" + artistId + "_square.jpg";
    }

    /**
     * Gets a thumbnail url for a title based on its contentID
     */
    public final String getThumbnail(String contentId) {
        return DeviceConfiguration.coverHost("https://covers.media.example") + "/" + contentId + thumbnailPostfix;
    }

    /**
     * Gets a full size cover art url for a title based on its contentID
     */
    public final String getMusicCoverArt(String contentId) {
        return DeviceConfiguration.coverHost("https://covers.media.example") + "/" + contentId + musicCoverArtPostfix;
    }

    /**
     * Gets a full size cover art url for a title based on its contentID
     */
    public final String getVideoCoverArt(String contentId) {
        return DeviceConfiguration.coverHost("https://covers.media.example") + "/" + contentId + videoCoverArtPostfix;
    }

    /**
     * Gets a full size cover art url for an audiobook based on its contentID.
     */
    public final String getAudiobookCoverArt(String contentId) {
        return DeviceConfiguration.coverHost("https://covers.media.example") + "/" + contentId + audiobookCoverArtPostfix;
    }

    public final String getComicCoverArt(String contentId) {
        return DeviceConfiguration.coverHost("https://covers.media.example") + "/" + contentId + comicCoverArtPostfix;
    }

    public final String getEbookCoverArt(String contentId) {
        return DeviceConfiguration.coverHost("https://covers.media.example") + "/" + contentId + ebookCoverArtPostfix;
    }
}
