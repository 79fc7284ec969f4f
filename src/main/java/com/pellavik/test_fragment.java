/*
 * An incidence form preset to the "Tutoría" category through its fragment arguments.
 */
package com.pellavik;

import android.os.Bundle;

public class test_fragment extends Incidence_form_fragment {

    public test_fragment() {
        Bundle args = new Bundle();
        args.putString("category", "Tutoría");
        setArguments(args);
    }
}
