/*
 * Supplies a list or grid with one image row per theme item, decoding the item's drawable resource
 * on each bind.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import editor.space.official.skydrivingphotoeditor.R;

import java.util.ArrayList;

public class ThemeAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    Context context;
    ArrayList<ThemeItem> themes;
    public ThemeAdapter(Context context,
                          ArrayList<ThemeItem> themes) {

        this.context = context;
        this.themes = themes;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the theme object itself rather than a position, so click handlers can read it
        // directly.
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (convertView == null)
            view = inflater.inflate(R.layout.theme_item,null);

        // The view lookup and the decode run on every call, even for a recycled row.
        ImageView themeImage = (ImageView)view.findViewById(R.id.img_theme);
        int bitmapId = themes.get(position).getImageId();
        // decodeResource returns null when the resource cannot be decoded, which leaves the image
        // empty.
        themeImage.setImageBitmap(BitmapFactory.decodeResource( context.getResources(), bitmapId));
        return view;
    }
}
