package com.sap.cloud.mobile.fiori.object;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base RecyclerView adapter for lists of ObjectCells. Item change notifications received through
 * {@link ItemChangedCallback} are posted to the handler of the creating thread. The ViewHolder passed in
 * doesn't necessarily have to be of an ObjectCell type.
 * @param <VH> the type of ViewHolder used by this adapter
 */
public abstract class AbstractObjectCellRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements ItemChangedCallback {
    protected Handler handler;

    public AbstractObjectCellRecyclerAdapter() {
        super();
        // The handler is bound to the looper of the constructing thread, so the adapter must be
        // created on a thread that has a looper. On a thread without one the handler cannot be
        // built.
        this.handler = new Handler(Looper.myLooper());
    }

    @Override
    public void onItemChanged(final int position) {
        // The notification is posted rather than called directly, so it always runs on the
        // handler's thread, whichever thread reported the change. Several changes for the same
        // position each post their own notification.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(position);
            }
        });
    }

    @Override
    abstract public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType);

    @Override
    public abstract void onBindViewHolder(@NonNull VH holder, final int position);

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        super.onViewRecycled(holder);
    }

    /**
     * An extended ViewHolder that is ObjectCell specific
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ObjectCell objectCell;

        public ViewHolder(View itemView) {
            super(itemView);
            // Any view type is accepted. When itemView is not an ObjectCell, objectCell stays null
            // and callers must check for that.
            if (itemView instanceof ObjectCell) {
                objectCell = (ObjectCell) itemView;
            }
        }

        /**
         * An overriding ClickListener that is ObjectCell specific
         */
        public interface ClickListener {
            void onItemClicked(int position);

            void onItemLongClicked(int position);
        }
    }

}
