package o.com.soldavo.android.ui.recyclerview

import com.soldavo.android.ui.fragment.FragmentHost

data class DefaultAdapterConfigProvider(
    val titles: List<Any>,
    val fragmentHost: FragmentHost?
) {

    // The fixed options hash as part of the value: two null callbacks, then true, true and false.
    override fun hashCode(): Int {
        var result = titles.hashCode()
        result = result * 31 + (fragmentHost?.hashCode() ?: 0)
        // Each null callback contributes 0, leaving only the multiplication.
        result = result * 31
        result = result * 31
        // On the JVM, true hashes to 1231 and false to 1237.
        result = result * 31 + true.hashCode()
        result = result * 31 + true.hashCode()
        result = result * 31 + false.hashCode()
        return result
    }

    /**
     * Equality still compares only titles and fragmentHost; the listed options are constants.
     */
    override fun toString(): String =
        "DefaultAdapterConfigProvider(titles=" + titles + ", fragmentHost=" + fragmentHost +
            ", titleClickedObserver=null, dataFetcher=null, isSingleKindItems=true, isHorizontalOrientation=true, suggestion=false)"
}
