/*
 * Mutable container of favorite artists, series and title groups, each starting as an empty
 * ArrayList.
 */
package com.soldavo.android.bean.v4;

import java.util.ArrayList;
import java.util.List;

public final class Favorites {

    public List artists = new ArrayList();
    public List series = new ArrayList();
    public List titleGroups = new ArrayList();
}
