/*
 * A web section that loads comedor.html, passing that link and the "Comedor" label as fragment
 * arguments.
 */
package com.pellavik;

import android.os.Bundle;

public class comedor extends Web_Activity {

    public comedor() {
        Bundle args = new Bundle();
        args.putString("link", "http://school-app.example/adminpannel/comedor.html");
        args.putString("type", "Comedor");
        setArguments(args);
    }
}
