/*
 * Mutable group of favorite title items sharing a carousel id and kind; items start as an empty
 * list.
 */
package com.soldavo.android.bean.v4;

import com.soldavo.android.bean.KindName;

import java.util.ArrayList;
import java.util.List;

public final class FavoriteTitlesGroup {

    public String carouselId;
    public KindName kind;
    public Long kindId;
    public List titleListItems = new ArrayList();
}
