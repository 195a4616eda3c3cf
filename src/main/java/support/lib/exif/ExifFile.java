package support.lib.exif;

import android.support.media.ExifInterface;

import java.io.IOException;

/**
 * The EXIF data of an image file, read when constructed and written back with saveAttributes.
 */
public class ExifFile extends ExifInterface {
    public ExifFile(String path) throws IOException {
        super(path);
    }
}
