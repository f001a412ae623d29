package com.wellaren.context;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** Makes Glide's annotation processor write GlideApp and GlideRequests in this package. */
@GlideModule
public final class WellarenGlideModule extends AppGlideModule {
}
