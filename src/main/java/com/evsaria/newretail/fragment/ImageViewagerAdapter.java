/*
 * Supplies one ImageDetailFragment per URL to a ViewPager. Pages are built on demand through
 * FragmentStatePagerAdapter, and each page gets the shared action listener.
 */
package com.evsaria.newretail.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageViewagerAdapter extends FragmentStatePagerAdapter {
    public ImageDetailFragment.ImageActionListener listener;
    public List                       urls;
    /**
     * The last page built by getItem. It follows creation order, not the page on screen.
     */
    public ImageDetailFragment currentFragment;

    public ImageViewagerAdapter(FragmentManager manager, List<String> photos, ImageDetailFragment.ImageActionListener listener) {
        super(manager);
        // Copies the list so the caller's later changes do not alter the page count. A null photos
        // argument leaves urls null.
        if (photos != null) {
            this.urls = new ArrayList(photos);
        }

        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        if (this.urls == null) {
            return 0;
        } else {
            return urls.size();
        }
    }

    public Fragment getItem(int position) {
        currentFragment = ImageDetailFragment.newInstance((String)urls.get(position));
        currentFragment.setListener(listener);
        return currentFragment;
    }

}
