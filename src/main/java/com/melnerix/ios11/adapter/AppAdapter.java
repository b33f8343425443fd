/*
 * Shows installed apps as rows with label, icon and a delete button, backed by a caller-owned list
 * of AppModel entries that the adapter edits in place. add looks a package up through the
 * PackageManager and puts it at the top. A delete tap asks the OnClick listener first and removes
 * the row only when the listener returns true. Row views come from item_app and are held by
 * RecyclerViewHolder.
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
import com.melnerix.ios11.model.AppModel;

import java.util.ArrayList;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.RecyclerViewHolder> {
    private static final int FADE_DURATION = 800;
    private Activity activity;
    private ArrayList<AppModel> applicationInfos;
    private OnClick onClick;

    public AppAdapter(Activity activity, ArrayList<AppModel> applicationInfos) {
        this.activity = activity;
        this.applicationInfos = applicationInfos;
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    /**
     * Inserts at index 0 so a newly added app shows at the top. If the package is not installed,
     * the lookup throws, the trace is printed, and neither the list nor the view changes.
     */
    public void add(String pack) {
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(pack, 0);
            AppModel appModel = new AppModel(info, false);
            applicationInfos.add(0, appModel);
            notifyItemInserted(0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return applicationInfos.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        final AppModel appModel = applicationInfos.get(position);
        holder.txtNameApp.setText(applicationInfos.get(position).getApplicationInfo().loadLabel(activity.getPackageManager()));
        Drawable icon = null;
        try {
            icon = activity.getPackageManager().getApplicationIcon(appModel.getPackname());
            holder.imageApp.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The listener captures the model, not the position. setOnClick must have been called
        // before any tap, because the listener is used without a null check.
        holder.imageSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClick.onClickDelete(appModel.getPackname())) {
                    remove(appModel);
                }
            }
        });

    }

    @Override
    public AppAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_app, parent, false);
        return new RecyclerViewHolder(v);
    }

    /**
     * Finds the row by the model's current index, so it stays correct after add has shifted rows
     * down. r must be in the list, since indexOf gives -1 otherwise and remove(-1) throws.
     */
    public void remove(AppModel r) {
        int position = applicationInfos.indexOf(r);
        applicationInfos.remove(position);
        notifyItemRemoved(position);
    }

    public interface OnClick {
        boolean onClickDelete(String packageName);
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
