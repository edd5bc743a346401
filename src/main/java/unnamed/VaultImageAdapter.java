/*
 * Shows saved images as rows, each listing file name, size and a thumbnail, with handlers to
 * preview, delete or share that file. Paths come from a list the caller owns, which delete shrinks
 * in place. Each row's listeners capture the position the row was built for; because rows are
 * never recycled, notifyDataSetChanged after a delete rebuilds every row so the remaining
 * listeners get current positions. formatFileSize turns a byte count into the size label.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import editor.space.official.skydrivingphotoeditor.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class VaultImageAdapter extends BaseAdapter {

   /**
    * Sizes are scaled by powers of 1024, so labels use binary units.
    */
   private static long mebibyteThreshold = 1024L * 1024L;
   private static long kibibyteThreshold = 1024L;
   /**
    * Shows up to two decimals and drops trailing zeros, using the default locale's separator.
    */
   private static DecimalFormat sizeFormat = new DecimalFormat("#.##");
   /**
    * Groups a row's views; built fresh for each inflated row.
    */
   static class ViewHolder {
        ImageView icon;
        LinearLayout deleteButton;
        LinearLayout shareButton;
        TextView nameText;
        TextView sizeText;
    }
    /**
     * Replaced by the constructor argument, so the adapter and its caller share one list.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    private static LayoutInflater inflater = null;
    private Activity activity;

    public VaultImageAdapter(Activity activity, ArrayList<String> pathArray) {
        this.activity = activity;
        this.imagePaths = pathArray;
        inflater = (LayoutInflater) this.activity
                .getSystemService("layout_inflater");
    }

    public int getCount() {
        return imagePaths.size();
    }

    /**
     * Returns the position, not the path; read imagePaths for the file.
     */
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * The list never recycles these rows, since a recycled row would keep the name, image and
     * position it was first built with.
     */
    @Override
    public int getItemViewType(int position) {
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    /**
     * Row state is bound only when a new row is inflated.
     */
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.vault_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.img_icon);
            // A bare filesystem path parses to a URI with no scheme, which ImageView loads as a
            // file path.
            holder.icon.setImageURI(Uri.parse(this.imagePaths.get(position)));
            holder.nameText = (TextView) view.findViewById(R.id.txt_imgname);
            holder.sizeText = (TextView) view.findViewById(R.id.txt_imgsize);
            holder.deleteButton = (LinearLayout) view.findViewById(R.id.iv_delete);
            holder.shareButton = (LinearLayout) view.findViewById(R.id.iv_share);
            // Shows only the last path segment, the file name.
            holder.nameText.setText(new File(this.imagePaths.get(position)).getName());
            // formatFileSize throws IllegalArgumentException when the path is not an existing
            // regular file, so a file removed since the list was read shows no size.
            if (new File(this.imagePaths.get(position)).isFile()) {
                holder.sizeText.setText(formatFileSize(new File(this.imagePaths.get(position))));
            }
            // Opens a translucent dialog sized to the full display metrics, for example 1080 by
            // 1920 on such a screen, since both factors are 1.0.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog previewDialog = new Dialog(activity, android.R.style.Theme_Translucent);
                    DisplayMetrics dm = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int height = (int) (1.0 * dm.heightPixels);
                    int width = (int) (1.0 * dm.widthPixels);
                    previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // FLAG_FULLSCREEN hides the status bar behind the preview.
                    previewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    previewDialog.setContentView(R.layout.creationzoom);
                    previewDialog.getWindow().setLayout(width, height);
                    previewDialog.setCanceledOnTouchOutside(true);
                    ImageView ivPreview = (ImageView) previewDialog.findViewById(R.id.iv_creationzoom);
                   // setClipToOutline exists only from API 21, so older devices show the preview
                   // unclipped.
                   if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                       ivPreview.setClipToOutline(true);
                   }
                   ivPreview.setImageURI(Uri.parse(imagePaths.get(position)));
                    previewDialog.show();
                }
            });
            // Deletion waits for confirmation; cancelling only closes the dialog.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setMessage("Do you want to delete this photo?");
                    alertDialogBuilder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            File fdelete = new File(imagePaths.get(position));
                            if(fdelete.exists()) {
                                // The list entry is removed below whether or not this delete
                                // succeeds.
                                fdelete.delete();
                            }
                            // Removing by index shifts every later path down by one, which is why
                            // the rows are rebuilt next.
                            imagePaths.remove(position);
                            // Asks the media scanner to rescan the removed path so media listings
                            // stop showing it.
                            activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(String.valueOf(fdelete)))));
                            notifyDataSetChanged();
                            // Once the last image is deleted, a toast reports the empty list.
                            if(imagePaths.size()==0){
                                Toast.makeText(activity,"No Image Found..",Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the image as a stream alongside a text line with the app name and its
                    // store link.
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("image/*");
                    shareIntent.putExtra("android.intent.extra.TEXT", activity.getResources().getString(R.string.app_name)+" Create By : https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                    // getUriForFile throws IllegalArgumentException unless this authority matches
                    // a FileProvider declared by the app and the file lies in one of its
                    // configured paths.
                    shareIntent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(activity, "editor.space.official.skydrivingphotoeditor.provider", new File(imagePaths.get(position))));
                    activity.startActivity(Intent.createChooser(shareIntent, "Share Image using"));
                }
            });
        } else {
            holder = (ViewHolder) view.getTag();
        }
       System.gc();
        return view;
    }

    /**
     * Strict greater-than checks mean a size equal to a threshold falls to the smaller unit:
     * 1048576 bytes gives 1024 KiB, 1536 bytes gives 1.5 KiB and 500 bytes gives 500 B. A path
     * that is not a regular file throws IllegalArgumentException.
     */
    public String formatFileSize(File fileInput) {
       if(!fileInput.isFile()) {
           throw new IllegalArgumentException("Expected a file");
       } else {
           double size = (double) fileInput.length();
           if(size > (double) mebibyteThreshold) {
               return sizeFormat.format(size / (double) mebibyteThreshold) + " MiB";
           } else if(size > (double) kibibyteThreshold) {
               return sizeFormat.format(size / (double) kibibyteThreshold) + " KiB";
           } else {
               return sizeFormat.format(size) + " B";
           }
         }
       }

}
