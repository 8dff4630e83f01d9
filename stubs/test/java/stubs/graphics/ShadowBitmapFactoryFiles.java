/*
 * Stand-in correcting one host difference: Robolectric's legacy BitmapFactory shadow (the only
 * graphics mode on every machine kind here) answers decodeFile for a file that does not exist with a
 * blank 100x100 bitmap, where Android answers null. Code that tries a disk cache first (the app's
 * NetworkImageView) then never loads the image from the server. This shadow answers null for a
 * missing file, as Android does, and leaves everything else to Robolectric. Use it with
 * @Config(shadows = ShadowBitmapFactoryFiles.class).
 */
package stubs.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;

@Implements(BitmapFactory.class)
public class ShadowBitmapFactoryFiles extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeFile(String pathName) {
        return decodeFile(pathName, null);
    }

    @Implementation
    protected static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
        if (pathName == null || !new File(pathName).isFile()) {
            return null;
        }
        return ShadowBitmapFactory.decodeFile(pathName, options);
    }
}
