/*
 * Feeds a list or grid with one row per drawable resource ID, inflating each row once and reusing
 * it through a holder kept in the view's tag. The list is held by reference, so a caller's later
 * changes appear after notifyDataSetChanged.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import editor.space.official.skydrivingphotoeditor.R;

import java.util.ArrayList;

/**
 * Adapter showing one drawable per resource ID in stickerIds.
 */
public class StickerAdapter extends BaseAdapter {

   static class ViewHolder {
        ImageView stickerImage;
        ViewHolder() {
        }
    }
    ArrayList<Integer> stickerIds = new ArrayList<>();
    private static LayoutInflater inflater = null;
    int screenWidth;
    private Activity activity;

    public StickerAdapter(Activity activity, ArrayList<Integer> stickerIds) {
        this.activity = activity;
        this.stickerIds = stickerIds;
        inflater = (LayoutInflater) this.activity
                .getSystemService("layout_inflater");
    }

    public int getCount() {
        return this.stickerIds.size();
    }

    /**
     * Returns the position boxed rather than the resource ID; callers needing the drawable must
     * read stickerIds themselves.
     */
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        this.screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.item_sticker, parent, false);
            holder = new ViewHolder();
            holder.stickerImage = (ImageView) view.findViewById(R.id.item_sticker);
            // The tag lets a recycled row skip findViewById on later binds.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Position must lie within stickerIds; unboxing a null entry would throw.
        holder.stickerImage.setImageResource(stickerIds.get(position).intValue());
        System.gc();
        return view;
    }
}
