/*
 * Handles a tap on a row of the right-item popup. The row position indexes the same popup list the
 * menu was built from, and that row's id is sent to the page. The popup is dismissed whether or
 * not jsInterface exists.
 */
package com.evsaria.newretail.Activity;

import android.view.View;
import android.widget.AdapterView;

import com.evsaria.newretail.js.JavaScriptInterface;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {

    private final RightMenuClickListener listener;

    MenuItemClickListener(RightMenuClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JavaScriptInterface jsInterface = listener.task.delegate.activity.jsInterface;
        if (jsInterface != null) {
            jsInterface.rightMenuItemClick(listener.info.popup.get(position).id);
        }
        listener.window.dismiss();
    }
}
