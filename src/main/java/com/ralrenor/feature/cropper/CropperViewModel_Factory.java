/*
 * Supplies CropperViewModel objects: get fetches an ImageProcessor and a SaveGateway from its
 * providers and passes them to newInstance, which calls the constructor, so each get call yields a
 * new view model.
 */
package com.ralrenor.feature.cropper;

import com.ralrenor.core.storage.SaveGateway;
import com.ralrenor.domain.engine.ImageProcessor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CropperViewModel_Factory implements Factory<CropperViewModel> {
  private final Provider<ImageProcessor> imageProcessorProvider;

  private final Provider<SaveGateway> saveGatewayProvider;

  public CropperViewModel_Factory(Provider<ImageProcessor> imageProcessorProvider,
      Provider<SaveGateway> saveGatewayProvider) {
    this.imageProcessorProvider = imageProcessorProvider;
    this.saveGatewayProvider = saveGatewayProvider;
  }

  @Override
  public CropperViewModel get() {
    // Arguments evaluate left to right, so the image processor is fetched before the save gateway.
    return newInstance(imageProcessorProvider.get(), saveGatewayProvider.get());
  }

  public static CropperViewModel_Factory create(Provider<ImageProcessor> imageProcessorProvider,
      Provider<SaveGateway> saveGatewayProvider) {
    return new CropperViewModel_Factory(imageProcessorProvider, saveGatewayProvider);
  }

  /**
   * Lets callers that already hold both dependencies build the view model without any provider.
   */
  public static CropperViewModel newInstance(ImageProcessor imageProcessor,
      SaveGateway saveGateway) {
    return new CropperViewModel(imageProcessor, saveGateway);
  }
}
