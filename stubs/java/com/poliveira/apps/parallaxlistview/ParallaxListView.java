// Stand-in for com.poliveira.apps.parallaxlistview.ParallaxListView (ParallaxListView library,
// not served by any registry): a ListView whose header (the parallax view, list position 0)
// scrolls at half the speed of the rows.
package com.poliveira.apps.parallaxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class ParallaxListView extends ListView {
    private View parallaxView;
    private ParallaxScrollEvent scrollEvent;

    public ParallaxListView(Context context) {
        super(context);
    }

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParallaxView(View view) {
        parallaxView = view;
        addHeaderView(view);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    double offset = -parallaxView.getTop();
                    parallaxView.setTranslationY((float) (offset / 2));
                    if (scrollEvent != null) {
                        scrollEvent.onScroll(offset, offset / 2, parallaxView);
                    }
                }
            }
        });
    }

    public void setScrollEvent(ParallaxScrollEvent event) {
        scrollEvent = event;
    }
}
