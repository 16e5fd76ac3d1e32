/*
 * Registers PassportViewModel for Hilt's view model creation: BindsModule puts the injected view
 * model into the ViewModel map under its class key, and KeyModule adds that class key to the key
 * set.
 */
package com.ralrenor.feature.passport;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PassportViewModel_HiltModules {
  /**
   * Holder only; the private constructor keeps it from being instantiated.
   */
  private PassportViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(PassportViewModel.class)
    public abstract ViewModel binds(PassportViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(PassportViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
