/*
 * Shows the user's messages four to a page, drawing a cached copy first when one exists and then
 * asking MumuApi for more. loadMessages merges each response into the shared items list, saves it
 * through DataManager and calls refreshPageView, which redraws the page number, the prev/next
 * buttons and the list. The adapter reads items and currentPage directly, so a change to either
 * needs notifyDataSetChanged to show. Tapping a message opens its page and clears its unread dot
 * in the saved copy.
 */
package com.obbedex.services.usercenter;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.MessageEnvelop;
import com.obbedex.services.core.Availability;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.MessageInfo;
import com.obbedex.services.data.bean.MessageItem;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.util.analytics.SensorsTracker;
import com.obbedex.services.view.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MessageCenterFragment extends FormFragment implements Availability {

    /**
     * Every message held so far, in display order; page n shows indexes (n-1)*4 to n*4-1. After a
     * successful load it is the same list object held by cachedInfo.
     */
    private ArrayList<MessageItem> items = new ArrayList<>();
    private int currentPage = 1;
    /**
     * Set once an older-messages load returns nothing; after that, next only pages through what is
     * already held.
     */
    private boolean isEndReached = false;
    /**
     * Guards loadMessages against overlapping requests and, while true, keeps next disabled unless
     * the held items reach past the current page.
     */
    private boolean isLoading = false;

    private MessageAdapter adapter;
    private TextView pageText;
    private View prevButton;
    private View nextButton;
    private View loadingView;
    private View contentView;
    private View emptyView;
    private View errorView;
    private MessageInfo cachedInfo;

    public static MessageCenterFragment newInstance() {
        return new MessageCenterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.setContentSize(getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.ucDialogWidth),
            getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.ucDialogHeight));
        View root = inflater.inflate(ResourceHelper.LayoutRes.ucMessageLayout, container, false);

        // 设置标题栏
        TitleBarView titleBar = (TitleBarView) root.findViewById(ResourceHelper.IdRes.feedbackTitleBarViewId);
        titleBar.showLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goBack();
            }
        }, getString(ResourceHelper.StringRes.userCenterMessageTitle));
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.closeActivity();
            }
        });

        loadingView = root.findViewById(ResourceHelper.IdRes.ucMessageProgressId);
        errorView = root.findViewById(ResourceHelper.IdRes.ucMessageRefreshLayoutId);
        errorView.findViewById(ResourceHelper.IdRes.ucMessageRefreshId).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry repeats the from-0 first load, showing the spinner in place of the
                    // error view.
                    loadingView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    loadMessages(0, 1);
                }
            }
        );

        emptyView = root.findViewById(ResourceHelper.IdRes.ucMessageEmptyLayoutId);
        contentView = root.findViewById(ResourceHelper.IdRes.ucMessageLayoutId);

        ListView listView = (ListView) root.findViewById(ResourceHelper.IdRes.ucMessageListId);
        listView.setAdapter(adapter = new MessageAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = MumuApi.getInstance().getMessagesUrl(
                    adapter.getMessageItem(position).getId());
                activity.showFragmentOptBackStack(WebPageFragment.newInstance(url), true);

                // Redot 2 is the state drawn with a dot. After a successful load cachedInfo holds
                // this same list, so saving it stores the cleared dot.
                if (adapter.getMessageItem(position).getRedot() == 2) {
                    adapter.getMessageItem(position).setRedot(1);
                    DataManager.getInstance().saveMessageInfo(cachedInfo);
                }
            }
        });
        pageText = (TextView) root.findViewById(ResourceHelper.IdRes.messageIndicatorNumberId);
        pageText.setText(String.valueOf(currentPage));
        prevButton = root.findViewById(ResourceHelper.IdRes.messageIndicatorPreId);
        prevButton.setEnabled(false);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage--;
                refreshPageView();
            }
        });
        nextButton = root.findViewById(ResourceHelper.IdRes.messageIndicatorNextId);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage++;
                // Reaching a page at or past the end of items asks for older messages after the
                // last held id. Example: with 8 items on page 2, next makes currentPage 3, 12 >= 8
                // starts a load, maxPage is 8/4 + 0 = 2, so the page clamps back to 2 until the
                // load adds items and next is pressed again.
                if (currentPage * 4 >= items.size() & !isEndReached) {
                    loadMessages(items.get(items.size() - 1).getId(), 2);
                }
                int maxPage = items.size() / 4 + (items.size() % 4 > 0 ? 1 : 0);
                currentPage = Math.max(1, Math.min(currentPage, maxPage));
                refreshPageView();
            }
        });

        MessageInfo messageInfo = DataManager.getInstance().getMessageInfo(
            DataManager.getInstance().getUid());
        // With a cached list the page draws it at once, then loads in direction 1 from the first
        // cached id; without one it loads from 0.
        if (messageInfo != null && messageInfo.getItems() != null &&
            messageInfo.getItems().size() > 0) {
            items = messageInfo.getItems();
            refreshPageView();
            loadMessages(items.get(0).getId(), 1);
        } else {
            loadMessages(0, 1);
        }

        // 上报埋点数据
        SensorsTracker.trackFunctionPageView("");

        return root;
    }

    private void loadMessages(final int from, final int direction) {
        // A call made while another is in flight is dropped, not queued.
        if (isLoading) {
            return;
        }
        isLoading = true;

        MumuApi.getInstance().fetchMessages(from, direction, new ApiCallback<MessageEnvelop>(getActivity()) {
            @Override
            public void onError(int error, String message) {
                isLoading = false;
                loadingView.setVisibility(View.GONE);
                // Only a failed from-0 direction-1 load shows the error screen; other failures
                // keep the held list and redraw, which re-enables next now that isLoading is
                // false.
                if (from == 0 && direction == 1) {
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    refreshPageView();
                }
            }

            @Override
            public void onSuccess(MessageEnvelop envelop) {
                isLoading = false;
                loadingView.setVisibility(View.GONE);
                // An empty from-0 load shows the empty screen and saves nothing.
                if (from == 0 && direction == 1 &&
                    (envelop.getItems() == null || envelop.getItems().size() <= 0)) {
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                MessageInfo messageInfo = MessageInfo.convert(envelop);
                messageInfo.setUid(DataManager.getInstance().getUid());
                ArrayList<MessageItem> items = messageInfo.getItems();
                if (items == null) {
                    items = new ArrayList<>();
                    messageInfo.setItems(items);
                }
                switch (direction) {
                    case 1:
                        // 没有 flush 标志，将缓存的 item 保留
                        if (envelop.getFlush() != 1) {
                            items.addAll(MessageCenterFragment.this.items);
                        }
                        // Fetched items come first and held ones follow; with flush 1 the held
                        // ones are dropped.
                        MessageCenterFragment.this.items = items;
                        break;
                    case 2:
                        // An empty older-messages result marks the end; otherwise results are
                        // appended, and the saved info is pointed at the full list rather than at
                        // this response alone.
                        if (items.size() <= 0) {
                            isEndReached = true;
                        } else {
                            MessageCenterFragment.this.items.addAll(items);
                        }
                        messageInfo.setItems(MessageCenterFragment.this.items);
                        break;
                }
                cachedInfo = messageInfo;
                DataManager.getInstance().saveMessageInfo(cachedInfo);

                refreshPageView();
            }
        });
    }

    private void refreshPageView() {
        contentView.setVisibility(View.VISIBLE);
        pageText.setText(String.valueOf(currentPage));
        // Example: with 10 items on page 3, prev is enabled, and since 12 < 10 fails, next stays
        // enabled only while the end is not reached and no load is running.
        prevButton.setEnabled(currentPage != 1);
        nextButton.setEnabled(
            currentPage * 4 < items.size() || (!isEndReached && !isLoading));
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isAvailable() {
        activity.closeActivity();
        return true;
    }


    private class MessageAdapter extends BaseAdapter {

        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        private ShapeDrawable dotDrawable = new ShapeDrawable();

        MessageAdapter() {
            dotDrawable.setShape(new OvalShape());
            dotDrawable.getPaint().setColor(getResources().getColor(ResourceHelper.ColorRes.globalScarlet));
            int dotSize = getResources().getDimensionPixelSize(ResourceHelper.DimenRes.ucMessageRedot);
            // Width and height both equal dotSize; 8 gives bounds (0,-4,8,4). setCompoundDrawables
            // uses the bounds already set, so they are fixed here.
            dotDrawable.setBounds(0, -dotSize / 2, dotSize, dotSize / 2);
        }

        @Override
        public int getCount() {
            // A full page shows 4 rows and the last page shows the remainder. Example: with 10
            // items on page 3, 12 <= 10 fails, so 10 - 8 = 2 rows.
            if (currentPage * 4 <= items.size()) {
                return 4;
            }
            return items.size() - (currentPage * 4 - 4);
        }

        @Override
        public Object getItem(int position) {
            return getMessageItem(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                    ResourceHelper.LayoutRes.ucMessageItemLayout, parent, false);
            }
            MessageItem messageItem = getMessageItem(position);
            TextView messageType = (TextView) convertView.findViewById(ResourceHelper.IdRes.ucMessageTypeId);
            messageType.setText(messageItem.getMsgType() == 1 ?
                ResourceHelper.StringRes.userCenterMessageSys : ResourceHelper.StringRes.userCenterMessageUser);
            TextView messageTitle = (TextView) convertView.findViewById(ResourceHelper.IdRes.ucMessageTitleId);
            messageTitle.setText(messageItem.getTitle());
            messageTitle.setCompoundDrawablePadding(
                getResources().getDimensionPixelOffset(ResourceHelper.DimenRes.ucMessageRedotMargin));
            // Rows are reused, so the dot is removed when redot is not 2.
            if (messageItem.getRedot() == 2) {
                messageTitle.setCompoundDrawables(null, null, dotDrawable, null);
            } else {
                messageTitle.setCompoundDrawables(null, null, null, null);
            }
            TextView messageDate = (TextView) convertView.findViewById(ResourceHelper.IdRes.ucMessageDatId);
            // createdTime is in seconds; multiplying by 1000L gives the milliseconds Date takes,
            // computed in long.
            messageDate.setText(dateFormat.format(new Date(messageItem.getCreatedTime() * 1000L)));

            return convertView;
        }

        MessageItem getMessageItem(int position) {
            // Maps a row on the current page to an index in items; page 2, row 1 reads index 5.
            return items.get((currentPage - 1) * 4 + position);
        }
    }

}
