package com.cybezo.decoder.thumb;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cybezo.xmut.R;

/**
 * Stand-in for the document renderer engine's thumbnail cell: the page's thumbnail with an overlay
 * over it; a tap on the cell reports its position.
 */
public class PreviewItemViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbImage;
    public final View overlayView;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public PreviewItemViewHolder(View itemView, final OnItemClickListener listener) {
        super(itemView);
        thumbImage = itemView.findViewById(R.id.preview_thumb_image);
        overlayView = itemView.findViewById(R.id.preview_thumb_overlay);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, getAdapterPosition());
                }
            }
        });
    }
}
