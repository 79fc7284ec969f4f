/*
 * Shows a grid of images whose titles and URLs live in two static lists, shared by every instance
 * for the life of the process. onCreateView builds the grid from those lists when they already
 * hold images. Otherwise the grid stays empty until showImages supplies data. Tapping a cell opens
 * Full_Image_VIew with that cell's position.
 */
package com.pellavik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pellavik.Utils.ImageAdapter;

import java.util.ArrayList;

public class Multemedia_Fragments extends Fragment{

   /**
    * These lists are static, so a new instance can refill the grid from them at once; showImages
    * replaces both with the lists it receives.
    */
   public static ArrayList<String> title_static=new ArrayList<>();
    public static ArrayList<String> images_static=new ArrayList<>();

    GridView image_Grid;
    ImageAdapter imageAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.multimedia, container, false);


        // Returns false, so touches are not consumed and pass on as usual.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });



        image_Grid = (GridView) view.findViewById(R.id.grid_image);

        if(images_static.size()>0){

            imageAdapter = new ImageAdapter(getActivity(), title_static,images_static);
            image_Grid.setAdapter(imageAdapter);
            image_Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    startActivity(new Intent(getActivity(),Full_Image_VIew.class).putExtra("position",pos));
                }
            });
        }

        return view;
    }

    /**
     * Must run after onCreateView, since it uses getView() and image_Grid. The progress bar hides
     * either way. Only when isShow is true are the lists replaced and the grid rebuilt with the
     * same click handling.
     */
    public void showImages(boolean isShow, ArrayList<String> title,ArrayList<String> images) {

        getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
       if(isShow){

            title_static = title;
           images_static=images;
            imageAdapter = new ImageAdapter(getActivity(), title_static,images_static);
            image_Grid.setAdapter(imageAdapter);
            image_Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    startActivity(new Intent(getActivity(),Full_Image_VIew.class).putExtra("position",pos));
                }
            });
        }
    }
}
