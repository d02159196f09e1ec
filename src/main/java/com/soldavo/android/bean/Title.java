/*
 * Mutable bean that adds title data to BaseContent: lists of related items, artists, genres,
 * reviews and contents; single references such as publisher, series, overlay and language;
 * nullable Integer counts; and primitive boolean flags. Each private field has a plain getter and
 * setter that store or return the reference unchanged. Nothing is validated or copied, so a caller
 * holding a returned list or Date shares it with this object. @Keep and Serializable let instances
 * pass through code shrinking and Java serialization without member renaming getting in the way.
 */
package com.soldavo.android.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import com.soldavo.android.bean.v4.BundledTitleListItem;
import com.soldavo.android.bean.v4.Overlay;
import com.soldavo.android.bean.v4.SubjectSummary;
import com.soldavo.android.bean.v4.TitleListItem;

@Keep
public class Title extends BaseContent implements Serializable {

    /**
     * alsoBorrowed and related both hold TitleListItem lists. Every list field is null until its
     * setter runs, so check for null before iterating.
     */
    private List<TitleListItem> alsoBorrowed;
    private List<ContentArtist> artists;
    private List<BundledTitleListItem> bundledTitleListItems;
    /**
     * Title implements Serializable, so Java serialization writes each of these fields. Every
     * non-null value, down to the list implementation, must itself be serializable, or writing
     * throws NotSerializableException.
     */
    private List<Content> contents;
    private String copyright;
    private String externalCatalogUrl;
    private List<GenreSummary> genres;
    private String holdId;
    /**
     * The Integer fields (holdsPerCopy, pages, seriesNumber, year, zombieHoldCount) start as null.
     * Assigning a getter result to an int unboxes it and throws NullPointerException when the
     * field is unset.
     */
    private Integer holdsPerCopy;
    private String issueNumberDescription;
    private Language language;
    private String lendingMessage;
    private String marketingText;
    private Overlay overlay;
    private Integer pages;
    private ContentArtist primaryArtist;
    private List<PublishedReview> publishedReviews;
    private Publisher publisher;
    private String rating;
    private List<TitleListItem> related;
    /**
     * releaseDate is a mutable Date kept by reference, so changing the instance passed to
     * setReleaseDate, or the one returned by getReleaseDate, changes this title too.
     */
    private Date releaseDate;
    private SeriesSummary series;
    private Integer seriesNumber;
    private List<SubjectSummary> subjectSummaries;
    private Language subtitleLanguage;
    /**
     * year is stored apart from releaseDate, and nothing here keeps the two consistent.
     */
    private Integer year;
    private Integer zombieHoldCount;
    /**
     * The primitive flags default to false, so an unset flag looks the same as an explicit false.
     */
    private boolean abridged;
    private boolean favorite;
    private boolean demo;
    private boolean pa;
    private boolean deleted;
    private boolean bingePassBundle;
    private boolean titleLevelLicense;
    /**
     * kidFriendly alone has package access, so classes in com.soldavo.android.bean can read or
     * assign it directly and bypass setKidFriendly.
     */
    boolean kidFriendly;

    /**
     * Returns the stored list itself, not a copy, so edits made by the caller show up in this
     * Title. Every list getter here behaves this way.
     */
    public List<TitleListItem> getAlsoBorrowed() {
        return alsoBorrowed;
    }

    /**
     * Keeps the caller's list reference. Later changes to that list are visible through
     * getAlsoBorrowed, and passing null clears the field.
     */
    public void setAlsoBorrowed(List<TitleListItem> alsoBorrowed) {
        this.alsoBorrowed = alsoBorrowed;
    }

    public List<ContentArtist> getArtists() {
        return artists;
    }

    public void setArtists(List<ContentArtist> artists) {
        this.artists = artists;
    }

    public List<BundledTitleListItem> getBundledTitleListItems() {
        return bundledTitleListItems;
    }

    public void setBundledTitleListItems(List<BundledTitleListItem> bundledTitleListItems) {
        this.bundledTitleListItems = bundledTitleListItems;
    }

    public List<Content> getContents() {
        return contents;
    }

