/*
 * Shows remote images in ImageViews through the Universal Image Loader singleton and prepares
 * local drawables for drawing. Each display method first initialises the shared loader with a
 * default configuration built from the given context, then builds options that show one
 * placeholder while loading, for an empty URI and on failure. The images are downsampled by an
 * integer factor and cached in both memory and disk. getImage and getImageGameDetail share the
 * same placeholder and settings, while getSmailImage uses a second placeholder and can empty the
 * caches first.
 */
package com.renvovel.gamespirit.util.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renvovel.gamespirit.R;

public class LoadImage {
	public static void getImage(Context activity,String url,ImageView imageView){
		ImageLoader imageLoader = ImageLoader.getInstance();  
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).build();  
        // The loader is a process-wide singleton, so init runs on every call and only its first
        // configuration matters to the other callers.
        imageLoader.init(config);  
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.loading_ago_one) 
        .showImageForEmptyUri(R.drawable.loading_ago_one)
        .showImageOnFail(R.drawable.loading_ago_one)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .cacheInMemory(true)
        .cacheOnDisc(true) 
        .build();
    // displayImage returns at once; the placeholder shows until the load finishes, and the view is
    // set asynchronously.
    imageLoader.displayImage(url, imageView,options);
	}
	
	public static void getSmailImage(Context activity,String url,ImageView imageView,int flag){
		ImageLoader imageLoader = ImageLoader.getInstance();  
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).build();  
        imageLoader.init(config); 
        // Passing 1 empties the disk and memory caches before display, so the image is fetched
        // again rather than served from cache; any other value keeps cached copies.
        if(flag==1){
            imageLoader.clearDiscCache();
            imageLoader.clearMemoryCache();
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.loading_ago_two) 
        .showImageForEmptyUri(R.drawable.loading_ago_two)
        .showImageOnFail(R.drawable.loading_ago_two)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .cacheInMemory(true)
        .cacheOnDisc(true) 
        .build();
        imageLoader.displayImage(url, imageView,options);
	}
	
	public static Drawable getDrawable(Context context,int rid){
		Drawable drawable= context.getResources().getDrawable(rid);
		// A drawable has empty bounds by default, so its intrinsic minimum size is set here for
		// callers that draw it where no layout will size it.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}
	
	/**
	 * Same loader, placeholder and cache settings as getImage.
	 */
	public static void getImageGameDetail(Context activity,String url,ImageView imageView){
		ImageLoader imageLoader = ImageLoader.getInstance();  
	        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).build();  
	        imageLoader.init(config);  
	        DisplayImageOptions options = new DisplayImageOptions.Builder()
	        .showImageOnLoading(R.drawable.loading_ago_one) 
	        .showImageForEmptyUri(R.drawable.loading_ago_one)
	        .showImageOnFail(R.drawable.loading_ago_one)
	        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	        .cacheInMemory(true)
	        .cacheOnDisc(true) 
	        .build();
	    imageLoader.displayImage(url, imageView,options);
		}
}
