/*
 * Empty AppGlideModule, so Glide runs with its default configuration for the app.
 */
package com.syvabex.driverprotection.utils;

import com.bumptech.glide.module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {

}
