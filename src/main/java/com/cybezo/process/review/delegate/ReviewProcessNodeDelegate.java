/*
 * Adapter delegate for review steps, wrapped in Element so each step can carry a selection flag. A
 * row shows the step's sort number and kind, its users joined by commas, and the status label from
 * the review_node_states array. The mode given at construction decides whether the selection is
 * drawn: only the edit mode of the process page marks the selected row.
 */
package com.cybezo.process.review.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.model.process.review.BaseReviewNode;
import com.cybezo.model.process.review.ReviewProcess;
import com.cybezo.model.user.Contact;
import com.cybezo.process.review.ReviewProcessActivity;
import com.cybezo.xmut.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import adapterdelegates.ListAdapterDelegate;

/**
 * A step of a review: its number, kind, people and state. In the edit mode (choosing the step to
 * send the review back to) the chosen step is marked.
 */
public class ReviewProcessNodeDelegate extends ListAdapterDelegate {
    private final Context context;
    private final ReviewProcess process;
    private final String mode;

    public ReviewProcessNodeDelegate(Context context, ReviewProcess process, String mode) {
        this.context = context;
        this.process = process;
        this.mode = mode;
    }

    public static class Element implements Serializable {
        public final BaseReviewNode node;
        /**
         * Mutable and false at first; the owner sets it and rebinds to change which step is
         * marked.
         */
        public boolean selected;

        public Element(BaseReviewNode node) {
            this.node = node;
        }

        /**
         * Wraps every node unselected and keeps the list's order; a null list throws.
         */
        public static List<Element> fromNodes(List<BaseReviewNode> nodes) {
            List<Element> elements = new ArrayList<>();
            for (BaseReviewNode node : nodes) {
                elements.add(new Element(node));
            }
            return elements;
        }
    }

    @Override
    protected Class getElementClass() {
        return Element.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.review_process_node_item, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        Element element = (Element) item;
        BaseReviewNode node = element.node;
        StringBuilder users = new StringBuilder();
        if (node.users != null) {
            for (Contact user : node.users) {
                // Joins names with ", " and nothing at the end, e.g. two users A and B give "A,
                // B".
                users.append(users.length() > 0 ? ", " : "").append(user.getName());
            }
        }
        // Type 1 is the submit step and 3 is a multi-person review; any other type is shown as a
        // single review.
        String kind = context.getString(node.type == 1 ? R.string.review_node_submit
                : node.type == 3 ? R.string.muliti_review : R.string.single_review);
        ((TextView) holder.itemView.findViewById(R.id.tv_node_title)).setText(context.getString(R.string.review_node_title, node.definition_sort, kind));
        ((TextView) holder.itemView.findViewById(R.id.tv_node_users)).setText(users);
        String[] states = context.getResources().getStringArray(R.array.review_node_states);
        ((TextView) holder.itemView.findViewById(R.id.tv_node_state)).setText(node.status >= 0 && node.status < states.length ? states[node.status] : "");
        // Outside edit mode, no row is shown as selected, whatever the element's flag says.
        holder.itemView.setSelected(ReviewProcessActivity.Companion.getEDIT().equals(mode) && element.selected);
        // Activated follows selected, so backgrounds keyed to either state look the same.
        holder.itemView.setActivated(holder.itemView.isSelected());
    }
}
