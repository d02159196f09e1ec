/*
 * Declares an empty class with no members, state or behavior.
 */
package o.com.soldavo.android.ui.fragment.myhoopla

class BrandedFavoritesFragmentCompanion
