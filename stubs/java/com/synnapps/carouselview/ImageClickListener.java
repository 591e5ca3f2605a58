// A stand-in for CarouselView's ImageClickListener (com.synnapps:carouselview), which is not served here.
package com.synnapps.carouselview;

/** Told the position of a carousel page that was clicked. */
public interface ImageClickListener {
    void onClick(int position);
}
