/*
 * Binds a list of Song entries to rows showing a track number, the title and the singer, reusing
 * each row's ViewHolder through the view tag. A tap on a row's layout reports its position to the
 * OnClickItem listener, which setOnClickItem must supply before any tap.
 */
package com.melnerix.ios11.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnerix.ios11.R;
import com.melnerix.ios11.model.Song;

import java.util.ArrayList;

public class MusicAdapter extends BaseAdapter {
    private ArrayList<Song> itemDatas;
    private Context context;
    private OnClickItem onClickItem;

    public MusicAdapter(Context context, ArrayList<Song> itemDatas) {
        this.itemDatas = itemDatas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return itemDatas.size();
    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holderMusicView = null;
        // A new row is inflated only when no recycled view is given. Otherwise its holder comes
        // from the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_music, null);
            holderMusicView = new ViewHolder(convertView);
            convertView.setTag(holderMusicView);
        } else {
            holderMusicView = (ViewHolder) convertView.getTag();
        }
        // Positions at or past the end of the list are left unbound and trigger a full refresh, so
        // the widget picks up the list's current size.
        if (position < itemDatas.size()) {
            Song song = itemDatas.get(position);
            holderMusicView.txtName.setText(song.getTitle());
            // Numbers start at 1, so position 0 shows "1". Appending "" makes a String, so the
            // CharSequence overload of setText is used rather than the one taking a resource id.
            holderMusicView.txtNumber.setText((position + 1) + "");
            holderMusicView.txtSinger.setText(song.getSinger());
            holderMusicView.layoutSong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickItem.onClick(position);
                }
            });
        } else {
            notifyDataSetChanged();
        }
        return convertView;
    }

    public void setOnClickItem(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    public interface OnClickItem {
        void onClick(int pos);
    }

    static class ViewHolder {
        private TextView txtNumber, txtName, txtSinger;
        private LinearLayout layoutSong;

        public ViewHolder(View view) {
            txtNumber = view.findViewById(R.id.txt_number_song);
            txtName = view.findViewById(R.id.txt_title);
            txtSinger = view.findViewById(R.id.txt_singer);
            layoutSong = view.findViewById(R.id.layout_song);
        }
    }

}
