/*
 * Stand-in for the adapterdelegates library's ListDividerItemDecoration: draws under each row the
 * divider its holder gives (DividerOperateInterface.getDivider, null for none), except where the
 * next row's holder says the divider above it is hidden (PreviousDividerInterface).
 */
package adapterdelegates;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerItemDecoration extends RecyclerView.ItemDecoration {

    public ListDividerItemDecoration(Context context) {
    }

    private Drawable dividerOf(RecyclerView parent, View child) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
        int position = holder.getAdapterPosition();
        if (!(holder instanceof DividerOperateInterface) || position == RecyclerView.NO_POSITION) return null;
        RecyclerView.ViewHolder next = parent.findViewHolderForAdapterPosition(position + 1);
        if (next instanceof PreviousDividerInterface && !((PreviousDividerInterface) next).isPreviousDividerVisible()) {
            return null;
        }
        return ((DividerOperateInterface) holder).getDivider(position);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Drawable divider = dividerOf(parent, view);
        outRect.set(0, 0, 0, divider == null ? 0 : divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Drawable divider = dividerOf(parent, child);
            if (divider == null) continue;
            int top = child.getBottom();
            divider.setBounds(child.getLeft(), top, child.getRight(), top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }

    public interface DividerOperateInterface {
        Drawable getDivider(int position);
    }

    public interface PreviousDividerInterface {
        boolean isPreviousDividerVisible();
    }
}
