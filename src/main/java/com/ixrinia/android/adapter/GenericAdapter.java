/*
 * Binds a list of Generic items to rows of a RecyclerView, one row per item, filling the title,
 * subtitle and status texts and choosing how to load the icon from the form of its string. The
 * list is held by reference, so the row count and contents follow whatever it holds when the
 * adapter is next asked. Taps on a row or on its icon go to the Callback given to setCallback,
 * along with the row's current adapter position.
 */
package com.ixrinia.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrinia.android.R;
import com.ixrinia.android.model.Generic;
import com.mikepenz.iconics.IconicsDrawable;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of title, subtitle, status and icon. The icon is an icon font name ("faw-money-bill"), a
 * drawable id written as a number, or an image URL. Row and icon taps go to the Callback.
 */
public class GenericAdapter extends RecyclerView.Adapter<GenericAdapter.ViewHolder> {
    private final Context context;
    private final List<Generic> genericList;
    /**
     * Null until setCallback is called, so any tap before then is ignored.
     */
    private Callback callback;

    public GenericAdapter(Context context, List<Generic> genericList) {
        this.context = context;
        this.genericList = genericList;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_generic, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Generic generic = genericList.get(position);
        holder.title.setText(generic.getTitle());
        holder.subtitle.setText(generic.getSubtitle());
        holder.status.setText(generic.getStatus());
        // A null or empty status hides the label, so it takes no room in the row.
        holder.status.setVisibility(generic.getStatus() == null || generic.getStatus().isEmpty() ? View.GONE : View.VISIBLE);
        // A colour of 0 leaves the label's current text colour in place.
        if (generic.getStatusColor() != 0) holder.status.setTextColor(generic.getStatusColor());

        String icon = generic.getIcon1();
        // The checks run in this order: empty, then the "faw-" prefix, then all digits, then
        // anything else as a URL. "2131230841" is read as a drawable id, while "faw-money-bill"
        // goes to the icon font.
        if (icon == null || icon.isEmpty()) {
            holder.icon.setImageResource(R.drawable.ic_no_image);
        } else if (icon.startsWith("faw-")) {
            holder.icon.setImageDrawable(new IconicsDrawable(context, icon).colorRes(R.color.colorPrimary));
        } else if (icon.matches("\\d+")) {
            holder.icon.setImageResource(Integer.parseInt(icon));
        } else {
            // Picasso shows ic_no_image while the picture loads and also when the load fails.
            Picasso.with(context).load(icon).placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image).into(holder.icon);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind, so it follows
                // rows that have moved since. It can be RecyclerView.NO_POSITION while a layout
                // change is pending.
                if (callback != null) callback.onItemClicked(holder.getAdapterPosition());
            }
        });
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onProfileClicked(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return genericList.size();
    }

    public interface Callback {
        void onProfileClicked(int pos);

        void onItemClicked(int pos);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, subtitle, status;
        final ImageView icon;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.generic_title);
            subtitle = view.findViewById(R.id.generic_subtitle);
            status = view.findViewById(R.id.generic_status);
            // Each view is looked up once per holder and then reused on every bind.
            icon = view.findViewById(R.id.generic_icon);
        }
    }
}
