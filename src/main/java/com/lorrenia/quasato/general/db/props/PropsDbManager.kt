/*
 * Keeps a cache table of props in GeneralDatabase. cacheProps inserts or refreshes a row from a
 * Props, updatePkgLocalUrl later marks its package as downloaded, and findByPropsId and
 * observeProps read the row back. Rows are matched by propsId, not by the autoincrement id.
 */
package com.lorrenia.quasato.general.db.props

import com.raizlabs.android.dbflow.sql.language.SQLite
import com.lorrenia.quasato.general.props.model.Props
import io.reactivex.Observable

object PropsDbManager {

    fun cacheProps(props: Props) {
        // Looking up the row first means a known propsId is updated in place instead of being
        // inserted a second time.
        val dbModel = findByPropsId(props.propsId)
        if (dbModel == null) {
            // Passing 0 as the id lets the autoincrement key assign one; a new row starts as not
            // downloaded, with no local path.
            PropsDBModel(
                0,
                props.propsId,
                name = props.name,
                iconUrl = props.iconUrl,
                pkgUrl = props.pkgUrl,
                pkgLocalUrl = null,
                isPkgDownloaded = false,
                updateTime = System.currentTimeMillis()
            ).insert()
        } else {
            // An unchanged pkgUrl keeps the stored download flag, so true stays true, while a
            // changed pkgUrl resets the flag to false. pkgLocalUrl is left as it was.
            SQLite.update(PropsDBModel::class.java)
                .set(
                    PropsDBModel_Table.name.eq(props.name),
                    PropsDBModel_Table.iconUrl.eq(props.iconUrl),
                    PropsDBModel_Table.pkgUrl.eq(props.pkgUrl),
                    // 包地址未变时保留原来的下载状态
                    PropsDBModel_Table.isPkgDownloaded.eq(
                        if (props.pkgUrl == dbModel.pkgUrl)
                            dbModel.isPkgDownloaded
                        else false
                    ),
                    PropsDBModel_Table.updateTime.eq(System.currentTimeMillis())
                )
                .where(PropsDBModel_Table.propsId.eq(props.propsId))
                .execute()
        }
    }

    /**
     * Returns the first matching row, or null when this propsId was never cached.
     */
    fun findByPropsId(propsId: Long): PropsDBModel? =
        SQLite.select().from(PropsDBModel::class.java)
            .where(PropsDBModel_Table.propsId.eq(propsId))
            .limit(1)
            .querySingle()

    /**
     * Sets the local path and the downloaded flag; if no row has this propsId, nothing is written.
     */
    fun updatePkgLocalUrl(propsId: Long, pkgLocalUrl: String) {
        SQLite.update(PropsDBModel::class.java)
            .set(
                PropsDBModel_Table.pkgLocalUrl.eq(pkgLocalUrl),
                PropsDBModel_Table.isPkgDownloaded.eq(true)
            )
            .where(PropsDBModel_Table.propsId.eq(propsId))
            .execute()
    }

    /**
     * The lookup runs when observeProps is called, not on subscribe; the result emits the cached
     * row, or an error when there is none.
     */
    @JvmStatic
    fun observeProps(propsId: Long): Observable<PropsDBModel> = findByPropsId(propsId)?.let { Observable.just(it) }
        ?: Observable.error(RuntimeException("This props has no cache"))
}
