package cn.edu.garmero.wordsnet_d.social;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.MySmallClassActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SmallClassTest {
    @BeforeClass
    public static void server() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void secondAccountAppliesToAClassByItsId() throws Exception {
        SocialSession owner = SocialSession.register("cowner");
        Map<String, String> params = new HashMap<>();
        params.put("token", owner.bean.getT());
        params.put("name", "班" + owner.bean.getId());
        params.put("pic", "files/badge");
        params.put("tagIds", "");
        params.put("schoolTagId", "");
        params.put("description", "一起背单词");
        long id = new JSONObject(AppContainer.getInstance().api.createSmallClass(params).blockingFirst()).getLong("id");

        SocialSession.register("cjoin");
        Intent intent = new Intent().putExtra("classId", id);
        MySmallClassActivity page = Robolectric.buildActivity(MySmallClassActivity.class, intent).setup().get();
        SocialSession.idle();
        System.out.println("TEXT: class " + SocialSession.allText(page));
        assertEquals("申请加入", ((android.widget.TextView) page.findViewById(R.id.sign_button)).getText().toString());
        page.findViewById(R.id.sign_button).performClick();
        SocialSession.idle();
        assertEquals("申请成功，等待班长同意", ShadowToast.getTextOfLatestToast());
    }
}
