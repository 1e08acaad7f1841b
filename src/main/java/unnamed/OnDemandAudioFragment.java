/*
 * Shows the shared list of audio items in a three-column grid and turns taps, the back key and
 * EventBus events into requests sent as length-prefixed FlatBuffers frames through
 * FunctionActivity.nettyClient. On each resume, items are copied from
 * DisplayApplication.sourceList into fileList, a new adapter is built over fileList, and a list
 * request is sent; onStop empties fileList again. Posting any message to the handler refreshes the
 * grid: it builds the adapter if there is none, otherwise it swaps the empty-state layout and
 * rebinds fileList. In selection mode, events read the adapter's selection map into selectedList
 * to add rows to taskHistory, drop them from the grid, or open a drag-sortable dialog whose final
 * order is sent with sendItemsRequest. Every send method builds its nested tables child first,
 * wraps the body in a FrameCodec frame carrying the device UUID, and prefixes a four-byte
 * big-endian length.
 */
package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.activity.FunctionActivity;
import com.rennovex.quickshare.phone.view.activity.UploadFileActivity;
import com.rennovex.quickshare.phone.view.customView.dragSortListView.DragSortListView;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the upload button; the key listener and the EventBus
 * subscription are attached to the view in onCreateView, and both need the view fields set there
 * before they run.
 */
public class OnDemandAudioFragment extends Fragment implements View.OnClickListener {

    /** 控件操作变量类 */
    public View rootView;
    /**
     * Empty-state layout, shown in place of the grid whenever fileList is found empty by
     * loadFiles, reloadData or a handler refresh.
     */
    public RelativeLayout noDataLayout;
    /**
     * Grid of items; initAdapter, which runs on each onResume, gives it a fresh three-column
     * GridLayoutManager and adapter and turns off change animations, so a row whose selection
     * changes redraws without flicker.
     */
    public RecyclerView recyclerView;
    public Button uploadButton;

    /** Context变量类 */
    public Context context;

    /** Fragment适配器对象 */
    public AudioItemAdapter adapter;

    /** 数据源变量 */
    public List<AudioItem> fileList = new ArrayList<>();
    /**
     * After loadFiles or reloadData this names DisplayApplication.sourceList itself, not a copy,
     * so clearing the shared list in event 404 empties this list too.
     */
    public ArrayList<AudioItem> sourceList;
    /**
     * Scratch list shared by several event cases: 528 and 536 rebuild it from the selection map,
     * 403 removes its items from fileList, and each exit from selection mode clears it; between
     * events it holds whatever the last case left.
     */
    public List<AudioItem> selectedList = new ArrayList<>();

    /** 通用布尔变量 */
    public boolean inSelectionMode;

