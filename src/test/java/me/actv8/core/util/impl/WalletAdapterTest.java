/*
 * Exercises WalletAdapter with an in-memory MediaPoolInterface that records each requested URL and
 * answers at once with a 2x2 bitmap, so thumbnails load without a network. offer() builds wallet
 * entries with chosen dates, expiry and one category header. adapter() wraps them in a
 * WalletAdapter with fixed layouts, a binder that writes title, period and promotion text, and the
 * suffix and status strings. Tests check row layout, ordering, texts, thumbnail binding and
 * filtering by text and category.
 */
package me.actv8.core.util.impl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.actv8.core.classes.DigitalOfferLight;
import me.actv8.example.R;
import module.MediaPool.AbstractResource;
import module.MediaPool.MediaPool;
import module.MediaPool.MediaPoolInterface;

@RunWith(RobolectricTestRunner.class)
public class WalletAdapterTest {
	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000.
	 */
	static final long DAY = 86400000L;
	final Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
	final List<String> loaded = new ArrayList<String>();
	final MediaPoolInterface<Context, Bitmap, Object> pool = new MediaPoolInterface<Context, Bitmap, Object>() {
		public void init(Context c, Object cache) {}
		// Calls the listener synchronously and records the URL first, so loaded shows the order in
		// which rows asked for images.
		public void loadImage(String url, OnResourceLoadedListener<Bitmap> l) {
			loaded.add(url);
			l.onResourceLoaded(new AbstractResource<Bitmap>(bitmap, url) {});
		}
	};

	/**
	 * The thumbnail URL is built from the title, so a recorded URL names the row that requested
	 * it.
	 */
	static DigitalOfferLight offer(String title, long added, long expires, String category) {
		DigitalOfferLight o = new DigitalOfferLight();
		o.setTitle(title);
		o.setPromotionWalletAddedDate(added);
		o.setExpiredTime(expires);
		o.setHeaders(Collections.singletonMap("", category));
		o.setThumbnailUrl("http://img/" + title);
		return o;
	}

	WalletAdapter adapter(String constraint, String category, WalletAdapter.OrderType order, List<DigitalOfferLight> wallet) {
		// Receives the row view, the offer and the already formatted period and promotion texts.
		WalletAdapter.WalletResourceAdapter bind = (view, offer, period, promotion) -> {
			((TextView) view.findViewById(R.id.wallet_title)).setText(offer.getTitle());
			((TextView) view.findViewById(R.id.wallet_period)).setText(period);
			((TextView) view.findViewById(R.id.wallet_promotion)).setText(promotion);
		};
		return new WalletAdapter(RuntimeEnvironment.getApplication(), constraint, R.layout.wallet_item,
				R.layout.wallet_last_item, R.layout.wallet_separator_active, R.layout.wallet_separator_expired, bind, pool,
				wallet, category, "w", new MediaPoolInterface.ImageResource(R.id.wallet_thumbnail, R.drawable.placeholder),
				null, order, " days", "over", "running");
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void groupsActiveThenExpiredInOrderWithTexts() {
		long now = System.currentTimeMillis();
		// "old" has expiry 0 and still counts as active; "gone" expired a second ago; "new" runs
		// one more day.
		List<DigitalOfferLight> wallet = new ArrayList<DigitalOfferLight>(Arrays.asList(
				offer("old", now - 3 * DAY, 0, "food"), offer("gone", now - DAY, now - 1000, "food"),
				offer("new", now - DAY, now + DAY, "food")));
		WalletAdapter a = adapter(null, null, WalletAdapter.OrderType.NEWEST_FIRST, wallet);
		// Six rows: active separator, new, old, expired separator, gone, and a closing row.
		// NEWEST_FIRST puts new, added a day ago, above old, added three days ago.
		assertEquals(6, a.getCount());
		assertNull(a.getItem(0));
		assertEquals("new", a.getItem(1).getTitle());
		assertEquals("old", a.getItem(2).getTitle());
		assertNull(a.getItem(3));
		assertEquals("gone", a.getItem(4).getTitle());
		// The closing row cannot be selected.
		assertFalse(a.isEnabled(5));
		View row = a.getView(2, null, null);
		// old was added three days ago, giving "3" plus the " days" suffix.
		assertEquals("3 days", text(row, R.id.wallet_period));
		assertEquals("running", text(row, R.id.wallet_promotion));
		assertEquals("over", text(a.getView(4, null, null), R.id.wallet_promotion));
		shadowOf(Looper.getMainLooper()).idle();
		// getView(2) was the first row bound, so its thumbnail URL was requested first.
		assertEquals("http://img/old", loaded.get(0));
		assertSame(bitmap, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.wallet_thumbnail)).getDrawable()).getBitmap());

		assertEquals("old", adapter(null, null, WalletAdapter.OrderType.OLDEST_FIRST, wallet).getItem(1).getTitle());
		wallet.add(offer("later", now, 0, "drinks"));
		a.notifyDataSetChanged();
		// After notifyDataSetChanged the adapter sees the entry added to the same list and sorts
		// it first, since it was added just now.
		assertEquals("later", a.getItem(1).getTitle());

		// a name without a scheme is the media server's, whatever its first letter
		MediaPool.setMediaServerAddress("http://media/");
		a.getItem(1).setThumbnailUrl("home.png");
		a.getView(1, null, null);
		// Reset right after use, so other tests see no media server address.
		MediaPool.setMediaServerAddress(null);
		assertEquals("http://media/home.png", loaded.get(loaded.size() - 1));
	}

	@Test
	public void filtersByConstraintAndCategory() {
		// Dates of 1, 2 and 3 ms with expiry 0 keep all three entries in the active group.
		List<DigitalOfferLight> wallet = Arrays.asList(offer("Pizza Two", 1, 0, "food"), offer("Cola", 2, 0, "drinks"),
				offer("pizza slice", 3, 0, "drinks"));
		WalletAdapter a = adapter("PIZZA", "drinks", WalletAdapter.OrderType.NEWEST_FIRST, wallet);
		// Only "pizza slice" matches both the text, case aside, and the category: separator, one
		// offer and the closing row make 3.
		assertEquals(3, a.getCount());
		assertEquals("pizza slice", a.getItem(1).getTitle());
		// An empty text keeps both drinks entries, 4 rows minus separator and closing row.
		assertEquals(2, adapter("", "drinks", WalletAdapter.OrderType.NEWEST_FIRST, wallet).getCount() - 2);
		// With no match only the closing row remains, so an empty group gets no separator.
		assertEquals(1, adapter(null, "none", WalletAdapter.OrderType.NEWEST_FIRST, wallet).getCount());
	}
}
