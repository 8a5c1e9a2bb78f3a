/*
 * Adapter that binds each string of names to one row of item_classify, reusing rows through a
 * ViewHolder kept in the row's tag; item ids are just the positions.
 */
package com.example.zgwk.classify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zgwk.R;

import java.util.List;

/**
 * 分类列表适配器，last为true时是最后一级，不显示箭头
 */
public class ClassifyAdapter extends BaseAdapter {

    /**
     * Kept by reference, so changes to the caller's list show up once the adapter is told the data
     * changed.
     */
    private List<String> names;
    private boolean last;
    private Context context;

    public ClassifyAdapter(List<String> names, boolean last, Context context) {
        this.names = names;
        this.last = last;
        this.context = context;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int i) {
        return names.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated against the parent without attaching, so the row gets its layout params and
            // the list adds it itself.
            view = LayoutInflater.from(context).inflate(R.layout.item_classify, viewGroup, false);
            holder.tvClassify = (TextView) view.findViewById(R.id.tvClassify);
            holder.ivArrow = (ImageView) view.findViewById(R.id.ivArrow);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tvClassify.setText(names.get(i));
        // Set on every bind, so a recycled row never keeps an older state.
        holder.ivArrow.setVisibility(last ? View.GONE : View.VISIBLE);
        return view;
    }

    class ViewHolder {
        private TextView tvClassify;
        private ImageView ivArrow;
    }
}
