/*
 * A fragment that lists video titles and opens the tapped video's link with an ACTION_VIEW intent.
 * Data arrives through showVideo, which may run before or after the view exists, so the lists are
 * kept in fields. Both showVideo (when a view exists) and onCreateView (when lists are already
 * stored) hide the spinner and call fillList. Calling showVideo with show set to false hides the
 * spinner without filling the list.
 */
package com.pellavik;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class Video_View extends Fragment {

    ListView video_list;
    // Kept so a view made after showVideo still shows the videos.
    ArrayList<String> link_static = null;
    ArrayList<String> title_static = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.video_list, container, false);

        video_list = (ListView) rootView.findViewById(R.id.video_list);

        // A non-null link list shows that data has already come, since title_static is set
        // alongside it.
        if (link_static != null) {
            rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
            fillList();
        }

        return rootView;
    }

    public void showVideo(boolean show, ArrayList<String> link, ArrayList<String> title) {

        if (show) {
            link_static = link;
            title_static = title;
        }
        // The pager makes this tab's view only when it is near the shown tab.
        if (getView() != null) {
            getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
            if (show) {
                fillList();
            }
        }
    }

    void fillList() {
        // Each row uses the video_view layout with its checkmark hidden, and the titles go into
        // R.id.title.
        video_list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.video_view, R.id.title, title_static) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.findViewById(R.id.checkmark).setVisibility(View.INVISIBLE);
                return view;
            }
        });
        video_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Reads link_static at the tapped position, so links and titles must share the
                // same order and length.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link_static.get(pos))));
            }
        });
    }
}
