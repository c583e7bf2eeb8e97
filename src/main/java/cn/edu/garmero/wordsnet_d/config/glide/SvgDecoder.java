package cn.edu.garmero.wordsnet_d.config.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

import i.d.a.g_2;

import java.io.IOException;
import java.io.InputStream;

public class SvgDecoder implements ResourceDecoder<InputStream, g_2> {
    @Override
    public Resource<g_2> decode(@NonNull InputStream source,
                                     int width, int height, @NonNull Options options) throws IOException {
        try {
            g_2 svg = g_2.h(source);
            return new SimpleResource<g_2>(svg);
        } catch (i.d.a.j_2 ex) {
            throw new IOException("Cannot load SVG from stream", ex);
        }
    }

    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options) {
        return true;
    }
}
