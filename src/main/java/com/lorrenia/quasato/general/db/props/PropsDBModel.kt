package com.lorrenia.quasato.general.db.props

import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.structure.BaseModel
import com.lorrenia.quasato.general.db.GeneralDatabase

/**
 * Rows are matched by propsId, and id is only the autoincrement key. The nullable fields stay null
 * until cached.
 */
@Table(database = GeneralDatabase::class)
data class PropsDBModel(
    @PrimaryKey(autoincrement = true)
    var id: Long = 0,
    var propsId: Long = 0,
    var name: String? = null,
    var iconUrl: String? = null,
    var pkgUrl: String? = null,
    var pkgLocalUrl: String? = null,
    var isPkgDownloaded: Boolean? = null,
    var updateTime: Long? = null
) : BaseModel() {

    /**
     * Brings the package's download state up to date from the props table (the row of the same
     * propsId), so that a package downloaded since this model was read is not fetched again.
     */
    fun prepare() {
        PropsDbManager.findByPropsId(propsId)?.let {
            pkgLocalUrl = it.pkgLocalUrl
            isPkgDownloaded = it.isPkgDownloaded
        }
    }
}
