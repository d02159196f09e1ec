/*
 * Reader typefaces, each carrying a display label, a CSS font-family name, an optional font file
 * name and a custom flag; TIMES and HELVETICA alone use the generic serif and sans-serif families
 * with no file and custom false.
 */
package com.soldavo.android.bean.ebook;

public enum Font
{
    TIMES("Times", "serif", null, false),
    DYSLEXIC("Dyslexic", "dyslexic.otf", true),
    HELVETICA("Helvetica", "sans-serif", null, false),
    OPEN("OpenSans", "OpenSans-Regular.ttf", true),
    OXYGEN("Oxygen", "oxygen.ttf", true),
    PONTANO("Pontano", "pontano.ttf", true),
    QUATTROCENTO("Quattrocento", "quattrocento.ttf", true),
    SLABO("Slabo", "slabo.ttf", true),
    UBUNTU("Ubuntu", "ubuntu.ttf", true),
    VOLLKORN("Vollkorn", "vollkorn.ttf", true);

    /**
     * Looks up by constant name such as "OPEN", not by label "OpenSans"; valueOf throws on null or
     * an unknown name, and either case yields TIMES.
     */
    public static Font fromName(String name)
    {
        Font f;
        try
        {
            f = valueOf(name);
        }
        catch (Throwable tw)
        {
            f = TIMES;
        }
        return f;
    }

    private final String label;
    private final String cssName;
    private final String filename;
    private final boolean custom;

    /**
     * Used by the file-backed fonts: the label doubles as the CSS name and custom is set true, so
     * DYSLEXIC gets label and cssName "Dyslexic" and file dyslexic.otf.
     */
    Font(String name, String filename, boolean custom)
    {
        this(name, name, filename, true);
    }

    Font(String label, String cssName, String filename, boolean custom)
    {
        this.label = label;
        this.cssName = cssName;
        this.filename = filename;
        this.custom = custom;
    }

    public final String getLabel()
    {
        return label;
    }

    public final String getCSSName()
    {
        return cssName;
    }

    public final String getFilename()
    {
        return filename;
    }

    public final boolean isCustom()
    {
        return custom;
    }
}
