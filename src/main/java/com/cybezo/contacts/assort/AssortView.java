/*
 * Vertical index bar that draws a list of letters and reports which one the finger is over. The
 * bar height is split into 35 fixed slots with the letters centred among them, so onDraw and
 * dispatchTouchEvent must use the same slot height and offset to map a touch back to a letter.
 * onDraw writes itemHeight, which the touch mapping then reuses. Touches set selectedIndex, which
 * makes onDraw draw that letter larger and bold. A registered OnTouchAssortListener hears each
 * newly touched letter, and a release when the finger lifts or leaves the letters.
 */
package com.cybezo.contacts.assort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

public class AssortView extends AppCompatButton {
    private AssortView.OnTouchAssortListener listener;
    /**
     * The view keeps its own list; setLetters replaces its contents instead of swapping in the
     * caller's list.
     */
    private final List<String> letters = new ArrayList();
    private Paint paint = new Paint();
    /**
     * -1 means no letter is highlighted.
     */
    private int selectedIndex = -1;
    /**
     * Pixel height of one of the 35 slots, written in onDraw.
     */
    private int itemHeight;

    public AssortView(Context context) {
        super(context);
    }

    public AssortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AssortView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Null clears the bar; invalidate then redraws it with the new letters.
     */
    public void setLetters(List<String> data) {
        letters.clear();
        if(data != null)
            letters.addAll(data);
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With no letters the event goes through normal button handling. Otherwise this method
        // consumes every event and never calls super.
        if (letters.isEmpty())
            return super.dispatchTouchEvent(event);
         else
         {
             float y = event.getY();
             int count = letters.size();
             int originalCount = 35;
             int offset = (itemHeight * (originalCount - count)) / 2;
             // Same pixel offset as onDraw. For example, itemHeight 20, 27 letters (offset 80 px)
             // and y 100 give (100 - 80) / 20 = letter 1. itemHeight is only set by onDraw.
             int index = (int) Math.floor((y - offset) / itemHeight);
             // A touch above or below the letters clears the selection and reports a release,
             // whatever the action is.
             if(index < 0 || index>= count)
             {
                 selectedIndex = -1;
                 if(listener !=null)
                     listener.onTouchReleased();
             }
             else
             {
                 switch (event.getAction())
                 {
                     case MotionEvent.ACTION_DOWN:
                         selectedIndex = index;
                         if (listener != null)
                         {
                             String item = letters.get(selectedIndex);
                             listener.onTouchLetter(item);
                         }
                         break;
                     case MotionEvent.ACTION_MOVE:
                     {
                         // Moving within the same letter sends nothing; the listener hears only
                         // when the finger crosses into another letter.
                         if(selectedIndex!=index)
                         {
                             selectedIndex = index;
                             if (listener != null)
                             {
                                 String item = letters.get(selectedIndex);
                                 listener.onTouchLetter(item);
                             }
                         }
                     }
                         break;
                     // Lifting the finger clears the highlight, so the redraw below draws every
                     // letter at normal size.
                     case MotionEvent.ACTION_UP:
                         if (listener != null)
                             listener.onTouchReleased();
                         selectedIndex = -1;
                         break;
                 }

             }
             // Redraws after each event so the highlight follows selectedIndex.
             invalidate();
             return true;
         }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!letters.isEmpty())
        {
            int width = getWidth();
            int height = getHeight();
            // For example, a height of 350 gives itemHeight 10; with 25 letters the offset is 50,
            // so letter 0 has its baseline at 60 and letter 24 at 300.
            itemHeight = height / 35;
            int count = letters.size();
            int offset = (itemHeight * (35 - count)) / 2;
            for (int i = 0, size = count; i < size; i++) {
                String text = letters.get(i);
                paint.setAntiAlias(true);
                paint.setTypeface(Typeface.DEFAULT);
                paint.setColor(ContextCompat.getColor(getContext(), R.color.application_theme_color));
                if(i == selectedIndex)
                {
                    paint.setFakeBoldText(true);
                    paint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.text_size_large));
                }
                else
                {
                    paint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.text_size_little));
                }
                // x centres the text horizontally, and y, the bottom of slot i, is used as the
                // text baseline.
                canvas.drawText(text, width / 2 - paint.measureText(text) / 2, offset + itemHeight * i + itemHeight, paint);
                // reset clears the bold flag and the size, so the highlight style does not carry
                // over to the next letter.
                paint.reset();
            }
        }
    }
    /**
     * Reached only through super.dispatchTouchEvent, which this view calls only when it has no
     * letters.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnTouchAssortListener(AssortView.OnTouchAssortListener onTouchAssortListener) {
        this.listener = onTouchAssortListener;
    }

    /**
     * Told of the letter under the finger, and when the finger leaves the bar.
     */
    public interface OnTouchAssortListener {
        void onTouchLetter(String letter);

        /**
         * Optional for listeners that only care about which letter is touched.
         */
        default void onTouchReleased() {
        }
    }
}
