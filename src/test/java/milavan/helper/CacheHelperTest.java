/*
 * Tests the file-backed caches of SMS templates and postmen. Each helper writes its changes
 * through, and a new helper built on the same class then reads the stored file back, which shows
 * what was kept. The file is chosen per signed-in user, named with the user id from the account
 * preferences that signIn writes, so signing in as another user switches caches. A cache file that
 * cannot be read is deleted and read as empty.
 */
package milavan.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import milavan.cpsdk.CNSDK;
import milavan.module.PostMan;
import milavan.module.SmsTemplate;
import milavan.module.UserInfo;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheHelperTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The SDK must be initialised before any helper is built, because a helper's cache file
        // depends on the signed-in account.
        CNSDK.instance().init(app, "key", "secret");
        signIn("1001");
    }

    /**
     * Stores the user as JSON under user_info in the cn_account preferences. commit writes
     * synchronously, so the next helper built already sees the user.
     */
    private void signIn(String userId) {
        UserInfo user = new UserInfo();
        user.setUserId(userId);
        app.getSharedPreferences("cn_account", Context.MODE_PRIVATE).edit()
                .putString("user_info", JSON.toJSONString(user)).commit();
    }

    private static SmsTemplate template(String privateId, String title, long createTime) {
        // Every template shares one body whose $no$ placeholder has the editable value 42; only
        // the private id, title and create time differ.
        SmsTemplate t = JSON.parseObject("{\"content\":\"Parcel $no$ is here\",\"template_id\":\"T1\","
                + "\"type\":\"SMS\",\"parameters\":{\"sms_template_attribute\":[{\"title\":\"no\","
                + "\"value\":\"42\",\"type\":\"CLIENT_EDITABLE_PARAMETER\"}]}}", SmsTemplate.class);
        t.setTemplatePrivateId(privateId);
        t.setTitle(title);
        t.setCreateTime(createTime);
        return t;
    }

    @Test
    public void templatesAddedUpdatedAndDeletedSurviveReload() {
        SmsTemplateCacheHelper helper = new SmsTemplateCacheHelper(SmsTemplate.class);
        helper.add(template("a", "first", 1));
        helper.add(template("b", "second", 2));
        // update finds the entry by private id and replaces it, so "a" keeps its id and takes the
        // new title and a create time of 3.
        helper.update(template("a", "first, edited", 3));

        SmsTemplateCacheHelper reloaded = new SmsTemplateCacheHelper(SmsTemplate.class);
        assertEquals("first, edited", reloaded.getData("a").getTitle());
        List<SmsTemplate> sorted = reloaded.getSortedList();
        assertEquals("a", sorted.get(0).getTemplatePrivateId()); // newest first
        assertEquals(2, sorted.size());
        // getRealContent fills each $title$ placeholder with its value, so "Parcel $no$ is here"
        // with no=42 becomes "Parcel 42 is here".
        assertEquals("Parcel 42 is here", sorted.get(1).getRealContent());

        // The edit screen deletes a template it read from the file, not the helper's own object.
        reloaded.delete(sorted.get(0));
        // Built after the delete, so it reads the file as the delete left it.
        SmsTemplateCacheHelper again = new SmsTemplateCacheHelper(SmsTemplate.class);
        assertNull(again.getData("a"));
        assertEquals("second", again.getData("b").getTitle());

        // Another courier has a cache of his own.
        signIn("2002");
        // User 2002's file is separate, so user 1001's templates are not listed.
        assertTrue(new SmsTemplateCacheHelper(SmsTemplate.class).getSortedList().isEmpty());
    }

    @Test
    public void postmanReplacedByUserIdAndDeletedAfterReload() {
        PostMan me = new PostMan();
        me.setUserId("u1");
        me.setName("Li");
        PersonInfoCacheHelper helper = new PersonInfoCacheHelper(PostMan.class);
        helper.add(me);
        PostMan renamed = new PostMan();
        renamed.setUserId("u1");
        renamed.setName("Li Lei");
        // A postman is keyed by user id, so a new object with the same id replaces the stored one.
        helper.update(renamed);

        PersonInfoCacheHelper reloaded = new PersonInfoCacheHelper(PostMan.class);
        PostMan cached = reloaded.getData("u1");
        assertEquals("Li Lei", cached.getName());
        // Deleting with a different object of the same user id still removes the entry.
        reloaded.delete(renamed);
        assertNull(new PersonInfoCacheHelper(PostMan.class).getData("u1"));
    }

    @Test
    public void brokenCacheFileIsDroppedAndReadAsEmpty() throws Exception {
        // The template cache file for user 1001 is named with that user id appended.
        File file = app.getFileStreamPath("sms_template_cache1001");
        FileOutputStream out = new FileOutputStream(file);
        // Writes bytes that do not form a readable cache.
        out.write(new byte[]{(byte) 0xff, 0x7f, 0, 0, '['});
        out.close();

        SmsTemplateCacheHelper helper = new SmsTemplateCacheHelper(SmsTemplate.class);
        assertNull(helper.getData("a"));
        // Reading the broken file also deletes it, so the next read starts from nothing.
        assertFalse(file.exists());
    }
}
