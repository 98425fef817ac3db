/*
 * Loads images with Glide into image views, view backgrounds and window backgrounds, and pauses or
 * resumes a context's requests. Most loadImage, loadImageFile and loadImageResource overloads fill
 * in defaults and pass down to the ten-argument loadImage or to loadLocalImage. Those two pick the
 * model, set disk caching and the placeholder and error images, then install a target that can
 * clip the bitmap to a circle. Most loaders return early when the view is null or when its
 * Activity is finishing or destroyed. Callers usually share one object from instance(), and two
 * bitmap loaders reuse its single request listener for logging.
 */
package com.evsaria.newretail.net;

import app.config.BasicConfig2;
import app.config.ImageConfig;

import app.util2.AppLogger;
import app.util2.EmptyUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.evsaria.newretail.R;
import com.evsaria.newretail.listener.ResponseErrorListener;
import com.evsaria.newretail.listener.ResponseListener;

public class ImageManager {
    public static final String TAG="ImageManager";
    /**
     * Only put() reads this pool, and while it is null put() drops the bitmap without doing
     * anything.
     */
    public static BitmapPool bitmapPool;
    /**
     * Created lazily by instance().
     */
    protected static ImageManager mInstance;
    protected static final int FADE_IN_TIME = 150;  //动画时长
    /**
     * The ten-argument loadImage and loadImageByContext attach this listener to every bitmap
     * request they build. It only logs, and both callbacks return false so Glide still hands the
     * result or the error to the target.
     */
    private RequestListener mRequestListener = new RequestListener() 
    {
        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, boolean fromMemoryCache, boolean isFirstResource) {
            // The raw listener receives Object. The cast holds because both builders that attach
            // this listener were made with asBitmap().
            return onResourceReady((Bitmap) resource, model, target, fromMemoryCache, isFirstResource);
        }

        public boolean onResourceReady(Bitmap resource, Object model, Target target, boolean fromMemoryCache, boolean isFirstResource) {
            // Nothing is logged while BasicConfig2 reports that it is not initialized.
            if (BasicConfig2.getInstance().isInitialized()) {
                AppLogger.debug(TAG, "isFromMemoryCache: " + fromMemoryCache + " model= " + model);
            }
            return false;
        }

