// A stand-in for CarouselView (com.synnapps:carouselview), which is not served here: a ViewPager of the
// pages a ViewListener makes, with a row of dots marking the current page.
package com.synnapps.carouselview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CarouselView extends FrameLayout {

    private final ViewPager containerViewPager;
    private final PageIndicator indicator;
    private ViewListener viewListener;
    private ImageClickListener imageClickListener;
    private int pageCount;

    /**
     * The attributes reach only FrameLayout: CarouselView's own layout attributes, such as
     * slideInterval, autoPlay or indicatorGravity, are ignored here, whereas the library reads
     * them from the layout.
     */
    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        containerViewPager = new ViewPager(context);
        addView(containerViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new PageIndicator(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        containerViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.invalidate();
            }
        });
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public void setIndicatorGravity(int gravity) {
        indicator.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
    }

    /** Shows pageCount pages, each made by the ViewListener when the pager needs it. */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        containerViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return CarouselView.this.pageCount;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                View page = viewListener.setViewForPosition(position);
                page.setOnClickListener(v -> {
                    if (imageClickListener != null) imageClickListener.onClick(position);
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        indicator.requestLayout();
        indicator.invalidate();
    }

    /** One dot per page, the current one opaque. */
    private class PageIndicator extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float radius;

        PageIndicator(Context context) {
            super(context);
            // The dots are always white, 3 dp in radius; the library takes the indicator's radius
            // and colours from layout attributes such as radius, fillColor and pageColor.
            radius = 3 * context.getResources().getDisplayMetrics().density;
            int padding = Math.round(3 * radius);
            setPadding(padding, padding, padding, padding);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = getPaddingLeft() + getPaddingRight() + Math.round(Math.max(0, 4 * radius * pageCount - 2 * radius));
            int height = getPaddingTop() + getPaddingBottom() + Math.round(2 * radius);
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float centerY = getPaddingTop() + radius;
            for (int page = 0; page < pageCount; page++) {
                paint.setColor(page == containerViewPager.getCurrentItem() ? 0xFFFFFFFF : 0x80FFFFFF);
                canvas.drawCircle(getPaddingLeft() + radius + 4 * radius * page, centerY, radius, paint);
            }
        }
    }
}
