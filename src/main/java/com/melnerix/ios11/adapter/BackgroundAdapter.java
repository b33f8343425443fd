/*
 * Shows background images from the app's assets, one cell per file name in listBg, and marks at
 * most one cell as selected. positionCheck holds the selected index, starting at -1 so no cell is
 * marked. setPositionCheck changes it and redraws every cell so the mark moves.
 */
package com.melnerix.ios11.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melnerix.ios11.R;

public class BackgroundAdapter extends BaseAdapter {
    private String[] listBg;
    private Context mContext;
    private int positionCheck;

    public BackgroundAdapter(Context context, String[] listBg) {
        this.listBg = listBg;
        mContext = context;
        this.positionCheck = -1;
    }

    @Override
    public int getCount() {
        return this.listBg.length;
    }

    @Override
    public Object getItem(int i) {
        return this.listBg[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_background, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Both branches are needed because a recycled cell keeps the visibility it had for its
        // previous position.
        if (i == positionCheck) {
            holder.imageCheck.setVisibility(View.VISIBLE);
        } else {
            holder.imageCheck.setVisibility(View.GONE);
        }
        // Each entry is a file name inside the assets background folder, turned into an asset URI
        // that Glide loads into the cell.
        Glide.with(mContext).load("file:///android_asset/background/" + this.listBg[i]).into(holder.imageBg);
        return view;
    }

    public void setPositionCheck(int positionCheck) {
        this.positionCheck = positionCheck;
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView imageBg, imageCheck;

        private ViewHolder(View view) {
            imageBg = view.findViewById(R.id.image_bg);
            imageCheck = view.findViewById(R.id.image_check);
        }

    }
}
