/*
 * Serializable holder for three strings, part of speech, definition text and an example, where the
 * example can be set but has no getter.
 */
package com.soldavo.android.bean.v4;

import java.io.Serializable;

public final class Definition implements Serializable
{
    private String partOfSpeech;
    private String definition;
    private String example;

    public final String getPartOfSpeech()
    {
        return partOfSpeech;
    }

    public final void setPartOfSpeech(String partOfSpeech)
    {
        this.partOfSpeech = partOfSpeech;
    }

    public final String getDefinition()
    {
        return definition;
    }

    public final void setDefinition(String definition)
    {
        this.definition = definition;
    }

    public final void setExample(String example)
    {
        this.example = example;
    }
}