    /** 刷新列表的Handler */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        /**
         * Subclasses must implement this to receive messages.
         *
         * @param msg
         */
        @Override
        public void handleMessage(Message msg) {

            /** 适配器为空 */
            if (adapter == null) {

                /** 初始化适配器 */
                initAdapter();
            } else {

                /** 判断是否有音频文件 */
                if (fileList.isEmpty()) {

                    /** 显示无音频文件提示 */
                    noDataLayout.setVisibility(View.VISIBLE);
                    // Both branches set both views, because loadFiles, reloadData or an earlier
                    // refresh may have left either one visible.
                    recyclerView.setVisibility(View.GONE);
                } else {

                    /** 隐藏无音频文件提示 */
                    noDataLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }

                /** 通知UI线程刷新列表 */
                adapter.setData(fileList);
                // The adapter receives the same fileList it was built with, and
                // notifyDataSetChanged rebinds every row. The handler is queued on the Looper of
                // the thread that built the fragment. When that is also the posting thread, the
                // refresh runs only after the current callback returns. That is why loadFiles can
                // post in onResume before initAdapter runs: by the time the message is handled,
                // the adapter exists and the grid is rebound rather than built a second time.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /** Fragment硬件Key监听对象 */
    public View.OnKeyListener keyListener = new View.OnKeyListener() {

        /**
         * Called when a hardware key is dispatched to a view. This allows listeners to
         * get a chance to respond before the target view.
         * <p>Key presses in software keyboards will generally NOT trigger this method,
         * although some may elect to do so in some situations. Do not assume a
         * software input method has to be key-based; even if it is, it may use key presses
         * in a different way than you expect, so there is no way to reliably catch soft
         * input key presses.
         *
         * @param v       The view the key has been dispatched to.
         * @param keyCode The code for the physical key that was pressed
         * @param event   The KeyEvent object containing full information about
         *                the event.
         * @return True if the listener has consumed the event, false otherwise.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            /** 判断是否有动作发生 */
            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                /** 判断是否是返回键 */
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    /** 判断是否在选择模式 */
                    if (inSelectionMode) {

                        /** 设置适配器选择模式变量 */
                        adapter.setSelectionMode(false);

                        /** 清空选定列表 */
                        selectedList.clear();

                        /** 通知UI线程刷新列表 */
                        handler.sendEmptyMessage(0);

                        /** 删除列表，恢复正常模式 */
                        EventBus.getDefault().post(new BusEvent(511));

                        /** 修改选择模式变量 */
                        inSelectionMode = !inSelectionMode;
                    } else {

                        /** 结束Activity */
                        getActivity().finish();
                    }
                    // Consuming the back key-down keeps the activity's own back handling from also
                    // running. In selection mode the flag is true here, so the toggle sets it
                    // false and the grid leaves that mode; otherwise the host activity finishes.
                    // Within this class inSelectionMode is only ever cleared: here, in onStop, and
                    // in events 539 and 528.
                    return true;
                }
            }

            // Any other key, and the back key-up, are left for the next handler.
            return false;
        }
    };

    /** Dialog操作相关变量类 */
    public PlaylistDialogAdapter dialogAdapter;
    /**
     * Backing list for the sort dialog; case 536 clears and refills it from selectedList before
     * each dialog opens.
     */
    public List<AudioItem> dialogList = new ArrayList<>();

    /**
     * A static reference keeps the one fragment alive between attaches, so its lists and adapter
     * carry over from one use to the next.
     */
    public static OnDemandAudioFragment instance;

    /**
     * 生成单例模式Fragment
     *
     * @return 创建的Fragment
     */
    public static OnDemandAudioFragment getInstance() {

        /** 判断单例Fragment对象是否为空 */
        if (instance == null) {

            /** 创建Fragment对象 */
            instance = new OnDemandAudioFragment();
        }
        // The fragment is created on the first call; later calls return that same object, so every
        // caller shares one fragment and its lists.
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called when a fragment is first attached to its context.
     *
     * @param context
     */
    @Override
    public void onAttach(@NonNull Context context) {

        /** 获取Context对象 */
        this.context = context;

        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /** 加载布局资源文件 */
        rootView = inflater.inflate(R.layout.fragment_on_demand_audio, container, false);

        /** 注册EventBus */
        EventBus.getDefault().register(this);

        /** 寻找RecyclerView资源id */
        recyclerView = rootView.findViewById(R.id.fragment_on_demand_audio_recycler_view);

        /** 寻找RelativeLayout资源id */
        noDataLayout = rootView.findViewById(R.id.fragment_on_demand_audio_rl_no_data);

        /** 寻找Button资源id */
        uploadButton = rootView.findViewById(R.id.btn_upload_file);

        /** 设置监听对象 */
        uploadButton.setOnClickListener(this);

        /** 获取Fragment焦点，使用硬件按键必备 */
        rootView.setFocusable(true);
        // A view gets hardware keys through its OnKeyListener only while it holds focus itself, so
        // the root is made focusable, also in touch mode, and asks for focus. If a child view
        // takes the focus, key events go to that child and the back handling above does not run.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        /** 为fragment添加Key监听 */
        rootView.setOnKeyListener(keyListener);

        // Each created view registers once with EventBus, matched by the unregister in
        // onDestroyView; greenrobot EventBus throws if a subscriber that is still registered
        // registers again.
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregistering here, rather than in onDestroy, mirrors the registration in onCreateView,
        // so a view that is torn down and rebuilt registers only once; after this no event reaches
        // onSubscribeEvent, which uses the grid views.
        super.onDestroyView();

        /** 反注册EventBus */
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Order matters here. loadFiles appends the shared items and may queue a refresh,
        // initAdapter then builds the adapter synchronously, and the queued message runs
        // afterwards with the adapter set. loadFiles only appends, relying on onStop having
        // emptied fileList. The list request is sent last.
        loadFiles();
        /** 初始化适配器 */
        initAdapter();

        // 发送同步状态
        sendRefreshRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Emptying fileList here keeps the next onResume from adding the shared items on top of
        // the old ones. If selection mode is still on, the same exit as the back key runs, and its
        // queued refresh later binds the emptied list.
        super.onStop();

        /** 清空数据源 */
        fileList.clear();

        /** 判断是否在选择模式 */
        if (inSelectionMode) {

            /** 设置适配器选择模式变量 */
            adapter.setSelectionMode(false);

            /** 清空选定列表 */
            selectedList.clear();

            /** 通知UI线程刷新列表 */
            handler.sendEmptyMessage(0);

            /** 删除列表，恢复正常模式 */
            EventBus.getDefault().post(new BusEvent(511));

            /** 修改选择模式变量 */
            inSelectionMode = !inSelectionMode;
        }
    }

    /**
     * 加载音频文件列表
     */
    private void loadFiles() {

        /** 创建数据源对象 */
        sourceList = new ArrayList<>();

        /** 获取音频文件列表 */
        sourceList = (ArrayList<AudioItem>) DisplayApplication.sourceList;

        /** 添加数据到数据源 */
        fileList.addAll(sourceList);

        /** 判断是否有音频文件 */
        if (fileList.isEmpty()) {

            /** 显示无音频文件提示 */
            noDataLayout.setVisibility(View.VISIBLE);
            // The cast above throws ClassCastException if DisplayApplication.sourceList is a List
            // of any other type. fileList receives the same item objects, not copies, so a change
            // to an item shows in both lists.
            recyclerView.setVisibility(View.GONE);
        } else {

            /** 隐藏无音频文件提示 */
            noDataLayout.setVisibility(View.GONE);
            // Only the non-empty branch queues a refresh; for an empty list the grid is just
            // hidden and the adapter keeps the data it last had. Example: three shared items give
            // fileList three rows, hide the no-data layout and queue one refresh message.
            recyclerView.setVisibility(View.VISIBLE);

            /** 通知UI列表刷新 */
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 初始化创建适配器
     */
    private void initAdapter() {

        /** 创建GridLayout布局管理器 */
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);

        /** 设置RecyclerView显示样式为网格显示 */
        recyclerView.setLayoutManager(layoutManager);

        /** 获取动画对象 */
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();

        /** 关闭选择状态改变动画，防止项目item显示闪烁的情况 */
        animator.setSupportsChangeAnimations(false);

        /** 创建适配器对象 */
        adapter = new AudioItemAdapter(getActivity(), fileList);

        /** 设置监听对象 */
        adapter.setItemListener(new AudioItemAdapter.ItemListener() {

            /**
             * 点击事件的点击回调方法
             *
             * @param view 点击事件View
             * @param position 点击的位置
             */
            @Override
            public void onItemClick(View view, int position) {

                /** 判断适配器是否在选择模式状态 */
                if (inSelectionMode) {

                    /** 创建并获取HashMap对象 */
                    HashMap<Integer, Boolean> selectedMap = adapter.getSelectionMap();

                    /** 遍历List，查看是否有选中状态的项目 */
                    for (int i = 0; i < fileList.size(); i++) {

                        /** 判断是否有选择状态的项目 */
                        if (selectedMap.get(i)) {

                            /** 通知有选中项目 */
                            EventBus.getDefault().post(new BusEvent(601, Boolean.TRUE));

                            // The scan stops at the first index whose map entry is true and posts
                            // 601 with true; false is posted only after the whole of fileList has
                            // been checked with no hit. Each get is unboxed to boolean, so the map
                            // needs an entry for every index from 0 to size-1. Example: entries
                            // {0:false, 1:true, 2:false} post true after looking at index 1.
                            // Outside selection mode, the tapped row is encoded by sendItemRequest
                            // and sent before 537 is posted.
                            return;
                        }
                    }

                    /** 通知没有选中项目 */
                    EventBus.getDefault().post(new BusEvent(601, Boolean.FALSE));

                } else {

                    /** 请求单首音频 */
                    sendItemRequest(fileList.get(position));

                    /** 发送事件通知 */
                    EventBus.getDefault().post(new BusEvent(537));
                }
            }

            /**
             * 触摸事件的回调方法
             *
             * @param view 点击事件View
             * @param position 点击的位置
             */
            @Override
            public void onItemTouch(View view, int position) throws IOException {

            }

            /**
             * 长按事件的点击回调方法
             *
             * @param view 长按事件View
             * @param position 点击的位置
             */
            @Override
            public void onItemLongPress(View view, int position) {

                /** 判断适配器是否在选择模式状态 */
                if (inSelectionMode) {

                    /** 创建并获取HashMap对象 */
                    HashMap<Integer, Boolean> selectedMap = adapter.getSelectionMap();

                    /** 遍历List，查看是否有选中状态的项目 */
                    for (int i = 0; i < fileList.size(); i++) {

                        /** 判断是否有选择状态的项目 */
                        if (selectedMap.get(i)) {

                            /** 通知有选中项目 */
                            EventBus.getDefault().post(new BusEvent(601, Boolean.TRUE));

                            // The same scan as in onItemClick; outside selection mode a long press
                            // does nothing here.
                            return;
                        }
                    }

                    /** 通知没有选中项目 */
                    EventBus.getDefault().post(new BusEvent(601, Boolean.FALSE));

                }
            }

            /**
             * 选定事件的回调方法
             *
             * @param view 点击事件View
             * @param position 点击的位置
             */
            @Override
            public void onItemCheck(View view, int position) {

            }
        });

        /** 设置RecyclerView适配器对象 */
        recyclerView.setAdapter(adapter);
    }

    /**
     * 订阅事件
     *
     * @param busEvent 事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(final BusEvent busEvent) {

        /** 判断不同事件类型 */
        switch (busEvent.getCode()) {

            /** 刷新界面 */
            case 307:

                // MAIN thread mode delivers each event on the Android main thread, so the cases
                // below may touch views and the adapter directly, and the handler messages they
                // post run after the case finishes. 307 rebuilds fileList from the shared list.
                reloadData();

                break;

            /** 取消选择并退出选择模式 */
            case 539:

                /** 取消适配器选择模式 */
                adapter.setSelectionMode(false);

                /** 清空选定列表 */
                selectedList.clear();

                /** 通知界面更新 */
                handler.sendEmptyMessage(0);

                /** 删除列表，恢复正常模式 */
                EventBus.getDefault().post(new BusEvent(511));

                /**修改选择模式变量**/
                inSelectionMode = false;

                // 539 differs from 538 only in also clearing inSelectionMode. 538 leaves the flag
                // as it was, so after 538 the back key still takes its selection-mode branch.
                break;

            /** 取消选择 */
            case 538:

                /** 设置适配器选择模式变量 */
                adapter.setSelectionMode(false);

                /** 清空选定列表 */
                selectedList.clear();

                /** 通知UI线程刷新列表 */
                handler.sendEmptyMessage(0);

                /** 删除列表，恢复正常模式 */
                EventBus.getDefault().post(new BusEvent(511));

                break;

            /** 加入播放列表 */
            case 528:

                /** 创建并获取HashMap对象 */
                HashMap<Integer, Boolean> selectedMap3 = adapter.getSelectionMap();

                /** 清空选择列表 */
                selectedList.clear();

                /** 遍历List，获取列表中选中状态的项目 */
                for (int i = 0; i < fileList.size(); i++) {

                    /** 判断List中是否有选中状态的项目 */
                    if (selectedMap3.get(i)) {

                        /** 如果播放列表中有项目增加相同项目,播放历史禁止添加相同item**/
                        PlaylistItem playlistItem = new PlaylistItem();
                        // A PlaylistItem copy of each checked row is built only to ask taskHistory
                        // whether it is already there; contains compares with equals, so
                        // PlaylistItem.equals decides what counts as a duplicate.
                        playlistItem.setId(fileList.get(i).getId());
                        playlistItem.setPath(fileList.get(i).getPath());
                        playlistItem.setModified(fileList.get(i).getModified());
                        playlistItem.setCreated(fileList.get(i).getCreated());
                        playlistItem.setTitle(fileList.get(i).getTitle());
                        playlistItem.setFlags(fileList.get(i).getFlags());
                        playlistItem.setDuration(fileList.get(i).getDuration());
                        playlistItem.setSize(fileList.get(i).getSize());
                        playlistItem.setAlbum(fileList.get(i).getAlbum());
                        playlistItem.setType(fileList.get(i).getType());

                        // A duplicate shows a toast with the item id in front of the message and
                        // is left out of selectedList; the other checked rows are kept in grid
                        // order.
                        if (DisplayApplication.taskHistory.contains(playlistItem)) {
                            Toast.makeText(getActivity(), fileList.get(i).getId() + getActivity().getString(R.string.on_demand_already_in_play_list_label_text), Toast.LENGTH_SHORT).show();
                        } else {

                            /** 添加到选择列表中 */
                            selectedList.add(fileList.get(i));

                        }
                    }
                }

                /** 判断列表是否有数据 */
                if (!selectedList.isEmpty()) {

                    /** 反转列表，使选择顺序倒过来 */
                    Collections.reverse(selectedList);

                    // Reversing before appending puts the rows into taskHistory in reverse grid
                    // order. Example: rows 1, 4 and 7 are checked and row 4 is already present,
                    // which leaves [1, 7]; reversed this is [7, 1], so item 7 is appended before
                    // item 1.
                    for (int i = 0; i < selectedList.size(); i++) {
                        /** 添加所选择项目到播放列表 */

                        PlaylistItem playlistItem = new PlaylistItem();
                        playlistItem.setId(selectedList.get(i).getId());
                        playlistItem.setPath(selectedList.get(i).getPath());
                        playlistItem.setModified(selectedList.get(i).getModified());
                        playlistItem.setCreated(selectedList.get(i).getCreated());
                        playlistItem.setTitle(selectedList.get(i).getTitle());
                        playlistItem.setFlags(selectedList.get(i).getFlags());
                        playlistItem.setDuration(selectedList.get(i).getDuration());
                        playlistItem.setSize(selectedList.get(i).getSize());
                        playlistItem.setAlbum(selectedList.get(i).getAlbum());
                        playlistItem.setType(selectedList.get(i).getType());

                        // The selection-mode exit that follows this loop runs only when at least
                        // one row was appended.
                        DisplayApplication.taskHistory.add(playlistItem);
                    }

                    /** 弹出Toast提示 */
                    Toast.makeText(getActivity(), R.string.on_demand_add_audio_file_success_label_text, Toast.LENGTH_SHORT).show();

                    /** 取消适配器选择模式 */
                    adapter.setSelectionMode(false);

                    /** 清空选定列表 */
                    selectedList.clear();

                    /** 通知UI线程刷新列表 */
                    handler.sendEmptyMessage(0);

                    /** 删除列表，恢复正常模式 */
                    EventBus.getDefault().post(new BusEvent(511));

                    /** 修改选择模式变量 */
                    inSelectionMode = false;

                } else {

                    /** 提示选择文件为空消息 */
                    Toast.makeText(getActivity(), R.string.on_demand_no_select_file_label_text, Toast.LENGTH_SHORT).show();
                }


                // When no row was checked, or every checked row was already present, only the
                // no-selection toast shows, after any duplicate toasts, and selection mode stays
                // on.
                break;
            /** 删除 */
            case 403:

                /** 删除选择项目列表 */
                for (int i=0; i<selectedList.size(); i++) {

                    /** 判断列表中是否有此项目 */
                    if (fileList.contains(selectedList.get(i))) {

                        /** 删除列表中项目 */
                        fileList.remove(selectedList.get(i));
                    }
                }

                /** 清空删除列表 */
                selectedList.clear();

                /** 通知UI线程刷新列表 */
                handler.sendEmptyMessage(0);

                // 403 removes from fileList, by equals, each item still in selectedList.
                // DisplayApplication.sourceList keeps them, so reloadData or the next resume
                // brings them back. selectedList holds whatever 528 or 536 last left in it, and
                // the adapter's selection mode is not changed here.
                break;

            /** 创建媒体文件播放列表 */
            case 536:

                /** 创建并获取HashMap对象 */
                HashMap<Integer, Boolean> selectedMap6 = adapter.getSelectionMap();

                /** 清空选择列表 */
                selectedList.clear();

                /** 遍历List，获取列表中选中状态的项目 */
                for (int i = 0; i < fileList.size(); i++) {

                    /** 判断List中是否有选中状态的项目 */
                    if (selectedMap6.get(i)) {

                        /** 添加到选择列表中 */
                        selectedList.add(fileList.get(i));
                    }
                }

                // The dialog opens only when at least one row is checked. dialogList gets its own
                // copy of selectedList, so dragging in the dialog changes neither selectedList nor
                // fileList.
                if (!selectedList.isEmpty()) {

                    /** 创建Dialog对象 */
                    final Dialog dialog = new Dialog(getActivity(), R.style.DialogMediaPlayerStyle);

                    /** 获取Dialog布局 */
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_create_play_file_list, null);

                    /** 寻找DragSortListView资源id */
                    DragSortListView listView = (DragSortListView) view.findViewById(R.id.dialog_dragsortlistview_listview);

                    /** 添加监听对象到listview */
                    listView.setDropListener(dropListener);
                    // The drop and remove listeners edit the list through dialogAdapter, and the
                    // create button later reads dialogAdapter.getItems(), so the order sent is the
                    // order left after dragging and removing.
                    listView.setRemoveListener(removeListener);

                    /** 清除列表中数据 */
                    dialogList.clear();

                    /** 将要创建播放列表的音频数据传入Dialog */
                    dialogList.addAll(selectedList);

                    /** 创建Dialog适配器对象 */
                    dialogAdapter = new PlaylistDialogAdapter(getActivity(), dialogList);

                    /** 设置适配器对象到到listview */
                    listView.setAdapter(dialogAdapter);

                    /** 设置可相应拖动效果 */
                    listView.setDragEnabled(true);

                    /** 寻找Button资源id */
                    Button button = (Button) view.findViewById(R.id.btn_create_play_file_list);

                    /** 设置监听对象到Button */
                    button.setOnClickListener(new View.OnClickListener() {

                        /**
                         * Called when a view has been clicked.
                         * view,                 The view that was clicked.
                         */
                        @Override
                        public void onClick(View v) {

                            /** 获取播放列表对象 */
                            List<AudioItem> playlist = dialogAdapter.getItems();

                            /** 发送播放列表请求 */
                            sendItemsRequest(playlist, (byte) 2);

                            /** 关闭 Dialog */
                            dialog.dismiss();

                            /** 关闭 Dialog */
                            dialog.cancel();

                            /** 通知UI线程刷新列表 */
                            handler.sendEmptyMessage(0);
                        }
                    });

                    /** 设置Dialog显示界面 */
                    dialog.setContentView(view);

                    /** 设置点击Dialog外部任意区域关闭Dialog */
                    dialog.setCanceledOnTouchOutside(true);

                    /** 设置Dialog可以取消 */
                    dialog.setCancelable(true);

                    /** 设置Dialog监听事件 */
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        /**
                         * Called when a key is dispatched to the Dialog.
                         * dialog,                 The dialog the key has been dispatched to.
                         */
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

                            /** 捕获Back key 按键 */
                            if (keyCode == KeyEvent.KEYCODE_BACK) {

                                /** 关闭 Dialog */
                                dialog.dismiss();

                                /** 关闭 Dialog */
                                dialog.cancel();

                                /** 通知UI线程刷新列表 */
                                handler.sendEmptyMessage(0);

                                // Only the key code is checked, so the back key-down already
                                // closes the dialog and refreshes the grid. As with the create
                                // button, selection mode and selectedList stay as they were.
                                return true;
                            }

                            return false;
                        }
                    });

                    /** Dialog显示出来 */
                    dialog.show();

                } else {

                    /** 提示选择文件为空消息 */
                    Toast.makeText(getActivity(), R.string.on_demand_no_select_file_label_text, Toast.LENGTH_SHORT).show();
                }

                 break;

            /** 清空音频文件列表并重新请求 */
            case 404:

                // Emptied in place. After any load, this fragment's sourceList names this same
                // list, so it empties too. fileList keeps its rows until reloadData or loadFiles
                // fills it again.
                DisplayApplication.sourceList.clear();

                // The same list request that every onResume sends.
                sendRefreshRequest();

                /** 通知UI线程刷新列表 */
                handler.sendEmptyMessage(0);

                break;

            // 529 and 530 differ only in the type byte, 2 and 1 respectively; both go out as
            // message type 44.
            case 529:
                sendSelectionRequest((byte) 2);
                break;
            case 530:
                sendSelectionRequest((byte) 1);
                break;
            case 531:
                // The event data must be a Byte: any other type throws ClassCastException, and
                // null throws NullPointerException when unboxed. Values 0 to 4 are passed on
                // unchanged to sendModeRequest; any other value sends nothing.
                byte mode = (Byte) busEvent.getData();
                switch (mode) {
                    case 0:
                        sendModeRequest((byte) 0);
                        break;
                    case 1:
                        sendModeRequest((byte) 1);
                        break;
                    case 2:
                        sendModeRequest((byte) 2);
                        break;
                    case 3:
                        sendModeRequest((byte) 3);
                        break;
                    case 4:
                        sendModeRequest((byte) 4);
                        break;
                }
                break;

        }
    }

    /**
     * Returns a new array holding a followed by b; neither input is changed. Example: a of 4 bytes
     * and b of 300 bytes give 304 bytes, with b starting at index 4.
     */
    private static byte[] concatBytes(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];

        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);

        return c;
    }

    /**
     * Allocates a bytes and writes num at the start in ByteBuffer's default big-endian order, then
     * returns the backing array. a must be at least 4 or putInt throws BufferOverflowException;
     * any extra bytes stay zero. Example: intToBytes(4, 300) gives 00 00 01 2C.
     */
    private static byte[] intToBytes(int a,int num){
        ByteBuffer buffer = ByteBuffer.allocate(a);
        buffer.putInt(num);
        return buffer.array();
    }
    /**
     * Unlike loadFiles, this clears fileList first, so it can run any number of times without
     * repeating rows. The other steps match loadFiles, including that an empty list hides the grid
     * without queuing a refresh.
     */
    private void reloadData() {
        /** 创建数据源对象 */
        sourceList = new ArrayList<>();

        /** 获取音频文件列表 */
        sourceList = (ArrayList<AudioItem>) DisplayApplication.sourceList;

        /** 添加数据到数据源 */
        fileList.clear();
        fileList.addAll(sourceList);

        /** 判断是否有音频文件 */
        if (fileList.isEmpty()) {

            /** 显示无音频文件提示 */
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {

            /** 隐藏无音频文件提示 */
            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            /** 通知UI列表刷新 */
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Encodes one item as message type 32. The id, title, album, path and blob offsets are taken
     * before AudioItemWriter.start. The item is ended before SingleFileTable.start, and the
     * request is ended before the frame begins. Each nested object is complete before its parent
     * starts; keep that order when adding fields.
     */
    public final void sendItemRequest(AudioItem mediaItem) {
        // 1024 bytes is only the starting size: FlatBufferBuilder grows its buffer as needed and
        // writes from the end toward the front.
        FlatBufferBuilder protoWriter = new FlatBufferBuilder(1024);

        //AudioItemWriter
        int idw = mediaItem.getId();
        byte typew = mediaItem.getType();
        int titlew = protoWriter.createString(mediaItem.getTitle());
        long durationw = mediaItem.getDuration();
        int albumw = protoWriter.createString(mediaItem.getAlbum());
        int pathw = protoWriter.createString(mediaItem.getPath());
        long sizew = mediaItem.getSize();
        long modifiedw = mediaItem.getModified();
        long createdw = mediaItem.getCreated();
        int flagsw = mediaItem.getFlags();
        // FlatBuffers rejects creating strings or vectors while a table is open, which is why
        // every such offset is made before start.
        int blobw = AudioItemWriter.createBlob(protoWriter, mediaItem.getBlob());

        AudioItemWriter.start(protoWriter);
        AudioItemWriter.addId(protoWriter, idw);
        AudioItemWriter.addType(protoWriter, typew);
        AudioItemWriter.addTitle(protoWriter, titlew);
        AudioItemWriter.addDuration(protoWriter, durationw);
        AudioItemWriter.addAlbum(protoWriter, albumw);
        AudioItemWriter.addPath(protoWriter, pathw);
        AudioItemWriter.addSize(protoWriter, sizew);
        AudioItemWriter.addModified(protoWriter, modifiedw);
        AudioItemWriter.addSize(protoWriter, sizew);
        AudioItemWriter.addCreated(protoWriter, createdw);
        AudioItemWriter.addFlags(protoWriter, flagsw);
        AudioItemWriter.addBlob(protoWriter, blobw);
        // end returns the table's offset inside this builder, and that offset is what the
        // enclosing table stores.
        int audio = AudioItemWriter.end(protoWriter);
        protoWriter.finish(audio);


        //ItemRequestWriter
        SingleFileTable.start(protoWriter);
        SingleFileTable.addItem(protoWriter, audio);
        int rw = SingleFileTable.end(protoWriter);
        protoWriter.finish(rw);

        //FrameCodec
        int uw = protoWriter.createString(DisplayApplication.deviceUuid);
        FrameCodec.startFrame(protoWriter);
        FrameCodec.addUuid(protoWriter, uw);
        FrameCodec.addVersion(protoWriter, (byte) 0);
        // Each send method here pairs one fixed message type with one body table: 32 with
        // SingleFileTable, 38 with FileListTable, 24 with PlaylistTable, 18 with AudioListRequest,
        // 44 with SimpleCommandTable and 46 with ModeCommandTable.
        FrameCodec.addMessageType(protoWriter, (byte) 32);
        FrameCodec.addBody(protoWriter, rw);
        int request = FrameCodec.endFrame(protoWriter);
        protoWriter.finish(request);

        // sizedByteArray copies only the bytes written, from the builder's current position to its
        // end, so the array length is the encoded size and not the capacity.
        byte[] data = protoWriter.sizedByteArray();
        // The length counts only the frame and not the prefix itself: a 300-byte frame goes out as
        // 304 bytes that begin 00 00 01 2C.
        data = concatBytes(intToBytes(4, data.length), data);
        // The static client in FunctionActivity is read at call time, so it must be set before any
        // request is sent, or this line throws NullPointerException.
        FunctionActivity.nettyClient.send(data);
    }

    /**
     * Encodes each item of the list, in list order, into one FileListTable with the given mode
     * byte; the create button of the case-536 dialog passes mode 2 with the list as dragged. The
     * loop works on its own copy of the list.
     */
    public final void sendItemsRequest(List<AudioItem> playlist, byte mode) {
        List<AudioItem> items = new ArrayList<>();
        items.addAll(playlist);

        FlatBufferBuilder protoWriter = new FlatBufferBuilder(1024);


        // offsets[i] records where item i's table ended, so the vector can refer to the items by
        // position. An empty list gives an empty vector, and a frame is still sent.
        int[] offsets = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            //AudioItemWriter
            int idw = items.get(i).getId();
            byte typew = items.get(i).getType();
            int titlew = protoWriter.createString(items.get(i).getTitle());
            long durationw = items.get(i).getDuration();
            int albumw = protoWriter.createString(items.get(i).getAlbum());
            int pathw = protoWriter.createString(items.get(i).getPath());
            long sizew = items.get(i).getSize();
            long modifiedw = items.get(i).getModified();
            long createdw = items.get(i).getCreated();
            int flagsw = items.get(i).getFlags();
            int blobw = AudioItemWriter.createBlob(protoWriter, items.get(i).getBlob());

            AudioItemWriter.start(protoWriter);
            AudioItemWriter.addId(protoWriter, idw);
            AudioItemWriter.addType(protoWriter, typew);
            AudioItemWriter.addTitle(protoWriter, titlew);
            AudioItemWriter.addDuration(protoWriter, durationw);
            AudioItemWriter.addAlbum(protoWriter, albumw);
            AudioItemWriter.addPath(protoWriter, pathw);
            AudioItemWriter.addSize(protoWriter, sizew);
            AudioItemWriter.addModified(protoWriter, modifiedw);
            AudioItemWriter.addSize(protoWriter, sizew);
            AudioItemWriter.addCreated(protoWriter, createdw);
            AudioItemWriter.addFlags(protoWriter, flagsw);
            AudioItemWriter.addBlob(protoWriter, blobw);
            int aw = AudioItemWriter.end(protoWriter);
            protoWriter.finish(aw);

            offsets[i] = aw;
        }
        // The vector is built only after every item has ended and before FileListTable.start,
        // matching the nesting order of sendItemRequest.
        int itemsw = FileListTable.createItemsVector(protoWriter, offsets);

        //ItemsRequestWriter
        FileListTable.start(protoWriter);
        FileListTable.addItems(protoWriter, itemsw);
        // mode is written exactly as given; its range is not checked here.
        FileListTable.addMode(protoWriter, mode);
        int irw = FileListTable.end(protoWriter);
        protoWriter.finish(irw);

        //FrameCodec
        int uw = protoWriter.createString(DisplayApplication.deviceUuid);
        FrameCodec.startFrame(protoWriter);
        FrameCodec.addUuid(protoWriter, uw);
        FrameCodec.addVersion(protoWriter, (byte) 0);
        FrameCodec.addMessageType(protoWriter, (byte) 38);
        FrameCodec.addBody(protoWriter, irw);
        int request = FrameCodec.endFrame(protoWriter);
        protoWriter.finish(request);

        byte[] data = protoWriter.sizedByteArray();
        data = concatBytes(intToBytes(4, data.length), data);
        FunctionActivity.nettyClient.send(data);
    }

    /**
     * Builds the same item tables as sendItemsRequest, but wraps them in a PlaylistTable that has
     * no mode field and sends them as message type 24.
     */
    private void sendPlaylistRequest(List<AudioItem> playlist) throws IOException {
        List<AudioItem> items = new ArrayList<>();
        items.addAll(playlist);

        FlatBufferBuilder protoWriter = new FlatBufferBuilder(1024);


        int[] offsets = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            //AudioItemWriter
            int idw = items.get(i).getId();
            byte typew = items.get(i).getType();
            int titlew = protoWriter.createString(items.get(i).getTitle());
            long durationw = items.get(i).getDuration();
            int albumw = protoWriter.createString(items.get(i).getAlbum());
            int pathw = protoWriter.createString(items.get(i).getPath());
            long sizew = items.get(i).getSize();
            long modifiedw = items.get(i).getModified();
            long createdw = items.get(i).getCreated();
            int flagsw = items.get(i).getFlags();
            int blobw = AudioItemWriter.createBlob(protoWriter, items.get(i).getBlob());

            AudioItemWriter.start(protoWriter);
            AudioItemWriter.addId(protoWriter, idw);
            AudioItemWriter.addType(protoWriter, typew);
            AudioItemWriter.addTitle(protoWriter, titlew);
            AudioItemWriter.addDuration(protoWriter, durationw);
            AudioItemWriter.addAlbum(protoWriter, albumw);
            AudioItemWriter.addPath(protoWriter, pathw);
            AudioItemWriter.addSize(protoWriter, sizew);
            AudioItemWriter.addModified(protoWriter, modifiedw);
            AudioItemWriter.addSize(protoWriter, sizew);
            AudioItemWriter.addCreated(protoWriter, createdw);
            AudioItemWriter.addFlags(protoWriter, flagsw);
            AudioItemWriter.addBlob(protoWriter, blobw);
            int aw = AudioItemWriter.end(protoWriter);
            protoWriter.finish(aw);

            offsets[i] = aw;
        }
        // The generated createItemsVector adds the offsets last to first, because FlatBuffers
        // writes back to front, so the vector reads back in list order.
        int itemsw = PlaylistTable.createItemsVector(protoWriter, offsets);

        //PlaylistWriter
        PlaylistTable.start(protoWriter);
        PlaylistTable.addItems(protoWriter, itemsw);
        int playw = PlaylistTable.end(protoWriter);
        protoWriter.finish(playw);

        //FrameCodec
        int uw = protoWriter.createString(DisplayApplication.deviceUuid);
        FrameCodec.startFrame(protoWriter);
        FrameCodec.addUuid(protoWriter, uw);
        FrameCodec.addVersion(protoWriter, (byte) 0);
        FrameCodec.addMessageType(protoWriter, (byte) 24);
        FrameCodec.addBody(protoWriter, playw);
        int request = FrameCodec.endFrame(protoWriter);
        protoWriter.finish(request);

        byte[] data = protoWriter.sizedByteArray();
        data = concatBytes(intToBytes(4, data.length), data);
        FunctionActivity.nettyClient.send(data);
    }

    /**
     * Sends an AudioListRequest with type 1, start index 0 and page size 0 as message type 18. It
     * is called on every onResume and after event 404 empties the shared list.
     */
    private void sendRefreshRequest() {
        FlatBufferBuilder protoWriter = new FlatBufferBuilder(1024);

        //AudioListRequest
        AudioListRequest.start(protoWriter);
        AudioListRequest.addType(protoWriter, (byte) 1);
        AudioListRequest.addStartIndex(protoWriter, 0);
        AudioListRequest.addPageSize(protoWriter, 0);
        int mw = AudioListRequest.end(protoWriter);
        protoWriter.finish(mw);

        //FrameCodec
        int uw = protoWriter.createString(DisplayApplication.deviceUuid);
        FrameCodec.startFrame(protoWriter);
        FrameCodec.addUuid(protoWriter, uw);
        FrameCodec.addVersion(protoWriter, (byte) 0);
        FrameCodec.addMessageType(protoWriter, (byte) 18);
        FrameCodec.addBody(protoWriter, mw);
        int request = FrameCodec.endFrame(protoWriter);
        protoWriter.finish(request);

        byte[] data = protoWriter.sizedByteArray();
        data = concatBytes(intToBytes(4, data.length), data);
        FunctionActivity.nettyClient.send(data);
    }

    /**
     * Wraps one type byte (2 for event 529, 1 for 530) in a SimpleCommandTable and sends it as
     * message type 44. No string or vector goes inside the table, and the UUID is created after
     * the table ends and before the frame starts.
     */
    private void sendSelectionRequest(byte type) {
        FlatBufferBuilder protoWriter = new FlatBufferBuilder(1024);

        //PacketHeader
        SimpleCommandTable.start(protoWriter);
        SimpleCommandTable.addType(protoWriter, type);
        int hw = SimpleCommandTable.end(protoWriter);
        protoWriter.finish(hw);

        //FrameCodec
        int uw = protoWriter.createString(DisplayApplication.deviceUuid);
        FrameCodec.startFrame(protoWriter);
        FrameCodec.addUuid(protoWriter, uw);
        FrameCodec.addVersion(protoWriter, (byte) 0);
        FrameCodec.addMessageType(protoWriter, (byte) 44);
        FrameCodec.addBody(protoWriter, hw);
        int request = FrameCodec.endFrame(protoWriter);
        protoWriter.finish(request);

        byte[] data = protoWriter.sizedByteArray();
        data = concatBytes(intToBytes(4, data.length), data);
        FunctionActivity.nettyClient.send(data);
    }

    /**
     * Built the same way as sendSelectionRequest, with a ModeCommandTable and message type 46;
     * when called from event 531, mode is between 0 and 4.
     */
    private void sendModeRequest(byte mode) {
        FlatBufferBuilder protoWriter = new FlatBufferBuilder(1024);

        //PlaybackModeWriter
        ModeCommandTable.start(protoWriter);
        ModeCommandTable.addMode(protoWriter, mode);
        int mw = ModeCommandTable.end(protoWriter);
        protoWriter.finish(mw);

        //FrameCodec
        int uw = protoWriter.createString(DisplayApplication.deviceUuid);
        FrameCodec.startFrame(protoWriter);
        FrameCodec.addUuid(protoWriter, uw);
        FrameCodec.addVersion(protoWriter, (byte) 0);
        FrameCodec.addMessageType(protoWriter, (byte) 46);
        FrameCodec.addBody(protoWriter, mw);
        int request = FrameCodec.endFrame(protoWriter);
        protoWriter.finish(request);

        byte[] data = protoWriter.sizedByteArray();
        data = concatBytes(intToBytes(4, data.length), data);
        FunctionActivity.nettyClient.send(data);
    }

    /** 拖动排序放下监听对象 */
    public DragSortListView.DropListener dropListener =
            new DragSortListView.DropListener() {

                @Override
                public void drop(int from, int to) {
                    // When from equals to nothing moves, so the adapter is left untouched.
                    if (from != to) {
                        AudioItem item = (AudioItem) dialogAdapter.getItem(from);   // 将移动项从列表中取出
                        // The item is removed first, so to is applied to the shortened list.
                        // Example: [A, B, C, D] with from 0 and to 2 becomes [B, C, D], then [B,
                        // C, A, D].
                        dialogAdapter.removeItem(from);                             // 从列表中删除
                        dialogAdapter.insertItem(item, to);                         // 添加到目标位置
                    }
                }
            };

    /** 拖动排序移除监听对象 */
    public DragSortListView.RemoveListener removeListener =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {

                    // which is a position in dialogAdapter's list; the removed item is left out of
                    // what the create button later sends.
                    dialogAdapter.removeItem(which);                      // 从列表中删除
                }
            };

    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        // In this class only the upload button is given this listener; the id check keeps any
        // other view from starting UploadFileActivity.
        if (view.getId() == R.id.btn_upload_file) {

            /** 创建UploadFileActivity的Intent */
            Intent intent = new Intent(getActivity(), UploadFileActivity.class);

            /** 启动Activity */
            startActivity(intent);

        }
    }
}
