/*
 * Saves and loads reader display settings as one Settings object in a private shared-preferences
 * store. Enum settings are written by their name() and read back through each enum's fromName, and
 * text alignment goes through its alignment string and TextAlignment.fromString, so the write and
 * read forms must stay in step. A key missing from the store falls back to a default given at each
 * read.
 */
package com.soldavo.android.dao;

import android.content.Context;

import com.soldavo.android.R;
import com.soldavo.android.bean.ebook.Font;
import com.soldavo.android.bean.ebook.LineHeight;
import com.soldavo.android.bean.ebook.Margin;
import com.soldavo.android.bean.ebook.PaginationType;
import com.soldavo.android.bean.ebook.Settings;
import com.soldavo.android.bean.ebook.TextAlignment;
import com.soldavo.android.bean.ebook.Theme;
import com.soldavo.android.bean.ebook.Transforms;

public final class EbookReaderPrefsDao extends PrefsDao
{
    /**
     * Changing any key string leaves values saved under the old key unread, so readers get
     * defaults again.
     */
    private static final String KEY_BRIGHTNESS = "ebook_reader.brightness";
    private static final String KEY_THEME = "ebook_reader.theme";
    private static final String KEY_FONTFAMILY = "ebook_reader.fontfamily";
    private static final String KEY_FONTMULTIPLIER = "ebook_reader.fontmultiplier";
    private static final String KEY_LINE_HEIGHT = "ebook_reader.line_height";
    private static final String KEY_TEXTALIGN = "ebook_reader.textalign";
    private static final String KEY_COLUMNS = "ebook_reader.columns";
    private static final String KEY_PAGEMARGIN = "ebook_reader.pagemargin";
    private static final String KEY_VOLPAGING = "ebook_reader.volumepagination";
    private static final String KEY_NIGHTMODE = "ebook_reader.nightmode";
    private static final String KEY_TRANSFORMS = "ebook_reader.pagetransform";
    private static final String KEY_PAGINATION_SETTING = "ebook_reader.pagefooter";
    private static final String KEY_PUBLISHER_DEFAULTS_ENABLED = "ebook_reader.publisherdefaults";

    public EbookReaderPrefsDao()
    {
        super();
        // Replaces the inherited preferences with a dedicated private store, which every method
        // here reads and writes.
        preferences = getSharedPreferences("hoopla.preference.EbookReader", Context.MODE_PRIVATE);
    }

    public final void saveSettings(Settings settings)
    {
        // All fields go into one editor and commit writes them synchronously, so a partly saved
        // Settings is not left behind; a null enum in settings would throw before commit.
        preferences.edit()
                .putFloat(KEY_BRIGHTNESS, settings.getBrightness())
                .putString(KEY_THEME, settings.getTheme().name())
                .putString(KEY_FONTFAMILY, settings.getFont().name())
                .putInt(KEY_FONTMULTIPLIER, settings.getFontMultiplier())
                .putString(KEY_LINE_HEIGHT, settings.getLineHeight().name())
                .putString(KEY_TEXTALIGN, settings.getTextAlignment().getAlignment())
                .putInt(KEY_COLUMNS, settings.getColumns())
                .putString(KEY_PAGEMARGIN, settings.getMargin().name())
                .putBoolean(KEY_VOLPAGING, settings.isVolumePagination())
                .putBoolean(KEY_NIGHTMODE, settings.isNightModeEnabled())
                .putBoolean(KEY_PUBLISHER_DEFAULTS_ENABLED, settings.isPublisherDefaultsEnabled())
                .putString(KEY_TRANSFORMS, settings.getTransforms().name())
                .putString(KEY_PAGINATION_SETTING, settings.getPaginationType().name())
                .commit();
    }

    public final boolean isPublisherDefaultsEnabled()
    {
        // Reads the single flag without building a full Settings, defaulting to false like
        // getSettings.
        return preferences.getBoolean(KEY_PUBLISHER_DEFAULTS_ENABLED, false);
    }

    public final Settings getSettings()
    {
        Settings settings = new Settings();

        // Missing string keys pass null to fromName, so each enum's own handling of null decides
        // the default.
        settings.setTheme(Theme.fromName(preferences.getString(KEY_THEME, null)));
        settings.setFont(Font.fromName(preferences.getString(KEY_FONTFAMILY, null)));
        // The font multiplier default comes from an integer resource rather than a literal, so it
        // needs the inherited context.
        settings.setFontMultiplier(preferences.getInt(KEY_FONTMULTIPLIER, context.getResources().getInteger(R.integer.font_multiplier_default)));
        settings.setLineHeight(LineHeight.fromName(preferences.getString(KEY_LINE_HEIGHT, null)));
        settings.setTextAlignment(TextAlignment.fromString(preferences.getString(KEY_TEXTALIGN, null)));
        settings.setColumns(preferences.getInt(KEY_COLUMNS, 1));
        // Margin is the only enum given a non-null default, the NORMAL name, so a missing key
        // reads as NORMAL.
        settings.setMargin(Margin.fromName(preferences.getString(KEY_PAGEMARGIN, Margin.NORMAL.name())));
        settings.setBrightness(preferences.getFloat(KEY_BRIGHTNESS, 0F));
        settings.setVolumePagination(preferences.getBoolean(KEY_VOLPAGING, false));
        settings.setNightModeEnabled(preferences.getBoolean(KEY_NIGHTMODE, false));
        settings.setPublisherDefaultsEnabled(preferences.getBoolean(KEY_PUBLISHER_DEFAULTS_ENABLED, false));
        settings.setTransforms(Transforms.fromName(preferences.getString(KEY_TRANSFORMS, null)));
        settings.setPaginationType(PaginationType.fromName(preferences.getString(KEY_PAGINATION_SETTING, null)));

        return settings;
    }
}
