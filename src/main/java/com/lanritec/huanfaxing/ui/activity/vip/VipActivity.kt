/*
 * Runs the VIP purchase screen. It loads products and pay channels, keeps one of each selected,
 * and creates then submits an order. For the WeChat channel it starts WXPay and, once the app
 * posts "wechat_pay_success", asks the presenter for the order's status. setData must run before
 * setListener and before any callback, because mPriceAdapter and mPresenter are lateinit. When the
 * order is paid, the screen stores the VIP state, posts refresh events chosen by mTag and closes
 * itself.
 */
package com.lanritec.huanfaxing.ui.activity.vip

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.lanritec.huanfaxing.R
import com.lanritec.huanfaxing.base.BaseActivity
import com.lanritec.huanfaxing.http.result.CreateOrderResult
import com.lanritec.huanfaxing.http.result.PayMethodResult
import com.lanritec.huanfaxing.http.result.ProductListResult
import com.lanritec.huanfaxing.http.result.QueryOrderResult
import com.lanritec.huanfaxing.http.result.SubmitOrderResult
import com.lanritec.huanfaxing.ui.activity.quick_login.QuickLoginActivity
import com.lanritec.huanfaxing.ui.adapter.VipChannelAdapter
import com.lanritec.huanfaxing.ui.adapter.VipPriceAdapter
import com.lanritec.huanfaxing.ui.widget.bar.TitleBar
import com.lanritec.huanfaxing.utils.ArithUtil
import com.lanritec.huanfaxing.wxpay.WXPay
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 开通会员：套餐、支付方式、下单、微信支付、查单
 */
