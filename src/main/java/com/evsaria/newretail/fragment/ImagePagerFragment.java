/*
 * Shows a swipeable gallery of image URLs, one ImageDetailFragment per page through
 * ImageViewagerAdapter, opening at a chosen index. newInstance stores the URL list and start index
 * in the arguments. onCreateView reads them back, or takes the saved position after recreation,
 * then attaches the page listener before it builds the adapter. setDetailListener must therefore
 * be called before the view is created for pages to receive it. On each page selection the
 * listener asks whether the page is near the end or near the start, and if so posts a callback
 * lookup to the pager's message queue.
 */
package com.evsaria.newretail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.evsaria.newretail.R;
import com.evsaria.newretail.view.pic.FixedTouchViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerFragment extends BaseFragment {

    /**
     * Index shown first. It comes from the arguments on a fresh start, or from the saved state key
     * when the fragment is recreated.
     */
    public int  currentPosition;
    /**
     * Source list that the adapter copies when it is built, so changes made to this list later do
     * not reach the pager.
     */
    public List urls = new ArrayList();
    public FixedTouchViewPager viewPager;
    public ImageViewagerAdapter   adapter;
    /**
     * Handed to every page the adapter builds. The adapter captures it at construction, so it must
     * be set before setupAdapter runs.
     */
    public ImageDetailFragment.ImageActionListener detailListener;

    public interface ImagePagerCallback {

    }

    // No callback is ever attached, so this always yields null.
    public static ImagePagerCallback getCallback(ImagePagerFragment fragment) {
        return null;
    }

    /**
     * True when the selected page is the second to last; see isPenultimate.
     */
    public static boolean shouldPrefetchEnd(ImagePagerFragment fragment, int position) {
        return fragment.isPenultimate(position);
    }

    /**
     * True near the start of the list; see isEarlyPage for the exact positions.
     */
    public static boolean shouldPrefetchStart(ImagePagerFragment fragment, int position) {
        return fragment.isEarlyPage(position);
    }

    /**
     * Packs the list and start index under the keys onCreateView reads. A null list becomes an
     * empty one there on a fresh start.
     */
    public static ImagePagerFragment newInstance(ArrayList<String> urls, int currentPosition) {
        ImagePagerFragment fragment = new ImagePagerFragment();
        Bundle             args           = new Bundle();
        args.putStringArrayList("params_urls", urls);
        args.putInt("params_cur_pos", currentPosition);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a new adapter from photoList and jumps to currentPosition. viewPager must already be
     * found, so this only works after inflation.
     */
    public final void setupAdapter(List<String> photoList) {

        adapter = new ImageViewagerAdapter(getChildFragmentManager(), photoList, detailListener);
        viewPager.setAdapter(adapter);

        viewPager.setCurrentItem(currentPosition);

        // Position 0 is the pager's starting item, so selecting it raises no page-selected event,
        // and the first page is handled here instead.
        if (currentPosition == 0) {
            onFirstPageShown();
        }
    }

    public final void onFirstPageShown() {

    }

    /**
     * Must be attached before setupAdapter so that the selection made by setCurrentItem reaches
     * this listener.
     */
    public void addPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                getCallback(ImagePagerFragment.this);
                if (shouldPrefetchEnd(ImagePagerFragment.this, position)) {
                    // Posting runs the lookup after the selection callback has returned, not
                    // inside it.
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            getCallback(ImagePagerFragment.this);
                        }
                    });
                }

                if (shouldPrefetchStart(ImagePagerFragment.this, position)) {
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            getCallback(ImagePagerFragment.this);
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * True only for the second-to-last index of a pager with more than two pages; for example,
     * with 5 pages only position 3 returns true. Without an adapter there is nothing to count, so
     * it returns false.
     */
    public final boolean isPenultimate(int position) {
        if (viewPager.getAdapter() == null) {
            return false;
        }

        return viewPager.getAdapter().getCount() > 2 && position == viewPager.getAdapter().getCount() - 2;
    }

    /**
     * With more than two pages only index 2 counts. With one or two pages every position counts.
     * For example: 5 pages, position 2 gives true and position 1 gives false; 2 pages, position 1
     * gives true.
     */
    public final boolean isEarlyPage(int position) {
        if (viewPager.getAdapter() == null) {
            return false;
        }

        if (viewPager.getAdapter().getCount() > 2 && position == 2) {
            return true;
        } else {
            return viewPager.getAdapter().getCount() == 2 || viewPager.getAdapter().getCount() == 1;
        }
    }

    public void setDetailListener(ImageDetailFragment.ImageActionListener detailListener) {
        this.detailListener = detailListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_image_pager, container, false);
        viewPager = (FixedTouchViewPager) rootView.findViewById(R.id.pager);

        // After recreation only the position comes from saved state. The list is still read from
        // the arguments, without the empty-list fallback used on the fresh path.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("state_position");
            urls = getArguments().getStringArrayList("params_urls");

        } else {

            // Fresh start: a missing list is replaced by an empty one, so the adapter reports zero
            // pages.
            currentPosition = getArguments().getInt("params_cur_pos");
            ArrayList<String>  strings = getArguments().getStringArrayList("params_urls");
            if (strings == null) {
                urls = new ArrayList<>();
            } else {
                urls = strings;
            }
        }

        addPageListener();
        setupAdapter(urls);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the page the user is on, so recreation resumes there instead of at the original
        // start index.
        if (viewPager != null) {
            outState.putInt("state_position", viewPager.getCurrentItem());
        }
    }
}
