// Stand-in for com.poliveira.apps.parallaxlistview.ParallaxScrollEvent (ParallaxListView library,
// not served by any registry): the scroll callback of ParallaxListView.
package com.poliveira.apps.parallaxlistview;

import android.view.View;

public interface ParallaxScrollEvent {
    void onScroll(double offset, double parallaxOffset, View parallaxView);
}
