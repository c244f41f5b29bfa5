/*
 * Shows the about screen by inflating the shared list layout and giving its list an AdapterAbout
 * built on this activity.
 */
package mx.com.vellazo.proveedores;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

/**
 * Pantalla "Acerca de": la lista de AdapterAbout.
 */
public class About extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ListView listView = (ListView) findViewById(R.id.lvList);
        listView.setAdapter(new AdapterAbout(this));
    }
}
