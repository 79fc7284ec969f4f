/*
 * Shows the school section as three tabs (history, photos, videos) and fills them from two chained
 * server requests. onCreateView builds the tabs and starts the history request; when its answer
 * comes back, the callback starts the multimedia request and then passes the answer on.
 * hitInterfaces tells the two answers apart by whether the first object has a "type" key, and the
 * counter check tells which empty answer is which. The show methods forward lists to the tab
 * fragments created as fields, which are the same instances given to the pager.
 */
package com.pellavik.Activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellavik.Async_Manager.AsyncManager;
import com.pellavik.Async_Manager.BackgroundTask;
import com.pellavik.Async_Manager.TaskRunnable;
import com.pellavik.Historia_Fragment;
import com.pellavik.Multemedia_Fragments;
import com.pellavik.R;
import com.pellavik.Utils.JSONParser;
import com.pellavik.Video_View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Nuestro_cole_Activity extends Fragment {


    /**
     * Holds the most recent task returned by AsyncManager, the multimedia one once both requests
     * have started.
     */
    BackgroundTask mTask;
    /**
     * Counts handled answers: 0 before the first, 1 while the history answer is handled, 2 or more
     * afterwards.
     */
    int check = 0;
    /**
     * Created once per screen and shared with the pager, so the show methods below reach the
     * fragments that are on screen.
     */
    Historia_Fragment historia_fragment = new Historia_Fragment();
    Multemedia_Fragments multemedia_fragments = new Multemedia_Fragments();
    Video_View video_fragment = new Video_View();
    Semaphore block_me = new Semaphore(3, true);
    /**
     * Image titles and image links with matching indices, and the video lists in the same way;
     * showMultimedia fills them and GETDATA empties them.
     */
    ArrayList<String> aTitle = new ArrayList<>();
    ArrayList<String> aImageLink = new ArrayList<>();
    ArrayList<String> aVideoimage = new ArrayList<>();
    ArrayList<String> avideoLink = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nuestro_col_activity, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        // Works only when this fragment is hosted by Navigation, as the cast needs.
        Navigation parentActivity = (Navigation) getActivity();
        // Turns off menu swipes in direction 0 on the shared menu; Navigation's toolbar button
        // turns them back on before it opens the menu.
        parentActivity.getResideMenu().setSwipeDirectionDisable(0);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        // First of the two requests; its callback starts the multimedia request.
        String url = "http://school-app.example/adminpannel/getlanguagehistory.php?" + "language=spanish";
        GETDATA(url);
        return view;
    }

    private void setupViewPager(ViewPager viewPager) {
        Adapter adapter = new Adapter(getChildFragmentManager());
        adapter.addFragment(historia_fragment, "Historia");
        adapter.addFragment(multemedia_fragments, "Fotos");
        adapter.addFragment(video_fragment, "Videos");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and their tab titles in two lists with matching indices; getItem returns the
     * stored instance rather than creating one.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    /**
     * Empties all four lists, then fetches url with a GET request in a task run by AsyncManager
     * and handles the text in callback. The second call is made from the first callback, before
     * the history answer is parsed, so the lists are empty when the multimedia answer arrives.
     */
    public void GETDATA(final String url) {
        aTitle.clear();
        avideoLink.clear();
        aImageLink.clear();
        aVideoimage.clear();
        mTask = AsyncManager.runBackgroundTask(new TaskRunnable<Void, String, Void>() {
            @Override
            public String doLongOperation(Void input) throws InterruptedException {

                JSONParser jsonParser = new JSONParser();
                String method = "GET";
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                // A single pair with an empty name and an empty value is sent with the request.
                nameValuePairs.add(new BasicNameValuePair("", ""));
                // fetching the JSON by making HTTP request
                String json = jsonParser.makeHttpRequest(url, method,
                        nameValuePairs);

                return json;
            }

            @Override
            public void callback(String s) {
                // the first response also starts the multimedia request
                if (check == 0) {
                    check++;
                    String url1 = "http://school-app.example/adminpannel/getallmultimedia.php";
                    GETDATA(url1);
                }
                // An answer that is not a JSON array throws here; the error is only printed,
                // nothing is shown, and check is not incremented.
                try {
                    JSONArray details = new JSONArray(s);
                    if (details.length() > 0) {
                        hitInterfaces("200", s);
                    } else {
                        hitInterfaces("300", s);
                    }
                    // Raising check after handling the history answer gives 2, so the later
                    // multimedia answer is no longer treated as the history one.
                    check++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * "200" marks a non-empty array and "300" an empty one. A non-empty array whose first object
     * has a "type" key is multimedia; any other goes to the history tab. For example
     * [{"type":"image",...}] fills the photo and video tabs.
     */
    public void hitInterfaces(String Tag, String response) throws JSONException {
        if (!Tag.equals("300")) {
            JSONArray jArry = new JSONArray(response);
            if (jArry.length() > 0) {
                JSONObject jsonObject = jArry.getJSONObject(0);
                if (jsonObject.has("type")) {
                    showMultimedia(true, jArry);
                } else {
                    showHistory(true, jArry);
                }
            }
        } else {
            // check is 1 while the history answer is handled, 2 for the multimedia one
            if (check == 1) {


                showHistory(false, null);
            } else {
                showImages(false, aTitle, aImageLink);
                showVideo(false, avideoLink, aVideoimage);

            }
        }
    }

    public void showHistory(boolean show, JSONArray jsonArray) {
        historia_fragment.showHistory(show, jsonArray);
    }

    /**
     * Sorts each object into the image or video lists, then sends both lists to their tabs, even
     * if one of them is empty.
     */
    public void showMultimedia(boolean show, JSONArray jsonarray) {

        try {
            for (int i = 0; i < jsonarray.length(); i++) {
                try {
                    JSONObject ob = jsonarray.getJSONObject(i);

                    // All four keys are read before anything is added, so an object missing any of
                    // them is skipped entirely instead of leaving the lists with different
                    // lengths.
                    String title = ob.getString("image_title");
                    String image = ob.getString("image");
                    String video = ob.getString("video_link");
                    String type = ob.getString("type");
                    // Any type other than "image", not only "video", goes to the video lists, with
                    // the title stored in aVideoimage.
                    if (type.equals("image")) {
                        aTitle.add(title);
                        aImageLink.add(image);

                    } else {
                        aVideoimage.add(title);
                        avideoLink.add(video);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            showImages(true, aTitle, aImageLink);
            showVideo(true, avideoLink, aVideoimage);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showImages(boolean show, ArrayList<String> aTitle, ArrayList<String> alink) {
        multemedia_fragments.showImages(show, aTitle, alink);
    }

    /**
     * The link list comes first and the titles second, the order showMultimedia passes avideoLink
     * and aVideoimage.
     */
    public void showVideo(boolean show, ArrayList<String> link, ArrayList<String> aTitle) {
        video_fragment.showVideo(show, link, aTitle);
    }

}
