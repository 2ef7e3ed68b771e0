package cn.aldevia.admin.karassnsecurity.utils;

import com.google.gson.Gson;

import cn.aldevia.admin.karassnsecurity.bean.PushBean;
import cn.aldevia.admin.karassnsecurity.manager.PCManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class XlinkUtilsPushTest {

    @Test
    public void parseContentReadsThePushBeanMyAppStores() {
        PushBean bean = new PushBean();
        bean.setTitle("Home");
        bean.setExtra("0101");
        bean.setUrl("3401");
        bean.setImageUrl("240315083005");
        bean.setContent(PCManage.getInstance().getCombinedName("0101", "3401"));

        XlinkUtils.PushContent content = XlinkUtils.parseContent(new Gson().toJson(bean));

        assertEquals("Home", content.getName());
        assertEquals(bean.getContent(), content.getContent());
        assertEquals("24-03-15 08:30:05", content.getTime());
        assertNotNull(content.getDeviceType());
        assertEquals(PCManage.getInstance().getName("0101"), content.getDeviceType());
        assertNotNull(content.getMsgInfo());
        assertEquals(PCManage.getInstance().getEventName("3401"), content.getMsgInfo());
    }
}
