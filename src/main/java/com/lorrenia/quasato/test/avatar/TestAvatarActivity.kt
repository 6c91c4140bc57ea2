/*
 * Test screen where the user picks a verified type and enters a decoration id, then sees one
 * avatar for each size from AvatarView.getSizeList in a horizontal list. The radio group listener
 * keeps verifiedType up to date. Tapping done reads that field and the text input, builds one
 * Model per size and hands the list to the adapter's b. Views are looked up lazily, so they must
 * not be touched before setContentView in onCreate.
 */
package com.lorrenia.quasato.test.avatar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.user.model.VerifiedInfoModel

class TestAvatarActivity : AppCompatActivity() {

    companion object {
        /**
         * Launches the screen with an explicit intent that carries no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, TestAvatarActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val mEtDecorationId by lazy {
        findViewById<EditText>(R.id.et_decoration_id)
    }

    private val mRgVerified by lazy {
        findViewById<RadioGroup>(R.id.rg_verified)
    }

    private val mDone by lazy {
        findViewById<Button>(R.id.done)
    }

    private val mRecyclerView by lazy {
        findViewById<RecyclerView>(R.id.recycler_view)
    }

    private val mAdapter by lazy {
        AvatarAdapter()
    }

    // 0 = not verified, 1 = blue verified, 2 = red verified
    private var verifiedType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_avatar)

        // Any other checked id, including -1 when the group is cleared, maps to 0.
        mRgVerified.setOnCheckedChangeListener { _, checkedId ->
            verifiedType = when (checkedId) {
                R.id.rb_blue_verified -> {
                    1
                }
                R.id.rb_red_verified -> {
                    2
                }
                R.id.rb_no_verified -> {
                    0
                }
                else -> 0
            }
        }

        mDone.setOnClickListener {
            // Empty input gives 0, while text such as "abc" makes toIntOrNull return null, so
            // decorationId is an Int?.
            val decorationId = if (mEtDecorationId.text.isNullOrEmpty()) {
                0
            } else {
                mEtDecorationId.text.toString().toIntOrNull()
            }

            val dataList = AvatarView.getSizeList().map {
                // The same size is used for both width and height, so every row shows a square
                // avatar.
                val size = it.toInt()
                AvatarDelegate.Model(size, size, decorationId, VerifiedInfoModel().apply {
                    // The qualified this is needed here, because inside apply a bare verifiedType
                    // would refer to the model's own property.
                    verifiedType = this@TestAvatarActivity.verifiedType
                    verifiedDesc = "23333"
                })
            }
            mAdapter.b(dataList)
        }

        // The list is horizontal and not reversed, so the avatars sit side by side in getSizeList
        // order.
        mRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mRecyclerView.adapter = mAdapter
    }
}
