package o.com.soldavo.android.ui.recyclerview;

/**
 * A type with no state: only a no-argument constructor that does nothing.
 */
public final class KidsModeHeader {
    /* 定义一个非抽象类 */

    public KidsModeHeader() {
        /* 啥也不干 */
    }
}
