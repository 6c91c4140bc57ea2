/*
 * Hosts a two-tab song picker: a room song library for the current room and the user's own songs,
 * shown in a ViewPager with a sliding tab strip. Each time it starts, it checks for record-audio
 * and external-storage permissions. If either is missing, it lays a RecordingPermissionFragment
 * over the content, and that overlay's confirm and cancel callbacks drive the permission request
 * or an exit. Every exit goes through goBack, which first offers the event to a BackInterceptor
 * found on the parent fragment or activity, and otherwise pops a back stack. The host is notified
 * with distinct codes on start and stop.
 */
package com.lorrenia.ktvlib.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.helper.SongEditNavigator
import com.lorrenia.quasato.general.fragment.RecordingPermissionFragment
import com.lorrenia.quasato.general.recorder.effect.RuntimePermissionsHelper

class JukeboxFragment : PartyFragment2(),
        View.OnClickListener,
        MySongsFragment.OnStartSingListener,
        RecordingPermissionFragment.OnPermissionActionListener,
        RuntimePermissionsHelper.PermissionListener {

    private val imgBackward by bindView<View>(R.id.img_backward)
    private val txtSearch by bindView<View>(R.id.txt_search)
    private val vtbPager by bindView<SlidingTabLayout>(R.id.jukebox_tabLayout)
    private val vpgPager by bindView<ViewPager>(R.id.jukebox_viewPager)
    /**
     * Resolved in onAttach, and null when neither the parent fragment nor the activity implements
     * BackInterceptor.
     */
    private var callback2: BackInterceptor? = null
    /**
     * Created in onCreate and read in onStart and the permission callbacks, so it must be set
     * before the fragment starts.
     */
    private lateinit var mPermissionsHelper: RuntimePermissionsHelper
    /**
     * Non-null only while an overlay added by showPermissionFragment is in place; it keeps a
     * second overlay from being added.
     */
    private var permissionFragment: RecordingPermissionFragment? = null


    companion object {
        /**
         * Stores the room id in the arguments under the key "roomid".
         */
        fun newInstance(roomid: Long): JukeboxFragment {
            val fragment = JukeboxFragment()
            val args = Bundle()
            args.putLong("roomid", roomid)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment wins when both it and the activity implement the interface.
        callback2 = parentFragment as? BackInterceptor ?: activity as? BackInterceptor
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A room id of -1 means there is no room, so the fragment leaves. onCreate still
        // continues, so the helper below is always created before onStart reads it.
        if (roomId == -1L) {
            goBack();
        }

        // Both permissions must be held for hasPermissions to succeed; this fragment is passed as
        // both the host and the result listener.
        mPermissionsHelper = RuntimePermissionsHelper.create(
                this, this,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ktv_jukebox, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imgBackward.setOnClickListener(this)
        txtSearch.setOnClickListener(this)

        // The title order must match the fragment order below: room library first, then my songs.
        val titles = ResourceUtils.getStringArray(R.array.ktv_jukebox_mysongs_tab_title)
        val fragmentList = mutableListOf<Fragment>()
        val list = arrayOf(
                RoomSongLibraryFragment.newInstance(roomId),
                MySongsFragment.create()).asList()
        fragmentList.addAll(list)
        // The tab layout receives a fresh ArrayList copy of the fragment list and uses the child
        // fragment manager, so the pages belong to this fragment.
        vtbPager.setViewPager(vpgPager, titles, childFragmentManager, ArrayList(fragmentList))

        // Right-to-left layouts open on index 1 instead of the default index 0; onStartSing
        // restores this same choice.
        if (ResourceUtils.isRtl()) {
            vpgPager.setCurrentItem(1)
        }
    }

    override fun onStart() {
        super.onStart()
        notifyHostEvent(740006)
        // This is re-checked on every start, so coming back from the settings screen with the
        // permissions granted removes the overlay.
        if (!mPermissionsHelper.hasPermissions()) {
            showPermissionFragment()
        } else {
            hidePermissionFragment()
        }
    }


    override fun onStop() {
        super.onStop()
        notifyHostEvent(740009)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.img_backward -> {
                goBack()
            }
            R.id.txt_search -> {
                SongEditNavigator.openSearch(activity)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the system result to the helper, which owns the request started in onConfirm.
        mPermissionsHelper.onRequestResult(requestCode, permissions, grantResults)
    }

    /**
     * The user accepted on the permission overlay, so the system request is started.
     */
    override fun onConfirm() {
        mPermissionsHelper.requestPermissions()
    }

    /**
     * Declining on the overlay leaves the jukebox entirely.
     */
    override fun onCancel() {
        goBack()
    }

    /**
     * Returns to the page chosen at creation: index 1 in RTL, 0 otherwise. It does nothing when
     * the adapter is missing (count 0) or has only one page.
     */
    override fun onStartSing() {
        // 重置page position
        if ((vpgPager.adapter?.count ?: 0) > 1) {
            if (ResourceUtils.isRtl()) {
                vpgPager.setCurrentItem(1)
            } else {
                vpgPager.setCurrentItem(0)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPermissionsGranted(permissionsGranted: MutableSet<String>) {
        // The callback can arrive with only some permissions granted, so the full set is checked
        // again before the overlay is removed.
        if (mPermissionsHelper.hasPermissions()) {
            hidePermissionFragment()
            return
        }

        // If not everything is granted and no rationale may be shown, the app settings screen is
        // opened. Otherwise the overlay stays so the user can retry.
        if (!mPermissionsHelper.shouldShowRationale()) { // 已勾选“不再询问”
            openAppSettings()
        }
    }

    override fun onPermissionDenied() {
        openAppSettings()
    }

    private fun hidePermissionFragment() {
        permissionFragment?.let {
            childFragmentManager.beginTransaction()
                    .remove(it)
                    .commitAllowingStateLoss()
            // Clearing the field lets the next showPermissionFragment call create a fresh overlay.
            permissionFragment = null
        }
    }

    private fun showPermissionFragment() {
        if (permissionFragment == null) {
            permissionFragment = RecordingPermissionFragment.newInstance(1)
            permissionFragment!!.setListener(this)
            try {
                // The overlay replaces whatever is in lyt_content under the tag
                // "PermissionFragment". A failing commit is caught and printed, not rethrown.
                childFragmentManager.beginTransaction()
                        .replace(R.id.lyt_content, permissionFragment!!, "PermissionFragment")
                        .commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun openAppSettings() {
        // Opens the system details screen for this app's own package.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", App.INSTANCE.packageName, null)
        intent.data = uri
        startActivityForResult(intent, 5201)
        // The fragment leaves right after launching settings, so the next visit re-runs the
        // permission check in onStart.
        goBack()
    }

    private fun goBack() {
        val back = callback2
        // Only a true result from the interceptor stops the default. With a null interceptor or
        // false, the parent fragment's child manager is popped, or the activity's manager when
        // there is no parent.
        if (back?.interceptBack(this) != true) {
            val fm = parentFragment?.childFragmentManager ?: activity?.supportFragmentManager
            fm?.popBackStack()
        }
    }

    /**
     * Implementations return true to take over the back navigation themselves.
     */
    interface BackInterceptor {
        fun interceptBack(fragment: Fragment): Boolean
    }

}
