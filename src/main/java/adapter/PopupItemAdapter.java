package adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsaria.newretail.R;
import com.evsaria.newretail.model.navigationbar.RightMenuInfo;
import com.evsaria.newretail.net.ImageManager;

import app.config.ImageConfig;
import app.util2.DisplayUtil;

import java.util.ArrayList;

/**
 * Rows of the right-item drop-down menu (MenuPopWindow): each RightMenuInfo shows its icon, when
 * it has one, and its title.
 */
public class PopupItemAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<RightMenuInfo> items;
    private final int type;

    public PopupItemAdapter(Context context, ArrayList<RightMenuInfo> items, int type) {
        this.context = context;
        this.items = items;
        this.type = type;
    }

    @Override
    public int getCount() {
        // With a null list the count is 0, so the list never asks getItem for a row and never
        // reaches items.get on null.
        return items == null ? 0 : items.size();
    }

    @Override
    public RightMenuInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position is its id, so ids follow positions and are not kept when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is built only when the list has no old row to reuse; a reused row brings its
        // holder back through getTag, which skips building its views again.
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // dp2px rounds to the nearest pixel: at density 2 this padding is 20px on every side.
            int padding = DisplayUtil.dp2px(context, 10);
            row.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.icon = new ImageView(context);
            int size = DisplayUtil.dp2px(context, 20);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
            // The icon's right margin keeps the title 8dp clear of it; when the icon is GONE its
            // margin goes too, and the title starts at the padding.
            iconParams.rightMargin = DisplayUtil.dp2px(context, 8);
            row.addView(holder.icon, iconParams);
            holder.title = new TextView(context);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.title.setTextColor(Color.parseColor("#333333"));
            holder.title.setSingleLine(true);
            row.addView(holder.title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RightMenuInfo info = getItem(position);
        holder.title.setText(info.title);
        // Rows are recycled, so visibility is set in both branches; a row that once hid its icon
        // for an item without one would stay hidden otherwise.
        if (TextUtils.isEmpty(info.icon)) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            ImageManager.instance().loadImage(info.icon, holder.icon, ImageConfig.getInstance(), R.mipmap.default_icon);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
