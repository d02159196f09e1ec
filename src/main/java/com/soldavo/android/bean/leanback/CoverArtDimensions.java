/*
 * Holds a width and height pair for cover art, with a factory that maps a KindName to fixed sizes.
 */
package com.soldavo.android.bean.leanback;

import com.soldavo.android.bean.KindName;

public final class CoverArtDimensions {
    public final double height;
    public final double width;

    public CoverArtDimensions(double width, double height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Movies and television get 640 wide by 912 tall, music 916 square and audiobooks 1080 square.
     * Any other kind, including null, gets 0 by 0, because each check calls equals on the constant
     * and equals returns false for a null argument.
     */
    public static CoverArtDimensions fromKindName(KindName kindName) {
        if (KindName.MOVIE.equals(kindName) || KindName.TELEVISION.equals(kindName)) {
            return new CoverArtDimensions(640.0d, 912.0d);
        }
        if (KindName.MUSIC.equals(kindName)) {
            return new CoverArtDimensions(916.0d, 916.0d);
        }
        if (KindName.AUDIOBOOK.equals(kindName)) {
            return new CoverArtDimensions(1080.0d, 1080.0d);
        }
        return new CoverArtDimensions(0.0d, 0.0d);
    }
}
