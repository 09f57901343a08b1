/*
 * Runs the chat panel of a live classroom on the Hyphenate IM SDK. The host calls loginIM, which
 * logs in as "xiangxue" plus the stored user id and on success joins the chat room; joining
 * records the room id, registers the message listener, broadcasts the current member count and a
 * join notice to the room and reports the count to the app server. Messages carry an int "type"
 * attribute: 2 updates the online count, and any other value is resolved to a nickname through the
 * server and appended to the list. Sent and received entries share the users list with the
 * adapter, and each append schedules a delayed scroll to the bottom.
 */
package com.prilato.xiangxue.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ChatHistoryBean;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;
import com.prilato.xiangxue.ui.adapter.ChatContentAdapter;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.MyImageLoader;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间聊天Fragment
 */

public class ChatFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "ChatFragment";
    /**
     * Backing list for the adapter; it is passed to adapter.setData after each change, so adapter
     * and fragment work on the same entries.
     */
    private List<ChatHistoryBean.DataBean> users;
    private ChatContentAdapter adapter;
    private ListView chat_listView;
    private EditText inputEt;
    /**
     * Target of every sendMsg call; null until joinChatRoom stores it.
     */
    private String chatRoomId;
    private MyEMMessageListener myEMMessageListener;
    private TextView userCountTv;
    private RelativeLayout bottom_input_layout;
    private ImageView teacherIv;
    private TextView teacherNameTv;
    /**
     * Created lazily by addChatMsg and reused for every scroll task; cancelled and cleared in
     * onDestroy.
     */
    private Timer timer;
    private MyConnectionListener myConnectionListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    protected void initViews() {
        chat_listView = (ListView) root.findViewById(R.id.chat_listView);
        inputEt = (EditText) root.findViewById(R.id.inputEt);
        bottom_input_layout = (RelativeLayout) root.findViewById(R.id.bottom_input_layout);
        userCountTv = (TextView) root.findViewById(R.id.userCountTv);

        teacherIv = (ImageView) root.findViewById(R.id.teacherIv);
        teacherNameTv = (TextView) root.findViewById(R.id.teacherNameTv);
        root.findViewById(R.id.sendMsgTv).setOnClickListener(this);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {

        // The input bar stays hidden unless the user has joined the course; showInputLayout
        // reveals it later.
        if (!CourseDetailsActivity.isAddCourse) {
            bottom_input_layout.setVisibility(View.GONE);
        }

        // A fresh list and adapter on each initData; addChatMsg and loadChatHistory use both
        // directly, so initData must have run before either is called.
        users = new ArrayList<>();
        adapter = new ChatContentAdapter(getContext(), users);
        chat_listView.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendMsgTv: {
                String inputStr = inputEt.getText().toString();

                // The field is cleared before sending; the text was already captured in inputStr.
                inputEt.setText("");//清空输入框

                //将信息发送给其他人
                putMsg(inputStr);


                break;
            }
            default:
                break;
        }
    }

    /**
     * Empty or null input only shows a toast. Otherwise the text goes out as type 99 and is also
     * appended locally with the stored nickname, since the receive listener does not get the
     * sender's own messages back.
     */
    public void putMsg(String inputStr) {
        if (TextUtils.isEmpty(inputStr)) {
            Toast.makeText(getContext(), "聊天内容不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            //发送聊天类型信息给其他人
            sendMsg(inputStr, 99);

            String nickname = SaveUtil.getString(getActivity(), "login_msg", "nickname", "");
            ChatHistoryBean.DataBean myMsgBean = new ChatHistoryBean.DataBean();
            myMsgBean.setNickname(nickname);
            myMsgBean.setContent(inputStr);
            myMsgBean.setType(99);
            //自己的聊天内容添加到列表中显示
            addChatMsg(myMsgBean);
        }
    }

    /**
     * Appends, refreshes the adapter, then after 500 ms scrolls to the last row; the task fires on
     * the Timer thread, hops to the UI thread and is skipped once the fragment is detached.
     */
    private void addChatMsg(ChatHistoryBean.DataBean dataBean) {
        users.add(dataBean);
        if (adapter != null) {
            adapter.setData(users);
        }
        if (timer == null) {
            timer = new Timer();
        }

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With three entries this selects position 2, the newest message.
                            chat_listView.setSelection(users.size() - 1);
                        }
                    });
                }
            }
        }, 500);
    }

    /**
     * Type 99 marks a user chat line; any other type is sent with the sender set to "admin", which
     * loadChatHistory filters out of the history. The type travels as the "type" attribute that
     * onMessageReceived reads back with 99 as its default.
     */
    private void sendMsg(String inputStr, int type) {
        EMMessage message = EMMessage.createTxtSendMessage(inputStr, chatRoomId);

        //设置聊天为群聊
        message.setChatType(EMMessage.ChatType.GroupChat);

        //表明不是聊天内容消息则为admin来发消息给其他人
        if (type != 99) {
            message.setFrom("admin");
        }
        //设置信息类型
        message.setAttribute("type", type);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * 添加课程后可以显示输入框与人数
     */
    public void showInputLayout() {
        if (bottom_input_layout != null) {
            bottom_input_layout.setVisibility(View.VISIBLE);
        }
        if (userCountTv != null) {
            userCountTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 登录环信
     */
    public void loginIM(final String chatroomId) {
        // Nothing happens unless the stored login flag is true.
        boolean isLogin = SaveUtil.getBoolean(getActivity(), "login_msg", "isLogin", false);
        if (isLogin) {
            String userId = SaveUtil.getString(getActivity(), "login_msg", "userId", "");
            // The IM account name is the app user id with a "xiangxue" prefix.
            EMClient.getInstance().login("xiangxue" + userId, "IM_PASSWORD_PLACEHOLDER", new EMCallBack() {
                @Override
                public void onSuccess() {
                    //加载所有群组到内存中
                    EMClient.getInstance().groupManager().loadAllGroups();
                    //加载所有会话到内存中
                    EMClient.getInstance().chatManager().loadAllConversations();

                    // Joining happens only after a successful login, so chatRoomId and the message
                    // listener are set only on this path.
                    joinChatRoom(chatroomId);

                }

                @Override
                public void onError(int i, String s) {
                    // Only toasts if the fragment is still attached to an activity.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mActivity, "网络请求失败！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
            //环信连接监听
            if (myConnectionListener == null) {
                myConnectionListener = new MyConnectionListener();
                EMClient.getInstance().addConnectionListener(myConnectionListener);
            }
        }
    }

    /**
     * 加入到聊天室
     *
     * @param chatRoomId
     */
    public void joinChatRoom(String chatRoomId) {
        // Stored before joining so the sendMsg calls in the success callback target this room.
        this.chatRoomId = chatRoomId;
        LogUtils.e(TAG, "joinChatRoom  chatroomId=" + chatRoomId);
        EMClient.getInstance().chatroomManager().joinChatRoom(chatRoomId, new EMValueCallBack<EMChatRoom>() {
            @Override
            public void onSuccess(EMChatRoom emChatRoom) {
                LogUtils.e(TAG, "joinChatRoom...onSuccess" + emChatRoom);

                String nickname = "";
                if (getActivity() != null) {
                    nickname = SaveUtil.getString(getActivity(), "login_msg", "nickname", "");
                }

                // Order matters: getChatRoomInfo runs first and itself sends the count message
                // (type 2), then the join notice with the nickname goes out as type 1.
                getChatRoomInfo(chatRoomId);
                sendMsg(nickname + "进入课堂", 1);
            }

            @Override
            public void onError(int i, String s) {
                LogUtils.e(TAG, "joinChatRoom...onError" + i + " " + s);

            }
        });


        //设置消息监听
        myEMMessageListener = new MyEMMessageListener();
        EMClient.getInstance().chatManager().addMessageListener(myEMMessageListener);

    }

    /**
     * 获取聊天人信息
     *
     * @param chatRoomId
     */
    private void getChatRoomInfo(String chatRoomId) {
        try {
            // A blocking server fetch that throws HyphenateException on failure; in that case the
            // count is not shown, broadcast or reported.
            EMChatRoom chatRoom = EMClient.getInstance().chatroomManager().fetchChatRoomFromServer(chatRoomId);

            final int memberCount = chatRoom.getMemberCount();
            if (getActivity() != null) {
                // The label update is posted with runOnUiThread and skipped once the fragment is
                // detached.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userCountTv.setText("在线人数:" + memberCount);
                    }
                });
            }

            LogUtils.e(TAG, "getChatRoomInfo...  " + memberCount);

            //发送消息给其他人
            sendMsg(memberCount + "", 2);

            requsetAddChatRoom(chatRoomId, memberCount);

        } catch (HyphenateException e) {
            e.printStackTrace();
        }

    }

    /**
     * 请求上传数量到服务器
     *
     * @param chatRoomId
     * @param memberCount
     */
    private void requsetAddChatRoom(String chatRoomId, int memberCount) {
        // Reports the room and its online count to the app server along with the stored token; the
        // reply is only logged and errors are ignored.
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(getActivity(), "login_msg", "token", ""));
        params.put("roomid", chatRoomId);
        params.put("online", memberCount + "");

        RequestUtil.addChatRoom(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "requsetAddChatRoom..." + object);


            }

            @Override
            public void error(String msg) {

            }
        }, params, IcApi.ADD_CHAT_ROOM);
    }

    public void setData(String teacher, String teacherHeadPath) {
        // Each view is updated only if initViews has bound it, so calls made before the views
        // exist are dropped.
        if (teacherIv != null) {
            MyImageLoader.loadImage(teacherHeadPath, teacherIv, ImageUtil.getCircleOptions());
        }
        if (teacherNameTv != null) {
            teacherNameTv.setText("" + teacher);
        }

    }


    /**
     * 获取聊天记录
     *
     * @param chatroomId
     * @param clearHistory 是否清空聊天记录
     */
    public void loadChatHistory(String chatroomId, boolean clearHistory) {

        // The list is emptied first, so clearHistory set to true leaves an empty chat, while false
        // repopulates it from the server.
        users.clear();
        adapter.setData(users);
        if (!clearHistory) {//不清空的时候就获取聊天记录显示
            Map<String, String> params = new HashMap<>();
            params.put("roomid", chatroomId);
            RequestUtil.getChatHistory(new LearnTask.IRequestCallback() {
                @Override
                public void success(Object object) {
                    LogUtils.e(TAG, "getchatHistory...object=" + object);

                    JSONObject root;
                    try {
                        root = new JSONObject(object + "");
                        toastErrorMsg(root);
                        // Only code 1000 fills the list; any other code leaves it empty.
                        if (root.has("code")) {
                            int code = root.getInt("code");
                            switch (code) {
                                case 1000:
                                    Gson gson = new Gson();
                                    ChatHistoryBean chatHistoryBean = gson.fromJson(object + "", ChatHistoryBean.class);
                                    List<ChatHistoryBean.DataBean> list = chatHistoryBean.getData();
                                    if (list != null) {
                                        users.clear();
                                        for (int i = 0; i < list.size(); i++) {
                                            // Entries from "admin" in any letter case are the join
                                            // and count notices that sendMsg sends with a non-99
                                            // type, so they are skipped; every kept entry is
                                            // forced to type 99 so it displays as an ordinary chat
                                            // line.
                                            if ("admin".equalsIgnoreCase(list.get(i).getNickname())) {
                                                continue;
                                            } else {
                                                list.get(i).setType(99);
                                                users.add(list.get(i));
                                            }

                                        }
                                        adapter.setData(users);
                                    }


                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(String msg) {
                    // Guarded so a reply arriving after the fragment detaches does not toast with
                    // a null context.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "网络请求失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }, params, IcApi.GET_CHAT_HISTORY);
        }
    }

    /**
     * 根据环信Id获取用户昵称
     *
     * @param from    环信id
     * @param substring
     * @param msgType
     */
    private void getUserNikName(String from, final String substring, final int msgType) {
        // Asks the server for the nickname of an IM sender id; on code 1000 the message text is
        // appended with that nickname and its original type, and on any other code nothing is
        // shown.
        Map<String, String> params = new HashMap<>();
        params.put("from", from);
        RequestUtil.getUserNikName(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getUserNikName..." + object);

                try {
                    JSONObject root = new JSONObject(object + "");
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000:
                                String nickname = root.getString("nickname");
                                ChatHistoryBean.DataBean dataBean = new ChatHistoryBean.DataBean();
                                dataBean.setNickname(nickname);
                                dataBean.setContent(substring);
                                dataBean.setType(msgType);
                                addChatMsg(dataBean);
                                break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                Toast.makeText(mActivity, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_USER_NIKNAME);
    }

    @Override
    public void onDestroy() {
        // Removes both SDK listeners so they stop calling into a destroyed fragment, and cancels
        // the timer so pending scroll tasks are dropped.
        super.onDestroy();

        if (myEMMessageListener != null) {
            EMClient.getInstance().chatManager().removeMessageListener(myEMMessageListener);
        }
        if (myConnectionListener != null) {
            EMClient.getInstance().removeConnectionListener(myConnectionListener);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 监听器：监听环信连接状态（onConnected是已连接，onDisconnected是已断开连接）
     */
    public class MyConnectionListener implements EMConnectionListener {
        /**
         * Both callbacks only log; a lost connection does not change the UI.
         */
        @Override
        public void onConnected() {

            LogUtils.e(TAG, "onConnected...");
        }

        @Override
        public void onDisconnected(int error) {
            LogUtils.e(TAG, "onDisconnected...");
        }
    }


    /**
     * Turns incoming room messages into list entries or count updates; each message is handled on
     * the UI thread and dropped if the fragment is detached.
     */
    public class MyEMMessageListener implements EMMessageListener {


        @Override
        public void onMessageReceived(List<EMMessage> list) {
            LogUtils.e(TAG, "onMessageReceived...onError" + list);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (getActivity() != null) {

                        final EMMessage message = list.get(i);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                EMMessageBody body = message.getBody();
                                String from = message.getFrom();
                                // Messages without a "type" attribute default to 99 and are
                                // treated as chat.
                                int msgType = message.getIntAttribute("type", 99);
                                String bodyStr = body + "";
                                // The body's string form is expected as txt: followed by the
                                // quoted text; characters from index 5 up to the last one are
                                // kept, so txt:"hi" (8 characters) gives hi. Strings shorter than
                                // 6 characters are ignored.
                                if (bodyStr.startsWith("txt:")) {//消息内容以txt:开头
                                    if (bodyStr.length() >= 6) {
                                        String substring = bodyStr.substring(5, bodyStr.length() - 1);
                                        LogUtils.e(TAG, "msg TYpe=" + msgType);
                                        switch (msgType) {
                                            case 99://聊天消息进行逻辑判断(自己发的消息不从这里过)
                                                // Chat, join notices and unknown types all go
                                                // through the nickname lookup and end up in the list
                                                // with their own type.
                                                getUserNikName(from, substring, msgType);
                                                break;
                                            case 1://加入群聊消息
                                                getUserNikName(from, substring, msgType);
                                                break;
                                            case 2://进入人数
                                                // Count messages update the label directly, with no
                                                // server lookup and no list entry.
                                                userCountTv.setText("在线人数:" + substring);
                                                break;
                                            default:
                                                getUserNikName(from, substring, msgType);
                                                break;
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }

        /**
         * The remaining callbacks are empty, so command, read, delivery and change events are
         * ignored.
         */
        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {

        }

        @Override
        public void onMessageRead(List<EMMessage> list) {

        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {

        }

        @Override
        public void onMessageChanged(EMMessage emMessage, Object o) {

        }
    }

}
