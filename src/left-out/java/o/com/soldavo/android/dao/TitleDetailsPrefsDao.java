/*
 * Passes 6 to Logger and keeps the SharedPreferences file named
 * com.soldavo.android.dao.TitleDetailsPrefsDao in the inherited level field.
 */
package o.com.soldavo.android.dao;

import com.soldavo.android.di.koin.logger.Logger;

public final class TitleDetailsPrefsDao extends Logger
{
    public TitleDetailsPrefsDao() {
        super(6);
        this.level = this.getSharedPreferences("com.soldavo.android.dao.TitleDetailsPrefsDao");
    }
}
