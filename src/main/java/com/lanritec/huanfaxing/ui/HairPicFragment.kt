package com.lanritec.huanfaxing.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.http.result.PicListResult
import com.lanritec.huanfaxing.ui.activity.HairPicPreviewActivity
import com.lanritec.huanfaxing.ui.adapter.MainPicListAdapter

/**
 * Adapter items come from mData[mPos].categoryDetail, and clicks pass the mPos category's title on
 * to the preview.
 */
class HairPicFragment : Fragment(), OnItemClickListener {
    var mData: MutableList<PicListResult> = ArrayList()
    var mPos = 0
    private lateinit var mAdapter: MainPicListAdapter

    companion object {
        /**
         * The list is cast rather than copied, so the fragment shares the caller's list. mPos must
         * be a valid index into it before the view is created. The page's own category is kept in
         * the arguments too, for a page that the system re-creates.
         */
        fun getInstance(list: List<PicListResult>, pos: Int): HairPicFragment {
            return HairPicFragment().also {
                it.mData = list as MutableList<PicListResult>
                it.mPos = pos
                it.arguments = Bundle().apply { putString("category", GsonUtils.toJson(list[pos])) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A page that the system re-created starts with empty fields: its category comes back from
        // the arguments as the only entry, at mPos 0.
        if (mData.isEmpty()) {
            mData = mutableListOf(GsonUtils.fromJson(requireArguments().getString("category"), PicListResult::class.java))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_hair_pic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdapter = MainPicListAdapter(
            R.layout.item_pic,
            mData[mPos].categoryDetail.map {
                // Every img must be a non-null String, or this cast throws.
                it.img as String
            }.toMutableList()
        )
        requireView().findViewById<RecyclerView>(R.id.rv_hair_pic).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_hair_pic).layoutManager =
            GridLayoutManager(context, 3)
        mAdapter.setOnItemClickListener(this)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The title must contain "性". For example, "男性短发" splits into "男" and "短发". Without it,
        // list[1] throws IndexOutOfBoundsException.
        val title = mData[mPos].categoryTitle
        // 按“性”拆分标题，两段分别作为参数
        val list = title.split("性")
        HairPicPreviewActivity.start(context as BaseActivity, mAdapter.data[position], list[0], list[1])
    }
}
