/*
 * Registers Koin factories, so each injection builds a new ChatAssistantMessageRepository from two
 * container-resolved dependencies.
 */
package o.com.soldavo.android.di

import com.soldavo.android.controller.ChatAssistantController
import o.com.soldavo.android.repository.ChatAssistantMessageRepository
import org.koin.core.module.Module
import org.koin.dsl.module

val chatAssistantModule: Module = module {
    factory {
        ChatAssistantMessageRepository(get(), get())
    }
    factory {
        // This resolves through the factory above, so each controller gets its own new repository
        // instance.
        val chatAssistantMessageRepository = get<ChatAssistantMessageRepository>()

        ChatAssistantController(chatAssistantMessageRepository, get())
    }
}
