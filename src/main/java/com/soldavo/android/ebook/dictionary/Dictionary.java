/*
 * Contract for looking up a word and getting back its list of definitions.
 */
package com.soldavo.android.ebook.dictionary;

import com.soldavo.android.bean.v4.Definition;

import java.util.List;

public interface Dictionary
{
    List<Definition> define(String word);
}
