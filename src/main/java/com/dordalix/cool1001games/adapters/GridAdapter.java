/*
 * Turns a list of GameModel entries into grid cells. onCreateViewHolder inflates item_game,
 * onBindViewHolder sets the name and has Picasso load the image, and each holder passes taps to
 * the one listener set on the adapter.
 */
package com.dordalix.cool1001games.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordalix.cool1001games.R;
import com.dordalix.cool1001games.models.GameModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Game grid cells: the game's image and name. A tap reports the cell's adapter position.
 */
public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {

    /**
     * The position indexes the same list that was passed to the constructor.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Held by reference and read live by getItemCount and onBindViewHolder, so the owner must
     * notify the adapter after changing it.
     */
    private final ArrayList<GameModel> games;
    private OnItemClickListener listener;

    public GridAdapter(ArrayList<GameModel> games) {
        this.games = games;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; the parent is still
        // passed so the layout params of item_game apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GameModel gm = games.get(position);
        holder.name.setText(gm.getName());
        // fit() waits until the ImageView is measured and resizes the image to its bounds, and
        // centerInside keeps the aspect ratio so the whole image shows.
        Picasso.get().load(gm.getImage()).fit().centerInside().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    @SuppressWarnings("deprecation")
    class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView image;
        final TextView name;

        ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.game_cell_image);
            name = v.findViewById(R.id.game_cell_name);
            // The listener is read at tap time, so it may be set after the holder exists.
            v.setOnClickListener(view -> {
                // NO_POSITION comes while the holder is being removed or before a layout pass, and
                // such taps are dropped.
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION)
                    listener.onItemClick(position);
            });
        }
    }
}
