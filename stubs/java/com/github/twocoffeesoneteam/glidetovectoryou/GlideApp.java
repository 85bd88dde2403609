/*
 * Stand-in for GlideToVectorYou's GlideApp (com.github.twocoffeesoneteam.glidetovectoryou), which no registry
 * here serves. It hands on to Glide, after registering an SVG decoder (androidsvg) that turns the loaded
 * stream into a PictureDrawable.
 */
package com.github.twocoffeesoneteam.glidetovectoryou;

import android.app.Activity;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide's request manager for an activity, able to load SVG images as PictureDrawable.
 */
public final class GlideApp {

    private static boolean registered;

    private GlideApp() {
    }

    public static synchronized RequestManager with(Activity activity) {
        if (!registered) {
            Registry registry = Glide.get(activity).getRegistry();
            registry.register(SVG.class, PictureDrawable.class, new SvgTranscoder())
                    .append(InputStream.class, SVG.class, new SvgDecoder());
            registered = true;
        }
        return Glide.with(activity);
    }

    /** Parses an SVG document from the loaded stream. */
    private static class SvgDecoder implements ResourceDecoder<InputStream, SVG> {

        @Override
        public boolean handles(@NonNull InputStream source, @NonNull Options options) {
            return true;
        }

        @Nullable
        @Override
        public Resource<SVG> decode(@NonNull InputStream source, int width, int height, @NonNull Options options) throws IOException {
            try {
                return new SimpleResource<>(SVG.getFromInputStream(source));
            } catch (SVGParseException e) {
                throw new IOException("Cannot load SVG from stream", e);
            }
        }
    }

    /** Renders a parsed SVG into a PictureDrawable. */
    private static class SvgTranscoder implements ResourceTranscoder<SVG, PictureDrawable> {

        @Nullable
        @Override
        public Resource<PictureDrawable> transcode(@NonNull Resource<SVG> toTranscode, @NonNull Options options) {
            Picture picture = toTranscode.get().renderToPicture();
            return new SimpleResource<>(new PictureDrawable(picture));
        }
    }
}
