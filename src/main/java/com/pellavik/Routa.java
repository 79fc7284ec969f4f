/*
 * A web section that loads rutas.html, passing that link and the "Rutas" label as fragment
 * arguments.
 */
package com.pellavik;

import android.os.Bundle;

public class Routa extends Web_Activity {

    public Routa() {
        Bundle args = new Bundle();
        args.putString("link", "http://school-app.example/adminpannel/rutas.html");
        args.putString("type", "Rutas");
        setArguments(args);
    }
}
