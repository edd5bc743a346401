/*
 * Binds a list of app entries to grid cells. Each bind sets the name at once, starts a thread that
 * downloads the icon, and posts the icon to the main thread through a shared handler. It also
 * attaches a click that opens the app's link with ACTION_VIEW. The context is used both to inflate
 * the cells and to start the link's activity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import editor.space.official.skydrivingphotoeditor.R;
import editor.space.official.skydrivingphotoeditor.onesignal.CustomNotificationExtender;

import java.util.ArrayList;

/**
 * The exit screen's app grid: each cell shows an app's icon and name, and a tap opens its link.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    private Context context;
    private ArrayList<AppItem> apps;
    /**
     * Bound to the main looper, so posted icon updates run on the UI thread, where views may be
     * changed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public AppListAdapter(Context context, ArrayList<AppItem> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Final so that the background thread and the click listener can still use this entry
        // after the method returns.
        final AppItem app = apps.get(position);
        holder.nameText.setText(app.appName);
        // The icon is downloaded off the main thread and set on it; a failed download leaves it empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap icon = CustomNotificationExtender.downloadBitmap(app.icon);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.iconView.setImageBitmap(icon);
                    }
                });
            }
        }).start();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uri.parse does not check the link; if no installed app handles it, startActivity
                // throws ActivityNotFoundException.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.appLink)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameText;

        /**
         * Looks up the two child views once per cell, so rebinding does not search the layout
         * again.
         */
        ViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.img_app_icon);
            nameText = (TextView) itemView.findViewById(R.id.txt_app_name);
        }
    }
}
