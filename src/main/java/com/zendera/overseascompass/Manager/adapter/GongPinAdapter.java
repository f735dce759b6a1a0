/*
 * Binds offering details to rows that show a translated name and either a translated free label or
 * a yuan price. Every row shares one click listener and carries its Detail as the view tag, which
 * the listener reads to tell which item was tapped.
 */
package com.zendera.overseascompass.Manager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendera.overseascompass.Manager.LanguageManager;
import com.zendera.overseascompass.R;
import com.zendera.overseascompass.constant.GongType;
import com.zendera.overseascompass.entity.GongPinEntity;

import java.util.List;

/**
 * 供品选择列表，点击项的 tag 为对应的 Detail
 */
public class GongPinAdapter extends RecyclerView.Adapter<GongPinAdapter.Holder> {
    private final Context mContext;
    /**
     * May be null, which getItemCount reports as zero rows.
     */
    private final List<GongPinEntity.Detail> mData;
    private final View.OnClickListener mListener;

    public GongPinAdapter(Context context, List<GongPinEntity.Detail> data, GongType type, View.OnClickListener listener) {
        mContext = context;
        mData = data;
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_gongpin, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        GongPinEntity.Detail detail = mData.get(position);
        holder.name.setText(LanguageManager.getInstance().getTargetLanguageText(detail.name));
        // The price is the raw string after the ¥ sign, so "9.9" shows as ¥9.9.
        holder.price.setText(isFree(detail.cny) ? LanguageManager.getInstance().getTargetLanguageText("免费") : "¥" + detail.cny);
        // The tag is set again on each bind, so a recycled row never keeps the previous item's
        // Detail.
        holder.itemView.setTag(detail);
        holder.itemView.setOnClickListener(mListener);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * 价格为空或为 0 时免费
     */
    private static boolean isFree(String price) {
        // Null or "" is free without parsing. "0" and "0.00" parse to zero and are free. Text like
        // "abc" is not free and shows as ¥abc.
        if (TextUtils.isEmpty(price)) {
            return true;
        }
        try {
            return Double.parseDouble(price) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Holds the two text views, found once per inflated row.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView price;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_gongpin_name);
            price = itemView.findViewById(R.id.item_gongpin_price);
        }
    }
}