        @Override
        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
            AppLogger.error(TAG, "onException: " + e);
            // The model logged here is whatever the caller passed to Glide, either the URL string
            // or the fallback resource id.
            AppLogger.error(TAG, "onException: url=" + model + " isrun=" + target.getRequest().isRunning());
            return false;
        }
    };

    /**
     * 异步获取对象
     * @param url
     * @param target
     * @param imageConfig
     * @param loadingBitmap
     */
    public void loadImage(final String url, final ImageView target, final ImageConfig imageConfig,
                          final int loadingBitmap) {
        // Chain: this calls the five-argument overload with isCircle false, then the six-argument
        // overload with cacheAll false, then the ten-argument loader. There loadingBitmap fills
        // both imageBlank and imageLoading.
        loadImage(url, target, imageConfig, loadingBitmap, false);
    }

    /**
     * 异步获取对象: 本地图片
     * @param url
     * @param target
     * @param imageConfig
     * @param loadingBitmap
     */
    public void loadImageFile(final String url, final ImageView target, final ImageConfig imageConfig,
                          final int loadingBitmap) {
        // The string is loaded as a local path by loadLocalImage, with loadingBitmap as its error
        // image and no circle clipping.
        loadImageFile(url, target, imageConfig, loadingBitmap, false);
    }

    /**
     * 异步获取对象: 本地资源
     * @param resId
     * @param target
     * @param imageConfig
     */
    public void loadImageResource(final int resId, final ImageView target, final ImageConfig imageConfig) {
        // Passing -1 turns off the error image, because loadLocalImage uses defaultRes only when
        // it is above zero. So a resId of zero or below is logged and nothing is loaded.
        loadLocalImage(resId, target, imageConfig, -1, false);
    }

    /**
     * 异步获取对象
     * @param url
     * @param imageView
     * @param imageConfig
     * @param loading_drawableId
     * @param isCircle 是否是圆形图片
     */
    public void loadImage(final String url, final ImageView imageView, final ImageConfig imageConfig,
            final int loading_drawableId, boolean isCircle) 
    {
        // cacheAll false leads to DiskCacheStrategy.NONE in the shared loader.
        loadImage(url, imageView, imageConfig, loading_drawableId, isCircle, false);
    }

    /**
     * 异步获取对象: 本地图片
     * @param url
     * @param imageView
     * @param imageConfig
     * @param loading_drawableId
     * @param isCircle 是否是圆形图片
     */
    public void loadImageFile(final String url, final ImageView imageView, final ImageConfig imageConfig,
            final int loading_drawableId, boolean isCircle)
    {
        loadLocalImage(url,imageView,imageConfig,loading_drawableId,isCircle);
    }

    /**
     * 异步获取对象: 本地资源
     * @param resId
     * @param target
     * @param imageConfig
     * @param isCircle 是否是圆形图片
     */
    public void loadImageResource(final int resId, final ImageView target, final ImageConfig imageConfig,
            boolean isCircle) {
        loadLocalImage(resId, target, imageConfig, -1, isCircle);
    }

    /**
     * 异步获取对象
     * @param url
     * @param imageView
     * @param imageConfig
     * @param loading_drawableId
     * @param isCircle 是否是圆形图片
     * @param cacheAll 是否缓存
     */
    public void loadImage(final String url, final ImageView imageView, final ImageConfig imageConfig,
            final int loading_drawableId, boolean isCircle, boolean cacheAll) 
    {
        // One id fills both imageBlank and imageLoading. It shows while loading, after a failure,
        // and as the model itself when url is empty.
        loadImage(url,imageView, imageConfig, loading_drawableId, loading_drawableId, null, null, cacheAll, null, isCircle);
    }

    /**
     * 异步获取对象: 无缓存
     * @param url
     * @param imageView
     * @param imageBlank
     * @param imageLoading
     */
    public void loadImage(final String url, final ImageView imageView, final ImageConfig imageConfig,
            final int imageBlank, final int imageLoading) 
    {
        // The image is never written to Glide's disk cache here, because cacheAll is false.
        loadImage(url, imageView, null, imageBlank, imageLoading, null, null, false, null, false);
    }

    public void loadImage(String url, ImageView imageView, int imageBlank, int imageLoading,
                          boolean isCircle) {
        loadImage(url, imageView, null, imageBlank, imageLoading, null, null, false, null, isCircle);
    }


    public void loadImage(final String url, final ImageView imageView, BitmapTransformation transformation,
                          final int imageBlank, final int imageLoading) {
        // The transformation is applied before the result is delivered to the target.
        loadImage(url, imageView, null, imageBlank, imageLoading, null, null, false, transformation, false);
    }
    /**
     * 异步获取对象
     * 
     * cacheAll ：是否交给系统处理缓存，默认是不缓存
     * 
     * @param url
     * @param recycleImageView
     * @param imageConfig
     * @param imageBlank
     * @param imageLoading
     */
    public void loadImage(final String url, final ImageView recycleImageView, final ImageConfig imageConfig,
                          final int imageBlank, final int imageLoading,
                          final ResponseListener responseListener,final ResponseErrorListener responseErrorListener,
                          boolean cacheAll, BitmapTransformation transformation, boolean isCircle)
    {
        //ImageConfig is unused now.
        if (null == recycleImageView) {
            // A null view has nowhere to show a result, so nothing is requested.
            return;
        }

        // Glide throws IllegalArgumentException when a load starts for a destroyed Activity, so
        // such requests are dropped here.
        if (recycleImageView.getContext() instanceof Activity) {
            if (((Activity)recycleImageView.getContext()).isFinishing()||
                    ((Activity)recycleImageView.getContext()).isDestroyed()) {
                return;
            }
        }

        // The model is typed Object because Glide takes either a String or an Integer resource id.
        // Example: url null, imageLoading 5, imageBlank 7 gives model 5. With imageLoading 0
        // instead, the model is 7.
        Object resourceUrl = url;
        if (EmptyUtil.isEmpty(url)) {
            if (imageLoading > 0) {
                resourceUrl = imageLoading; //URL为NULL ,直接返回加载图
            } else if (imageBlank > 0) {
                resourceUrl = imageBlank;
            } else {
                // With nothing to show, the response listener receives null so a caller waiting
                // for a bitmap still gets an answer. The error listener is not called on this
                // path.
                AppLogger.error(TAG, "loadImage url is empty and blankbitmap <=0 && loadingbitmap <= 0  无法显示  return");
                if (responseListener != null) {
                    responseListener.onResponse(null);
                }
                return;
            }
        
        }

        /* build request */
        BitmapRequestBuilder builder = null;
        // cacheAll chooses between no disk caching and DiskCacheStrategy.ALL, which stores both
        // the source and the transformed result.
        if (!cacheAll) {
            builder = Glide.with(recycleImageView.getContext()).load(resourceUrl).asBitmap().listener(mRequestListener)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
        }else {
            builder = Glide.with(recycleImageView.getContext()).load(resourceUrl).asBitmap().listener(mRequestListener)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
        }
        if (null != transformation) {
            // Glide 3 request builders change themselves and return this, so these calls need no
            // reassignment.
            builder.transform(transformation);
        }
        // The bitmap is set in one step, with no transition from the placeholder.
        builder.dontAnimate();
        // The error image appears after a failed load and the placeholder appears while the
        // request runs. An id of zero or below leaves that slot unset.
        if (imageBlank > 0) {
            builder.error(imageBlank);
        }
        if (imageLoading > 0) {
            builder.placeholder(imageLoading);
        }

        /* set listener */
        builder.into(new BitmapImageViewTarget(recycleImageView) {
            @Override
            public void setResource(Bitmap imageCanvas) {
                // isCircle is captured from the enclosing method. setCircular(true) makes the
                // drawable draw the bitmap clipped to a circle.
                if (isCircle) {
                    RoundedBitmapDrawable roundedBitmapDrawable = 
                        RoundedBitmapDrawableFactory.create(recycleImageView.getResources(), imageCanvas);
                    roundedBitmapDrawable.setCircular(true);
                    safeSetImageView(recycleImageView,roundedBitmapDrawable);
                } else {
                    recycleImageView.setImageBitmap(imageCanvas);
                }
                if (responseListener != null) {
                    // The listener receives the decoded bitmap itself, not the circular wrapper.
                    responseListener.onResponse(imageCanvas);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                AppLogger.debug(TAG, "onLoadFailed:" + e);
                // For circular images the failure picture is always R.mipmap.ic_launcher, decoded
                // here, so imageBlank appears only for square images. errorDrawable is null when
                // no imageBlank was set, which clears the view.
                if (isCircle) {
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
                        recycleImageView.getResources(), 
                        BitmapFactory.decodeResource(recycleImageView.getResources(), R.mipmap.ic_launcher));
                    roundedBitmapDrawable.setCircular(true);
                    safeSetImageView(recycleImageView,roundedBitmapDrawable);
                } else {
                    safeSetImageView(recycleImageView, errorDrawable);
                }
                if (responseErrorListener != null) {
                    // The error listener runs only after the view has been updated.
                    responseErrorListener.onErrorResponse(e);
                }

            }
        });
    }

	public void loadImage(String url, ImageView imageView, int width, int height,
                          int errorPicture, int loadingPicture) {
		// Wraps width and height in an ImageConfig for the shared loader. There is no disk cache
		// and no circle clipping.
		loadImage(url, imageView, new ImageConfig(width, height), errorPicture,
                loadingPicture, null,null, false, null, false);
	}
    /**
     * 拉取图片资源
     * @param url
     */
    public void loadImage(Context context,final String url,final ResponseListener responseListener) {
        // An empty url returns without calling the listener, unlike the view-based loader, which
        // reports null.
        if (EmptyUtil.isEmpty(url)) {
            return;
        }
        BitmapTypeRequest builder = Glide.with(context).load(url).asBitmap();


        // No view is involved, so the only lifecycle binding is Glide.with(context). Only
        // onResourceReady is overridden, so the listener hears only of success.
        builder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                if (responseListener != null) {
                    responseListener.onResponse(bitmap);
                }
            }
        });
    }


    /**
     * Hands the bitmap to Glide's pool for reuse. The caller must stop drawing or reading it
     * afterwards, because the pool may give it to another decode.
     */
    public void put(Bitmap bitmap){
        if (bitmapPool!=null){
            bitmapPool.put(bitmap);
        }
    }

    /**
     * 单例
     * @return
     */
    public static synchronized ImageManager instance() {
        // Because the method is synchronized, the null check and the creation are atomic, and
        // first calls from several threads still share one object.
        if (null == mInstance) {
            mInstance = new ImageManager();
        }
        return mInstance;
    }
	
	/**
	 * The suffix check is case-sensitive. "a.PNG" and "a.png?x=1" both return false, and null
	 * returns false.
	 */
	public static boolean isPng(String url) {
		if (url != null && url.endsWith(".png")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Same rule as isPng for ".jpg" only, so "a.jpeg" returns false.
	 */
	public static boolean isJpg(String url) {
		if (url != null && url.endsWith(".jpg")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Same rule as isPng for the ".gif" suffix.
	 */
	public static boolean isGif(String url) {
	    if (url != null && url.endsWith(".gif")) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * target must not be null. View.setBackground needs API level 16 or above.
	 */
	public static void setBackground(View target, Drawable draw) {
        target.setBackground(draw);
	}
	/**
	 * 异步加载背景
	 * @param defaultDrawableRes
	 * @param url
	 * @param window
	 */
	public void loadBackgroundResource(final int defaultDrawableRes,String url,
            final Window window) {

        // Zero is rejected because defaultDrawableRes is the model that is actually loaded.
        if (null == window || 0 == defaultDrawableRes) {
            return;
        }
        if ( null != window.getContext()) {
            if (window.getContext() instanceof Activity) {
                if (((Activity)window.getContext()).isFinishing()||
                        ((Activity)window.getContext()).isDestroyed()) {
                    return;
                }
            }

            // The request always loads defaultDrawableRes. The url only becomes a StringSignature,
            // so each distinct url gets its own cache key for the same resource.
            DrawableTypeRequest builder = Glide.with(window.getContext()).load(defaultDrawableRes);
            builder.crossFade().signature(new StringSignature(url));

            builder.into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable drawable,
                                            GlideAnimation<? super GlideDrawable> glideAnimation) {

                    // On success the drawable's current state becomes the window background. A
                    // null drawable falls back to setting defaultDrawableRes directly.
                    if (drawable != null) {
                        window.setBackgroundDrawable(drawable.getCurrent());
                    } else {
                        window.setBackgroundDrawableResource(defaultDrawableRes);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // On failure the window gets the resource directly, without going through
                    // Glide.
                    window.setBackgroundDrawableResource(defaultDrawableRes);
                }

            });
        }
	}

    /**
     * context chooses Glide's request manager, while imageView's own context is the one checked
     * for a finishing Activity. The two may differ. model can be any Glide model, such as a URL, a
     * resource id or a file.
     */
    public void loadGif(Context context, Object model, ImageView imageView) {
        if(null == imageView){
            return;
        }
        if (imageView.getContext() instanceof Activity) {
            if (((Activity)imageView.getContext()).isFinishing()||
                    ((Activity)imageView.getContext()).isDestroyed()) {
                return;
            }
        }
        // SOURCE keeps the original download on disk and stores no transformed result.
        Glide.with(context).load(model).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    public void loadImageBackgroundResource(String url,final View view,ImageConfig imageConfig,
                                   final int defaultRes) {
        // A null view or a finishing or destroyed Activity means nothing is requested.
        if (view == null) {
            return;
        }
        if (view.getContext() instanceof Activity) {
            if (((Activity)view.getContext()).isFinishing()||
                    ((Activity)view.getContext()).isDestroyed()) {
                return;
            }
        }

        DrawableTypeRequest builder = Glide.with(view.getContext()).load(url);

        builder.crossFade();

        if (defaultRes > 0) {
            builder.error(defaultRes);
        }

        builder.into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable drawable,
                                        GlideAnimation<? super GlideDrawable> glideAnimation) {
                // The image becomes the view's background, not its content.
                setBackground(view, drawable.getCurrent());
            }
        });
    }
    /**
     * Pauses every request started through Glide.with(context), which is that context's request
     * manager, until resume is called with the same context. The IllegalArgumentException that
     * Glide raises for a destroyed Activity is logged, not rethrown.
     */
    public void pause(Context context) {
        if (context != null) {
            if (context instanceof Activity) {
                if (((Activity)context).isFinishing()||
                        ((Activity)context).isDestroyed()) {
                    return;
                }
            }
            try {
                Glide.with(context).pauseRequests();
            } catch (IllegalArgumentException e) {
                AppLogger.error(TAG,"Glide pause = " + e.toString());
            }
        }
    }

    /**
     * Mirrors pause. Pass the same context so that the same request manager resumes its requests.
     */
    public void resume(Context context) {
        if (context != null) {

            if (context instanceof Activity) {
                if (((Activity)context).isFinishing()||
                        ((Activity)context).isDestroyed()) {
                    return;
                }
            }
            try {
                Glide.with(context).resumeRequests();
            } catch (IllegalArgumentException e) {
                AppLogger.error(TAG,"Glide resume = " + e.toString());
            }

        }
    }

    /**
     * Same flow as the ten-argument loadImage, but Glide is bound to the given activity and that
     * activity is the one checked. Results are set on the view directly, without the try/catch in
     * safeSetImageView.
     */
    public void loadImageByContext(Activity activity, String url, ImageView imageView, ImageConfig imageConfig, int imageBlank, int imageLoading, ResponseListener responseListener, ResponseErrorListener responseErrorListener, boolean cacheAll, BitmapTransformation transformation, boolean isCircle) {
        if (null == imageView) {
            return;
        }

        if (activity == null) {
            return;
        }

        if (activity.isFinishing()||
                activity.isDestroyed()) {
            return;
        }

        // Same fallback order as loadImage: the loading image, then the blank image, and otherwise
        // the listener receives null.
        Object resourceUrl = url;
        if (EmptyUtil.isEmpty(url)) {
            if (imageLoading > 0) {
                resourceUrl = imageLoading; //URL为NULL ,直接返回加载图
            } else if (imageBlank > 0) {
                resourceUrl = imageBlank;
            } else {
                AppLogger.error(TAG, "loadImageByContext url is empty and blankbitmap <=0 && loadingbitmap <= 0  无法显示  return");
                if (responseListener != null) {
                    responseListener.onResponse(null);
                }
                return;
            }

        }

        /* build request */
        BitmapRequestBuilder builder = null;
        if (!cacheAll) {
            builder = Glide.with(activity).load(resourceUrl).asBitmap().listener(mRequestListener)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
        }else {
            builder = Glide.with(activity).load(resourceUrl).asBitmap().listener(mRequestListener)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
        }
        if (null != transformation) {
            builder.transform(transformation);
        }
        builder.dontAnimate();
        if (imageBlank > 0) {
            builder.error(imageBlank);
        }
        if (imageLoading > 0) {
            builder.placeholder(imageLoading);
        }

        /* set listener */
        builder.into(new BitmapImageViewTarget(imageView) {
            @Override
            public void setResource(Bitmap imageCanvas) {
                if (isCircle) {
                    RoundedBitmapDrawable roundedBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(imageView.getResources(), imageCanvas);
                    roundedBitmapDrawable.setCircular(true);
                    imageView.setImageDrawable(roundedBitmapDrawable);
                } else {
                    imageView.setImageBitmap(imageCanvas);
                }
                if (responseListener != null) {
                    responseListener.onResponse(imageCanvas);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                AppLogger.debug(TAG, "onLoadFailed:" + e);
                if (isCircle) {
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
                            imageView.getResources(),
                            BitmapFactory.decodeResource(imageView.getResources(), R.mipmap.ic_launcher));
                    roundedBitmapDrawable.setCircular(true);
                    imageView.setImageDrawable(roundedBitmapDrawable);
                } else {
                    imageView.setImageDrawable(errorDrawable);
                }
                if (responseErrorListener != null) {
                    responseErrorListener.onErrorResponse(e);
                }

            }
        });
    }

    /**
     * Accepts a String path or a positive Integer resource id. Anything else, such as null, zero,
     * a negative id or another type, falls back to defaultRes when it is positive. No callbacks,
     * placeholder or disk-cache setting are applied here.
     */
    public void loadLocalImage(Object resource, ImageView imageView, ImageConfig imageConfig, int defaultRes, boolean isCircle) {
        if (null == imageView) {
            return;
        }

        if (imageView.getContext() instanceof Activity) {
            if (((Activity) imageView.getContext()).isFinishing() ||
                    ((Activity) imageView.getContext()).isDestroyed()) {
                return;
            }
        }

        BitmapTypeRequest builder = null;

        if (resource instanceof String) {
            builder = Glide.with(imageView.getContext()).load((String) resource).asBitmap();
        }else if (resource instanceof Integer && (Integer) resource > 0){
            builder = Glide.with(imageView.getContext()).load((Integer) resource).asBitmap();
        }else {
            if (defaultRes > 0) {
                builder = Glide.with(imageView.getContext()).load(defaultRes).asBitmap();
            } else {
                AppLogger.error(TAG, "loadImageByContext url is empty and blankbitmap <=0 && loadingbitmap <= 0  无法显示  return");
                return;
            }
        }

        if (builder == null) {
            builder = Glide.with(imageView.getContext()).load("").asBitmap();
        }

        builder.dontAnimate();

        // defaultRes is also the error image, so a path that fails to load shows it. The -1 passed
        // by loadImageResource leaves it unset.
        if (defaultRes > 0) {
            builder.error(defaultRes);
        }

        /* set listener */
        builder.into(new BitmapImageViewTarget(imageView) {
            @Override
            public void setResource(Bitmap imageCanvas) {
                // This target reports to no listener and leaves failures to Glide's default
                // handling.
                if (isCircle) {
                    RoundedBitmapDrawable roundedBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(imageView.getResources(), imageCanvas);
                    roundedBitmapDrawable.setCircular(true);
                    imageView.setImageDrawable(roundedBitmapDrawable);
                } else {
                    imageView.setImageBitmap(imageCanvas);
                }
            }
        });
    }

    /**
     * 适用于速单背景
     * @param url
     * @param view
     * @param height
     * @param defaultRes
     */
    public void loadSpeedOrderBackgroundResource(String url,final View view,final int height,
			final int defaultRes) {
		// A null view or a finishing or destroyed Activity means nothing is requested.
		if (view == null) {
			return;
		}
		if (view.getContext() instanceof Activity) {
            if (((Activity)view.getContext()).isFinishing()||
                    ((Activity)view.getContext()).isDestroyed()) {
                return;
            }
        }
		
		DrawableTypeRequest builder = Glide.with(view.getContext()).load(url);
		
        builder.crossFade();

        if (defaultRes > 0) {
            builder.error(defaultRes);
        }

        builder.into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                // Assumes the loaded drawable's current frame is a GlideBitmapDrawable; any other type throws
                // ClassCastException.
                Bitmap bitmap = ((GlideBitmapDrawable)drawable.getCurrent()).getBitmap();
                // Keeps only the top rows: the kept height is the smaller of height and the
                // bitmap's height. Example: a 720x1280 bitmap with height 400 keeps the top
                // 720x400. With height 2000, all 1280 rows are kept.
                int heightTmp = height;
                if (bitmap.getHeight() < heightTmp) {
                    heightTmp = bitmap.getHeight();
                }
                // Bitmap.createBitmap rejects a zero or negative height, so callers must pass
                // height above zero.
                Bitmap modifiedBitmap
                        = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), heightTmp);

                BitmapDrawable drawableTmp = new BitmapDrawable(modifiedBitmap);

				// The cropped copy replaces any earlier background of the view.
				setBackground(view, drawableTmp);
            }
		});
		
	}

    /**
     * 捕获异常的setImageDrawable
     *
     */
    public void safeSetImageView(ImageView imageView,Drawable drawable)
    {
        // Any exception from setImageDrawable is caught and logged, so a bad drawable cannot end a
        // Glide callback. Within this class only the ten-argument loadImage uses it.
        try {
            imageView.setImageDrawable(drawable);
        } catch (Exception e) {
            AppLogger.error(TAG, "safeSetImageView error=" + e.getMessage());
        }
    }
}
