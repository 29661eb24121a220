/*
 * Each method passes one view to OverScrollDecoratorHelper.setUpOverScroll; the setUp overloads
 * for ListView and ScrollView forward to the named methods, so either name has the same effect.
 */
package helpers;

import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * Gives lists and scroll views the elastic over-scroll effect (the overscroll-decor library).
 */
public class ListViewHelper {

    /**
     * orientation is one of the library's ORIENTATION_VERTICAL or ORIENTATION_HORIZONTAL values,
     * passed on unchanged.
     */
    public static void setUp(RecyclerView recyclerView, int orientation) {
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, orientation);
    }

    public static void setUp(ListView listView) {
        setUpListView(listView);
    }

    public static void setUp(ScrollView scrollView) {
        setUpScrollView(scrollView);
    }

    public static void setUpListView(ListView listView) {
        OverScrollDecoratorHelper.setUpOverScroll(listView);
    }

    public static void setUpScrollView(ScrollView scrollView) {
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
    }

    /**
     * HorizontalScrollView has no setUp overload, only this named method.
     */
    public static void setUpHorizontalScrollView(HorizontalScrollView scrollView) {
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
    }
}
