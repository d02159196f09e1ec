/*
 * Holds a delegate and a web content as a no-argument function. invoke passes both to one of two
 * static MiniPlayerDelegate methods, chosen by the stored integer.
 */
package o.com.soldavo.android.ui.miniplayer;

import com.soldavo.android.bean.WebContent;
import o.com.soldavo.android.ui.miniplayer.MiniPlayerDelegate;

import kotlin.jvm.functions.Function0;

public final class MiniPlayerDelegate$$ExternalSyntheticLambda0 implements Function0 {
    /**
     * Set once at construction and decides which method invoke calls.
     */
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ WebContent f$1;
    public final /* synthetic */ MiniPlayerDelegate f$0;

    public MiniPlayerDelegate$$ExternalSyntheticLambda0(MiniPlayerDelegate miniPlayerDelegate, WebContent webContent, int i) {
        this.$r8$classId = i;
        this.f$0 = miniPlayerDelegate;
        this.f$1 = webContent;
    }

    @Override
    public final Object invoke() {
        // 0 selects the first method and every other value selects the second.
        switch (this.$r8$classId) {
            case 0:
                return MiniPlayerDelegate.$r8$lambda$XxAKjDc_bJEYXKB9G3kAv_85z9Q(this.f$0, this.f$1);
            default:
                return MiniPlayerDelegate.$r8$lambda$gwSIF8_YOSf6hhijnnjtr9ma_sc(this.f$0, this.f$1);
        }
    }
}
