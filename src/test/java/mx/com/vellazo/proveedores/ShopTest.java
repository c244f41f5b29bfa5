/*
 * Drives Shop against the live backend, one scenario per test. Each test saves its own supplier,
 * comments or ratings under names ending in RUN. It opens Shop through open, which waits until the
 * name is shown, then taps views and checks the dialogs, toasts and started intents. Two tests
 * pair a supplier with a longer name that contains it, so only matching by the exact shop name
 * passes. Tests that need a session first end it on the server to reach the failure path, then log
 * in again.
 */
package mx.com.vellazo.proveedores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;

public class ShopTest extends BackendTest {

    /**
     * The five contact icons in the order facebook, twitter, web, whatsapp, maps. The uris array
     * in the contact test follows this order, and index 3 is the one expected to dial.
     */
    private static final int[] CONTACTS = {R.id.ivFacebookShop, R.id.ivTwitterShop, R.id.ivWebShop, R.id.ivWhatsShop, R.id.ivMapsShop};

    @Test
    public void showsTheSupplierWithoutRatingOrPostingToAnAnonymousUser() throws Exception {
        // No user signs up in this test, so both the rating layout and the comment layout are
        // expected to be gone.
        String name = "Abarrotes " + RUN;
        supplier(name, true);
        Shop shop = open(name);
        assertEquals("Todo sobre " + name, text(shop.getWindow().getDecorView(), R.id.tvDescriptionShop));
        assertEquals(name, shop.getActionBar().getSubtitle());
        assertEquals(View.GONE, shop.findViewById(R.id.lotRatingShop).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.lotCommentsShop).getVisibility());
    }

    @Test
    public void tappingTheLogoOrAnImageShowsThatFileInTheGallery() throws Exception {
        String name = "Galeria " + RUN;
        ParseObject row = supplier(name, false);
        Shop shop = open(name);
        int[] views = {R.id.ivLogoShop, R.id.ivImage1Shop, R.id.ivImage2Shop, R.id.ivImage3Shop};
        String[] files = {"logo", "image1", "image2", "image3"};
        // Each tap must show, in the latest dialog, the very bitmap that UrlImageViewHelper cached
        // for that file's URL. Comparing by identity rules out an image left over from the
        // previous tap.
        for (int i = 0; i < views.length; i++) {
            shop.findViewById(views[i]).performClick();
            final ImageView gallery = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ivDialogGallery);
            final String url = row.getParseFile(files[i]).getUrl();
            waitFor(() -> gallery.getDrawable() instanceof BitmapDrawable && UrlImageViewHelper.getCachedBitmap(url) != null
                    && ((BitmapDrawable) gallery.getDrawable()).getBitmap() == UrlImageViewHelper.getCachedBitmap(url));
        }
    }

    @Test
    public void contactIconsOpenTheirIntentsOnlyWhenSet() throws Exception {
        String name = "Contactos " + RUN;
        supplier(name, true);
        Shop shop = open(name);
        // The whatsapp number is expected as a tel: URI for a dial intent, and the location as a
        // maps query URL. The other three values are opened as given.
        String[] uris = {FAN_PAGE, "https://twitter.com/mayoreo", "https://mayoreo.mx", "tel:5512345678",
                "http://maps.google.com/maps?q=loc:19.43,-99.13"};
        for (int i = 0; i < CONTACTS.length; i++) {
            ImageView icon = shop.findViewById(CONTACTS[i]);
            assertNotNull(icon.getDrawable());
            icon.performClick();
            Intent next = shadowOf(shop).getNextStartedActivity();
            assertEquals(i == 3 ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, next.getAction());
            assertEquals(uris[i], next.getDataString());
        }
        // A supplier whose contact strings are all empty must show no icon drawable and have no
        // click listener on any icon.
        String empty = "Sin contactos " + RUN;
        supplier(empty, false);
        shop = open(empty);
        for (int id : CONTACTS) {
            ImageView icon = shop.findViewById(id);
            assertNull(icon.getDrawable());
            assertFalse(icon.hasOnClickListeners());
        }
    }

    @Test
    public void menuSharesTheFanPageOpensAboutAndGoesBack() throws Exception {
        String name = "Menu " + RUN;
        supplier(name, true);
        Shop shop = open(name);
        ShadowActivity activity = shadowOf(shop);
        // Share is expected to be wrapped in a chooser whose inner SEND intent carries the fan
        // page as its text.
        activity.clickMenuItem(R.id.action_share);
        Intent chooser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(FAN_PAGE, send.getStringExtra(Intent.EXTRA_TEXT));

        activity.clickMenuItem(R.id.action_about);
        // The About intent is only recorded, so it is started here through Robolectric.
        // populateItems then lays out the rows so that getChildAt can reach them.
        About about = Robolectric.buildActivity(About.class, activity.getNextStartedActivity()).setup().get();
        ListView list = about.findViewById(R.id.lvList);
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount());
        assertEquals("Eres mayorista...", text(list.getChildAt(0), R.id.tvTittleAbout));
        assertEquals("1.0.6", text(list.getChildAt(2), R.id.tvDescriptionAbout));

        // The home item must finish Shop.
        activity.clickMenuItem(android.R.id.home);
        assertTrue(shop.isFinishing());
    }

    @Test
    public void commentsShowNewestFirstAndOpenInADialog() throws Exception {
        String name = "Comentarios " + RUN;
        supplier(name, false);
        // The last comment is for another supplier whose name holds this one's.
        for (String user : new String[]{"Ana", "Luis", "Pedro"}) {
            ParseObject post = new ParseObject("post");
            post.put("shop", user.equals("Pedro") ? name + " Norte" : name);
            post.put("user", user);
            post.put("comment", "Comenta " + user);
            post.save();
        }
        Shop shop = open(name);
        ListView list = shop.findViewById(R.id.lvCommentsShop);
        waitFor(() -> list.getAdapter() != null);
        // Luis's post was saved after Ana's, so it is the newest. Its createdAt, formatted as
        // dd/MM/yyyy HH:mm, is the date text expected on the first row.
        ParseObject newest = ParseQuery.getQuery("post").whereEqualTo("user", "Luis").whereEqualTo("shop", name).getFirst();
        String date = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(newest.getCreatedAt());
        shop.findViewById(R.id.lotComments).performClick();
        ListView dialog = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvDialogComments);
        // The inline list and the dialog opened from lotComments must both show the same two
        // posts, newest first, with Pedro's post left out.
        for (ListView comments : new ListView[]{list, dialog}) {
            assertEquals(2, comments.getAdapter().getCount());
            View first = comments.getAdapter().getView(0, null, comments);
            assertEquals("Luis", text(first, R.id.tvNameComment));
            assertEquals("Comenta Luis", text(first, R.id.tvCommentComment));
            assertEquals(date, text(first, R.id.tvDateComment));
            assertEquals("Ana", text(comments.getAdapter().getView(1, null, comments), R.id.tvNameComment));
        }
    }

    @Test
    public void signedInUserPostsACommentButNotAnEmptyOne() throws Exception {
        String name = "Publicar " + RUN;
        supplier(name, false);
        signUp("Maria " + RUN);
        Shop shop = open(name);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.lotCommentsShop).getVisibility());
        // Before any text is typed, posting must only show the empty-comment toast.
        shop.findViewById(R.id.btnPost).performClick();
        assertEquals("Comentario vacio", ShadowToast.getTextOfLatestToast());

        EditText post = shop.findViewById(R.id.etPost);
        post.setText("Muy buen surtido");
        // With the server session ended, the save fails. The test expects an error toast, Shop
        // still open and the typed text kept.
        endSession();
        shop.findViewById(R.id.btnPost).performClick();
        waitFor(() -> ShadowToast.showedToast("No se pudo publicar el comentario"));
        assertFalse(shop.isFinishing());
        assertEquals("Muy buen surtido", post.getText().toString());
        // After a fresh login, the same click must finish Shop, start it again for the same
        // supplier, and leave exactly one post carrying the user's name and text.
        ParseUser.logIn("Maria " + RUN, "secreto");
        shop.findViewById(R.id.btnPost).performClick();
        waitFor(shop::isFinishing);
        assertEquals(name, shadowOf(shop).getNextStartedActivity().getStringExtra("shop"));
        List<ParseObject> posts = ParseQuery.getQuery("post").whereEqualTo("shop", name).find();
        assertEquals(1, posts.size());
        assertEquals("Maria " + RUN, posts.get(0).getString("user"));
        assertEquals("Muy buen surtido", posts.get(0).getString("comment"));
    }

    @Test
    public void signedInUserRatesOnceAndTheWholeAverageIsSaved() throws Exception {
        String name = "Calificar " + RUN;
        ParseObject row = supplier(name, false);
        // Another user whose name holds this one's rated this supplier; this user rated another
        // supplier whose name holds this one's.
        String[][] earlier = {{name, "Rosa " + RUN + " Otra"}, {name + " Norte", "Rosa " + RUN}};
        for (String[] rated : earlier) {
            ParseObject valoration = new ParseObject("valoration");
            valoration.put("shop", rated[0]);
            valoration.put("user", rated[1]);
            valoration.put("stars", 4);
            valoration.save();
        }
        signUp("Rosa " + RUN);
        Shop shop = open(name);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.lotRatingShop).getVisibility());
        RatingBar bar = shop.findViewById(R.id.rbShop);
        // Waiting until the listener is attached ensures that the setRating calls below reach
        // Shop's handler.
        waitFor(() -> bar.getOnRatingBarChangeListener() != null);
        // With the session ended, the rating must fail with a toast and open no thanks dialog.
        endSession();
        bar.setRating(3);
        waitFor(() -> ShadowToast.showedToast("No se pudo guardar la valoración"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ParseUser.logIn("Rosa " + RUN, "secreto");
        bar.setRating(5);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(thanks.isShowing());
        // (4 + 5) / 2 in whole stars
        waitFor(() -> row.fetch().getInt("rate") == 4);
        // Only Rosa's row for this exact supplier name counts, and it must hold the new five
        // stars.
        ParseObject mine = ParseQuery.getQuery("valoration").whereEqualTo("shop", name).whereEqualTo("user", "Rosa " + RUN).getFirst();
        assertEquals(5, mine.getInt("stars"));

        // Accepting the thanks dialog must finish Shop and start it again. In the reopened screen
        // the bar turns into an indicator showing the user's five stars, so it cannot be rated a
        // second time.
        thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(shop::isFinishing);
        Shop again = open(shadowOf(shop).getNextStartedActivity());
        RatingBar rated = again.findViewById(R.id.rbShop);
        waitFor(rated::isIndicator);
        assertEquals(5f, rated.getRating(), 0f);

        // Rating a supplier that is no longer listed
        Shop gone = Robolectric.buildActivity(Shop.class, new Intent().putExtra("shop", "Cerrado " + RUN)).setup().get();
        RatingBar unlisted = gone.findViewById(R.id.rbShop);
        waitFor(() -> unlisted.getOnRatingBarChangeListener() != null);
        unlisted.setRating(4);
        // Nothing observable is asserted here. The test lets about two seconds of main-looper
        // callbacks run, and it passes if none of them throws while the rating for a supplier
        // without a row is handled.
        long averaged = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > averaged);
    }
}
