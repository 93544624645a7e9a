/*
 * Hands Glide this app's module setup. Options, component registration and the manifest-parsing
 * flag all go to the one MyAppGlideModule instance this object creates. No module classes are
 * excluded, and every request manager Glide creates is built by AppRequestManager's constructor.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.syvabex.driverprotection.utils.AppRequestManager;
import com.syvabex.driverprotection.utils.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The class Glide looks up by name to find the app's module, as its annotation processor would
 * write it for MyAppGlideModule. Its factory makes Glide.with(...) return AppRequestManager.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyAppGlideModule appGlideModule = new MyAppGlideModule();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no module class is dropped from what Glide loads.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference fits the factory's single method, so each RequestManager Glide
        // creates is an AppRequestManager.
        return AppRequestManager::new;
    }
}
