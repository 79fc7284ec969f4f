/*
 * Shows a screen with two buttons, each of which swaps the activity's main_fragment container for
 * a new Web_Activity fragment given a "link" and a "type" argument. Every swap is added to the
 * back stack, so Back returns to this screen; the banner type and the static list hold
 * image-and-link pairs.
 */
package com.pellavik;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class Enlance_Fragment extends Fragment {
    private ImageView _titleImage;
    private TextView _textView_notbar;
    /**
     * Static, so one list is shared by every instance of this fragment and lives as long as the
     * class stays loaded.
     */
    static ArrayList<banner> al = new ArrayList<banner>();

    ImageButton iv;
    PopupWindow popup;
    int ii;
    Button bt1,bt2,bt3,bt4;
    TextView textView_notbar;
    boolean flag = true;
    Fragment fragment;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.enlance_fragment, container, false);



        // Each tap builds a fresh Web_Activity, and its arguments are set before the transaction
        // commits so the new fragment can read them once it is created.
        rootView.findViewById(R.id.facebook_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                fragment = new Web_Activity();
                Bundle args = new Bundle();
                args.putString("link", " https://m.facebook.com/ExampleSchoolPage");
                args.putString("type","facebook");
                fragment.setArguments(args);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment)
                        .addToBackStack(null).commit();

            }
        });

        // Same steps as the first button, with a different "link" value and "type" set to "web".
        rootView.findViewById(R.id.web_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                fragment = new Web_Activity();
                Bundle args = new Bundle();
                args.putString("link", "http://www.school.example/ui/home.aspx?lang=es");
                args.putString("type","web");
                fragment.setArguments(args);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment)
                        .addToBackStack(null).commit();
            }
        });

        return rootView;
    }
    /**
     * Pairs a banner image with its link; as an inner class, each instance holds a reference to
     * the fragment that created it.
     */
    class banner
    {
        Bitmap banner;
        String link;

        banner(Bitmap banner,String link){
            this.banner = banner;
            this.link = link;
        }
    }

}
