/*
 * Builds PdfViewModel objects from three providers kept at construction. Each get call asks the
 * providers for the context, image processor and save gateway, in that order, and passes them to
 * newInstance, which calls the PdfViewModel constructor. create only wraps the providers in a new
 * factory, so no view model exists until get runs.
 */
package com.ralrenor.feature.pdf;

import android.content.Context;

import com.ralrenor.core.storage.SaveGateway;
import com.ralrenor.domain.engine.ImageProcessor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PdfViewModel_Factory implements Factory<PdfViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ImageProcessor> imageProcessorProvider;

  private final Provider<SaveGateway> saveGatewayProvider;

  public PdfViewModel_Factory(Provider<Context> contextProvider,
      Provider<ImageProcessor> imageProcessorProvider,
      Provider<SaveGateway> saveGatewayProvider) {
    this.contextProvider = contextProvider;
    this.imageProcessorProvider = imageProcessorProvider;
    this.saveGatewayProvider = saveGatewayProvider;
  }

  @Override
  public PdfViewModel get() {
    // The providers are read on every call, not at construction, so each view model gets whatever
    // the bindings supply at that moment.
    return newInstance(contextProvider.get(), imageProcessorProvider.get(), saveGatewayProvider.get());
  }

  public static PdfViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ImageProcessor> imageProcessorProvider,
      Provider<SaveGateway> saveGatewayProvider) {
    return new PdfViewModel_Factory(contextProvider, imageProcessorProvider, saveGatewayProvider);
  }

  /**
   * Needs no providers and can build a PdfViewModel from dependencies the caller already holds.
   */
  public static PdfViewModel newInstance(Context context, ImageProcessor imageProcessor,
      SaveGateway saveGateway) {
    return new PdfViewModel(context, imageProcessor, saveGateway);
  }
}
