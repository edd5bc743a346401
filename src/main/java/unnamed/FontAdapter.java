package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ViewHolder> {

    public interface OnFontSelectedListener {
        void onFontSelected(View view, String fontPath);
    }

    public FontAdapter(String[] items, Context context) {
    }

    public void setOnFontSelectedListener(OnFontSelectedListener listener) {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
