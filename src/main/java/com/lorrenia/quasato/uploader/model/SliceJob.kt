package com.lorrenia.quasato.uploader.model

import com.lorrenia.quasato.uploader.exception.UploadException
import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.sql.language.property.Property
import com.raizlabs.android.dbflow.structure.BaseModel

/**
 * One slice of an upload job: [length] bytes of [filePath] from [offsetPosition], sent to the
 * server's upload [uploadID]. State 0 new, 3 waiting, 1 sending, 4 sent, 5 failed ([error] says why;
 * it is not kept).
 */
@Table(database = UploadDatabase::class)
class SliceJob : BaseModel() {
    @PrimaryKey(autoincrement = true)
    @Column
    var id: Long = 0

    @Column
    var uploadJobID: Long = 0

    @Column
    var state: Int = 0

    @Column
    var uploadID: String? = null

    @Column
    var fileSig: String = ""

    @Column
    var filePath: String = ""

    @Column
    var targetPath: String = ""

    @Column
    var offsetPosition: Long = 0

    @Column
    var length: Long = 0

    @Transient
    var error: UploadException? = null

    companion object {
        private val UPLOAD_JOB_ID = Property<Long>(SliceJob::class.java, "uploadJobID")

        @JvmStatic
        fun getByUploadJobID(uploadJobID: Long): List<SliceJob> =
            SQLite.select().from(SliceJob::class.java).where(UPLOAD_JOB_ID.eq(uploadJobID)).queryList()
    }
}
