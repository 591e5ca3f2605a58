// A stand-in for CarouselView's ViewListener (com.synnapps:carouselview), which is not served here.
package com.synnapps.carouselview;

import android.view.View;

/** Makes the view of one carousel page. */
public interface ViewListener {
    View setViewForPosition(int position);
}
