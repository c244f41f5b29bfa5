/*
 * Shows one comment per row, built from three parallel lists of author name, comment text and an
 * already formatted date. getView inflates a fresh row on each call and reads the same position
 * from all three lists.
 */
package mx.com.vellazo.proveedores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterComments extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * The lists are held by reference. mName sets the row count, so mComment and mDate must be at
     * least as long.
     */
    ArrayList<String> mName;
    ArrayList<String> mComment;
    ArrayList<String> mDate;

    public AdapterComments(Context c, ArrayList<String> name, ArrayList<String> comment, ArrayList<String> date){
        context = c;
        inflater=(LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mName=name;
        this.mComment=comment;
        this.mDate=date;
    }

    @Override
    public int getCount() {
        return mName.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return null and 0, so rows carry no object or id.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        //Creando el view
        View card = inflater.inflate(R.layout.adapter_comments, null);
        //Usuario que hizo el comentario
        TextView name = (TextView) card.findViewById(R.id.tvNameComment);
        name.setText(mName.get(position));
        //Comentario
        TextView comment = (TextView) card.findViewById(R.id.tvCommentComment);
        comment.setText(mComment.get(position));
        //Fecha del comentario
        TextView date = (TextView) card.findViewById(R.id.tvDateComment);
        // Dates arrive as strings, and no formatting happens here.
        date.setText(mDate.get(position));
        return card;
    }
}
