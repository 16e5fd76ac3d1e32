package com.ralrenor.core.di

import com.ralrenor.core.image.ImageProcessorImpl
import com.ralrenor.domain.engine.ImageProcessor
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

/**
 * Binds the [ImageProcessor] contract to its [ImageProcessorImpl] implementation.
 */
@Module
abstract class ImageProcessorModule {
    /**
     * One ImageProcessorImpl instance per component; every ImageProcessor injection receives that
     * same object.
     */
    @Binds @Singleton
    abstract fun bindImageProcessor(impl: ImageProcessorImpl): ImageProcessor
}
