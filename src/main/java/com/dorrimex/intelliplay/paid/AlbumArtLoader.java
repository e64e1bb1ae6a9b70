package com.dorrimex.intelliplay.paid;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Wraps the shared Universal Image Loader singleton. Every album-art display call goes through one
 * options object, and every display call through the fade-in-once listener.
 */
public class AlbumArtLoader {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Loading, empty-URI and failure placeholders are all the music icon. RGB_565 uses 2 bytes per
	 * pixel instead of 4 for ARGB_8888, and IN_SAMPLE_INT shrinks large images by an integer
	 * factor while decoding.
	 */
	private DisplayImageOptions display_options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.music) // resource or drawable
	.showImageForEmptyUri(R.drawable.music) // resource or drawable
	.showImageOnFail(R.drawable.music) // resource or drawable
	.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.bitmapConfig(Bitmap.Config.RGB_565).build();
	
	public void displayBackgroundImage(String path, ImageView backgroundimage) {

		DisplayImageOptions background_options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.backround_image) // resource or drawable
		.showImageForEmptyUri(R.drawable.backround_image) // resource or drawable
		.showImageOnFail(R.drawable.backround_image) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(path, backgroundimage, background_options, animateFirstListener);		
	}
	public void displayAlbumArt(String path, ImageView albumart) {
		
		imageLoader.displayImage(path, albumart, display_options, animateFirstListener);
	}

	/**
	 * Only the in-memory cache is dropped; images cached on disc stay.
	 */
	public void clearMemoryCache() {
		imageLoader.clearMemoryCache();
		
	}

}
