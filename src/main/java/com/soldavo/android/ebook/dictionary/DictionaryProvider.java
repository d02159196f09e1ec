/*
 * Hands out one shared Dictionary, created as an OwlBotDictionary on the first call and reused
 * after that.
 */
package com.soldavo.android.ebook.dictionary;

public final class DictionaryProvider
{
    private static Dictionary dictionary;

    public static Dictionary getDictionary()
    {
        if (dictionary == null) dictionary = new OwlBotDictionary();
        return dictionary;
    }
}
