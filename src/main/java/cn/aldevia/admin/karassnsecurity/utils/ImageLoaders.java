/*
 * Gives fixed display presets for Universal Image Loader's singleton. Each method builds its
 * DisplayImageOptions lazily on first use and stores them in a static field. It then passes them,
 * with the uri and target view, to ImageLoader.getInstance().displayImage, so the loader must be
 * configured before any call. The presets differ in corner rounding, memory and disc caching, and
 * whether they decode to RGB_565 at a reduced size.
 */
package cn.aldevia.admin.karassnsecurity.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 对几个常用的配置了属性的 ImageLoader
 */
public class ImageLoaders {

    /**
     * Each options field is built once and never rebuilt, so arguments passed on later calls do
     * not change it.
     */
    private static DisplayImageOptions roundedOptionsAlt = null;
    private static DisplayImageOptions roundedOptions = null;
    private static DisplayImageOptions rgbOptions = null;
    private static DisplayImageOptions rgbListenerOptions = null;

    /**
     * 用于圆角图片
     *
     * @param cornerRadiusPixels
     * @param uri
     * @param imageView
     */
    public static void displayRoundedImage(int cornerRadiusPixels, String uri, ImageView imageView) {
        // cornerRadiusPixels counts only on the first call. After displayRoundedImage(10, ...), a
        // later displayRoundedImage(20, ...) still rounds by 10. The 0 placeholder ids set no
        // loading, empty-uri or failure image.
        if (roundedOptions == null) {
            roundedOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(0)
                    .showImageForEmptyUri(0)
                    .showImageOnFail(0)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(cornerRadiusPixels))
                    .build();
        }
        ImageLoader.getInstance().displayImage(uri, imageView, roundedOptions);
    }

    /**
     * 用于圆角图片
     *
     * @param cornerRadiusPixels
     * @param uri
     * @param imageView
     */
    public static void displayRoundedImageAlt(int cornerRadiusPixels, String uri, ImageView imageView) {
        // Cached separately from roundedOptions, so two corner radii can be in use at once, each
        // fixed by the first call to its own method.
        if (roundedOptionsAlt == null) {
            roundedOptionsAlt = new DisplayImageOptions.Builder()
                    .showImageOnLoading(0)
                    .showImageForEmptyUri(0)
                    .showImageOnFail(0)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(cornerRadiusPixels))
                    .build();
        }
        ImageLoader.getInstance().displayImage(uri, imageView, roundedOptionsAlt);
    }

    /**
     * 为了减少内存使用同时也不影响显示
     * 使用的是.RGB_565
     *
     * @param uri
     * @param imageView
     */
    public static void displayRgbImage(String uri, ImageView imageView) {
        // A null view is skipped here, while the other methods pass the view straight to the
        // loader.
        if (imageView != null) {
            if (rgbOptions == null) {
                // Skips the memory cache but keeps the disc cache. RGB_565 uses 2 bytes per pixel
                // instead of 4, so a 1000 by 1000 image takes about 2 MB rather than 4.
                // IN_SAMPLE_POWER_OF_2 decodes at a size reduced by a power of two (1, 2, 4 and so
                // on) to suit the target.
                rgbOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(0)
                        .showImageForEmptyUri(0)
                        .showImageOnFail(0)
                        .cacheInMemory(false)
                        .cacheOnDisc(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .build();
            }
            ImageLoader.getInstance().displayImage(uri, imageView, rgbOptions);
        }
    }

    public static void displayImage(String uri, ImageView imageView, ImageLoadingListener imageLoadingListener) {
        if (rgbListenerOptions == null) {
            // Unlike rgbOptions, this preset caches in memory and does not turn on the disc cache.
            // The listener receives the loader's callbacks for this one request.
            rgbListenerOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(0)
                    .showImageForEmptyUri(0)
                    .showImageOnFail(0)
                    .cacheInMemory(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .build();
        }
        ImageLoader.getInstance().displayImage(uri, imageView, rgbListenerOptions, imageLoadingListener);
    }

}
