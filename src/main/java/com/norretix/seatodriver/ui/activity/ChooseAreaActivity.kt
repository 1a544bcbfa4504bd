/*
 * Shows one level of a step-by-step region picker. The launcher that is called sets one of four
 * level flags and passes the areas already picked as serializable extras. `initViews` takes the
 * title and parent id from the first flag that is true, asks the presenter for that parent's
 * children, and on success gives the list to the adapter together with every flag, parent, `type`
 * and `isAllowStreet`. When an activity started for result from here returns `RESULT_OK`, this one
 * passes the same data to its own caller and finishes. A chain of levels therefore unwinds back to
 * the first caller in one step.
 */
package com.norretix.seatodriver.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.ui.adapter.ChooseAreaAdapter
import com.norretix.seatodriver.R
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.mvp.model.entity.AreaEntity
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.model.entity.ListEntity
import com.norretix.seatodriver.mvp.presenter.AreaListPresenter
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.util.RecyclerViewUtil
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.activity_choose_area.*

class ChooseAreaActivity : BaseActivity() {

    // Defaults to 1 if the extra is missing; passed unchanged to both the presenter and the
    // adapter.
    private val mType by lazy {
        intent.getIntExtra("type", 1)
    }
    // The level flags default to false. `initViews` checks them in the order province, city, dist,
    // street and acts only on the first one that is true. If none is set, nothing is loaded and
    // the title keeps its layout value.
    private val isChooseProvince by lazy {
        intent.getBooleanExtra("isChooseProvince", false)
    }
    private val isChooseCity by lazy {
        intent.getBooleanExtra("isChooseCity", false)
    }
    private val isChooseDist by lazy {
        intent.getBooleanExtra("isChooseDist", false)
    }
    private val isChooseStreet by lazy {
        intent.getBooleanExtra("isChooseStreet", false)
    }
    // Unlike the level flags this defaults to true, though every launcher below sets it
    // explicitly.
    private val isAllowStreet by lazy {
        intent.getBooleanExtra("isAllowStreet", true)
    }
    // These read as null when the extra is absent. The parent needed for the chosen level must be
    // non-null, because `initViews` dereferences it with `!!`.
    private val mProvinceEntity by lazy {
        intent.getSerializableExtra("province") as AreaEntity?
    }
    private val mCityEntity by lazy {
        intent.getSerializableExtra("city") as AreaEntity?
    }
    private val mDistEntity by lazy {
        intent.getSerializableExtra("dist") as AreaEntity?
    }

    private val mGetAreasPresenter by lazy {
        AreaListPresenter()
    }

    init {
        mGetAreasPresenter.attachView(object : ViewContracts.AreaListView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<ListEntity<AreaEntity>>) {
                // When `data` is null no adapter is set, so the list stays empty and no message is
                // shown.
                result.data?.let {
                    // The adapter gets the full picker state, so it can carry the picked parents
                    // and settings on to the next level or back to the caller.
                    mLvDisplay.adapter = ChooseAreaAdapter(mContext, isChooseProvince, isChooseCity, isChooseDist, isChooseStreet, mProvinceEntity, mCityEntity, mDistEntity, isAllowStreet, mType, it.list)
                }

            }

            override fun showError(msg: String, code: Int) {
                this@ChooseAreaActivity.showToast(msg)
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<AreaEntity>>) {
                this@ChooseAreaActivity.showToast(result.msg)
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_area
    }

    override fun initViews() {
        RecyclerViewUtil.createLinearLayoutManager(mLvDisplay)
        if (isChooseProvince) {
            mTvTitle.text = "选择省"
            // The province level has no parent entity, so a fixed id string is passed instead.
            mGetAreasPresenter.loadAreas("8", mType)
        } else if (isChooseCity) {
            mTvTitle.text = "选择市"
            // For example, `startForCity` with a province whose id is X loads the children of X
            // under the title for city.
            mGetAreasPresenter.loadAreas(mProvinceEntity!!.id, mType)
        } else if (isChooseDist) {
            mTvTitle.text = "选择区"
            mGetAreasPresenter.loadAreas(mCityEntity!!.id, mType)
        } else if (isChooseStreet) {
            mTvTitle.text = "选择街道"
            mGetAreasPresenter.loadAreas(mDistEntity!!.id, mType)
        }
    }

    companion object Launcher {
        /**
         * Each launcher sets exactly one level flag, plus the parents above that level, `type` and
         * `isAllowStreet`.
         */
        fun startForProvince(activity: AppCompatActivity, requestCode: Int,isAllowStreet: Boolean,type: Int) {
            activity.startActivityForResult(Intent(activity, ChooseAreaActivity::class.java)
                    .putExtra("type", type)
                    .putExtra("isChooseProvince", true)
                    .putExtra("isAllowStreet", isAllowStreet),requestCode)
        }

        fun startForCity(activity: AppCompatActivity, province: AreaEntity?, requestCode: Int, isAllowStreet: Boolean,type: Int) {
            activity.startActivityForResult(Intent(activity, ChooseAreaActivity::class.java)
                    .putExtra("type", type)
                    .putExtra("isChooseCity", true)
                    .putExtra("province", province)
                    .putExtra("isAllowStreet", isAllowStreet),requestCode)
        }

        fun startForDist(activity: AppCompatActivity, province: AreaEntity?, city: AreaEntity?, requestCode: Int, isAllowStreet: Boolean,type: Int) {
            activity.startActivityForResult(Intent(activity, ChooseAreaActivity::class.java)
                    .putExtra("type", type)
                    .putExtra("isChooseDist", true)
                    .putExtra("province", province)
                    .putExtra("city", city)
                    .putExtra("isAllowStreet", isAllowStreet),requestCode)
        }

        fun startForStreet(activity: AppCompatActivity, province: AreaEntity?, city: AreaEntity?, dist: AreaEntity?, requestCode: Int, isAllowStreet: Boolean,type: Int) {
            activity.startActivityForResult(Intent(activity, ChooseAreaActivity::class.java)
                    .putExtra("type", type)
                    .putExtra("isChooseStreet", true)
                    .putExtra("province", province)
                    .putExtra("city", city)
                    .putExtra("dist", dist)
                    .putExtra("isAllowStreet", isAllowStreet), requestCode)
        }
    }

    // Any result code other than `RESULT_OK` leaves this level open so the user can choose again
    // here. An OK result is forwarded with the same intent. For example, street returns OK, then
    // dist finishes with that data, then city, then province, and finally the original caller
    // receives it.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode==Activity.RESULT_OK){
            setResult(resultCode,data)
            finish()
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the `attachView` call in `init`.
        mGetAreasPresenter.detachView()
    }
}
