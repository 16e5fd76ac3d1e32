package com.ralrenor.feature.pdf;

import dagger.internal.Factory;

public final class PdfViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PdfViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The factory is stateless, so one shared instance serves all callers. The holder class defers
    // creating it until first use.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PdfViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final PdfViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PdfViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
