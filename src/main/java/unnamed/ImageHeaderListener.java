/*
 * Header callback for an ImageDecoder that runs before pixels are decoded. It forces sRGB output
 * and the software allocator (constant 1). If the holder still has a decode callback, it reports
 * the image width and height to the Flutter engine under that callback's id.
 */
package unnamed;

import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.util.Size;

import io.flutter.embedding.engine.FlutterJNI;

public final class ImageHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    public final MethodCallHandler holder;

    public ImageHeaderListener(MethodCallHandler holder) {
        this.holder = holder;
    }

    @Override // android.graphics.ImageDecoder.OnHeaderDecodedListener
    public final void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        // The callback is read once. When it is null, the decoder settings still apply but no size
        // is sent.
        DecodeCallback decodeCallback = (DecodeCallback) this.holder.callback;
        imageDecoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB));
        imageDecoder.setAllocator(1);
        if (decodeCallback != null) {
            Size size = imageInfo.getSize();
            FlutterJNI.nativeImageHeaderCallback(decodeCallback.id, size.getWidth(), size.getHeight());
        }
    }
}
