/*
 * Upgrades the "quasato" greenDAO database step by step, in place of DevOpenHelper's default
 * upgrade, which drops and recreates every table. onUpgrade runs the migration whose number
 * matches the stored version and then bumps the version. One call therefore walks the whole chain
 * from the stored version onward.
 */
package com.lorrenia.framework.db.upgrade;

import android.content.Context;

import com.lorrenia.quasato.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * 重写DaoMaster的升级方法,按旧版本号依次执行迁移
 */
public class DbUpgradeHelper extends DaoMaster.DevOpenHelper {

    /**
     * Database file "quasato", with the default cursor factory.
     */
    public DbUpgradeHelper(Context context) {
        super(context, "quasato", null);
    }

    /**
     * Most steps catch and log their SQLException, so a failed step is rolled back and the chain
     * still goes on to later steps.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Each block increments oldVersion before migrating, so the next if matches too:
        // oldVersion 19 runs MigrationNoSingRate, MigrationVoiceTimes and MigrationVersion, in
        // that order. The order of the blocks is the order of the migrations, so a new step goes
        // at the end with the next number.
        if (oldVersion == 1) {
            oldVersion++;
            new MigrationAccompanimentLastUseTime().migrate(db);
        }
        if (oldVersion == 2) {
            oldVersion++;
            new MigrationRecordingPublish().migrate(db);
        }
        if (oldVersion == 3) {
            oldVersion++;
            new MigrationCreateLogs().migrate(db);
        }
        if (oldVersion == 4) {
            oldVersion++;
            new MyRecordingsUpgrade4().migrate(db);
        }
        if (oldVersion == 5) {
            oldVersion++;
            new UserAlbumPhotoUpgrade5().migrate(db);
        }
        if (oldVersion == 6) {
            oldVersion++;
            new MyRecordingsExtrasUpgrade6().migrate(db);
        }
        if (oldVersion == 7) {
            oldVersion++;
            new RecentPlaylistUpgrade6().migrate(db);
        }
        if (oldVersion == 8) {
            oldVersion++;
            new MultiPartUpgrade8().migrate(db);
        }
        if (oldVersion == 9) {
            oldVersion++;
            new MyRecordingsScoreUpgrade9().migrate(db);
        }
        if (oldVersion == 10) {
            oldVersion++;
            new MigrationRequestMessage().migrate(db);
        }
        if (oldVersion == 11) {
            oldVersion++;
            new MigrationRecordingSentences().migrate(db);
        }
        if (oldVersion == 12) {
            oldVersion++;
            new MigrationSongData().migrate(db);
        }
        if (oldVersion == 13) {
            oldVersion++;
            new MigrationConversation().migrate(db);
        }
        if (oldVersion == 14) {
            oldVersion++;
            new MigrationLatencyDb().migrate(db);
        }
        if (oldVersion == 15) {
            oldVersion++;
            new MigrationCompressController().migrate(db);
        }
        if (oldVersion == 16) {
            oldVersion++;
            new MigrationComposeParams().migrate(db);
        }
        if (oldVersion == 17) {
            oldVersion++;
            new MigrationUploadInfo().migrate(db);
        }
        if (oldVersion == 18) {
            oldVersion++;
            new MigrationSmId().migrate(db);
        }
        if (oldVersion == 19) {
            oldVersion++;
            new MigrationNoSingRate().migrate(db);
        }
        if (oldVersion == 20) {
            oldVersion++;
            new MigrationVoiceTimes().migrate(db);
        }
        if (oldVersion == 21) {
            // Final step, so no increment follows; a stored version above 21 or below 1 matches no
            // block, and nothing runs.
            new MigrationVersion().migrate(db);
        }
    }
}
