package mx.com.vellazo.proveedores;

import android.app.Application;

import com.parse.Parse;

/**
 * Inicializando Parse: app id y client key del manifest, servidor de la cadena parse_server.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, before any activity queries Parse; tests destroy it after each
        // case.
        Parse.initialize(new Parse.Configuration.Builder(this).server(getString(R.string.parse_server)).build());
    }
}
