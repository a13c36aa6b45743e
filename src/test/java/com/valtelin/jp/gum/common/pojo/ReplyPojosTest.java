/*
 * Gives each reply pojo a JSON reply shaped like the server's, checks one field it reads, then
 * compares asJsonString with the input as parsed JSON trees. Comparing trees ignores key order and
 * whitespace but not values or types. A number written back as a string, or a dropped or added
 * field, therefore fails.
 */
package com.valtelin.jp.gum.common.pojo;

import android.app.Application;

import com.google.gson.JsonParser;
import com.valtelin.jp.gum.common.pojo.info.BrushChenge;
import com.valtelin.jp.gum.common.pojo.info.News;
import com.valtelin.jp.gum.common.pojo.info.Unread;
import com.valtelin.jp.gum.common.pojo.info.VersionCheck;
import com.valtelin.jp.gum.common.pojo.user.info.Info;
import com.valtelin.jp.gum.common.pojo.user.token.UserToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * Each pojo reads a reply in the server's form and writes it back unchanged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReplyPojosTest {

    /**
     * A full users object with devices, families and drs, used for the Info reply. It is written
     * with single quotes that json() turns into double quotes.
     */
    private static final String USER = "{'name':'Hana','icon':'','exchange_at':'2024-01-31 13:05:00','id__user':12,"
            + "'devices':[{'bluetooth_id':'GUM-ATTACH-01'}],'families':[],'useItems':'1,3',"
            + "'toothStatuses':'{}','additionBrushingTime':30,'is_addOptionBrushingTime':1,"
            + "'drs':{'is_drsCooperation':1,'is_drsPopup_toothbrushCnt':0,'is_drsPopup_toothbrushExchange':1}}";

    private static String json(String s) {
        // Lets the fixtures use single quotes. Every single quote becomes a double quote, so no
        // value here can contain one.
        return s.replace('\'', '"');
    }

    private static void assertSameJson(String expected, String actual) {
        assertEquals(JsonParser.parseString(expected), JsonParser.parseString(actual));
    }

    @Test
    public void eachReplyRoundTrips() {
        // Slashes are escaped as \/ the way the server writes them. Parsing turns \/ into /, so
        // the written-back form may use either.
        String reply = json("{'result_code':0,'endpoint':'\\/system\\/api\\/sdk\\/user\\/more\\/get',"
                + "'result':{'users':" + USER + ",'infoImportant_url':'https:\\/\\/www.prodhost.example\\/info\\/1'}}");
        Info info = new Info();
        info.parseJson(reply);
        assertEquals("GUM-ATTACH-01", info.result.users.devices.get(0).bluetoothId);
        assertSameJson(reply, info.asJsonString());

        // An error reply with error_id and no result must also round-trip.
        reply = json("{'result_code':1,'endpoint':'\\/system\\/api\\/sdk\\/signin\\/token\\/get','error_id':'E1024'}");
        UserToken token = new UserToken();
        token.parseJson(reply);
        assertEquals("E1024", token.errorId);
        assertSameJson(reply, token.asJsonString());

        // cnt is a string here and must still be a string when written back.
        reply = json("{'result_code':0,'endpoint':'\\/system\\/api\\/sdk\\/info\\/get\\/unread','cnt':'3'}");
        Unread unread = new Unread();
        unread.parseJson(reply);
        assertEquals("3", unread.cnt);
        assertSameJson(reply, unread.asJsonString());

        reply = json("{'result_code':0,'endpoint':'\\/system\\/api\\/sdk\\/firmware\\/get','is_newest':0,"
                + "'url':'https:\\/\\/www.prodhost.example\\/fw\\/attachment_3F.bin'}");
        VersionCheck versionCheck = new VersionCheck();
        versionCheck.parseJson(reply);
        assertEquals(0, versionCheck.is_newest);
        assertSameJson(reply, versionCheck.asJsonString());

        // News and BrushChenge get only result_code and endpoint, so their output must not add any
        // field.
        reply = json("{'result_code':0,'endpoint':'\\/system\\/api\\/sdk\\/info\\/get'}");
        News news = new News();
        news.parseJson(reply);
        assertSameJson(reply, news.asJsonString());

        reply = json("{'result_code':0,'endpoint':'\\/system\\/api\\/sdk\\/toothbrush\\/get'}");
        BrushChenge brush = new BrushChenge();
        brush.parseJson(reply);
        assertEquals(0, brush.resultCode);
        assertSameJson(reply, brush.asJsonString());
    }
}
