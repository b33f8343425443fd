/*
 * Lists package names from a caller-owned list as rows with app label, icon and a remove button
 * inflated from item_app_control. The adapter changes the list only in remove, which also tells
 * the OnClick listener which position and package went away. add only announces an insertion the
 * caller has already made.
 */
package com.melnerix.ios11.adapter;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnerix.ios11.R;

import java.util.ArrayList;

public class AppControlsAdapter extends RecyclerView.Adapter<AppControlsAdapter.RecyclerViewHolder> {
    private static final int FADE_DURATION = 800;
    private Activity activity;
    private ArrayList<String> packageList;
    private OnClick onClick;

    public AppControlsAdapter(Activity activity, ArrayList<String> packageList) {
        this.activity = activity;
        this.packageList = packageList;
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    /**
     * Signals an insert at the last index, so the caller must append the package to the shared
     * list before calling. The list itself is not touched here.
     */
    public void add(String pack) {
        notifyItemInserted(packageList.size() - 1);
    }

    @Override
    public int getItemCount() {
        return packageList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        try {
            // Label and icon are fetched in separate try blocks, so a missing package prints a
            // trace for each and the bind still finishes.
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(packageList.get(position), 0);
            holder.txtNameApp.setText(activity.getPackageManager().getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Drawable icon = null;
        try {
            icon = activity.getPackageManager().getApplicationIcon(packageList.get(position));
            holder.imageApp.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The position is captured at bind time, which is why remove refreshes every row
        // afterwards.
        holder.imageSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remove(position);
            }
        });
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_app_control, parent, false);
        return new RecyclerViewHolder(v);
    }

    /**
     * notifyItemRemoved plays the removal, then notifyDataSetChanged rebinds all rows so their
     * remove buttons capture the shifted positions. The listener is called last, after the list
     * has changed, and must have been set beforehand.
     */
    public void remove(int position) {
        String packname = packageList.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
        onClick.onClickDelete(position, packname);
    }

    public interface OnClick {
        void onClickDelete(int position, String packageName);
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageApp, imageSub;
        TextView txtNameApp;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            imageApp = itemView.findViewById(R.id.image_app);
            txtNameApp = itemView.findViewById(R.id.txt_name_app);
            imageSub = itemView.findViewById(R.id.image_sub);
        }
    }
}
