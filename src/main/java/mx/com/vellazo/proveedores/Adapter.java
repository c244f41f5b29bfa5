/*
 * Binds supplier rows to cards in a list. The constructor receives four parallel lists, and
 * getView reads the same position from each of them to fill a name, a description, a star rating
 * and a logo loaded from a URL. The row count comes from the name list alone, so the other three
 * lists must be at least as long, or getView throws IndexOutOfBoundsException.
 */
package mx.com.vellazo.proveedores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class Adapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * The lists are held by reference, not copied, and index i of each list describes the same
     * supplier.
     */
    ArrayList<String> mLogo;
    ArrayList<String> mName;
    ArrayList<String> mDescription;
    ArrayList<Integer> mRate;

    public Adapter(Context c, ArrayList<String> logo, ArrayList<String> name, ArrayList<String> description, ArrayList<Integer> rate) {
        context = c;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mLogo = logo;
        this.mName = name;
        this.mDescription = description;
        this.mRate = rate;
    }

    @Override
    public int getCount() {
        return mName.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed as objects or ids: getItem gives null and getItemId gives 0 for
        // every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        //Creando el View
        // Every call inflates a fresh card and ignores the recycled view passed in, so each scroll
        // builds new views.
        View card = inflater.inflate(R.layout.adapter_card, null);
        //Nombre
        TextView name = (TextView) card.findViewById(R.id.tvNameAdapter);
        name.setText(mName.get(position));
        //Descripcion
        TextView description = (TextView) card.findViewById(R.id.tvDescriptionAdapter);
        description.setText(mDescription.get(position));
        //Rate
        RatingBar rate = (RatingBar) card.findViewById(R.id.rbAdapter);
        rate.setRating(mRate.get(position));
        //Imagen
        ImageView logo = (ImageView) card.findViewById(R.id.ivLogoAdapter);
        UrlImageViewHelper.setUrlDrawable(logo, mLogo.get(position));
        return card;
    }
}
