/*
 * Sets App's tempFileManager and logger fields from two providers, either all at once through
 * injectMembers or one at a time through the static setters.
 */
package com.ralrenor;

import com.ralrenor.core.logging.Logger;
import com.ralrenor.core.storage.TempFileManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class App_MembersInjector implements MembersInjector<App> {
  private final Provider<TempFileManager> tempFileManagerProvider;

  private final Provider<Logger> loggerProvider;

  public App_MembersInjector(Provider<TempFileManager> tempFileManagerProvider,
      Provider<Logger> loggerProvider) {
    this.tempFileManagerProvider = tempFileManagerProvider;
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<App> create(
      Provider<TempFileManager> tempFileManagerProvider, Provider<Logger> loggerProvider) {
    return new App_MembersInjector(tempFileManagerProvider, loggerProvider);
  }

  @Override
  public void injectMembers(App instance) {
    // Each provider is asked once per call, the temp-file manager before the logger.
    injectTempFileManager(instance, tempFileManagerProvider.get());
    injectLogger(instance, loggerProvider.get());
  }

  // Assigns the field directly with no null check, so App's field must be accessible from this
  // package.
  public static void injectTempFileManager(App instance, TempFileManager tempFileManager) {
    instance.tempFileManager = tempFileManager;
  }

  public static void injectLogger(App instance, Logger logger) {
    instance.logger = logger;
  }
}
