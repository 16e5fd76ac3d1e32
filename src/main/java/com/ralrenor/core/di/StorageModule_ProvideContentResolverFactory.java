/*
 * Adapts StorageModule.provideContentResolver to Dagger's Factory: each get() takes a Context from
 * its provider and returns that context's ContentResolver through the module.
 */
package com.ralrenor.core.di;

import android.content.ContentResolver;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageModule_ProvideContentResolverFactory implements Factory<ContentResolver> {
  /**
   * The Context supplier is read on every get().
   */
  private final Provider<Context> contextProvider;

  public StorageModule_ProvideContentResolverFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ContentResolver get() {
    return provideContentResolver(contextProvider.get());
  }

  public static StorageModule_ProvideContentResolverFactory create(Provider<Context> contextProvider) {
    return new StorageModule_ProvideContentResolverFactory(contextProvider);
  }

  public static ContentResolver provideContentResolver(Context context) {
    // The resolver must pass a null check before it is returned.
    return Preconditions.checkNotNullFromProvides(StorageModule.INSTANCE.provideContentResolver(context));
  }
}
