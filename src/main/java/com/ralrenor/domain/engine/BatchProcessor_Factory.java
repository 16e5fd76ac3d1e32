/*
 * Supplies BatchProcessor objects to the dependency graph: get asks the held provider for an
 * ImageProcessor and hands it to newInstance, which calls the constructor, so each get call builds
 * a new processor.
 */
package com.ralrenor.domain.engine;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BatchProcessor_Factory implements Factory<BatchProcessor> {
  private final Provider<ImageProcessor> imageProcessorProvider;

  public BatchProcessor_Factory(Provider<ImageProcessor> imageProcessorProvider) {
    this.imageProcessorProvider = imageProcessorProvider;
  }

  @Override
  public BatchProcessor get() {
    return newInstance(imageProcessorProvider.get());
  }

  public static BatchProcessor_Factory create(Provider<ImageProcessor> imageProcessorProvider) {
    return new BatchProcessor_Factory(imageProcessorProvider);
  }

  public static BatchProcessor newInstance(ImageProcessor imageProcessor) {
    return new BatchProcessor(imageProcessor);
  }
}
