/*
 * An incidence form preset to the "Secretaría" category through its fragment arguments.
 */
package com.pellavik;

import android.os.Bundle;

public class Contacta_Secreteria extends Incidence_form_fragment {

    public Contacta_Secreteria() {
        Bundle args = new Bundle();
        args.putString("category", "Secretaría");
        setArguments(args);
    }
}
