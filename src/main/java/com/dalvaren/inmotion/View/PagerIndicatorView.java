/*
 * Row of small dot views marking which ViewPager page is shown. setupView must run first: it
 * rebuilds the dots, stores the pager and page count, and highlights the start page. Tapping a dot
 * only steps the pager one page toward that dot. The highlight itself moves only through
 * setCurrentSelected.
 */
package com.dalvaren.inmotion.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvaren.inmotion.R;

import java.util.ArrayList;
import java.util.List;

public class PagerIndicatorView extends LinearLayout implements View.OnClickListener {

    /**
     * Filled by setupView and null until then, so setCurrentSelected and onClick depend on
     * setupView having run.
     */
    private List<View> dots;
    private int numPages;
    private ViewPager pager = null;
    private int currentSelected;

    public PagerIndicatorView(Context context) {
        super(context);
    }

    public PagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     *  Sets up the view to display the correct number of pages
     *
     * @param num: number of pages to be displayed
     * @param currentItem: initially selected page
     */
    public void setupView(int num, int currentItem, ViewPager pager) {
        // Clearing the old children first lets setupView be called again with a different page
        // count.
        this.removeAllViews();
        dots = new ArrayList<View>(num);
        this.numPages = num;
        this.pager = pager;
        // Out-of-range start pages fall back to 0, e.g. currentItem 5 with num 3 highlights the
        // first dot.
        this.currentSelected = (currentItem < 0 || currentItem >= num) ? 0 : currentItem;

        for (int dotNdx = 0; dotNdx < num; dotNdx++) {
            dots.add(new View(getContext()));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    15,
                    15);
            params.setMargins(10, 10, 10, 10);
            dots.get(dotNdx).setLayoutParams(params);
            // The index tag is how onClick knows which dot was tapped.
            dots.get(dotNdx).setTag(dotNdx);
            dots.get(dotNdx).setOnClickListener(this);

            if (dotNdx == currentSelected) {
                dots.get(dotNdx).setBackgroundResource(R.drawable.dot_active);
            } else {
                dots.get(dotNdx).setBackgroundResource(R.drawable.dot_inactive);
            }

            this.addView(dots.get(dotNdx));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() instanceof Integer) {
            // Moves one page relative to the pager's current item, so tapping the last of five
            // dots while on the first page moves to the second page.
            int selectedPage = (int) view.getTag();
            if (selectedPage < currentSelected) {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            } else if (selectedPage > currentSelected) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        }
    }

    public int getCurrentSelected() {
        return currentSelected;
    }

    /**
     * Updates the indicator view to highlight the given page.
     *
     * @param page: page number starting at 0
     */
    public void setCurrentSelected(int page) {

        // Wraps the index, e.g. page 7 with 5 pages selects dot 2; numPages must be above zero and
        // page non-negative, or this throws.
        page = page % numPages;

        dots.get(currentSelected).setBackgroundResource(R.drawable.dot_inactive);
        dots.get(page).setBackgroundResource(R.drawable.dot_active);
        currentSelected = page;
    }
}
