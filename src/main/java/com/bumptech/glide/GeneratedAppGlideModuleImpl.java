package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lorrenia.glidesdk.QuasaToGlideModule;
import com.lorrenia.glidesdk.cover.CoverGlideComponent;

import java.util.Collections;
import java.util.Set;

/**
 * The class that Glide's annotation processor would generate for the app (this build runs no
 * annotation processors): Glide finds it by name and through it applies QuasaToGlideModule's
 * options and registers the components of the library modules.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final QuasaToGlideModule appGlideModule = new QuasaToGlideModule();

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        new CoverGlideComponent().registerComponents(context, glide, registry);
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }
}
