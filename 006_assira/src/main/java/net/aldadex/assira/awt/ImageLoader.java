package net.aldadex.assira.awt;

import java.awt.Image;
import java.io.IOException;

import javax.imageio.ImageIO;

import net.aldadex.assira.annotations.Meta;
import net.aldadex.assira.trace.LoggerUtils;

import org.slf4j.Logger;

/**
 * Loads images.
 */
public final class ImageLoader {

    private static final Logger LOGGER = LoggerUtils.getLogger();

    private ImageLoader() {}

    /**
     * Loads an image resource.
     *
     * @param context the context class to get resource from
     * @param path the path to the resource
     *
     * @return the image or null if it cannot be read
     */
    @Meta.Unsafe
    public static Image res(Object context, String path) {
        try {
            // The resource resolves against the runtime class of context. A missing resource gives
            // a null URL, which ImageIO.read rejects with IllegalArgumentException; that is not
            // caught here. Null is also returned when no reader handles the format.
            return ImageIO.read(context.getClass().getResource(path));
        } catch(IOException cause) {
            LOGGER.warn("Incorrect resource: " + path, cause);
            return null;
        }
    }

}
