/*
 * Adapter for the billing list. It draws each OrderItem into a recycled row and keeps the row's
 * text views in a ViewHolder stored as the row's tag. setData replaces the whole list and sets one
 * mode for all rows: mode 0 shows the coin amount, and mode 1 shows the price and pay method. Two
 * helpers choose the status text and color from each item's status and type. setData doesn't
 * refresh the list itself, so callers follow it with notifyDataSetChanged.
 */
package com.obbedex.services.usercenter.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbedex.services.usercenter.history.model.OrderItem;
import com.obbedex.services.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Only setData sets this, and it applies to every row whatever each item's own type is.
     */
    private int mode;
    private List<OrderItem> items = new ArrayList<>();
    private LayoutInflater inflater;

    private static class ViewHolder {
        public TextView productName;
        public TextView occurredTime;//发生时间
        public TextView sdkCoinText;
        public TextView normalPriceText;
        public TextView payMethodText;
        public TextView statusText;
    }

    public OrderHistoryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When convertView is null, a new row is inflated and its six text views are looked up
        // once and stored in the tag. A recycled row gets its holder back from the tag.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            View view = inflater.inflate(ResourceHelper.LayoutRes.billItemViewLayout, parent, false);
            holder.productName = (TextView) view.findViewById(ResourceHelper.IdRes.billItemNameId);
            holder.occurredTime = (TextView) view.findViewById(ResourceHelper.IdRes.billItemTimeId);//发生时间
            holder.sdkCoinText = (TextView) view.findViewById(ResourceHelper.IdRes.billItemSdkCoinNumId);
            holder.normalPriceText = (TextView) view.findViewById(ResourceHelper.IdRes.billItemNormalCoinNumId);
            holder.payMethodText = (TextView) view.findViewById(ResourceHelper.IdRes.billItemPayMethodNameId);
            holder.statusText = (TextView) view.findViewById(ResourceHelper.IdRes.billItemStatusId);
            view.setTag(holder);
            convertView = view;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderItem item = items.get(position);
        // A null item is skipped, and the row is returned without being filled.
        if (item != null) {
            holder.productName.setText(item.productName);
            holder.occurredTime.setText(item.occurredTime);
            // In mode 1 sdkCoinText is hidden and normalPriceText shows orderPrice.
            if (mode == 1) {
                holder.sdkCoinText.setVisibility(View.GONE);
                holder.normalPriceText.setVisibility(View.VISIBLE);
                holder.payMethodText.setVisibility(View.VISIBLE);
                holder.normalPriceText.setText(context.getString(
                        ResourceHelper.StringRes.billPageRechargePriceFormat, String.valueOf(item.orderPrice)));
                holder.payMethodText.setText(item.payMethod);
                holder.statusText.setText(getStatusText(item.status,item.type));
            } else {
                holder.sdkCoinText.setVisibility(View.VISIBLE);
                holder.normalPriceText.setVisibility(View.GONE);
                holder.payMethodText.setVisibility(View.GONE);
                // orderType 0 uses the goods price format and any other value uses the other
                // recharge format; both show coin as a string.
                if(item.orderType==0){
                    holder.sdkCoinText.setText(context.getString(
                            ResourceHelper.StringRes.billPageGoodsPriceFormat, String.valueOf(item.coin)));
                } else {
                    holder.sdkCoinText.setText(context.getString(
                            ResourceHelper.StringRes.billPageRechargePriceFormatOther, String.valueOf(item.coin)));
                }
                holder.statusText.setText(getStatusText(item.status,item.type));
            }
            holder.statusText.setTextColor(getStatusColor(item.status));
        }
        return convertView;
    }

    /**
     * The list is kept by reference, so pages the presenter appends to it appear once
     * notifyDataSetChanged runs.
     */
    public void setData(List<OrderItem> list, int mode) {
        items = list;
        this.mode = mode;
    }


    /*
订单状态,0表示未完成,1成功
     */
    private int getStatusColor(int status) {
        // Only status 0 gets the bill status color; status 1 and any unknown value use the brand
        // color.
        if (status == 1) {
            return context.getResources().getColor(ResourceHelper.ColorRes.globalBrand);
        } else if (status == 0) {
            return context.getResources().getColor(ResourceHelper.ColorRes.globalBillStatus);
        } else {
            return context.getResources().getColor(ResourceHelper.ColorRes.globalBrand);
        }
    }

    /*
订单状态,0表示未完成,1成功
     */
    private String getStatusText(int status,int type) {
        // Types 0 and 1 share the unfinished label for status 0 but use different success labels
        // for status 1. Any other type or status falls through to the unknown label.
        if(type ==1){
            if(status ==0){
                return "未完成";
            } else if (status ==1) {
                return "成功";
            }
        } else if(type ==0) {
            if(status ==0){
                return "未完成";
            } else if(status ==1){
                return  "支付成功";
            }
        }
        return "未知";
    }
}
