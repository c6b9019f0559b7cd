/*
 * Shows one flag per entry of a drawable id array and reports the tapped index, which is the index
 * into that array.
 */
package com.dordalix.cool1001games.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordalix.cool1001games.R;

/**
 * Flag grid items. Each root is a RelativeLayout with the flag and a hidden check mark, which
 * LanguageFragment shows on the tapped flag.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Drawable resource ids, one per language; their order fixes the position each listener
     * receives.
     */
    private final Integer[] flags;
    private OnItemClickListener listener;

    public LanguageAdapter(Integer[] flags) {
        this.flags = flags;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the flag image is rebound here; the check mark's visibility is left as it was on
        // the reused view.
        holder.flag.setImageResource(flags[position]);
    }

    @Override
    public int getItemCount() {
        return flags.length;
    }

    @SuppressWarnings("deprecation")
    class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView flag;

        ViewHolder(View v) {
            super(v);
            flag = v.findViewById(R.id.flag_image);
            // As in the game grid, the listener is read at tap time, so it can be set after the
            // holders exist.
            v.setOnClickListener(view -> {
                // Taps during a removal or before layout give NO_POSITION and are ignored.
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION)
                    listener.onItemClick(position);
            });
        }
    }
}
