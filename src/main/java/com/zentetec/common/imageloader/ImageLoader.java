/*
 * Wraps Glide requests in static helpers that load a url, local path or resource uri into an
 * ImageView, or hand the result to an OnLoadBitmapListener. The loadImage overloads fill in
 * defaults and funnel into a few builders: one is bound to the application context from
 * ComponentContext, and the others to a caller's Activity or Context. loadImageOnly keeps its
 * listeners in the shared mListener list, held weakly and keyed by url, and notifyListener passes
 * each finished bitmap to them until removeListener drops an entry. The memory helpers forward to
 * the Glide singleton.
 */
package com.zentetec.common.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.log.DLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 
 * Title : ImageLoader Classes<br>
 * Description : 主要提供图片的加载
 * 
 */
public class ImageLoader {

	public static final String RESOURCE_PREFIX = "android.resource://";

	/**
	 * Filled by loadImageOnly. Because it is copy-on-write, removeListener can delete entries
	 * while notifyListener iterates, since each loop walks a snapshot; within this class entries
	 * leave only through removeListener.
	 */
	public static CopyOnWriteArrayList<BitmapLoadListener> mListener = new CopyOnWriteArrayList<BitmapLoadListener>();

	/**
	 * Full disk caching plus a default placeholder; applied only by loadImage(Context, String,
	 * ImageView).
	 */
	private static RequestOptions options = new RequestOptions()
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.placeholder(com.zentetec.common.R.drawable.default_image);

	public static void loadImage(String url, ImageView imgView) {
		loadImage(url, -1, imgView);
	}

	public static void loadImage(String url, ImageView imgView, int width,
			int height) {
		loadImage(url, -1, imgView, width, height);
	}

	public static void loadImage(String url, int lowResId, ImageView imgView) {
		loadImage(url, lowResId, imgView, Priority.LOW);
	}

	public static void loadImage(String url, int lowResId, ImageView imgView,
			int width, int height) {
		loadImage(url, lowResId, imgView, Priority.LOW, width, height);
	}

	public static void loadImage(String url, int lowResId, ImageView imgView,
			Priority priority) {
		// Integer.MIN_VALUE for both sizes equals Glide's Target.SIZE_ORIGINAL, so the image is
		// decoded at its own size instead of the view's.
		loadImage(url, lowResId, imgView, priority, null, Integer.MIN_VALUE,
				Integer.MIN_VALUE);
	}


	public static void loadImage(String url, int lowResId, ImageView imgView,
			Priority priority, int width, int height) {
		loadImage(url, lowResId, imgView, priority, null, width, height);
	}

	/**
	 * 加载图片的方式
	 * 
	 * @param url
	 *            图片的地址，可是网站地址，可以是本地SD卡地址
	 * @param lowResId
	 *            低分辨率占位id
	 * @param imgView
	 *            需要加载图片的视图
	 */
	public static void loadImage(String url, int lowResId, ImageView imgView,
			Priority priority, RequestListener requestListener, int width,
			int height) {
		// Bound to the application context, so no Activity lifecycle pauses or clears this
		// request.
		GlideApp.with(ComponentContext.getContext()).load(url)
				.override(width, height).priority(priority)
				.placeholder(lowResId).listener(requestListener).into(imgView);
	}

	public static void loadImage(Activity context, String url, int lowResId,
			ImageView imgView) {
		loadImage(context, url, lowResId, imgView, null);
	}

