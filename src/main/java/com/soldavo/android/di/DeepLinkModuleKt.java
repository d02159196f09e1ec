/*
 * Holds a Koin module created empty; nothing in this class adds definitions.
 */
package com.soldavo.android.di;

import org.koin.core.module.Module;

public abstract class DeepLinkModuleKt {
    public static final Module deepLinkModule = new Module(false);
}
