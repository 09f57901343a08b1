/*
 * Issues the app's server calls and a few flows built on them. Each request method wraps
 * HttpUtil.doPost(path, params) in an anonymous LearnTask.IRequest, pairs it with the caller's
 * callback and calls execute, so the reply reaches the callback rather than being returned.
 * getNewVersionApk follows the same pattern with a file download and a progress listener.
 * reportPlayProgress, startJump and setUserTag build their parameter maps from the token saved
 * under login_msg, call one of those wrappers, and act on the reply by logging it, opening a
 * screen or updating JPush tags. The remaining helpers set or remove the JPush alias and show a
 * popup menu, and the class keeps no state between calls.
 */
package com.prilato.xiangxue.util;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ClassAndOrganizeBean;
import com.prilato.xiangxue.ui.activity.ClassDetailsActivity;
import com.prilato.xiangxue.ui.activity.ComplaintActivity;
import com.prilato.xiangxue.ui.activity.LearnActivity;
import com.tencent.bugly.beta.tinker.TinkerManager;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, and every member is static, so any screen can call these methods without creating
 * or initialising anything first.
 */
public class RequestUtil {

    /**
     * Captures callBack, params and path in the anonymous IRequest. Nothing is posted until
     * LearnTask invokes doRequest, and no reference to the task is handed back to the caller.
     */
    public static void registerRequest(final LearnTask.IRequestCallback callBack, final Map<String, String> params,
                                       final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                // The map is read here, when doRequest runs, and not when registerRequest is
                // called. Any entries the caller changes in the same map before then are the ones
                // that get posted.
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    /**
     * The request has the same shape as registerRequest. The endpoint is whatever url the caller
     * passes, and nothing here checks that url or params is non-null before handing them on.
     */
    public static void sendSms(final LearnTask.IRequestCallback callBack, final Map<String, String> params, final String url) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(url, params);
            }
        }, callBack).execute();
    }

    /**
     * Keeps nothing from the reply. The caller's callback must read and store anything the server
     * returns, for example a token, because this method holds no state.
     */
    public static void requestLogin(final LearnTask.IRequestCallback callBack, final Map<String, String> params, final String url) {

        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(url, params);
            }
        }, callBack).execute();
    }

    /**
     * callBack need not be final here because the anonymous class uses only params and path.
     * callBack goes straight to the LearnTask constructor.
     */
    public static void updatePwd(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    /**
     * This is the only request wrapper that returns its LearnTask, so a caller can keep a handle
     * on the running task. startJump below calls it and discards the returned value.
     */
    public static LearnTask getProject(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        LearnTask task = new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack);
        // execute runs before the return, so the caller always receives a task that has already
        // been started and must not start it again.
        task.execute();
        return task;
    }

    public static void getTask(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getCourseList(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();

    }

    public static void getCourseContent(LearnTask.IRequestCallback callBack, final Map<String, String>
            params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getLessonContent(LearnTask.IRequestCallback callBack, final Map<String, String>
            params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void refreshToken(LearnTask.IRequestCallback callBack, final Map<String, String>
            params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    /**
     * This is the plain post behind reportPlayProgress, which fills the token, lessonid and
     * playtime entries before calling it. Other callers must supply those entries themselves.
     */
    public static void reportLessonPosition(LearnTask.IRequestCallback callBack, final Map<String, String>
            params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getProjectList(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
            new LearnTask(new LearnTask.IRequest() {
                @Override
                public Object doRequest() {
                    return HttpUtil.doPost(path, params);
                }
            }, callBack).execute();
    }

    public static void getClassContent(LearnTask.IRequestCallback callBack, final Map<String, String> params,
                                       final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void startLearn(LearnTask.IRequestCallback callBack, final Map<String,
            String> params, final String path) {
            new LearnTask(new LearnTask.IRequest() {
                @Override
                public Object doRequest() {
                    return HttpUtil.doPost(path, params);
                }
            }, callBack).execute();
    }

    public static void getTestList(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
            new LearnTask(new LearnTask.IRequest() {
                @Override
                public Object doRequest() {
                    return HttpUtil.doPost(path, params);
                }
            }, callBack).execute();
    }

    public static void getTestQuestions(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getEvaluateInfo(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getTestDetails(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void putTestResult(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getExamResult(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }
    public static void getEvaluaResult(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void putComment(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getComment(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }


    public static void getCourseLibContent(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void add2Course(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void uploadUserInfo(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getUserInfo(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getSearchTags(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
            new LearnTask(new LearnTask.IRequest() {
                @Override
                public Object doRequest() {
                    return HttpUtil.doPost(path, params);
                }
            }, callBack).execute();
    }

    public static void searchCourse(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
            new LearnTask(new LearnTask.IRequest() {
                @Override
                public Object doRequest() {
                    return HttpUtil.doPost(path, params);
                }
            }, callBack).execute();
    }

    public static void deleteFile(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
            new LearnTask(new LearnTask.IRequest() {
                @Override
                public Object doRequest() {
                    return HttpUtil.doPost(path, params);
                }
            }, callBack).execute();
    }

    public static void uploadHomeWork(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getHomeWorkInfo(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void addChatRoom(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getUserNikName(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getChatHistory(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }


    public static void getMyProjectList(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }


    public static void getCurrVersion(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getMyEvaluateList(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getMyCourseList(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void collectTopic(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }


    public static void myExamList(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void myTopicList(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void deleteTopic(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void putOrder(LearnTask.IRequestCallback callBack, final Map<String,String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getParperOder(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }


    public static void getMyOrderList(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }


    public static void cancelOrder(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getOrderDetails(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getShareContent(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }


    public static void getNoticeList(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getNoticeDetails(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getUnReadMsgCount(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {

        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getFaqQuestions(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }


    public static void getBannerContent(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getRecommendCourse(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getRecommendClass(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getMyRadar(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {

        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getBalance(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {

        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getWalletDetaile(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {

        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void balancePay(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {

        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void balanceRecharge(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {

        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void queryRatio(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void get_region(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void get_noteList(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void changeNote(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {

        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void uploadTextContent(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getClassForProject(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getUserWXInfo(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void wechatLogin(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }
    public static void bindUser(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }
    public static void getOrganizeList(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void deleteOrganize(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }
    public static void addOrganize(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }
    /**
     * This is the plain post behind setUserTag, which calls it only when a saved token exists and
     * then parses the reply into ClassAndOrganizeBean.
     */
    public static void getUserClassAndOrganize(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }


    public static void confirmAddOrganize(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void deleteNote(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }


    public static void loginOut(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void createContent(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getShowContent(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void searchContent(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getShowInfo(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getMyWritting(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void upOrDownFrame(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void deleteWritting(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }
    public static void getContentDetails(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }
    public static void likeIt(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }
    public static void getCommentList(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }


    public static void getMyReadList(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void sendArticleComment(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }


    public static void renewMember(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }
    public static void getVipPrice(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getProfitList(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void getWithdrawalsList(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }
    public static void getBankList(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }
    public static void isVip(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }
    public static void uploadBankInfo(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }
    public static void checkBind(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }

    public static void withdrawCash(LearnTask.IRequestCallback callBack, final Map<String, String> params, final String path) {
        new LearnTask(new LearnTask.IRequest() {
            @Override
            public Object doRequest() {
                return HttpUtil.doPost(path, params);
            }
        }, callBack).execute();
    }
    /**
     * Unlike the post wrappers, this pairs a download request with an IDownloadListener. The
     * target folder comes from IcApi.getApkPath and the file name comes from the URL's hash code.
     */
    public static void getNewVersionApk(LearnTask.IDownloadListener listener,String apkUrl) {
        LearnTask.IDownLoadRequest request = new LearnTask.IDownLoadRequest() {
            @Override
            public Object doRequest(LearnTask.IDownloadListener listener) {
                // The same apkUrl always hashes to the same value, so a repeated download targets
                // the same file name. String.hashCode can be negative, which gives a name such as
                // -12345.apk.
                return HttpUtil.fileDownLoad(apkUrl, IcApi.getApkPath(),apkUrl.hashCode()+".apk",listener);
            }
        };
        LearnTask task = new LearnTask(request, listener);
        task.execute();

    }


    /**
     * Converts a playback position in milliseconds to whole seconds, rounding any remainder up. It
     * posts that value with the saved token and lessonid, only logs the reply and ignores errors.
     */
    public static void reportPlayProgress(final Context context,String lessonid,int position) {
        Map<String, String> params = new HashMap<>();
        // If no token is saved, the default is null, so the map carries a null token value into
        // the request.
        params.put("token", SaveUtil.getString(context, "login_msg", "token", null));
        params.put("lessonid", lessonid);
        // Worked example: a position of 12345 gives 12345 % 1000 = 345, which is above zero, so
        // playtime is 12 + 1 = 13. A position of 12000 has remainder 0 and gives 12. A negative
        // position never has a positive remainder, so it is truncated toward zero instead: -1500
        // gives -1.
        if ((position % 1000) > 0) {
            params.put("playtime", (position / 1000 + 1) + "");
        } else {
            params.put("playtime", (position / 1000) + "");
        }
        // The success callback only writes a log line and the error callback does nothing. A
        // failed report is therefore not retried and nothing is shown to the user.
        RequestUtil.reportLessonPosition(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object data) {
                LogUtils.e("Requestutil", "reportLessonPosition..." + data);
            }

            @Override
            public void error(String errMsg) {

            }
        }, params, IcApi.REPORT_LESSON_POSITION);
    }
    /**
     * Asks the server about classId through getProject and opens one of two screens depending on
     * the returned code. Nothing happens when context is null, when the reply lacks a code field,
     * when parsing fails or when the request errors.
     */
    public static void startJump(final String classId, final Context context){
        if(context!=null) {
            Map<String, String> params = new HashMap<>();
            // Unlike reportPlayProgress, a missing token becomes an empty string here rather than
            // null.
            params.put("token", SaveUtil.getString(context, "login_msg", "token", ""));
            params.put("classid", classId);
            RequestUtil.getProject(new LearnTask.IRequestCallback() {
                @Override
                public void success(Object data) {
                    try {
                        // The data is turned into text by concatenation, so a null reply becomes
                        // the text null. JSONObject rejects that with a JSONException, which is
                        // caught below, and no screen opens.
                        JSONObject jsonObject = new JSONObject("" + data);
                        if (jsonObject.has("code")) {
                            if(context!=null){
                                // getInt throws JSONException when code cannot be read as an int.
                                // That exception lands in the catch, so no navigation happens.
                                switch (jsonObject.getInt("code")) {
                                    // Code 1008 opens ClassDetailsActivity. Note that classId is
                                    // passed under the extra key projectId, not classId.
                                    case 1008:
                                        Intent intent = new Intent(context, ClassDetailsActivity.class);
                                        intent.putExtra("projectId", classId);
                                        context.startActivity(intent);
                                        break;
                                    // Every code other than 1008, including any success code,
                                    // opens LearnActivity with the same id under the extra key
                                    // classId.
                                    default:
                                        Intent intent2=new Intent(context, LearnActivity.class);
                                        intent2.putExtra("classId",classId);
                                        context.startActivity(intent2);
                                        break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only printed, so from the user's side the tap
                        // simply does nothing.
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(String errMsg) {

                }
            }, params, IcApi.GET_PROJECT);
        }
    }
    /**
     * Fetches the user's classes and organisations, turns them into JPush tags, then sets or
     * deletes those tags on this device depending on isDelete. It reads the token through the
     * application object from TinkerManager, so it needs no Context argument.
     */
    public static void setUserTag(final boolean isDelete){
        Map<String,String> params=new HashMap<>();
        String token =SaveUtil.getString(TinkerManager.getApplication(),"login_msg","token","");
        // Without a saved token no request is made, so calling this before login has no effect on
        // the device's tags.
        if(!TextUtils.isEmpty(token)) {
            params.put("token",token);
            getUserClassAndOrganize(new LearnTask.IRequestCallback() {
                @Override
                public void success(Object data) {
                    // Logs the whole raw reply before any parsing, so even replies that later fail
                    // to parse appear in the log.
                    LogUtils.e("ContentValues", "getUserClassAndOrganize=" + data);
                    try {
                        JSONObject jsonObject = new JSONObject("" + data);
                        if (jsonObject.has("code")) {
                            switch (jsonObject.getInt("code")) {
                                // Only code 1000 leads to tag changes. Any other code falls to the
                                // default case and leaves the device's tags as they were.
                                case 1000:
                                    Gson gson = new Gson();
                                    // The same data string is parsed a second time, this time with
                                    // Gson into ClassAndOrganizeBean. The JSONObject above is used
                                    // only to read code.
                                    ClassAndOrganizeBean classAndOrganizeBean = gson.fromJson("" + data, ClassAndOrganizeBean.class);
                                    if(classAndOrganizeBean!=null&&classAndOrganizeBean.getData()!=null){
                                       ClassAndOrganizeBean.DataBean dataBean=classAndOrganizeBean.getData();
                                        // The LinkedHashSet drops duplicate ids and keeps
                                        // insertion order, so class tags come before organize
                                        // tags. For example, class ids 3 and 5 with organize id 2
                                        // give class3, class5, organize2; class ids 3 and 3 give a
                                        // single class3.
                                        Set<String> tags = new LinkedHashSet<String>();
                                        // Either list may be missing from the reply. A null list
                                        // simply adds no tags instead of causing a failure.
                                        if(dataBean.getClassX()!=null){
                                            for(int i=0;i<dataBean.getClassX().size();i++){
                                                ClassAndOrganizeBean.DataBean.ClassBean classBean=dataBean.getClassX().get(i);
                                                tags.add("class"+classBean.getId());
                                            }
                                        }
                                        if(dataBean.getOrganize()!=null){
                                            for(int i=0;i<dataBean.getOrganize().size();i++){
                                                ClassAndOrganizeBean.DataBean.OrganizeBean organizeBean=dataBean.getOrganize().get(i);
                                                tags.add("organize"+organizeBean.getId());
                                            }
                                        }
                                        // The value 1 is the JPush sequence number that identifies
                                        // this tag operation in JPush's result callback. The set
                                        // and delete calls pass the same value.
                                        if(isDelete) {
                                            JPushInterface.deleteTags(TinkerManager.getApplication(),1,tags);
                                        }else {
                                            // setTags replaces the tags JPush holds for this
                                            // device with this set rather than adding to them.
                                            // Calling it with isDelete false therefore also
                                            // removes tags for classes or organisations no longer
                                            // in the reply.
                                            JPushInterface.setTags(TinkerManager.getApplication(), 1, tags);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(String errMsg) {

                }
            },params,IcApi.GET_USER_CLASS_ORGANIZE);
        }
    }
    /**
     * Removes this device's JPush alias, passing sequence number 1, the same value the tag calls
     * use.
     */
    public static  void deleteAlias(Context context){
        JPushInterface.deleteAlias(context,1);
    }
    public static void setAlias(String id,Context context){
        // The alias is a fixed prefix followed by id, so id 42 becomes the prefix then 42. The
        // callback only logs the result code, the alias and the tags.
        JPushInterface.setAlias(context, "xiangxue" + id, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                LogUtils.e("push","code="+code+"  alias="+alias+"  tags="+tags);
                switch (code) {
                    case 0:
                        break;
                    case 6002:
                        break;
                    default:
                }
            }
        });
    }
    /**
     * Inflates show_menu_layout into a full-screen popup with a backdrop that closes it and a
     * complaint entry that opens ComplaintActivity for the given id. It does nothing when context
     * is null.
     */
    public static void showMenu(Context context,String id){
        if(context!=null){
            View contentView = View.inflate(context, R.layout.show_menu_layout, null);
            // Both sizes are MATCH_PARENT, so the popup covers the whole screen. The last argument
            // makes it focusable, so it receives key events, and with the background set next the
            // back key dismisses it.
            final PopupWindow window = new PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar
                    .LayoutParams.MATCH_PARENT, true);
            window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popupWindBg2));
            window.showAtLocation(contentView, Gravity.BOTTOM, -1, -1);
            window.setTouchable(false);
            // The element with id view serves as the backdrop, and tapping it is the popup's own
            // way to close.
            contentView.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
            contentView.findViewById(R.id.shareTv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Opens ComplaintActivity with the extra key id and then dismisses the popup, so the
            // menu is not still showing when the user returns from that screen.
            contentView.findViewById(R.id.complaintTv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   if(context!=null){
                       Intent intent=new Intent(context, ComplaintActivity.class);
                       intent.putExtra("id",id);
                       context.startActivity(intent);
                       window.dismiss();
                   }
                }
            });
        }
    }
}
