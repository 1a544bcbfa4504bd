/*
 * Edits an existing bank card that arrives as a serialized entity in the "bankCard" extra.
 * initViews fills the form from that entity and seeds selectedBank and selectedArea, so an
 * unchanged card can pass validation. The bank and area pickers are opened with request codes 0
 * and 1, and their results replace those selections in onActivityResult. onChangeClick checks the
 * form and sends it through EditBankCardPresenter. The presenter's callbacks show toasts and
 * toggle the loading dialog, and on success they return RESULT_OK and finish. The presenter is
 * attached in init and detached in onDestroy.
 */
package com.norretix.seatodriver.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seatodriver.R
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.mvp.model.entity.AreaEntity
import com.norretix.seatodriver.mvp.model.entity.BankCardEntity
import com.norretix.seatodriver.mvp.model.entity.BankEntity
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.presenter.EditBankCardPresenter
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.activity_bank_card_detail.*

class BankCardDetailActivity : BaseActivity() {
    // This is lazy so the intent is read on first use, not while the activity is being
    // constructed. If the extra is missing, the cast throws.
    private val mBankCardEntity by lazy { intent.getSerializableExtra("bankCard") as BankCardEntity }
    private var selectedBank: BankEntity? = null
    private var selectedArea: AreaEntity? = null
    private val mChangeBankCardPresenter by lazy { EditBankCardPresenter() }

    // This runs during construction and forces the lazy presenter to be created. mLoadingDialog is
    // only used inside callbacks, which run later.
    init {
        mChangeBankCardPresenter.attachView(object : ViewContracts.EditBankCardView {
            override fun onSuccess(result: HttpResultEntity<String>) {
                showToast("修改成功")
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun showError(msg: String, code: Int) {
                showToast(msg)
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                showToast(result.msg)
            }

            override fun showLoading() {
                mLoadingDialog.show()
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_bank_card_detail

    override fun initViews() {
        mEtName.setText(mBankCardEntity.name)
        mEtIdCard.setText(mBankCardEntity.idcard)
        mTvBank.text = mBankCardEntity.bank
        // An empty bankId or "0" counts as no bank chosen, so selectedBank stays null and
        // validation asks the user to choose one.
        if (mBankCardEntity.bankId.isNotEmpty() && mBankCardEntity.bankId != "0") {
            selectedBank = BankEntity(
                mBankCardEntity.bankId,
                mBankCardEntity.bank,
                ""
            )
        }
        mEtOpenBank.setText(mBankCardEntity.openBank)
        // The area is restored only when a district name exists. Only the area id and name come
        // from the card; the other constructor arguments are fixed values.
        if (mBankCardEntity.areaName.isNotEmpty()) {
            mTvBankAddress.text =
                "${mBankCardEntity.provinceName}-${mBankCardEntity.cityName}-${mBankCardEntity.areaName}"
            selectedArea = AreaEntity(
                mBankCardEntity.areaId,
                mBankCardEntity.areaName,
                "",
                3,
                0
            )
        }
        mEtBankCard.setText(mBankCardEntity.bankCard)
        // A type of 1 selects the personal layout and any other value selects the company layout.
        // performClick runs the layout's click handling as if it had been tapped.
        if (mBankCardEntity.type == 1)
            mLayoutPersonal.performClick()
        else
            mLayoutCompany.performClick()
        // Both layouts are disabled after the initial selection, so the account type cannot be
        // changed on this screen.
        mLayoutPersonal.isEnabled = false
        mLayoutCompany.isEnabled = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // These request codes match the ones passed in onChooseBankClick (0) and
        // onChooseAddressClick (1). Cancelled pickers or results without data leave the current
        // selection as it is.
        when (requestCode) {
            0 -> {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    selectedBank = data.getSerializableExtra("bank") as BankEntity
                    mTvBank.text = selectedBank?.name
                }
            }
            1 -> {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    val province = data.getSerializableExtra("province") as AreaEntity
                    val city = data.getSerializableExtra("city") as AreaEntity
                    // Only the district is stored as selectedArea. Province and city are used only
                    // to build the displayed address.
                    selectedArea = data.getSerializableExtra("dist") as AreaEntity
                    mTvBankAddress.text = "${province.name}-${city.name}-${selectedArea?.name}"
                }
            }
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onPersonalClick(v: View) {
        mLayoutPersonal.isSelected = true
        mLayoutCompany.isSelected = false
        mEtName.hint = "请输入姓名"
        mLayoutIdCard.visibility = View.VISIBLE
    }

    fun onCompanyClick(v: View) {
        mLayoutPersonal.isSelected = false
        mLayoutCompany.isSelected = true
        mEtName.hint = "请输入企业名称"
        mLayoutIdCard.visibility = View.GONE
    }

    fun onChooseBankClick(v: View) {
        ChooseBankActivity.start(mActivity, 0)
    }

    fun onChooseAddressClick(v: View) {
        // Request code 1 routes the picker's result to the area branch of onActivityResult.
        ChooseAreaActivity.startForProvince(mActivity, 1, false, 1)
    }

    fun onChangeClick(v: View) {
        val name: String = mEtName.text.toString().trim()
        val idCard: String = mEtIdCard.text.toString().trim()
        val openBank: String = mEtOpenBank.text.toString().trim()
        val bankCard: String = mEtBankCard.text.toString().trim()
        // 1 = personal account, 2 = company account
        val type: Int = if (mLayoutPersonal.isSelected) 1 else 2
        // The checks run in order, and the first failure shows a toast and stops. The ID card is
        // required only for personal accounts, and the area only for company accounts. For
        // example, a personal card with no area passes validation and sends an empty area id.
        if (name.isBlank()) {
            showToast(if (mLayoutPersonal.isSelected) "请输入姓名" else "请输入企业名称")
            return
        } else if (mLayoutPersonal.isSelected && idCard.isBlank()) {
            showToast("请输入身份证号")
            return
        } else if (selectedBank == null) {
            showToast("请选择银行")
            return
        } else if (openBank.isBlank()) {
            showToast("请输入开户行名称")
            return
        } else if (selectedArea == null && mLayoutCompany.isSelected) {
            showToast("请选择开户行所在地区")
            return
        } else if (bankCard.isBlank()) {
            showToast("请输入银行卡号")
            return
        }
        // selectedBank is non-null here because of the earlier check. When no area was chosen, an
        // empty string is sent as its id.
        mChangeBankCardPresenter.editBankCard(
            mBankCardEntity.id,
            name,
            idCard,
            selectedBank!!.name,
            openBank,
            bankCard,
            type,
            selectedBank!!.id,
            if (selectedArea == null) "" else selectedArea!!.id
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // This releases the view that was attached in init.
        mChangeBankCardPresenter.detachView()
    }

    companion object {
        /**
         * After a successful edit, the caller gets RESULT_OK under the requestCode it passed here.
         */
        fun start(activity: AppCompatActivity, bankCardEntity: BankCardEntity, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, BankCardDetailActivity::class.java)
                    .putExtra("bankCard", bankCardEntity), requestCode
            )
        }
    }
}
