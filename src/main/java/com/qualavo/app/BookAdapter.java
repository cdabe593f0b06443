/*
 * Binds a list of Book objects to RecyclerView rows inflated from item_book, loading each cover
 * with Glide and rounding its corners. In library view each row shows a delete button and becomes
 * clickable: a row click passes the book to onItemClick, while the delete button first opens a
 * confirmation dialog and passes the book to onDeleteBook only when its positive button is
 * pressed. Outside library view the delete button is hidden and binding sets no listeners. Either
 * callback may be null, in which case its action is skipped.
 */
package com.qualavo.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BookAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final List<Book> books;
    private final boolean isLibraryView;
    private final Function1 onItemClick;
    private final Function1 onDeleteBook;


    /**
     * Holds the title, price, cover and delete-button views of one row, looked up once when the
     * holder is created so binding does not search the view tree again.
     */
    public static final class BookViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final TextView price;
        private final ImageView cover;
        private final ImageButton btnDelete;

        public BookViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.bookTitle);
            this.price = itemView.findViewById(R.id.bookPrice);
            this.cover = itemView.findViewById(R.id.bookCover);
            this.btnDelete = itemView.findViewById(R.id.btnDelete);
        }

        public final ImageButton getBtnDelete() {
            return this.btnDelete;
        }

        public final ImageView getCover() {
            return this.cover;
        }

        public final TextView getPrice() {
            return this.price;
        }

        public final TextView getTitle() {
            return this.title;
        }
    }

    // Bits 4, 8 and 16 of mask select the default for the matching argument
    public BookAdapter(Context context, List books, boolean isLibraryView, Function1 onItemClick, Function1 onDeleteBook, int mask, DefaultConstructorMarker marker) {
        // A mask of 24 (8 + 16) keeps the given isLibraryView but sets both callbacks to null, so
        // row clicks and the delete button do nothing.
        this(context, books, (mask & 4) != 0 ? false : isLibraryView, (mask & 8) != 0 ? null : onItemClick, (mask & 16) != 0 ? null : onDeleteBook);
    }

    public static void confirmDelete(Function1 onDelete, Book book, DialogInterface dialogInterface, int which) {
        notifyDeleteConfirmed(onDelete, book, dialogInterface, which);
    }

    public static void handleDeleteClick(BookAdapter bookAdapter, Book book, View view) {
        performDelete(bookAdapter, book, view);
    }

    public static void handleItemClick(BookAdapter bookAdapter, Book book, View view) {
        performItemClick(bookAdapter, book, view);
    }

    /**
     * Reads onDeleteBook at click time; with no callback the dialog is never shown, so the delete
     * button is visible but inert.
     */
    private static final void performDelete(BookAdapter adapter, Book book, View it) {
        Function1 onDelete = adapter.onDeleteBook;
        if (onDelete != null) {
            adapter.showDeleteConfirm(book, onDelete);
        }
    }

    private static final void performItemClick(BookAdapter adapter, Book book, View it) {
        Function1 onClick = adapter.onItemClick;
        if (onClick != null) {
            onClick.invoke(book);
        }
    }

    private final void showDeleteConfirm(Book book, Function1 onDelete) {
        // The negative button has no listener, so cancelling only dismisses the dialog; the
        // positive button routes through confirmDelete to notifyDeleteConfirmed with the book
        // captured when the row was bound.
        new AlertDialog.Builder(this.context).setTitle("حذف کتاب").setMessage("آیا مطمئن هستید می‌خواهید حذف کنید؟").setNegativeButton("لغو", null).setPositiveButton("حذف", (dialog, which) -> confirmDelete(onDelete, book, dialog, which)).show();
    }

    private static final void notifyDeleteConfirmed(Function1 onDelete, Book book, DialogInterface dialog, int which) {
        if (onDelete != null) {
            onDelete.invoke(book);
        }
    }


    @Override
    public int getItemCount() {
        return this.books.size();
    }

    public BookAdapter(Context context, List<Book> books, boolean isLibraryView, Function1 onItemClick, Function1 onDeleteBook) {
        super();
        this.context = context;
        this.books = books;
        this.isLibraryView = isLibraryView;
        this.onItemClick = onItemClick;
        this.onDeleteBook = onDeleteBook;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((BookViewHolder) holder, position);
    }

    public void onBindViewHolder(BookViewHolder holder, int position) {
        // position must be within the size of books; the list is the caller's own reference, so
        // rows show whatever it holds at bind time.
        Book book = this.books.get(position);
        holder.getTitle().setText(book.getTitle());
        // Clipping the cover to its background outline keeps the image inside the background's
        // shape in addition to Glide's 30-pixel corner rounding.
        holder.getCover().setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        holder.getCover().setClipToOutline(true);

        Context context = holder.itemView.getContext();

        Glide.with(context).load(book.getCover()).apply(new RequestOptions().transform(new RoundedCorners(30))).into(holder.getCover());

        if (this.isLibraryView) {
            holder.getBtnDelete().setVisibility(View.VISIBLE);

            holder.getBtnDelete().setOnClickListener(view -> handleDeleteClick(this, book, view));

            holder.itemView.setOnClickListener(view -> handleItemClick(this, book, view));
        } else {
            holder.getBtnDelete().setVisibility(View.GONE);
        }
    }


    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false so RecyclerView adds the row itself; the parent is still passed so
        // the layout's params are resolved against it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_book, viewGroup, false);
        return new BookViewHolder(view);
    }
}
