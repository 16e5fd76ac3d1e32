/*
 * Adapts StorageModule.provideTempFileManager to Dagger's Factory: get() draws a Context and a
 * Logger from its two providers and passes them, in that order, to the module, which builds a
 * TempFileManager.
 */
package com.ralrenor.core.di;

import android.content.Context;

import com.ralrenor.core.logging.Logger;
import com.ralrenor.core.storage.TempFileManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageModule_ProvideTempFileManagerFactory implements Factory<TempFileManager> {
  private final Provider<Context> contextProvider;

  private final Provider<Logger> loggerProvider;

  public StorageModule_ProvideTempFileManagerFactory(Provider<Context> contextProvider, Provider<Logger> loggerProvider) {
    this.contextProvider = contextProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public TempFileManager get() {
    // Both providers are read on each call and each call builds a fresh manager, because this
    // class holds no instance.
    return provideTempFileManager(contextProvider.get(), loggerProvider.get());
  }

  public static StorageModule_ProvideTempFileManagerFactory create(Provider<Context> contextProvider, Provider<Logger> loggerProvider) {
    return new StorageModule_ProvideTempFileManagerFactory(contextProvider, loggerProvider);
  }

  public static TempFileManager provideTempFileManager(Context context, Logger logger) {
    // A null manager throws here.
    return Preconditions.checkNotNullFromProvides(StorageModule.INSTANCE.provideTempFileManager(context, logger));
  }
}
