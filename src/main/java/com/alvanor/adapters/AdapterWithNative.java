package com.alvanor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvanor.R;

import java.util.ArrayList;

/**
 * A list adapter whose rows may hold native-ad places: an EmptyItem keeps a place and shows
 * nothing, a NativeAdItem shows the ad. Every other row is left to the subclass.
 */
public abstract class AdapterWithNative extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** A place kept for a native ad, showing nothing. */
    public static class EmptyItem {
    }

    /** A native ad's row: a plain placeholder, since the CMS SDK here is a stand-in. */
    public static class NativeAdItem {
    }

    private static final int TYPE_EMPTY = -1;
    private static final int TYPE_NATIVE = -2;

    protected final ArrayList<Object> mData;
    protected final Context mContext;

    protected AdapterWithNative(ArrayList<Object> data, Context context) {
        mData = data;
        mContext = context;
    }

    protected abstract int getOptionViewType(Object item);

    protected abstract RecyclerView.ViewHolder onCreateOptionViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindOptionViewHolder(RecyclerView.ViewHolder holder, Object item);

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mData.get(position);
        if (item instanceof EmptyItem) return TYPE_EMPTY;
        if (item instanceof NativeAdItem) return TYPE_NATIVE;
        return getOptionViewType(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            View empty = new View(mContext);
            empty.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return new RecyclerView.ViewHolder(empty) {
            };
        }
        if (viewType == TYPE_NATIVE) {
            TextView ad = new TextView(mContext);
            ad.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ad.setMinHeight(120);
            ad.setGravity(Gravity.CENTER);
            ad.setText(R.string.nativeAd);
            ad.setBackgroundColor(Color.LTGRAY);
            return new RecyclerView.ViewHolder(ad) {
            };
        }
        return onCreateOptionViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = mData.get(position);
        if (!(item instanceof EmptyItem) && !(item instanceof NativeAdItem)) {
            onBindOptionViewHolder(holder, item);
        }
    }
}
