/*
 * Shows one centred white sample word per font path, each drawn in the typeface loaded from that
 * asset. A tapped cell is reported, with its path, to the listener set through
 * setOnFontSelectedListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The text dialog's font grid: a sample word per asset font path, drawn in that font.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ViewHolder> {

    public interface OnFontSelectedListener {
        void onFontSelected(View view, String fontPath);
    }

    private String[] fontPaths;
    private Context context;
    /**
     * Must be set before the first tap, because the click handler calls it without a null check.
     */
    private OnFontSelectedListener listener;

    public FontAdapter(String[] items, Context context) {
        this.fontPaths = items;
        this.context = context;
    }

    public void setOnFontSelectedListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView sample = new TextView(context);
        // Each cell is 40 dp high, which is 80 px at density 2.0, and as wide as the list.
        sample.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (40 * context.getResources().getDisplayMetrics().density)));
        sample.setGravity(Gravity.CENTER);
        sample.setTextColor(Color.WHITE);
        sample.setText("Text");
        return new ViewHolder(sample);
    }

    /**
     * The typeface is loaded from assets on every bind; a path that does not name a readable font
     * asset makes createFromAsset throw a RuntimeException.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ((TextView) holder.itemView).setTypeface(Typeface.createFromAsset(context.getAssets(), fontPaths[position]));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFontSelected(view, fontPaths[position]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fontPaths.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
