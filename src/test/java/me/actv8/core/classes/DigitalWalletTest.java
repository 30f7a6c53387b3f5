/*
 * Robolectric tests for DigitalWallet. They check that an update from a wallet owned by a
 * different User is refused and leaves the contents intact. They also check that listeners hear of
 * each delete, update, add and batch add with the source, the count and the first offer of that
 * change. Duplicate adds and deletes of unknown ids change nothing and tell no one. An update from
 * another source is ignored. Helper wallets are filled by writing offers and their light parts
 * directly into both lists, keeping the two lists parallel without notifying anyone.
 */
package me.actv8.core.classes;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DigitalWalletTest {
    private final User user = new User();
    private final List<String> told = new ArrayList<>();

    private static DigitalOffer offer(String id) {
        DigitalOffer o = new DigitalOffer();
        o.setOfferId(id);
        o.setOfferInfoLight(new DigitalOfferLight());
        return o;
    }

    private DigitalWallet wallet(String source, User owner, DigitalOffer... offers) {
        DigitalWallet w = new DigitalWallet(source, owner);
        for (DigitalOffer o : offers) {
            w.offers.add(o);
            w.offersLight.add(o.getOfferInfoLight());
        }
        return w;
    }

    @Test
    public void updateFromAnotherUserIsRefused() throws Exception {
        DigitalWallet w = wallet("main", user, offer("a"));
        try {
            // A fresh User counts as a different owner, so the update throws.
            w.updateWallet(wallet("main", new User(), offer("b")));
            fail();
        } catch (Exception expected) {
        }
        assertEquals("a", w.getWalletItem(0).getOfferId());
    }

    @Test
    public void listenerIsToldOfUpdateAddAndDelete() throws Exception {
        DigitalWallet w = wallet("main", user, offer("old"));
        // Each notification is recorded as source, change count and first offer id, for example
        // "main2a".
        w.addOnWalletChangedListener((src, size, list) -> told.add(src + size + list.get(0).getOfferId()));
        // Deleting works before any update and is reported as "main1old".
        w.deleteItem(offer("old")); // before any update
        w.updateWallet(wallet("main", user, offer("a"), offer("b")));
        assertEquals(2, w.getWalletSize());
        assertEquals("a", w.getWalletItem(0).getOfferId());
        // An index past the end gives null rather than throwing.
        assertNull(w.getWalletItem(2));

        w.addItem(offer("c"));
        // Adding an id the wallet already holds changes nothing and notifies no one.
        w.addItem(offer("a"));
        assertEquals(3, w.getWalletSize());
        w.deleteItem(offer("b"));
        // An unknown id changes nothing and notifies no one.
        w.deleteItem(offer("zz"));
        assertEquals(2, w.getWalletSize());
        assertEquals(2, w.getLightList().size());
        assertEquals("c", w.getWalletItem(1).getOfferId());
        // A batch add notifies once, reporting two changes and the first offer: "main2d".
        w.addItems(java.util.Arrays.asList(offer("d"), offer("e")));
        assertEquals(4, w.getWalletSize());
        // delete old, update, add c, delete b, add d and e: the listener hears each with its own changes
        assertEquals(List.of("main1old", "main2a", "main1c", "main1b", "main2d"), told);

        // another source's wallet leaves this one as it is
        w.updateWallet(wallet("other", user, offer("x")));
        // A wallet from another source neither changes this wallet nor triggers a notification.
        assertEquals(4, w.getWalletSize());
        assertEquals(5, told.size());

        w.clearWallet();
        assertEquals(0, w.getLightList().size());
    }
}
