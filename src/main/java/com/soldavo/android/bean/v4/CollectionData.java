/*
 * Plain mutable holder pairing a Collection with a KindName, with a getter and setter for each and
 * no validation.
 */
package com.soldavo.android.bean.v4;

import com.soldavo.android.bean.KindName;

public final class CollectionData
{
    private Collection collection;
    private KindName kindName;

    public final Collection getCollection()
    {
        return collection;
    }

    public final void setCollection(Collection collection)
    {
        this.collection = collection;
    }

    public final KindName getKindName()
    {
        return kindName;
    }

    public final void setKindName(KindName kindName)
    {
        this.kindName = kindName;
    }
}
