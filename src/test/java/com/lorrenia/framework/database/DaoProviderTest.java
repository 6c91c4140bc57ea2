/*
 * Writes a user row through the DAO session that DaoProvider hands out, then reads it back by key.
 * The field values must survive a round trip through the database rather than come from a cached
 * object.
 */
package com.lorrenia.framework.database;

import static org.junit.Assert.assertEquals;

import com.lorrenia.framework.App;
import com.lorrenia.quasato.UserInfoEntity;
import com.lorrenia.quasato.UserInfoEntityDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DaoProviderTest {

    @Test
    public void aRowWrittenThroughTheSessionIsReadBack() {
        App.INSTANCE = RuntimeEnvironment.getApplication();
        UserInfoEntityDao dao = DaoProvider.instance.getDaoSession().getUserInfoEntityDao();

        // insertOrReplace means a row already stored under key 7 is replaced rather than causing a
        // failure.
        dao.insertOrReplace(new UserInfoEntity(7L, "im7", "a.png", "Kay", "hi", true, 3));
        // detachAll clears the DAO's identity scope, so load(7L) reads the row from the database
        // instead of returning the object just inserted.
        dao.detachAll();

        UserInfoEntity read = dao.load(7L);
        assertEquals("Kay", read.getStageName());
        assertEquals(3, read.getVipLevel());
    }
}
