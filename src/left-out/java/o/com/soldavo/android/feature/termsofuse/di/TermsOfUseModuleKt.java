package o.com.soldavo.android.feature.termsofuse.di;

import com.soldavo.android.image.coil.compose.UtilsKt$$ExternalSyntheticLambda1;
import org.koin.core.module.Module;

public abstract class TermsOfUseModuleKt {

    /**
     * Built once when the class loads; every reader shares this single module instance.
     */
    public static final Module termsOfUseModule;

    static {
        // Build the module and let the definitions lambda register into it.
        UtilsKt$$ExternalSyntheticLambda1 definitions = new UtilsKt$$ExternalSyntheticLambda1(24);
        Module module = new Module(false);
        definitions.invoke(module);
        termsOfUseModule = module;
    }
}
