/*
 * Shows one supplier, picked by the "shop" extra of the launching intent, and lets a logged-in
 * user rate it once and post comments. onCreate runs the steps in order: setInstances fills
 * ratingBar and currentUser, which setStars reads at once, while setStars, setQuery and
 * setComments each start a background Parse query whose callback fills views later. Every query
 * matches the same extra against a field: "name" in "proveedores", and "shop" in "valoration" and
 * "post". A new rating is saved, then all ratings are averaged into the supplier's "rate" field.
 * Saving a rating or a comment restarts the activity to reload everything.
 */
package mx.com.vellazo.proveedores;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Shop extends Activity {

    /**
     * Holds the supplier's fan page value and is set only by the setQuery callback when that field
     * is non-empty. Until then, or if the field is empty, the share action sends null as its text.
     */
    private String webShare;
    private RatingBar ratingBar;
    /**
     * Read once in onCreate. A null value means no logged-in user, and then setStars does not make
     * the rating and comment panels visible.
     */
    private ParseUser currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // setInstances must come first because setStars reads ratingBar and currentUser. The query
        // steps after it return at once and update views from their callbacks in no fixed order.
        this.setInstances();
        this.setStars();
        this.setActionBarView();
        this.setQuery();
        this.setComments();
        this.setPost();
    }

    /**
     * Creando las instancias que se utilizaran.
     */
    private void setInstances() {
        // Found once here and shared by setStars, valorate and their callbacks.
        ratingBar = (RatingBar) findViewById(R.id.rbShop);
        currentUser = ParseUser.getCurrentUser();
    }

    /**
     * Condicionando el valor de las estrellas si el usuario ya doto valor a ese proveedor o no
     */
    private void setStars() {
        // Without a logged-in user, the rating and comment panels are not touched here and no
        // rating lookup runs.
        if (currentUser != null) {
            LinearLayout lotRating = (LinearLayout) findViewById(R.id.lotRatingShop);
            lotRating.setVisibility(View.VISIBLE);
            LinearLayout lotComments = (LinearLayout) findViewById(R.id.lotCommentsShop);
            lotComments.setVisibility(View.VISIBLE);
            ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("valoration");
            // Rows are matched by the supplier name from the intent, the same string every other
            // query here uses.
            query.whereEqualTo("shop", getIntent().getStringExtra("shop"));
            // String.valueOf turns a missing name into the text "null" instead of throwing, so the
            // lookup still runs.
            query.whereEqualTo("user", String.valueOf(currentUser.get("name")));
            // getFirstInBackground takes just one matching row, even if several exist.
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    // Only "no rating yet" enables rating; a failed query leaves it disabled.
                    if (object != null) {
                        // A user who already rated sees the saved stars on a display-only bar and
                        // cannot rate again.
                        ratingBar.setIsIndicator(true);
                        ratingBar.setRating(object.getInt("stars"));
                    } else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        //El usuario aun no ha valorado, se habilita la valoracion
                        valorate();
                    }
                }
            });
        }
    }

    /**
     * Metodos para el actionbar
     */
    private void setActionBarView() {
        //SubTitle
        getActionBar().setSubtitle(getIntent().getStringExtra("shop"));
        //Setting regresar al actionbar
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Haciendo el query a Parse
     */
    private void setQuery() {
        //Creando el query
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("proveedores");
        // Exact name match, as for ratings and comments.
        query.whereEqualTo("name", getIntent().getStringExtra("shop"));
        // Only the first supplier whose name equals the extra is shown.
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(final ParseObject object, ParseException e) {
                // On any error, including no supplier with that name, the views keep their layout
                // defaults and the icons get no click actions.
                if (e == null) {
                    //Logo
                    ImageView logo = (ImageView) findViewById(R.id.ivLogoShop);
                    // The logo and the three images follow the same pattern: the file URL loads
                    // into the thumbnail, and a tap shows the same URL enlarged in a cancelable
                    // dialog built from dialog_gallery.
                    final ParseFile parseFile = (ParseFile) object.get("logo");
                    // UrlImageViewHelper loads the image from its URL asynchronously into the
                    // thumbnail.
                    UrlImageViewHelper.setUrlDrawable(logo, parseFile.getUrl());
                    logo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Creando el AlertDialog
                            AlertDialog dialog = new AlertDialog.Builder(Shop.this).create();
                            //Creando la vista
                            View view = LayoutInflater.from(Shop.this).inflate(R.layout.dialog_gallery, null);
                            //Imagen
                            ImageView gallery = (ImageView) view.findViewById(R.id.ivDialogGallery);
                            UrlImageViewHelper.setUrlDrawable(gallery, parseFile.getUrl());
                            //Adelantando el dialog
                            dialog.setView(view);
                            dialog.setCancelable(true);
                            dialog.show();
                        }
                    });
                    //Image1
                    ImageView image1 = (ImageView) findViewById(R.id.ivImage1Shop);
                    final ParseFile parseFile1 = (ParseFile) object.get("image1");
                    UrlImageViewHelper.setUrlDrawable(image1, parseFile1.getUrl());
                    image1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Creando el AlertDialog
                            AlertDialog dialog = new AlertDialog.Builder(Shop.this).create();
                            //Creando la vista
                            View view = LayoutInflater.from(Shop.this).inflate(R.layout.dialog_gallery, null);
                            //Imagen
                            ImageView gallery = (ImageView) view.findViewById(R.id.ivDialogGallery);
                            UrlImageViewHelper.setUrlDrawable(gallery, parseFile1.getUrl());
                            //Adelantando el dialog
                            dialog.setView(view);
                            dialog.setCancelable(true);
                            dialog.show();
                        }
                    });
                    //Image2
                    ImageView image2 = (ImageView) findViewById(R.id.ivImage2Shop);
                    final ParseFile parseFile2 = (ParseFile) object.get("image2");
                    UrlImageViewHelper.setUrlDrawable(image2, parseFile2.getUrl());
                    image2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Creando el AlertDialog
                            AlertDialog dialog = new AlertDialog.Builder(Shop.this).create();
                            //Creando la vista
                            View view = LayoutInflater.from(Shop.this).inflate(R.layout.dialog_gallery, null);
                            //Imagen
                            ImageView gallery = (ImageView) view.findViewById(R.id.ivDialogGallery);
                            UrlImageViewHelper.setUrlDrawable(gallery, parseFile2.getUrl());
                            //Adelantando el dialog
                            dialog.setView(view);
                            dialog.setCancelable(true);
                            dialog.show();
                        }
                    });
                    //Image3
                    ImageView image3 = (ImageView) findViewById(R.id.ivImage3Shop);
                    final ParseFile parseFile3 = (ParseFile) object.get("image3");
                    UrlImageViewHelper.setUrlDrawable(image3, parseFile3.getUrl());
                    image3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Creando el AlertDialog
                            AlertDialog dialog = new AlertDialog.Builder(Shop.this).create();
                            //Creando la vista
                            View view = LayoutInflater.from(Shop.this).inflate(R.layout.dialog_gallery, null);
                            //Imagen
                            ImageView gallery = (ImageView) view.findViewById(R.id.ivDialogGallery);
                            UrlImageViewHelper.setUrlDrawable(gallery, parseFile3.getUrl());
                            //Adelantando el dialog
                            dialog.setView(view);
                            dialog.setCancelable(true);
                            dialog.show();
                        }
                    });
                    //Facebook
                    ImageView face = (ImageView) findViewById(R.id.ivFacebookShop);
                    // Each link icon gets its drawable and click action only when its string field
                    // is non-empty. Otherwise it stays as the layout draws it and does nothing on
                    // tap.
                    if (object.getString("fanPage").length() > 0) {
                        face.setImageResource(R.drawable.face);
                        // Captured for the share menu action.
                        webShare = object.getString("fanPage");
                        face.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The field is read again from the captured object at tap time,
                                // and that object holds the same value checked above.
                                Uri faceUri = Uri.parse(object.getString("fanPage"));
                                startActivity(new Intent(Intent.ACTION_VIEW, faceUri));
                            }
                        });
                    }
                    //Twitter
                    ImageView twitter = (ImageView) findViewById(R.id.ivTwitterShop);
                    if (object.getString("twitter").length() > 0) {
                        twitter.setImageResource(R.drawable.twitter);
                        twitter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Uri uri = Uri.parse(object.getString("twitter"));
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            }
                        });
                    }
                    //Web
                    ImageView web = (ImageView) findViewById(R.id.ivWebShop);
                    if (object.getString("web").length() > 0) {
                        web.setImageResource(R.drawable.chrome);
                        web.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Uri uri = Uri.parse(object.getString("web"));
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            }
                        });
                    }
                    //Whats
                    ImageView whats = (ImageView) findViewById(R.id.ivWhatsShop);
                    // The number goes to the phone dialer, not to any messaging app.
                    if (object.getString("whatsapp").length() > 0) {
                        whats.setImageResource(R.drawable.whatsapp);
                        whats.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                                // ACTION_DIAL only opens the dialer with the number filled in
                                // after the tel: scheme, and no call is placed.
                                phoneIntent.setData(Uri.parse("tel:" + object.getString("whatsapp")));
                                startActivity(phoneIntent);
                            }
                        });
                    }
                    //Maps
                    ImageView maps = (ImageView) findViewById(R.id.ivMapsShop);
                    if (object.getString("location").length() > 0) {
                        maps.setImageResource(R.drawable.maps);
                        maps.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The location text is appended after a loc: prefix in a map
                                // search URL opened by any app that handles it. For a value of
                                // 19.43,-99.13 the query becomes loc:19.43,-99.13.
                                Uri uri = Uri.parse("http://maps.google.com/maps?q=" + "loc:" + object.getString("location"));
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            }
                        });
                    }
                    //Name
                    TextView name = (TextView) findViewById(R.id.tvNameShop);
                    // The header text comes from the supplier row, not from the intent extra shown
                    // in the action bar subtitle.
                    name.setText(object.getString("name"));
                    //DescriptionLarge
                    TextView description = (TextView) findViewById(R.id.tvDescriptionShop);
                    description.setText(object.getString("descriptionLarge"));
                }
            }
        });
    }

    /**
     * Método para establecer la valoración del usuario con el proveedor
     */
    private void valorate() {
        //Estableciendo el dato del rate cuando ya haya sido cargado
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            // Attached only when setStars finds no earlier rating by this user. Every change of
            // the bar saves a new valoration row and then recomputes the supplier average.
            @Override
            public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {
                //Guardando el rating del usuario por shop
                ParseObject valoration = new ParseObject("valoration");
                // Each valoration row ties together a supplier name, a user name and a star count.
                valoration.put("shop", getIntent().getStringExtra("shop"));
                // The user is stored by the current user's name, the same field setStars matches
                // against.
                valoration.put("user", currentUser.get("name"));
                // The bar's float value is stored as is, and the average later reads each row back
                // with getInt.
                valoration.put("stars", rating);
                valoration.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // If the save fails, the user only gets a toast: no average is recomputed
                        // and no confirmation is shown.
                        if (e != null) {
                            Toast.makeText(Shop.this, "No se pudo guardar la valoración", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //Buscando todas las valoraciones que haya tenido la tienda
                        ParseQuery<ParseObject> valorationsQuery = new ParseQuery<ParseObject>("valoration");
                        valorationsQuery.whereEqualTo("shop", getIntent().getStringExtra("shop"));
                        // Fetches every valoration row of this supplier, from every user, to
                        // rebuild the average.
                        valorationsQuery.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> parseObjects, ParseException e) {
                                // An empty result returns before the division, so the average
                                // never divides by zero.
                                if (e != null || parseObjects.isEmpty()) {
                                    return;
                                }
                                //Sacando el promedio de todas las valoraciones de la tienda
                                ArrayList<Integer> rates = new ArrayList<Integer>();
                                for (ParseObject object : parseObjects) {
                                    // getInt reads each stored rating as a whole number before the
                                    // sum.
                                    rates.add(object.getInt("stars"));
                                }
                                int subtotal = 0;
                                for (int i = 0; i < rates.size(); i++) {
                                    subtotal += rates.get(i);
                                }
                                // Integer average truncates: ratings 5, 4, 4 give 13 / 3 = 4.
                                final int total = subtotal / rates.size();
                                //Subiendo la valoracion total a la clase de shops
                                ParseQuery<ParseObject> shopQuery = new ParseQuery<ParseObject>("proveedores");
                                shopQuery.whereEqualTo("name", getIntent().getStringExtra("shop"));
                                // Finds the supplier row by name so the average can be written
                                // into its rate field.
                                shopQuery.getFirstInBackground(new GetCallback<ParseObject>() {
                                    @Override
                                    public void done(ParseObject object, ParseException e) {
                                        // If the supplier row cannot be found, the average is
                                        // dropped without notice.
                                        if (e != null) {
                                            return;
                                        }
                                        // Saved without a callback, so a failed write of the
                                        // average goes unreported.
                                        object.put("rate", total);
                                        object.saveInBackground();
                                    }
                                });
                            }
                        });
                        //Avisando al usuario que se realizo con exito la valoracion
                        AlertDialog alertDialog = new AlertDialog.Builder(Shop.this).create();
                        // The confirmation appears as soon as the rating is saved. It does not
                        // wait for the average update, which runs on its own.
                        alertDialog.setMessage("La valoración fue exitosa, gracias por ayudarnos a calificar a los proveedores.");
                        // Only this button restarts the activity. Closing the dialog another way
                        // leaves the screen as it is.
                        alertDialog.setButton("ENTENDIDO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Reiniciando la actividad
                                finish();
                                // Relaunching with the same intent keeps the shop extra, so on
                                // reload setStars finds the new rating and locks the bar.
                                startActivity(getIntent());
                            }
                        });
                        alertDialog.show();
                    }
                });
            }
        });
    }

    /**
     * Cargando todos los comentarios
     */
    private void setComments() {
        //Cargando los comentarios
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("post");
        // Newest comments come first.
        query.orderByDescending("createdAt");
        query.whereEqualTo("shop", getIntent().getStringExtra("shop"));
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> data, ParseException e) {
                if (e == null) {
                    // Three parallel lists hold one entry per post at the same index. They are
                    // final so the click listener below can reuse them.
                    final ArrayList<String> names = new ArrayList<String>();
                    final ArrayList<String> comments = new ArrayList<String>();
                    final ArrayList<String> dates = new ArrayList<String>();
                    for (ParseObject object : data) {
                        names.add(object.getString("user"));
                        comments.add(object.getString("comment"));
                        // Creation time is formatted in the device's default time zone as
                        // day/month/year and 24-hour hours:minutes.
                        DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                        dates.add(df.format(object.getCreatedAt()));
                    }
                    //Adapter
                    ListView listView = (ListView) findViewById(R.id.lvCommentsShop);
                    // Fills the on-screen list once. With no posts, the list is simply empty.
                    listView.setAdapter(new AdapterComments(Shop.this, names, comments, dates));
                    //Lista de todos los comentarios al dar click
                    LinearLayout layout = (LinearLayout) findViewById(R.id.lotComments);
                    // Tapping the comment section opens a cancelable dialog whose list uses a
                    // second adapter over the same three lists.
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Creando el AlertDialog
                            AlertDialog dialog = new AlertDialog.Builder(Shop.this).create();
                            // A fresh view and adapter are built on each tap, so every dialog
                            // starts at the newest comment.
                            View view = LayoutInflater.from(Shop.this).inflate(R.layout.dialog_comments, null);
                            //Declarando la vista y el listview
                            ListView listView = (ListView) view.findViewById(R.id.lvDialogComments);
                            listView.setAdapter(new AdapterComments(Shop.this, names, comments, dates));
                            //Adelantando el dialog
                            dialog.setView(view);
                            dialog.setCancelable(true);
                            dialog.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Subiendo el comentario a la plataforma
     */
    private void setPost() {
        //Declarando el editext y el boton
        final EditText post = (EditText) findViewById(R.id.etPost);
        Button btnPost = (Button) findViewById(R.id.btnPost);
        //Al dar click en el boton se procede a realizar lo siguiente
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only zero-length text is rejected, so text made only of spaces is still posted.
                if (post.getText().length() > 0) {
                    ParseObject postComment = new ParseObject("post");
                    // Comments are tied to the supplier by name, the field setComments filters on.
                    postComment.put("shop", getIntent().getStringExtra("shop"));
                    // The author is the current user's name, matching how ratings are stored.
                    postComment.put("user", currentUser.get("name"));
                    postComment.put("comment", post.getText().toString());
                    postComment.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // On failure the text stays in the box and only a toast appears.
                            if (e != null) {
                                Toast.makeText(Shop.this, "No se pudo publicar el comentario", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            //Reiniciando la actividad
                            finish();
                            // Restarting reloads the comment list so the new post appears.
                            startActivity(getIntent());
                        }
                    });
                } else {
                    // Empty input is rejected locally without contacting Parse.
                    Toast.makeText(Shop.this, "Comentario vacio", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Parte del menu del ActionBar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_shop, menu);
        // Returning true makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //Cerrar activity
        if (id == android.R.id.home) {
            // There is no return here, so the checks below and the superclass call still run for
            // the home item.
            finish();
        }

        //Compartir
        if (id == R.id.action_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            // The flag marks the launched activity to be cleared from the task when the task is
            // reset.
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, webShare);
            // The chooser lets the user pick any app that accepts plain text.
            startActivity(Intent.createChooser(sharingIntent, "Compartir"));
        }

        //Sobre mayoreo
        if (id == R.id.action_about) {
            startActivity(new Intent(this, About.class));
        }

        // Every item, handled or not, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }
}
