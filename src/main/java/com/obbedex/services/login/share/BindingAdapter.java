/*
 * A generic ListView adapter that recycles row views through ViewHolder and leaves filling each
 * row to a subclass's convert. getView asks ViewHolder.get for a holder, which either inflates
 * layoutRes on first use or recovers the holder stored as the recycled view's tag. It then passes
 * that holder and the row's item to convert. The holder caches child lookups per row view, so
 * rebinding a recycled row skips findViewById.
 */
package com.obbedex.services.login.share;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class BindingAdapter<T> extends BaseAdapter {
    public static class ViewHolder {
        private SparseArray<View> views;
        private View itemView;
        private int position;
        private Context context;

        /**
         * Inflates without attaching, since the ListView adds the row itself, and tags the view
         * with the holder so get can recover it on reuse.
         */
        private ViewHolder(Context context, ViewGroup container, int layoutResId) {
            this.views = new SparseArray<View>();
            this.context = context;
            View view = LayoutInflater.from(context).inflate(layoutResId, container,false);
            view.setTag(this);
            itemView = view;
        }

        /**
         * A non-null convertView must have come from this class, because its tag is cast to
         * ViewHolder; position is refreshed on every call.
         */
        public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,int position) {

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder(context,parent,layoutId);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.itemView = convertView;
            }

            holder.position = position;
            return holder;
        }

        /**
         * The cast is unchecked, so the caller's type must match the real view or the call site
         * throws ClassCastException.
         */
        public <T extends View> T findView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }


        public View getItemView() {
            return itemView;
        }

        /**
         * Ignores ids that are not found or not TextViews; returns this so calls can be chained.
         */
        public ViewHolder setText2(int viewId, CharSequence text){
            View view = findView(viewId);
            if(view instanceof TextView){
                ((TextView)view).setText(text);
            }
            return this;
        }
    }

    private ArrayList<T> items;
    private int layoutRes;

    /**
     * Leaves items null and layoutRes 0, so getCount reports 0 and no rows are built.
     */
    public BindingAdapter(){
    }

    public BindingAdapter(ArrayList<T> items, int layoutId) {
        this.items = items;
        this.layoutRes = layoutId;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Has no null check on items; it is reached through getView only for positions below
        // getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(parent.getContext(), convertView,
                parent, layoutRes, position);
        convert(viewHolder, getItem(position));
        return viewHolder.getItemView();

    }

    public abstract void convert(ViewHolder holder, T item);


    /**
     * Removes the first equal element, if any, and refreshes the list even when nothing was
     * removed.
     */
    public void remove(T item){
        if(items != null){
            items.remove(item);
        }
        notifyDataSetChanged();
    }

}
