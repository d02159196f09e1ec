/*
 * Creates a Koin module once at class load and hands it to a shared lambda using case 21.
 */
package o.com.soldavo.android.di;

import com.soldavo.android.image.coil.compose.UtilsKt$$ExternalSyntheticLambda1;
import org.koin.core.module.Module;

public abstract class DownloadModuleKt {
    public static final Module downloadModule = new Module(false);

    static {
        // Field initialization precedes this block, so the module exists when passed in.
        new UtilsKt$$ExternalSyntheticLambda1(21).invoke(downloadModule);
    }
}
