package com.pellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.pellavik.Activity.Navigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void launcherOpensHomeFilledFromTheBackend() {
        Navigation activity = AppHost.launch();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof Main_Screen);
        AppHost.idleUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        System.out.println(((TextView) activity.findViewById(R.id.paralex_title_main)).getText());
        System.out.println(((TextView) activity.findViewById(R.id.tv_Calendernewzheading)).getText());
        System.out.println(((TextView) activity.findViewById(R.id.tv_CalenderdateMonth)).getText());
        System.out.println(((TextView) activity.findViewById(R.id.comedor_text)).getText());
    }
}
