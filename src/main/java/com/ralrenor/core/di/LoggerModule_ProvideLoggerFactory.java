package com.ralrenor.core.di;

import com.ralrenor.core.logging.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoggerModule_ProvideLoggerFactory implements Factory<Logger> {
  @Override
  public Logger get() {
    return provideLogger();
  }

  public static LoggerModule_ProvideLoggerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Calls the Kotlin object module; a null result fails here, as a @Provides method may not return
   * null.
   */
  public static Logger provideLogger() {
    return Preconditions.checkNotNullFromProvides(LoggerModule.INSTANCE.provideLogger());
  }

  private static final class InstanceHolder {
    private static final LoggerModule_ProvideLoggerFactory INSTANCE = new LoggerModule_ProvideLoggerFactory();
  }
}
