/*
 * Shows one item passed in through Intent extras: the title and text are rendered as HTML, the
 * date as plain text, and the image is loaded by Picasso with a placeholder shown while it loads.
 * A missing image extra is replaced with a fixed nophoto address. The link button gets its
 * background and click handler only when the link extra is non-empty, and a tap opens that link in
 * whichever app handles the URI. Both the toolbar navigation icon and the home menu item leave the
 * screen.
 */
package com.pellavik.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pellavik.R;
import com.pellavik.Utils.FontTextView;
import com.pellavik.Utils.FontTextView_Bold;
import com.squareup.picasso.Picasso;

public class CheeseDetailActivity extends AppCompatActivity {
    String title, title_news,image;
    ImageView img_newz ;
    String date="";
    String link = "";
    Button link_bt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agenda_details);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.menuback);
        // The navigation icon takes the place of the up arrow, which is turned off below, and
        // closes this screen directly.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ActionBar action = getSupportActionBar();
        action.setDisplayHomeAsUpEnabled(false);
        action.setDisplayShowTitleEnabled(false);
        FontTextView_Bold tv_newzTitle = (FontTextView_Bold)findViewById(R.id.tv_newzTitle);
         img_newz = (ImageView) findViewById(R.id.iv_newzPic);
        link_bt =(Button)findViewById(R.id.link);


        FontTextView_Bold tv_date = (FontTextView_Bold) findViewById(R.id.tv_newzdate);
        FontTextView tv_newzTetxt = (FontTextView)findViewById(R.id.tv_newzdetail);

        Intent intent = getIntent();
        image = intent.getStringExtra("Image");
        link = intent.getStringExtra("link");
        // Only a null extra is replaced; an empty string goes to Picasso unchanged.
        if(image==null)
        {
            image="http://backend.example/apps/colepad/pellavik/adminpannel/images/nophoto.jpg";
        }

        title = intent.getStringExtra("title");
        title_news = intent.getStringExtra("text_news");
        date =   intent.getStringExtra("date");

        // The extras may carry HTML markup, so they pass through Html.fromHtml; the date is shown
        // as given.
        tv_newzTetxt.setText(Html.fromHtml(title_news));
        tv_newzTitle.setText(Html.fromHtml(title) );
        tv_date.setText(date);


        Picasso.with(CheeseDetailActivity.this).load(image).placeholder(R.drawable.nophoto_college).into(img_newz);
        // With no link, the button keeps its layout background and this code gives it no click
        // handler.
        if(link!=null && !link.equals(""))
        {
            link_bt.setBackgroundResource(R.drawable.link_botton);

            link_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is read when the button is tapped, so it uses the value stored in
                    // onCreate.
                    String url = link;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
        }


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Handles the home item by going back, the same result as the toolbar icon.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
