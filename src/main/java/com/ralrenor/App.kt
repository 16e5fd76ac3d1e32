/*
 * Builds the root component through its manager, injects the application's fields from it in
 * onCreate, and then removes old temp files once each time the process starts.
 */
package com.ralrenor

import android.app.Application
import com.ralrenor.core.logging.Logger
import com.ralrenor.core.storage.TempFileManager
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import javax.inject.Inject

/**
 * The application: owns the root component (App_HiltComponents.SingletonC), injects itself through
 * App_MembersInjector and removes expired temp files at start.
 */
class App : Application(), GeneratedComponentManagerHolder {

    @Inject
    lateinit var tempFileManager: TempFileManager

    @Inject
    lateinit var logger: Logger

    private val componentManager = ApplicationComponentManager { App_ComponentFactory.create(this) }

    override fun componentManager(): ApplicationComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Injection runs first so that both lateinit fields are set before the cleanup call below;
     * reading tempFileManager before this line would throw.
     */
    override fun onCreate() {
        (generatedComponent() as App_GeneratedInjector).injectApp(this)
        super.onCreate()
        tempFileManager.cleanupOldFiles()
    }
}
