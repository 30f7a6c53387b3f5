package me.actv8.core.util.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.actv8.core.classes.DigitalOfferLight;

import module.MediaPool.AbstractResource;
import module.MediaPool.MediaPoolInterface;
import module.MediaPool.MediaUtils;

/**
 * The wallet list: the wallet's offers that match the filter constraint (in title or subtitle) and the
 * category (a value of the offer's headers), active ones first, then expired ones, each part ordered by
 * the date the offer was added to the wallet; a separator layout before each part and the last-item
 * layout at the end (a layout id 0 leaves that row out). Rebuilt from the wallet on notifyDataSetChanged.
 */
public class WalletAdapter extends BaseAdapter {

	public enum OrderType {
		NEWEST_FIRST, OLDEST_FIRST
	}

	/** Binds an offer's texts into a view inflated from the item layout. */
	public interface WalletResourceAdapter {
		void bindOffer(View view, DigitalOfferLight offer, String periodSince, String promotionText);
	}

	private static final int TYPE_OFFER = 0, TYPE_SEPARATOR_ACTIVE = 1, TYPE_SEPARATOR_EXPIRED = 2, TYPE_LAST = 3;

	private final LayoutInflater inflater;
	private final Handler mainThread = new Handler(Looper.getMainLooper());
	private final String filterConstraint;
	private final int[] layouts;
	private final WalletResourceAdapter resAdapter;
	private final MediaPoolInterface<?, Bitmap, ?> mediaPool;
	private final List<DigitalOfferLight> wallet;
	private final String category;
	private final MediaPoolInterface.ImageResource thumbnailResource;
	private final MediaPoolInterface.ImageResource brandResource;
	private final OrderType order;
	private final String periodSincePostfix;
	private final String noDuringPromotionText;
	private final String duringPromotionText;
	// each row: a DigitalOfferLight or the Integer type of a separator / last row
	private final List<Object> rows = new ArrayList<Object>();

	public WalletAdapter(Context context, String filterConstraint, int layoutId, int layoutLastItemId,
			int layoutSeparatorActive, int layoutSeparatorExpired, WalletResourceAdapter resAdapter,
			MediaPoolInterface<?, Bitmap, ?> mediaPool, List<DigitalOfferLight> wallet, String category,
			String source, MediaPoolInterface.ImageResource thumbnailResource,
			MediaPoolInterface.ImageResource brandResource, OrderType order, String periodSincePostfix,
			String noDuringPromotionText, String duringPromotionText) {
		this.inflater = LayoutInflater.from(context);
		this.filterConstraint = filterConstraint;
		this.layouts = new int[] { layoutId, layoutSeparatorActive, layoutSeparatorExpired, layoutLastItemId };
		this.resAdapter = resAdapter;
		this.mediaPool = mediaPool;
		this.wallet = wallet;
		this.category = category;
		this.thumbnailResource = thumbnailResource;
		this.brandResource = brandResource;
		this.order = order;
		this.periodSincePostfix = periodSincePostfix;
		this.noDuringPromotionText = noDuringPromotionText;
		this.duringPromotionText = duringPromotionText;
		buildRows();
	}

	private boolean matches(DigitalOfferLight offer) {
		if (category != null && category.length() > 0
				&& (offer.getHeaders() == null || !offer.getHeaders().containsValue(category)))
			return false;
		if (filterConstraint == null || filterConstraint.length() == 0)
			return true;
		String c = filterConstraint.toLowerCase(Locale.ROOT);
		return (offer.getTitle() != null && offer.getTitle().toLowerCase(Locale.ROOT).contains(c))
				|| (offer.getSubTitle() != null && offer.getSubTitle().toLowerCase(Locale.ROOT).contains(c));
	}

	private static boolean isExpired(DigitalOfferLight offer) {
		return offer.getExpiredTime() > 0 && offer.getExpiredTime() < System.currentTimeMillis();
	}

	private void buildRows() {
		rows.clear();
		List<DigitalOfferLight> active = new ArrayList<DigitalOfferLight>();
		List<DigitalOfferLight> expired = new ArrayList<DigitalOfferLight>();
		if (wallet != null)
			for (DigitalOfferLight offer : new ArrayList<DigitalOfferLight>(wallet))
				if (offer != null && matches(offer))
					(isExpired(offer) ? expired : active).add(offer);
		Comparator<DigitalOfferLight> byAdded = new Comparator<DigitalOfferLight>() {
			@Override
			public int compare(DigitalOfferLight a, DigitalOfferLight b) {
				int c = Long.compare(a.getPromotionWalletAddedDate(), b.getPromotionWalletAddedDate());
				return order == OrderType.NEWEST_FIRST ? -c : c;
			}
		};
		Collections.sort(active, byAdded);
		Collections.sort(expired, byAdded);
		addPart(TYPE_SEPARATOR_ACTIVE, active);
		addPart(TYPE_SEPARATOR_EXPIRED, expired);
		if (layouts[TYPE_LAST] != 0)
			rows.add(TYPE_LAST);
	}

	private void addPart(int separatorType, List<DigitalOfferLight> offers) {
		if (offers.isEmpty())
			return;
		if (layouts[separatorType] != 0)
			rows.add(separatorType);
		rows.addAll(offers);
	}

	@Override
	public void notifyDataSetChanged() {
		buildRows();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	/** The offer at the position, null for a separator or the last row. */
	@Override
	public DigitalOfferLight getItem(int position) {
		Object row = rows.get(position);
		return row instanceof DigitalOfferLight ? (DigitalOfferLight) row : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		Object row = rows.get(position);
		return row instanceof DigitalOfferLight ? TYPE_OFFER : (Integer) row;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_OFFER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view = convertView != null ? convertView : inflater.inflate(layouts[type], parent, false);
		if (type != TYPE_OFFER)
			return view;
		DigitalOfferLight offer = getItem(position);
		resAdapter.bindOffer(view, offer, periodSince(offer),
				isExpired(offer) ? noDuringPromotionText : duringPromotionText);
		showImage(view, thumbnailResource, offer.getThumbnailUrl());
		showImage(view, brandResource, offer.getFromImg());
		return view;
	}

	// days since the offer was added to the wallet, with the postfix; null when the date is not known
	private String periodSince(DigitalOfferLight offer) {
		if (offer.getPromotionWalletAddedDate() <= 0)
			return null;
		long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - offer.getPromotionWalletAddedDate());
		return days + periodSincePostfix;
	}

	// the default image at once, then the media pool's image for the URL if the view still shows this URL
	private void showImage(View item, MediaPoolInterface.ImageResource resource, String resName) {
		if (resource == null)
			return;
		final ImageView image = item.findViewById(resource.getViewId());
		if (image == null)
			return;
		image.setImageResource(resource.getDefaultImageId());
		final String url = MediaUtils.getMediaServerUrl(resName);
		image.setTag(url);
		if (url == null || mediaPool == null)
			return;
		mediaPool.loadImage(url, new MediaPoolInterface.OnResourceLoadedListener<Bitmap>() {
			@Override
			public void onResourceLoaded(final AbstractResource<Bitmap> resource) {
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(image.getTag()) && resource.getResource() != null)
							image.setImageBitmap(resource.getResource());
					}
				});
			}

			@Override
			public void onResourceError(String url) {
			}
		});
	}
}
