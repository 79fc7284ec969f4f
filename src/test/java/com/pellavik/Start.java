package com.pellavik;

import android.view.View;
import android.widget.TextView;

import com.pellavik.Activity.Navigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its user meets it here: the backend stand-in up, the launcher run under
 * Robolectric (the app's host), then prints what the home screen shows. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void home() {
        Navigation home = AppHost.launch();
        AppHost.idleUntil(() -> home.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        int[] shown = {R.id.logintext, R.id.paralex_title_main, R.id.tv_Calendernewzheading, R.id.tv_CalenderdateMonth,
                R.id.tv_CalendernewzDetail, R.id.comedor_text, R.id.textView_wh_minima, R.id.textView_wh_maxima,
                R.id.textView_whther_curr_temp};
        for (int id : shown) {
            TextView view = home.findViewById(id);
            System.out.println(home.getResources().getResourceEntryName(id) + ": " + view.getText().toString().replace('\n', ' '));
        }
    }
}
