/*
 * Shows ContentItem entries as RecyclerView rows inflated from item_content, each with a
 * Glide-loaded image and a title that can be hidden. Every row gets a click listener, but
 * onItemClick is called only for items whose pageUrl is non-empty, so items without a page do
 * nothing when tapped.
 */
package com.qualavo.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ContentAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final List<ContentItem> items;
    private final boolean showTitle;
    private final Function1 onItemClick;


    /**
     * Reuses the bookCover and bookTitle ids, so item_content has to declare an ImageView and a
     * TextView with those ids.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final TextView title;

        public ViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.bookCover);
            this.title = view.findViewById(R.id.bookTitle);
        }

        public final ImageView getImage() {
            return this.image;
        }

        public final TextView getTitle() {
            return this.title;
        }
    }

    // Bit 4 of mask selects the default for showTitle
    public ContentAdapter(Context context, List list, boolean showTitle, Function1 onItemClick, int mask, DefaultConstructorMarker marker) {
        // With mask 4 the showTitle argument is ignored and titles are shown; onItemClick is
        // always passed through as given.
        this(context, list, (mask & 4) != 0 ? true : showTitle, onItemClick);
    }

    public static void handleItemClick(ContentItem contentItem, ContentAdapter contentAdapter, View view) {
        performItemClick(contentItem, contentAdapter, view);
    }

    private static final void performItemClick(ContentItem item, ContentAdapter adapter, View it) {
        // onItemClick is invoked without a null check, so it has to be non-null whenever an item
        // has a page URL.
        if (item.pageUrl().length() > 0) {
            adapter.onItemClick.invoke(item);
        }
    }


    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public ContentAdapter(Context context, List<ContentItem> items, boolean showTitle, Function1 onItemClick) {
        super();
        this.context = context;
        this.items = items;
        this.showTitle = showTitle;
        this.onItemClick = onItemClick;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((ViewHolder) holder, position);
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        ContentItem item = this.items.get(position);
        holder.getTitle().setText(item.getTitle());
        holder.getTitle().setVisibility(this.showTitle ? View.VISIBLE : View.GONE);
        String imageUrl = item.imageUrl();
        // An empty image URL clears the drawable instead of loading, so a recycled row does not
        // keep the previous item's picture.
        if (imageUrl.length() > 0) {
            Glide.with(this.context).load(imageUrl).into(holder.getImage());
        } else {
            holder.getImage().setImageDrawable(null);
        }
        // The listener is replaced on every bind, so it always refers to the item bound to this
        // row most recently.
        holder.itemView.setOnClickListener(view -> handleItemClick(item, this, view));
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_content, viewGroup, false);
        return new ViewHolder(view);
    }
}
