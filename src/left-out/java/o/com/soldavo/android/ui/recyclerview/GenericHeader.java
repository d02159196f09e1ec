/*
 * A type with no state: only a no-argument constructor that does nothing.
 */
package o.com.soldavo.android.ui.recyclerview;

public final class GenericHeader {

    public GenericHeader() {
        /* 构造函数，啥也不干 */
    }
}
