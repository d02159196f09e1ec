/*
 * Abstract base type that declares no fields or methods for subclasses.
 */
package com.soldavo.android.bean;

public abstract class BrandingData {
}
