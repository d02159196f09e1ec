/*
 * Mutable bean grouping a kind, a kind name, a display label and a list of TitleListItem entries,
 * each stored and read through plain accessors with no validation. getTitles returns the stored
 * list reference itself, so changes a caller makes to that list are seen by every other holder of
 * this object.
 */
package com.soldavo.android.bean;

import com.soldavo.android.bean.v4.TitleListItem;

import java.util.List;

public final class HomeCollection
{
    private Kind        kind;
    private KindName    kindName;
    private String      label;
    private List<TitleListItem> titles;

    public final Kind getKind()
    {
        return kind;
    }

    public final void setKind(Kind kind)
    {
        this.kind = kind;
    }

    public final KindName getKindName()
    {
        return kindName;
    }

    public final void setKindName(KindName kindName)
    {
        this.kindName = kindName;
    }

    public final String getLabel()
    {
        return label;
    }

    public final void setLabel(String label)
    {
        this.label = label;
    }

    public final List<TitleListItem> getTitles()
    {
        return titles;
    }

    public final void setTitles(List<TitleListItem> titles)
    {
        this.titles = titles;
    }
}
