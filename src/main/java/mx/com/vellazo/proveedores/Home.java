/*
 * Loads every row of the proveedores class from Parse in the background and fills the list with
 * each row's logo URL, name, description and rate. These are kept in four parallel lists that
 * share one index per row. A tap on a row starts Shop with that row's name as the shop extra. If
 * the query reports an error, nothing is set and the list stays without an adapter or click
 * listener.
 */
package mx.com.vellazo.proveedores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista de proveedores; al dar click se abre Shop con el nombre del proveedor.
 */
public class Home extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("proveedores");
        // The query runs asynchronously, so the adapter and listener are attached only when this
        // callback runs, after onCreate has already returned.
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> data, ParseException e) {
                if (e == null) {
                    ArrayList<String> logos = new ArrayList<String>();
                    // names is final because the click listener reads it later. The tapped
                    // position indexes it directly, which holds only because the adapter is built
                    // from these same lists in the same order.
                    final ArrayList<String> names = new ArrayList<String>();
                    ArrayList<String> descriptions = new ArrayList<String>();
                    ArrayList<Integer> rates = new ArrayList<Integer>();
                    for (ParseObject object : data) {
                        logos.add(object.getParseFile("logo").getUrl());
                        names.add(object.getString("name"));
                        descriptions.add(object.getString("description"));
                        rates.add(object.getInt("rate"));
                    }
                    ListView listView = (ListView) findViewById(R.id.lvList);
                    listView.setAdapter(new Adapter(Home.this, logos, names, descriptions, rates));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(Home.this, Shop.class);
                            intent.putExtra("shop", names.get(position));
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }
}
