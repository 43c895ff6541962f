/*
 * A focusable popup holding one row of text items, each with its icon above its title. The caller
 * builds it, sets the weight sum, adds items and then calls show. Every item has zero width and
 * weight 1, so the row splits the popup's width evenly among the items.
 */
package com.torrovex.launcher.setting;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup menu under the pressed view's rectangle, with the items side by side. A tap on an item
 * closes the menu and hands the item's id to the listener.
 */
public class QuickAction extends PopupWindow {
    public interface OnActionItemClickListener {
        void onItemClick(int actionId);
    }

    private final View mAnchor;
    private final Rect mAnchorRect;
    private final LinearLayout mItems;
    private final OnActionItemClickListener mListener;

    /**
     * The popup shows in the anchor's window, under anchorRect; parent is the pressed view too.
     */
    public QuickAction(Context context, View parent, Rect anchorRect, View anchor,
            OnActionItemClickListener listener) {
        super(context);
        mAnchor = anchor;
        mAnchorRect = anchorRect;
        mListener = listener;
        mItems = new LinearLayout(context);
        setContentView(mItems);
        // The width comes from the anchor rectangle, so the popup is exactly as wide as the
        // pressed view.
        setWidth(anchorRect.width());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key input while it is shown.
        setFocusable(true);
    }

    /**
     * Splits the menu into two equal slots, one for each item.
     */
    public void setItemNum() {
        // For example, two items of weight 1 in a 300px popup get 150px each.
        mItems.setWeightSum(2);
    }

    public void addItem(final int id, int iconRes, int titleRes) {
        TextView item = new TextView(mItems.getContext());
        item.setText(titleRes);
        item.setGravity(Gravity.CENTER);
        item.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        item.setOnClickListener(v -> {
            // The popup closes before the listener runs.
            dismiss();
            mListener.onItemClick(id);
        });
        mItems.addView(item, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public void show() {
        // The rectangle is in screen coordinates from getGlobalVisibleRect and is applied with
        // top-left gravity, so the popup's top-left corner sits at the rectangle's bottom-left.
        showAtLocation(mAnchor, Gravity.LEFT | Gravity.TOP, mAnchorRect.left, mAnchorRect.bottom);
    }
}
