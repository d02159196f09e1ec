/*
 * Declares an empty interface with no methods to implement.
 */
package o.com.soldavo.android.service;

public interface FrameworkService {
}
