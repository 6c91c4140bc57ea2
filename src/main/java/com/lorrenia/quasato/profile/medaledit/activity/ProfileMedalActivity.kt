package com.lorrenia.quasato.profile.medaledit.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.ProfileMedalBean
import com.lorrenia.quasato.profile.medaledit.adapter.MedalListAdapter

/**
 * A user's medals page (the profile's medal link opens it): every medal the user holds.
 */
class ProfileMedalActivity : BaseActivity() {

    private lateinit var adapter: MedalListAdapter
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyView: TextView

    override fun getPageName(): String = "profile_medal"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_medal)
        val userId = intent.getStringExtra(KEY_USER_ID)
        findViewById<View>(R.id.iv_back_profile_medal).setOnClickListener { finish() }
        progressBar = findViewById(R.id.pb_profile_medal)
        emptyView = findViewById(R.id.tv_empty_profile_medal)
        adapter = MedalListAdapter(userId)
        val list = findViewById<RecyclerView>(R.id.rv_profile_medal)
        list.layoutManager = GridLayoutManager(this, 3)
        list.adapter = adapter
        if (userId.isNullOrEmpty()) {
            finish()
            return
        }
        progressBar.visibility = View.VISIBLE
        QuasaToApplication.getApplicationComponent().getApi().fetchUserMedalInfo(userId)
            .compose(RxCache.applyNetworkSchedulers())
            .subscribe(object : ApiSubscriber<ProfileMedalBean>() {
                override fun onData(model: ProfileMedalBean) {
                    val medals = model.medals ?: emptyList()
                    adapter.b(medals)
                    emptyView.visibility = if (medals.isEmpty()) View.VISIBLE else View.GONE
                }

                override fun onFinish() {
                    progressBar.visibility = View.GONE
                }

                override fun showError(errorCode: Int, message: String?) {
                    emptyView.visibility = View.VISIBLE
                }

                override fun onNetworkError() {
                    emptyView.visibility = View.VISIBLE
                }
            })
    }

    companion object {
        const val KEY_USER_ID = "user_id"

        fun start(context: Context, userId: String?) {
            context.startActivity(Intent(context, ProfileMedalActivity::class.java).putExtra(KEY_USER_ID, userId))
        }
    }
}
