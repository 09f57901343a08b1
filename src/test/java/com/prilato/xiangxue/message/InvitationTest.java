/*
 * Opens organization invitations (type "3" notices) in NoticeDetailsActivity and answers them. As
 * the seed user, accepting invitation "5" must make 华信科技 appear in MyOrganizeActivity as a member
 * row with neither hint nor delete button. As account 13800000002, refusing invitation "7" must
 * give a refusal toast, and a later accept must be rejected as already handled. The organization
 * list fetched over HTTP must then carry code 1026.
 */
package com.prilato.xiangxue.message;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.more.MyOrganizeActivity;
import com.prilato.xiangxue.ui.more.NoticeDetailsActivity;
import com.prilato.xiangxue.util.HttpUtil;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.SaveUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

    /** An organization's invitation (type 3) as the notice lists open it. */
    private static NoticeDetailsActivity invitation(String id, String from) throws Exception {
        // The id and type are put as strings, not ints.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeDetailsActivity.class)
                .putExtra("id", id).putExtra("type", "3");
        NoticeDetailsActivity details = Robolectric.buildActivity(NoticeDetailsActivity.class, intent).setup().get();
        TextView title = (TextView) details.findViewById(R.id.titleTv);
        // The title is the inviter's name followed by a fixed suffix. The agree and refuse
        // buttons' layout must be visible before either is tapped.
        Waits.until("the invitation", () -> (from + "向您发来邀请").equals(title.getText().toString()));
        assertEquals(View.VISIBLE, details.findViewById(R.id.addLayout).getVisibility());
        return details;
    }

    @Test
    public void anAcceptedInvitationShowsAsAMemberInMyOrganizations() throws Exception {
        Login.as(Login.SEED_MOBILE, Login.SEED_PASSWORD);
        invitation("5", "华信科技").findViewById(R.id.agreeBtn).performClick();
        Waits.until("joined", () -> "已成功加入！".equals(ShadowToast.getTextOfLatestToast()));

        MyOrganizeActivity mine = Robolectric.buildActivity(MyOrganizeActivity.class).setup().get();
        View row = Messages.organization(mine, "华信科技", true);
        // An accepted membership shows neither the hint nor the delete button, unlike the pending
        // application checked in OrganizationsTest.
        assertEquals(View.GONE, row.findViewById(R.id.hintTv).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.deleteTv).getVisibility());
    }

    @Test
    public void aRefusedInvitationJoinsNothingAndCannotBeAnsweredAgain() throws Exception {
        Login.as("13800000002", Login.SEED_PASSWORD);
        NoticeDetailsActivity details = invitation("7", "星辰教育");
        details.findViewById(R.id.refuseBtn).performClick();
        Waits.until("refused", () -> "已拒绝加入！".equals(ShadowToast.getTextOfLatestToast()));
        details.findViewById(R.id.agreeBtn).performClick();
        Waits.until("answered already", () -> "邀请不存在或已处理".equals(ShadowToast.getTextOfLatestToast()));
        // Calls the organization list endpoint directly with the token saved under "login_msg",
        // bypassing the screens; an empty string is sent if no token is saved.
        JSONObject mine = new JSONObject(HttpUtil.doPost(IcApi.GET_ORGANIZE_LIST, Collections.singletonMap("token",
                SaveUtil.getString(RuntimeEnvironment.getApplication(), "login_msg", "token", ""))));
        assertEquals(1026, mine.getInt("code"));
    }
}
