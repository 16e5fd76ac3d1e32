/*
 * Supplies PassportViewModel objects: get obtains an ImageProcessor and a SaveGateway from its
 * providers and passes them to newInstance, which calls the constructor, so each get call yields a
 * new view model.
 */
package com.ralrenor.feature.passport;

import com.ralrenor.core.storage.SaveGateway;
import com.ralrenor.domain.engine.ImageProcessor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PassportViewModel_Factory implements Factory<PassportViewModel> {
  private final Provider<ImageProcessor> imageProcessorProvider;

  private final Provider<SaveGateway> saveGatewayProvider;

  public PassportViewModel_Factory(Provider<ImageProcessor> imageProcessorProvider,
      Provider<SaveGateway> saveGatewayProvider) {
    this.imageProcessorProvider = imageProcessorProvider;
    this.saveGatewayProvider = saveGatewayProvider;
  }

  @Override
  public PassportViewModel get() {
    // Arguments evaluate left to right, so the image processor is obtained before the save
    // gateway.
    return newInstance(imageProcessorProvider.get(), saveGatewayProvider.get());
  }

  public static PassportViewModel_Factory create(Provider<ImageProcessor> imageProcessorProvider,
      Provider<SaveGateway> saveGatewayProvider) {
    return new PassportViewModel_Factory(imageProcessorProvider, saveGatewayProvider);
  }

  /**
   * Lets callers holding both dependencies construct the view model without going through
   * providers.
   */
  public static PassportViewModel newInstance(ImageProcessor imageProcessor,
      SaveGateway saveGateway) {
    return new PassportViewModel(imageProcessor, saveGateway);
  }
}
