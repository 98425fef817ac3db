/*
 * Fragment form of the image viewer, built on LogoView rather than a pager. It takes the logo
 * array, start position and source from its arguments, or from its saved state after recreation,
 * and writes the same three keys back in onSaveInstanceState. initView copies only the URLs into
 * new LogoBean objects for the view and closes the host activity on an item click. On delete it
 * removes the item, closes the activity when the list is empty, and otherwise moves to a valid
 * position.
 */
package com.evsaria.newretail.Activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsaria.newretail.R;
import com.evsaria.newretail.fragment.BaseFragment;
import com.evsaria.newretail.model.LogoBean;
import com.evsaria.newretail.view.LogoView;

import java.util.ArrayList;
import java.util.List;

public class GalleryDisplayFragment extends BaseFragment {
    public LogoBean[] logos;
    public View rootView;
    public int position;
    public LogoView logoView;
    public int from;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gallery_display, container, false);
        initView();
        return rootView;
    }


    private void initView() {
        logoView = (LogoView) rootView.findViewById(R.id.logoView);
        List<LogoBean> list = new ArrayList<>();
        // Relies on onCreate having filled logos from the arguments or the saved state.
        for (int i = 0; i < logos.length; i++) {
            LogoBean bean = new LogoBean();
            bean.url = (logos[i].url);
            list.add(bean);
        }
        logoView.setFrom(from);
        logoView.setDataList(list);
        logoView.setPosition(position);
        logoView.setOnDeleteListener(new LogoView.OnDeleteListener() {
            @Override
            public void onDelete(View view, int position, List list) {
                if (list == null || list.size() <= 0) {
                    return;
                }
                int oldSize = list.size();
                list.remove(position);
                // Checks that the fragment still has a view before closing the host activity.
                if (list.size() == 0 && GalleryDisplayFragment.this.getView() != null) {
                    GalleryDisplayFragment.this.getActivity().finish();
                    return;
                }
                // Deleting the last item moves to the new last item; otherwise the same index now
                // points to the following item. For example, with 4 items, deleting index 3 gives
                // 2, while deleting index 1 stays at 1.
                int nextPosition = position;
                if (nextPosition == oldSize - 1) {
                    nextPosition = list.size() - 1;
                }

                logoView.setDataList(list, nextPosition);
                logoView.setPosition(nextPosition);
            }
        });
        logoView.setOnItemClickListener(new LogoView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, List list) {
                if (GalleryDisplayFragment.this.getView() != null) {
                    GalleryDisplayFragment.this.getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the arguments, so a restored fragment uses the values
        // that onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            logos = (LogoBean[]) savedInstanceState.getSerializable("LOGO_LIST");
            position = savedInstanceState.getInt("LOGO_POSITION");
            from = savedInstanceState.getInt("key_logo_from");
            return;
        }

        Bundle args = getArguments();
        if (args != null) {
            logos = (LogoBean[]) args.getSerializable("LOGO_LIST");
            position = args.getInt("LOGO_POSITION");
            from = args.getInt("key_logo_from");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("LOGO_LIST", logos);
        outState.putInt("LOGO_POSITION", position);
        outState.putInt("key_logo_from", from);
    }


    /**
     * Static accessor for the fragment's LogoView, which stays null until onCreateView has run.
     */
    public static LogoView getLogoView(GalleryDisplayFragment fragment) {
        return fragment.logoView;
    }
}
