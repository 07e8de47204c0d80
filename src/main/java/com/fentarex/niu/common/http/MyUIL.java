/*
 * Wraps the Universal Image Loader singleton for showing, loading and cache-checking photos.
 * init(Context) must run first, because it builds the shared configuration that getPhotoLoader
 * hands to the loader on first use. Most display, load and cache calls go through getPhotoLoader;
 * loadImage instead passes its own configuration straight to the singleton. Photo strings become
 * loader URIs through resolveUrl. A blank photo falls back to a default drawable URI. The
 * disk-cache helpers resolve photos the same way as the display calls, so a lookup uses the same
 * key the image was saved under.
 */
package com.fentarex.niu.common.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class MyUIL {
	
	/**
	 * Built by init and read lazily by getPhotoLoader. It stays null until init runs, which is
	 * exactly what isInitialized reports.
	 */
	private static ImageLoaderConfiguration configuration = null;

	/**
	 * Holds the library singleton once getPhotoLoader has initialized it with the configuration
	 * above.
	 */
	private static ImageLoader imageLoader = null;

	private static Context context = null;
	
	private static final String logTag = MyUIL.class.getSimpleName();

	public static void init(Context context) {
		configuration = createConfiguration(context);
		MyUIL.context = context;
	}

	public static boolean isInitialized() {
		return configuration != null;
	}

	public static Integer fetchResourceId(String imageUri) {
		if (!TextUtils.isEmpty(imageUri)) {
			imageUri = imageUri.trim();
			if (imageUri.startsWith("drawable://")) {
				return Integer
						.parseInt(imageUri.substring("drawable://".length()));
			}
		}
		return null;
	}

	/**
	 * 获取照片的磁盘缓存
	 * @param photo 照片URL或者是资源ID
	 */
	public static File getPhotoInDiskCache(String photo) {
		if (TextUtils.isEmpty(photo)) {
			return null;
		}
		// Resolves the photo exactly as displayPhoto does, so the lookup uses the same URI that
		// the MD5 file-name generator hashed when the file was saved. The result is null when
		// nothing for that URI is on disk.
		return DiskCacheUtils.findInCache(resolveUrl(photo), getPhotoLoader().getDiskCache());
	}

    /**
     * 判断照片是否在磁盘缓存中已存在
     * @param photo 照片URL或者是资源ID
     * @return boolean
     */
    public static boolean existPhotoInDiskCache(String photo) {
        File imageFile = getPhotoInDiskCache(photo);
        // A null result and a File whose file no longer exists both count as not cached.
        return imageFile != null && imageFile.exists();
    }

    /**
     * Returns the entries of UserMemoryCache.getDevicesAndMyPhone that have a photo not yet on
     * disk. For example, three devices where one has no photo and one is cached yield a
     * one-element array. The result is null, never an empty array, when the list is null or empty
     * or when no entry qualifies.
     */
    public static DeviceConfig[] getNoCachedDevicesAndMyPhone() {
        DeviceConfig[] devicesWithoutCached = null;
        List<DeviceConfig> devices = UserMemoryCache.getInstance().getDevicesAndMyPhone();
        if (devices != null && devices.size() != 0) {
            List<DeviceConfig> devicesWithoutCachedList = new ArrayList<>();
            for (DeviceConfig device : devices) {
                String device_photo = device.getPhoto();
                // Entries without a photo are skipped, since there is nothing to fetch for them.
                if (!TextUtils.isEmpty(device_photo)) {
                    if (!existPhotoInDiskCache(device_photo)) {
                        devicesWithoutCachedList.add(device);
                    }
                }
            }
            if (devicesWithoutCachedList.size() == 0) {
                devicesWithoutCached = null;
            } else {
                devicesWithoutCached = devicesWithoutCachedList.toArray(new DeviceConfig[0]);
            }
        }
        return devicesWithoutCached;
    }

    public static void displayPhoto(String photo,  ImageView targetView) {
		displayPhoto(photo, R.drawable.device_photo_default, targetView, null);
	}

    public static void displayPhoto(String photo,  ImageView targetView, ImageLoadingListener listener) {
        displayPhoto(photo, R.drawable.device_photo_default, targetView, listener);
    }

	public static void displayPhoto(String photo, int defaultResourceId, ImageView targetView) {
		displayPhoto(photo, defaultResourceId, targetView, null);
	}
    public static void displayPhoto(int photo_id, ImageView targetView) {
        // A resource id is routed through the loader as a drawable URI, so the configuration's
        // default options apply.
        String imageUri = "drawable://" + photo_id;
        getPhotoLoader().displayImage(imageUri, targetView);
    }
	/**
	 * 显示照片的通用方法
	 * @param photo
	 * @param defaultResourceId
	 * @param targetView
	 * @param listener
	 */
	public static void displayPhoto(String photo, int defaultResourceId, ImageView targetView,
                                    ImageLoadingListener listener) {
		String imageUri;
		// A blank photo falls back to the caller's default resource, expressed as a drawable URI
		// so the branch below can treat it like any other resource.
		if (StringUtils.isBlank(photo)) {
			// 没有照片，显示默认照片
			imageUri = "drawable://" + defaultResourceId;
		} else {
			// 有照片
            imageUri = resolveUrl(photo);
		}
	
		// With a listener, even resource URIs go through the loader, so the listener still
		// receives its loading callbacks.
		if (listener != null) {

			getPhotoLoader().displayImage(imageUri, targetView, listener);
		} else {
			// Without a listener, resource URIs, including the default one, are set directly on
			// the view, skipping the loader's asynchronous path and caches. Every other URI goes
			// through the loader with the configuration's defaults.
			Integer resourceId = fetchResourceId(imageUri);
			if (resourceId != null) {
				targetView.setImageResource(resourceId);
			} else {
				getPhotoLoader().displayImage(imageUri, targetView);
			}
		}

	}

	public static Bitmap loadPhotoSync(String photo) {
		return loadPhotoSync(photo, null);
	}

	/**
	 * Blocks the calling thread until the image is loaded. A null imageSize uses the loader's own
	 * overload without a target size. An empty photo loads device_photo_default.
	 */
	public static Bitmap loadPhotoSync(String photo, ImageSize imageSize) {
		String imageUri;
		if (TextUtils.isEmpty(photo)) {
			// 没有照片，显示默认照片
			imageUri = "drawable://" + R.drawable.device_photo_default;
		} else {
			// 有照片
            imageUri = resolveUrl(photo);
		}

		if (imageSize == null) {
			return getPhotoLoader().loadImageSync(imageUri);
		} else {
			return getPhotoLoader().loadImageSync(imageUri, imageSize);
		}
	}

	/**
	 * Passes init's configuration to the singleton on the first call. If init has not run,
	 * getConfiguration logs a warning and returns null, and the library rejects a null
	 * configuration, so init(Context) must come first.
	 */
	public static ImageLoader getPhotoLoader() {
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(getConfiguration());
		}
		return imageLoader;
	}

	private static ImageLoaderConfiguration getConfiguration() {
		if (configuration == null) {
			Logger.warn(logTag, "ImageLoaderConfiguration not initialized");
		}
		return configuration;
	}

	/**
	 * These defaults apply whenever a display call supplies no options. default_picture is shown
	 * while loading, on failure and for empty URIs. Images are cached in memory and on disk, EXIF
	 * rotation is honoured, decoding uses power-of-two subsampling, and RGB_565 uses 2 bytes per
	 * pixel instead of the 4 of ARGB_8888. Downloads use three threads, and disk file names are
	 * MD5 hashes of the URI.
	 */
	private static ImageLoaderConfiguration createConfiguration(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_picture)
				// 设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.default_picture)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageForEmptyUri(R.drawable.default_picture)
				// 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.resetViewBeforeLoading(true)
				// 设置图片在下载前是否重置，复位
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型
				.build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				context)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.threadPoolSize(3)
				.defaultDisplayImageOptions(options);
		// The library's own debug logging follows the app Logger's debug switch.
		if (Logger.isDebugEnabled()) {
			builder.writeDebugLogs();
		}
		return builder.build();
	}

    public static void displayImage(String uri, ImageView targetView, int defaultResourceId) {
        displayImage(uri, targetView, defaultResourceId, null);
    }

    public static void displayImageWithPlaceHolder(String uri, ImageView targetView, int placeHolderResourceId, ImageLoadingListener listener) {
        displayImage(uri, targetView, placeHolderResourceId, listener);
    }

    public static void displayImage(String uri, ImageView targetView, int defaultResourceId, ImageLoadingListener listener) {
        displayImage(uri, targetView, defaultResourceId, true, true, listener);
    }

    public static void displayImage(String uri, ImageView targetView) {
        // Passing -1 skips the placeholder block, with memory caching off and disk caching on.
        displayImage(uri, targetView, -1, false, true, null);
    }

	/**
	 * Builds fresh options for each call, so the configuration's default_picture placeholders
	 * never apply here. Caching and the placeholder come only from the arguments.
	 */
	public static void displayImage(String uri, ImageView targetView, int defaultResourceId, boolean cacheInMemory, boolean cacheOnDisk, ImageLoadingListener listener) {
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .resetViewBeforeLoading(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565);
        // Only a positive id is used. With 0 or -1, no image is configured for loading, failure or
        // an empty URI.
        if (defaultResourceId > 0) {
            optionsBuilder.showImageOnLoading(defaultResourceId)
                    .showImageOnFail(defaultResourceId)
                    .showImageForEmptyUri(defaultResourceId);
        }
        getPhotoLoader().displayImage(uri, targetView, optionsBuilder.build(), listener);
	}

    public static void loadImage(String uri, final ImageLoadingListener listener) {
        loadImage(uri, false, listener);
    }

    /**
     * Loads a bitmap without a target view and delivers it through the listener. A configuration
     * built on AppContext is passed to the singleton's init before each load. Disk caching is
     * always on; memory caching follows the flag.
     */
    public static void loadImage(String uri, boolean cacheInMemory, final ImageLoadingListener listener) {

        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                AppContext.getInstance())
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .threadPoolSize(3).defaultDisplayImageOptions(mOptions);
        ImageLoader instance = ImageLoader.getInstance();
        instance.init(builder.build());
        instance.loadImage(uri, mOptions, listener);
    }
	private static String resolveUrl(String image) {
        String imageUri;
        if (StringUtils.isBlank(image)) {
            // 没有照片，显示默认照片
            imageUri = "";
        } else {
            // 资源照片保持原样，其余转换为网络照片地址
            Integer resId = fetchResourceId(image);
            imageUri = resId == null ? HttpConstants.getImageUrl(image): image;
        }
        return imageUri;
    }
}
