/*
 * Parses hand-written JSON answers with the backend Gson and adapts them into DigitalWallet and
 * DigitalOffer objects, covering wallet, catch-history and promotion answers. The tests check how
 * instances become separate offers, how each answer type treats deleted entries, which offer class
 * is created, and how fields arriving as object, string, array or null are read.
 */
package module.session.objects;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import java.util.List;
import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.DigitalWallet;
import me.actv8.core.classes.User;
import me.actv8.core.classes.impl.DigitalOfferXT;
import module.session.postdata.AbstractPostData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Hidden strings decode to "": the main wallet is the type "", media and header keys are "",
// and the instances' date pattern is "", which parses no date.
@RunWith(RobolectricTestRunner.class)
public class ServerAnswerTest {
    /**
     * The same Gson the backend communication uses, so its parsing rules apply here.
     */
    private final Gson gson = AbstractPostData.getBackendCommunicationGson();
    private final User user = new User();

    /**
     * Replaces every single quote with a double quote, so the test JSON cannot hold a literal
     * apostrophe.
     */
    private static String j(String s) {
        return s.replace('\'', '"');
    }

    @Test
    public void walletAnswerLeavesOutDeletedAndCopiesEachInstance() {
        // p1 has two instances and p2 is deleted, so three offers are expected: p1 with code c0,
        // then one copy per instance with c1 and c2.
        GetWalletObjectRequest answer = gson.fromJson(j("{'wallet':[{'promotionId':'p1','title':'T1',"
                + "'promotionWalletAddedDate':'1500000000000','oneTimeRedeemCode':'c0','instances':["
                + "{'promotionWalletAddedDate':'1500000001000','oneTimeRedeemCode':'c1'},"
                + "{'promotionWalletAddedDate':'1500000002000','oneTimeRedeemCode':'c2'}]},"
                + "{'promotionId':'p2','deleted':true}],'PendingWallet':[{'promotionId':'p3'}]}"),
                GetWalletObjectRequest.class);
        DigitalWallet wallet = answer.adapt("", user, DigitalOffer.class);
        assertSame(user, wallet.getUser());
        assertEquals(3, wallet.getWalletSize());
        assertEquals(3, wallet.getLightList().size());
        String[] codes = {"c0", "c1", "c2"};
        for (int i = 0; i < 3; i++) {
            DigitalOffer offer = wallet.getWalletItem(i);
            assertEquals("p1", offer.getOfferId());
            assertEquals("T1", offer.getOfferInfoLight().getTitle());
            assertEquals(codes[i], offer.getUpc());
            // The light list holds the very light-info objects of the offers, in the same order.
            assertSame(offer.getOfferInfoLight(), wallet.getLightList().get(i));
        }
        // Each instance copy gets its own light info rather than sharing one.
        assertNotSame(wallet.getWalletItem(1).getOfferInfoLight(), wallet.getWalletItem(2).getOfferInfoLight());
        // the promotion keeps its own date; an instance's date does not parse with the hidden pattern
        assertEquals(1500000000000L, wallet.getWalletItem(0).getOfferInfoLight().getPromotionWalletAddedDate());
        assertEquals(0L, wallet.getWalletItem(1).getOfferInfoLight().getPromotionWalletAddedDate());

        // The "pending" type reads the PendingWallet list instead.
        List<DigitalOffer> pending = answer.adapt("pending", user, DigitalOffer.class).getWalletList();
        assertEquals(1, pending.size());
        assertEquals("p3", pending.get(0).getOfferId());
    }

    @Test
    public void catchHistoryAnswerKeepsDeletedAndAdaptsToTheOfferClass() {
        // Unlike the wallet answer, the deleted h1 is kept, and its one instance adds a second
        // offer.
        GetCatchHistoryObjectRequest answer = gson.fromJson(j("{'catchHistory':{'items':[{'promotionId':'h1',"
                + "'deleted':true,'redeemed':true,'instances':[{'oneTimeRedeemCode':'x'}]}],"
                + "'totalNumberOfItems':'1'},'pendingItems':[]}"), GetCatchHistoryObjectRequest.class);
        // The total stays the string "1" rather than becoming a number.
        assertEquals("1", answer.getTotalNumberOfItems());
        DigitalWallet wallet = answer.adapt("", user, DigitalOfferXT.class);
        assertEquals(2, wallet.getWalletSize());
        DigitalOffer copy = wallet.getWalletItem(1);
        // Copies are made of the class passed to adapt.
        assertTrue(copy instanceof DigitalOfferXT);
        assertEquals("h1", copy.getOfferId());
        assertEquals("x", copy.getUpc());
        assertEquals(1, copy.getOfferInfoLight().getStatus());
        // An empty pendingItems list gives an empty pending wallet.
        assertEquals(0, answer.adapt("pending", user, DigitalOfferXT.class).getWalletSize());
    }

    @Test
    public void promotionAnswerReadsHeadersMediaAndStringsInEachShape() {
        // Promotion a has its title split into parts, header and media objects, and a null media
        // entry. Promotion b has a plain string header and a media array containing a bare number.
        // Promotion c has null headers.
        GetPromotionObjectRequest answer = gson.fromJson(j("{'promotions':["
                + "{'promotionId':'a','title':{'x':'Big','y':' Sale'},'headers':{'h':'v'},"
                + "'mainMedia':{'m':{'':'img.png'},'n':null}},"
                + "{'promotionId':'b','headers':'only','mainMedia':[{'':'v.mp4'},3]},"
                + "{'promotionId':'c','headers':null}]}"), GetPromotionObjectRequest.class);
        List<DigitalOffer> offers = answer.adapt(DigitalOffer.class);
        assertEquals(3, offers.size());
        DigitalOffer a = offers.get(0), b = offers.get(1), c = offers.get(2);
        // The title parts are joined in order: "Big" plus " Sale".
        assertEquals("Big Sale", a.getOfferInfoLight().getTitle());
        assertEquals("v", a.getOfferInfoLight().getHeaders().get("h"));
        assertEquals("img.png", a.getImageUrl());
        // The null media entry is dropped, leaving one.
        assertEquals(1, answer.getPromotion().get(0).mainMedia.getMediaList().size());
        assertEquals("only", b.getOfferInfoLight().getHeaders().get(""));
        assertEquals("v.mp4", b.getVideoUrl());
        // The number 3 in the array is skipped, leaving one media entry.
        assertEquals(1, answer.getPromotion().get(1).mainMedia.getMediaList().size());
        assertNull(c.getOfferInfoLight().getHeaders());
        assertEquals("c", c.getOfferId());

        String listed = answer.getPromotion().get(2).toString();
        // toString starts with the class name and writes each field name straight before its
        // value, as in "promotionIdc".
        assertTrue(listed, listed.startsWith("PromotionObject") && listed.contains("promotionIdc"));
    }
}
