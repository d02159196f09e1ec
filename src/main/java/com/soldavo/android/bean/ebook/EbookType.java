/*
 * Three book format kinds with no attached data; Ebook holds one as its type.
 */
package com.soldavo.android.bean.ebook;

public enum EbookType
{
    REFLOWABLE, FIXED_LAYOUT, MOBI
}
