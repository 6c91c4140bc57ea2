/*
 * Shows a VIP level's privileges in a three-column RecyclerView grid. setPrivileges only stores
 * the list, and the stored list is read once, in onViewCreated. It must therefore be set before
 * the view is created to appear, and later calls do not change a grid already on screen.
 */
package com.lorrenia.quasato.pay.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.c_2
import com.lorrenia.framework.fragment.BaseFragment3
import com.lorrenia.quasato.R
import com.lorrenia.quasato.pay.component.VipPrivilegeDelegate
import com.lorrenia.quasato.pay.bean.VipLevelInfoBean

class VipPrivilegeFragment : BaseFragment3() {

    private var privilegeList: RecyclerView? = null
    private var emptyView: RelativeLayout? = null
    private var adapter: c_2? = null
    private var privileges: List<VipLevelInfoBean.VipPrivilege>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.vip_privilege_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        privilegeList = view.findViewById(R.id.rcc_list)
        privilegeList?.visibility = View.VISIBLE
        emptyView = view.findViewById(R.id.lyt_empty)

        adapter = c_2()
        adapter?.a(VipPrivilegeDelegate())
        // A span count of 3 lays items out three per row, so seven privileges fill rows of 3, 3
        // and 1.
        privilegeList?.layoutManager = GridLayoutManager(context, 3)
        privilegeList?.adapter = adapter
        (privileges as? List<Any>)?.let { adapter?.b(it) }
    }

    fun setPrivileges(payTab: VipLevelInfoBean.TabBean?, items: List<VipLevelInfoBean.VipPrivilege>?) {
        // Only stores the list; no view is refreshed here, since the list is read only in
        // onViewCreated.
        privileges = items
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
