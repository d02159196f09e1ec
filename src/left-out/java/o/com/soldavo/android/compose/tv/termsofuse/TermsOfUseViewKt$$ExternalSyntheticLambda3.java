/*
 * Stores the arguments of one ImageLoaders.DisplayView call so the Compose runtime can run it
 * again later with a new Composer. invoke passes the stored title, message, items and action back
 * into that call.
 */
package o.com.soldavo.android.compose.tv.termsofuse;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Updater;

import java.util.List;

import coil.ImageLoaders;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final /* synthetic */ class TermsOfUseViewKt$$ExternalSyntheticLambda3 implements Function2 {
    public final /* synthetic */ Function1 action;
    public final /* synthetic */ int changed;
    public final /* synthetic */ List items;
    public final /* synthetic */ String message;
    public final /* synthetic */ String title;

    /**
     * The arguments follow the call order of DisplayView, with the changed flags last.
     */
    public /* synthetic */ TermsOfUseViewKt$$ExternalSyntheticLambda3(String str, String str2, List list, Function1 function1, int i) {
        this.title = str;
        this.message = str2;
        this.items = list;
        this.action = function1;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // The Integer argument is cast and then ignored. The stored flags get bit 0 set and are
        // adjusted by Updater.updateChangedFlags; for example, a stored value of 4 becomes 5
        // before that step.
        int updateChangedFlags = Updater.updateChangedFlags(this.changed | 1);
        ImageLoaders.DisplayView(this.title, this.message, this.items, this.action, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
