/*
 * Empty base type extended by HomeState$Loading and HomeState$Loaded.
 */
package com.soldavo.android.compose.tv.home;

public abstract class HomeState {
}
