/*
 * Glide decoder that parses an SVG document from an input stream into an AndroidSVG SVG object.
 * The requested width and height are ignored, and handles accepts every stream.
 */
package cn.edu.garmero.wordsnet_d.config.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

public class SvgDecoder implements ResourceDecoder<InputStream, SVG> {
    @Override
    public Resource<SVG> decode(@NonNull InputStream source,
                                     int width, int height, @NonNull Options options) throws IOException {
        try {
            SVG svg = SVG.getFromInputStream(source);
            return new SimpleResource<SVG>(svg);
        } catch (SVGParseException ex) {
            // A parse failure is rethrown as IOException, the checked type the decode signature
            // allows, with the original exception kept as the cause.
            throw new IOException("Cannot load SVG from stream", ex);
        }
    }

    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options) {
        // Accepts every stream without inspecting it, so input that is not SVG is rejected only
        // when decode fails.
        return true;
    }
}
