/*
 * Serializable wrapper around a MoreTitlesSpec; serializing it needs that spec object to be
 * serializable too.
 */
package com.soldavo.android.bean.leanback;

import java.io.Serializable;

public final class SeeMoreTitle implements Serializable {
    public final MoreTitlesSpec spec;

    public SeeMoreTitle(MoreTitlesSpec moreTitlesSpec) {
        this.spec = moreTitlesSpec;
    }
}
