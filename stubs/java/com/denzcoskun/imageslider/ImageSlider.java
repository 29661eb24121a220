// Stand-in for the ImageSlider library by denzcoskun (com.denzcoskun.imageslider.ImageSlider), not served by
// Maven Central: a view that pages (by swiping) through pictures loaded by URL with Picasso, each with its
// title, if any, shown over its bottom edge.
package com.denzcoskun.imageslider;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's slider, this stub draws no indicator dots under the slides.
 */
public class ImageSlider extends FrameLayout {

    private final ViewPager viewPager;
    private final List<SlideModel> slides = new ArrayList<>();
    private ScaleTypes defaultScaleType = ScaleTypes.FIT;

    public ImageSlider(@NonNull Context context) {
        this(context, null);
    }

    public ImageSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageSlider(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new SlidesAdapter());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows these slides from the first one; a slide without its own scale type uses the one given here.
     */
    public void setImageList(@NonNull List<SlideModel> imageList, @NonNull ScaleTypes scaleType) {
        slides.clear();
        slides.addAll(imageList);
        defaultScaleType = scaleType;
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
    }

    private class SlidesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            SlideModel slide = slides.get(position);
            FrameLayout page = new FrameLayout(container.getContext());

            ImageView imageView = new ImageView(container.getContext());
            ScaleTypes scaleType = slide.getScaleType() != null ? slide.getScaleType() : defaultScaleType;
            if (scaleType == ScaleTypes.FIT) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            page.addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (slide.getImageUrl() != null && !slide.getImageUrl().isEmpty()) {
                Picasso.get().load(slide.getImageUrl()).fit().into(imageView);
            }

            if (slide.getTitle() != null && !slide.getTitle().isEmpty()) {
                TextView titleView = new TextView(container.getContext());
                titleView.setText(slide.getTitle());
                titleView.setTextColor(Color.WHITE);
                titleView.setBackgroundColor(0x80000000);
                int padding = (int) (8 * container.getResources().getDisplayMetrics().density);
                titleView.setPadding(padding, padding, padding, padding);
                page.addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }

            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
