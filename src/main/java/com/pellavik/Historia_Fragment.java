/*
 * Shows a history text and header image taken from a JSON array handed in through showHistory. The
 * array is kept in response, so when the view is created again, onCreateView redraws from it.
 * Until an array arrives, the progress bar stays visible.
 */
package com.pellavik;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pellavik.Utils.FontTextView;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class Historia_Fragment extends Fragment {

    ImageView headerImage;
    FontTextView historyText;
    JSONArray response = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.historia, container, false);

         headerImage = (ImageView)rootView.findViewById(R.id.header_image);
         historyText = (FontTextView) rootView.findViewById(R.id.history_text);

        if(response!=null){
            rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);

        // Each element overwrites the same two views, so the last element that has both "text" and
        // "image" is the one left showing.
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject jsonObject = response.getJSONObject(i);
                historyText.setText(jsonObject.getString("text"));
                Picasso.with(getActivity()).load(jsonObject.getString("image")).fit().centerInside().placeholder(R.drawable.nophoto_college).into(headerImage);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }}

        return rootView;
    }

    /**
     * Needs the view to exist, because getView() is used directly. When show is false, the array
     * is still kept and the progress bar hidden, but only an error text is shown.
     */
    public void showHistory(boolean show, JSONArray jsonArray){

        response = jsonArray;
        getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
        if(show) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject  jsonObject = jsonArray.getJSONObject(i);
                    historyText.setText(jsonObject.getString("text"));
                    Picasso.with(getActivity()).load(jsonObject.getString("image")).fit().centerInside().placeholder(R.drawable.nophoto_college).into(headerImage);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        else {
            historyText.setText("Unable to Recive Responce");
        }
    }
}
