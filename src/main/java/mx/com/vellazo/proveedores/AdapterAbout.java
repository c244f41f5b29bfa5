/*
 * Feeds a fixed about screen. Each row pairs the entries at one index of two built-in string
 * arrays, a title and its text, and getView inflates a new row and fills both from that index.
 */
package mx.com.vellazo.proveedores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class AdapterAbout extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * This array sets the row count, so mDescription needs at least as many entries. The trailing
     * spaces are part of the text shown.
     */
    String[] mTittle = {"Eres mayorista...", "Desarrollador                                                                          ", "Version de la aplicación                                                               "};
    String[] mDescription = {"Y quieres certificarte? Haz click aquí y déjanos un inbox en nuestra fanpage Mayoreo MX App para poder proporcionarte los requisitos de certificación", "Estudio Ejemplo", "1.0.6"};

    public AdapterAbout(Context c) {
        context = c;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mTittle.length;
    }

    @Override
    public Object getItem(int position) {
        // As in the other adapters, getItem returns null and getItemId returns 0 for every row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Creando el view
        // The convertView argument is never reused; a new row is inflated on every call.
        View view = inflater.inflate(R.layout.adapter_about, null);
        //Titulo
        TextView tittle = (TextView) view.findViewById(R.id.tvTittleAbout);
        // The position indexes both arrays directly and stays in range only because getCount
        // bounds it by mTittle's length.
        tittle.setText(mTittle[position]);
        //Descripcion
        TextView description = (TextView) view.findViewById(R.id.tvDescriptionAbout);
        description.setText(mDescription[position]);
        return view;
    }
}