    public void setContents(List<Content> contents) {
        this.contents = contents;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getExternalCatalogUrl() {
        return externalCatalogUrl;
    }

    public void setExternalCatalogUrl(String externalCatalogUrl) {
        this.externalCatalogUrl = externalCatalogUrl;
    }

    public List<GenreSummary> getGenres() {
        return genres;
    }

    public void setGenres(List<GenreSummary> genres) {
        this.genres = genres;
    }

    public String getHoldId() {
        return holdId;
    }

    public void setHoldId(String holdId) {
        this.holdId = holdId;
    }

    public Integer getHoldsPerCopy() {
        return holdsPerCopy;
    }

    public void setHoldsPerCopy(Integer holdsPerCopy) {
        this.holdsPerCopy = holdsPerCopy;
    }

    public String getIssueNumberDescription() {
        return issueNumberDescription;
    }

    public void setIssueNumberDescription(String issueNumberDescription) {
        this.issueNumberDescription = issueNumberDescription;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    /**
     * subtitleLanguage has the same Language type as language but is a separate field; setting one
     * leaves the other untouched.
     */
    public Language getSubtitleLanguage() {
        return subtitleLanguage;
    }

    public void setSubtitleLanguage(Language subtitleLanguage) {
        this.subtitleLanguage = subtitleLanguage;
    }

    public String getLendingMessage() {
        return lendingMessage;
    }

    public void setLendingMessage(String lendingMessage) {
        this.lendingMessage = lendingMessage;
    }

    public String getMarketingText() {
        return marketingText;
    }

    public void setMarketingText(String marketingText) {
        this.marketingText = marketingText;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    public Integer getPages() {
        return pages;
    }

    public void setPages(Integer pages) {
        this.pages = pages;
    }

    public ContentArtist getPrimaryArtist() {
        return primaryArtist;
    }

    public void setPrimaryArtist(ContentArtist primaryArtist) {
        this.primaryArtist = primaryArtist;
    }

    public List<PublishedReview> getPublishedReviews() {
        return publishedReviews;
    }

    public void setPublishedReviews(List<PublishedReview> publishedReviews) {
        this.publishedReviews = publishedReviews;
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public List<TitleListItem> getRelated() {
        return related;
    }

    public void setRelated(List<TitleListItem> related) {
        this.related = related;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    public SeriesSummary getSeries() {
        return series;
    }

    public void setSeries(SeriesSummary series) {
        this.series = series;
    }

    public Integer getSeriesNumber() {
        return seriesNumber;
    }

    public void setSeriesNumber(Integer seriesNumber) {
        this.seriesNumber = seriesNumber;
    }

    public List<SubjectSummary> getSubjectSummaries() {
        return subjectSummaries;
    }

    public void setSubjectSummaries(List<SubjectSummary> subjectSummaries) {
        this.subjectSummaries = subjectSummaries;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getZombieHoldCount() {
        return zombieHoldCount;
    }

    public void setZombieHoldCount(Integer zombieHoldCount) {
        this.zombieHoldCount = zombieHoldCount;
    }

    public boolean isAbridged() {
        return abridged;
    }

    public void setAbridged(boolean abridged) {
        this.abridged = abridged;
    }

    /**
     * Reads the package-private field, so a direct assignment from the same package is reflected
     * here.
     */
    public boolean isKidFriendly() {
        return kidFriendly;
    }

    public void setKidFriendly(boolean kidFriendly) {
        this.kidFriendly = kidFriendly;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isDemo() {
        return demo;
    }

    public void setDemo(boolean demo) {
        this.demo = demo;
    }

    public boolean isPa() {
        return pa;
    }

    public void setPa(boolean pa) {
        this.pa = pa;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isBingePassBundle() {
        return bingePassBundle;
    }

    public void setBingePassBundle(boolean bingePassBundle) {
        this.bingePassBundle = bingePassBundle;
    }

    public boolean isTitleLevelLicense() {
        return titleLevelLicense;
    }

    public void setTitleLevelLicense(boolean titleLevelLicense) {
        this.titleLevelLicense = titleLevelLicense;
    }
}
