/*
 * Turns an array of colour strings into full-width swatch views. A tapped swatch is reported, with
 * its string, to the listener set through setOnColorSelectedListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The text dialog's colour grid: one swatch per colour string.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    public interface OnColorSelectedListener {
        void onColorSelected(View view, String color);
    }

    private String[] colors;
    private Context context;
    /**
     * Must be set before the first tap, because the click handler calls it without a null check.
     */
    private OnColorSelectedListener listener;

    public ColorAdapter(String[] items, Context context) {
        this.colors = items;
        this.context = context;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each swatch is a bare View 40 dp high, which is 80 px at density 2.0; its background is
        // set at bind time.
        View swatch = new View(context);
        // Five rows of 40 dp fill the dialog's 200 dp grid.
        swatch.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (40 * context.getResources().getDisplayMetrics().density)));
        return new ViewHolder(swatch);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on a string it cannot parse.
        holder.itemView.setBackgroundColor(Color.parseColor(colors[position]));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onColorSelected(view, colors[position]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
