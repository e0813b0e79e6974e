/*
 * Shows a bottom sheet dialog that lists ContextMenuItem titles in a vertical RecyclerView with
 * dividers. The items and click listener passed to the constructor are stored on a
 * ContextMenuAdapter, and the inflated binding root becomes the dialog content. Tapping a row
 * reports its position to the OnItemClickListener and then dismisses the dialog. A null items
 * array gives an empty list.
 */
package com.uc.vidchat.common.dialog.contextmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.uc.base.annotation.KeepNotProguard;
import com.uc.vidchat.R;

import app.core.main.common.dialog.decoration.DividerDecoration;
import app.ui.binding.ContextMenuBinding;

public class BottomSheetContextMenuDialog extends BottomSheetDialog {
    public ContextMenuBinding binding;

    public BottomSheetContextMenuDialog(Context context, ContextMenuItem[] items, OnItemClickListener listener) {
        super(context, R.style.BottomSheetDialogTheme);
        // The binding is inflated without a parent and becomes the dialog's content view at the
        // end of the constructor.
        binding = ContextMenuBinding.inflate(LayoutInflater.from(context));

        final ContextMenuAdapter adapter = new ContextMenuAdapter();
        adapter.items = items;
        adapter.clickListener = listener;
        binding.recyclerview.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        binding.recyclerview.setAdapter(adapter);
        binding.recyclerview.addItemDecoration(new DividerDecoration(this, context));
        adapter.notifyDataSetChanged();

        setContentView(binding.getRoot());
    }

    /**
     * As a non-static inner class it can only be created through an existing dialog instance; only
     * title is displayed, and value is not read in this class.
     */
    @KeepNotProguard
    public class ContextMenuItem {
        public String title;
        public String value;
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    /**
     * items and clickListener are public fields filled by the dialog constructor; a null items
     * array yields zero rows.
     */
    public class ContextMenuAdapter extends RecyclerView.Adapter {
        public ContextMenuItem[] items;
        public OnItemClickListener clickListener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.context_menu_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // A null array or a position outside it leaves the holder as it was.
            if (items != null && items.length > pos && pos >= 0) {
                itemViewHolder.titleView.setText(items[pos].title);
                // pos is rewritten on each bind so a recycled holder reports the row it now shows;
                // the lambda replaces the listener set in the constructor but still routes to
                // onClick.
                itemViewHolder.pos = pos;
                itemViewHolder.titleView.setOnClickListener(v -> itemViewHolder.onClick(v));
            }
        }

        @Override
        public int getItemCount() {
            return items != null ? items.length : 0;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView titleView;
            public int pos;

            /**
             * Only a TextView root gets titleView and a click listener.
             */
            public ItemViewHolder(View itemView) {
                super(itemView);
                if (itemView instanceof TextView) {
                    titleView = (TextView)itemView;
                    titleView.setOnClickListener(this);
                }
            }

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(pos);
                }
                dismiss();
            }
        }
    }
}
