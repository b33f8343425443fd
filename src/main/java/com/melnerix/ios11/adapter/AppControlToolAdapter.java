/*
 * Feeds an adapter view with one icon cell per package name in a caller-owned list, reusing cells
 * through a Holder kept in each view's tag. Each cell loads the app icon from the PackageManager.
 * A tap on either the icon or its surrounding layout reports the row position to the OnClick
 * listener, which setOnClick must supply before any tap.
 */
package com.melnerix.ios11.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnerix.ios11.R;

import java.util.ArrayList;

public class AppControlToolAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> packList;
    private OnClick onClick;

    public AppControlToolAdapter(Context context, ArrayList<String> packList) {
        this.context = context;
        this.packList = packList;
    }

    @Override
    public int getCount() {
        return packList.size();
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    @Override
    public String getItem(int i) {
        return packList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * A new cell is inflated only when convertView is null, and its Holder is stored as the tag.
     * Otherwise the Holder is read back, so findViewById runs once per cell.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_tool, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        try {
            // A package that is not installed throws here. The trace is printed and the click
            // listeners below are still attached.
            Drawable icon = context.getPackageManager().getApplicationIcon(packList.get(position));
            holder.imageTool.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        holder.layoutApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick.onClickItem(position);
            }
        });
        // Both targets report the same position, so a tap anywhere on the cell is handled the same
        // way.
        holder.imageTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick.onClickItem(position);
            }
        });
        return convertView;
    }

    public interface OnClick {
        void onClickItem(int pos);
    }

    class Holder {
        ImageView imageTool;
        RelativeLayout layoutApp;

        public Holder(View v) {
            imageTool = v.findViewById(R.id.image_tool);
            layoutApp = v.findViewById(R.id.layout_app);
        }
    }
}
