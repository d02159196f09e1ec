/*
 * Serializable base for a catalogue item whose fields are all set through setters after
 * construction and read back through getters. Boxed fields such as id, seconds and kindId start
 * null, so a caller unboxing them must check first. The only derived value is isPastDue, which
 * hands off to the attached circulation record.
 */
package com.soldavo.android.bean;

import java.io.Serializable;

/**
 * Serializing an instance also serializes every non-null object it references, so each type stored
 * in these fields must itself be serializable.
 */
public abstract class BaseContent implements Serializable {
    private String artKey;
    private HoldRecord holdRecord;
    private CircRecord circRecord;
    private Long id;
    /**
     * kindName, kind and kindId are set by separate setters, and nothing here keeps them in
     * agreement.
     */
    private KindName kindName;
    private Kind kind;
    private String title;
    private String synopsis;
    private Integer seconds;
    private Long kindId;
    private LicenseType licenseType;
    private LendingStatus lendingStatus;
    private String titleInfo;
    /**
     * Primitive flags default to false until their setter runs.
     */
    private boolean playbackStarted;
    private boolean readAlong;
    private boolean fixedLayout;
    private boolean manga;
    private boolean traditionalManga;

    public String getArtKey() {
        return artKey;
    }

    public CircRecord getCircRecord() {
        return circRecord;
    }

    public HoldRecord getHoldRecord() {
        return holdRecord;
    }

    /**
     * Returns the boxed id as stored, which is null until setId runs.
     */
    public Long getId() {
        return id;
    }

    public Kind getKind() {
        return kind;
    }

    public String getTitle() {
        return title;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public Integer getSeconds() {
        return seconds;
    }

    public Long getKindId() {
        return kindId;
    }

    public KindName getKindName() {
        return kindName;
    }

    public LicenseType getLicenseType() {
        return licenseType;
    }

    public LendingStatus getLendingStatus() {
        return lendingStatus;
    }

    public String getTitleInfo() {
        return titleInfo;
    }

    /** Past due when the circ record says so; content without a circ record is not on loan. */
    public boolean isPastDue() {
        // The null test short-circuits before the call, so an item without a circulation record
        // never throws here.
        return circRecord != null && circRecord.isPastDue();
    }

    public boolean isPlaybackStarted() {
        return playbackStarted;
    }

    public boolean isReadAlong() {
        return readAlong;
    }

    public boolean isFixedLayout() {
        return fixedLayout;
    }

    public boolean isManga() {
        return manga;
    }

    public boolean isTraditionalManga() {
        return traditionalManga;
    }

    public void setArtKey(String artKey) {
        this.artKey = artKey;
    }

    /**
     * isPastDue reads this field on each call, so replacing or clearing the record changes its
     * answer at once.
     */
    public void setCircRecord(CircRecord circRecord) {
        this.circRecord = circRecord;
    }

    /**
     * The hold record is stored independently of the circulation record; nothing here stops both
     * from being set.
     */
    public void setHoldRecord(HoldRecord holdRecord) {
        this.holdRecord = holdRecord;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKind(Kind kind) {
        this.kind = kind;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public void setSeconds(Integer seconds) {
        this.seconds = seconds;
    }

    public void setKindId(Long kindId) {
        this.kindId = kindId;
    }

    public void setKindName(KindName kindName) {
        this.kindName = kindName;
    }

    public void setLicenseType(LicenseType licenseType) {
        this.licenseType = licenseType;
    }

    public void setLendingStatus(LendingStatus lendingStatus) {
        this.lendingStatus = lendingStatus;
    }

    public void setTitleInfo(String titleInfo) {
        this.titleInfo = titleInfo;
    }

    public void setPlaybackStarted(boolean playbackStarted) {
        this.playbackStarted = playbackStarted;
    }

    public void setReadAlong(boolean readAlong) {
        this.readAlong = readAlong;
    }

    public void setFixedLayout(boolean fixedLayout) {
        this.fixedLayout = fixedLayout;
    }

    public void setManga(boolean manga) {
        this.manga = manga;
    }

    public void setTraditionalManga(boolean traditionalManga) {
        this.traditionalManga = traditionalManga;
    }
}
