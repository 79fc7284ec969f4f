/*
 * Shows the home screen: a login header, a call button, a news card, an agenda card, the comedor
 * text and the current weather. onCreateView inflates the layout once, keeps it in rootView and
 * sets up the click handlers. onDestroyView detaches that view so the same tree can be returned
 * next time. Each onStart schedules a fetch one second later. Its doInBackground parses the JSON
 * reply into String fields, and onPostExecute then copies those fields into the views. The click
 * handlers read the same fields when tapped, so they carry whatever the last completed parse
 * stored.
 */
package com.pellavik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellavik.Activity.CheeseDetailActivity;
import com.pellavik.Activity.Login_activity;
import com.pellavik.Utils.FontTextView;
import com.pellavik.Utils.FontTextView_Bold;
import com.pellavik.Utils.Global_Class;
import com.pellavik.Utils.getURLData;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class Main_Screen extends Fragment {

    TextView textView,date,min,tempo_hoy,agent_main,noticias;
       ImageView imageView_whether_curr;
    ImageView IV_news_image;
    /**
     * The String fields from here down to com_date and comedor_detail are written by
     * doInBackground on a worker thread. They are read on the main thread by onPostExecute and the
     * click handlers, and each one is null until a parse first reaches it.
     */
    String title_news;
    String type,current_temp;

    String news_image,news_link;
    TextView textView_whther_curr_temp;
    String text_news;
    TextView news_title;
    String agenda_date,agenda_link;
    TextView textView_wh_minima;
    TextView textView_wh_maxima;
    String agenda_news_spanish,agenda_text_news;
    Handler handler;
    TextView TV_DATE;
    FontTextView comedor_text;
    FontTextView_Bold title;
    String title_agenda;
    TextView textView2;
    TextView tv_tiempo;
    String date_text;
    FontTextView newz_detail;
    /**
     * Android's background thread priority, in the form setThreadPrio accepts.
     */
    private static final int BG_PRIO = android.os.Process.THREAD_PRIORITY_BACKGROUND;
    RelativeLayout layout;
    Bitmap btp_img;
    private int backgroundColor;
    String text_news_spanish,comedor,com_image,com_date;
    private View selectedView;
    protected TextView mRootStatusSummary;
    /**
     * maxX and maxY hold the default display's size in pixels, filled once in onCreateView.
     */
    int maxX;
    int maxY;
    /**
     * Display height in pixels; at or below 850 the news image gets a fixed smaller height.
     */
    int height;

    /**
     * Non-null after the first onCreateView, which then skips all setup and returns this same tree
     * unchanged.
     */
    View rootView;
    public Main_Screen() {
    }

    /**
     * The "login1" preferences, opened in onCreateView; the presence of their "status" key marks a
     * logged-in user.
     */
    SharedPreferences pref;
    String today_min,today_max;



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // 123 is the request code onCall passes to requestPermissions, so only that request leads
        // to a call here; an empty grantResults counts as denied.
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Places the same call as onCall's granted branch, once the user has accepted.
                startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:555123456")));
            } else {
                Log.d("TAG", "Call Permission Not Granted");
            }
        }
    }
    /**
     * When CALL_PHONE is already granted, starts the call at once. Otherwise it asks for the
     * permission through the fragment, so the answer arrives in onRequestPermissionsResult above.
     */
    public void onCall() {
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{android.Manifest.permission.CALL_PHONE}, 123);
        } else {
            startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:555123456" ))
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Setup runs only on the first call; later calls return the cached tree with the texts and
        // listeners it already has.
        if (rootView == null) {

            DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
            height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
             rootView = inflater.inflate(R.layout.main_screen, container, false);
            System.out.println("height :" + height);

            pref = getActivity().getSharedPreferences("login1", Context.MODE_PRIVATE);

            // The header is styled as logged in only when "status" exists. Its text is fixed at
            // first inflation, unlike the login click handler below, which checks the key again on
            // each tap.
            if (pref.contains("status")) {
                ((RelativeLayout) rootView.findViewById(R.id.login)).setBackgroundColor(Color.parseColor("#CBD757"));
                FontTextView logintext = (FontTextView) rootView.findViewById(R.id.logintext);
                // If the stored phone equals parent_phone, parent_name is shown; otherwise
                // mother_name.
                if (pref.getString("phone", "").equals(pref.getString("parent_phone", ""))) {
                    logintext.setText(pref.getString("parent_name", ""));
                } else {
                    logintext.setText(pref.getString("mother_name", ""));
                }
                ((ImageView) rootView.findViewById(R.id.loginicon)).setImageResource(R.drawable.icon_user);
            }


            comedor_text = (FontTextView) rootView.findViewById(R.id.comedor_text);
            IV_news_image = (ImageView) rootView.findViewById(R.id.news_image);


            // Heights of 850 pixels or less get a fixed image height of 250 raw pixels, not
            // density-scaled. The new params carry no RelativeLayout rules, so any positioning
            // rules from the layout file no longer apply to this view.
            if (height <= 850) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 250);
                IV_news_image.setLayoutParams(layoutParams);
            }


            news_title = (TextView) rootView.findViewById(R.id.paralex_title_main);
            textView = (TextView) rootView.findViewById(R.id.tv_CalenderdateMonth);
            date = (TextView) rootView.findViewById(R.id.tv_Calenderyear);
            newz_detail = (FontTextView) rootView.findViewById(R.id.tv_CalendernewzDetail);
            title = (FontTextView_Bold) rootView.findViewById(R.id.tv_Calendernewzheading);

            textView_wh_minima = (TextView) rootView.findViewById(R.id.textView_wh_minima);
            textView_wh_maxima = (TextView) rootView.findViewById(R.id.textView_wh_maxima);
            textView2 = (TextView) rootView.findViewById(R.id.textView2);
            imageView_whether_curr = (ImageView) rootView.findViewById(R.id.imageView_whetherr);
            rootView.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    onCall();

                }
            });

            rootView.findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked at tap time: a logged-in user goes to Setting and anyone else to
                    // Login_activity. Both replace main_fragment and are added to the back stack,
                    // so Back returns to this screen.
                    if (pref.contains("status")) {
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.main_fragment, new Setting()).addToBackStack(null).commit();
                    } else {
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.main_fragment, new Login_activity()).addToBackStack(null).commit();
                    }
                }
            });
            tv_tiempo = (TextView) rootView.findViewById(R.id.textView_whther_curr_temp);


            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            maxX = size.x;
            maxY = size.y;



            IV_news_image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Sends the news fields stored by the last parse, with pos fixed at 0; before
                    // a fetch completes they are all null.
                    Intent intent = new Intent(getActivity(), CheeseDetailActivity.class);
                    intent.putExtra("title", title_news);
                    intent.putExtra("date",  date_text);
                    intent.putExtra("text_news", text_news);
                    intent.putExtra("Image", news_image);
                    intent.putExtra("pos", 0);
                    intent.putExtra("link", news_link);
                    startActivity(intent);
                }
            });



            // Title and text are read from views inside the tapped layout. The "date" extra
            // carries the agenda date string held in agenda_date, and the image is a fixed
            // placeholder URL.
            rootView.findViewById(R.id.ll_main).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CheeseDetailActivity.class);
                    intent.putExtra("position", 0);

                    // v is the tapped ll_main, so these lookups search inside it and read whatever
                    // text onPostExecute last wrote.
                    TextView ttl = (TextView) v.findViewById(R.id.tv_Calendernewzheading);
                    TextView detail = (TextView) v.findViewById(R.id.tv_CalendernewzDetail);

                    String title = ttl.getText().toString();
                    String date_text = agenda_date;

                    String text_news = detail.getText().toString();
                    intent.putExtra("title", title);
                    intent.putExtra("date", date_text);
                    intent.putExtra("text_news", text_news);
                    intent.putExtra("link", agenda_link);
                    intent.putExtra("Image", "http://app-host.example/apps/adminpannel/images/nophoto.jpg");
                    startActivity(intent);
                }
            });
        }

        return rootView;
    }


    /**
     * Every start, including a return from another screen, schedules a fresh fetch and a refresh
     * of all cards.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Runs on the main thread after one second; getURLData fetches in the background.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                    // With no result the task below never runs, so the progress bar stays visible
                    // and the views keep their layout defaults.
                    // doInBackground only stores parsed values in fields and always returns null.
                    // onPostExecute then reads those fields on the main thread.
                    new getURLData(new AsyncTask<String, Integer, String>() {


                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            try {

                                // news_image holds either the first inline image URL or the
                                // fallback built in doInBackground; the placeholder shows while it
                                // loads.
                                Picasso.with(getActivity()).load(news_image).
                                        placeholder(R.drawable.nophoto_college).
                                        into(IV_news_image);




                                comedor_text.setText(comedor_detail);

                                // A new listener is installed after each fetch; it reads the
                                // comedor fields at tap time, not when it is created.
                                comedor_text.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        Intent intent = new Intent(getActivity(), CheeseDetailActivity.class);
                                        intent.putExtra("title", comedor);
                                        intent.putExtra("text_news", comedor_detail);
                                        intent.putExtra("Image", com_image);
                                        intent.putExtra("date", com_date);
                                        startActivity(intent);
                                    }
                                });

                                // Views are filled from the fields; a field left null by a failed
                                // parse gives an empty TextView.
                                news_title.setText(title_news);
                                title.setVisibility(View.VISIBLE);
                                System.out.println(title_agenda);
                                title.setText(title_agenda);
                                newz_detail.setText(agenda_text_news);
                                // getView() is null once the view is gone, and the resulting
                                // exception skips every update after this point. The progress bar
                                // is hidden before the date and weather steps, so content shows
                                // even if those steps fail.
                                getView().findViewById(R.id.progressBar).setVisibility(View.GONE);

                                getView().findViewById(R.id.rltive).setVisibility(View.VISIBLE);
                                // agenda_date is split on '/': the first piece is the day and the
                                // second the month number. For pieces "7" and "11" the label reads
                                // "  7" above "NOV". A month outside 1 to 12 leaves the label as
                                // it was. A missing or non-numeric second piece throws, which also
                                // skips the weather updates.
                                String[] date = agenda_date.split("/");
                                int month = Integer.parseInt(date[1]);
                                System.out.println("Week " + month);

                                switch (month) {
                                    case 1:
                                        textView.setText("  " + date[0] + "\nENE");

                                        break;
                                    case 2:
                                        textView.setText("  " + date[0] + "\nFEB");

                                        break;
                                    case 3:
                                        textView.setText("  " + date[0] + "\nMAR");

                                        break;
                                    case 4:
                                        textView.setText("  " + date[0] + "\nABR");

                                        break;
                                    case 5:
                                        textView.setText("  " + date[0] + "\nMAY");

                                        break;
                                    case 6:
                                        textView.setText("  " + date[0] + "\nJUN");

                                        break;
                                    case 7:
                                        textView.setText("  " + date[0] + "\nJUL");

                                        break;
                                    case 8:
                                        textView.setText("  " + date[0] + "\nAGO");

                                        break;
                                    case 9:
                                        textView.setText("  " + date[0] + "\nSEP");

                                        break;
                                    case 10:
                                        textView.setText("  " + date[0] + "\nOCT");

                                        break;
                                    case 11:
                                        textView.setText("  " + date[0] + "\nNOV");

                                        break;
                                    case 12:
                                        textView.setText("  " + date[0] + "\nDIC");

                                        break;
                                }


                                System.out.println(today_max);
                                // The min, max and current temperature strings are shown exactly
                                // as received.
                                textView_wh_minima.setText(today_min);
                                textView_wh_maxima.setText(today_max);
                                tv_tiempo.setText(current_temp);
                                // Pick the icon for the current weather code
                                switch (Integer.parseInt(type)) {
                                    // Several codes share an icon; a null or non-numeric type
                                    // throws in parseInt before any icon is set.
                                    case 113:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.sunny1);
                                        break;
                                    case 116:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w7);
                                        break;

                                    case 119:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w10);
                                        break;
                                    case 143:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w9);
                                        break;
                                    case 176:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w5);
                                        break;

                                    case 263:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w6);
                                        break;
                                    case 266:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w6);
                                        break;
                                    case 284:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w6);

                                        break;


                                    case 293:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w6);

                                        break;

                                    case 296:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w6);

                                        break;


                                    case 299:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w6);

                                        break;


                                    case 302:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w6);

                                        break;
                                    case 305:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w6);

                                        break;
                                    case 308:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w6);

                                        break;
                                    case 311:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w6);

                                        break;
                                    case 314:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w6);

                                        break;

                                    case 323:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w4);

                                        break;

                                    case 326:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w4);

                                        break;
                                    case 329:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w4);

                                        break;
                                    case 332:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w4);

                                        break;
                                    case 335:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w4);

                                        break;


                                    case 338:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w4);

                                        break;

                                    case 365:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w6);

                                        break;

                                    case 371:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w4);

                                        break;


                                    case 374:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w2);

                                        break;


                                    case 377:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w2);

                                        break;


                                    case 386:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w6);

                                        break;

                                    case 389:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w6);

                                        break;

                                    case 392:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w4);

                                        break;

                                    case 395:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.w4);

                                        break;

                                    // Any code not listed gets the same icon as 113.
                                    default:
                                        imageView_whether_curr.setBackgroundResource(R.mipmap.sunny1);
                                }

                            } catch (Exception e) {
                                // Failures only print the trace, and views already updated keep
                                // their new values.
                                e.printStackTrace();
                            }


                        }

                        @Override
                        protected String doInBackground(String... params) {
                            try {

                                // params[0] is read as a JSON object. The first missing key or
                                // wrong type jumps to the catch, so every field after it keeps its
                                // previous value, which is null on the first run.
                                JSONObject result = new JSONObject(params[0]);

                                title_news = result.getJSONObject("noticias").getJSONObject("title").getString("rendered");
                                news_link = result.getJSONObject("noticias").getString("link");
                                text_news = result.getJSONObject("noticias").getJSONObject("content").getString("rendered");

                                // The src of the first <img> in the news HTML becomes the card
                                // image, with spaces encoded as %20. With no <img>, the fallback
                                // under Global_Class.APP_URL is used.
                                Document doc = Jsoup.parse(text_news);
                                Element img = doc.select("img").first();
                                String dataNews = img != null ? img.attr("src") : "";
                                dataNews = dataNews.replaceAll(" ", "%20");

                                if (dataNews.equals("")) {
                                    dataNews = Global_Class.APP_URL + "images/" + "nophoto.jpg";
                                }

                                // Drops any query part, so "a.jpg?w=300" becomes "a.jpg". A string
                                // made only of '?' splits into an empty array and is kept whole.
                                String string[] = dataNews.split("[?]");
                                if (string.length > 0) {
                                    news_image = string[0];
                                } else {
                                    news_image = dataNews;
                                }

                                // A second parse removes every <img> from the stored text.
                                // toString returns a full HTML document with html, head and body
                                // tags, not just the fragment.
                                Document doc1 = Jsoup.parse(text_news);
                                doc1.select("img").remove();
                                text_news = doc1.toString();

                                String v = result.getJSONObject("noticias").getString("date");

                                // Rewrites the news date into day/month/year. parse reads from the
                                // start and ignores any trailing characters after the seconds, and
                                // both formats use the device's default zone and locale.
                                SimpleDateFormat prevFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                Date aDate = prevFormat.parse(v);
                                SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM/yyyy");
                                v = newFormat.format(aDate);
                                date_text = v;


                                agenda_text_news = result.getJSONObject("agenda").getString("text_news");
                                agenda_link = result.getJSONObject("agenda").getString("event_link");
                                title_agenda = result.getJSONObject("agenda").getString("title");
                                // The agenda "date" goes into agenda_date. It later feeds the
                                // day/month label and the detail "date" extra.
                                agenda_date = result.getJSONObject("agenda").getString("date");


                                // type must hold an integer for the icon switch in onPostExecute.
                                today_min = result.getString("today_min");
                                today_max = result.getString("today_max");
                                current_temp = result.getString("current_temp");
                                type = result.getString("current_temp_code");

                                // The comedor fields are parsed last, so a failure in any earlier
                                // section leaves them unset.
                                comedor = result.getJSONObject("comedor").getString("title");
                                comedor_detail =result.getJSONObject("comedor").getString("text_news");
                                com_image =result.getJSONObject("comedor").getString("image");
                                com_date=result.getJSONObject("comedor").getString("date");


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }).execute("http://app-host.example/apps/adminpannel/getStartNew.php");
            }
        }, 1000);

    }


    /**
     * comedor text, written in doInBackground, then shown in comedor_text and sent as the detail
     * text on tap.
     */
    String comedor_detail;
    /**
     * When given a bitmap, sets it as the news image's background drawable; the failure and
     * prepare callbacks leave the view unchanged. onDestroyView cancels any load bound to it.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {

            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            IV_news_image.setBackgroundDrawable(drawable);
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {

        }

    };

    /**
     * Sets the calling thread's priority, for example to BG_PRIO.
     */
    private static void setThreadPrio(int backgroundPrio) {
        android.os.Process.setThreadPriority(backgroundPrio);
    }

    /**
     * Returns the centre of target relative to src's top-left corner, from both on-screen
     * positions. With src at (10, 20) and a 40 by 60 target at (50, 80), the result is (50 - 10 +
     * 20, 80 - 20 + 30) = (60, 90).
     */
    private Point getLocationInView(View src, View target) {
        final int[] l0 = new int[2];
        src.getLocationOnScreen(l0);

        final int[] l1 = new int[2];
        target.getLocationOnScreen(l1);

        l1[0] = l1[0] - l0[0] + target.getWidth() / 2;
        l1[1] = l1[1] - l0[1] + target.getHeight() / 2;

        return new Point(l1[0], l1[1]);
    }


    /**
     * The view hierarchy goes down here, but rootView stays in its field for reuse.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detach the cached root view so it can be reused on the next onCreateView
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        Picasso.with(getActivity()).cancelRequest(target);
    }
}
