package mx.com.vellazo.proveedores;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseReset;
import com.parse.ParseSession;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/**
 * Base of the tests, which run against the parse-server that server/start brings up. The backend
 * keeps its rows, so each name ends in RUN.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    /**
     * Base-36 timestamp, so it is short and differs between runs; for example 1000000 ms gives
     * "lfls".
     */
    static final String RUN = Long.toString(System.currentTimeMillis(), 36);
    static final String FAN_PAGE = "https://facebook.com/mayoreo";

    /**
     * Runs after every test so the next test's App can call Parse.initialize again.
     */
    @After
    public void resetParse() {
        ParseReset.reset();
    }

    /** Runs the main looper, where Parse calls back, until done holds. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 300 passes, each with a 50 ms sleep, so roughly 15 seconds before failing.
        for (int i = 0; i < 300; i++) {
            // Idles before checking, so callbacks already posted get to run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A supplier row with its four image files; contacts fills each contact field, else all are empty. */
    static ParseObject supplier(String name, boolean contacts) throws Exception {
        // A relative path, so tests must run with the module root as the working directory.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/maps.png"));
        ParseObject row = new ParseObject("proveedores");
        row.put("name", name);
        row.put("description", "Mayoreo de " + name);
        row.put("descriptionLarge", "Todo sobre " + name);
        row.put("rate", 3);
        for (String file : new String[]{"logo", "image1", "image2", "image3"}) {
            row.put(file, new ParseFile(file + ".png", png));
        }
        // Unused contacts are stored as empty strings, not left absent; Shop must treat "" as
        // unset.
        row.put("fanPage", contacts ? FAN_PAGE : "");
        row.put("twitter", contacts ? "https://twitter.com/mayoreo" : "");
        row.put("web", contacts ? "https://mayoreo.mx" : "");
        row.put("whatsapp", contacts ? "5512345678" : "");
        row.put("location", contacts ? "19.43,-99.13" : "");
        // The save is synchronous, so the row has its id and file URLs once this returns.
        row.save();
        return row;
    }

    /** Signs a user up through the Parse SDK; sign-in itself is not part of the app. */
    static void signUp(String name) throws ParseException {
        ParseUser user = new ParseUser();
        user.setUsername(name);
        user.setPassword("secreto");
        user.put("name", name);
        user.signUp();
    }

    /** Ends the signed-in user's session on the server, as when it expires; the app still holds it. */
    static void endSession() throws ParseException {
        // Deletes the first session the query returns; the local user keeps its now-invalid token.
        ParseSession.getQuery().getFirst().delete();
    }

    static Shop open(String name) throws Exception {
        return open(new Intent().putExtra("shop", name));
    }

    /** Starts Shop as the intent asks and waits until the supplier is shown. */
    static Shop open(Intent intent) throws Exception {
        // setup() runs the lifecycle through resume; the supplier query is still pending when it
        // returns.
        final Shop shop = Robolectric.buildActivity(Shop.class, intent).setup().get();
        final String name = intent.getStringExtra("shop");
        // The intent must carry a "shop" extra, or name is null and the check throws.
        waitFor(() -> name.equals(text(shop.getWindow().getDecorView(), R.id.tvNameShop)));
        return shop;
    }
}
