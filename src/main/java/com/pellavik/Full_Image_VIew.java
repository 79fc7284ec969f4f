/*
 * Shows a swipeable full-screen gallery of images, starting at the page given by the "position"
 * extra, with that page's title shown above it. Both the image URLs and the titles come from the
 * static lists Multemedia_Fragments.images_static and title_static. Those lists must already be
 * filled and index-aligned before this activity starts; a position beyond the end of title_static
 * ends in an exception.
 */
package com.pellavik;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellavik.Utils.FontTextView_Bold;

import java.util.ArrayList;

import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class Full_Image_VIew extends AppCompatActivity {
    private ProgressBar _progressBar;
    private ImageView _titleImage;
    private TextView _textView_notbar;
    FontTextView_Bold name;
    Bitmap bitmap;
    int index =0;
    private ViewPager viewPager;

    ArrayList<String> arrayList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.menuback);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        // getExtras() must be non-null; a missing "position" key reads as 0, which opens the first
        // page.
        int position = getIntent().getExtras().getInt("position");

        viewPager = (ViewPager) findViewById(R.id.viewer);

        name = (FontTextView_Bold)findViewById(R.id.name);

        arrayList =Multemedia_Fragments.images_static;

        UrlPagerAdapter adapter = new UrlPagerAdapter(getApplicationContext(), arrayList);
        viewPager.setAdapter(adapter);

        index = 0;
        // The page listener is attached only after this jump, so the jump does not fire it, and
        // the first title is set by hand on the next line.
        viewPager.setCurrentItem(position);
        name.setText(Multemedia_Fragments.title_static.get(position));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // index follows the page the user is on, and the title is looked up by the same
                // position in title_static.
                index = position;

                name.setText(Multemedia_Fragments.title_static.get(index));

                System.gc();
                // The first check wins, so with a single image, position 0 shows only the
                // first-page toast.
                if (position == 0) {
                    toast("This is the first one");
                } else if (position == arrayList.size() - 1) {
                    toast("This is the last one");
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

    }


    public void toast(String a) {
        // Concatenating with "" turns a null message into the text "null" instead of failing.
        Toast.makeText(getApplicationContext(), "" + a, Toast.LENGTH_SHORT)
                .show();
    }
}
