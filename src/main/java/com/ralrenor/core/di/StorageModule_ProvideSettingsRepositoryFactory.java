/*
 * Adapts StorageModule.provideSettingsRepository to Dagger's Factory: get() obtains a
 * SettingsRepositoryImpl from its provider and returns it typed as the SettingsRepository
 * interface.
 */
package com.ralrenor.core.di;

import com.ralrenor.data.preferences.SettingsRepositoryImpl;
import com.ralrenor.domain.repository.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageModule_ProvideSettingsRepositoryFactory implements Factory<SettingsRepository> {
  private final Provider<SettingsRepositoryImpl> implProvider;

  public StorageModule_ProvideSettingsRepositoryFactory(Provider<SettingsRepositoryImpl> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public SettingsRepository get() {
    // Returns the same object the provider gave, since the module does no wrapping; any sharing
    // follows from the impl provider.
    return provideSettingsRepository(implProvider.get());
  }

  public static StorageModule_ProvideSettingsRepositoryFactory create(Provider<SettingsRepositoryImpl> implProvider) {
    return new StorageModule_ProvideSettingsRepositoryFactory(implProvider);
  }

  public static SettingsRepository provideSettingsRepository(SettingsRepositoryImpl impl) {
    // A null result from the module throws here.
    return Preconditions.checkNotNullFromProvides(StorageModule.INSTANCE.provideSettingsRepository(impl));
  }
}
