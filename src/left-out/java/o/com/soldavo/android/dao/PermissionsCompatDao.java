/*
 * Passes 6 to Logger and stores the compat_prefs SharedPreferences in the inherited level field.
 */
package o.com.soldavo.android.dao;

import com.soldavo.android.di.koin.logger.Logger;

public final class PermissionsCompatDao extends Logger
{
    public PermissionsCompatDao() {
        super(6);
        this.level = this.getSharedPreferences("compat_prefs");
    }
}
