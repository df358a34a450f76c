/*
 * Shows the user's gift packs in a list fetched from the API, switching among loading, error,
 * empty and list views. loadGifts hides everything but the loading spinner, then its callback
 * either stores the new list and attaches a fresh GiftAdapter or shows the reload layout. getView
 * fills one GiftViewHolder per row and hands it to bindItem, which treats the item's more byte as
 * a small state machine: 0 not yet measured, 1 fits on one line, 2 collapsed, 3 expanded.
 * ItemLayoutListener measures the instructions text after layout to choose between 1 and 2. The
 * state is kept on the item object, so a row rebound to the same item shows the same state.
 */
package com.obbedex.services.usercenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.GiftEnvelope;
import com.obbedex.services.api.network.ResponseCallback;
import com.obbedex.services.core.Availability;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 礼包列表页
 */
public class GiftListFragment extends FormFragment implements Availability {

    private LoadingView loadingView;
    private View errorView;
    private ListView listView;
    private TextView emptyView;

    /**
     * Replaced on each successful load; the adapter reads this field directly, so it shows nothing
     * until the first success.
     */
    private ArrayList<GiftEnvelope.Item> giftList;
    private GiftAdapter adapter;

    public static GiftListFragment newInstance() {
        return new GiftListFragment();
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.LayoutRes.giftLayout, container, false);
        TitleBarView titleBarView = view.findViewById(ResourceHelper.IdRes.feedbackTitleBarViewId);
        // Closing ends the whole host activity with a canceled pay result, while the left button
        // below only goes back one step.
        titleBarView.setCloseListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                activity.finishWithResult(Const.PayResult.CANCELED);
            }
        });
        titleBarView.showLeftButton(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                activity.goBack();
            }
        }, getString(ResourceHelper.StringRes.giftTitle));
        listView = view.findViewById(ResourceHelper.IdRes.giftListId);
        emptyView = view.findViewById(ResourceHelper.IdRes.giftPlaceHolderId);
        loadingView = view.findViewById(ResourceHelper.IdRes.giftLoadingId);
        errorView = view.findViewById(ResourceHelper.IdRes.giftReloadLayoutId);
        // The reload button reruns the same load used on first display, so a retry resets every
        // view's visibility.
        view.findViewById(ResourceHelper.IdRes.giftReloadBtnId).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                loadGifts();
            }
        });
        // Must run after the four views above are looked up, because loadGifts sets the visibility
        // of each one straight away.
        loadGifts();
        return view;
    }

    /**
     * Only one of the four views ends up visible: the loading view while the request runs, then
     * the list, the placeholder or the reload layout.
     */
    public void loadGifts() {
        errorView.setVisibility(android.view.View.GONE);
        loadingView.setVisibility(android.view.View.VISIBLE);
        listView.setVisibility(android.view.View.GONE);
        emptyView.setVisibility(android.view.View.GONE);
        MumuApi.getInstance().fetchGifts(new ResponseCallback(getActivity()) {
            @Override
            public void onSuccess(Object envelope) {
                handleGifts((com.obbedex.services.api.envelope.GiftEnvelope) envelope);
            }

            public void handleGifts(com.obbedex.services.api.envelope.GiftEnvelope envelope) {
                giftList = envelope.getGiftList();
                loadingView.setVisibility(android.view.View.GONE);
                // An empty list shows the placeholder text instead of an empty ListView.
                emptyView.setVisibility(giftList.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
                listView.setVisibility(giftList.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE);
                errorView.setVisibility(android.view.View.GONE);
                // A new adapter is built on every success; it has no list of its own and reads
                // giftList from the fragment.
                adapter = new GiftAdapter();
                listView.setAdapter(adapter);
            }

            @Override
            public void onFailure(String message) {
                // The failure message is not shown; the user only gets the reload layout.
                errorView.setVisibility(android.view.View.VISIBLE);
                loadingView.setVisibility(android.view.View.GONE);
                listView.setVisibility(android.view.View.GONE);
                emptyView.setVisibility(android.view.View.GONE);
            }
        });
    }

    /**
     * Sets up a row's expand/collapse icon and click behavior from the item's more state. It
     * returns without changes on a null holder or item, and does nothing for states outside 0 to
     * 3.
     */
    public static void bindItem(GiftViewHolder viewHolder, final GiftEnvelope.Item item) {
        if (viewHolder == null || item == null)
            return;
        byte moreState = item.getMore();
        switch (moreState) {
            case 2:
                //设置内容有展开/收起两种状态
                viewHolder.instructionsView.setSingleLine(true);
                // The click handler reads the holder and item back through these tags instead of
                // its captured parameter, so it acts on whatever item the row holds when clicked.
                viewHolder.actionIcon.setTag(item);
                viewHolder.actionIcon.setVisibility(android.view.View.VISIBLE);
                viewHolder.actionIcon.setImageResource(ResourceHelper.DrawableRes.giftItemMoreBg);
                viewHolder.itemView.setTag(viewHolder);
                viewHolder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        if (!(v.getTag() instanceof GiftViewHolder)) {
                            return;
                        }
                        GiftViewHolder holder = (GiftViewHolder) v.getTag();
                        if (holder.actionIcon == null || !(holder.actionIcon.getTag() instanceof GiftEnvelope.Item)) {
                            return;
                        }
                        GiftEnvelope.Item item = (GiftEnvelope.Item) holder.actionIcon.getTag();
                        // A tap on a collapsed row sets state 3 and rebinds, which switches to
                        // multi-line text and the "less" icon; state 3 does the reverse through
                        // state 2.
                        item.setMore((byte) 3);
                        GiftListFragment.bindItem(holder, item);
                    }
                });
                break;
            case 3:
                viewHolder.instructionsView.setSingleLine(false);
                viewHolder.actionIcon.setTag(item);
                viewHolder.actionIcon.setVisibility(android.view.View.VISIBLE);
                viewHolder.actionIcon.setImageResource(ResourceHelper.DrawableRes.giftItemLessBg);
                viewHolder.itemView.setTag(viewHolder);
                viewHolder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        if (!(v.getTag() instanceof GiftViewHolder)) {
                            return;
                        }
                        GiftViewHolder holder = (GiftViewHolder) v.getTag();
                        if (holder.actionIcon == null || !(holder.actionIcon.getTag() instanceof GiftEnvelope.Item)) {
                            return;
                        }
                        GiftEnvelope.Item item = (GiftEnvelope.Item) holder.actionIcon.getTag();
                        item.setMore((byte) 2);
                        GiftListFragment.bindItem(holder, item);
                    }
                });
                break;
            case 0:
            case 1:
                // INVISIBLE keeps the icon's space in the layout. Clearing the tags and click
                // listener stops a recycled row that was expandable from still toggling.
                viewHolder.actionIcon.setVisibility(android.view.View.INVISIBLE);
                viewHolder.actionIcon.setTag(null);
                viewHolder.itemView.setTag(null);
                viewHolder.itemView.setOnClickListener(null);
                // Only state 0 is measured; state 1 has already been found to fit on one line.
                if (item.getMore() == 0) {
                    viewHolder.instructionsView.addOnLayoutChangeListener(new ItemLayoutListener(viewHolder, item));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    /**
     * One-shot listener that decides, after the instructions text is laid out, whether it
     * overflows one line.
     */
    public static final class ItemLayoutListener implements android.view.View.OnLayoutChangeListener {
        private GiftViewHolder holder;
        private GiftEnvelope.Item item;

        ItemLayoutListener(GiftViewHolder holder, GiftEnvelope.Item item) {
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void onLayoutChange(android.view.View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            if (holder != null && item != null) {
                TextView instructions = holder.instructionsView;
                // Removed before rebinding, because bindItem with state 2 calls setSingleLine and
                // triggers another layout pass, which would otherwise call this again.
                instructions.removeOnLayoutChangeListener(this);
                String content = instructions.getText().toString();
                int width = instructions.getWidth();
                float contentWidth = instructions.getPaint().measureText(content);
                // Example: a 300 px wide view with text measuring 420 px gives full, so state 2
                // shows the collapsed text with the "more" icon. Text measuring 200 px gives state
                // 1 and no icon.
                boolean full = width < contentWidth;
                item.setMore(full ? (byte) 2 : (byte) 1);
                GiftListFragment.bindItem(holder, item);
            }
            // Clearing the references means a later call does nothing, and the listener no longer
            // holds the row or item.
            holder = null;
            item = null;
        }
    }

    /**
     * Inner class so it can read the fragment's giftList, strings and resources.
     */
    public final class GiftAdapter extends BaseAdapter {
        private SimpleDateFormat dateFormat;
        private LayoutInflater inflater;

        private GiftAdapter() {
            // Dates appear as year.month.day, with digits in the device's default locale.
            dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            // Returns 0 while no list has been loaded.
            return giftList == null ? 0 : giftList.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public GiftEnvelope.Item getItemAt(int position) {
            return giftList == null ? null : giftList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GiftViewHolder holder = null;
            // A recycled row is reused only if its tag holds a GiftViewHolder. Otherwise a fresh
            // row is inflated and its child views are looked up again.
            if (convertView == null || !(convertView.getTag() instanceof GiftViewHolder)) {
                convertView = inflater.inflate(ResourceHelper.LayoutRes.giftItemLayout, parent, false);
                holder = new GiftViewHolder();
                holder.itemView = convertView.findViewById(ResourceHelper.IdRes.giftItemLayoutId);
                holder.nameView = convertView.findViewById(ResourceHelper.IdRes.giftItemTitleId);
                holder.timeView = convertView.findViewById(ResourceHelper.IdRes.giftItemDataId);
                holder.contentView = convertView.findViewById(ResourceHelper.IdRes.giftItemContentId);
                holder.instructionsView = convertView.findViewById(ResourceHelper.IdRes.giftItemInstructionsId);
                holder.outdatedIcon = convertView.findViewById(ResourceHelper.IdRes.giftItemOutdatedId);
                holder.actionIcon = convertView.findViewById(ResourceHelper.IdRes.giftItemMoreId);
                holder.snView = convertView.findViewById(ResourceHelper.IdRes.giftItemCodeId);
                holder.copyView = convertView.findViewById(ResourceHelper.IdRes.giftItemCopyId);
            } else {
                holder = (GiftViewHolder) convertView.getTag();
            }
            GiftEnvelope.Item item = getItemAt(position);
            if (item != null) {
                holder.nameView.setText(item.getName());
                String beginTime = formatDate(item.getBeginUseTime());
                String endTime = formatDate(item.getExpiredTime());
                holder.timeView.setText(String.format(getString(ResourceHelper.StringRes.giftValidTime), beginTime, endTime));
                holder.contentView.setText(item.getContent());
                final String sn = item.getSn();
                holder.snView.setText(String.format(getString(ResourceHelper.StringRes.giftCode), sn));
                // The listener captures this row's code, so it is replaced on every bind to match
                // the current item.
                holder.copyView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        // "clipboard" is the system clipboard service name. The toast is shown
                        // even if no clipboard manager is returned.
                        ClipboardManager clipboardManager = (ClipboardManager) view.getContext().getSystemService("clipboard");
                        ClipData clipData = ClipData.newPlainText("", sn);
                        if (clipboardManager != null) {
                            clipboardManager.setPrimaryClip(clipData);
                        }
                        ToastHelper.showToast(GiftListFragment.this.getActivity(), getString(ResourceHelper.StringRes.giftCopied));
                    }
                });
                // Expired gifts hide the copy button, show the outdated icon and use the 50 color
                // variants for all text.
                boolean expired = item.isExpired();
                holder.copyView.setVisibility(expired ? android.view.View.GONE : android.view.View.VISIBLE);
                holder.outdatedIcon.setVisibility(expired ? android.view.View.VISIBLE : android.view.View.GONE);
                int textColor = expired ? getResources().getColor(ResourceHelper.ColorRes.globalBlack50) : getResources().getColor(ResourceHelper.ColorRes.globalBlack);
                int nameColor = expired ? getResources().getColor(ResourceHelper.ColorRes.globalBrandLight50) : getResources().getColor(ResourceHelper.ColorRes.globalBrandLight);
                holder.nameView.setTextColor(nameColor);
                holder.timeView.setTextColor(textColor);
                holder.contentView.setTextColor(textColor);
                holder.instructionsView.setTextColor(textColor);
                holder.snView.setTextColor(textColor);

                // Set before bindItem so the layout listener for state 0 measures the current
                // item's text, not a recycled row's old text.
                holder.instructionsView.setText(item.getInstructions());

                bindItem(holder, item);
            }
            return convertView;
        }

        private String formatDate(long timestamp) {
            // Timestamps are in seconds, so they are multiplied by 1000 for Date's milliseconds.
            Date date = new Date(timestamp * 1000);
            return dateFormat.format(date);
        }
    }

    /**
     * Caches a row's child views so getView does not look them up again on reuse.
     */
    private static final class GiftViewHolder {
        private android.view.View itemView;
        private TextView nameView;
        private TextView timeView;
        private TextView contentView;
        private TextView instructionsView;
        private ImageView outdatedIcon;
        private ImageView actionIcon;
        private TextView snView;
        private TextView copyView;
    }
}
