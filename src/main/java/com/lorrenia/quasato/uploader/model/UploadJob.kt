package com.lorrenia.quasato.uploader.model

import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.sql.language.property.Property
import com.lorrenia.quasato.uploader.util.querySingleSafe

/**
 * One file to send: from [filePath] to [targetPath] on the upload server, known by [fileSig] (the
 * pair's checksum, so the same pair is one job). [uploadID] is the server's upload, [fileLength] the
 * file's size; state 0 new, 1 sending, 4 done, 5 failed.
 */
@Table(database = UploadDatabase::class)
class UploadJob : com.raizlabs.android.dbflow.structure.BaseModel() {
    @PrimaryKey(autoincrement = true)
    @Column
    var id: Long = 0

    @Column
    var fileSig: String = ""

    @Column
    var filePath: String = ""

    @Column
    var targetPath: String = ""

    @Column
    var uploadID: String? = null

    @Column
    var fileLength: Long = 0

    @Column
    var state: Int = 0

    @Column
    var updateTime: Long = 0

    companion object {
        private val FILE_SIG = Property<String>(UploadJob::class.java, "fileSig")

        @JvmStatic
        fun getByFileSig(fileSig: String): UploadJob? =
            SQLite.select().from(UploadJob::class.java).where(FILE_SIG.eq(fileSig)).querySingleSafe()
    }
}
