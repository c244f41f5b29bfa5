/*
 * Checks the supplier list against the live backend. It saves two suppliers, raises the second
 * one's rate from three to five, and waits until Home's query has set the adapter. It then renders
 * every row and matches rows by name, since the backend also keeps rows from earlier runs.
 * Matching rows must show their description and star count. Tapping the second row must start Shop
 * with its name.
 */
package mx.com.vellazo.proveedores;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class HomeTest extends BackendTest {

    @Test
    public void listsTheSuppliersAndOpensTheTappedOne() throws Exception {
        String[] names = {"Ferreteria " + RUN, "Papeleria " + RUN};
        supplier(names[0], false);
        ParseObject second = supplier(names[1], false);
        second.put("rate", 5);
        second.save();
        Home home = Robolectric.setupActivity(Home.class);
        ListView list = home.findViewById(R.id.lvList);
        waitFor(() -> list.getAdapter() != null);
        int found = 0;
        // Rows from other runs give indexOf -1 and are skipped, so found counts only this run's
        // two names, and the final 2 shows that both were listed.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            View card = list.getAdapter().getView(position, null, list);
            int index = Arrays.asList(names).indexOf(text(card, R.id.tvNameAdapter));
            if (index < 0) {
                continue;
            }
            found++;
            assertEquals("Mayoreo de " + names[index], text(card, R.id.tvDescriptionAdapter));
            assertEquals(index == 0 ? 3f : 5f, ((RatingBar) card.findViewById(R.id.rbAdapter)).getRating(), 0f);
            if (index == 1) {
                list.performItemClick(card, position, 0);
                Intent next = shadowOf(home).getNextStartedActivity();
                assertEquals(Shop.class.getName(), next.getComponent().getClassName());
                assertEquals(names[1], next.getStringExtra("shop"));
            }
        }
        assertEquals(2, found);
    }
}
