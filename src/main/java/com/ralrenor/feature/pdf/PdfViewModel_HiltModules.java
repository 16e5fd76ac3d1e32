/*
 * Registers PdfViewModel in Hilt's ViewModel maps under the PdfViewModel class key. BindsModule
 * maps the key to the instance as a ViewModel, and KeyModule puts the same key into the key set.
 */
package com.ralrenor.feature.pdf;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PdfViewModel_HiltModules {
  private PdfViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(PdfViewModel.class)
    public abstract ViewModel binds(PdfViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(PdfViewModel.class)
    public static boolean provide() {
      // The value is a constant; the key carries the meaning.
      return true;
    }
  }
}
