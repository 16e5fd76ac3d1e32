package com.ralrenor

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.ViewModelProvider
import com.ralrenor.core.ui.LocalSettingsRepository
import com.ralrenor.core.ui.navigation.AppNavigation
import com.ralrenor.core.ui.theme.PixelKitTheme
import com.ralrenor.domain.model.AppSettings
import com.ralrenor.domain.model.ThemeMode
import com.ralrenor.domain.repository.SettingsRepository
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import javax.inject.Inject

/**
 * The single activity, managed as Hilt's generated base class would manage it: its component comes
 * from [ActivityComponentManager], it is injected before onCreate, and its default ViewModel factory
 * is Hilt's, so hiltViewModel() works in every screen. It shows [AppNavigation] in the app's theme,
 * which follows the theme mode and dynamic colour of the settings.
 */
class MainActivity : ComponentActivity(), GeneratedComponentManagerHolder {

    @Inject
    lateinit var settingsRepository: SettingsRepository

    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun componentManager(): ActivityComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        (generatedComponent() as MainActivity_GeneratedInjector).injectMainActivity(this)
        super.onCreate(savedInstanceState)
        val holder = componentManager.savedStateHandleHolder
        if (holder.isInvalid) holder.setExtras(defaultViewModelCreationExtras)
        setContent {
            val settings by settingsRepository.settings.collectAsState(initial = AppSettings())
            val darkTheme = when (settings.themeMode) {
                ThemeMode.System -> isSystemInDarkTheme()
                ThemeMode.Light -> false
                ThemeMode.Dark -> true
            }
            PixelKitTheme(darkTheme = darkTheme, dynamicColor = settings.dynamicColor) {
                CompositionLocalProvider(LocalSettingsRepository provides settingsRepository) {
                    AppNavigation()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        componentManager.savedStateHandleHolder.clear()
    }
}
