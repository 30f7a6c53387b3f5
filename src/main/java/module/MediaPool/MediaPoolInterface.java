package module.MediaPool;

/**
 * A pool of media (images) fetched by URL and kept in a cache.
 * C: the context, B: the image type, L: the cache.
 */
public interface MediaPoolInterface<C, B, L> {

	void init(C context, L cache);

	/** Fetches the image in the background into the cache (at once if cached) and tells the listener. */
	void loadImage(String url, OnResourceLoadedListener<B> listener);

	interface OnResourceLoadedListener<B> {
		void onResourceLoaded(AbstractResource<B> resource);

		void onResourceError(String url);
	}

	/** Where an image goes in a list item: the view's id and the drawable shown until it is loaded. */
	class ImageResource {
		private final int viewId;
		private final int defaultImageId;

		public ImageResource(int viewId, int defaultImageId) {
			this.viewId = viewId;
			this.defaultImageId = defaultImageId;
		}

		public int getViewId() {
			return viewId;
		}

		public int getDefaultImageId() {
			return defaultImageId;
		}
	}
}
