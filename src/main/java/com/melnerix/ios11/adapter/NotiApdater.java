/*
 * Renders notification cards, each with a title, name text, a relative time and an optional avatar
 * decoded from stored bytes. The whole list can be swapped through updateList. Tapping a card that
 * carries a PendingIntent runs two steps with the RemoveNoti listener: onClose runs at once, then
 * after 300 ms the intent is sent and onRemove gets the card's position. Every card but the last
 * gets a bottom margin, so cards are spaced apart while the list ends flush.
 */
package com.melnerix.ios11.adapter;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnerix.ios11.R;
import com.melnerix.ios11.model.NotiModel;
import com.melnerix.ios11.view.TextViewCustomMedium;

import java.util.ArrayList;

public class NotiApdater extends RecyclerView.Adapter<NotiApdater.RecyclerViewHolder> {
    private ArrayList<NotiModel> notiModels;
    private RemoveNoti removeNoti;
    private Context context;

    public NotiApdater(ArrayList<NotiModel> notiModels, Context context) {
        this.notiModels = notiModels;
        this.context = context;
    }

    /**
     * Turns an epoch-millisecond time into a rough English phrase based on the gap to now,
     * checking bounds from smallest up. Times in the future or not positive return null. Example:
     * a gap of 180,000 ms is under 50 minutes and gives 180000 / 60000 = 3, so "3 minutes ago". A
     * gap of 18,000,000 ms gives "5 hours ago", and 259,200,000 ms gives "3 days ago". Quotients
     * use integer division, so they round down.
     */
    public static String getTimeAgo(long time) {
        long now = System.currentTimeMillis();
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        String timeAgo = null;
        // Every bound stays below the int limit, the largest being 48 hours = 172,800,000 ms, so
        // the int arithmetic does not overflow.
        if (diff < 60 * 1000) {
            timeAgo = "just now";
        } else if (diff < 2 * 60 * 1000) {
            timeAgo = "a minute ago";
        } else if (diff < 50 * 60 * 1000) {
            timeAgo = diff / (60 * 1000) + " minutes ago";
        } else if (diff < 90 * 60 * 1000) {
            timeAgo = "an hour ago";
        } else if (diff < 24 * 60 * 60 * 1000) {
            timeAgo = diff / (60 * 60 * 1000) + " hours ago";
        } else if (diff < 48 * 60 * 60 * 1000) {
            timeAgo = "yesterday";
        } else {
            timeAgo = diff / (24 * 60 * 60 * 1000) + " days ago";
        }
        return timeAgo;
    }

    @Override
    public int getItemCount() {
        return notiModels.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        final NotiModel notiModel = notiModels.get(position);
        holder.txtTitleNoti.setText(notiModel.getTitle());
        holder.txtContentNoti.setText(notiModel.getName());
        holder.txtTimeNoti.setText(getTimeAgo(notiModel.getTime()));
        // The avatar is set only when the bytes exist and decode to a bitmap. Otherwise it is left
        // empty, so a recycled card shows no earlier notification's avatar.
        holder.imageAvatar.setImageDrawable(null);
        try {
            if (notiModel.getImaBitmap() != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(notiModel.getImaBitmap(), 0, notiModel.getImaBitmap().length);
                if (bitmap != null) {
                    holder.imageAvatar.setImageBitmap(bitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The last card has side margins only, while the others also get a bottom margin of the
        // same size. getDimension returns pixels as a float, and the cast drops the fraction.
        if (position == notiModels.size() - 1) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) context.getResources().getDimension(R.dimen.right), 0, (int) context.getResources().getDimension(R.dimen.right), 0);
            holder.layoutAll.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) context.getResources().getDimension(R.dimen.right), 0, (int) context.getResources().getDimension(R.dimen.right), (int) context.getResources().getDimension(R.dimen.right));
            holder.layoutAll.setLayoutParams(layoutParams);
        }
        holder.layoutAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cards without a PendingIntent ignore taps.
                if (notiModel.getPendingIntent() != null) {
                    // onClose runs first, and the send waits 300 ms on a Handler bound to this
                    // thread's looper. If the intent was cancelled, the trace is printed and
                    // onRemove is not called.
                    removeNoti.onClose();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                notiModel.getPendingIntent().send();
                                removeNoti.onRemove(position);
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 300);
                }
            }
        });
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        return new RecyclerViewHolder(v);
    }

    /**
     * Keeps the given list reference without copying it, so later changes to arr show after the
     * next refresh.
     */
    public void updateList(ArrayList<NotiModel> arr) {
        this.notiModels = arr;
        notifyDataSetChanged();
    }

    public void setRemoveNoti(RemoveNoti removeNoti) {
        this.removeNoti = removeNoti;
    }

    public interface RemoveNoti {
        void onRemove(int position);

        void onClose();
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageAvatar;
        TextViewCustomMedium txtTitleNoti, txtContentNoti, txtTimeNoti;
        LinearLayout layoutAll;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            imageAvatar = itemView.findViewById(R.id.image_avatar);
            txtTitleNoti = itemView.findViewById(R.id.txt_title_noti);
            txtContentNoti = itemView.findViewById(R.id.txt_content_noti);
            txtTimeNoti = itemView.findViewById(R.id.txt_time_noti);
            layoutAll = itemView.findViewById(R.id.layout_all);
        }
    }
}