class VipActivity : BaseActivity(), VipView {
    private lateinit var mPresenter: VipPresenter
    private lateinit var mPriceAdapter: VipPriceAdapter
    /**
     * Filled in place by onHandlePayChannelSuccess. The same list object is handed to each
     * VipChannelAdapter, so its isSelected flags are what onClick reads.
     */
    private val mChannels: MutableList<PayMethodResult.ResultBean> = ArrayList()
    /**
     * Which screen asked for VIP. It defaults to "" when the extra is missing, and an empty tag
     * posts no follow-up event after payment.
     */
    private var mTag = ""
    /**
     * Empty until an order is created here, so a "wechat_pay_success" post that arrives before
     * then is ignored.
     */
    private var mOrderId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip)
        initImmersionBar(R.id.tb_vip)
    }

    override fun setData() {
        mTag = intent.getStringExtra("tag") ?: ""
        mPresenter = VipPresenter(this, VipContract(this))
        mPriceAdapter = VipPriceAdapter(ArrayList())
        initLinearRv(findViewById(R.id.rv_vip_price), mPriceAdapter, RecyclerView.VERTICAL)
        initLinearRv(findViewById(R.id.rv_vip_channel), null, RecyclerView.VERTICAL)
        // Logged out: log in first; the login screens post "vip" when done.
        if (ArithUtil.isUserLogin()) {
            load()
        } else {
            QuickLoginActivity().start(this, mTag)
        }
    }

    override fun setListener() {
        findViewById<TitleBar>(R.id.tb_vip).setOnTitleBarListener(this)
        findViewById<TextView>(R.id.tv_vip_buy).setOnClickListener(this)
        // Keeps exactly one product selected: the tapped row is set and every other row is
        // cleared. The channel rows are then rebuilt so they show the new price.
        mPriceAdapter.setOnItemClickListener { _, _, position ->
            mPriceAdapter.data.forEachIndexed { i, product -> product.isSelected = i == position }
            mPriceAdapter.notifyDataSetChanged()
            showChannels()
        }
    }

    private fun load() {
        mPresenter.productList()
        mPresenter.payChannel()
    }

    /** The channel rows show the selected product's price, so the adapter is rebuilt with it. */
    private fun showChannels() {
        // Returns without an adapter while no product is selected, for example when the product
        // list is empty or has not arrived yet. Products and channels load independently, and both
        // callbacks call this, so whichever arrives last fills the channel list.
        val product = mPriceAdapter.data.firstOrNull { it.isSelected } ?: return
        val adapter = VipChannelAdapter(product.price, mChannels)
        adapter.setOnItemClickListener { _, _, position ->
            mChannels.forEachIndexed { i, channel -> channel.isSelected = i == position }
            adapter.notifyDataSetChanged()
        }
        findViewById<RecyclerView>(R.id.rv_vip_channel).adapter = adapter
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.tv_vip_buy -> {
                val product = mPriceAdapter.data.firstOrNull { it.isSelected }
                val channel = mChannels.firstOrNull { it.isSelected }
                // An empty product or channel list leaves nothing selected, so the button only
                // shows a toast.
                if (product == null || channel == null) {
                    ToastUtils.showLong("请选择套餐和支付方式")
                } else {
                    mPresenter.create(product.id, channel.type)
                }
            }
        }
    }

    @Subscribe
    override fun eventBus(msg: String?) {
        super.eventBus(msg)
        when (msg) {
            "vip" -> load()
            // WeChat only reports that the client finished; the order's state comes from the backend.
            "wechat_pay_success" -> if (mOrderId.isNotEmpty()) mPresenter.queryPayOrder(mOrderId)
            "wechat_pay_failed" -> ToastUtils.showLong("支付失败")
            "wechat_pay_cancel" -> ToastUtils.showLong("支付已取消")
        }
    }

    override fun showProgress() {
        showLoading()
    }

    override fun hideProgress() {
        hideLoading()
    }

    override fun onHandleProductListSuccess(productListResult: ProductListResult?) {
        val list = productListResult!!.result
        // The first product starts selected. An empty list selects nothing.
        list.forEachIndexed { i, product -> product.isSelected = i == 0 }
        mPriceAdapter.setNewData(list)
        showChannels()
    }

    override fun onHandlePayChannelSuccess(payMethodResult: PayMethodResult?) {
        mChannels.clear()
        mChannels.addAll(payMethodResult!!.result)
        // As with products, the first channel starts selected.
        mChannels.forEachIndexed { i, channel -> channel.isSelected = i == 0 }
        showChannels()
    }

    override fun onHandleCreateSuccess(createOrderResult: CreateOrderResult?, payChannel: String?) {
        // The id is kept for the later status query and is also passed on to submitOrder.
        mOrderId = createOrderResult!!.result.orderId
        mPresenter.submitOrder(payChannel, mOrderId)
    }

    override fun onHandleSubmitOrderSuccess(payChannel: String?, orderId: String?, submitOrderResult: SubmitOrderResult?) {
        // The order has already been created and submitted at this point. Any channel other than
        // "WECHAT_PAY" only gets a toast.
        if (payChannel != "WECHAT_PAY") {
            ToastUtils.showLong("暂不支持该支付方式")
            return
        }
        // Without WeChat installed WXPay shows its own toast and sends nothing.
        WXPay.pay(this, WECHAT_APP_ID, submitOrderResult!!.result)
    }

    override fun onHandleQueryPayOrderSuccess(queryOrderResult: QueryOrderResult?) {
        // Any status other than "PAID" leaves the screen open with a toast.
        if (queryOrderResult!!.result.status == "PAID") {
            ToastUtils.showLong("开通成功")
            // Stored before the posts, so a screen that redraws on them already sees the VIP state.
            ArithUtil.setIsVip(true)
            EventBus.getDefault().post("refresh_user_msg")
            // Lets the screen that asked for VIP go on.
            when (mTag) {
                "hair" -> EventBus.getDefault().post("hair")
                "anlyze", "anim", "time" -> EventBus.getDefault().post("anylyze")
            }
            closeSelf()
        } else {
            ToastUtils.showLong("订单未支付")
        }
    }

    companion object {
        private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

        /**
         * The tag goes under "tag", which is the key setData reads back.
         */
        fun start(activity: BaseActivity, tag: String?) {
            val bundle = Bundle()
            bundle.putString("tag", tag)
            activity.openActivity(VipActivity::class.java, bundle)
        }
    }
}
