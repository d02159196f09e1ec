/*
 * Maps a content kind to fixed cover art width and height, and also holds any width and height
 * passed to the constructor.
 */
package o.com.soldavo.android.bean.leanback;

import com.soldavo.android.bean.KindName;

public final class CoverArtDimensions {
    public final double height;
    public final double width;

    public CoverArtDimensions(double width, double height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Movie or television gives 640 wide by 912 high, music gives 916 by 916, audiobook gives 1080
     * by 1080, and every other kind gives 0 by 0.
     */
    public static CoverArtDimensions fromKindName(KindName kindName) {
        CoverArtDimensions coverArtDimensions;
        if (KindName.MOVIE.equals(kindName) || KindName.TELEVISION.equals(kindName)) {
            return new CoverArtDimensions(640.0d, 912.0d);
        }
        if (KindName.MUSIC.equals(kindName)) {
            coverArtDimensions = new CoverArtDimensions(916.0d, 916.0d);
        } else {
            if (!KindName.AUDIOBOOK.equals(kindName)) {
                return new CoverArtDimensions(0.0d, 0.0d);
            }
            coverArtDimensions = new CoverArtDimensions(1080.0d, 1080.0d);
        }
        return coverArtDimensions;
    }
}