	public static void loadImage(Activity context, String url, int lowResId,
			ImageView imgView, OnLoadBitmapListener listener) {
		// Any exception while building the request, such as Glide refusing an Activity that is
		// already destroyed, is dropped and the view keeps what it shows.
		try {
			GlideApp.with(context).load(url)
					.placeholder(lowResId).listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(GlideException e, Object model,
								Target<Drawable> target, boolean isFirstResource) {
							// Failure reaches the listener as null through the same callback as
							// success; returning false here and below lets Glide still update
							// imgView as usual.
							if (listener != null) {
								listener.onLoadBitmapFinish(null);
							}
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model,
													  Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							if (listener != null) {
								listener.onLoadBitmapFinish(resource);
							}
							return false;
						}
					}).into(imgView);
		} catch (Exception e) {
		}

	}

	public static void loadImageWithThumbnail(Activity context, String url,
			int lowResId, ImageView imgView,
			 ImageLoader.OnLoadBitmapListener listener) {
		try {
			// thumbnail(0.1f) also loads a copy at a tenth of the target size, shown until the
			// full image arrives; fitCenter keeps the aspect ratio.
			GlideApp.with(context).load(url)
					.fitCenter()
					.placeholder(lowResId)
					.thumbnail(0.1f)
					.listener(new RequestListener<Drawable>() {

						@Override
						public boolean onLoadFailed(GlideException e, Object model,
								Target<Drawable> target, boolean isFirstResource) {
							if (listener != null) {
								listener.onLoadBitmapFinish(null);
							}
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model,
								Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							if (listener != null) {
								listener.onLoadBitmapFinish(resource);
							}
							return false;
						}

					}).into(imgView);
		} catch (Exception e) {
		}

	}

	public static void loadImage(Activity activity, String url, int placeHolder, ImageView imageView, boolean bCache) {
		try {
			// When bCache is true only the cache is read. If the url was never cached, the load
			// fails and the placeholder stays.
			GlideApp.with(activity).load(url).placeholder(placeHolder).onlyRetrieveFromCache(bCache).into(imageView);
		} catch (Exception e) {
		}
	}

	public interface OnLoadBitmapListener {
		public void onLoadBitmapFinish(Object drawable);
	}

	/**
	 * The anonymous target holds listener directly, so the callback comes even if the caller keeps
	 * no other reference, unlike loadImageOnly. SimpleTarget defaults to Target.SIZE_ORIGINAL, so
	 * the full bitmap is decoded.
	 */
	public static void loadImageOnlyStrongRef(Activity activity, String url,
			final OnLoadBitmapListener listener) {
		try {
			GlideApp.with(activity).asBitmap()
					.load(url).into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
							if (listener != null) {
								listener.onLoadBitmapFinish(resource);
							}
						}

						@Override
						public void onLoadFailed(Drawable errorDrawable) {
							if (listener != null) {
								listener.onLoadBitmapFinish(null);
							}
						}
					});

		} catch (Exception e) {
		}

	}

	/**
	 * Holds the listener weakly, so being registered in mListener alone does not keep it alive.
	 */
	static private class BitmapLoadListener {
		String mUrl;
		WeakReference<OnLoadBitmapListener> mListener;

		public BitmapLoadListener(String url, OnLoadBitmapListener listener) {
			mUrl = url;
			mListener = new WeakReference<OnLoadBitmapListener>(listener);
		}
	}

	public static void loadImageOnly(android.content.Context context,
			String url, final OnLoadBitmapListener listener) {
		final String finalUrl = url;
		try {
			// Registration comes before the load so notifyListener can find it by url. Because
			// matching is by url, every listener registered for that url is called when any load
			// of it ends, including a load started with a null listener.
			if (listener != null) {
				mListener.add(new BitmapLoadListener(finalUrl, listener));
			}

			GlideApp.with(context).asBitmap()
					.load(url).into(new SimpleTarget<Bitmap>() {

						@Override
						public void onLoadFailed(Drawable errorDrawable) {
							notifyListener(finalUrl, null);
						}

						@Override
						public void onResourceReady(Bitmap resource,
								Transition<? super Bitmap> transition) {
							notifyListener(finalUrl, resource);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String resourceId2String(Context context, int resId) {
		return RESOURCE_PREFIX + context.getPackageName() + '/' + resId;
	}

	public static void downloadImageFile(Context context, String url) {
		// downloadOnly fetches the source into Glide's disk cache; submit starts it without a
		// target and the returned future is dropped, so the call returns at once and no one is
		// told when it ends.
		GlideApp.with(context).downloadOnly()
				.load(url).submit();
	}

	private static void notifyListener(String url, Bitmap bitmap) {

		// Entries whose listener has been collected are skipped but stay in the list.
		for (BitmapLoadListener listener : mListener) {
			if (listener.mUrl.equals(url)) {
				OnLoadBitmapListener l = listener.mListener.get();
				if (l != null) {
					l.onLoadBitmapFinish(bitmap);
				}
			}
		}
	}

	public static void removeListener(OnLoadBitmapListener listener) {
		// Compares by identity with the weakly held listener and removes only the first match;
		// other entries for the same listener remain.
		for (BitmapLoadListener l : mListener) {
			if (l.mListener.get() == listener) {
				mListener.remove(l);
				break;
			}
		}
	}

	public static void clearMemoryCache() {
		Glide.get(ComponentContext.getContext()).clearMemory();
	}

	public static void onTrimMemroy(int level) {
		Glide.get(ComponentContext.getContext()).onTrimMemory(level);
	}

	public static void onLowMemory() {
		clearMemoryCache();
	}

	/**
	 * Shows the video frame at timeUs (microseconds) of the local video at path.
	 */
	public static void loadVideoThumbByTime(Context context, String path, ImageView imgView, long timeUs) {
		GlideApp.with(context).load(path).apply(RequestOptions.frameOf(timeUs)).into(imgView);
	}

	public static void loadImage(Context context, String url, ImageView imgView) {
		DLog.i("ccc","url:"+url);
		// Uses Glide rather than GlideApp, with the shared options; the url log prints only in
		// debuggable builds, since DLog checks that.
		Glide.with(context).load(url).apply(options).into(imgView);
	}

}
